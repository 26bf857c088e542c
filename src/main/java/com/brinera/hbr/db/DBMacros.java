/*
 * Gives access to macros in the repository for one connection pool. Create, edit, browse, delete,
 * close and lock calls are all passed to DBUtil with this object as the table description. The
 * relationship queries link macros to the rules that use them, to the macros that contain or are
 * contained by them, and to their variables. When the link cache for a relationship is present and
 * enabled for the pool, that query reads the cache; otherwise it reads the link table over a
 * pooled connection and resolves each ID to a bean. Link inserts and deletes write the table first
 * and then, when the cache is enabled, tell the matching cache.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.RuleMacroLinkBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.cache.impl.MacroBeansCache;
import com.brinera.hbr.cache.impl.MacroMacroLinkCache;
import com.brinera.hbr.cache.impl.MacroVariableLinkCache;
import com.brinera.hbr.cache.impl.RuleMacroLinkCache;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.NotEditableException;
import com.brinera.hbr.excp.ObjectExistsException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class DBMacros extends DBTable
{
static final long serialVersionUID = -3213148335968963763L;

/**
 * One static logger serves every instance; each relationship method brackets its work with
 * entering and exiting calls on it.
 */
private static final HBRLogger logger = HBRLogger.getLogger( DBMacros.class.getName() );


/**
 * Uses the pool name that ConfigurationManager reports as the default.
 */
public DBMacros ()
	throws ConfigurationException
	{
	this( ConfigurationManager.getDefaultPoolName() );
	}

/**
 * Registers the macro bean cache, the macro-to-macro link cache and the macro-to-variable link
 * cache for this pool, so the relationship methods below can look them up by pool and table name.
 */
public DBMacros ( String poolName )
	throws ConfigurationException
	{
	super( poolName );

	// add cache for macros lookups
	addCache( MacroBeansCache.getCache( poolName ) );

	// add cache for relationships between macros
	addCache( MacroMacroLinkCache.getCache( poolName ) );

	// add cache for relationships between macros and variables
	addCache( MacroVariableLinkCache.getCache( poolName ) );
	}


//
// data manipulation methods return and accept beans
//


public CoreBean[] getMacros ( FilterBean filter )
throws ConnectionException, DatabaseException, ConfigurationException
{
// The filter is passed unchanged to DBUtil, which uses this object's table metadata to build the
// query.
return (DBUtil.getCoreBeans( this, filter ));
}


/** obtains DBMacroEdit bean and returns MacroBean bean */
public MacroBean getMacroForEditing ( int macroID, boolean lock )
	throws ConnectionException, DataException, DatabaseException, ConfigurationException, NotEditableException
	{
	// Passes DBMacroEdit as the bean class, so the result is an editable macro; the lock flag is
	// passed through to DBUtil.
	return ( (MacroBean) DBUtil.getBeanForEditing( this, DBMacroEdit.class, macroID, lock ) );
	}


/** obtains MacroBean from DBMacros */
public MacroBean getMacroForBrowsing ( int macroID )
	throws ConnectionException, ConfigurationException, DataException, DatabaseException
	{
	return ( (MacroBean) DBUtil.getBeanForBrowsing( this, DBMacro.class, macroID ) );
	}


/** creates an empty DBMacroEdit bean and returns it */
public MacroBean createEmptyMacro ( String macroName )
		throws ConnectionException, ConfigurationException, DatabaseException, DataException, ObjectExistsException
	{
	// The new DBMacroEdit shares this object's pool, so the empty macro is created in the same
	// repository.
	return ( (MacroBean) DBUtil.createEmptyBean( this, new DBMacroEdit( poolName ), macroName ) );
	}


public void updateMacro ( int macroID, MacroBean bean )
		throws ConnectionException, DatabaseException
	{
	// DBMacro is passed as the bean class for the update.
	DBUtil.updateBean( this, macroID, DBMacro.class, bean );
	}


