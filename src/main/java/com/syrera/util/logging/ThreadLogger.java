/*
 * Writes one tab-separated INFO line per event: the caller's simple class name, session id, time
 * in milliseconds, user, request, event label, system, service, method and args. Session, user and
 * request come from a per-thread ThreadLoggerInfo kept in a synchronized weak map keyed by thread.
 * The servlet overload fills this entry from the HttpServletRequest; otherwise a synthetic entry
 * is built with a counter-based session id and the first caller frame outside the library. The
 * servlet overload drops the entry after an end event, and associateWithCurrentThread lets another
 * thread share the caller's entry. The public logging calls print errors instead of throwing them.
 */
package com.syrera.util.logging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Logs tab separated events, tagged with session, user and request info kept per thread.
 */
public class ThreadLogger {
  
  /**
   * Starts at a random int so that synthetic ids differ between runs; incrementAndGet wraps to
   * negative after Integer.MAX_VALUE.
   */
  private static AtomicInteger SESSION_ID = new AtomicInteger((int) Math.round(Integer.MAX_VALUE*Math.random()));
  
  private static Logger logger = Logger.getLogger("ThreadLogger");
  
  /**
   * Weak keys let the entries of dead threads be collected, and the synchronized wrapper is needed
   * because many threads share the map.
   */
  private static Map<Thread, ThreadLoggerInfo> THREAD_MAP = Collections.synchronizedMap(new WeakHashMap<>());
  
  /**
   * Must be declared before the constants: they take 0 through 12 in textual order, leaving size
   * at 13, which then sizes EVENT_TYPE_LABELS.
   */
  private static int size = 0;

  public static final int
    SCHEDULE = size++
    ,ASSIGN = size++
    ,WITHDRAW = size++
    ,REASSIGN = size++
    ,START = size++
    ,SUSPEND = size++
    ,RESUME = size++
    ,PI_ABORT = size++
    ,ATE_ABORT = size++
    ,COMPLETE = size++
    ,AUTOSKIP = size++
    ,MANUALSKIP = size++
    ,UNKNOWN = size++ ;

  private static String[] EVENT_TYPE_LABELS = new String[size];
  
  /**
   * Labels of the events that end a unit of work; the check is made by label string, not by index.
   */
  private static Set END_SET = new HashSet();
  
  static{
  //Set the String labels for the corresponding indices
  EVENT_TYPE_LABELS[SCHEDULE] = "schedule";
  EVENT_TYPE_LABELS[ASSIGN] = "assign";
  EVENT_TYPE_LABELS[WITHDRAW] = "withdraw";
  EVENT_TYPE_LABELS[REASSIGN] = "reassign";
  EVENT_TYPE_LABELS[START] = "start";
  EVENT_TYPE_LABELS[SUSPEND] = "suspend";
  EVENT_TYPE_LABELS[RESUME] = "resume";
  EVENT_TYPE_LABELS[PI_ABORT] = "pi_abort";
  EVENT_TYPE_LABELS[ATE_ABORT] = "ate_abort";
  EVENT_TYPE_LABELS[COMPLETE] = "complete";
  EVENT_TYPE_LABELS[AUTOSKIP] = "autoskip";
  EVENT_TYPE_LABELS[MANUALSKIP] = "manualskip";
  EVENT_TYPE_LABELS[UNKNOWN] = "unknown";
  
  END_SET.add(EVENT_TYPE_LABELS[COMPLETE]);
  END_SET.add(EVENT_TYPE_LABELS[MANUALSKIP]);
  END_SET.add(EVENT_TYPE_LABELS[AUTOSKIP]);
  END_SET.add(EVENT_TYPE_LABELS[WITHDRAW]);
  END_SET.add(EVENT_TYPE_LABELS[ATE_ABORT]);
  END_SET.add(EVENT_TYPE_LABELS[PI_ABORT]);

  }



