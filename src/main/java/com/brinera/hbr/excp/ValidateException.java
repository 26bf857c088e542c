package com.brinera.hbr.excp;

/**
 * Exception used to indicate a situation where the validity of a rule or element of a rule has been
 * compromised or is in an invalid state.
 * 
 */
public class ValidateException extends FrameworkException {

    /**
    * Framework Exception generated given an error key, severity and cause.
    */
    public ValidateException(   String errKey,
                            Object[] args,
                          ExceptionSeverity severity,
                          Throwable cause){
        // Passes key, arguments, severity and cause unchanged to the superclass, keeping the
        // original cause attached.
        super(errKey, args, severity, cause);
    }

    /**
    * Framework Exception generated given an error key and arguments.
    */
    public ValidateException( String errKey, Object[] args){
        // Only the error key and arguments are given; severity and cause are left to the
        // superclass.
        super(errKey, args);
    }

}