public void addMacro ( MacroBean bean )
	throws ConnectionException, DatabaseException, ObjectExistsException, ConfigurationException, DataException
	{
	// Wraps the bean in a DBMacro on the same pool before DBUtil adds it.
	DBUtil.addBean( this, new DBMacro( poolName, bean ) );
	}    


public void deleteMacro ( int macroID )
	throws ConnectionException, DatabaseException
	{
	DBUtil.deleteBean( this, macroID );
	}


public void closeMacro ( int macroID )
	throws DatabaseException, DataException, ConnectionException, ConfigurationException
	{
	DBUtil.closeBean( this, macroID );
	}



/** gets macro by id from local table only */
public CoreBean getRepoObj ( int repoObjID )
	throws ConnectionException, ConfigurationException, DataException, DatabaseException
	{
	// Looks only in this table; rules and other object types are not searched.
	return ( DBUtil.getRepoObj( this, repoObjID ) );
	}



/** gets macro by id from local table only */
public CoreBean getRepoObj ( int repoObjID, Connection connection )
	throws ConnectionException, ConfigurationException, DataException, DatabaseException
	{
	// Reads through the caller's open connection instead of taking one from the pool;
	// findUsagesInMacros uses this while it still holds a connection.
	return ( DBUtil.getRepoObj( this, repoObjID, connection ) );
	}



/** gets macro by name from local table only */
public CoreBean getRepoObj ( String macroName )
throws ConnectionException, ConfigurationException, DataException, DatabaseException
{
return ( DBUtil.getRepoObj( this, macroName ) );
}



public void lockRepoObj ( int repoObjID )
	throws ConnectionException, DatabaseException, ConfigurationException, DataException
	{
	DBUtil.lockBeanObj( this, repoObjID );
	}



/** finds rules and macros containing this macro */
public CoreBean[] findUsages ( int macroID )
throws ConnectionException, DatabaseException, ConfigurationException, DataException
{
// Rule usages are always placed ahead of macro usages in the combined array. Each group is sorted
// by its own method, and the joined array is not sorted again.
CoreBean[] rulesUsed = findUsagesInRules( macroID );
CoreBean[] macrosUsed = findUsagesInMacros( macroID );

Vector allObjects = new Vector();

if (rulesUsed != null && rulesUsed.length > 0)
	{
	allObjects.addAll( Arrays.asList( rulesUsed ) );
	}

if (macrosUsed != null && macrosUsed.length > 0)
	{
	allObjects.addAll( Arrays.asList( macrosUsed ) );
	}

return (CoreBean[]) allObjects.toArray( new CoreBean[0] );
}


/** obtains list of rules that use given macro */
public CoreBean[] findUsagesInRules ( int macroID )
throws ConnectionException, DatabaseException, ConfigurationException, DataException
{
logger.entering();

ArrayList relations = new ArrayList();

try
	{
	// Cache path: each rule-macro link found for this macro is turned into a rule bean through the
	// rules cache, and links whose rule is not cached are skipped.
	RuleMacroLinkCache cache = DBRuleMacroLink.getLinkCache( poolName );

	if (cache != null && cache.isEnabled( poolName ))
		{
		ArrayList links = cache.getLinksByMacro( macroID,null );

		for (int i = 0; i < links.size(); ++i)
			{
			RuleMacroLinkBean rml = (RuleMacroLinkBean) links.get( i );

			CoreBean b = DBRules.getRulesCache( poolName ).getCoreBeanById( rml.getRuleID() );

			if (b != null)
				relations.add( b );
			}
		}
	else
		{
		// Fallback path: selects rows of HBRRulMacLink whose MacroID matches, and reads the rule
		// ID from column 1 of each row.
		Connection conn = connMgr.getFreeConnectionFromPool( poolName );

		Statement stmt = null;

		try
			{
			stmt = conn.createStatement();

			ResultSet rset = repo.select( stmt, "HBRRulMacLink", DBRuleMacroLink.Columns,
			getIdFilter( "MacroID",macroID ) );

			while (rset.next())
				{
				int ruleID = rset.getInt( 1 );

				// The result set's own connection is passed in, so each rule lookup reuses the
				// connection this method already holds and does not take a second one from the
				// pool.
				CoreBean b = new DBRules(poolName).getRepoObj( ruleID, rset.getStatement().getConnection() );

				if (b != null)
					relations.add( b );
				}
			}
		finally
			{
			// The statement is closed and the connection returned even when the select or a rule
			// lookup throws.
			if (stmt != null)
				stmt.close();
			connMgr.closeConnection( conn );
			}
		}
	}
catch (SQLException ex)
	{
	// Any SQLException becomes a DatabaseException with code DB035 whose argument is the last SQL
	// text the repository ran.
	Object args[] = { repo.getLastSql() };

	logger.warningStackExit( "DB035",args,"COMM001",ex );

	throw (new DatabaseException( "DB035",args,ExceptionSeverity.WARNING,ex ));
	}

logger.exiting();

// Sorting uses the natural ordering of the beans, so every element must be Comparable.
Collections.sort( relations );

return( (CoreBean[]) relations.toArray( new CoreBean[0] ) );
}


