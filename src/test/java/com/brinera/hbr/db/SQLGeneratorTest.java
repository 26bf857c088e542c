package com.brinera.hbr.db;

import static org.junit.Assert.assertEquals;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.admin.AdminManagerClientTest;
import com.brinera.hbr.registry.HBRRegistryMigratorTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * SQLGenerator.main writes HBR_MYSQL.sql into the working directory from the configured
 * database type alone (the configured server is not reachable). Its CREATE statements then build
 * the whole schema on MariaDB.
 */
public class SQLGeneratorTest
{
  @Test
  public void mainWritesMySQLScript() throws Exception
  {
    File home = new File("target/hbr-home-sqlgen").getAbsoluteFile();
    Properties p = new Properties();
    p.setProperty("HBR.dbtype", "5");
    p.setProperty("HBR.driverclass", "com.mysql.cj.jdbc.Driver");
    p.setProperty("HBR.url", "jdbc:mysql://127.0.0.1:1/none");
    p.setProperty("HBR.user", "hbr");
    p.setProperty("HBR.password", "");
    HBRRegistryMigratorTest.write(new File(home, "HBRServer.properties"), p);
    System.setProperty("HBR_HOME", home.getPath());
    System.setProperty("HBR_LOCAL_SERVER", "true");

    File script = new File("HBR_MYSQL.sql");
    script.delete();
    SQLGenerator.main(new String[0]);
    String sql;
    try {
      sql = new String(Files.readAllBytes(script.toPath()), StandardCharsets.ISO_8859_1);
    } finally {
      script.delete();
    }

    TestRepository.createDatabase("hbr_sqlgen");
    // statements end at a line holding only the terminator; the drops find no table here
    String[] statements = sql.split("\\R;\\R");
    List run = new ArrayList();
    for (int i = 0; i < statements.length; i++) {
      String s = statements[i].trim();
      if (s.length() > 0 && !s.startsWith("drop table"))
        run.add(s);
    }
    AdminManagerClientTest.sql("hbr_sqlgen", (String[]) run.toArray(new String[0]), null);
    assertEquals("24", AdminManagerClientTest.rows("hbr_sqlgen",
        "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = 'hbr_sqlgen'"));
  }
}
