/*
 * A FrameworkException subtype whose two constructors pass code, arguments and optional severity
 * and cause straight to the base.
 */
package com.brinera.hbr.excp;

public class MetadataRefreshException
  extends FrameworkException
{
  public MetadataRefreshException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public MetadataRefreshException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
