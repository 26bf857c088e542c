/*
 * Keeps the script's declared parameters in definition order, with case-insensitive lookup, and
 * converts names to and from their bracketed form.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import com.brinera.hbr.excp.LanguageException;

import java.util.Vector;

class Parameters
{

    private ParameterVector m_parameters;

    public Parameters()
    {
        m_parameters = new ParameterVector();
    }

    /**
     * Throws LanguageException SG148 when a parameter with the same name in any letter case
     * exists; the new parameter is then returned by looking it up again.
     */
    public Parameter DefineParameter(String paramName) throws Exception
    {

        if (FindParameter(paramName) != null)
        {
            throw new LanguageException("SG148", new Object[] { paramName });
        }
        Parameter param = new Parameter();
        param.Name = paramName;
        m_parameters.push_back(param);

        Parameter ret = FindParameter(paramName);
        Generator.validate(ret != null);
        return ret;
    }

    /**
     * Returns the first parameter whose name matches ignoring case, or null.
     */
    public Parameter FindParameter(String paramName)
    {

        for (int i = 0; i < m_parameters.size(); i++)
        {
            if (m_parameters.at(i).Name.equalsIgnoreCase(paramName))
            {
                return m_parameters.at(i);
            }
        }

        return null;
    }

    public static String EncloseInBrackets(String name)
    {
        return "[" + name + "]";
    }

    /**
     * Requires the first character to be '[' and the last ']', so "[Year]" gives "Year"; an empty
     * string fails in charAt before either check.
     */
    public static String RemoveBrackets(String name) throws Exception
    {
        Generator.validate(name.charAt(0) == '[');
        Generator.validate(name.charAt(name.length() - 1) == ']');
        return name.substring(1, name.length() - 1);
    }

    private static final class ParameterVector extends Vector
    {

        public final Parameter at(int i)
        {
            return (Parameter) elementAt(i);
        }

        public final void push_back(Parameter p)
        {
            addElement(p);
        }

    }

}
