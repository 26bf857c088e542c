package com.brinera.hbr;

import com.brinera.hbr.api.ClientSessionManager;
import com.brinera.hbr.api.SessionClient;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.db.DBAdminManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * Test support: a repository on the MariaDB that .ci/services starts on 127.0.0.1:3306.
 */
public class TestRepository
{
  public static final String SERVER_URL = "jdbc:mysql://127.0.0.1:3306/";

  /** Drops and creates the database, without a schema. */
  public static void createDatabase(String dbName) throws Exception
  {
    Connection con = DriverManager.getConnection(SERVER_URL, "hbr", "");
    try {
      Statement st = con.createStatement();
      st.executeUpdate("DROP DATABASE IF EXISTS " + dbName);
      st.executeUpdate("CREATE DATABASE " + dbName);
      st.close();
    } finally {
      con.close();
    }
  }

  /**
   * Makes HBR_HOME (target/hbr-home-&lt;dbName&gt;) with HBRServer.properties pointing at a new
   * database dbName, loads it as the server configuration and creates the repository schema
   * with its first rows. Returns HBR_HOME.
   */
  public static File create(String dbName) throws Throwable
  {
    createDatabase(dbName);
    File home = new File("target/hbr-home-" + dbName).getAbsoluteFile();
    home.mkdirs();
    Properties p = new Properties();
    InputStream in = TestRepository.class.getResourceAsStream("/HBRServer.properties");
    p.load(in);
    in.close();
    p.setProperty("HBR.url", SERVER_URL + dbName);
    p.setProperty("HBR.catalog", dbName);
    OutputStream out = new FileOutputStream(new File(home, "HBRServer.properties"));
    p.store(out, null);
    out.close();
    System.setProperty("HBR_HOME", home.getPath());
    ConfigurationManager.initServer(false);
    DBAdminManager.setupDatabase(home.getPath(), 5, SERVER_URL + dbName, "HBRAPP", dbName, "hbr", "");
    return home;
  }

  /** Logs admin in to the local server; the session is bound to this thread. */
  public static SessionClient login() throws Exception
  {
    ClientSessionManager.setLocal(true);
    SessionBean sb = new SessionBean();
    sb.setUserName("admin");
    sb.setPassword("password");
    sb.setEasAdmin(true);
    return ClientSessionManager.getInstance().authenticateUser(sb, true, false);
  }
}
