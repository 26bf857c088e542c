package com.brinera.hbr.ui;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts directories and files with one of the added extensions
 * (case-insensitive).
 */
public class ExampleFileFilter extends FileFilter {
    private Vector extensions = new Vector();
    private String description;

    /**
     * @param ext extension with or without the leading dot, e.g. "xml"
     */
    public void addExtension(String ext) {
        if (ext.startsWith("."))
            ext = ext.substring(1);
        extensions.addElement(ext.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
    }
}
