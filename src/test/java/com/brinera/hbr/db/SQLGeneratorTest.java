package com.brinera.hbr.db;

import static org.junit.Assert.assertEquals;

import com.brinera.hbr.TestRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/**
 * P7: SQLGenerator.main writes HBR_MYSQL.sql into the working directory from the configured
 * database type alone (the configured server is not reachable). Its CREATE statements then build
 * the whole schema on MariaDB.
 */
public class SQLGeneratorTest
{
  @Test
  public void mainWritesMySQLScript() throws Exception
  {
    File home = new File("target/hbr-home-sqlgen").getAbsoluteFile();
    home.mkdirs();
    Properties p = new Properties();
    p.setProperty("HBR.dbtype", "5");
    p.setProperty("HBR.driverclass", "com.mysql.cj.jdbc.Driver");
    p.setProperty("HBR.url", "jdbc:mysql://127.0.0.1:1/none");
    p.setProperty("HBR.user", "hbr");
    p.setProperty("HBR.password", "");
    OutputStream out = new FileOutputStream(new File(home, "HBRServer.properties"));
    p.store(out, null);
    out.close();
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
    Connection con = DriverManager.getConnection(TestRepository.SERVER_URL + "hbr_sqlgen", "hbr", "");
    try {
      Statement st = con.createStatement();
      // statements end at a line holding only the terminator; the drops find no table here
      String[] statements = sql.split("\\R;\\R");
      int creates = 0;
      for (int i = 0; i < statements.length; i++) {
        String s = statements[i].trim();
        if (s.length() > 0 && !s.startsWith("drop table")) {
          st.executeUpdate(s);
          if (s.startsWith("CREATE TABLE"))
            creates++;
        }
      }
      assertEquals(24, creates);
      ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = 'hbr_sqlgen'");
      rs.next();
      assertEquals(24, rs.getInt(1));
    } finally {
      con.close();
    }
  }
}
