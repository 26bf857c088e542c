/*
 * Concrete FrameworkException subtype; its constructors hand code, arguments and optional severity
 * and cause to the base.
 */
package com.brinera.hbr.excp;

public class CoreException extends FrameworkException
{
  public CoreException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public CoreException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
