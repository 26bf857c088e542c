package com.brinera.hbr.db;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.brinera.hbr.admin.AdminManagerClientTest.bean;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.excp.ConnectionException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pooled connections every repository job takes: a pool of one connection with a 1 s wait,
 * on a repository with the full schema.
 */
public class ConnectionPoolTest
{
  private static final String POOL = "hbr_pool_one";
  private static Repository repo;
  private static HBRDBConnectionHandler connMgr;

  @BeforeClass
  public static void setUp() throws Throwable
  {
    TestRepository.create("hbr_pool");
    Properties props = DBAdminManager.getConfigProps(bean("hbr_pool", 0));
    props.setProperty("maxconn", "1");
    props.setProperty("timeout", "1000");
    repo = RepositoryManager.createRepository(POOL, props);
    connMgr = repo.getConnMgr();
  }

  /** A caller waiting for the only connection gets it as soon as it is closed. */
  @Test
  public void waiterGetsReleasedConnection() throws Exception
  {
    final Connection held = connMgr.getFreeConnectionFromPool(POOL);
    new Thread() {
      public void run() {
        try {
          sleep(200);
        } catch (InterruptedException e) {
        }
        connMgr.closeConnection(held);
      }
    }.start();
    Connection next = connMgr.getFreeConnectionFromPool(POOL);
    connMgr.closeConnection(next);
  }

  /** selectMax leaves the caller's connection checked out: the pool has none to give meanwhile. */
  @Test
  public void selectMaxKeepsConnection() throws Exception
  {
    Connection con = connMgr.getFreeConnectionFromPool(POOL);
    try {
      repo.selectMax(con, "HBRRules", "ID");
      try {
        connMgr.closeConnection(connMgr.getFreeConnectionFromPool(POOL));
        fail("the connection in use was handed out again");
      } catch (ConnectionException e) {
        // DB010: none free within the wait
      }
    } finally {
      connMgr.closeConnection(con);
    }
  }

  /** A driver error on a pooled connection reaches the caller as the SQLException it is. */
  @Test
  public void driverErrorIsSQLException() throws Exception
  {
    Connection con = connMgr.getFreeConnectionFromPool(POOL);
    try {
      con.rollback(); // refused under auto-commit
      fail("rollback under auto-commit accepted");
    } catch (SQLException e) {
      assertTrue(con.getAutoCommit());
    } finally {
      connMgr.closeConnection(con);
    }
  }
}
