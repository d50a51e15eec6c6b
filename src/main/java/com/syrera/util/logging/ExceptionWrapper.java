/*
 * Wraps any Throwable as a LoggableException, taking its timestamp and request from the wrapped
 * object when that object is itself loggable, and otherwise using the current time and no request.
 * The stack-trace text is rendered once and cached, and hashCode and equals are built on it, so
 * two wrappers with identical traces are equal; ExceptionRegister relies on this to skip
 * duplicates. toHTML turns the same text into escaped HTML lines with links into a javadoc tree.
 * getProperties exposes message, when, cause, request and HTML as bean properties.
 */
package com.syrera.util.logging;

import com.syrera.util.reflect.BeanProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Level;

public class ExceptionWrapper implements LoggableException {

  Throwable data;

  Date when;

  String request;

  public ExceptionWrapper(Throwable data) {
    this.data = data;
    if (data instanceof LoggableException) {
      this.when = ((LoggableException) data).getWhen();
    } else {
      this.when = new Date();
    }
    if (data instanceof LoggableException) {
      this.request = ((LoggableException) data).getRequest();
    } else {
      this.request = null;
    }
  }

  public String getMessage() {
    return data.getMessage();
  }

  public Date getWhen() {
    return when;
  }

  /**
   * Each call builds a new wrapper one level down the chain, and its when is the current time
   * unless the cause is itself loggable.
   */
  public ExceptionWrapper getCause() {
    if (data.getCause() != null) {
      return new ExceptionWrapper(data.getCause());
    } else {
      return null;
    }

  }

  /**
   * Static, so one list serves every instance, built from the runtime class of whichever instance
   * asks first.
   */
  private static BeanProperties properties;

  public BeanProperties getProperties() {
    if (properties == null) {
      BeanProperties ans = new BeanProperties(this.getClass());
      ans.addPropertyName("message");
      ans.addPropertyName("when");
      ans.addPropertyName("cause");
      ans.addPropertyName("request");
      ans.addPropertyName("HTML");
      properties = ans;
    }
    return properties;
  }

  /**
   * Captured on first use and reused afterwards, so later changes to the wrapped throwable do not
   * show up here or in hashCode and equals.
   */
  private String string = null;

  public String stackTraceToString() {
    if (string == null) {
      string = stackTraceToString(data);
    }
    return string;
  }

  public int hashCode() {
    return stackTraceToString().hashCode();
  }

  public boolean equals(Object other) {
    // Any LoggableException with the same trace text counts as equal, which matches hashCode
    // because both use stackTraceToString.
    if (other instanceof LoggableException) {
      return this == other
          || stackTraceToString().equals(
              ((LoggableException) other).stackTraceToString());
    } else {
      return false;
    }
  }

  private String html = null;

  public String toHTML() {
    if (html == null) {
      html = toHTML(stackTraceToString());
    }
    return html;
  }

  public String toString() {
    return toHTML();
  }

  public static String stackTraceToString(Throwable t) {
    StringWriter buffer = new StringWriter();
    PrintWriter printer = new PrintWriter(buffer);
    t.printStackTrace(printer);
    // Closing flushes the PrintWriter into the buffer before its text is read.
    printer.close();
    return buffer.toString();
  }

  public static String toHTML(String strackTrace) {
    // Only trace lines that contain this package fragment get links.
    String[] packages = { ".syrera." };
    return stackToJavadoc(strackTrace, packages);
  }

  /**
   * replaces .java:[line] with link to javadoc
   */
  public static String stackToJavadoc(String strackTrace, String[] packeges) {
    // The tokenizer drops empty lines, and with CRLF separators each line keeps a trailing
    // carriage return, which is harmless because the search uses the last ')'.
    StringTokenizer st = new StringTokenizer(strackTrace, "\n");
    StringBuilder ans = new StringBuilder();
    while (st.hasMoreTokens()) {
      String line = st.nextToken();
      boolean javadocced = false;
      // The loop stops at the first package that yields a link, so a line is never emitted twice.
      for (int i = 0; i < packeges.length && !javadocced; i++) {
        int index = line.indexOf(packeges[i]);
        if (index > -1) {
          // The name starts just after the last space before the match, as with "\tat com...". If
          // there is no space, lastIndexOf gives -1 and the start is 0.
          int startIndex = line.lastIndexOf(' ', index) + 1;
          // fully qualyfied class name
          int openIndex = line.indexOf('(', startIndex);
          // source code file
          int numberIndex = line.lastIndexOf(':');
          // line number
          int closeIndex = line.lastIndexOf(')');
          if (openIndex > -1 && openIndex < closeIndex) {
            // Example: "at com.syrera.x.Foo.bar(Foo.java:42)" gives className
            // "com.syrera.x.Foo" and numberTag "#42". The link is then
            // "javadoc/com/syrera/x/Foo.java.html#42".
            int midIndex = line.lastIndexOf('.', openIndex);
            // midIndex is the dot between the class name and the method name.
            if (midIndex > -1) {
              javadocced = true;
              String className = line.substring(startIndex, midIndex);
              String numberTag = "";
              // numberIndex is the last colon on the whole line, so it is used only if it sits
              // inside the parentheses. "(Native Method)" and "(Unknown Source)" get no anchor.
              if (numberIndex > openIndex && numberIndex < closeIndex) {
                numberTag = "#" + line.substring(numberIndex + 1, closeIndex);
              }
              String urlPrefix = "javadoc/"
                  + className.replace('.', '/');
              // Output order: the text through '(', then the file:line text linked to the source
              // page, then the text from ')' onward, then a second link to the class page such as
              // javadoc/com/syrera/x/Foo.html.
              ans.append(escapeHtml(line.substring(0, openIndex + 1)));
              ans.append("<A TARGET='JAVADOC' href='");
              ans.append(escapeHtml(urlPrefix));
              ans.append(".java.html");
              ans.append(escapeHtml(numberTag));
              ans.append("'>");
              ans
                  .append(escapeHtml(line.substring(openIndex + 1, closeIndex)));
              ans.append("</A>");
              ans.append(escapeHtml(line.substring(closeIndex)));
              ans.append("[<A TARGET='JAVADOC' href='");
              ans.append(escapeHtml(urlPrefix));
              ans.append(".html'>javadoc</A>]");
            }
          }
        }
      }
      // Lines that produced no link are written escaped but otherwise unchanged.
      if (!javadocced) {
        ans.append(escapeHtml(line));
      }
      ans.append("<br/>\n");
    }
    return ans.toString();
  }

  // stack trace text may contain markup, so it is escaped before embedding
  private static String escapeHtml(String text) {
    // The '&' is replaced first so that entities made by the later replacements are not escaped
    // again.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("'", "&#39;").replace("\"", "&quot;");
  }

  public Level getLogLevel() {
    // WARNING is above INFO, so ExceptionRegister logs and records every wrapper.
    return Level.WARNING;
  }

  public String getRequest() {
    return request;
  }

}
