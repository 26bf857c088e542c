/*
 * Concrete FrameworkException subtype; its constructors forward the error code, arguments,
 * severity and cause as given.
 */
package com.brinera.hbr.excp;

public class NotEditableException
  extends FrameworkException
{
  public NotEditableException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public NotEditableException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
