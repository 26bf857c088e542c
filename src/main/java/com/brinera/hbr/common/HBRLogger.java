package com.brinera.hbr.common;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Wrapper over a log4j 1.2 logger. Code-based methods log the text of the code with its inserts
 * (ConfigurationManager.getResource), which is the code and inserts when the code has no text.
 * entering/exiting trace at DEBUG; the no-argument forms read the caller from the stack only when
 * DEBUG is enabled.
 */
public class HBRLogger
{
  private static final String FQCN = HBRLogger.class.getName();
  private static final Logger traceLogger = Logger.getLogger(FQCN);

  private final Logger logger;

  public HBRLogger(String name)
  {
    logger = Logger.getLogger(name);
  }

  public static HBRLogger getLogger(String name)
  {
    return new HBRLogger(name);
  }

  public static HBRLogger getLogger(Class cls)
  {
    return new HBRLogger(cls.getName());
  }

  /** The underlying log4j logger. */
  public Logger getLogger()
  {
    return logger;
  }

  public boolean isDebugEnabled()
  {
    return logger.isDebugEnabled();
  }

  public boolean isInfoEnabled()
  {
    return logger.isInfoEnabled();
  }

  /** Stack of the calling thread, starting with the caller of this method. */
  public static StackTraceElement[] getCallers()
  {
    StackTraceElement[] st = new Throwable().getStackTrace();
    StackTraceElement[] callers = new StackTraceElement[Math.max(0, st.length - 1)];
    System.arraycopy(st, 1, callers, 0, callers.length);
    return callers;
  }

  /** Logs the given stack at WARN. */
  public static void printTrace(StackTraceElement[] callers)
  {
    if (!traceLogger.isEnabledFor(Level.WARN)) {
      return;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < callers.length; i++) {
      sb.append(ConfigurationManager.lineSeparator).append("\tat ").append(callers[i]);
    }
    traceLogger.log(FQCN, Level.WARN, sb.toString(), null);
  }

  // ---- method trace ----

  public void entering()
  {
    trace("ENTRY");
  }

  public void exiting()
  {
    trace("RETURN");
  }

  public void entering(String cls, String method)
  {
    if (logger.isDebugEnabled()) {
      log(Level.DEBUG, "ENTRY " + cls + "." + method, null);
    }
  }

  public void exiting(String cls, String method)
  {
    if (logger.isDebugEnabled()) {
      log(Level.DEBUG, "RETURN " + cls + "." + method, null);
    }
  }

  /** DEBUG trace naming the method two frames up (the caller of the public method). */
  private void trace(String what)
  {
    if (logger.isDebugEnabled()) {
      StackTraceElement[] st = new Throwable().getStackTrace();
      String where = st.length > 2 ? st[2].getClassName() + "." + st[2].getMethodName() : "";
      log(Level.DEBUG, what + " " + where, null);
    }
  }

  // ---- coded messages ----

  public void warning(String code)
  {
    coded(Level.WARN, null, code, null, null);
  }

  public void warning(String code, Object[] args)
  {
    coded(Level.WARN, null, code, args, null);
  }

  public void warning(String cls, String method, String code)
  {
    coded(Level.WARN, cls + "." + method, code, null, null);
  }

  public void warning(String cls, String method, String code, Object[] args)
  {
    coded(Level.WARN, cls + "." + method, code, args, null);
  }

  public void severe(String code)
  {
    coded(Level.ERROR, null, code, null, null);
  }

  public void severe(String code, Object[] args)
  {
    coded(Level.ERROR, null, code, args, null);
  }

  public void severe(String cls, String method, String code)
  {
    coded(Level.ERROR, cls + "." + method, code, null, null);
  }

  public void info(String code)
  {
    coded(Level.INFO, null, code, null, null);
  }

  public void info(String code, Object[] args)
  {
    coded(Level.INFO, null, code, args, null);
  }

  public void info(String cls, String method, String code, Object[] args)
  {
    coded(Level.INFO, cls + "." + method, code, args, null);
  }

  /** WARN message, then the exit trace. */
  public void warningExit(String code, Object[] args)
  {
    coded(Level.WARN, null, code, args, null);
    trace("RETURN");
  }

  /** WARN message, the throwable under stackCode, then the exit trace. */
  public void warningStackExit(String code, Object[] args, String stackCode, Throwable t)
  {
    coded(Level.WARN, null, code, args, null);
    coded(Level.WARN, null, stackCode, null, t);
    trace("RETURN");
  }

  /** ERROR message, the throwable under stackCode, then the exit trace. */
  public void severeStackExit(String code, Object[] args, String stackCode, Throwable t)
  {
    coded(Level.ERROR, null, code, args, null);
    coded(Level.ERROR, null, stackCode, null, t);
    trace("RETURN");
  }

  // ---- stack traces ----

  public void logStackTrace(Throwable t)
  {
    log(Level.ERROR, String.valueOf(t), t);
  }

  /** The throwable under a code (or plain text). */
  public void logStackTrace(String code, Throwable t)
  {
    coded(Level.ERROR, null, code, null, t);
  }

  public void logStackTrace(String cls, String method, Throwable t)
  {
    if (logger.isEnabledFor(Level.ERROR)) {
      log(Level.ERROR, cls + "." + method + ": " + t, t);
    }
  }

  public void logStackTrace(String cls, String method, String code, Throwable t)
  {
    coded(Level.ERROR, cls + "." + method, code, null, t);
  }

  public void logStackTraceWarn(Throwable t)
  {
    log(Level.WARN, String.valueOf(t), t);
  }

  // ---- plain messages ----

  public void logInfoMsg(String msg)
  {
    log(Level.INFO, msg, null);
  }

  public void logInfoMsg(Priority priority, String msg)
  {
    log(priority, msg, null);
  }

  public void logInfo(Object o)
  {
    log(Level.INFO, o, null);
  }

  public void logInfo(String msg, Object o)
  {
    if (logger.isInfoEnabled()) {
      log(Level.INFO, msg + o, null);
    }
  }

  public void logWarnMsg(Object o)
  {
    log(Level.WARN, o, null);
  }

  public void debug(String msg)
  {
    log(Level.DEBUG, msg, null);
  }

  public void debugMsg(String msg)
  {
    log(Level.DEBUG, msg, null);
  }

  // ---- internals ----

  private void coded(Level level, String where, String code, Object[] args, Throwable t)
  {
    if (logger.isEnabledFor(level)) {
      String msg = ConfigurationManager.getResource(code, args, null);
      log(level, where == null ? msg : where + ": " + msg, t);
    }
  }

  /** Logs with this class as the wrapper, so location info names the caller. */
  private void log(Priority level, Object msg, Throwable t)
  {
    logger.log(FQCN, level, msg, t);
  }
}
