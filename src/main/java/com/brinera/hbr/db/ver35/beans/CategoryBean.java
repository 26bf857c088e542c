package com.brinera.hbr.db.ver35.beans;

import com.brinera.hbr.beans.ProjectBean;

/**
 * Holds one HBR_CATEGORIES row as filled by DBCategory.readDB; convertToProjBean turns it into a
 * project.
 */
public class CategoryBean extends OldGenBean {
    private String id;

    private String name;

    private String description;

    private String server;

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

    public void setServer(String aServer) {
        server = aServer;
    }

    /**
     * Builds a project with this name and description. A null description becomes empty.
     */
    public ProjectBean convertToProjBean() {
        ProjectBean pBean = new ProjectBean();
        pBean.setName(name);
        pBean.setDescription((description == null) ? "" : description);
        setDefaultCoreValues(pBean);
        return pBean;
    }

    public String toString() {
        return ( "id = " + id + "," +
        "name = " + name + "," +
        "description = " + description + "," +
        "server = " + server + "\n" );
    }
}