/**
 * Finds the parent macros that list the given macro as a child, which is the reverse of
 * getMacrosInMacro.
 */
public CoreBean[] findUsagesInMacros ( int macroID )
	throws ConnectionException, DatabaseException, ConfigurationException, DataException
	{
logger.entering();

	MacroMacroLinkCache cache = getLinkCache();

	if (cache != null && cache.isEnabled( poolName ))
		{
		// Cache path: links are looked up by child ID, and each parent ID is resolved through the
		// macro bean cache. This path returns early, so no connection is taken.
		ArrayList links = cache.getLinksByChild( macroID,null );

		ArrayList relations = new ArrayList();

		for (int i = 0; i < links.size(); ++i)
			{
			DBMacroMacroLink mml = (DBMacroMacroLink) links.get( i );

			CoreBean b = getBeansCache().getCoreBeanById( mml.getParentMacroID() );

			if (b != null)
				relations.add( b );
			}

		Collections.sort( relations );

		return ( (CoreBean[]) relations.toArray( new CoreBean[0] ) );
		}

	// The filter is where ChildMacroID equals macroID. Column 1 of each selected row is read as
	// the parent macro ID.
	Connection conn = connMgr.getFreeConnectionFromPool( poolName );

	Sql sql = new Sql( 500 );
	sql.append( " where " );
	sql.appendEqual( "ChildMacroID",macroID );

	Statement stmt = null;

	Vector selectedObjects = new Vector();
	
	
	try
	   	{
	
	stmt = conn.createStatement();	

	ResultSet rset = repo.select( stmt, "HBRMacMacLink", DBMacroMacroLink.Columns, sql );

	try
		{
		while (rset.next())
			{
			int parentMacroID = rset.getInt( 1 );

			// The parent lookup runs on the same connection that is still feeding this result set.
			CoreBean b = new DBMacros( poolName ).getRepoObj( parentMacroID, conn );

			if (b != null)
				selectedObjects.addElement( b );
			}
		
		
		}
	catch(Throwable th)
		{
		throw th;
		}
	
		
		
	}
catch (SQLException ex)
	{
	Object args[] = { repo.getLastSql() };

	logger.warningStackExit( "DB035",args,"COMM001",ex );

	throw (new DatabaseException( "DB035",args,ExceptionSeverity.WARNING,ex ));
	}
finally
		{
		// Statement close failures are logged and swallowed so the connection is still returned.
		// If createStatement failed, stmt is null and the resulting exception is caught here too.
		try
			{
			logger.logInfoMsg("Trying to close statement in findUsagesInMacros ");
			stmt.close();
			}
		catch (Exception ex)
			{
			logger.logInfoMsg("Error closing statement in findUsagesInMacros ");
			}
		connMgr.closeConnection( conn );
		}


logger.exiting();

Collections.sort( selectedObjects );

return( (CoreBean[]) selectedObjects.toArray( new CoreBean[0] ) );
}


