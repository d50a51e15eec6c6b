package com.syrera.util.strings;

import com.syrera.util.cache.Cache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class StringUtils {

	/* 
	 * Pre-computed strings and Integers for 0..499 for faster lookups.
	 */
	private static final String NUMBERS[] = new String[500];
	private static final Integer INTEGERS[] = new Integer[500];

	static {

		for( int i = 0; i < NUMBERS.length; i++) {
			NUMBERS[i] = String.valueOf(i);
			INTEGERS[i] = new Integer(i);
		}
	}
	/**
	 * toString(int) Retrieves the string using a pre-built lookup if
	 * possible. 
	 */   
	public static String toString(int i) {

		if ((i < 0) || (i >= NUMBERS.length)) {

			return String.valueOf(i);
		}
		return NUMBERS[i];
	}

	/**
	 * toInteger(int) Retrieves the Integer using a pre-built lookup if
	 * possible. 
	 */   
	public static Integer toInteger(int i) {

		if ((i < 0) || (i >= INTEGERS.length)) {
			
			return new Integer(i);
		}
		return INTEGERS[i];
	}

	/**
	 * Match a string to a regexp format.
	 *
	 * @param expected_ A regexpression.
	 * @param given_ The value to match.
	 *
	 * @return True if expected given matches the expected regexp.
	 */
	public static boolean matches(String expected_, String given_) {

		expected_ = expected_.replaceAll("\\*", ".+");

		return Pattern.matches(expected_, given_);
	}

	
	/**
	 * Returns an int between 0 and 100 where larger numbers mean more substrings in common.
	 */
	private static int proxMatch(Set a, Set b) {

		if ((a.size() == 0) || (b.size() == 0)) {

			return 0;
		}
		Set c = new HashSet();

		c.addAll(a); 

		c.removeAll(b); 

		int count = a.size() - c.size();

		return (100 * count / a.size());
	}
	
	/**
	 * PadNumber() Creates a 15 digit, left padded sting in order to be able to sort a string. 
	 */   
	public static String padNumber(long number) {

        String ans = "00000000000000" + number;

        return ans.substring(ans.length() - 15);
    }
	
	/**
	 * Build a table of all substrings of a given length. 
	 *
	 * @param length
	 * @param a
	 *
	 * @return A set.
	 */
	private static Set buildSubstringTable(int length, String a) {
		
		Set set = new HashSet();
		
		for ( int i = 0; i <= ( a.length() - length ); i++ ) { 

			set.add( a.substring( i, i + length ) );

		} 

		return set;
	}
	
	/**
	 * Returns an int between 0 and 100 represending how close a and b are.
	 */
	public static int proxMatch(String a, String b) {
		
		Set a1 = buildSubstringTable( 3, StringUtils.strip(a) );
		Set b1 = buildSubstringTable( 3, StringUtils.strip(b) );
		
		return (proxMatch(a1, b1) + proxMatch(b1, a1)) / 2;
	}
	
	/**
	 * Removes duplicate words.
	 *
	 * @param words The tokenizeNames words which need to be removed duplicates. 
	 *
	 * @return A sorted string with duplicates removed.
	 */
	public static String removeDuplicates(String words) {
		
		if (words == null){
			return null;
		}
		return removeDuplicates(words, ", \t\r\n");
	}

	/**
	 * toHex(byte[]) Converts a byte array to a Hex (base 16) 
	 * sting. 
	 */  
	public static String toHex(byte data[]) {

		StringBuilder ans = new StringBuilder(data.length * 2);

		for (int i = 0; i < data.length; i++) {

			ans.append(hexDigits.charAt(0xf & (data[i] >> 4)));
			ans.append(hexDigits.charAt(0xf & data[i]));
		}

        return ans.toString();
    }   

	private static final String hexDigits = "0123456789abcdef";
	
	/**
	 * stripWhiteSpace Removes all spaces, carriage returns, line feeds and tabs
	 * (leading, trailing, and inline) from a string 
	 */   
	public static String stripWhiteSpace(String in) {
		
		if (in == null){ 
			return null;
		}
		
		StringBuilder ans = new StringBuilder(in.length());
		
		StringTokenizer st = new StringTokenizer(in, " \r\n\t");
		
		while (st.hasMoreTokens()) { 
		
			ans.append(st.nextToken());
		}
		return ans.toString();
	}
	
	/**
	 * Hashes a string and returns the digest as hex.
	 */
	public static String md5(String data) {
		
		String ans = null;
		
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			
			ans = StringUtils.toHex(md5.digest(data.getBytes("ASCII")));
		} 
		catch (UnsupportedEncodingException ex){
			
			ex.printStackTrace();
		}
		
		catch (NoSuchAlgorithmException ex){
			ex.printStackTrace();
		}
		return ans;
	}
	
	/**
	 * Performs a set of replacments.
	 */   
	public static String replaceString(String src, String s[][]) {
		String t = src;
		for (int i = 0; i < s.length; i++) {
			if (s[i][1] == null) s[i][1] = "";
			t = replaceString(t, s[i][0], s[i][1]);
		}
		return t;
	}
	
	/**
	 * Escapes a string into java code - including quotes. 
	 */
	public static String escapeToJava(String src) {
		String s[][] = { { "\\", "\\\\" }, { "\t", "\\t" }, { "\r", "\\r" },
				{ "\"", "\\\"" }, { "\n", "\\n" }, {"\f", "\\f"} };
		if (src == null)
			return "null";
		return '"' + replaceString(src, s) + '"';
	}
	
	
	
	/**
	 * Removes duplicate words.
	 *
	 * @param words The tokenizeNames words which need to be removed duplicates. 
	 *
	 * @return A sorted string with duplicates removed.
	 */
	public static String removeDuplicates(String words, String tokens) {
		
		if (words == null){
			return null;
		}
		StringTokenizer st = new StringTokenizer(words.toLowerCase(), tokens);
		
		ArrayList l = new ArrayList(st.countTokens());
		
		while (st.hasMoreTokens()){
		
			l.add(st.nextToken());
		}
		if (l.size() == 0){
			return "";
		}
		String list[] = new String[l.size()];
		
		l.toArray(list);
		
		Arrays.sort(list);
		
		StringBuilder ans = new StringBuilder();
		
		String last = list[0];
		ans.append(last);
		
		for (int i = 1; i < list.length; i++) {
		
			if (!"null".equals(list[i]) && !(last.equals(list[i]))) {
		
				ans.append(", ");
				ans.append(list[i]);
			}
			last = list[i];
		}
		
		return ans.toString();
	}
	
	/**
	 * Determines if a word ends in a vowel. 
	 */   
	public static boolean endsInVowel(String word){
		
		if (word.length() > 0) {
			char ch = word.toLowerCase().charAt(word.length() - 1);
			return ((ch == 'a') || (ch == 'i') || (ch == 'e') || (ch == 'o') || (ch == 'u'));
		}
		return false;
	}
	
	/**
	 * Cheesiest plural stemming in the world.
	 */
	public static String stem(String word) {
		
		String ans = word;

		if (ans.endsWith("s")) {
		
			if (ans.endsWith("ss")){
				return ans;
			}
			else if (ans.endsWith("sses")) {
		
				// let "classes" stay as "class"
				ans = ans.substring( 0, ans.length() - 2);
			}
			
			else if (ans.endsWith("ves")) {
		
				ans = ans.substring( 0, ans.length() - 3);

				if (endsInVowel(ans)) {
					ans += "fe";
				}
				else {
					ans += "f";
				}
			}
			
			else if (ans.endsWith("ies")) {
				ans = ans.substring( 0, ans.length() - 3) + "y";
			}
			
			else {
				ans = ans.substring( 0, ans.length() - 1);

				if (endsInVowel(ans)) {
					ans += "s";
				}
			}
		}
		
		return ans;
	}
	//end stem
	
	
	/**
	 * Splits a line, like a unix command, into tokens that are separated by
	 * delim.
	 *
	 * return - array of tokens with nulls if tokens are empty strings
	 */
	public static String[] tokenize( String input_arg, String delim_arg) {
		
		if (input_arg == null){
			return null;
		}
		List v = new ArrayList();
		
		StringTokenizer t = new StringTokenizer(input_arg, delim_arg, true);
		
		boolean isPrevTokenDelim = false;
		
		while (t.hasMoreTokens()) {
			String token = t.nextToken();
			
			if (!delim_arg.equals(token) && (delim_arg.indexOf(token) <= -1)) { //if token is not a delim
				isPrevTokenDelim = false;
				v.add(token);
			}
			else {
				// zero length tokens cause nulls, a leading one too
				if (isPrevTokenDelim || v.isEmpty()){
					v.add(null);
				}
				isPrevTokenDelim = true;
			}
		}//end while
		if (isPrevTokenDelim){
			v.add(null);
		}
		String cmd[] = new String[v.size()];
		
		for (int i = 0; i < cmd.length; i++) {
			cmd[i] = (String) v.get(i);
		}
		return cmd;
	}

	/**
	 * tokenizeNames the tokenizeNames by whitespace.
	 */
	public static String[] tokenize( String input_arg) {

		return tokenize(input_arg, " \r\n\t");
	}

	/**
	 * Replace a string with another in all locations. "repl" can be
	 * dissimilar sizes.
	 */
	public static String replaceString(String src, String replace, String replacewith) {
		int nextIndex = src.indexOf(replace);

		if (nextIndex >= 0) {
			int index = 0;
			char[] text = src.toCharArray();

			StringBuilder result = new StringBuilder(text.length + replacewith.length());

			int tokenLength = replace.length();

			do {
				if(nextIndex >= index) {
				    result.append(text, index, nextIndex - index);
				}
				result.append(replacewith);
				index = nextIndex + tokenLength;

				nextIndex = src.indexOf(replace, index);
			}
			while(nextIndex >= 0);

			if(index < text.length) {
				result.append(text, index, text.length - index);
			}
			src = result.toString();
		}
		return src;
	}

	/**
	 * replaceStringIgnoreCase(String, String, String) Replace a string
	 * value, ignoring the case, with another in all locations.
	 */
	public static String replaceStringIgnoreCase(String s, String search, String repl) {
		int pos = 0; 

		String ret   = "";
		String lowerS = s.toLowerCase();
		search  = search.toLowerCase();

		if (search.length() <= 0) {
			return s;
		}
		while((pos = lowerS.indexOf(search)) != -1) {
			ret += s.substring(0, pos) + repl;
			s = s.substring(pos + search.length());

			lowerS = s.toLowerCase();
		}
		ret += s;
		return(ret);
	}

	/**
	 * Check passed in String to check its range to make sure the
	 * string length is withing bounds give.
	 * 
	 * @param str
	 *            String to Check
	 * @param minSize
	 *            Minimum length
	 * @param maxSize
	 *            Maximum length
	 * @return Whether the string length is within the range of minSize to
	 *         maxSize (exclusive)
	 */
	public static boolean checkLengthRange(String str, int minSize, int maxSize) {
		if ((str == null) || (minSize < 0) || (minSize > maxSize)){
			return false;
		}
		return ((str.length() > minSize) && (str.length() < maxSize));
	}

	/**
	 * Removes extra characters from a string.
	 */
	public static String strip(String in) {

		if ((in == null) || ( in.length() == 0)){
			return "";
		}
		StringBuilder ans = new StringBuilder();
		
		in = replaceString( in.toUpperCase(), "&QUOT;", "'");
		in = replaceString( in, "&#038;", "&");
		
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			
			if (!Character.isWhitespace(c) && ("".indexOf(c) == -1)) {
				ans.append(c);
			}
		}
		return ans.toString();
	}

	private static Map<String, String> lookup;

	// replacement text for single characters, shared by toAscII and cleanMSWord
	static {
		char from[] = {'\u0080', '\u0081', '\u0082', '\u0083', '\u0084', '\u0085', '\u0086', '\u0087',
				'\u0088', '\u0089', '\u008a', '\u008b', '\u008c', '\u008d', '\u008e', '\u008f',
				'\u0090', '\u0091', '\u0092', '\u0093', '\u0094', '\u0095', '\u0096', '\u0097',
				'\u0098', '\u0099', '\u009a', '\u009b', '\u009c', '\u009d', '\u009e', '\u009f',
				'\u00ad', '\u200b', '\u200c', '\u200d', '\u200e', '\u200f', '\u2028', '\u2029',
				'\u202a', '\u202b', '\u202c', '\u202d', '\u202e', '\u2060', '\u2061', '\u2062',
				'\u2063', '\u2064', '\u206a', '\u206b', '\u206c', '\u206d', '\u206e', '\u206f',
				'\u201c', '\u201d', '\u2018', '\u2019', '\ufeff', '\ufff9', '\uf04a', '\ufffa',
				'\u2026', '\uf04c', '\ufffb', '\ufffc', '\u2013'};

		String to[] = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "\"", "\"", "'", "'",
				"", "", ":-)", "", "...", ":-(", "", "", "-"};

		lookup = new HashMap<String, String>();

		for (int i = 0; i < from.length; i++) { 
			lookup.put(String.valueOf(from[i]), to[i]);
		}
	}
	
	/**
	 * Convert Java unicode chars to characters.
	 */
	
	public static String toAscII(String value) {
        StringBuilder ans = new StringBuilder(value.length());

		for (int i = 0; i < value.length(); i++) { 
			String newVal = null;
			
			char ch = value.charAt(i);
			
			if ((ch & 0x7FFF) > 0x80) {
				newVal = lookup.get(String.valueOf(ch)); 
			}
			if (newVal == null) { 
				ans.append(((char)(ch & 0x7F)));
			}
			else { 
				ans.append(newVal);
			}
		}
		return ans.toString();
	}
	
	/**
	 * Convert Normal Word chars to characters.
	 */
	public static String cleanMSWord(String value) { 
        StringBuilder ans = new StringBuilder(value.length());

		for (int i = 0; i < value.length(); i++) { 
			String newVal = null;
			
			char ch = value.charAt(i);
			
			if ((ch & 0x7FFF) > 0xFF) { 
				newVal = lookup.get(String.valueOf(ch)); 
			}
			if (newVal == null) { 
				ans.append(ch);
			}
			else { 
				ans.append(newVal);
			}
		}
		return ans.toString();
	}
	
	private static Cache HTML_ESCAPE_CACHE = new Cache("HTML_ESCAPE_CACHE", 1000);
	
	/**
	 * Escapes special characters of a string for HTML, caching the
	 * results for short strings.
	 */
	public static String htmlEscape(String in) {
	
		if (in == null) {
			return "";
		}
		String key = in;
		
		String ans = null;
		
		if (in.length() < 100) { 
			ans = (String) HTML_ESCAPE_CACHE.get(key);
		}
		if (ans == null) { 
			in = StringUtils.replaceString(in, UNESCAPE); 
			
			StringBuilder buffer = new StringBuilder();
			
			StringTokenizer st  = new StringTokenizer( StringUtils.cleanMSWord( in ),  TOKENS, true );
			
			while (st.hasMoreTokens()) {
				String t = st.nextToken();
				
				int index = -1;
				
				if (t.length() == 1) { 
					index = TOKENS.indexOf(t);
				}
				if (index > -1){ 
					buffer.append(results[index]);
				}
				else {
					buffer.append(t);
				}
			}
			ans = buffer.toString();
			
			if (ans.indexOf(0xC3)  > -1) { 
				buffer.setLength(0);
				
				int win_values[] = {0xB6, 0xA4, 0xA5, 0x96, 0x84, 0x85};
				for (int i = 0; i < ans.length(); i++) {
					char ch = ans.charAt(i);
					
					if ((ch == 0xC3) && ((i + 1) < ans.length())) {
						ch = ans.charAt(++i);
						
						int j;
						for (j = 0; (j < win_values.length) && (ch != win_values[j]); j++){
							
						}
						if (j < win_values.length){
							buffer.append(results[j]);
						}
						else { 
							buffer.append(ans.charAt(i-1));
							buffer.append(ch);
						}
					}
					else {
						buffer.append(ch);
					}
				}
				ans = buffer.toString();
			}
			
			if (key.length() < 100) { // only cache reasonable-sized strings
				if ( ans.equals(key)){
					ans = key;
				}
				HTML_ESCAPE_CACHE.put(key, ans);
			}
		}
		return ans;
	}
	
	private static final char tokens[] = { 
		'\u00f6', '\u00e4', '\u00e5', '\u00d6', '\u00c4', '\u00c5', '<', '>', '"', '&', '\''
	};
	private static String results [] = {
		"&#246;", "&#228;", "&#229;", "&#214;", "&#196;", "&#197;", 
		"&lt;", "&gt;", "&quot;", "&amp;", "&#039;"
	};
	private static final String TOKENS = new String(tokens);
	
	private static String UNESCAPE[][] = new String[8][2];
	
	static {
	
	
		for (int i = 0; i < 6; i++) { 
			UNESCAPE[2+i][0] = results[i];
			UNESCAPE[2+i][1] = TOKENS.substring( i, i + 1);
		}
		UNESCAPE[1][0] = "&#039;";
		UNESCAPE[1][1] = "'";
		
		UNESCAPE[0][0] = "&amp;";
		UNESCAPE[0][1] = "&";
	}

	private static final String findReplace[][] = {
		{ "&lt;", "<" },
		{ "&gt;", ">" }, 
		{ "&quot;", "\""}, 
		{ "&amp;", "&"},
		{ "&#039;", "'"}
	};
	
	public static String unescapeHtml(String in) {

		if (in == null){
			return "";
		}
		
		return StringUtils.replaceString( in,  findReplace);
	}

	/**
	 * Capitalizes the first letter of each word.
	 */
	public static String initCap(String value) {

		if (value == null){
			return null;
		}
		
		StringBuilder ans = new StringBuilder(value.length());
		
		boolean lastNotLetter = true;

		for (int i = 0; i < value.length(); i++) { 
			boolean thisIsLetter;
			
			char ch = value.charAt(i);
			
			if ((thisIsLetter = Character.isLetter(ch)) == true) { 
				if (lastNotLetter){
					ch = Character.toUpperCase(ch);
				}
				else {
					ch = Character.toLowerCase(ch);
				}
			}
			ans.append(ch);
			lastNotLetter = !thisIsLetter;
		}
		return ans.toString();
	}

	/**
	 * Converts a hex string into a byte array. 
	 */   
	public static byte[] hexToBytes(String hex) {

		hex = hex.toLowerCase();
		byte data[] = new byte[hex.length() / 2];

		for (int i = 0; i < data.length; i++) {

			data[i] = (byte)((hexDigits.indexOf(hex.charAt(i * 2))* 16) + hexDigits.indexOf(hex.charAt((i * 2) + 1)));
		}
		
		return data;
	}
	
	
	/**
	 * Converts a hex string into a string. 
	 */   
	public static String hexToString(String hex) {
		
		return new String(hexToBytes(hex));
	}
	
	/**
	 * Converts a Base64 string to a byte array. 
	 */   
	public static byte[] base64ToBytes(String in) throws IOException {
		
		return Base64.getMimeDecoder().decode(in);
	}
	
	/**
	 * Converts an array of data to a Base64 string.
	 */   
	public static String toBase64(byte data[]) {
		return Base64.getEncoder().encodeToString(data);
	}
	
	private static String PADDING[];
	
	static {
		String spaces = "                                                                                                                                                                                                                ";

		PADDING = new String[spaces.length()];
		for (int i = 0; i < PADDING.length; i++) { 
			PADDING[i] = spaces.substring(0, i);
		}
	}
	/** 
	 * Used for printing out the padding to a string of a specified length.
	 */ 
	public static Object padding(int amount_arg) {

		int amount = amount_arg;

		if (amount < 0)
			return "";

		if (amount < PADDING.length)
			return PADDING[amount];

		if (amount > 1024)
			amount = 1024;


	        StringBuilder ans = new StringBuilder(amount + 1);

		while (amount >= PADDING.length) { 

			ans.append(PADDING[PADDING.length - 1]);

			amount -= PADDING.length - 1;
		}
		ans.append(PADDING[amount]);

		return ans.toString();
	}
}
