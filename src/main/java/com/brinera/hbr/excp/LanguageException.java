/*
 * Concrete subtype of FrameworkException that only forwards code, arguments and optional severity
 * and cause to the base.
 */
package com.brinera.hbr.excp;

public class LanguageException
  extends FrameworkException
{
  public LanguageException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public LanguageException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
