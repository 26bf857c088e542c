/*
 * A FrameworkException subtype whose two constructors pass code, arguments, severity and cause
 * unchanged to the base.
 */
package com.brinera.hbr.excp;

public class ConfigurationException
  extends FrameworkException
{
  public ConfigurationException(String errorCode, Object[] errorArgs)
  {
    super(errorCode, errorArgs);
  }

  public ConfigurationException(String errorCode, Object[] errorArgs, ExceptionSeverity severity, Throwable cause)
  {
    super(errorCode, errorArgs, severity, cause);
  }
}
