package com.brinera.hbr.registry;

import static org.junit.Assert.assertEquals;

import com.brinera.hbr.common.ConfigurationManager;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

/**
 * Server settings in the embedded mode (HBR_MODE 1): the web application is the Default_HBR of
 * the product. The administration services product names none that exists, so the business rules
 * product's is taken.
 */
public class RegistryManagerEmbeddedTest
{
  @Test
  public void fallsBackToTheBusinessRulesProduct() throws Exception
  {
    File registry = new File("target/c16/registry-embedded.properties").getAbsoluteFile();
    Properties r = new Properties();
    r.setProperty("aas.type", "ESSBASE_ADMINISTRATION_SERVICES_PRODUCT");
    r.setProperty("aas.p.Default_HBR", "gone");
    r.setProperty("brp.type", "BUSINESS_RULES_PRODUCT");
    r.setProperty("brp.p.Default_HBR", "lwa");
    r.setProperty("lwa.type", "LOGICAL_WEB_APP");
    r.setProperty("lwa.parent", "brp");
    r.setProperty("lwa.p.url", "http://localhost:10080/hbr");
    r.setProperty("lwa.p.css_refresh", "20");
    HBRRegistryMigratorTest.write(registry, r);
    System.setProperty("hbr.registry.file", registry.getPath());
    ConfigurationManager.setHBR_MODE(1);

    assertEquals("brp", RegistryManager.getBRProductForHP().getId());
    assertEquals("20", RegistryManager.getHBRServerProperties().getProperty("css_refresh"));
  }
}
