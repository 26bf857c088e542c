/*
 * Represents a Planning application node in the metadata tree and builds its children only when
 * first asked: plan type elements for the Schema type and enumeration elements for the Enum type.
 * Each getChildren call first checks the retrieved-elements cache for that type. It connects to
 * the Planning server through the inherited connect call only when nothing is cached. Plan type
 * children take the server, RMI port, app name, bean and alias tables from this node. Connection
 * and parsing failures are logged and rethrown as an unchecked ExceptionAdapter that wraps a
 * MetadataException.
 */
package com.brinera.hbr.plugin.planning;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.MetadataPropName;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;
import com.brinera.planning.HspHBRBean;
import com.brinera.planning.sql.HspEnumeration;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Vector;

public class PlanningMetadataAppElement extends PlanningMetadataElement {

    /**
     * Only Schema is advertised, although getChildren also answers the Enum type.
     */
    private static final String[] childrenTypes = { PlanningMetadataDefs.Type_Schema };

    private static final HBRLogger logger = HBRLogger
            .getLogger(PlanningMetadataAppElement.class.getName());

    public PlanningMetadataAppElement(MetadataElement parent, String name) {

        super(parent, name);
        // Level 1 in PlanningMetadataDefs; the plan type children created below are level 2.
        setLevel(PlanningMetadataDefs.Level_App);
        setPropertyNames(MetadataPropName.App_Properties);
    }

    public String[] getChildrenTypes() {

        return childrenTypes;
    }

