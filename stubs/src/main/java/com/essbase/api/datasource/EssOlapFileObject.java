/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.datasource;

import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

/**
 * A calc script of the data file: &lt;calcscript name=".." [lockedby=".."]&gt;text&lt;/calcscript&gt;.
 */
public class EssOlapFileObject implements IEssOlapFileObject {
    private final String name;
    private final String lockedBy;
    private final String text;

    EssOlapFileObject(Element e) {
        name = e.getAttribute("name");
        lockedBy = e.getAttribute("lockedby");
        text = e.getTextContent();
    }

    public String getName() {
        return name;
    }

    public boolean isLocked() {
        return lockedBy.length() > 0;
    }

    public String getUserNameWhoLocked() {
        return lockedBy;
    }

    public int getFileSize() {
        return text.getBytes(StandardCharsets.UTF_8).length;
    }
}
