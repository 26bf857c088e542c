/*
 * Holds one selection row: server, application, database, variable, dimension, selection type,
 * member selection and description. convertToVarBean turns it into a VariableBean that is used by
 * name, limited to the stored dimension and stamped with the core defaults from OldGenBean.
 */
package com.brinera.hbr.db.ver35.beans;

import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.core.VariableLimits;

public class PSSelectionBean extends OldGenBean {
    private String server;

    private String app;

    private String db;

    private String varName;

    private String dimName;

    private int selType;

    private String mbrSel;

    private String description;

    public String getApp() {
        return app;
    }

    public void setApp(String aApp) {
        app = aApp;
    }

    public String getDb() {
        return db;
    }

    public void setDb(String aDb) {
        db = aDb;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String aDescription) {
        description = aDescription;
    }

    public String getDimName() {
        return dimName;
    }

    public void setDimName(String aDimName) {
        dimName = aDimName;
    }

    public String getMbrSel() {
        return mbrSel;
    }

    public void setMbrSel(String aMbrSel) {
        mbrSel = aMbrSel;
    }

    public int getSelType() {
        return selType;
    }

    public void setSelType(int aSelType) {
        selType = aSelType;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String aServer) {
        server = aServer;
    }

    public String getVarName() {
        return varName;
    }

    public void setVarName(String aVarName) {
        varName = aVarName;
    }

    public VariableBean convertToVarBean() {
        VariableBean vBean = new VariableBean();
        vBean.setName(varName);
        // varName must be set before conversion, since it is upper-cased here.
        vBean.setUpperName(varName.toUpperCase());
        // A null description is stored as an empty string.
        vBean.setDescription((description == null) ? "" : description);
        vBean.setUsageType(UsageType.UseByName.getID());
        // Selection type 0 maps to "Member"; any other value, for example 1, maps to "Members".
        vBean.setLangType((selType == 0) ? "Member" : "Members");
        vBean.setValue(mbrSel);
        // Only the dimension is set on the limits before Variable.getVarLimits converts them for
        // the bean.
        VariableLimits vl = new VariableLimits();
        vl.setDimension(dimName);
        vBean.setLimits(Variable.getVarLimits(vl));
        setDefaultCoreValues(vBean);
        return vBean;
    }
}
