/*
 * Represents a calc script file as a tree node. Its lock state, locking user and file size are
 * read live from the IEssOlapFileObject stored as its Essbase element. Other names and null or
 * empty results fall back to the base class. Failures are logged and wrapped as MD017, with the
 * script name and the slash-joined path of all its ancestors as message parameters.
 */
package com.brinera.hbr.plugin.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssOlapFileObject;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.MetadataPropName;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;

/**
 * Essbase calc script metadata element.
 * 
 */
public class EssbaseMetadataScriptElement extends EssbaseMetadataElement{
    
    private static final HBRLogger logger = HBRLogger.getLogger(EssbaseMetadataScriptElement.class.getName());
    
    public EssbaseMetadataScriptElement(MetadataElement parent, String name, int level) {
        super(parent, name);
        // The level is supplied by the caller rather than fixed by this class.
        setLevel (level);
        setPropertyNames(MetadataPropName.CalcScript_Properties);
    }
        
    public Object getProperty(Object propName) {
        Object propValue = null;
        try{
        	IEssOlapFileObject olapScriptObj = (IEssOlapFileObject)this.getEssElement();
        	// Names are matched exactly and case-sensitively; "Is Locked" yields a Boolean and
        	// "File Size" an Integer.
        	if ( propName.equals( "Is Locked" ) ) { 
        		propValue = new Boolean(olapScriptObj.isLocked());
            }else if ( propName.equals( "Locked By" ) ) { 
                propValue = olapScriptObj.getUserNameWhoLocked();
            }else if ( propName.equals( "File Size" ) ) { 
            	propValue = new Integer(olapScriptObj.getFileSize());
            }
     	}catch (EssException e) {
            String[] msgParams = getMsgParams();
            logger.warningStackExit("MD017", msgParams, "COMM001", e);
            throw new ExceptionAdapter(
                    new MetadataException("MD017", msgParams, ExceptionSeverity.WARNING, e));
        }
        // A null or empty-string result, including an unknown name, is answered by the base class.
        if ( propValue == null || propValue.equals("") ){
        	propValue = super.getProperty(propName);
        }
        logger.exiting();
        return propValue;
    }   
    
    private String[] getMsgParams() {
    	logger.entering();
    	String parentPath = "";
    	MetadataElement parent = getParent();
    	// Each ancestor's name is prepended up to the root, giving a root-first path. For example,
    	// parent "Db1" under "App1" under "Srv1" gives "Srv1/App1/Db1", and a node with no parent
    	// gives "".
    	while (parent != null){
    		if (parentPath.equals("")){
    			parentPath = parent.getName();
    		}else {
    			parentPath = parent.getName() + "/" + parentPath;
    		}
    		parent = parent.getParent();
    	}
    	String[] msgParams = new String[2];
    	msgParams[0] = getName();
    	msgParams[1] = parentPath;
    	logger.exiting();
    	return msgParams;
    }
}
