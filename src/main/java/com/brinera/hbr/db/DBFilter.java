package com.brinera.hbr.db;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Timestamp;

/**
 * A class to build up a filter to be used with various query types.
 */
public class DBFilter {
	/**
	 * Holds the fragment built so far, which starts with " where " once any condition is set. The
	 * initial capacity is 100.
	 */
	private Sql sql; // The SQL filter string
	private Repository repo = null;
	/**
	 * Stays false until the first condition is added, and decides whether the next condition is
	 * prefixed with " where " or " and ".
	 */
	private boolean whereAppend = false;

	private static final String CLASS_NAME = DBFilter.class.getName();

	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
	
	/**
	 * Constructor - create the SQL string buffer.
	 * @param pname Pool name
	 */
	public DBFilter(String pname) throws ConfigurationException {
		sql = new Sql(100);
		String mthdName = "DBFilter()";
		logger.entering(CLASS_NAME,mthdName);
		try{
			// Any failure while creating the repository is rethrown as a severe DB038
			// ConfigurationException.
			this.repo = RepositoryManager.createRepository(pname);
		}
		catch(Exception ex){
			logger.severe(CLASS_NAME,mthdName,"DB038");
			logger.logStackTrace(CLASS_NAME,mthdName,"COMM001",ex);
			logger.exiting(CLASS_NAME,mthdName);
			throw new ConfigurationException("DB038",null,
					ExceptionSeverity.SEVERE, ex);
		}
	} // DBFilter

	/**
	 * Set the prefix string for the name to match against.
	 * 
	 * @param name The name we wish to match against.
	 */
	public void setNamePrefix(String name) {
		// Every setter joins with " and ", so conditions can only be combined as a conjunction.
		// For example, setNamePrefix then setModifiedBy gives " where <name test> and <modifiedBy
		// test>".
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		// Name tests pass true as the last argument, while the Description, ModifiedBy and
		// LockedBy tests pass false.
		sql.appendBeginsWith("Name", name, true);
	} // setNamePrefix

	/**
	 * Set the suffix string for the name to match against.
	 * 
	 * @param name The name we wish to match against.
	 */
	public void setNameSuffix(String name) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.appendEndsWith("Name", name, true);
	} // setNameSuffix

	/**
	 * Set the contents string for the name to match against.
	 * 
	 * @param name The name we wish to match against.
	 */
	public void setNameContains(String name) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.appendContains("Name", name, true);
	} // setNameContains

	/**
	 * Set the equality string for the name to match against.
	 * 
	 * @param name The name we wish to match against.
	 */
	public void setNameEquals(String name) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.appendEqual("Name", name, true);
	} // setNameEquals

	/**
	 * Set the prefix string for the description to match against.
	 * 
	 * @param desc The desc we wish to match against.
	 */
	public void setDescPrefix(String desc) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.appendBeginsWith("Description", desc, false);
	} // setDescPrefix

	/**
	 * Set the suffix string for the description to match against.
	 * 
	 * @param desc The desc we wish to match against.
	 */
	public void setDescSuffix(String desc) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.appendEndsWith("Description", desc, false);
	} // setDescSuffix

	/**
	 * Set the contents string for the description to match against.
	 * 
	 * @param desc The desc we wish to match against.
	 */
	public void setDescContains(String desc) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.appendContains("Description", desc, false);
	} // setDescContains

	/**
	 * Set the equality string for the description to match against.
	 * 
	 * @param desc The desc we wish to match against.
	 */
	public void setDescEquals(String desc) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.appendEqual("Description", desc, false);
	} // setDescEquals

	/**
	 * Set the modified by to match against.
	 * 
	 * @param modBy The modified by we wish to match against.
	 */
	public void setModifiedBy(String modBy) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.appendEqual("ModifiedBy", modBy, false);
	} // setModifiedBy

	/**
	 * Set the modifed time to match against. Any items which were last modified
	 * less than, but not equal to this time will match.
	 * 
	 * @param time The time we wish to match against.
	 */
	public void setModifiedBefore(Timestamp time) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		// The timestamp goes in as a literal rendered by this pool's repository, not as a bind
		// parameter. This test is strictly less than; setModifiedOnBefore is the inclusive form.
		sql.append("LastModified < " + repo.convertTimeToString(time));
	} // setModifiedBefore

	/**
	 * Set the modifed time to match against. Any items which were last modified
	 * less than, or equal to, this time will match.
	 * 
	 * @param time The time we wish to match against.
	 */
	public void setModifiedOnBefore(Timestamp time) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.append("LastModified <= " + repo.convertTimeToString(time));
	} // setModifiedOnBefore

	/**
	 * Set the modifed time to match against. Any items which were modified
	 * exactly at this time will match.
	 * 
	 * @param time The time we wish to match against.
	 */
	public void setModifiedOn(Timestamp time) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.append("LastModified = " + repo.convertTimeToString(time));
	} // setModifiedOn

	/**
	 * Set the modifed time to match against. Any items which were last modified
	 * strictly after this time will match.
	 * 
	 * @param time The time we wish to match against.
	 */
	public void setModifiedAfter(Timestamp time) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.append("LastModified > " + repo.convertTimeToString(time));
	} // setModifiedAfter

	/**
	 * Set the modifed time to match against. Any items which were last modified
	 * after or equal to this time will match.
	 * 
	 * @param time The time we wish to match against.
	 */
	public void setModifiedOnAfter(Timestamp time) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.append("LastModified >= " + repo.convertTimeToString(time));
	} // setModifiedOnAfter

	/**
	 * Set the locked by to match against.
	 * 
	 * @param lockBy The locked by we wish to match against.
	 */
	public void setLockedBy(String lockBy) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.appendEqual("LockedBy", lockBy, false);
	} // setLockedBy

	/**
	 * Specify wether we want locked or unlocked objects. Acceptable values
	 * are true and false.
	 * 
	 * @param isLocked Whether we wish to match locked objects.
	 */
	public void setLocked(boolean isLocked) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		sql.appendEqual("IsLocked", isLocked);
	} // setLocked

	/**
	 * Return the SQL string.
	 */
	public Sql getStr() {
		// Returns the live Sql object, not a copy, so later setters and reset change what an
		// earlier caller holds.
		return sql;
	} // getStr

	/**
	 * Return the SQL string as a String object.
	 */
	public String toString() {
		return sql.toString();
	} // toString

	/**
	 * Reset the filter to an empty state. This method can be used to create
	 * a new filter without creating a new object.
	 */
	public void reset() {
		// Acts on the same Sql object that getStr hands out, so earlier holders see the change;
		// the next setter starts with " where " again.
		sql.reset();
		whereAppend = false;
	} // reset

	/**
	 * Set the owner to match against.
	 * 
	 * @param owner The owner we wish to match against.
	 */
	public void setOwner(String owner) {
		if (!whereAppend) {
			sql.append(" where ");
			whereAppend = true;
		} else
			sql.append(" and ");
		// The last argument is true exactly when the configuration is not case-sensitive, which is
		// the value the Name tests always pass.
		if(!ConfigurationManager.isCaseSensitive()){
			sql.appendEqual("Owner", owner, true);
		}
		else{			
		sql.appendEqual("Owner", owner, false);
		}
	} // setOwner

} // DBFilter
