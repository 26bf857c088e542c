/*
 * Represents an Essbase application in a metadata tree and builds its child lists lazily, one list
 * per child type: cubes as database elements, calc script file objects as script elements, and
 * substitution variables. A list that is built is cached with setElementsRetrieved, so later
 * requests for that type return the stored array without calling Essbase. Each cube child also
 * gets a short-lived separate connection so its case sensitivity can be read. Essbase API errors
 * are logged and rethrown as an ExceptionAdapter wrapping a warning-level MetadataException.
 */
package com.brinera.hbr.plugin.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.datasource.IEssOlapApplication;
import com.essbase.api.datasource.IEssOlapFileObject;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.metadata.IEssMemberSelection;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.MetadataPropName;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;

/**
 * This class represents an application and retrieves children dynamically.
 */
public class EssbaseMetadataAppElement extends EssbaseMetadataElement {
	private static final String[] childrenTypes = { "Schema", "Calc Script",
			"Substitution Variable" };

	private static final HBRLogger logger = HBRLogger
			.getLogger(EssbaseMetadataAppElement.class.getName());

	public EssbaseMetadataAppElement(MetadataElement parent, String name) {
		super(parent, name);
		setLevel(EssbaseMetadataDefs.Level_App);
		setPropertyNames(MetadataPropName.App_Properties);
	}

	/**
	 * Accesses the children types allowed on this element.
	 * 
	 * @return String array of strings
	 */
	public String[] getChildrenTypes() {
		return childrenTypes;
	}

	/**
	 * Gets children of the given type.
	 * 
	 * @param type
	 *            String containing the child type
	 * @return array of MetadataElement
	 */
	public MetadataElement[] getChildren(String type) {
		MetadataElement[] ret = null;
		logger.entering();
		// A non-null result here is the array cached by an earlier call for the same type, and it
		// is returned as is.
		ret = (MetadataElement[]) getElementsRetrieved(type);
		if (ret == null) {
			IEssOlapApplication essApp = (IEssOlapApplication) getEssElement();
			if (type.equalsIgnoreCase("Schema")) {
				try {
					IEssIterator essCubeIter = essApp.getCubes();
					// The array is sized from the iterator count, and slot i receives the element
					// for cube i.
					ret = new MetadataElement[essCubeIter.getCount()];
					EssbaseMetadataDBElement dbMdElm = null;
					IEssCube cube = null;
					for (int i = 0; i < essCubeIter.getCount(); i++) {
						cube = (IEssCube) essCubeIter.getAt(i);

						dbMdElm = new EssbaseMetadataDBElement(this, cube
								.getName());
						dbMdElm.setEssElement(cube);

						// one connection at a time; reads the cube's case sensitivity
						synchronized(this) {
							// Locking on this element means that only one thread at a time can
							// open a case-sensitivity connection through this application.
							createOlapConnection(dbMdElm, cube.getName());
						}

						ret[i] = dbMdElm;
					} // for i
				} // try
				catch (EssException esse) {
					String[] msgParams = getMsgParams();
					logger.warningStackExit("MD007", msgParams, "COMM001", esse);
					throw new ExceptionAdapter(new MetadataException("MD010",
							msgParams, ExceptionSeverity.WARNING, esse));
				}
			} // schema
			else if (type.equalsIgnoreCase("Calc Script")) {
				// Listing calc scripts needs the server element from the parent. With no parent,
				// ret stays null and nothing is cached.
				EssbaseMetadataElement e = ((EssbaseMetadataElement) getParent());
				IEssOlapFileObject fileObj = null;

				if (e != null) {
					// The same type value is passed to the server query and stored on each script
					// element, so the two must stay in step.
					int objectType = 2; // const
					IEssOlapServer essSvr = (IEssOlapServer) e.getEssElement();
					try {
						IEssIterator essFileObjs = essSvr.getOlapFileObjects(
								getName(), null, objectType);
						ret = new MetadataElement[essFileObjs.getCount()];
						EssbaseMetadataScriptElement smde = null;
						for (int i = 0; i < essFileObjs.getCount(); i++) {
							fileObj = (IEssOlapFileObject) essFileObjs
									.getAt(i);
							smde = new EssbaseMetadataScriptElement(this,
									fileObj.getName(), objectType);
							smde.setEssElement(fileObj);
							ret[i] = smde;
						}
					}// try
					catch (EssException e1) {
						String[] msgParams = getMsgParams();
						logger.warningStackExit("MD016", msgParams, "COMM001", e1);
						throw new ExceptionAdapter(new MetadataException(
								"MD016", msgParams, ExceptionSeverity.WARNING,
								e1));
					}
				}
			} // Calc script
			else if (type.equalsIgnoreCase("Substitution Variable")) {
				try {
					ret = buildSubVarMetadataElements(essApp
							.getSubstitutionVariables(), EssbaseMetadataDefs.Level_App_SubVar);
				} catch (EssException e) {
					String[] msgParams = getMsgParams();
					logger.warningStackExit("MD015", msgParams, "COMM001", e);
					throw new ExceptionAdapter(new MetadataException("MD015",
							msgParams, ExceptionSeverity.WARNING, e));
				}
			}

			// An unknown type, or a calc script request without a parent, leaves ret null. Null is
			// not cached, so the next call tries to build the list again.
			if ( ret != null ) {
				setElementsRetrieved(type, ret);
			}
		}
		logger.exiting();
		return ret;
	}

