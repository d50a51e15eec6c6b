/*
 * Creates an Exception when constructed, to capture where a resource was obtained. If close is not
 * called before garbage collection, finalize builds a ResourceLeakExcepton from that trace, the
 * message and the request. close clears the trace, which turns the check off.
 */
package com.syrera.util.logging;

import com.syrera.util.logging.base_exceptions.ResourceLeakExcepton;

import java.util.Date;

public class LeakFinder {

  Exception at;

  String request;

  Object info;

  public LeakFinder(String message, String request) {
    this(message, request, (new Date()));
  }

  public LeakFinder(String message, String request, Object info) {
    at = new Exception("\n\nResouce Leak BUG found in code:" + message);
    this.request = request;
    this.info = info;
  }

  public Object getInfo() {
    return info;
  }

  public void close() {
    at = null;
  }

  protected void finalize() throws Throwable {
    if (at != null) {
      new ResourceLeakExcepton(at.getMessage(), request, at);
    }
    super.finalize();
  }

}
