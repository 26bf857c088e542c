package com.brinera.hbr.config;

import com.brinera.cis.config.ApplicationRegistrationInfo;
import com.brinera.cis.config.ApplicationUnregistrationInfo;
import com.brinera.cis.config.IApplicationRegistrationInfo;
import com.brinera.cis.config.IApplicationUnregistrationInfo;
import com.brinera.cis.config.IProductRegistrationInfo;
import com.brinera.cis.config.IProductUnregistrationInfo;
import com.brinera.cis.config.ProductUnregistrationInfo;
import com.brinera.hbr.registry.RegistryManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/*
 * Supplies the product and application registration data for HBR.
 */
public class HubRegistration {

    /**
     * Registration file name set on every application and product record here, both for
     * registration and for unregistration.
     */
    public static String HBR_PRODUCT_FILENAME = "HBR.Product";

    // Name of the product.
    public static String PRODUCT_NAME = "HBR";

    /**
     * Written as the "name" attribute of the product element in the generated XML.
     */
    public static String PRODUCT_DISPLAY_NAME = "Business Rules";

    public static String APPLICATION_DISPLAY_NAME = "Business Rules";

    /**
     * Written as the "description" attribute of the product element.
     */
    public static String PRODUCT_DESCRIPTION = "Business Rules";

    /**
     * Set as the project name on the application registration records only; the unregistration
     * records do not carry it.
     */
    public static String PROJECT_NAME = "Business Rules";

    /**
     * Number of locale passes in generateXMLForProduct, and the index bound for its four role and
     * locale arrays; any value above 4 throws ArrayIndexOutOfBoundsException there.
     */
    public static int TOTAL_LOCALS = 4;

    /**
     * Returns the given array itself, unchanged, so HBR adds no product record to the registration
     * list.
     */
    public static IProductRegistrationInfo[] getProductsList(IProductRegistrationInfo[] productsList) {

        return productsList;
    }

    /**
     * Builds the registration info for the HBR application.
     * @param hbrHome
     * @return
     */
    public static IApplicationRegistrationInfo[] getAppsList(String hbrHome) {
        // The hbrHome argument is only printed to standard output; nothing else in the method
        // reads it.
        System.out.println("HBR Home : " + hbrHome);

        // This name is used both as the display name and as the local id, and the unregistration
        // methods must produce the same local id.
        String hbrAppName = RegistryManager.getHBRAppName();
        ApplicationRegistrationInfo[] contructedAppsList = new ApplicationRegistrationInfo[1];
        contructedAppsList[0] = new ApplicationRegistrationInfo();

        String prodName = PRODUCT_NAME + "-" + "11.1.2.1";
        contructedAppsList[0].setProductName(prodName);
        String appDispName = APPLICATION_DISPLAY_NAME + "-" + hbrAppName;
        contructedAppsList[0].setApplicationDisplayName(hbrAppName);
        contructedAppsList[0].setLocalId(hbrAppName);
        contructedAppsList[0].setProjectName(PROJECT_NAME);
        contructedAppsList[0].setRegistrationFileName(HBR_PRODUCT_FILENAME);
        // The XML is regenerated on every call rather than cached.
        contructedAppsList[0].setRegistrationFileContents(generateXMLForProduct());

        return contructedAppsList;
    }

    /**
     * Appends the registration info for the HBR application to the given list.
     * @param applications
     * @param hbrHome
     * @return
     */
    public static IApplicationRegistrationInfo[] getAppsList(IApplicationRegistrationInfo[] applications, String hbrHome) {
        System.out.println("HBR Home : " + hbrHome);

        String hbrAppName = RegistryManager.getHBRAppName();
        // A null array throws NullPointerException here. For example, two incoming entries give a
        // three-slot array, and the HBR record goes in slot 2.
        int totalApplications = applications.length;
        ApplicationRegistrationInfo[] contructedAppsList = new ApplicationRegistrationInfo[totalApplications + 1];
        for (int i = 0; i < totalApplications; i++) {
            // Null entries stay null at the same index. Each non-null entry must be an
            // ApplicationRegistrationInfo, or else the cast throws ClassCastException.
            if (applications[i] != null)
                contructedAppsList[i] = (ApplicationRegistrationInfo) applications[i];
        }
        // The new record always takes the last slot, at index totalApplications.
        contructedAppsList[totalApplications] = new ApplicationRegistrationInfo();

        String prodName = PRODUCT_NAME + "-" + "11.1.2.1";
        contructedAppsList[totalApplications].setProductName(prodName);
        String appDispName = APPLICATION_DISPLAY_NAME + "-" + hbrAppName;
        contructedAppsList[totalApplications].setApplicationDisplayName(hbrAppName);
        contructedAppsList[totalApplications].setLocalId(hbrAppName);
        contructedAppsList[totalApplications].setProjectName(PROJECT_NAME);
        contructedAppsList[totalApplications].setRegistrationFileName(HBR_PRODUCT_FILENAME);
        contructedAppsList[totalApplications].setRegistrationFileContents(generateXMLForProduct());

        return contructedAppsList;
    }

