package com.brinera.hbr.config;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 * 
 * Helper class for writing XML elements
 * 
 */
public class XMLWriter {

    /**
     * These are public, non-final statics, so any reassignment changes all later output.
     */
    public static String UTF_CODE_8 = "UTF-8";

    public static String UTF_CODE_16 = "UTF-16";

    public static String getXMLEncoding() {

        return UTF_CODE_8;
    }

    /**
     * Writes the XML declaration with the given encoding.
     * 
     * @param out
     * @param encodingTag
     */
    public static void openHubXML(PrintWriter out, String encodingTag) {

        // Must be the first output and written once; it ends with a line break.
        out.print("<?xml version=\"1.0\" encoding=\"");
        out.print(encodingTag);
        out.println("\"?>");
    }

    /**
     * Writes an escaped attribute; a null value gives an empty attribute.
     * 
     * @param out
     * @param attName
     * @param attValue
     */
    public static void addXMLAttribute(PrintWriter out, String attName, String attValue) {

        out.print(" ");
        out.print(attName);
        out.print("=\"");
        // A null value gives an empty attribute, attName="".
        if (attValue != null) {
            out.print(escapeForXML(attValue));
        }
        out.print("\"");
    }

    /**
     * The name is written unescaped; the caller must close the element with a matching
     * closeXMLelement.
     */
    public static void openXMLelement(PrintWriter out, String elemName) {

        out.print("<");
        out.print(elemName);
        out.println(">");
    }

    public static void closeXMLelement(PrintWriter out, String elemName) {

        out.print("</");
        out.print(elemName);
        out.println(">");
    }

    /**
     * Writes an element with the given properties as attributes. If inFlag is
     * set the element is closed as well, holding elemVal if it is not null;
     * otherwise only the opening tag is written.
     * 
     * @param out
     * @param elemName
     * @param elemProp
     * @param elemVal
     * @param inFlag
     */
    public static void addXMLelementWithProp(PrintWriter out, String elemName, Properties elemProp, String elemVal,
        boolean inFlag) {

        // Attribute order follows the Properties enumeration, which is hash order, not insertion
        // order. Names are written unescaped, but values are escaped.
        StringBuffer szElemProp = new StringBuffer(10);
        if (elemProp != null && !elemProp.isEmpty()) {

            Enumeration oEnum = elemProp.propertyNames();
            Object oKey = null;
            while (oEnum.hasMoreElements()) {
                oKey = oEnum.nextElement();
                szElemProp.append(" ");
                szElemProp.append(oKey.toString());
                szElemProp.append("=\"");
                szElemProp.append(escapeForXML(elemProp.getProperty(oKey.toString())));
                szElemProp.append("\"");
            }

            // There are three forms: self-closing when elemVal is null, open-value-close when it
            // is set, and an opening tag only when inFlag is false.
            if (inFlag == true) {
                if (elemVal == null) {
                    // generate <elemName attName="attValue" />
                    out.print("<");
                    out.print(elemName);
                    out.print(szElemProp.toString());
                    out.println(" />");
                } else {

                    out.print("<");
                    out.print(elemName);
                    out.print(szElemProp.toString());
                    out.print(" >");
                    // escape the element value
                    out.print(escapeForXML(elemVal));
                    out.print("</");
                    out.print(elemName);
                    out.println(">");
                }
            } else {
                out.print("<");
                out.print(elemName);
                out.print(szElemProp.toString());
                out.println(" >");
            }

        } else {

            // With null or empty properties, a set inFlag and a non-null elemVal give
            // open-value-close; otherwise only an opening tag is written.
            if (inFlag == true && elemVal != null) {
                out.print("<");
                out.print(elemName);
                out.print(">");
                out.print(escapeForXML(elemVal));
                closeXMLelement(out, elemName);
            } else {
                openXMLelement(out, elemName);
            }
        }
    }

    /**
     * Replaces the XML special characters with their entities.
     * 
     * @param orig
     * @return
     */
    public static String escapeForXML(String orig) {

        // Null comes back as null, and an empty string comes back unchanged.
        String buf = orig;
        if (orig != null && orig.length() > 0) {
            StringBuffer strBuf = new StringBuffer();
            char ch;
            for (int x = 0; x < orig.length(); x++) {
                ch = orig.charAt(x);
                // Each character of orig is read once, so an "&" produced by a replacement is
                // never escaped again; for example, "a<b" gives "a&lt;b".
                switch (ch) {
                case '<':
                    strBuf.append("&lt;");
                    break;

                case '>':
                    strBuf.append("&gt;");
                    break;

                case '&':
                    strBuf.append("&amp;");
                    break;

                case '"':
                    strBuf.append("&quot;");
                    break;

                case '\'':
                    strBuf.append("&apos;");
                    break;

                default:
                    strBuf.append(ch);
                }
            }
            buf = strBuf.toString();
        }
        return buf;
    }
}
