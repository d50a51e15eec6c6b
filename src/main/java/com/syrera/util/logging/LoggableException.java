/*
 * Contract for exceptions that can be logged and shown: a bean-property view, stack-trace text,
 * HTML rendering, a log level, a timestamp and request text, plus the equals and hashCode that
 * ExceptionRegister uses to detect duplicates.
 */
package com.syrera.util.logging;

import com.syrera.util.reflect.BeanProperties;
import com.syrera.util.reflect.PropertiesBean;

import java.util.Date;
import java.util.logging.Level;

public interface LoggableException extends PropertiesBean {

  public BeanProperties getProperties();

  public String stackTraceToString();

  public int hashCode();

  public boolean equals(Object other);

  public String toHTML();

  /**
   * The getter of the "HTML" property that getProperties lists.
   */
  public default String getHTML() {
    return toHTML();
  }

  public Level getLogLevel();

  public Date getWhen();

  public String getRequest();

}
