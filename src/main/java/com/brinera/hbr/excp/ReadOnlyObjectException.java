/*
 * Concrete FrameworkException subtype without added logic; code, arguments, severity and cause all
 * go straight to the base.
 */
package com.brinera.hbr.excp;

public class ReadOnlyObjectException
  extends FrameworkException
{
  public ReadOnlyObjectException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public ReadOnlyObjectException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
