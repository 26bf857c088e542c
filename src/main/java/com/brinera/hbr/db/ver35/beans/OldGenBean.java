/*
 * Gives converted beans a fresh set of core values. The last-modified time is the current time,
 * and the current user becomes modifier, locker, owner and editor. The bean is left unlocked,
 * editable, not open for editing and with an empty version.
 */
package com.brinera.hbr.db.ver35.beans;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.db.DBUtil;

import java.sql.Timestamp;

public class OldGenBean {
    protected void setDefaultCoreValues(CoreBean aCoreBean) {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        timestamp.getTime();
        aCoreBean.setLastModified(timestamp.getTime());
        aCoreBean.setModifiedBy(getCurrentUser());
        aCoreBean.setLockedBy(getCurrentUser());
        aCoreBean.setLocked(false);
        aCoreBean.setEditable(true);
        aCoreBean.setVersion("");
        aCoreBean.setOwner(getCurrentUser());
        aCoreBean.setOpenForEditingBy(getCurrentUser());
        aCoreBean.setOpenForEditing(false);
    }

    /**
     * Any failure to look up the user yields "admin"; each call performs the lookup again.
     */
    private String getCurrentUser() {
        try {
            return DBUtil.getCurrentUser();
        } catch (Exception e) {
            // fall back to the admin user
            return "admin";
        }
    }
}
