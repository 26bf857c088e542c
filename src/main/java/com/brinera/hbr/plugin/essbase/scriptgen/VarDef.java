/*
 * Describes a named variable by a type code and one dimension spec per dimension; ValidateType
 * checks those specs against the rule for the type.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

class VarDef {
    // Variable Type, one of:
    //     range, source, destination, variable
    // The variable's name
    // If type = source or destination, the outline intersection
    public VarDef(int NumDims) {
        m_name = new String();
        m_dimSpecs = new SliceSpec(NumDims);
    }
    /**
     * Returns false at the first dimension that breaks the rule. Range and destination reject
     * value functions. Source allows only single, everything, empty or value-function specs.
     * Variable accepts anything.
     */
    public boolean ValidateType() throws Exception {
        switch(m_varType) {
            // An unknown type code goes to Generator.validate(false); if that call returns, the
            // method returns true.
            default:
                Generator.validate(false);
                break;
            case range:
                    {
                    for (int i = 0; i < m_dimSpecs.size(); ++ i) {
                    if (m_dimSpecs.at( i).IsValueFunction()) return false;
                }
            }
            break;
            case source:
                {
                for (int i = 0; i < m_dimSpecs.size(); ++ i) {
                if (!(((( m_dimSpecs.at( i).m_predicat ==  DimEntry.single) || ( m_dimSpecs.at( i).m_predicat ==  DimEntry.everything)) || ( m_dimSpecs.at( i).m_predicat ==  DimEntry.empty)) || m_dimSpecs.at( i).IsValueFunction())) {
                return false;
            }
        }
    }
    // case
    break;
    case destination:
        {
        for (int i = 0; i < m_dimSpecs.size(); ++ i) {
        if (m_dimSpecs.at( i).IsValueFunction()) return false;
    }
}
// case
break;
case variable:
    break;
}
return true;
}
// ValidateType()

public static final int range = 1;
public static final int source = 2;
public static final int destination = 3;
public static final int variable = 4;

    /**
     * The constructor leaves this at 0, which matches no case, so callers set it before calling
     * ValidateType.
     */
    public int m_varType;
    public String m_name;
    public SliceSpec m_dimSpecs;
}
