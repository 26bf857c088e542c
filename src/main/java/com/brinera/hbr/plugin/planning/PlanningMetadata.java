/*
 * Serves Planning metadata to callers. At the top level it lists the Planning servers from the RMI
 * hash that accept a connection, and connect() resolves a flattened connect string to a server,
 * application or plan element cached in rootElements. Member-selection calls turn a member
 * expression into a Planning function list through ParseMemberSelect, falling back to an Essbase
 * session's engine when parsing fails, and then run it on an HspHBRBean obtained for the connect
 * string. Selection trees are built by marking each child selectable according to those query
 * results. refresh and disconnect clear the caches and reset the connected flag, so the next
 * connect rebuilds them.
 */
package com.brinera.hbr.plugin.planning;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.MetadataElementSelection;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.LanguageFilter;
import com.brinera.hbr.core.Metadata;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.ParseHelper;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;
import com.brinera.hbr.plugin.essbase.EssbaseMetadata;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataDBElement;
import com.brinera.planning.HspHBRBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class PlanningMetadata extends Planning implements Metadata{
	private static final HBRLogger logger = HBRLogger.getLogger(PlanningMetadata.class.getName());

	/**
	 * Cache keyed by flattened connect string. Each value is the deepest element that string names
	 * (server, application or plan); getRootForConnect fills it, and getConnectedRootElement and
	 * getPlanningBean read it.
	 */
	private Hashtable rootElements = new Hashtable();

	/**
	 * Connected server elements keyed by server name. A later connect to another application on
	 * the same server reuses the entry instead of scanning every server again.
	 */
	private Hashtable svrElements = new Hashtable();
	/**
	 * Lookup set of the names in rhsFunc, filled by the constructor. validateMemberSelect accepts
	 * a lone call to any of these functions without running a query.
	 */
	private Hashtable rhsFunctions = new Hashtable();
	private static final String[] essFunc = {"@DESCENDANTS", "@IDESCENDANTS", "@ANCESTORS",
		"@IANCESTORS", "@SIBLINGS", "@ISIBLINGS", "@PARENT", "@IPARENT",
		"@CHILDREN", "@ICHILDREN", "@DESCENDANTS0"};
	private static final String[] rhsFunc = {"@ANCESTVAL", "@NEXT", "@PARENTVAL", "@PRIOR",
		"@SANCESTVAL", "@SHIFT", "@SPARENTVAL"};
	private static final String lev0_descendants = "@DESCENDANTS0";
	private static final String parent_including = "@IPARENT";
	private static final String exclusionIndicator = "AND NOT";

	public void getName() throws DataException {
	}

	public void getVersion() throws DataException {
	}

	/**
	 * Always returns null, so callers get no user-defined elements from this implementation.
	 */
	public Map getUserDefinedElements(LanguageFilter languageFilter) {
		return null;
	}

	/**
	 * With no parent, firstMbr and scrollTo are ignored and the full server list is returned.
	 * Otherwise the parent element pages its own children.
	 */
	public MetadataElement[] getChildren(MetadataElement parent, String type, int firstMbr, int scrollTo) {
		logger.entering();
		try{
			if (parent == null)
				return getChildren(parent, type);
			else return parent.getChildren(type, firstMbr, scrollTo);
		}
		finally{
			logger.exiting();
		}
	}

	/**
	 * A null parent means the top level: each server alias in the RMI hash becomes a server
	 * element that is connected before it is listed. A non-null parent delegates to the element
	 * itself.
	 */
	public MetadataElement[] getChildren(MetadataElement parent, String type) {
		MetadataElement[] elements = null;

		if(parent == null){
			updateConnectionHashes();

			try {

				Hashtable temp = getRMIHash();
				Enumeration enu = temp.keys();
				Vector v = new Vector();
				String svrAlias = null;
				while(enu.hasMoreElements()){
					MetadataElement svrElem = null;
					svrAlias = (String)enu.nextElement();
					String rmiPort = (String)temp.get(svrAlias);

					svrElem = new PlanningMetadataServerElement(null, svrAlias);
					((PlanningMetadataServerElement)svrElem).setRmiPort(rmiPort);
					((PlanningMetadataServerElement)svrElem).setPlanningServer(svrAlias);

					/*If we can not connect, don't include the server in the list*/
					try{
						((PlanningMetadataServerElement)svrElem).connect(svrAlias, rmiPort);

						((PlanningMetadataServerElement)svrElem).setConnectionInfo(getConnectionInfo());
						// A server is listed only if connect returned without a
						// ConnectionException; the empty catch drops the others without logging.
						v.add(svrElem);
					}catch(ConnectionException ce){

					}
				}
				// The zero-length typed array makes toArray return a MetadataElement[]. An empty
				// hash yields an empty array, not null.
				elements = (MetadataElement[])v.toArray(new MetadataElement[0]);
			} catch (Exception ce) {
				// Any other failure, such as reading the RMI hash, is logged and rethrown
				// unchecked as a wrapped MetadataException.
				logger.warningStackExit("MD005", null, "COMM001", ce);
				throw new ExceptionAdapter(new MetadataException("MD005", null, ExceptionSeverity.WARNING, ce));
			}
		}else{
			elements = parent.getChildren(type);
		}

		logger.exiting();
		return elements;
	}

	/**
	 * At the top level the whole server list is built, which connects to each server, and the
	 * first case-insensitive name match wins. The elem == null test stops later duplicates from
	 * replacing it.
	 */
	public MetadataElement getChild(MetadataElement parent, String type, String memberName) {
		logger.entering();

		MetadataElement elem = null;

		if(parent == null){

			MetadataElement[] children = getChildren(parent, type);

			for(int i=0;i<children.length;i++){
				if((elem == null) && children[i].getName().equalsIgnoreCase(memberName)){
					elem = children[i];
				}
			}
		}else{
			elem = parent.getChild(type, memberName);
		}

		logger.exiting();

		return elem;
	}


	/**
	 * Maps a depth to a localized label from ConfigurationManager for the default locale. Schema
	 * accepts 0 to 4; any other depth, or any other type, returns the empty string.
	 */
	public String getLevelName(String type, int generationOrLevel) {
		logger.entering();
		String levelName = "";

		Locale locale = Locale.getDefault();

		if(type.equals("Schema")){
			switch(generationOrLevel){
				case 0:
					levelName = ConfigurationManager.getResource("HSP000", locale);
					break;
				case 1:
					levelName = ConfigurationManager.getResource("HSP001", locale);
					break;
				case 2:
					levelName = ConfigurationManager.getResource("HSP002", locale);
					break;
				case 3:
					levelName = ConfigurationManager.getResource("HSP003", locale);
					break;
				case 4:
					levelName = ConfigurationManager.getResource("HSP004", locale);
					break;
				default:
					break;
			}
		}else if(type.equals("Substitution Variable")){
			levelName = ConfigurationManager.getResource("HSP005", locale);
		}else if(type.equals("Calc Script")){
			levelName = ConfigurationManager.getResource("HSP006", locale);
		}

		logger.exiting();

		return levelName;
	}


	public PlanningMetadata(){
		//put all functions in a Hashtable for later lookup
		for(int i=0; i<rhsFunc.length; i++){
			// Boolean.TRUE only marks presence; lookups test the key for a non-null value.
			rhsFunctions.put(rhsFunc[i], Boolean.TRUE);
		}
	}

	/**
	 * Throws an unchecked wrapped CoreException instead of returning null when connect has not
	 * cached this key, so callers must connect first.
	 */
	public MetadataElement getConnectedRootElement(Object rootKey) {
		logger.entering();
		MetadataElement e = (MetadataElement)rootElements.get(rootKey);
		if (e == null){
			String[] mdMsg = {(String)rootKey};
			logger.warningExit("CORE147", mdMsg);
			throw new ExceptionAdapter(new CoreException("CORE147", mdMsg));
		}
		logger.exiting();
		return e;
	}

	public void syncServers(String[] servers){
	}

	/**
	 * Lists the server aliases from the RMI hash without connecting to them, unlike
	 * getChildren(null, ...), so unreachable servers are also named.
	 */
	public String[] getTopLevelNames(){
		updateConnectionHashes();

		String[] serverNames = new String[0];

		try {
			Hashtable temp = getRMIHash();
			Enumeration enu = temp.keys();
			Vector v = new Vector();
			String svrAlias = null;
			while(enu.hasMoreElements()){
				svrAlias = (String)enu.nextElement();
				v.add(svrAlias);
			}
			// Vector.toArray reuses the passed array only when the hash is empty; otherwise it
			// allocates a new String[] of the right size.
			serverNames = (String[])v.toArray(serverNames);
		}catch(Exception ce){
			logger.warningStackExit("MD005", null, "COMM001", ce);
			throw new ExceptionAdapter(new MetadataException("MD005", null, ExceptionSeverity.WARNING, ce));
		}
		return serverNames;

	}

	/**
	 * Given the connect string of a planning application, a planning native function
	 * for a member list, and the dimension, return String array of selected members
	 *
	 * @param connectString
	 * @param nativeFun - Native Planning Function
	 * @param exclude - member list to exclude
	 * @param dimension - name of the dimension
	 * @return String[]  - of selected members
	 */
	public String[] memberSelection(String connectString, String nativeFun , String exclude, String dimension) {
		logger.entering();
		String[] members = new String[0];
		// The connect string is split into its parts, and index 3 is used as the plan name below.
		String[] otherNames = ConnectionInfoBean.unflattenConnectionString(connectString);

		HspHBRBean bean = null;
		try {
			bean = getPlanningBean(connectString);
		}catch(Exception e) {
			System.err.println("Can not connection to Planning - " + connectString);
		}

		String PlanName = otherNames[3];

		// The selection and the optional exclusion list are converted separately. A null or empty
		// exclusion reaches Planning as null.
		String planningNativeFun = convertToPlanningFunctionMbrList(nativeFun, dimension);
		String planningExclude = null;
		if(exclude != null && exclude.length() > 0){
			planningExclude =  convertToPlanningFunctionMbrList(exclude, dimension);
		}

		try {


			// Errors from the Planning call are logged under CORE303, and the method then returns
			// the empty array set at the start.
			members = bean.memberSelection(dimension, PlanName, planningNativeFun, planningExclude);
		}catch(Exception e) {
			logger.warning("CORE303", new String[]{e.getLocalizedMessage()});
			logger.logStackTrace(e);

		}

		logger.exiting();
		return members;

	}

	/**
	 * Tries the local ParseMemberSelect first. On MetadataException, Essbase expands the
	 * expression instead, so the result is either a Planning function list or a comma-joined list
	 * of resolved member names.
	 */
	public String convertToNativeFunction(String mbr,
			String dimension) {
		logger.entering();
		ParseMemberSelect parser = new ParseMemberSelect();
		String converted = null;
		try{
			converted = parser.convertToPlanningFunctionMbrList(mbr);
		}catch(MetadataException me){
			//when not working, just use Essbase's engine
			ConnectionInfoBean cib = getConnectionInfo();
			converted = getMemberListFromEssbase(cib, mbr, dimension);
		}

		logger.exiting();
		return converted;
	}


	/**
	 * Performs the same conversion as convertToNativeFunction, without the entry and exit logging;
	 * the selection methods use it for expressions and exclusions.
	 */
	private String convertToPlanningFunctionMbrList(String mbr,
			String dimension) {
		ParseMemberSelect parser = new ParseMemberSelect();
		String converted = null;
		try{
			converted = parser.convertToPlanningFunctionMbrList(mbr);
		}catch(MetadataException me){
			//when not working, just use Essbase's engine
			ConnectionInfoBean cib = getConnectionInfo();
			converted = getMemberListFromEssbase(cib, mbr, dimension);
		}
		return converted;
	}




	/**
	 * Index 1 of the connect string is the server and index 2 the application. If connect already
	 * cached a root for this exact string, that element opens the bean; otherwise getHspHBRBean
	 * uses the server's RMI port. Any failure is printed and null is returned.
	 */
	private HspHBRBean getPlanningBean(String connectString){
		HspHBRBean bean = null;

	    // The session token comes from the current connection info and is reused for the target
	    // application.
	    String token = this.getConnectionInfo().getToken();

		String[] otherNames = ConnectionInfoBean.unflattenConnectionString(connectString);
		String svrName = otherNames[1];
		String appName = otherNames[2];

		String rmiPort = (String)getRMIHash().get(svrName);

		PlanningMetadataElement connectedServer =
			(PlanningMetadataElement)rootElements.get(connectString);
		try{
			if(connectedServer != null){
				bean = connectedServer.connect(svrName, token, appName);
			}else{
				bean = this.getHspHBRBean(svrName, rmiPort, token, appName);
			}
		}catch(Exception e){
			System.err.println("Can not connect to planning application: " + connectString);
		}

		return bean;

	}


	/**
	 * An empty base member falls back to a plain selection. An empty expression evaluates only the
	 * converted base member through executeQuery. Otherwise the Planning bean intersects the base
	 * member, the expression and the exclusion.
	 */
	public String[] memberIntersection(String connectString, String mbr, String expr, String exclude, String dimension) {
		logger.entering();
		if(mbr == null || mbr.length() == 0) {
			return memberSelection(connectString, expr, exclude, dimension);
		}
		String[] otherNames = ConnectionInfoBean.unflattenConnectionString(connectString);

		HspHBRBean bean = null;
		try {
			bean = getPlanningBean(connectString);
		}catch(Exception e) {
			System.err.println("Can not connection to Planning - " + connectString);
		}

		String PlanName = otherNames[3];

		String planningMbr = null;
		// The base member goes through the logging wrapper, while expr and exclude use the private
		// converter; both perform the same conversion.
		planningMbr = convertToNativeFunction(mbr, dimension);

		String planningExpr = null;
		String[] selected = new String[0];
		if(expr == null || expr.length() == 0) {
			return executeQuery(connectString, planningMbr, dimension);
		}

		planningExpr =  convertToPlanningFunctionMbrList(expr, dimension);

		String planningExclude = null;
		if(exclude != null && exclude.length() > 0){
			planningExclude =  convertToPlanningFunctionMbrList(exclude, dimension);
		}

		try{
			selected = bean.memberIntersection(dimension, PlanName, planningMbr, planningExpr, planningExclude);
		}catch(Exception e) {
			logger.warning("CORE303", new String[]{e.getLocalizedMessage()});
			logger.logStackTrace(e);
		}

		logger.exiting();
		return selected;
	}


	/**
	 * A null or zero-length intersection counts as empty. A Planning error inside
	 * memberIntersection is logged there and arrives here as an empty array, so it also yields
	 * true.
	 */
	public boolean isMemberIntersectionEmpty(String connectString, String firstMbr, String expr, String secondMbr, String dimension) {
		String[] intersection = memberIntersection(connectString, firstMbr, expr, secondMbr, dimension);

		boolean empty = false;
		if(intersection == null || intersection.length == 0)
			empty = true;

		return empty;
	}




	/**
	 * Clears both caches and the inherited connected flag, so the next connect resolves servers
	 * and roots again.
	 */
	public void refresh(){
		logger.entering();
		rootElements.clear();
		svrElements.clear();
		connected = false;
		logger.exiting();
	}

	/**
	 * A Member or Members selection that is a single call to an rhsFunc function is accepted
	 * without a query. Otherwise the selection is valid when evaluating it alone returns as many
	 * members as intersecting it with parentMbrFunc while excluding lastExistMbr.
	 */
	public boolean validateMemberSelect(String connectString, String dataType, String nativeFunction,
			String parentMbrFunc,String lastExistMbr, String dimName){
		logger.entering();
		boolean validate = false;
		String[] selected = null;

		boolean handled = false;

		//for some member selections, need to handle specially
		if(dataType.equalsIgnoreCase("Member") || dataType.equalsIgnoreCase("Members")){
			ParseHelper parser = new ParseHelper();
			selected = new String[0];
			//probably a member
			try {
				// If ParseHelper cannot split the text, the whole string is treated as one
				// selection.
				selected = parser.multiMbrParse(nativeFunction).getSelected();
			} catch (Exception e) {
				selected = new String[1];
				selected[0] = nativeFunction;
			}

			if (selected != null && selected.length == 1) {
				String selectedStr = selected[0];
				// Peels any number of enclosing parentheses. Example: ((@PRIOR(x))) becomes
				// (@PRIOR(x)) and then @PRIOR(x), which no longer starts with a parenthesis.
				while (selectedStr.trim().startsWith("(") && selectedStr.trim().endsWith(")")) {
					selectedStr = selectedStr.trim();
					selectedStr = selectedStr.substring(1, selectedStr.length() - 1);
					selected[0] = selectedStr;
				}

				if (selected[0].startsWith("@") && selected[0].indexOf('(') >= 0) {
					String functionStr = selected[0];

					// Example: @prior(Jan) gives @PRIOR. The text is upper-cased so the
					// rhsFunctions lookup ignores case.
					functionStr = functionStr.substring(0, selected[0].indexOf('(')).toUpperCase();

					if(rhsFunctions.get(functionStr) != null){
						handled = true;
						validate = true;
					}
				}
			}
		}

		if(handled == false){
			//Otherwise, process in the old way
			//convert to Native Function
			String converted = convertToNativeFunction(nativeFunction, dimName);

			String[] leaf = executeQuery(connectString, converted, dimName);
			String[] intersection = memberIntersection(connectString, nativeFunction, parentMbrFunc, lastExistMbr, dimName);
			// Both results must be non-null and of equal length. Members are compared by count
			// only, not by name.
			if(leaf != null && intersection != null && leaf.length == intersection.length){
				validate = true;
			}
		}


		logger.exiting();
		return validate;
	}

	//evaluates a member function against the planning application
	private String[] executeQuery(String connectString, String nativeFunction, String dimName) {
		// Returns an empty array when no bean can be obtained. Otherwise ParseMemberSelect
		// evaluates the function against the plan named at index 3 of the connect string.
		logger.entering();
		String[] selection = new String[0];

		HspHBRBean bean = getPlanningBean(connectString);

		if(bean != null) {
			String[] otherNames = ConnectionInfoBean.unflattenConnectionString(connectString);

			String PlanName = otherNames[3];

			ParseMemberSelect pms = new ParseMemberSelect();
			selection = pms.evalueateMember(nativeFunction, dimName, PlanName, bean);

		}
		logger.exiting();
		return selection;
	}

	public void disconnect(MetadataElement connectedService) throws ConnectionException{
		logger.entering();
		// Drops the server and every root whose connect string names it (index 1).
		String svrName = connectedService.getName();
		svrElements.remove(svrName);
		for (Iterator it = rootElements.keySet().iterator(); it.hasNext();) {
			if (svrName.equalsIgnoreCase(ConnectionInfoBean.unflattenConnectionString((String)it.next())[1]))
				it.remove();
		}
		// Resetting connected lets the next connect rebuild the removed entries.
		connected = false;
		logger.exiting();
	}

	/**
	 * Connects with the connection info the superclass already holds.
	 */
	@Override
	public void connect() throws ConnectionException{
		logger.entering();
		ConnectionInfoBean cib = super.getConnectionInfo();
		connect(cib);
		logger.exiting();
	}

	/**
	 * Stores cib first. If not yet connected, it resolves the server from index 1 of the connect
	 * string, using the cached server element or looking it up among the reachable servers, and
	 * caches the root under the full key. A connect string with fewer than two parts goes to the
	 * superclass. When the key is already cached, connected is left unchanged.
	 */
	@Override
	public void connect(ConnectionInfoBean cib) throws ConnectionException {
		logger.entering();

		setConnectionInfo(cib);
		if(this.connected != true) {
			String[] otherNames = cib.getConnectString();
			if(otherNames != null && otherNames.length > 1) {
				String svrName = otherNames[1];
				String otherKey = ConnectionInfoBean.flattenConnectionString(otherNames);

				MetadataElement rootElement = (MetadataElement)rootElements.get(otherKey);
				if(rootElement == null) {

					MetadataElement svrRoot = (MetadataElement)svrElements.get(svrName);
					if(svrRoot != null){
						getRootForConnect(svrRoot, cib);
						this.connected = true;
					}else{
						// getChild(null, ...) builds the full reachable server list, so this
						// lookup connects to every configured server.
						svrRoot = getChild(null, "Schema", svrName);

						//server is not connected or does not exist, can not proceed
						if(svrRoot == null){
							String[] mdMsg = {svrName};
							logger.warningExit("CONN100", mdMsg);
							throw new ConnectionException("CONN100", mdMsg);
						}
						// Cached by server name so later keys on this server skip the server scan.
						svrElements.put(svrName, svrRoot);
						getRootForConnect(svrRoot, cib);
						this.connected = true;
					}
				}
			}else{
				super.connect(cib);
			}
		}
		logger.exiting();
	}

	/**
	 * Walks from the server down to the application (index 2) and the plan (index 3) named in the
	 * connect string, and caches the deepest one under the flattened key. With both parts missing
	 * or empty, the server itself is stored. With an empty application but a non-empty plan,
	 * nothing is stored.
	 */
	private void getRootForConnect(MetadataElement svrRoot, ConnectionInfoBean cib) throws ConnectionException{
		logger.entering();

		String[] otherNames = cib.getConnectString();
		String otherKey = ConnectionInfoBean.flattenConnectionString(otherNames);

		String rootSchemaName = "";
		String rootSubName = "";

		if(otherNames.length >= 3){
			rootSchemaName = otherNames[2];
		}
		if(otherNames.length >= 4){
			rootSubName = otherNames[3];
		}

		if(rootSchemaName.equals("") && rootSubName.equals("")){
			rootElements.put(otherKey, svrRoot);
		}else if(!rootSchemaName.equals("")){
			// A missing application or plan raises a ConnectionException naming it, and nothing is
			// cached for the key.
			MetadataElement appRoot = svrRoot.getChild("Schema", rootSchemaName);

			//application does not exist on the server, can not proceed
			if(appRoot == null){
				String[] mdMsg = {rootSchemaName, svrRoot.getName()};
				logger.warningExit("CONN101", mdMsg);
				throw new ConnectionException("CONN101", mdMsg);
			}


			if(!rootSubName.equals("")){
				MetadataElement cubeRoot = appRoot.getChild("Schema", rootSubName);

				if(cubeRoot == null){
					String[] mdMsg = {rootSubName, rootSchemaName,
							svrRoot.getName()};
					logger.warningExit("CONN102", mdMsg);
					throw new ConnectionException("CONN102", mdMsg);
				}
				rootElements.put(otherKey, cubeRoot);
			}else{
				rootElements.put(otherKey, appRoot);
			}
		}

		logger.exiting();
	}

	/**
	 * Reads the Alias Tables property of the cached root, which must be a
	 * PlanningMetadataDBElement, and returns it in a new array. A missing or non-array property
	 * yields an empty array.
	 */
	public String[] getAliasTableNames(String connectString){
		logger.entering();

		String[] tables = new String[0];
		MetadataElement rootElement = getConnectedRootElement(connectString);

		if (rootElement == null || !(rootElement instanceof PlanningMetadataDBElement)){
			logger.warningExit("MD024", new String[]{connectString});
			throw new ExceptionAdapter(new MetadataException("MD024", new String[]{connectString}));
		}


		Object prop = ((PlanningMetadataDBElement)rootElement).getProperty("Alias Tables");
		if(prop != null && prop instanceof String[]){
			String[] source = (String[])prop;
			tables = new String[source.length];
			System.arraycopy(source, 0, tables, 0, source.length);
		}
		logger.exiting();
		return tables;
	}


	/**
	 * getChildrenForSelection
	 * @param connectString
	 * @param curMetamodelPart
	 * @param sourceSelection
	 * @param memberFilterCriteria
	 * @param alias
	 * @return
	 */
	public MetadataElementSelection[] getChildrenForSelection(
			String connectString, MetadataElement curMetamodelPart,
			String sourceSelection, String memberFilterCriteria, String alias) {

		MetadataElementSelection[] selections = null;
		// The alias argument is used as the dimension for this selection and for the intersections
		// below.
		String[] sources = memberSelection(connectString, sourceSelection,
				memberFilterCriteria, alias);

	    // When the selection yields nothing, the children are still listed, each marked neither
	    // selectable nor having selectable descendants.
	    if ( sources ==null || sources.length==0 ) {
	    	MetadataElement[] children = getChildren(curMetamodelPart, "Schema");
	    	if(children == null){
	    		return new MetadataElementSelection[0];
	    	}

	    	selections = new MetadataElementSelection[children.length];

			for(int i = 0; i<children.length; i++){
				String mbrName = children[i].getName();
				selections[i] = new MetadataElementSelection(mbrName);
				selections[i].setSelectable(false);
	    		selections[i].setHasSelectableDescendants(false);
			}

			return selections;
		}

		// At level 2 with a non-empty alias, a single entry named by the alias is returned. It is
		// selectable when the alias, plain or quoted, appears in sources.
		if(curMetamodelPart.getLevel() == 2 && !alias.equals("")){
			//for dimension name do special handling, treat as a leaf one
			MetadataElementSelection selection = new MetadataElementSelection(alias);
			if((sources != null) && (sources.length > 0)) {
				selection.setSelectable(isSelectable(sources, alias));
			} else {
				selection.setSelectable(false);
				selection.setHasSelectableDescendants(false);
			}
			selections = new MetadataElementSelection[1];
			selections[0] = selection;
		}else{
			MetadataElement[] children = getChildren(curMetamodelPart, "Schema");

			if(children == null){
				return new MetadataElementSelection[0];
			}
			selections = new MetadataElementSelection[children.length];

			for(int i = 0; i<children.length; i++){
				String mbrName = children[i].getName();
				selections[i] = new MetadataElementSelection(mbrName);

				// With an empty sourceSelection, children keep the flags MetadataElementSelection
				// starts with.
				if(sourceSelection != null && !sourceSelection.equals("")){
					int numOfChld = 0;
					// A child with children is first checked by intersecting its inclusive
					// descendants with the selection. An empty subtree is marked unselectable with
					// no selectable descendants; a non-empty one leaves hasSelectableDescendants
					// untouched and takes its own selectability from sources.
					Object numChld = children[i].getProperty("Number of Children");
					if(numChld != null && !numChld.equals("")){
						// The property is cast to Integer whenever it is present and not an empty
						// string.
						numOfChld = ((Integer)numChld).intValue();
					}
					if(numOfChld > 0){
						boolean empty = isMemberIntersectionEmpty(connectString, "@IDescendants(" + Util.addQuotes(mbrName) + ")",
								sourceSelection, memberFilterCriteria, alias);
						if(empty){
				    		selections[i].setSelectable(false);
				    		selections[i].setHasSelectableDescendants(false);
						}else{
							//check if this is a valid one in current criteria
							selections[i].setSelectable(isSelectable(sources, children[i].getName()));
						}
					}else{
						selections[i].setSelectable(isSelectable(sources, children[i].getName()));
						selections[i].setHasSelectableDescendants(false);
					}
				}
			}
		}

		return selections;
	}

	/**
	 * Matches the name either as is or in the form Util.addQuotes gives it, so source entries in
	 * either form count.
	 */
	private boolean isSelectable(String[] sources, String name){
		String quotedName = Util.addQuotes(name);
		for(int i=0; i<sources.length; i++){
			if(sources[i].equals(name))
				return true;

			if(sources[i].equals(quotedName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs two Planning queries for each child when sourceSelection is given. One intersects the
	 * child's inclusive descendants to rule out empty subtrees, and one intersects its inclusive
	 * children to check the member itself. One pair of surrounding double quotes is stripped from
	 * each result before the names are compared.
	 */
	public MetadataElementSelection[] oldgetChildrenForSelection(
			String connectString, MetadataElement curMetamodelPart,
			String sourceSelection, String memberFilterCriteria, String alias) {

		MetadataElement[] children = getChildren(curMetamodelPart, "Schema");
		if(children == null)
			return new MetadataElementSelection[0];
		MetadataElementSelection[] selections = new MetadataElementSelection[children.length];

		for(int i = 0; i<children.length; i++){
			String mbrName = children[i].getName();
			selections[i] = new MetadataElementSelection(mbrName);

			if(sourceSelection != null && !sourceSelection.equals("")){
				boolean empty = isMemberIntersectionEmpty(connectString, "@IDescendants(" + Util.addQuotes(mbrName) + ")",
						sourceSelection, memberFilterCriteria, alias);
				if(empty){
		    		selections[i].setSelectable(false);
		    		selections[i].setHasSelectableDescendants(false);
				}else{
					//check if this is a valid one in current criteria
					String[] sources = memberIntersection(connectString, "@IChildren(" + Util.addQuotes(mbrName) + ")", sourceSelection, memberFilterCriteria, alias);
					if( sources ==null || sources.length==0 ) {
						selections[i].setSelectable(false);

					}else{
						boolean existed = false;
						for(int it = 0; it<sources.length && !existed; it++){
							String name = sources[it];

							if(name.startsWith("\"") && name.endsWith("\"")){
								name = name.substring(1, name.length()-1);
							}
							if(name.equals(mbrName)){
								existed = true;
							}
						}
						if(!existed){
							selections[i].setSelectable(false);
						}
					}
				}
			}
		}
		return selections;
	}

	/**
	 * Expands a member expression through an EssbaseMetadata held in the current thread's session,
	 * keyed by the flattened Essbase connection string and created and cached on first use. The
	 * result is the resolved member names joined with commas; a ConnectionException returns the
	 * input unchanged.
	 */
	public String getMemberListFromEssbase(ConnectionInfoBean ec, String mbr, String dimName) {
		String memberList = mbr;
		HBRSession session =
      		SessionManager.getInstance().getSession(Thread.currentThread());
		EssbaseMetadata md = null;
		// makeEssConnectionInfo derives the Essbase connection details from the Planning
		// connection info passed in.
		ConnectionInfoBean connectionInfoBean = makeEssConnectionInfo(ec);

		String flatKey = connectionInfoBean.getFlattenedConnectionString();
		Hashtable mdHash = session.getMetadataHash();

		//first time has not been used, create an uninitialized Essbase Metadata
		md = (EssbaseMetadata)mdHash.get(connectionInfoBean.getFlattenedConnectionString());
		if(md == null){
			md = (EssbaseMetadata)session.getMetadataForImpl(EssbaseMetadata.class.getName());

			mdHash.put(flatKey, md);
		}

		try {
			// connect is called on every use, and the root element is then looked up under the
			// same flattened key.
			md.connect(connectionInfoBean);
			EssbaseMetadataDBElement rtElem = (EssbaseMetadataDBElement)md.getConnectedRootElement(flatKey);
			memberList = md.convertToNativeFunction(mbr , dimName);
			String[] results = EssbaseMetadata.executeQuery(rtElem, memberList);


			memberList = Util.join(results, ",");

		}catch(ConnectionException ce){
			ce.printStackTrace();
			return mbr;
		}


		return memberList;
	}


}
