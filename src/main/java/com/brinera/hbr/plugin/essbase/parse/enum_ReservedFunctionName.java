package com.brinera.hbr.plugin.essbase.parse;

/**
 * Marks the holder of the reserved function ids (Sal1mHelper.eReservedFunctionName). The ids are
 * plain numbers in Sal1mHelper and the Generator; nothing is read from this type.
 */
public interface enum_ReservedFunctionName {
}
