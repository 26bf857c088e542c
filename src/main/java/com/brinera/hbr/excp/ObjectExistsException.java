/*
 * Subtype of FrameworkException with no extra state; both constructors delegate their arguments
 * directly to the base.
 */
package com.brinera.hbr.excp;

public class ObjectExistsException
  extends FrameworkException
{
  public ObjectExistsException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public ObjectExistsException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
