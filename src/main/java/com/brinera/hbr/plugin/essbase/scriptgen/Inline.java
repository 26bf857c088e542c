package com.brinera.hbr.plugin.essbase.scriptgen;

import com.brinera.hbr.common.Util;

/**
 * Short string helpers used by the script generator.
 */
class Inline {
    public static String IntToStr(int i) {
        return Util.convertIntToString(i);
    }

    public static String RemoveQuotes(String s) {
        return Util.removeQuotes(s);
    }
}