	/**
	 * Builds the single message parameter "parent/name". For example, server "srv1" and
	 * application "Sample" give "srv1/Sample". Without a parent, only the name is used.
	 */
	private String[] getMsgParams() {
		logger.entering();
		String n = getName(); // default in case of no parent

		if ( getParent() != null ) {
			n = getParent().getName() + "/" + n;
		}

		String[] def = new String[] { n };
		logger.exiting();
		return def;
	}
	/**
	 * Get a property of the application.
	 * 
	 * @param p
	 *            property name to be retrieved
	 * @return Object containing the value of the property
	 */
	public Object getProperty(Object p) {
		Object ret = null;

		logger.entering();
		// "Enum Supported" is answered locally as the string "false". Any other property, and any
		// local value that is empty, is looked up in the superclass.
		if (p.equals("Enum Supported")) {
			ret = "false";
		}
		if (ret == null || ret.equals("")) { // no local one to get
			ret = super.getProperty(p);
		}
		logger.exiting();
		return ret;
	}
	
	/**
	 * Opens a separate connection to the server and application, reads case sensitivity from a
	 * temporary member selection, and stores it on the given element. Connection and Essbase
	 * errors are only printed, so the element keeps whatever case sensitivity it already had.
	 */
	private void createOlapConnection(MetadataElement elm, String cubeName) {
		String appName = getName();

		String svrName = null;
		
		if (getParent() != null && getParent() instanceof EssbaseMetadataServerElement) {
			svrName = getParent().getName();
		}
		
		EssbaseConnect connect = new EssbaseConnect(svrName, appName);
		// The cast requires the parent to be a server element, because its connection bean
		// supplies the login for the new connection.
		EssbaseMetadataServerElement srv = (EssbaseMetadataServerElement) getParent();

		try {
			connect.connect(srv.getConnectionBean());

			// get the cube element
			IEssCube cube = connect.getCube(appName, cubeName);

			// open a member selection on the cube
			IEssMemberSelection sel = cube.openMemberSelection("HBR caseMbrSel");
			try {

			// fill in the case sensitive info into the metadata element
			elm.setCaseSensitive(sel.isCaseSensitive());

			} finally {
				// Closing in finally releases the member selection even when isCaseSensitive
				// throws.
				sel.close();
			}
		} catch (com.brinera.hbr.excp.ConnectionException e) {
			e.printStackTrace();
		} catch (com.essbase.api.base.EssException e) {
			e.printStackTrace();
		}

		// This line is reached on success and after either caught exception.
		connect.dispose();
	}
}
