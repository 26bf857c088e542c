/*
 * A FrameworkException subtype with no logic of its own; its constructors pass code, arguments,
 * severity and cause to the base.
 */
package com.brinera.hbr.excp;

public class InvalidLocationException
  extends FrameworkException
{
  public InvalidLocationException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public InvalidLocationException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
