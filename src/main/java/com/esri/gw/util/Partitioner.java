package com.esri.gw.util;

import java.util.List;

/**
 * Splits a list into n slices of (nearly) equal size, for n worker threads.
 */
public class Partitioner<T> {
    private final List<T> items;
    private final int partitions;

    public Partitioner(List<T> items, int partitions) {
        this.items = items;
        this.partitions = Math.max(1, partitions);
    }

    /** Slice i (1 to n); null when it is empty. */
    public List<T> getPartition(int i) {
        int size = items.size();
        int from = (int) ((long) size * (i - 1) / partitions);
        int to = (int) ((long) size * i / partitions);
        return from >= to ? null : items.subList(from, to);
    }
}
