package com.brinera.hbr.core;

import com.brinera.hbr.beans.PluginData;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.excp.LoginException;
import com.brinera.hbr.excp.ServerConnectException;

import java.io.IOException;

/*
 * Interface for interaction with the server from the user's perspective.
 */
public interface HBRSessionInterface {
  /**
   * Puts SessionBean inside.
   */
  public void init(SessionBean sBean);

  /**
   * Returns an array of Language implementers.
   */
  public String[] getLanguageImpl();

  /**
   * Returns an array of Metadata implementers.
   */
  public String[] getMetadataImpl();

  /**
   * Returns an array of Execution implementers.
   */
  public String[] getExecutionImpl();

  /**
   * Adds plugin data
   */
  public void addPluginTypeData(String type, PluginData data);

  /**
   * Add the connection status listener for the plugin
   */
  public void addConnStatusListener();

  /**
   * Ping the server.
   */
  public void pingServer() throws ServerConnectException,
      LoginException, IOException;

  /**
   * Synchronize all users.
   */
  public void syncUsers();
}