    /**
     * Type matching is case-insensitive. Two cases return null and cache nothing: an unrecognised
     * type, and an Enum request that finds no enumerations. In both cases the next call contacts
     * the server again.
     */
    public MetadataElement[] getChildren(String type) {

        logger.entering();

        MetadataElement[] children = (MetadataElement[]) getElementsRetrieved(type);

        if (children == null) {

            //  load plan types
            if (type.equalsIgnoreCase(PlanningMetadataDefs.Type_Schema)) {

                try {

                    // This node's own name is the app to log in to. A null bean is turned into an
                    // exception so that it takes the generic MD007/MD010 path below.
                    HspHBRBean hspHBRBean = connect(getPlanningServer(),
                            getConnectionInfo().getToken(), getName());

                    if (hspHBRBean == null) {
                        throw new Exception("Could not log in to Planning Server");
                    }

                    String[][] planTypeInfo = hspHBRBean.getPlanTypeInfo(); // id, display name, name
                    // Alias table names reported by the server are registered once. A name that
                    // already exists as a property is skipped, so repeated calls and duplicate
                    // names add nothing. Each new name gets an empty property value and is
                    // appended to the list that each plan type child is given below.
                    ArrayList aliasTables = getAliasTables();
                    // The list is created and stored before use, so a first call has a list to
                    // fill.
                    if (aliasTables == null) {
                        aliasTables = new ArrayList();
                        setAliasTables(aliasTables);
                    }
                    String[] aliasTbls = hspHBRBean.getAliasTbls();
                    for (int i=0; i<aliasTbls.length; i++) {
                        if (getProperty(aliasTbls[i]) == null) {
                            setProperty(aliasTbls[i],"");
                            aliasTables.add(aliasTbls[i]);
                        }
                    }
                    
                    children = new MetadataElement[planTypeInfo.length];

                    PlanningMetadataDBElement child = null;
                    for (int i = 0; i < planTypeInfo.length; i++) {

                        // Rows are id, display name, name. Index 2 becomes the element name and
                        // index 0 is parsed as the id, so a non-numeric id raises
                        // NumberFormatException and ends in the MD010 path.
                        child = new PlanningMetadataDBElement(this, planTypeInfo[i][2]);
                        child.setDisplayName(planTypeInfo[i][1]);
                        child.setId(Integer.parseInt(planTypeInfo[i][0]));
                        child.setPlanningServer(getPlanningServer());
                        child.setRmiPort(getRmiPort());
                        child.setPlanningApp(getName());

                        // Each child gets a clone of this node's connection info and a fresh
                        // four-entry connect string. The first three entries are copied and the
                        // fourth becomes the plan type name: {a, b, c, x} turns into {a, b, c,
                        // Plan1} for plan type Plan1. The source array must hold at least three
                        // entries. This node's own array is never written.
                        ConnectionInfoBean connectionInfo = (ConnectionInfoBean) getConnectionInfo().clone();

                        String[] connectString = connectionInfo.getConnectString();
                        String[] newConnectString = new String[4];
                        newConnectString[0]= connectString[0];
                        newConnectString[1]= connectString[1];
                        newConnectString[2]= connectString[2];
                        newConnectString[3]= planTypeInfo[i][2];
                        connectionInfo.setConnectString(newConnectString);

                        child.setConnectionInfo(connectionInfo);
                        // All plan type children share the bean from this single connect call.
                        child.setHspBean(hspHBRBean);
                        child.setAliasTables(getAliasTables()); 
                        
                        // Alias names are not allowed for plan types.
                        child.setProperty("Use Alias Names Allowed", "false");

                        children[i] = child;
                    }
                } catch (RemoteException re) {

                    // Communication failures are logged under MD102 and rethrown as MD101, with
                    // the server/app path as the only message parameter.
                    String[] serverAppDBNames = getMsgParams();
                    logger.warningStackExit("MD102", serverAppDBNames, "COMM001",
                            re);
                    throw new ExceptionAdapter(new MetadataException("MD101",
                            serverAppDBNames, ExceptionSeverity.WARNING, re));

                } catch (Exception e) {

                    // Everything else, including the failed login and id parse errors, is logged
                    // as MD007 and thrown as MD010.
                    String[] serverAppDBNames = getMsgParams();
                    logger.warningStackExit("MD007", serverAppDBNames, "COMM001",
                            e);
                    throw new ExceptionAdapter(new MetadataException("MD010",
                            serverAppDBNames, ExceptionSeverity.WARNING, e));

                }
            }
            else if (type.equalsIgnoreCase("Enum")) {

                try {

                    HspHBRBean hspHBRBean = connect(getPlanningServer(),
                            getConnectionInfo().getToken(), getName());

                    if (hspHBRBean == null) {
                        throw new Exception("Could not log in to Planning Server");
                    }

                    Vector enumerations = hspHBRBean.getEnumerations();
                    if ( enumerations != null && enumerations.size() > 0 ) {

                        children = new MetadataElement[enumerations.size()];

                        PlanningMetadataEnumElement enumEle = null;
                        for (int i = 0; i < enumerations.size(); i++) {

                            // A null enumeration leaves its slot in children null.
                            HspEnumeration enumeration = (HspEnumeration) enumerations.elementAt(i);

                            if (enumeration != null) {
                                // Enumerations are placed at the plan type level and their entries
                                // at the dimension level, one step deeper.
                                enumEle = new PlanningMetadataEnumElement(this, enumeration.getName(), PlanningMetadataDefs.Level_Plan);
                                enumEle.setEnumValue(new Integer(enumeration.getEnumerationId()));

                                // Entries are stored in the enumeration element's
                                // retrieved-elements cache under the same type string used for
                                // this request.
                                HspEnumeration.Entry[] entries = enumeration.getEntries();
                                if ( entries != null && entries.length > 0 ) {

                                    MetadataElement[] mbrEles = new MetadataElement[entries.length];
                                    PlanningMetadataEnumElement mbrEle = null;
                                    for ( int j=0; j<entries.length; j++) {  

                                        HspEnumeration.Entry entry = entries[j];
                                        if ( entry != null ) {
                                            mbrEle =  new PlanningMetadataEnumElement(enumEle, entry.getName(), PlanningMetadataDefs.Level_Dim);
                                            mbrEle.setEnumValue(new Integer(entry.getEntryId()));

                                            // The label is stored only when non-empty; otherwise
                                            // the property is left unset.
                                            String displayLabel = entry.getLabel();
                                            if ( displayLabel != null && displayLabel.length() > 0 ) {
                                                mbrEle.setProperty("Enum Display Label", displayLabel);
                                            }

                                            mbrEles[j]= mbrEle;
                                        }
                                    } 

                                    if ( mbrEles != null ) {
                                        enumEle.setElementsRetrieved(type, mbrEles);
                                    }   

                                } 

                                children[i] = enumEle;
                            }
                        }

                        if (children != null) {
                            setElementsRetrieved(type, children);
                        }
                    }
                } catch (RemoteException re) {

                    String[] serverAppDBNames = getMsgParams();
                    logger.warningStackExit("MD102", serverAppDBNames, "COMM001",
                            re);
                    throw new ExceptionAdapter(new MetadataException("MD101",
                            serverAppDBNames, ExceptionSeverity.WARNING, re));

                } catch (Exception e) {

                    String[] serverAppDBNames = getMsgParams();
                    logger.warningStackExit("MD007", serverAppDBNames, "COMM001",
                            e);
                    throw new ExceptionAdapter(new MetadataException("MD010",
                            serverAppDBNames, ExceptionSeverity.WARNING, e));

                }
            }

            // Stores a non-null result for the type, so later calls return it without contacting
            // the server.
            if (children != null) {
                setElementsRetrieved(type, children);
            }
        }

        logger.exiting();
        return children;
    }

    /**
     * Builds the single message parameter used in error messages. It is the app name, prefixed by
     * the parent's name when there is a parent: parent srv and app Fin give {"srv/Fin"}.
     */
    private String[] getMsgParams() {

        logger.entering();

        String appName = getName();

        // Prefix the server name when a parent is present

        MetadataElement parent = getParent();
        if (parent != null) {
            appName = parent.getName() + "/" + appName;
        }

        String[] params = { appName };

        logger.exiting();
        return (params);
    }

    /**
     * Enum Supported always answers "true" here. Every other name, and any null or empty result,
     * goes to the superclass. A null name throws NullPointerException at the equals call.
     */
    public Object getProperty(Object name) {

        logger.entering();

        Object value = null;

        if (name.equals("Enum Supported")) {
            value = "true";
        }

        if (value == null || value.equals("")) {
            value = super.getProperty(name);
        }

        logger.exiting();
        return (value);
    }

}
