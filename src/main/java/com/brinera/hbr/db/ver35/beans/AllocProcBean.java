package com.brinera.hbr.db.ver35.beans;

import com.brinera.hbr.api.Rule;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.db.ver35.graphbeans.ReposDoc;
import com.brinera.hbr.db.ver35.graphbeans.XMLHandler;

import java.io.IOException;
import java.sql.Timestamp;

import org.xml.sax.SAXException;

/**
 * Holds one HBR_ALLOCPROCS row as filled by DBAllocProc.readDB. Types 0 and 1 convert to rules,
 * type 2 to a sequence.
 */
public class AllocProcBean extends OldGenBean {
    private String id;

    private String name;

    private String description;

    private String comm;

    private String createdby;

    private Timestamp created;

    private String updatedby;

    private Timestamp updated;

    private int type;

    private String owner;

    private String server;

    private String app;

    private String db;

    private Timestamp obsdate;

    private boolean isversioned;

    private String vercomm;

    private String body;

    private int locktype;

    private Timestamp lockdate;

    private String lockedby;

    public String getId() {
        return id;
    }

    public void setId(String aId) {
        id = aId;
    }

    public void setName(String aName) {
        name = aName;
    }

    public void setDescription(String aDescription) {
        description = aDescription;
    }

    public void setComm(String aComm) {
        comm = aComm;
    }

    public void setCreatedby(String aCreatedby) {
        createdby = aCreatedby;
    }

    public void setCreated(Timestamp aCreated) {
        created = aCreated;
    }

    public void setUpdatedby(String aUpdatedby) {
        updatedby = aUpdatedby;
    }

    public void setUpdated(Timestamp aUpdated) {
        updated = aUpdated;
    }

    public int getType() {
        return type;
    }

    public void setType(int aType) {
        type = aType;
    }

    public void setOwner(String aOwner) {
        owner = aOwner;
    }

    public void setServer(String aServer) {
        server = aServer;
    }

    public void setApp(String aApp) {
        app = aApp;
    }

    public void setDb(String aDb) {
        db = aDb;
    }

    public Timestamp getObsdate() {
        return obsdate;
    }

    public void setObsdate(Timestamp aObsdate) {
        obsdate = aObsdate;
    }

    public boolean isIsversioned() {
        return isversioned;
    }

    public void setIsversioned(boolean aIsversioned) {
        isversioned = aIsversioned;
    }

    public void setVercomm(String aVercomm) {
        vercomm = aVercomm;
    }

    public void setBody(String aBody) {
        body = aBody;
    }

    public void setLocktype(int aLocktype) {
        locktype = aLocktype;
    }

    public void setLockdate(Timestamp aLockdate) {
        lockdate = aLockdate;
    }

    public void setLockedby(String aLockedby) {
        lockedby = aLockedby;
    }

    /**
     * Builds a rule located at "Essbase"/server/app/db. The XML body is parsed once here only to
     * tell a graphical rule (its AP has components) from a script rule; it is kept as the alloc
     * proc body, which RuleBeanAllocBean.convertBody turns into the rule body later. name must not
     * be null. A body that does not parse throws, so the proc is not converted.
     */
    public RuleBean convertToRuleBean() throws SAXException, IOException {
        RuleBeanAllocBean rBean = new RuleBeanAllocBean();
        rBean.setName(name);
        rBean.setDescription((description == null) ? "" : description);
        rBean.setDefMetaDataRepo(
            ConnectionInfoBean.flattenConnectionString(
                new String[] {"Essbase", server, app, db}));

        RuleBody ruleBody = new RuleBody();
        if ((body != null) && (body.length() > 0)) {
            ReposDoc reposDoc = new ReposDoc(null);
            XMLHandler.loadFromXMLString(reposDoc, "ReposDoc", body);
            ruleBody.setGraphical(reposDoc.getAP().getComponents().size() > 0);
        }
        rBean.setBody(Rule.getRuleBody(ruleBody));
        rBean.setAllocProcBody(body);
        // Core fields are set last, using the current user and time.
        setDefaultCoreValues(rBean);
        return rBean;
    }

    /**
     * Builds a sequence with this name and description. Its items and prompts are read from the
     * sequence tables by the migration helper. name must not be null.
     */
    public SequenceBean convertToSeqBean() {
        SequenceBean sBean = new SequenceBean();
        sBean.setName(name);
        sBean.setDescription((description == null) ? "" : description);
        setDefaultCoreValues(sBean);
        return sBean;
    }

    public String toString() {
        return ( "id = " + id + "," +
        "name = " + name + "," +
        "type = " + type + "," +
        "server = " + server + "," +
        "app = " + app + "," +
        "db = " + db + "," +
        "isversioned = " + isversioned + "," +
        "obsdate = " + obsdate + "\n" );
    }
}
