/*
 * Logs each LoggableException whose level is above INFO, keeps the latest one, and records up to
 * MAX_LOGGED distinct ones in a history list, with duplicates judged by the exception's equals and
 * hashCode. register, getHistory and clearHistory share the lock on history, and getHistory hands
 * back a copy.
 */
package com.syrera.util.logging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExceptionRegister {

  private static Logger logger = Logger.getLogger(ExceptionRegister.class
      .getName());

  public static final int MAX_LOGGED = 20;

  private static LoggableException last;

  private static HashSet index = new HashSet(2 * MAX_LOGGED);

  private static ArrayList history = new ArrayList(2 * MAX_LOGGED);

  public static void register(LoggableException exception) {
    // Null is ignored, and so are levels at or below INFO: INFO (800) fails the test while WARNING
    // (900) passes.
    if (exception != null && exception.getLogLevel().intValue() > Level.INFO.intValue()) {
      // only exceptions above INFO are logged and remembered
      logger.log(exception.getLogLevel(), "Data Source Exception", exception);
      // last is set even when the history is full or already holds an equal exception.
      last = exception;
      if (history.size() < ExceptionRegister.MAX_LOGGED
          && !index.contains(exception)) {
        synchronized (history) {
          // The check is repeated under the lock so that two threads cannot both add the same
          // exception.
          if (history.size() < ExceptionRegister.MAX_LOGGED
              && !index.contains(exception)) {
            //remember
            history.add(exception);
            // index mirrors history for constant-time duplicate checks, so both must always change
            // together.
            index.add(exception);
          }
        }
      }
    }
  }

  public static LoggableException getMostRecentLeak() {
    return last;
  }

  public static List getHistory() {
    synchronized (history) {
      return (List) history.clone();
    }
  }

  public static void clearHistory() {
    synchronized (history) {
      history.clear();
      index.clear();
    }
  }

}
