/*
 * Checks the XML that HubRegistration.generateXMLForProduct returns by parsing it with the JDK DOM
 * parser and walking its declgroup elements by position. The first four groups each declare the
 * same three roles for one locale. The fifth group holds the association that refers back to those
 * three role ids.
 */
package com.brinera.hbr.config;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The product registration XML, three roles in four locale groups. */
public class HubRegistrationTest
{
  @Test
  public void registrationXmlDeclaresTheRolesPerLocale() throws Exception
  {
    String xml = HubRegistration.generateXMLForProduct();
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

    Element product = (Element) doc.getDocumentElement().getElementsByTagName("product").item(0);
    assertEquals("HBR", product.getAttribute("type"));
    assertEquals("Business Rules", product.getAttribute("name"));

    NodeList groups = doc.getElementsByTagName("declgroup");
    // Five groups: the four locale groups at indexes 0 to 3, then the association group at index
    // 4, which the loop skips and the last block reads.
    assertEquals(5, groups.getLength());
    // The empty string matches a group whose locale attribute is empty or absent, since
    // getAttribute returns "" for a missing attribute.
    String[] locales = { "", "en", "ja", "zh_CN" };
    String[] admin = { "Administrator", "Administrator", "\u7ba1\u7406\u8005", "\u7ba1\u7406\u5458" };
    for (int g = 0; g < 4; g++) {
      Element group = (Element) groups.item(g);
      assertEquals(locales[g], group.getAttribute("locale"));
      NodeList objects = group.getElementsByTagName("object");
      assertEquals(3, objects.getLength());
      for (int o = 0; o < 3; o++) {
        NodeList props = ((Element) objects.item(o)).getElementsByTagName("property");
        // Each object's first property is its role id, numbered from one: object 0 gives HBR:0001
        // and object 2 gives HBR:0003.
        assertEquals("HBR:000" + (o + 1), props.item(0).getTextContent());
      }
      NodeList adminProps = ((Element) objects.item(0)).getElementsByTagName("property");
      // Only the first object, the administrator role, is checked for its second and third
      // properties, which must both equal that locale's entry in admin.
      assertEquals(admin[g], adminProps.item(1).getTextContent());
      assertEquals(admin[g], adminProps.item(2).getTextContent());
    }

    // the role-in-role association refers to the three role ids
    NodeList keys = ((Element) groups.item(4)).getElementsByTagName("keybinding");
    assertEquals(3, keys.getLength());
    for (int k = 0; k < 3; k++) {
      assertEquals("HBR:000" + (k + 1), keys.item(k).getTextContent());
    }
  }
}
