/*
 * Adds nothing to FrameworkException; both constructors forward the error code, arguments and
 * optional severity and cause as given.
 */
package com.brinera.hbr.excp;

public class ConnectionException
  extends FrameworkException
{
  public ConnectionException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public ConnectionException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
