/*
 * Base for the application's checked exceptions: the error code is stored as the Exception message
 * and turned into localized text through ConfigurationManager on every getMessage call, using any
 * error arguments. An optional ExceptionDetail holds a severity and a cause. logExceptionDetail
 * and getCompleteDetail follow that cause through nested FrameworkException details and
 * ExceptionAdapter wrappers. getErrorCode returns the raw code, while getMessage and toString
 * return the resolved text.
 */
package com.brinera.hbr.excp;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;

import java.util.Locale;

public abstract class FrameworkException
  extends Exception
{
  private static final HBRLogger logger =
    HBRLogger.getLogger(FrameworkException.class.getName());

  protected ExceptionDetail detail = null;
  protected Object[] errorArgs = null;

  public FrameworkException(String errorCode, Object theObject)
  {
    super(errorCode);
    // With a null argument errorArgs stays null, and getMessage then takes the resource lookup
    // without arguments.
    setErrorArgs(theObject);
  }

  public FrameworkException(String errorCode, Object theObject, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode);
    setErrorArgs(theObject);
    // Only this constructor creates a detail; after the two-argument one, logExceptionDetail does
    // nothing and getCompleteDetail returns "".
    detail = new ExceptionDetail(severity, cause);
  }

  private void setErrorArgs(Object theObject)
  {
    if(theObject != null)
    {
      if(theObject.getClass().isArray())
      {
        // An array is kept as the same reference, not copied; a single value such as "x" becomes
        // the one-element array ["x"].
        errorArgs = (Object[]) theObject;
      } else {
        errorArgs = new Object[]
                         {theObject};
      }
    }
  }

  /**
   *  Gets localized message.
   *
   *@return    The message (localized) which described the exception in detail.
   */
  public String getMessage()
  {
    return getMessage(Locale.getDefault());
  }
  /**
   *  Gets localized message.
   *
   *@param  locale  Locale
   *@return         Localized message
   */
  public String getMessage(Locale locale)
  {
    String msg = null;

    if(errorArgs == null)
    {
      // Looks the code up with no arguments when none were supplied.
      msg = ConfigurationManager.getResource(super.getMessage(), locale);
    } else {
      msg = ConfigurationManager.getResource(super.getMessage(), errorArgs, locale);
    }
    return msg;
  }
  /**
   *  Returns short description of the exception.
   */
  public String toString()
  {
    return getMessage();
  }

  public void logExceptionDetail()
  {
    Throwable cause = null;

    if(detail != null)
    {
      // The walk starts at the cause; this exception's own trace is not logged here.
      cause = detail.getCause();
      while(cause != null)
      {
        logger.logStackTrace(cause);
        if(cause instanceof FrameworkException)
        {
          ExceptionDetail causeDetail = ((FrameworkException) cause).getDetail();
          if(causeDetail != null)
          {
            cause = causeDetail.getCause();
          } else {
            return;
          }

        } else if(cause instanceof com.brinera.hbr.excp.ExceptionAdapter)
        {
          cause = ((com.brinera.hbr.excp.ExceptionAdapter) cause).getOriginalException();
        } else {
          // A cause that is neither kind is logged and then ends the walk.
          return;
        }
      }
    }
  }

  public String getCompleteDetail()
  {
    Throwable cause = null;
    StringBuffer sb = new StringBuffer();

    if(detail != null)
    {
      cause = detail.getCause();
      while(cause != null)
      {
        sb.append("Detail:" +
                  cause.getLocalizedMessage());
        // Two separators leave a blank line between the entries for successive causes.
        sb.append(ConfigurationManager.lineSeparator + ConfigurationManager.lineSeparator);
        if(cause instanceof FrameworkException)
        {
          ExceptionDetail causeDetail = ((FrameworkException) cause).getDetail();
          if(causeDetail != null)
          {
            cause = causeDetail.getCause();
          } else {
            break;
          }

        } else if(cause instanceof com.brinera.hbr.excp.ExceptionAdapter)
        {
          cause = ((com.brinera.hbr.excp.ExceptionAdapter) cause).getOriginalException();
        } else {
          break;
        }
      }
    }
    return sb.toString();
  }

  public String getErrorCode()
  {
    // Bypasses the localized getMessage override to return the raw code passed to the constructor.
    return super.getMessage();
  }

  public Object[] getErrorArgs()
  {
    return errorArgs;
  }

  public ExceptionDetail getDetail()
  {
    return detail;
  }
}
