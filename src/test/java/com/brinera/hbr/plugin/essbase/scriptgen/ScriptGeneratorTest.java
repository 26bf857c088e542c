package com.brinera.hbr.plugin.essbase.scriptgen;

import com.brinera.hbr.TestRepository;
import com.brinera.hbr.api.ClientSessionManager;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.graphical.IWriteSal;
import com.brinera.hbr.plugin.essbase.EssbaseLanguage;
import com.brinera.hbr.plugin.essbase.EssbaseMetadata;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataDBElement;

import org.junit.Test;

public class ScriptGeneratorTest
{
  @Test
  public void main() throws Throwable
  {
    TestRepository.create("hbr_scriptgen");
    ClientSessionManager.setLocal(true);
    SessionBean admin = new SessionBean();
    admin.setUserName("admin");
    admin.setEasAdmin(true);
    ClientSessionManager.getInstance().authenticateUser(admin, true, false);
    ConnectionInfoBean cib = new ConnectionInfoBean();
    cib.setUserName("admin");
    cib.setPassword("password");
    cib.setConnectString(new String[] { "Essbase", "localhost", "Sample", "Basic" });
    String[] sals = {
      "destination D1={\"Budget\", \"Jan\"};\nD1 = 3 3;\n",
      "destination D1={\"Budget\", \"Jan\"};\nD1 = 3;\n",
    };
    for (int i = 0; i < sals.length; i++) {
      final String sal = sals[i];
      EssbaseMetadata md = EssbaseLanguage.getMetaDataMgr(cib);
      md.connect(cib);
      String[] script = new String[1], errors = new String[1];
      int[] line = new int[1];
      new ScriptGenerator().Generate(md, (EssbaseMetadataDBElement) md.getConnectedRootElement(cib.getFlattenedConnectionString()), sal, script, errors, line);
      System.out.println("SAL " + sal + "=>\n" + script[0] + "ERR[" + errors[0] + "] line " + line[0]);
    }
    System.out.println("CS " + EssbaseLanguage.getCalcScript(new IWriteSal() { public String getSalCode() { return "destination D1={\"Budget\", \"Jan\"};\nD1 = 3;\n"; } }, cib, null, null));
  }
}
