/*
 * FrameworkException subtype whose constructors hand the error code, arguments and optional
 * severity and cause to the base.
 */
package com.brinera.hbr.excp;

public class ResourceException
  extends FrameworkException
{
  public ResourceException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public ResourceException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
