/*
 * FrameworkException subtype; both constructors delegate every argument to the base unchanged.
 */
package com.brinera.hbr.excp;

public class LoginException
  extends FrameworkException
{
  public LoginException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public LoginException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
