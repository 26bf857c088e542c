/*
 * Integer codes for the connective that joins a BooleanOperand to the one before it.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

interface BooleanOperator
{
  int or = 1;
  int and = 2;
}
