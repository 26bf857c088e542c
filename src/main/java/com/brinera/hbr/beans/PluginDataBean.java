/*
 * Carries the settings for one plugin connection: a planning server with its RMI port and
 * application name, an OLAP server with user name and password, and an entryTime value, each
 * reachable through public fields or matching accessors.
 */
package com.brinera.hbr.beans;

/**
 * Plugin bean.
 *
 */
public class PluginDataBean {
    public String planningServer;
    /**
     * The port is kept as text and is not parsed or checked here.
     */
    public String planningRmiPort;
    public String planningAppName;
    public String olapServerName;
    public String olapUserName;
    public String olapPassword;
    /**
     * entryTime stays 0 until setEntryTime is called or the field is assigned directly.
     */
    public long entryTime;

    public PluginDataBean() {
    }
    
    public String getPlanningServer() {
        return planningServer;
    }

    public void setPlanningServer(String planningServer) {
        this.planningServer = planningServer;
    }

    public String getPlanningAppName() {
        return planningAppName;
    }

    public void setPlanningAppName(String planningAppName) {
        this.planningAppName = planningAppName;
    }

    public String getPlanningRmiPort() {
        return planningRmiPort;
    }

    public void setPlanningRmiPort(String planningRmiPort) {
        this.planningRmiPort = planningRmiPort;
    }

    public String getOlapServerName() {
        return olapServerName;
    }

    public void setOlapServerName(String olapServerName) {
        this.olapServerName = olapServerName;
    }

    public String getOlapUserName() {
        return olapUserName;
    }

    public void setOlapUserName(String olapUserName) {
        this.olapUserName = olapUserName;
    }

    public String getOlapPassword() {
        return olapPassword;
    }

    public void setOlapPassword(String olapPassword) {
        this.olapPassword = olapPassword;
    }

    public long getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(long entryTime) {
        this.entryTime = entryTime;
    }

    /**
     * Lists every field except olapPassword, each as name = value, ending with a newline; null
     * fields print as null.
     */
    public String toString(){
        return ( "planningServer = " + planningServer + "," +
        "planningRmiPort = " + planningRmiPort + "," +
        "planningAppName = " + planningAppName + "," +
        "olapServerName = " + olapServerName + "," +
        "olapUserName = " + olapUserName + "," + 
        "entrytime = " + entryTime + "\n" );
    }
}
