package com.brinera.hbr.excp;

/**
 * Raised with an error key and message arguments, like the other framework exceptions.
 */
public class XMLException extends FrameworkException{
    /**
    * Framework Exception generated given an error key and arguments.
    */
    public XMLException(String errKey, Object[] args){
        super(errKey, args);
    }

/**
    * Framework Exception generated given an errokey, severity and cause.
    */
    public XMLException(   String errKey,
                            Object[] args,
                          ExceptionSeverity severity,
                          Throwable cause){
        // Passes all values unchanged, so the cause stays available to callers.
        super(errKey,args,severity,cause);
    }
}
