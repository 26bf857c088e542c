package com.brinera.hbr.db.ver35.beans;

/**
 * Holds one HBR_SEQITEMS row as filled by DBSeqItem.readDB. id holds APID, seqIdx ITEMNUM and
 * itemID APREFID; an item of type 1 refers to a rule or sequence, other types to a calc script
 * named by csap, csdb and csname.
 */
public class SeqItemBean {
    private String id;

    private int seqIdx;

    private String itemID;

    private String csap;

    private String csdb;

    private String csname;

    private int itemType;

    public void setId(String aId) {
        id = aId;
    }

    public int getSeqIdx() {
        return seqIdx;
    }

    public void setSeqIdx(int aSeqIdx) {
        seqIdx = aSeqIdx;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String aItemID) {
        itemID = aItemID;
    }

    public String getCsap() {
        return csap;
    }

    public void setCsap(String aCsap) {
        csap = aCsap;
    }

    public String getCsdb() {
        return csdb;
    }

    public void setCsdb(String aCsdb) {
        csdb = aCsdb;
    }

    public String getCsname() {
        return csname;
    }

    public void setCsname(String aCsname) {
        csname = aCsname;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int aItemType) {
        itemType = aItemType;
    }

    public String toString() {
        return ( "id = " + id + "," +
        "seqIdx = " + seqIdx + "," +
        "itemID = " + itemID + "," +
        "csap = " + csap + "," +
        "csdb = " + csdb + "," +
        "csname = " + csname + "," +
        "itemType = " + itemType + "\n" );
    }
}
