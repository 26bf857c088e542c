/*
 * Macro bean that adds a byte body, parameter text, a delimiter and metadata references to the
 * core fields, tagged with the Macros object type. copyCoreData fills a MacroBean with the core
 * fields through the superclass, then with fresh copies of the macro fields.
 */
package com.brinera.hbr.db.ver40.beans;

import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.core.RepoObjTypes;

/**
 * This class will contain the Macro specific data.
 */

public class OMacroBean extends OCoreBean implements Cloneable {

    /**
     * These fields start empty rather than null, so copyCoreData and toString2 work on a new bean
     * without extra checks.
     */
    protected byte[] body = new byte[0];
    protected String params = "";
    protected String delimiter = "";
    protected String metadataReferences = "";

    public OMacroBean() {
        this.setObjectType(RepoObjTypes.Macros.getID());
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getMetadataReferences() {
        return metadataReferences;
    }

    public void setMetadataReferences(String metadataReferences) {
        this.metadataReferences = metadataReferences;
    }

    public String toString2() {
        StringBuilder strBuff;
        strBuff = new StringBuilder(super.toString2());
        // Appending a byte array prints its type-and-hash form, not the bytes it holds.
        strBuff.append("Body = ").append(this.getBody()).append(",");
        strBuff.append("Params = ").append(this.getParams()).append(",");
        strBuff.append("Delimiter = ").append(this.getDelimiter()).append(",");
        strBuff.append("metadataReferences = ").append(this.getMetadataReferences()).append("\n");
        return strBuff.toString();
    }

    public void copyCoreData(MacroBean macroBean) {
        super.copyCoreData(macroBean);
        // The bytes go into a new array of the same length, so later changes to one bean's body do
        // not reach the other. The copy lands in whatever array macroBean.getBody returns right
        // after setBody.
        macroBean.setBody(new byte[this.body.length]);
        System.arraycopy(this.body, 0, macroBean.getBody(), 0, this.body.length);
        // A null field is copied as an empty string; otherwise a new String with the same text is
        // stored.
        macroBean.setParams(this.params == null ? "" : (new String(params)));
        macroBean.setDelimiter(this.delimiter == null ? "" : (new String(delimiter)));
        macroBean.setMetadataReferences((this.metadataReferences == null ? "" : new String(this.metadataReferences)));

    }
}
