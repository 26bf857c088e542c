/*
 * Declares an empty parser type with no members.
 */
package com.brinera.hbr.plugin.essbase;

public class EssRuleParser {
}
