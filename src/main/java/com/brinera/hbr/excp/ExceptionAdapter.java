/*
 * Wraps a checked Exception in a RuntimeException so it can be thrown where no checked exception
 * is declared, keeping the original for getOriginalException and rethrow. The wrapped exception's
 * stack trace is captured as text once, in the constructor, and the printStackTrace overloads
 * print the adapter's class name followed by that text instead of the adapter's own frames.
 * toString walks through nested FrameworkException details and adapters to build a multi-line
 * summary of error codes, arguments and class names.
 */
package com.brinera.hbr.excp;

import com.brinera.hbr.common.ConfigurationManager;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

public class ExceptionAdapter extends RuntimeException
{
  private final String stackTrace;
  private Exception originalException;

  public ExceptionAdapter(Exception ex)
  {
    // The message is the wrapped exception's toString; for a FrameworkException that is its
    // localized message.
    super(ex.toString());
    originalException = ex;
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    ex.printStackTrace(pw);
    // Taken once here, so the printed trace is the one the wrapped exception had at wrapping time.
    stackTrace = sw.toString();
  }

  public void printStackTrace()
  {
    printStackTrace(System.err);
  }

  /**
   *  Method prints the stack trace of the embedded exception to the specified
   *  print stream
   */
  public void printStackTrace(PrintStream s)
  {
    // Holding the stream's lock keeps the name and trace together when other threads print to the
    // same stream under its lock.
    synchronized (s)
    {
      s.print(this.getClass().getName() + ": ");
      s.print(stackTrace);
    }
  }

  /**
   *  Method prints the stack trace of the embedded exception to the specified
   *  print writer
   */
  public void printStackTrace(PrintWriter w)
  {
    synchronized (w)
    {
      w.print(this.getClass().getName() + ": ");
      w.print(stackTrace);
    }
  }

  /**
   * Gets the Original (wrapped) exception from ExceptionAdapter
   *
   * @return Exception - the wrapped exception
   */
  public Exception getOriginalException()
  {
    return originalException;
  }

  /**
   * Throw the original (wrapped) exception
   *
   * @exception Exception - Original (wrapped) exception
   */
  public void rethrow() throws Exception
  {
    // Throws the original checked exception itself, not the adapter, so callers can catch it by
    // its own type.
    throw originalException;
  }

  // Walks the chain of wrapped causes and describes each one
  public String toString()
  {

    StringBuffer sb = new StringBuffer();
    // The walk starts from the wrapped exception, not from this adapter.
    Throwable p = getOriginalException();
    ExceptionDetail detail = null;
    FrameworkException frex = null;
    while (p != null)
    {

      if (p instanceof FrameworkException)
      {
        frex = ((FrameworkException)p);
        sb.append("Error Code: " + frex.getErrorCode());
        sb.append(ConfigurationManager.lineSeparator);
        sb.append("Error Args: " + Arrays.toString(frex.getErrorArgs()));
        sb.append(ConfigurationManager.lineSeparator);
        sb.append("ClassName: " + p.getClass().getName());
        sb.append(ConfigurationManager.lineSeparator);
        // Moves on to the detail's cause; a FrameworkException without detail ends the walk.
        detail = frex.getDetail();
        if (detail != null)
        {
          p = detail.getCause();
        }
        else
        {
          break;
        }
      }
      else if (p instanceof ExceptionAdapter)
      {
        // Unwraps a nested adapter and prints what it holds; the loop then continues from the
        // unwrapped exception.
        p = ((ExceptionAdapter)p).getOriginalException();
        if (p instanceof FrameworkException)
        {
           sb.append("Error Code: " + ((FrameworkException)p).getErrorCode());
           sb.append(ConfigurationManager.lineSeparator);
           sb.append("Error Args: " + Arrays.toString(((FrameworkException)p).getErrorArgs()));
        }
        else
        {
          sb.append("Error Code: " + p.getMessage());
        }
        sb.append(ConfigurationManager.lineSeparator);
        sb.append("ClassName: " + p.getClass().getName());
        sb.append(ConfigurationManager.lineSeparator);
      }
      else
      {
        // Any other throwable ends the walk: a CoreException whose detail cause is an IOException
        // yields the CoreException's code, arguments and class, then the IOException's message and
        // class.
        sb.append("Exception " + p.getLocalizedMessage());
        sb.append(ConfigurationManager.lineSeparator);
        sb.append("ClassName: " + p.getClass().getName());
        sb.append(ConfigurationManager.lineSeparator);
        break;
      }
    }
    return sb.toString();
  }
}
