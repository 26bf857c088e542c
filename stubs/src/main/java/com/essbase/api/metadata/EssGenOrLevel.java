/* Stand-in for the OLAP server's Java API (com.essbase.api): a small in-process replacement for this project's tests and runs. */
package com.essbase.api.metadata;

/**
 * The name of a generation or level of a dimension.
 */
public class EssGenOrLevel {
    private final String name;

    EssGenOrLevel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
