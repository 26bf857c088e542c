/*
 * Forwards access-control requests (user-object access filters, locations, clusters and
 * launch-location checks) to an AccessControlManager chosen once in the constructor by reflection.
 * Each public method wraps a single delegate call in entering/exiting log calls and returns the
 * delegate's result unchanged. The only local work is splitting a flattened connection string into
 * an array before adding or deleting a location by name. The constructor must complete before any
 * method is used, because every method dereferences the acMgr it sets.
 */
package com.brinera.hbr.api;

import com.brinera.hbr.beans.AccessObjBean;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.AccessControlManager;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.InvalidLocationException;

public class AccessControlManagerClient {

   /**
    * One logger shared by all instances.
    */
   private static final HBRLogger logger = HBRLogger.getLogger( AccessControlManagerClient.class.getName() );

   /**
    * Stays null unless the constructor loads an implementation; after that it is never reassigned.
    */
   private AccessControlManager acMgr = null;

   private User user;

   /**
    * isLocal selects which implementation class is loaded. Loading by name means that class only
    * has to be present on the classpath at run time.
    */
   public AccessControlManagerClient( User user, boolean isLocal )
   {
      logger.entering();

      this.user = user;

      try
      {
         if ( isLocal )
         {
            acMgr = (AccessControlManager) Class.forName( "com.brinera.hbr.core.AccessControlManagerServer" ).newInstance();
         }
         else
         {
            logger.logInfoMsg( "Instantiating AccessControlManagerServerRemote" );
            // The remote variant is created the same way as the local one, through a no-argument
            // constructor.
            acMgr = (AccessControlManager) Class.forName( "com.brinera.hbr.core.AccessControlManagerServerRemote" )
                  .newInstance();
         }
      }
      catch ( ClassNotFoundException e )
      {
         // The constructor declares no checked exceptions, so each reflective failure is rethrown
         // wrapped in the unchecked ExceptionAdapter. No exit is logged on this path.
         throw new ExceptionAdapter( e );
      }
      catch ( InstantiationException e )
      {
         throw new ExceptionAdapter( e );
      }
      catch ( IllegalAccessException e )
      {
         throw new ExceptionAdapter( e );
      }

      // Reached only when loading and instantiation both succeeded.
      logger.exiting();
   }

   public UserObjAccessFilter[] getUserObjAccess( UserObjAccessFilter usrObjFilter )
   {
      logger.entering();

      UserObjAccessFilter[] r = acMgr.getUserObjAccess( usrObjFilter );

      logger.exiting();
      return r;
   }

   public void addUserObjAccessFilter( UserObjAccessFilter[] filters )
   {
      logger.entering();

      acMgr.addUserObjAccess( filters );

      logger.exiting();
   }

   public void deleteUserObjAccessFilter( UserObjAccessFilter[] filters )
   {
      logger.entering();

      acMgr.deleteUserObjAccess( filters );

      logger.exiting();
   }

   public LocationBean addLocation( String name )
   {
      logger.entering();

      // The same string serves twice: it is passed on as the location name, and its unflattened
      // fields are passed as the connection info.
      String[] connInfo = ConnectionInfoBean.unflattenConnectionString( name );
      LocationBean r = acMgr.addLocation( name, connInfo );

      logger.exiting();
      return r;
   }

   public void deleteLocation( int locationId )
   {
      logger.entering();

      acMgr.deleteLocation( locationId );

      logger.exiting();
   }

   public void deleteLocationWithLoc( String name )
   {
      logger.entering();

      // The name is unflattened here exactly as in addLocation, so a string accepted there can be
      // passed here unchanged.
      String[] connInfo = ConnectionInfoBean.unflattenConnectionString( name );
      acMgr.deleteLocationWithLoc( name, connInfo );

      logger.exiting();
   }

   public LocationBean getLocation( int locationId )
   {
      logger.entering();

      LocationBean r = acMgr.getLocation( locationId );

      logger.exiting();
      return r;
   }

   public LocationBean[] getAllLocations()
   {
      logger.entering();

      LocationBean[] r = acMgr.getAllLocations();

      logger.exiting();
      return r;
   }

   /**
    * Unlike addLocation, this method takes connection info that the caller has already split, and
    * does no unflattening itself.
    */
   public LocationBean[] getAllLocationsWithLoc( String name, String[] connInfo )
   {
      logger.entering();

      LocationBean[] r = acMgr.getAllLocationsWithLoc( name, connInfo );

      logger.exiting();
      return r;
   }

   /**
    * InvalidLocationException from the delegate propagates unchanged. Because nothing catches it,
    * the exiting log call is skipped when it is thrown.
    */
   public void validateLaunchLocations( int userId, int accessLevel, ConnectionInfoBean[] connInfo )
                                       throws InvalidLocationException
   {
      logger.entering();
      acMgr.validateLaunchLocations( userId, accessLevel, connInfo );
      logger.exiting();

   }

   public AccessObjBean[] getUserAccessInfo( String username, int accessLevel )
   {
      logger.entering();
      AccessObjBean[] r = acMgr.getUserAccessInfo( username, accessLevel );
      logger.exiting();
      return r;
   }

   public CoreBean[] getCoreBeansForLocID( int locId )
   {
      logger.entering();
      CoreBean[] r = acMgr.getCoreBeansForLocID( locId );
      logger.exiting();
      return r;
   }

   public LocationBean addCluster( String clusterName )
   {
      logger.entering();

      LocationBean r = acMgr.addCluster( clusterName );

      logger.exiting();
      return r;
   }

   public LocationBean getCluster( int clusterID )
   {
      logger.entering();

      LocationBean r = acMgr.getCluster( clusterID );

      logger.exiting();
      return r;
   }

   /**
    * Same lookup as getCluster(int), but by name instead of by id.
    */
   public LocationBean getCluster( String clusterName )
   {
      logger.entering();

      LocationBean r = acMgr.getCluster( clusterName );

      logger.exiting();
      return r;
   }

   public LocationBean[] getLocsInCluster( int clusterID )
   {
      logger.entering();

      LocationBean[] r = acMgr.getLocsInCluster( clusterID );

      logger.exiting();
      return r;
   }

   public LocationBean[] getAllClusters()
   {
      logger.entering();

      LocationBean[] r = acMgr.getAllClusters();

      logger.exiting();
      return r;
   }

   public void addLocsToCluster( int clusterID, LocationBean[] locs )
   {
      logger.entering();

      acMgr.addLocsToCluster( clusterID, locs );

      logger.exiting();
   }

   public void deleteClusterWithID( int clusterID )
   {
      logger.entering();

      acMgr.deleteClusterWithID( clusterID );

      logger.exiting();
   }

   public void deleteClusterWithName( String clusterName )
   {
      logger.entering();

      acMgr.deleteClusterWithName( clusterName );

      logger.exiting();
   }

   /**
    * Mirrors addLocsToCluster: the same cluster id and location array shape, handed to the
    * delegate for removal.
    */
   public void deleteLocsFromCluster( int clusterID, LocationBean[] locs )
   {
      logger.entering();

      acMgr.deleteLocsFromCluster( clusterID, locs );

      logger.exiting();
   }
}