/**
 * Gets link records either from the variable link cache or from HBRMacroVarLink rows, which are
 * read into DBMacroVarLink objects starting at column 1. Each variable ID is then resolved with
 * DBVariables.getVarForBrowsing, and nulls are dropped before sorting.
 */
public VariableBean[] getVarsInMacro ( int macroID )
	throws ConnectionException, DatabaseException, ConfigurationException, DataException
	{
logger.entering();


	ArrayList relations = new ArrayList();

	ArrayList links = new ArrayList();

	Statement stmt = null;

	try
		{
		MacroVariableLinkCache cache = getVarCache( poolName );

		if (cache != null && cache.isEnabled( poolName ))
			{
			cache.getLinksByMacro( macroID,links );
			}
		else
			{
			Connection conn = connMgr.getFreeConnectionFromPool( poolName );

			try
				{
				stmt = conn.createStatement();

				ResultSet rset = repo.select( stmt, "HBRMacroVarLink", DBMacroVarLink.Columns,
						getIdFilter( "MacroID",macroID ) );

				while (rset.next())
					{
					DBMacroVarLink mvl = new DBMacroVarLink( poolName,0,0 );

					mvl.readDB( rset,1 );

					links.add( mvl );
					}
				}
			finally
				{
				// releaseConnection, inherited from DBTable, closes the statement and returns the
				// connection; stmt may still be null at this point.
				releaseConnection( stmt,conn );
				}
			}

		for (Iterator iter = links.iterator(); iter.hasNext();)
			{
			DBMacroVarLink mvl = (DBMacroVarLink) iter.next();

			VariableBean vb = new DBVariables(poolName).getVarForBrowsing( mvl.getVariableID() );

			if (vb != null)
				relations.add( vb );
			}

		Collections.sort( relations );

		return( (VariableBean[]) relations.toArray( new VariableBean[0] ) );
		}
	catch (SQLException ex)
		{
		// Uses the DatabaseException form that takes the SQL text and the logger directly, rather
		// than an argument array.
		throw (new DatabaseException( "DB035",repo.getLastSql(),ExceptionSeverity.WARNING,ex,logger.getLogger() ));
		}
	finally
		{
	logger.exiting();
		}
	}


/**
 * Inserts one link row through a prepared insert filled by the link's updateDB, starting at
 * parameter 1.
 */
public void addVarToMacro ( int macroID, int variableID )
	throws ConnectionException, DatabaseException, ConfigurationException
	{
logger.entering();


	try
		{
		Connection conn = connMgr.getFreeConnectionFromPool( poolName );
DBMacroVarLink mvl = null;

		PreparedStatement pstmt = null;

		try
			{
			pstmt = repo.prepareInsert( conn, "HBRMacroVarLink", DBMacroVarLink.Columns );

			mvl = new DBMacroVarLink( poolName,macroID,variableID );

			
			mvl.updateDB( pstmt,1 );
			}
		finally
			{
			if (pstmt != null)
				pstmt.close();

			connMgr.closeConnection( conn );
			}

		// The cache is told about the new link only after the insert succeeded and the connection
		// was returned; if the insert throws, the cache is left unchanged.
		MacroVariableLinkCache cache = getVarCache( poolName );

		if (cache != null && cache.isEnabled( poolName ))
			{
			cache.linkAdded( mvl );
			}
		}
	catch (SQLException ex)
		{
		throw (new DatabaseException( "DB035",repo.getLastSql(), ExceptionSeverity.WARNING,ex,logger.getLogger() ));
		}
	finally
		{
	logger.exiting();
		}
	}


