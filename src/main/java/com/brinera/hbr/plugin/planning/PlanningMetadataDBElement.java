/*
 * Represents one plan type below an application node and loads its Schema (dimension),
 * Substitution Variable and Calc Script children only when first asked. Each successful result is
 * cached per type. Dimensions come from the Planning bean obtained by connecting with the parent
 * app name. Substitution variables and most properties are read from the matching Essbase database
 * element returned by getEssDBEle. Error messages name the plan type by its server/app/plan path,
 * built by walking up two parent levels.
 */
package com.brinera.hbr.plugin.planning;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.MetadataPropName;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataDBElement;
import com.brinera.planning.HspHBRBean;
import com.essbase.api.datasource.IEssCube;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class PlanningMetadataDBElement extends PlanningMetadataElement {

    private static final String[] childrenTypes = { PlanningMetadataDefs.Type_Schema, 
                                                    PlanningMetadataDefs.Type_CalcScript,
                                                    PlanningMetadataDefs.Type_SubstitutionVar };

    private static final HBRLogger logger = HBRLogger
            .getLogger(PlanningMetadataDBElement.class.getName());

    public PlanningMetadataDBElement(MetadataElement parent, String name) {

        super(parent, name);
        // Level 2; the dimension children are level 3.
        setLevel(PlanningMetadataDefs.Level_Plan);
        setPropertyNames(MetadataPropName.DB_Properties);
    }

    public String[] getChildrenTypes() {

        return childrenTypes;
    }

    /**
     * Type matching is case-insensitive. Any type other than Schema or Substitution Variable,
     * including unknown strings, yields and caches an empty array. So, unlike the app node, this
     * method never returns null when no exception is thrown.
     */
    public MetadataElement[] getChildren(String type) {

        logger.entering();

        MetadataElement[] children = (MetadataElement[]) getElementsRetrieved(type);

        if (children == null) {

            if (type.equalsIgnoreCase(PlanningMetadataDefs.Type_Schema)) { // dims

                try {

                    HspHBRBean hspHBRBean = connect(getPlanningServer(),
                            getConnectionInfo().getToken(), getPlanningApp());

                    if (hspHBRBean == null) {
                        throw new Exception("Could not log in to Planning Server");
                    }

                    // The plan type id set by the app node selects which dimensions the server
                    // returns.
                    int planType = getId();
                    String[][] dimsInfo = hspHBRBean.getDimsInfo(planType);

                    children = new MetadataElement[dimsInfo.length];

                    PlanningMetadataDimElement child = null;
                    for (int i = 0; i < dimsInfo.length; i++) { // name, id, isSparse, child count

                        // Storage Type is set only for the flags "1" (sparse) and "0" (dense); any
                        // other or null value leaves it unset.
                        child = new PlanningMetadataDimElement(this, dimsInfo[i][0]);
                        if (dimsInfo[i][2] != null && dimsInfo[i][2].equalsIgnoreCase("1")) {
                            child.setProperty("Storage Type", "sparse");
                        } else if (dimsInfo[i][2] != null && dimsInfo[i][2].equalsIgnoreCase("0")) {
                            child.setProperty("Storage Type", "dense");
                        }
                        // The child count is optional in the row. When present it must parse as an
                        // integer; otherwise the NumberFormatException ends in the MD103/MD101
                        // path.
                        if (dimsInfo[i].length > 3) {
                            String numChildren = dimsInfo[i][3]; 
                            if (numChildren != null) {    	                
                                child.setProperty("Number of Children", new Integer(numChildren));
                            }
                        }


                        // Index 1 holds the dimension id; it is both stored on the child and
                        // passed to buildAliasNames below.
                        int tempDimsId = Integer.parseInt(dimsInfo[i][1]);
                        child.setId(tempDimsId);
                        child.setPlanType(planType);
                        child.setCaseSensitive(nameIsCaseSensitive());
                        child.setPlanningServer(getPlanningServer());
                        child.setRmiPort(getRmiPort());
                        child.setPlanningApp(getPlanningApp());

                        // Dimensions receive this plan type's connection info object itself, not a
                        // clone as the app node makes for plan types.
                        child.setConnectionInfo(getConnectionInfo());

                        child.setHspBean(hspHBRBean);
                        child.setAliasTables(getAliasTables());
                        
                        child.buildAliasNames(hspHBRBean, tempDimsId);

                        children[i] = child;

                    }

                } catch (RemoteException re) {

                    // Remote failures are logged under MD102 and thrown as MD101 with the joined
                    // server/app/plan path.
                    String[] msgParams = getMsgParams();
                    logger.warningStackExit("MD102", msgParams, "COMM001", re);
                    throw new ExceptionAdapter(new MetadataException("MD101",
                            msgParams, ExceptionSeverity.WARNING, re));

                } catch (Exception e) {

                    // Other failures are logged as MD103 but throw the same MD101 code as remote
                    // failures.
                    String[] msgParams = getMsgParams();
                    logger.warningStackExit("MD103", msgParams, "COMM001", e);
                    throw new ExceptionAdapter(new MetadataException("MD101",
                            msgParams, ExceptionSeverity.WARNING, e));

                }

            } else if (type.equalsIgnoreCase(PlanningMetadataDefs.Type_SubstitutionVar)) {

                try {
                    // Rows [name, value, app, db] of the plan type's cube; level 3 keeps its own.
                    children = buildSubVarMetadataElements(((IEssCube) getEssDBEle().getEssElement())
                            .getSubstitutionVariables(), PlanningMetadataDefs.Level_Plan_SubVar);
                } catch (Exception e) {
                    // Any failure here, including a null Essbase database element or a failed cast
                    // to IEssCube, becomes MD015.
                    String[] msgParams = getMsgParams();
                    logger.warningStackExit("MD015", msgParams, "COMM001", e);
                    throw new ExceptionAdapter(new MetadataException("MD015",
                            msgParams, ExceptionSeverity.WARNING, e));
                }

            } else { // Calc Script: none

                // Calc scripts are not listed for plan types; the empty array is cached like any
                // other result.
                children = new MetadataElement[0];
            }

            setElementsRetrieved(type, children);

        }

        logger.exiting();
        return (children);
    }

    /**
     * Alias Tables returns the names as a String array. An empty or missing list gives "", which
     * then falls through to the superclass. Use Alias Names Allowed is fixed to "false". Other
     * names are delegated to the Essbase database element, and a null or empty answer from it also
     * falls back to the superclass.
     */
    public Object getProperty(Object name) {

        logger.entering();

        Object value = null;

        try {

            if (name.equals("Alias Tables")) {

                ArrayList aliasTables = getAliasTables();

                if (name.equals("Alias Tables")) { 

                    if (aliasTables != null && aliasTables.size() > 0) {
                        value = aliasTables.toArray(new String[0]);
                    }

                    if (value == null) {
                        value = "";
                    }
                }
            // Alias names are not allowed for plan types.
            } else if (name.equals("Use Alias Names Allowed")) {
                value = "false";
                
            } else {

                EssbaseMetadataDBElement essDBEle = getEssDBEle();
                if (essDBEle != null) {
                    value = essDBEle.getProperty(name);
                }
            }

        } catch (Exception e) {

            // Property errors carry three separate parameters (server, app, plan type) rather than
            // the joined path used by getChildren.
            String[] svrAppDBNames = getServerAppDBNames();
            logger.warningStackExit("MD012", svrAppDBNames, "COMM001", e);
            throw new ExceptionAdapter(new MetadataException("MD012",
                    svrAppDBNames, ExceptionSeverity.WARNING, e));

        }

        if (value == null || value.equals("")) {
            value = super.getProperty(name);
        }

        logger.exiting();
        return (value);
    }


    /**
     * Walks up two levels: the parent supplies the app name and the grandparent the server name. A
     * missing level leaves "".
     */
    private String[] getServerAppDBNames() {

        logger.entering();

        String svrName = "";
        String app = "";
        String db = getName();

        // Get server, app and database names

        MetadataElement parent = getParent();

        if (parent != null) {

            app = parent.getName();

            parent = parent.getParent();
            if (parent != null) {
                svrName = parent.getName();
            } 
        } 

        String[] svrAppDBNames = { svrName, app, db };

        logger.exiting();
        return (svrAppDBNames);

    }

    /**
     * Joins the non-empty names with slashes: {"srv", "Fin", "Plan1"} gives "srv/Fin/Plan1", and
     * {"", "", "Plan1"} gives "Plan1".
     */
    private String[] getMsgParams() {

        logger.entering();

        String[] svrAppDBNames = getServerAppDBNames();

        String dbName = svrAppDBNames[2];
        if (!svrAppDBNames[1].equals("")) {
            dbName = svrAppDBNames[1] + "/" + dbName;
        }
        if (!svrAppDBNames[0].equals("")) {
            dbName = svrAppDBNames[0] + "/" + dbName;
        }

        String[] message = { dbName };

        logger.exiting();
        return (message);
    }

}
