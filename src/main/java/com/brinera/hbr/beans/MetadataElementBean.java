/*
 * Keeps one metadata element's id, parent id, name, level, case-sensitivity flag and parallel
 * arrays of property names and values, and stores it as a binary record in a RandomAccessFile.
 * writeToFile and readFromFile must stay in step: readFromFile reads the fields back in exactly
 * the order and format writeToFile writes them, starting at the file's current position, so
 * several records can follow one another in one file.
 */
package com.brinera.hbr.beans;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This is an in-memory representation for the subset of 
 * the metadata elements
 *
 */
public class MetadataElementBean {

    private int id;

    /**
     * Parent's id 
     */
    private int parentID;

    /**
     * Metadata element's name
     */
    private String name;

    /**
     * Metadata element's level
     */
    private int level;

    /**
     * Metadata element's hire status and other properties
     */
    private String[] propNames;
    /**
     * Values are written as their class name plus toString text and rebuilt through a String
     * constructor of that class, so only types that can be rebuilt that way survive a round trip.
     */
    private Object[] propValues;

    private boolean caseSensitive;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getParentID() {
        return parentID;
    }
    public void setParentID(int parentID) {
        this.parentID = parentID;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public Object[] getPropValues() {
        return propValues;
    }
    public void setPropValues(Object[] propValues) {
        this.propValues = propValues;
    }
    public String[] getPropNames() {
        return propNames;
    }
    public void setPropNames(String[] propNames) {
        this.propNames = propNames;
    }
    public boolean isCaseSensitive() {
        return caseSensitive;
    }
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Write metadata column to the output file provided
     * @param outF: output file
     * @throws IOException
     */
    public void writeToFile(RandomAccessFile outF)
    throws IOException {

        /* write the metadata element */
        outF.writeInt(parentID);
        // writeUTF needs a non-null name whose encoded form fits in 65535 bytes.
        outF.writeUTF(name);
        outF.writeInt(id);
        outF.writeInt(level);
        outF.writeBoolean(caseSensitive);

        // A null array and an empty one are both written as a count of 0.
        if (propNames == null){
            outF.writeInt(0);
        } else {
            outF.writeInt(propNames.length);
            for (int count = 0; count < propNames.length; count++) {
                outF.writeUTF(propNames[count]);
            }
        }

        if (propValues == null){
            outF.writeInt(0);
        } else {
            outF.writeInt(propValues.length);
            String className;
            for (int count = 0; count < propValues.length; count++) {
                if (propValues[count] == null) {
                    outF.writeUTF("");
                } else {
                    className = propValues[count].getClass().getName();
                    outF.writeUTF(className);
                    outF.writeUTF(propValues[count].toString());
                } 
            }
        }
    }
    
    /**
     * Read metadata element from the input file provided
     * @param inF: input file
     * @throws IOException
     */
    public void readFromFile(RandomAccessFile inF)
    throws IOException {

        /* read each metadata element */
        parentID = inF.readInt();
        name = inF.readUTF();
        id = inF.readInt();
        level = inF.readInt();
        caseSensitive = inF.readBoolean();

        // For a count of 0 no array is made, so the field keeps the value it had before this call.
        int number = inF.readInt();
        if (number != 0){
            propNames = new String[number];
            for (int count = 0; count < propNames.length; count++){
                propNames[count] = inF.readUTF();
            }
        }

        number = inF.readInt();
        if (number != 0) {
            propValues = new Object[number];
            String className;
            String value;
            for (int i = 0; i < propValues.length; i++) {
                className = inF.readUTF();
                // a null value is written as an empty class name only
                value = className.length() > 0 ? inF.readUTF() : "";
                // For example, class java.lang.Integer with text 42 is rebuilt as an Integer
                // holding 42. If the class or its String constructor cannot be used, the error is
                // printed and the slot stays null; both strings were already read, so the next
                // value is still read from the right place.
                try {
                    if (className.length() > 0)
                        propValues[i] = Class.forName(className).getConstructor(new Class[] {String.class}).newInstance(new Object[] {value});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
