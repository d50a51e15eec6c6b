/*
 * Holds one problem found at a path, with a kind code and a message; equality and hashing use only
 * the path, so a hash set keeps one problem per path, whatever its kind or message.
 */
package com.syrera.util.xml;

public class Problem {
	
	public static final int TOO_FEW = -1;
	public static final int TOO_MANY = -2;
	public static final int INVALID_FORMAT = -3;
	
	private String path;
	private String message;
	private int kind;
	
	public Problem(String path, int kind, String message) {
		this.path = path;
		this.kind=kind;
		this.message = message;
	}
	
	public Problem(String path, int kind) {
		this(path, kind, "error");
	}

	public int hashCode() {
        return path.hashCode();
    }
	
	public boolean equals(Object o) {
		if (o instanceof Problem) {
			Problem other = (Problem) o;
			return path.equals(other.getPath());
		}
		else {
			return false;
		}
	}
	
	public String getPath() {
		return path;
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getKind() {
		return kind;
	}
	
	/**
	 * Each problem ends with a newline, so several joined together give one tab-separated line
	 * each.
	 */
	public String toString() {
		return path + "\t" + message + "\n";
	}
}
