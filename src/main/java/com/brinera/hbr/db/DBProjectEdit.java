package com.brinera.hbr.db;

import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.sql.Timestamp;
import java.util.Vector;

/**
 * Class to encapsulate SQL statements executed against the HBRProjects
 * table in the repository.
 */
public class DBProjectEdit extends DBProject implements SeedGen {

    private static final HBRLogger logger = HBRLogger.getLogger(DBProjectEdit.class.getName());

    /**
     * Constructor that takes the repository pool name. The bean
     * object in the super class is also initialized. The editable
     * property on the bean is set to true.
     * 
     * @param aRepositoryPoolName
     *            name of the repository pool
     * @param projBean
     *            reference to bean
     */
    public DBProjectEdit(String aRepositoryPoolName, ProjectBean projBean) throws ConfigurationException {
        super(aRepositoryPoolName, projBean);
        // The caller's own bean object is marked editable, not a copy, so the change is visible to
        // whoever passed it in.
        projBean.setEditable(true);
    }

    /**
     * Constructor that takes the repository pool name. The bean
     * object in the super class is also initialized.
     * 
     * @param aRepositoryPoolName
     *            name of the repository pool
     */
    public DBProjectEdit(String aRepositoryPoolName) throws ConfigurationException {
        this(aRepositoryPoolName, new ProjectBean());
    }

    public void deleteAllRows() throws ConnectionException, DatabaseException {
        DBUtil.deleteAllRows(poolName, connMgr, repo, "HBRProjects");
    }

    /**
     * Expects ten string fields in a fixed order: name, description, modified by, last modified,
     * locked by, locked flag, version, owner, open-for-editing by and open-for-editing flag. Any
     * failure, such as fewer than ten elements or a null field, is logged and the row is skipped.
     */
    public void insertRows(Vector rowValues) {
        // Values that will be inserted into the row
        String value;

        try {

            DBProjects folder = new DBProjects();
            ProjectBean projectBean = new ProjectBean();

            value = (String) rowValues.elementAt(0);
            projectBean.setName(value);
            value = (String) rowValues.elementAt(1);
            projectBean.setDescription(value);
            value = (String) rowValues.elementAt(2);
            // Blank optional fields leave the bean's default in place. Name, description and
            // version are stored untrimmed.
            if (value.trim().length() > 0) {
                projectBean.setModifiedBy(value.trim());
            }
            value = (String) rowValues.elementAt(3);
            if (value.trim().length() > 0) {
                // Timestamp.valueOf accepts only the JDBC form yyyy-mm-dd hh:mm:ss[.fffffffff],
                // read in the JVM's default time zone. Any other text throws, and the row is
                // dropped.
                Timestamp ts = java.sql.Timestamp.valueOf(value.trim());
                projectBean.setLastModified(ts.getTime());
            }
            value = (String) rowValues.elementAt(4);
            if (value.trim().length() > 0) {
                projectBean.setLockedBy(value.trim());
            }
            value = (String) rowValues.elementAt(5);
            // Only the exact text "1" after trimming sets the lock; "true", "Y" or blank all mean
            // unlocked.
            if (value.trim().equals("1")) {
                projectBean.setLocked(true);
            } else {
                projectBean.setLocked(false);
            }
            value = (String) rowValues.elementAt(6);
            projectBean.setVersion(value);

            value = (String) rowValues.elementAt(7);
            if (value.trim().length() > 0) {
                projectBean.setOwner(value.trim());
            }

            value = (String) rowValues.elementAt(8);
            if (value.trim().length() > 0) {
                projectBean.setOpenForEditingBy(value.trim());
            }

            value = (String) rowValues.elementAt(9);
            if (value.trim().equals("1")) {
                projectBean.setOpenForEditing(true);
            } else {
                projectBean.setOpenForEditing(false);
            }

            // The object type is always Projects, whatever the row holds.
            projectBean.setObjectType(RepoObjTypes.Projects.getID());

            // The bean is stored through a new DBProjects instance rather than through this
            // object.
            folder.addProject(projectBean);

        } catch (Exception e) {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
        }
    }
}