    /**
     * Builds the unregistration info for the HBR application.
     * Names used here must match the ones used for registration.
     * @param hbrHome
     * @return
     */
    public static IApplicationUnregistrationInfo[] getAppsListForUnregistration(String hbrHome) {

        System.out.println("HBR Home : " + hbrHome);
        // Only the product name, local id and file name are set, and these must equal the values
        // used in getAppsList for the matching registration to be found.
        String hbrAppName = RegistryManager.getHBRAppName();
        ApplicationUnregistrationInfo[] contructedAppsList = new ApplicationUnregistrationInfo[1];
        contructedAppsList[0] = new ApplicationUnregistrationInfo();

        String prodName = PRODUCT_NAME + "-" + "11.1.2.1";
        contructedAppsList[0].setProductName(prodName);
        contructedAppsList[0].setLocalId(hbrAppName);
        contructedAppsList[0].setRegistrationFileName(HBR_PRODUCT_FILENAME);

        return contructedAppsList;

    }

    /**
     * Appends the unregistration info for the HBR application to the given list.
     * Names used here must match the ones used for registration.
     * @param applications
     * @param hbrHome
     * @return
     */
    public static IApplicationUnregistrationInfo[] getAppsListForUnregistration(
        IApplicationUnregistrationInfo[] applications, String hbrHome) {
        System.out.println("HBR Home : " + hbrHome);
        String hbrAppName = RegistryManager.getHBRAppName();
        // Works like the registration overload: the array must not be null, null entries are kept
        // as null, and any other entry must be an ApplicationUnregistrationInfo.
        int totalApplications = applications.length;
        ApplicationUnregistrationInfo[] contructedAppsList = new ApplicationUnregistrationInfo[totalApplications + 1];
        for (int i = 0; i < totalApplications; i++) {
            if (applications[i] != null)
                contructedAppsList[i] = (ApplicationUnregistrationInfo) applications[i];
        }
        contructedAppsList[totalApplications] = new ApplicationUnregistrationInfo();

        String prodName = PRODUCT_NAME + "-" + "11.1.2.1";
        contructedAppsList[totalApplications].setProductName(prodName);
        contructedAppsList[totalApplications].setLocalId(hbrAppName);
        contructedAppsList[totalApplications].setRegistrationFileName(HBR_PRODUCT_FILENAME);

        return contructedAppsList;
    }

    /**
     * Builds a single product record with the same product name and file name as the application
     * records, with no local id.
     */
    public static IProductUnregistrationInfo[] getProductListForUnregistration() {
        ProductUnregistrationInfo[] productsList = new ProductUnregistrationInfo[1];

        productsList[0] = new ProductUnregistrationInfo();

        String prodName = PRODUCT_NAME + "-" + "11.1.2.1";
        productsList[0].setProductName(prodName);
        productsList[0].setRegistrationFileName(HBR_PRODUCT_FILENAME);

        return productsList;
    }

