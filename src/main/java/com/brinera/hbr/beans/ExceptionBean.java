package com.brinera.hbr.beans;

import java.io.Serializable;

/**
 * One link of an exception chain in serializable form: class name, error code and arguments.
 */
public class ExceptionBean implements Serializable {
    static final long serialVersionUID = 6021938475561093712L;

    private String className;
    private String errCode;
    private Object[] params;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public Object[] getParams() {
        return params;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }
}
