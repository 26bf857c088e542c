/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.datasource;

/**
 * The result of an administration statement (used as a type only).
 */
public interface IEssMaxlResultSet {
}
