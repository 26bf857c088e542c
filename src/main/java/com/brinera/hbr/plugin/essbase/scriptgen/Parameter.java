/*
 * Holds one named script parameter: a type code from the eParameterType constants, its dimension
 * and prompt text, each string starting empty rather than null.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

class Parameter
{

    public static final int eParameterTypeMembers = 1;
    public static final int eParameterTypeMember = 2;
    public static final int eParameterTypeInteger = 3;
    public static final int eParameterTypeReal = 4;
    public static final int eParameterTypePercent = 5;
    public static final int eParameterTypeString = 6;
    public static final int eParameterTypeDimension = 7;
    public int Type;
    public String Dimension;
    public String PromptText;
    public String Name;

    public Parameter()
    {
        Dimension = new String();
        PromptText = new String();
        Name = new String();
    }
}
