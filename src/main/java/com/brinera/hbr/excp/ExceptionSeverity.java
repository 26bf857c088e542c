/*
 * Fixed set of severities: the private constructor limits instances to the three constants, and
 * toString returns the name, e.g. "SEVERE".
 */
package com.brinera.hbr.excp;

public class ExceptionSeverity
{
  public static final ExceptionSeverity INFORMATIONAL =
    new ExceptionSeverity("INFORMATIONAL");
  public static final ExceptionSeverity WARNING =
    new ExceptionSeverity("WARNING");
  public static final ExceptionSeverity SEVERE =
    new ExceptionSeverity("SEVERE");

  private final String myName;

  private ExceptionSeverity(String name)
  {
    myName = name;
  }

  public String toString()
  {
    return myName;
  }
}
