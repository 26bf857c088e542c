package com.brinera.hbr.db.ver35.beans;

/**
 * Holds one HBR_ALLOCCATEG row as filled by DBAllocCategory.readDB: the category (CATEGID) and the
 * alloc proc in it (ALLOCID, kept as id).
 */
public class AllocCategBean {
    private String categoryID;

    private String id;

    public void setCategoryID(String aCategoryID) {
        categoryID = aCategoryID;
    }

    public String getId() {
        return id;
    }

    public void setId(String aId) {
        id = aId;
    }

    public String toString() {
        return ( "categoryID = " + categoryID + "," +
        "id = " + id + "\n" );
    }
}
