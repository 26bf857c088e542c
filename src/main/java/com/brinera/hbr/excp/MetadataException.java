/*
 * Adds no behaviour to FrameworkException; its constructors forward error code, arguments and
 * optional severity and cause.
 */
package com.brinera.hbr.excp;

public class MetadataException
  extends FrameworkException
{
  public MetadataException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public MetadataException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
