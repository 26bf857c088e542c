/*
 * Concrete FrameworkException subtype with no added behaviour; both constructors forward their
 * arguments unchanged.
 */
package com.brinera.hbr.excp;

public class ExecutionException
  extends FrameworkException
{
  public ExecutionException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public ExecutionException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
