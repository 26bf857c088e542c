package com.brinera.hbr.excp;

/**
 * Excepton used to indicate a security violation
 */
public class SecurityException extends FrameworkException {

    /**
     * Builds the exception from an error key and its message arguments only, leaving severity and
     * cause to the superclass.
     */
    public SecurityException(String errKey, Object[] args){
        super(errKey, args);
    }

    /**
    * Framework Exception generated given an error key, arguments, severity and cause.
    */
    public SecurityException(  String errKey,
                            Object[] args,
                          ExceptionSeverity severity,
                          Throwable cause){
        super(errKey, args, severity, cause);
    }
}
