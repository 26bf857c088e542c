/* Stand-in for the planning application's Java API (com.brinera.planning): a small in-process replacement for this project's tests and runs. */
package com.brinera.planning;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Vector;

/**
 * The planning server's remote bean for this project: one login to one application, then outline
 * look-ups and evaluation of member selections and [[ ]] expressions. Plan types are given by id
 * (1, 2, 4, ...) or by name; member lists come back as double-quoted names. Calls before a login
 * throw IllegalStateException; an unknown member, dimension or function gives
 * IllegalArgumentException.
 */
public interface HspHBRBean extends Remote {

	/** Logs in with a security token; the server name is not read. */
	void HALogin(String server, String token, String appName) throws RemoteException, LoginException;

	boolean IsValid() throws RemoteException;

	Locale getMyLocale() throws RemoteException;

	/** Evaluates the text inside a [[ ]] expression (see HspAppInfo.evaluate). */
	String evaluateMFExpression(String expression) throws RemoteException;

	/** The members of a selection in a dimension of a plan type, less those of exclude (may be null). */
	String[] memberSelection(String dimension, String planTypeName, String selection, String exclude) throws RemoteException;

	/** The members of mbr that are also in expr, less those of exclude (may be null). */
	String[] memberIntersection(String dimension, String planTypeName, String mbr, String expr, String exclude)
			throws RemoteException;

	/** The members of a selection in a dimension of a plan type. */
	String[] getEvaluatedMembersVectorFromString(String dimension, String planTypeName, String selection) throws RemoteException;

	String[] getAliasTbls() throws RemoteException;

	/** The aliases of a member of a dimension in the given tables, in their order (null where none). */
	String[] getAliases(int dimId, String mbrName, String[] tables) throws RemoteException;

	/** Rows [id, display name, name] of the plan types. */
	String[][] getPlanTypeInfo() throws RemoteException;

	/** The smart lists (HspEnumeration). */
	Vector getEnumerations() throws RemoteException;

	/** Rows [name, id, "1" sparse / "0" dense, number of top members] of the plan type's dimensions. */
	String[][] getDimsInfo(int planType) throws RemoteException;

	/** Rows [name, id, number of children] of a dimension's top members. */
	String[][] getDimMembers(int dimId, int planType) throws RemoteException;

	/** The same, count rows from index first (0-based); count below 0 means to the end. */
	String[][] getDimMembers(int dimId, int planType, int first, int count) throws RemoteException;

	/** Rows [name, id, number of children] of a member's children. */
	String[][] getChildMember(int dimId, int mbrId, int planType) throws RemoteException;

	/** The same, size rows from index start (0-based); size below 0 means to the end. */
	String[][] getChildMember(int dimId, int mbrId, int planType, int start, int size) throws RemoteException;
}
