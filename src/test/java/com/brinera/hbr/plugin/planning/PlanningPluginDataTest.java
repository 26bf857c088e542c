package com.brinera.hbr.plugin.planning;

import static org.junit.Assert.assertEquals;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.thin.HBRServerKey;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.core.PluginDataManager;

import org.junit.Test;

/**
 * The planning applications a server registers are kept in the repository; a server reads
 * those there at its start, and its refresh thread those registered later, so that the planning
 * plugin maps their locations.
 */
public class PlanningPluginDataTest
{
  private static HBRServerKey key(String app, String port, String olapServer)
  {
    HBRServerKey key = new HBRServerKey();
    key.setPluginData("plnhost", port, app, olapServer, "admin", "password");
    return key;
  }

  @Test
  public void registeredApplicationsAreReadBackFromTheRepository() throws Throwable
  {
    TestRepository.create("hbr_plndata");
    System.setProperty("PLUGIN_DATA_REFRESH_RATE", "1500");
    new PluginDataManager().persistPluginData(key("PlnA", "11411", "olapA"), "Planning");

    // the server starts: the admin login builds the session manager and its plugin data manager
    CacheManager.init(true);
    TestRepository.login();

    PlanningLanguage planning = new PlanningLanguage();
    assertEquals("Essbase/olapA/PlnA/Plan1", planning.convertLocation("Planning/plnhost/PlnA/Plan1"));

    // another server registers an application (entry times are kept to the second)
    Thread.sleep(1100);
    new PluginDataManager().persistPluginData(key("PlnB", "11412", "olapB"), "Planning");
    String mapped = null;
    for (int i = 0; i < 60 && mapped == null; i++)
    {
      Thread.sleep(100);
      try
      {
        mapped = planning.convertLocation("Planning/plnhost/PlnB/Plan1");
      }
      catch (RuntimeException notYet)
      {
        // CONN008 until the refresh has read the row
      }
    }
    assertEquals("Essbase/olapB/PlnB/Plan1", mapped);
  }
}
