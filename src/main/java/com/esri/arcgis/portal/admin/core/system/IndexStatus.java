package com.esri.arcgis.portal.admin.core.system;

/**
 * How many records of one kind the database holds and how many of them the index holds.
 */
public class IndexStatus {
    private final String name;
    private final long databaseCount;
    private final long indexCount;

    public IndexStatus(String name, long databaseCount, long indexCount) {
        this.name = name;
        this.databaseCount = databaseCount;
        this.indexCount = indexCount;
    }

    public String getName() {
        return name;
    }

    public long getDatabaseCount() {
        return databaseCount;
    }

    public long getIndexCount() {
        return indexCount;
    }
}
