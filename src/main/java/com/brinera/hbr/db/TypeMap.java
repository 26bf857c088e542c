package com.brinera.hbr.db;

/**
 * Facts about the JDBC type names used in DBColumn.type.
 */
public class TypeMap
{
    /**
     * True for the text types that take a bracketed length in DDL: CHAR and VARCHAR. LONGVARCHAR,
     * the numeric, binary and TIMESTAMP types are written without a length.
     */
    public static boolean isTextType(String jdbcTypeName)
    {
        return "CHAR".equalsIgnoreCase(jdbcTypeName) || "VARCHAR".equalsIgnoreCase(jdbcTypeName);
    }
}
