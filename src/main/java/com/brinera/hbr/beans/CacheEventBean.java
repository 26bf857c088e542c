/*
 * Carries one cache change record in plain fields, each of them public and also reachable through
 * a getter and setter, so the record can be built empty and filled one field at a time.
 */
package com.brinera.hbr.beans;

/**
 * One row of the HBRCacheEvents table.
 */
public class CacheEventBean {
    /**
     * "add", "delete" or "update".
     */
    public String action;
    /**
     * Epoch milliseconds.
     */
    public long actionTime;
    public String cacheName;
    public String className;
    /**
     * The serialized key and object of the change.
     */
    public byte[] keyDef;
    public byte[] data;
    /**
     * Id of the server that wrote the event.
     */
    public String source;

    /**
     * Sets nothing, so actionTime starts at 0 and every other field at null until a setter or
     * direct assignment fills it.
     */
    public CacheEventBean() {
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getActionTime() {
        return actionTime;
    }

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public byte[] getKeyDef() {
        return keyDef;
    }

    public void setKeyDef(byte[] keyDef) {
        this.keyDef = keyDef;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Prints only the five scalar fields, separated by commas and ending with a newline; the two
     * byte arrays keyDef and data are left out of the text.
     */
    public String toString(){
        return ( "action = " + action + "," +
        "actionTime = " + actionTime + "," +
        "cacheName = " + cacheName + "," +
        "className = " + className + "," +
        "source = " + source + "\n" );
    }
}
