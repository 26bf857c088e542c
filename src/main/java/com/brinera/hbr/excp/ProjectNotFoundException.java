/*
 * A FrameworkException subtype that only forwards error code, arguments and optional severity and
 * cause to the base constructors.
 */
package com.brinera.hbr.excp;

public class ProjectNotFoundException
  extends FrameworkException
{
  public ProjectNotFoundException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public ProjectNotFoundException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
