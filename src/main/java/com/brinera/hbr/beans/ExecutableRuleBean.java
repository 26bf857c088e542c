package com.brinera.hbr.beans;

import java.io.Serializable;

/**
 * Client handle of a compiled rule or sequence held in the session's ExecutableRules: its key
 * there, its number of steps and the address to mail the result to.
 */
public class ExecutableRuleBean implements Serializable {
    static final long serialVersionUID = -7350164896208517413L;

    private int key;
    private int steps;
    private String emailAddr;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }
}
