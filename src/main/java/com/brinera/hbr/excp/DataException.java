/*
 * A FrameworkException subtype taking a single object or an int as its error argument; the
 * variants with a Logger also write a localized WARN entry through log4j, keyed by the error code.
 */
package com.brinera.hbr.excp;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class DataException
  extends FrameworkException
{
  public DataException(String errorCode, int localeID)
  {
    super(errorCode, new Integer(localeID));
  }

  public DataException(String errorCode, int localeID, Logger logger)
  {
    // Boxes the int and delegates to the logging constructor, so the arguments become a
    // one-element array, e.g. 3 becomes [3].
    this(errorCode, new Integer(localeID), logger);
  }

  public DataException(String errorCode, Object theObject)
  {
    super(errorCode, theObject);
  }

  public DataException(String errorCode, Object theObject, Logger logger)
  {
    super(errorCode, theObject);
    // Nothing is logged when either the logger or the argument is null.
    if(logger != null && theObject != null)
    {
      // An array is passed as the message parameters directly; any other value is wrapped in a
      // one-element array.
      if(theObject.getClass().isArray())
      {
        logger.l7dlog(Priority.WARN, errorCode,
                      (Object[]) theObject, null);
      } else {
        logger.l7dlog(Priority.WARN, errorCode,
                      new Object[]
                      {theObject},
                      null);
      }
    }
  }

  public DataException(String errorCode, Object theObject, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, theObject, severity, cause);
  }
}
