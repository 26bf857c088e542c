package com.brinera.hbr.core;

import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBRoles;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.NotEditableException;

/**
 *
 * <p>Description: The <b>RoleManagerServer</b> class implements the {@link RoleManager} interface
 * reading information
 * about roles from a database repository.</p>
 *
 * @see com.brinera.hbr.beans.RoleBean
 * @see com.brinera.hbr.core.RoleManager
 * @see com.brinera.hbr.core.AccessControlManager
 */
public class RoleManagerServer
  implements RoleManager
{
  /**Handle to an instance of the HBR logger specifically setup for this class*/
  private static final HBRLogger logger =
    HBRLogger.getLogger(RoleManagerServer.class);
  /**Handle to the instance of the <i>DBRroles</i> class used for database access*/
  private DBRoles dbRoleMgr = null;
  /**
   * This is held only so that setPoolName keeps it on the same pool as dbRoleMgr; none of the
   * lookups in this class use it.
   */
  private AccessControlManagerServer acMgr = null;

  /**
  * <i>No argument</i> constructor for a role manager uses the default
  * connection pool from the configuration
  *
  */
  public RoleManagerServer()
  {
    // A null pool name makes the other constructor fall back to the configured default pool.
    this(null);
  }
  
  /**
  * This constructor is used to create an instance of a repository
  * object reader for a specific database
  *
  * @param poolName <b>String</b> name containing the name of the connection pool to use
  */
  public RoleManagerServer( String poolName )
  {
    logger.entering();
    // Any failure here is logged as CORE303 and swallowed, so construction always completes.
    // DBRoles is built first: if it throws, both delegates stay null, and if only
    // AccessControlManagerServer throws, acMgr alone stays null.
    try
    {
      if( poolName == null )
      {
        poolName = ConfigurationManager.getDefaultPoolName();
      }
      // Both delegates are given the same pool name.
      this.dbRoleMgr = new DBRoles(poolName);
      this.acMgr = new AccessControlManagerServer(poolName);
      
    }
    catch (Exception ex)
    {
      logger.warning("CORE303", new String[]{ex.getLocalizedMessage()});
      logger.logStackTrace(ex);
    }
    finally
    {
      logger.exiting();
    }
  }


  /**
   * This method returns all {@link com.brinera.hbr.beans.SecurityCoreBean} type objects in the access control
   * repository that meet the filter requirements
   *
   * @param filter <b>FilterBean</b> filter used to return core info for filtered roles
   * @throws ExceptionAdapter wrapping a CoreException
   * @return <b>SecurityCoreBean</b> array of core information objects for all roles
   */
  public SecurityCoreBean[] getCoreInfoForRoles( FilterBean filter)
  {
    logger.entering();

    // CORE045 is raised with no message tokens, since a filter has no single name to report.
    String[] tokens = null;
    SecurityCoreBean[] empty = new SecurityCoreBean[0];

    // Checked repository exceptions are wrapped in the unchecked ExceptionAdapter so this method
    // fits the interface, which declares none. Any other runtime exception passes through
    // unwrapped.
    try
    {
      // The array is returned exactly as DBRoles gives it, with no filtering or defaulting in this
      // method.
      return this.dbRoleMgr.getRoles(filter);
    }
    catch (ConnectionException ex)
    {
      logger.warningExit("CORE045", tokens);
      throw new ExceptionAdapter(new CoreException("CORE045", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (DatabaseException ex)
    {
      logger.warningExit("CORE045", tokens);
      throw new ExceptionAdapter(new CoreException("CORE045", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (ConfigurationException ex)
    {
      logger.warningExit("CORE045", tokens);
      throw new ExceptionAdapter(new CoreException("CORE045", tokens, ExceptionSeverity.WARNING, ex));
    }
    finally
    {
      // This runs on every path, so a failed call logs both warningExit and exiting.
      logger.exiting();
    }
  }

  /**
   * This method returns a {@link com.brinera.hbr.beans.RoleBean} for a specified role name.
   *
   * @param roleName <b>String</b> the name of the desired role.
   * @throws ExceptionAdapter wrapping a CoreException
   * @return <b>RoleBean</b> role specified
   */
  public RoleBean getRole( String roleName )
  {
    logger.entering();
    RoleBean result = null;
    
    // The role name becomes the message token, so the logged and thrown CORE046 text identifies
    // the role.
    String[] tokens = new String[]{roleName};
    
    try
    {
      return this.dbRoleMgr.getRole(roleName);
    }

    catch (ConnectionException ex)
    {
      logger.warningExit("CORE046", tokens);
      throw new ExceptionAdapter(new CoreException("CORE046", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (DataException ex)
    {
      logger.warningExit("CORE046", tokens);
      throw new ExceptionAdapter(new CoreException("CORE046", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (DatabaseException ex)
    {
      logger.warningExit("CORE046", tokens);
      throw new ExceptionAdapter(new CoreException("CORE046", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (ConfigurationException ex)
    {
      logger.warningExit("CORE046", tokens);
      throw new ExceptionAdapter(new CoreException("CORE046", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (NotEditableException ex)
    {
      logger.warningExit("CORE046", tokens);
      throw new ExceptionAdapter(new CoreException("CORE046", tokens, ExceptionSeverity.WARNING, ex));
    }
    finally
    {
      logger.exiting();
    }
  }

  /**
   * This method returns a {@link com.brinera.hbr.beans.RoleBean} for a specified role name.
   *
   * @param roleName <b>String</b> the name of the desired role.
   * @throws ExceptionAdapter wrapping a CoreException
   * @return <b>RoleBean</b> role specified
   */
  public RoleBean getRoleByName( String roleName )
  {
    logger.entering();
    RoleBean result = null;
    
    String[] tokens = new String[]{roleName};
    
    try
    {
      // This is the same lookup as getRole. Only the failure key differs, CORE129 instead of
      // CORE046.
      return this.dbRoleMgr.getRole(roleName);
    }

    catch (ConnectionException ex)
    {
      logger.warningExit("CORE129", tokens);
      throw new ExceptionAdapter(new CoreException("CORE129", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (DataException ex)
    {
      logger.warningExit("CORE129", tokens);
      throw new ExceptionAdapter(new CoreException("CORE129", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (DatabaseException ex)
    {
      logger.warningExit("CORE129", tokens);
      throw new ExceptionAdapter(new CoreException("CORE129", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (ConfigurationException ex)
    {
      logger.warningExit("CORE129", tokens);
      throw new ExceptionAdapter(new CoreException("CORE129", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (NotEditableException ex)
    {
      logger.warningExit("CORE129", tokens);
      throw new ExceptionAdapter(new CoreException("CORE129", tokens, ExceptionSeverity.WARNING, ex));
    }
    finally
    {
      logger.exiting();
    }
  }


  /**
   * This method returns an {@link UserBean} array containing a UserBean for every user that
   * is a  member of a the name role.
   *
   * 
   * @param roleName <b>String</b> the name of the role for the desired users.
   * @throws ExceptionAdapter wrapping a CoreException
   * @return <b>UserBean</b> array of users in a role
   */
  public UserBean[] getUsersInRole( String roleName )
  {
    logger.entering();
    
    // Failures of every kind are reported under the one key CORE049 with the role name as token.
    // The original cause stays attached to the CoreException.
    String[] tokens = new String[]{roleName};
    UserBean[] empty = new UserBean[0];
    
    try
    {
      return this.dbRoleMgr.getUsersInRole(roleName);
    }
    catch (ConnectionException ex)
    {
      logger.warningExit("CORE049", tokens);
      throw new ExceptionAdapter(new CoreException("CORE049", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (DatabaseException ex)
    {
      logger.warningExit("CORE049", tokens);
      throw new ExceptionAdapter(new CoreException("CORE049", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (ConfigurationException ex)
    {
      logger.warningExit("CORE049", tokens);
      throw new ExceptionAdapter(new CoreException("CORE049", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (DataException ex)
    {
      logger.warningExit("CORE049", tokens);
      throw new ExceptionAdapter(new CoreException("CORE049", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (NotEditableException ex)
    {
      logger.warningExit("CORE049", tokens);
      throw new ExceptionAdapter(new CoreException("CORE049", tokens, ExceptionSeverity.WARNING, ex));
    }
    finally
    {
      logger.exiting();
    }
  }

  
  /**
   * This method returns an array of {@link HBRTasks} objects associated with the role.
   *
   * 
   * @param roleName <b>String</b> name of the role
   * @throws ExceptionAdapter wrapping a CoreException
   * @return <b>HBRTasks</b> array of tasks in the role
   */
  public HBRTasks[] getTasksInRole( String roleName )
  {
    logger.entering();
    // This uses the same exception mapping as getUsersInRole, under CORE139.
    String[] tokens = new String[]{roleName};
    HBRTasks[] empty = new HBRTasks[0];

    try
    {
      return this.dbRoleMgr.getTasksInRole(roleName);
    }
    catch (ConnectionException ex)
    {
      logger.warningExit("CORE139", tokens);
      throw new ExceptionAdapter(new CoreException("CORE139", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (DatabaseException ex)
    {
      logger.warningExit("CORE139", tokens);
      throw new ExceptionAdapter(new CoreException("CORE139", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (ConfigurationException ex)
    {
      logger.warningExit("CORE139", tokens);
      throw new ExceptionAdapter(new CoreException("CORE139", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (DataException ex)
    {
      logger.warningExit("CORE139", tokens);
      throw new ExceptionAdapter(new CoreException("CORE139", tokens, ExceptionSeverity.WARNING, ex));
    }
    catch (NotEditableException ex)
    {
      logger.warningExit("CORE139", tokens);
      throw new ExceptionAdapter(new CoreException("CORE139", tokens, ExceptionSeverity.WARNING, ex));
    }
    finally
    {
      logger.exiting();
    }
  }

  /**Sets the name of the connection pool used by the access control manager
  * and the database role reader.
  * 
  * @param newPoolName <b>String</b> name of the connection pool to use
  */
  public void setPoolName(String newPoolName)
  {
    // A null name is ignored, which leaves both delegates on their current pool. Each delegate is
    // checked separately because the constructor may have left either one null.
    if( newPoolName != null )
    {
      if( this.acMgr != null )
      {
        this.acMgr.setPoolName(newPoolName);
      }
      if( this.dbRoleMgr != null )
      {
        this.dbRoleMgr.setPoolName(newPoolName); 
      }
    }
  }


}