public void deleteVarFromMacro ( int macroID, int variableID )
	throws ConnectionException, DatabaseException
	{
logger.entering();


	try
		{
		Sql sql = new Sql( 200 );
		sql.append( " where " );
		sql.appendEqual( "MacroID",macroID );

		// A variableID of zero or less leaves the filter on MacroID alone, so every variable link
		// of the macro is deleted.
		if (variableID > 0)
			{
			sql.append( " and " );
			sql.appendEqual( "VariableID",variableID );
			}

		Connection conn = connMgr.getFreeConnectionFromPool( poolName );

		try
			{
			// The cache is updated only when at least one row was removed. It receives the same
			// variableID, including zero or negative values.
			if (repo.delete( conn,"HBRMacroVarLink", sql ) != 0)
				{
				MacroVariableLinkCache cache = getVarCache( poolName );

				if (cache != null && cache.isEnabled( poolName ))
					{
					cache.linkDeleted( macroID,variableID );
					}
				}
			}
		finally
			{
			connMgr.closeConnection( conn );
			}
		}
	catch (Exception ex)
		{
		// Every exception, not only SQLException, is wrapped as DB035 with the last SQL text.
		throw (new DatabaseException( "DB035",repo.getLastSql(), ExceptionSeverity.WARNING,ex,logger.getLogger() ));
		}
	finally
		{
	logger.exiting();
		}
	}




/** obtains list of macros used by this macro */
public MacroBean[] getMacrosInMacro ( int macroID )
	throws ConnectionException, DatabaseException, ConfigurationException, DataException
	{
// Lists the child macros linked under the given parent, resolved to MacroBeans and sorted.
logger.entering();


		try
		{
		ArrayList relations = new ArrayList();

		ArrayList links = new ArrayList();

		MacroMacroLinkCache cache = getLinkCache();

		if (cache != null && cache.isEnabled( poolName ))
			{
			// The cache fills the local links list in place, with the same DBMacroMacroLink
			// entries that the SQL branch builds.
			cache.getLinks( macroID,links );
			}
		else
			{
			Connection conn = connMgr.getFreeConnectionFromPool( poolName );

			Statement stmt = null;

			try
				{
				stmt = conn.createStatement();

				// Fallback path: selects HBRMacMacLink rows whose ParentMacroID matches.
				ResultSet rset = repo.select( stmt, "HBRMacMacLink", DBMacroMacroLink.Columns,
						getIdFilter( "ParentMacroID",macroID ) );

				while (rset.next())
					{
					DBMacroMacroLink mml = new DBMacroMacroLink( poolName,0,0 );

					mml.readDB( rset,1 );
					
					links.add( mml );
					}
				}
			finally
				{
				releaseConnection( stmt,conn );
				}
			}

		MacroBeansCache macroCache = getBeansCache();

		for (Iterator iter = links.iterator(); iter.hasNext();)
			{
			int childID = ( (DBMacroMacroLink) iter.next() ).getChildMacroID();

			// When the macro bean cache is enabled, children are browsed through this instance.
			// Otherwise a fresh DBMacros on the same pool does the lookup.
			if (macroCache.isEnabled( poolName ))
				{
				if (getMacroForBrowsing( childID ) != null)
					relations.add(  getMacroForBrowsing( childID));
				}
			else
				{
				MacroBean mb = new DBMacros(poolName).getMacroForBrowsing( childID );

				if (mb != null)
					relations.add( mb );
				}
			}
		
		links.clear();
		
		Collections.sort( relations );

		return ( (MacroBean[]) relations.toArray( new MacroBean[0] ) );
		}
	catch (SQLException ex)
		{
		throw (new DatabaseException( "DB035",repo.getLastSql(), ExceptionSeverity.WARNING,ex,logger.getLogger() ));
		}
	finally
		{
	logger.exiting();
		}
	}


