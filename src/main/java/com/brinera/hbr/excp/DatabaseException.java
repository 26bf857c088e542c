/*
 * A FrameworkException subtype whose constructor with a Logger also records a localized WARN
 * message keyed by the error code, then the cause at INFO level.
 */
package com.brinera.hbr.excp;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class DatabaseException
  extends FrameworkException
{
  public DatabaseException(String errorCode, Object errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public DatabaseException(String errorCode, Object errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }

  public DatabaseException(String errorCode, Object errorArgs, ExceptionSeverity severity, Throwable cause,
    Logger logger)
  {
    super(errorCode, errorArgs, severity, cause);
    // Both log calls are skipped when the logger or errorArgs is null, even if a cause was given.
    if(logger != null && errorArgs != null)
    {
      if(errorArgs.getClass().isArray() == true)
      {
        logger.l7dlog(Priority.WARN, errorCode, (Object[]) errorArgs, null);
      } else {
        logger.l7dlog(Priority.WARN, errorCode, new Object[] {errorArgs}, null);
      }
      // Logs the error code as the message with the cause attached, so log4j also writes the
      // cause's stack trace.
      logger.log(org.apache.log4j.Priority.INFO, errorCode, cause);
    }
  }
}