    /**
     * Generates the product registration XML with the HBR roles for each locale.
     * 
     * @return
     */
    public static String generateXMLForProduct() {

        // The PrintWriter writes into the StringWriter, so the XML builds up in memory and is read
        // back with sw.toString() at the end.
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        Properties oElemProp;

        // Role names are indexed by locale pass: index l here matches roleDisplayNameLoc[l], so
        // all four arrays must keep the same order and length.
        String[] roleDisplayNameAdm =
            new String[] { "Administrator", "Administrator", "\u7ba1\u7406\u8005", //$NON-NLS-1$
                "\u7ba1\u7406\u5458", }; //$NON-NLS-1$
        String[] roleDisplayNameInter =
            new String[] { "Interactive User", "Interactive User", "\u5bfe\u8a71\u578b\u30e6\u30fc\u30b6\u30fc", //$NON-NLS-1$
                "\u4ea4\u4e92\u5f0f\u7528\u6237", }; //$NON-NLS-1$
        String[] roleDisplayNameBasic =
            new String[] { "Basic User", "Basic User", "\u57fa\u672c\u30e6\u30fc\u30b6\u30fc", //$NON-NLS-1$
                "\u57fa\u672c\u7528\u6237", }; //$NON-NLS-1$
        // Entry 0 is empty and is never written, because pass 0 opens its declgroup without a
        // locale attribute.
        String[] roleDisplayNameLoc =
            new String[] { "", "en", "ja", //$NON-NLS-1$
                "zh_CN" }; //$NON-NLS-1$

        // Attribute order inside each element follows the Properties enumeration, which is not
        // insertion order, so the order of attributes within a tag is not fixed.
        XMLWriter.openHubXML(out, XMLWriter.UTF_CODE_8);
        XMLWriter.openXMLelement(out, "registration");
        // First element product begins
        oElemProp = new Properties();
        oElemProp.put("type", PRODUCT_NAME);
        oElemProp.put("name", PRODUCT_DISPLAY_NAME);
        oElemProp.put("description", PRODUCT_DESCRIPTION);
        oElemProp.put("version", "11.1.2.1");
        // With inFlag false, only the opening product tag is written; it stays open until the
        // closing tag just before the registration tag is closed.
        XMLWriter.addXMLelementWithProp(out, "product", oElemProp, null, false);

        // capabilities begins
        Properties capProp = new Properties();
        capProp.put("type", "boolean");
        capProp.put("name", "CSS");
        capProp.put("description", "true");
        capProp.put("version", "3.0");
        // With inFlag true and a null value, this writes a self-closing attribute element as a
        // child of the product.
        XMLWriter.addXMLelementWithProp(out, "attribute", capProp, null, true);

        // security begins
        XMLWriter.openXMLelement(out, "security");

        // Language Specific part
        for (int l = 0; l < TOTAL_LOCALS; l++) {

            // Pass 0 writes a declgroup without a locale, and passes 1 to 3 add the locale
            // attribute; both forms are closed by the same closing tag at the end of the pass.
            if (l == 0) {
                XMLWriter.openXMLelement(out, "declgroup");
            } else {
                Properties eleProp = new Properties();
                eleProp.put("locale", roleDisplayNameLoc[l]);
                XMLWriter.addXMLelementWithProp(out, "declgroup", eleProp, null, false);
            }

            // Object with class name Role
            oElemProp = new Properties();
            oElemProp.put("classname", "Role");
            // Every locale pass declares the same three Role objects with the same ids, and only
            // their description and name text changes with the locale.
            XMLWriter.addXMLelementWithProp(out, "object", oElemProp, null, false);

            // Property with name objectId
            oElemProp = new Properties();
            oElemProp.put("name", "objectId");
            oElemProp.put("type", "string");
            // With inFlag true and a value, this writes the open tag, the escaped value and the
            // close tag on one line. The id HBR:0001 is bound again in the association below.
            XMLWriter.addXMLelementWithProp(out, "property", oElemProp, "HBR:0001", true);

            // Property with name description
            oElemProp = new Properties();
            oElemProp.put("name", "description");
            oElemProp.put("type", "string");
            // The same localized text is used for both the description and the name property.
            XMLWriter.addXMLelementWithProp(out, "property", oElemProp, roleDisplayNameAdm[l], true);

            // Property with displayName
            oElemProp = new Properties();
            oElemProp.put("name", "name");
            oElemProp.put("type", "string");
            XMLWriter.addXMLelementWithProp(out, "property", oElemProp, roleDisplayNameAdm[l], true);

            // End of admin role object
            XMLWriter.closeXMLelement(out, "object");

            oElemProp = new Properties();
            oElemProp.put("classname", "Role");
            XMLWriter.addXMLelementWithProp(out, "object", oElemProp, null, false);

            // Property with name objectId
            oElemProp = new Properties();
            oElemProp.put("name", "objectId");
            oElemProp.put("type", "string");
            // HBR:0002 must equal the keybinding value in the second association reference.
            XMLWriter.addXMLelementWithProp(out, "property", oElemProp, "HBR:0002", true);

            // Property with name description
            oElemProp = new Properties();
            oElemProp.put("name", "description");
            oElemProp.put("type", "string");
            XMLWriter.addXMLelementWithProp(out, "property", oElemProp, roleDisplayNameInter[l], true);

            // Property with displayName
            oElemProp = new Properties();
            oElemProp.put("name", "name");
            oElemProp.put("type", "string");
            XMLWriter.addXMLelementWithProp(out, "property", oElemProp, roleDisplayNameInter[l], true);

            // End of interactive user role object
            XMLWriter.closeXMLelement(out, "object");

            oElemProp = new Properties();
            oElemProp.put("classname", "Role");
            XMLWriter.addXMLelementWithProp(out, "object", oElemProp, null, false);

            // Property with name objectId
            oElemProp = new Properties();
            oElemProp.put("name", "objectId");
            oElemProp.put("type", "string");
            // HBR:0003 must equal the keybinding value in the third association reference.
            XMLWriter.addXMLelementWithProp(out, "property", oElemProp, "HBR:0003", true);

            // Property with name description
            oElemProp = new Properties();
            oElemProp.put("name", "description");
            oElemProp.put("type", "string");
            XMLWriter.addXMLelementWithProp(out, "property", oElemProp, roleDisplayNameBasic[l], true);

            // Property with displayName
            oElemProp = new Properties();
            oElemProp.put("name", "name");
            oElemProp.put("type", "string");
            XMLWriter.addXMLelementWithProp(out, "property", oElemProp, roleDisplayNameBasic[l], true);

            // End of basic user role object
            XMLWriter.closeXMLelement(out, "object");

            // Closes the declgroup opened at the start of this pass, whichever of the two forms
            // opened it.
            XMLWriter.closeXMLelement(out, "declgroup");
        }

        // Reference for various objects
        XMLWriter.openXMLelement(out, "declgroup");

        // Association with class name RoleInRole
        oElemProp = new Properties();
        oElemProp.put("classname", "RoleInRole");
        // The association opened here holds three PartComponent references, one for each role id,
        // and is closed after the third reference.
        XMLWriter.addXMLelementWithProp(out, "association", oElemProp, null, false);

        // Property reference PartComponent
        oElemProp = new Properties();
        oElemProp.put("name", "PartComponent");
        oElemProp.put("referenceclass", "Role");
        // With inFlag false, only the open tag is written, so property.reference and
        // value.reference have to be closed in reverse order, as they are after the keybinding.
        XMLWriter.addXMLelementWithProp(out, "property.reference", oElemProp, null, false);

        XMLWriter.openXMLelement(out, "value.reference");

        // Value binder RoleInRole
        oElemProp = new Properties();
        oElemProp.put("name", "objectId");
        oElemProp.put("referenceclass", "Role");
        // Ties this reference to the role declared with objectId HBR:0001 in every locale group.
        XMLWriter.addXMLelementWithProp(out, "keybinding", oElemProp, "HBR:0001", true);
        XMLWriter.closeXMLelement(out, "value.reference");
        XMLWriter.closeXMLelement(out, "property.reference");

        oElemProp = new Properties();
        oElemProp.put("name", "PartComponent");
        oElemProp.put("referenceclass", "Role");
        XMLWriter.addXMLelementWithProp(out, "property.reference", oElemProp, null, false);

        XMLWriter.openXMLelement(out, "value.reference");

        // Value binder RoleInRole
        oElemProp = new Properties();
        oElemProp.put("name", "objectId");
        oElemProp.put("referenceclass", "Role");
        XMLWriter.addXMLelementWithProp(out, "keybinding", oElemProp, "HBR:0002", true);
        XMLWriter.closeXMLelement(out, "value.reference");
        XMLWriter.closeXMLelement(out, "property.reference");

        oElemProp = new Properties();
        oElemProp.put("name", "PartComponent");
        oElemProp.put("referenceclass", "Role");
        XMLWriter.addXMLelementWithProp(out, "property.reference", oElemProp, null, false);

        XMLWriter.openXMLelement(out, "value.reference");

        // Value binder RoleInRole
        oElemProp = new Properties();
        oElemProp.put("name", "objectId");
        oElemProp.put("referenceclass", "Role");
        XMLWriter.addXMLelementWithProp(out, "keybinding", oElemProp, "HBR:0003", true);
        XMLWriter.closeXMLelement(out, "value.reference");
        XMLWriter.closeXMLelement(out, "property.reference");

        // The closing order from here runs association, declgroup, security, product and
        // registration, the reverse of the order in which they were opened, which keeps the
        // document well nested.
        XMLWriter.closeXMLelement(out, "association");

        XMLWriter.closeXMLelement(out, "declgroup");

        XMLWriter.closeXMLelement(out, "security");

        XMLWriter.closeXMLelement(out, "product");
        XMLWriter.closeXMLelement(out, "registration");

        // Flushes the PrintWriter before the buffered text is read back, so the returned string
        // holds the whole document.
        out.flush();
        return sw.toString();
    }
}
