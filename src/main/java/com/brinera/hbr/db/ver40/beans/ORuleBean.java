/*
 * Rule bean that adds a byte body, a default metadata repository name and metadata references to
 * the core fields, tagged with the Rules object type. copyCoreData fills a RuleBean with the core
 * fields, then with separate copies of the rule fields.
 */
package com.brinera.hbr.db.ver40.beans;

import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.core.RepoObjTypes;

public class ORuleBean extends OCoreBean implements Cloneable {
    /**
     * All three start empty rather than null, so a fresh bean copies and prints without special
     * cases.
     */
    protected byte[] body = new byte[0];
    protected String defMetaDataRepo = "";
    protected String metadataReferences = "";

    public ORuleBean() {
        this.setObjectType(RepoObjTypes.Rules.getID());
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public String getDefMetaDataRepo() {
        return defMetaDataRepo;
    }

    public void setDefMetaDataRepo(String defMetaDataRepo) {
        this.defMetaDataRepo = defMetaDataRepo;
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

        // The body prints as the array's type-and-hash text, not its contents.
        strBuff.append("body = ").append(getBody()).append(",");
        strBuff.append("default metadata = ").append(getDefMetaDataRepo()).append(",");
        strBuff.append("metadataReferences = ").append(getMetadataReferences()).append("\n");
        return strBuff.toString();
    }

    public void copyCoreData(RuleBean ruleBean) {
        super.copyCoreData(ruleBean);

        // The bytes are copied into a new array, so the two beans never share one body. Further
        // down, a null string field is stored as an empty string and any other as a new String
        // with the same text.
        ruleBean.setBody(new byte[this.body.length]);
        System.arraycopy(this.body, 0, ruleBean.getBody(), 0, this.body.length);
        ruleBean.setDefMetaDataRepo(this.defMetaDataRepo == null ? "" : (new String(defMetaDataRepo)));
        ruleBean.setMetadataReferences((this.metadataReferences == null ? "" : new String(this.metadataReferences)));
    }
}
