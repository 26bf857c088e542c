/*
 * Holds a severity and a cause, both without setters; FrameworkException keeps one as its detail
 * and follows its cause when walking chains.
 */
package com.brinera.hbr.excp;

public class ExceptionDetail
{
  private ExceptionSeverity severity;
  private Throwable cause;

  public ExceptionDetail(ExceptionSeverity newSeverity, Throwable newCause)
  {
    severity = newSeverity;
    cause = newCause;
  }

  public ExceptionSeverity getSeverity()
  {
    return severity;
  }

  public Throwable getCause()
  {
    return cause;
  }
}
