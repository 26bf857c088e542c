/*
 * Declares a class with no members, holding no state or behavior.
 */
package com.brinera.hbr.core;

public class CalcScriptLink
{
}
