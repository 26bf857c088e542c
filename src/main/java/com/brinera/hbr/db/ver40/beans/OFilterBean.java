/*
 * Carries search criteria for repository objects. These cover text matches on name and description
 * (prefix, suffix, contains, equals), the modifying user, bounds on the last modification time,
 * lock state and owner. Two flags about access privileges sit alongside them. Each field is
 * independent: nothing here checks that the time bounds are consistent or that only one text match
 * is filled in. Unset strings and Timestamps stay null and unset ints stay 0, and toString prints
 * them as they are.
 */
package com.brinera.hbr.db.ver40.beans;

import java.sql.Timestamp;

public class OFilterBean {

    /**
     * Name criteria stay null until set; unlike OCoreBean, there is no empty-string default.
     */
    private String namePrefix;
    private String nameSuffix;
    private String nameContains;
    private String nameEquals;
    /**
     * Description criteria follow the same four-way layout as the name ones and also start as
     * null.
     */
    private String descPrefix;
    private String descSuffix;
    private String descContains;
    private String descEquals;
    /**
     * User id criterion as an int, 0 until set, the same type as OCoreBean.modifiedBy.
     */
    private int modifiedBy;
    /**
     * Five java.sql.Timestamp bounds on the last modification, named before, on-or-before, on,
     * after and on-or-after. This class only stores them; it never compares or orders them.
     */
    private Timestamp modifiedBefore;
    private Timestamp modifiedOnBefore;
    private Timestamp modifiedOn;
    private Timestamp modifiedAfter;
    private Timestamp modifiedOnAfter;
    /**
     * Lock criteria are the id of the locking user and the locked flag. locked is a primitive, so
     * it always holds a value, false by default.
     */
    private int lockedBy;
    private boolean locked;
    /**
     * Owner user id, 0 until set.
     */
    private int owner;
    /**
     * Both privilege flags start false; the explicit initialisers give the same value Java would
     * assign anyway.
     */
    private boolean ignoreAccessPrivileges = false;
    private boolean launchPrivilegesOnly = false;


    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public String getNameContains() {
        return nameContains;
    }

    public void setNameContains(String nameContains) {
        this.nameContains = nameContains;
    }

    public String getNameEquals() {
        return nameEquals;
    }

    public void setNameEquals(String nameEquals) {
        this.nameEquals = nameEquals;
    }

    public String getDescPrefix() {
        return descPrefix;
    }

    public void setDescPrefix(String descPrefix) {
        this.descPrefix = descPrefix;
    }

    public String getDescSuffix() {
        return descSuffix;
    }

    public void setDescSuffix(String descSuffix) {
        this.descSuffix = descSuffix;
    }

    public String getDescContains() {
        return descContains;
    }

    public void setDescContains(String descContains) {
        this.descContains = descContains;
    }

    public String getDescEquals() {
        return descEquals;
    }

    public void setDescEquals(String descEquals) {
        this.descEquals = descEquals;
    }

    public int getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(int modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Timestamp getModifiedBefore() {
        return modifiedBefore;
    }

    public void setModifiedBefore(Timestamp modifiedBefore) {
        this.modifiedBefore = modifiedBefore;
    }

    public Timestamp getModifiedOnBefore() {
        return modifiedOnBefore;
    }

    public void setModifiedOnBefore(Timestamp modifiedOnBefore) {
        this.modifiedOnBefore = modifiedOnBefore;
    }

    public Timestamp getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(Timestamp modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public Timestamp getModifiedAfter() {
        return modifiedAfter;
    }

    public void setModifiedAfter(Timestamp modifiedAfter) {
        this.modifiedAfter = modifiedAfter;
    }

    public Timestamp getModifiedOnAfter() {
        return modifiedOnAfter;
    }

    public void setModifiedOnAfter(Timestamp modifiedOnAfter) {
        this.modifiedOnAfter = modifiedOnAfter;
    }

    public int getLockedBy() {
        return lockedBy;
    }

    public void setLockedBy(int lockedBy) {
        this.lockedBy = lockedBy;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public boolean isIgnoreAccessPrivileges() {
        return ignoreAccessPrivileges;
    }

    public void setIgnoreAccessPrivileges(boolean ignoreAccessPrivileges) {
        this.ignoreAccessPrivileges = ignoreAccessPrivileges;
    }

    public boolean isLaunchPrivilegesOnly() {
        return launchPrivilegesOnly;
    }

    public void setLaunchPrivilegesOnly(boolean launchPrivilegesOnly) {
        this.launchPrivilegesOnly = launchPrivilegesOnly;
    }

    /**
     * Lists every criterion in declaration order as "label = value" pairs. Null values print as
     * null, and Timestamps print in yyyy-mm-dd hh:mm:ss.fffffffff form. With only namePrefix "Sal"
     * set, the text starts "namePrefix = Sal, nameSuffix = null, ". The separator shrinks from ",
     * " to "," after owner, and the text ends with a newline.
     */
    @Override
    public String toString() {
        StringBuilder strBuff;
        strBuff = new StringBuilder();

        strBuff.append("namePrefix = ").append(namePrefix).append(", ");
        strBuff.append("nameSuffix = ").append(nameSuffix).append(", ");
        strBuff.append("nameContains = ").append(nameContains).append(", ");
        strBuff.append("nameEquals = ").append(nameEquals).append(", ");
        strBuff.append("descPrefix = ").append(descPrefix).append(", ");
        strBuff.append("descSuffix = ").append(descSuffix).append(", ");
        strBuff.append("descContains = ").append(descContains).append(", ");
        strBuff.append("descEquals = ").append(descEquals).append(", ");
        strBuff.append("modifiedBy = ").append(modifiedBy).append(", ");
        strBuff.append("modifiedBefore = ").append(modifiedBefore).append(", ");
        strBuff.append("modifiedOnBefore = ").append(modifiedOnBefore).append(", ");
        strBuff.append("modifiedOn = ").append(modifiedOn).append(", ");
        strBuff.append("modifiedAfter = ").append(modifiedAfter).append(", ");
        strBuff.append("modifiedOnAfter = ").append(modifiedOnAfter).append(", ");
        strBuff.append("lockedBy = ").append(lockedBy).append(", ");
        strBuff.append("locked = ").append(locked).append(", ");
        strBuff.append("owner = ").append(owner).append(",");
        strBuff.append("ignoreAccessPrivileges = ").append(ignoreAccessPrivileges).append(",");
        strBuff.append("launchPrivilegesOnly = ").append(launchPrivilegesOnly).append("\n");

        return strBuff.toString();
    }
}
