package com.esri.gw.admin.reIndex;

/**
 * The log of the bulk item enrichment (re-index) runs: the ids of its log entries.
 */
public final class BulkItemEnrichServiceLog {
    private static int[] logIds;

    private BulkItemEnrichServiceLog() {
    }

    public static int[] getLogIds() {
        return logIds;
    }
}