public void addMacroToMacro ( int macroID, int childMacroID )
	throws ConnectionException, DatabaseException, ConfigurationException
	{
logger.entering();


	try
		{
		Connection conn = connMgr.getFreeConnectionFromPool( poolName );

		PreparedStatement pstmt = null;

		try
			{
			pstmt = repo.prepareInsert( conn, "HBRMacMacLink", DBMacroMacroLink.Columns );

			// Parent first, then child, the same order that deleteMacroFromMacro filters on.
			DBMacroMacroLink mml = new DBMacroMacroLink( poolName,macroID,childMacroID );

			mml.updateDB( pstmt,1 );

			// The link cache is updated inside the try, before the statement is closed, and only
			// if updateDB returned without throwing.
			MacroMacroLinkCache cache = getLinkCache();

			if (cache != null && cache.isEnabled( poolName ))
				{
				cache.linkAdded( mml );
				}
			}
		finally
			{
			if (pstmt != null)
				pstmt.close();

			connMgr.closeConnection( conn );
			}
		}
	catch (SQLException ex)
		{
		throw (new DatabaseException( "DB035",repo.getLastSql(), ExceptionSeverity.WARNING,ex,logger.getLogger() ));
		}
	finally
		{
	logger.exiting();
		}
	}


public void deleteMacroFromMacro ( int macroID, int childMacroID )
	throws ConnectionException, DatabaseException
	{
logger.entering();


	try
		{
		Sql sql = new Sql( 200 );
		sql.append( " where " );
		sql.appendEqual( "ParentMacroID",macroID );

		// A childMacroID of zero or less removes every child link of the parent macro, not a single
		// link.
		if (childMacroID > 0)
			{
			sql.append( " and " );
			sql.appendEqual( "ChildMacroID",childMacroID );
			}

		Connection conn = connMgr.getFreeConnectionFromPool( poolName );

		try
			{
			// The cache is notified only when the delete removed rows, and receives childMacroID
			// unchanged.
			if (repo.delete( conn,"HBRMacMacLink", sql ) != 0)
				{
				MacroMacroLinkCache cache = getLinkCache();

				if (cache != null && cache.isEnabled( poolName ))
					{
					cache.linkDeleted( macroID,childMacroID );
					}
				}
			}
		finally
			{
			connMgr.closeConnection( conn );
			}
		}
	catch (Exception ex)
		{
		throw (new DatabaseException( "DB035",repo.getLastSql(), ExceptionSeverity.WARNING,ex,logger.getLogger() ));
		}
	finally
		{
	logger.exiting();
		}
	}


//
// metadata methods
//


@Override
public String getTableName ()
	{
	// This table name is also the key that getMacrosCache uses to find the macro bean cache.
	return( "HBRMacros" );
	}


@Override
public Object[] getTableColumns ()
	{
	return( DBMacro.Columns );
	}


@Override
public Object[] getUpdateColumns ()
	{
	return( DBMacro.UpdateColumns );
	}


@Override
public String getProcName ()
	{
	// Procedure name reported to the DBTable base class for this table.
	return( "AddMacro" );
	}


@Override
public RepoObjTypes getRepositoryObjectType ()
	{
	return( RepoObjTypes.Macros );
	}


/**
 * Takes the table's default cache from DBTable and casts it to the macro bean cache.
 */
private MacroBeansCache getBeansCache ()
	{
	return( (MacroBeansCache) getCache() );
	}


private MacroMacroLinkCache getLinkCache ()
	{
	// Looks up the macro-to-macro link cache by its table name, HBRMacMacLink.
	return( (MacroMacroLinkCache) getCache( "HBRMacMacLink" ) );
	}


/**
 * Static so that other classes can reach the variable link cache for a pool without creating a
 * DBMacros.
 */
public static MacroVariableLinkCache getVarCache ( String poolName )
	{
	return( (MacroVariableLinkCache) DBTable.getCache( poolName,"HBRMacroVarLink" ) );
	}


/**
 * Static lookup of the macro bean cache by pool, keyed by the same table name that getTableName
 * returns.
 */
public static MacroBeansCache getMacrosCache ( String poolName )
	{
	return( (MacroBeansCache) DBTable.getCache( poolName,"HBRMacros" ) );
	}


}