  public static void log(Object caller, int eventType, HttpServletRequest request){
    try{
    //Bind session info from the servlet request to the current thread
    Thread thisThread = Thread.currentThread();
    ThreadLoggerInfo info = THREAD_MAP.get(thisThread);
    if(info == null){
      // Runs only on the first call for a thread, so later calls keep the stored session, user and
      // URI even when the request differs.
      String sessionId = request.getSession().getId();
      String username = request.getRemoteUser();
      String requestURI = request.getRequestURI();
      info = new ThreadLoggerInfo(sessionId, username, requestURI);
      THREAD_MAP.put(thisThread, info);
    }

    // The system field is fixed, and the service, method and args are the URI, the HTTP method and
    // the query string; a null query string is logged as "null".
    log(caller, eventType, "HTTP REQUEST", request.getRequestURI(), request.getMethod(),request.getQueryString());
    // Removing the entry makes the next log call on this thread build fresh info.
    if(END_SET.contains(EVENT_TYPE_LABELS[eventType]))
      THREAD_MAP.remove(thisThread);
    }catch(Throwable t){
    t.printStackTrace();
    }
  }


  /**
   * Log an event with the info associated with the current thread
   * @param caller
   * @param eventType Using one of the public static final int value
   */
  public static void log(Object caller, int eventType, String system, String service, String method, String args){
    try{
    // An out-of-range type, such as -1 or 13, is logged as UNKNOWN.
    if(eventType < 0 || eventType > UNKNOWN)eventType = UNKNOWN;

    Thread thisThread = Thread.currentThread();
    ThreadLoggerInfo info = THREAD_MAP.get(thisThread);

    if(info == null){
      // buildNewInfo also stores the entry, so later calls on this thread reuse the same synthetic
      // session id.
      info = buildNewInfo();
    }

    StringBuilder buffer = new StringBuilder();
    buffer.append(caller.getClass().getSimpleName())
      .append("\t")
      .append(info.getSessionId())
      .append("\t")
      .append(String.valueOf(System.currentTimeMillis()))
      .append("\t")
      .append(info.getUsername())
      .append("\t")
      .append(info.getRequest())
      .append("\t");


    buffer.append(EVENT_TYPE_LABELS[eventType])
      .append("\t")
      .append(system)
      .append("\t")
      .append(service)
      .append("\t")
      .append(method)
      .append("\t")
      .append(args);

    logger.log(Level.INFO, buffer.toString());

    } catch(Throwable t){
     t.printStackTrace();
    }
  }

  private static ThreadLoggerInfo buildNewInfo(){
   // Try to find the current request
    String request = "unknown";
    StackTraceElement[] callStack =
      Thread.getAllStackTraces().get(Thread.currentThread());

    if(callStack != null){

      int end = 0;

      // Skips the frames of java.lang.Thread and this library. For example, with frames
      // getAllStackTraces, buildNewInfo, log and com.app.Foo.run, the request becomes
      // "com.app.Foo.run()". The last frame is used if every frame matches.
      while(  end < callStack.length-1 &&
          ( callStack[end].getClassName().startsWith("com.syrera.util") ||
            callStack[end].getClassName().startsWith("java"))){
        end++;
      }

      request = callStack[end].getClassName()+"."+callStack[end].getMethodName()+"()";
    }
    ThreadLoggerInfo info = new ThreadLoggerInfo(getSessionId(),
        "unknown_user", request);
    THREAD_MAP.put(Thread.currentThread(), info);
    return info;
  }

  private static String getSessionId() {
    return String.valueOf(SESSION_ID.incrementAndGet());
  }

  /**
   * Associate the specified thread with the current mapping
   * @param thread
   */
  public static void associateWithCurrentThread(Thread thread){
    try{
      ThreadLoggerInfo info = THREAD_MAP.get(Thread.currentThread());
      if(info == null)   info = buildNewInfo();
      // The other thread receives the same object, so both log the same session, user and request.
      THREAD_MAP.put(thread, info);
    } catch(Throwable t){
      t.printStackTrace();
    }
  }


  /**
   * Both calls use one synthetic entry; this overload does not remove it on COMPLETE.
   */
  public static void main(String[] args) {
    ThreadLogger caller = new ThreadLogger();
    log(caller, START, "ThreadLogger", "testService", "testMethod", "args");
    log(caller, COMPLETE, "ThreadLogger", "testService", "testMethod", "args");
  }
}
