package com.syrera.util.logging;

/**
 * The session, user and request that ThreadLogger binds to a thread.
 */
public class ThreadLoggerInfo {

  private String sessionId;

  private String username;

  private String request;

  /**
   * All three values are stored as given, null included, and nothing changes them afterwards.
   */
  public ThreadLoggerInfo(String sessionId, String username, String request) {
    this.sessionId = sessionId;
    this.username = username;
    this.request = request;
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getUsername() {
    return username;
  }

  public String getRequest() {
    return request;
  }
}
