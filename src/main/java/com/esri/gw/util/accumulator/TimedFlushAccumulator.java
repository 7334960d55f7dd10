package com.esri.gw.util.accumulator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Adds up values per key in memory and hands them, in bulk, to flush(): every flushInterval
 * milliseconds (checked every checkInterval milliseconds), or at once when maxKeys keys are held.
 */
public abstract class TimedFlushAccumulator<V> {
    private final long flushInterval;
    private final int maxKeys;
    private Map<String, V> column = new HashMap<String, V>();
    private long lastFlush = System.currentTimeMillis();

    protected TimedFlushAccumulator(long flushInterval, long checkInterval, int maxKeys) {
        this.flushInterval = flushInterval;
        this.maxKeys = maxKeys;
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, getClass().getSimpleName() + "-flush");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleWithFixedDelay(this::flushIfDue, checkInterval, checkInterval, TimeUnit.MILLISECONDS);
    }

    /** The value held for the key combined with a new one. */
    protected abstract V accumulate(String key, V curValue, V newValue);

    /** Writes the held values out; entries it is done with are removed from the map. */
    protected abstract void flush(Map<String, V> column);

    public void add(String key, V value) {
        Map<String, V> full = null;
        synchronized (this) {
            column.put(key, accumulate(key, column.get(key), value));
            if (column.size() >= maxKeys) {
                full = takeColumn();
            }
        }
        if (full != null) {
            flush(full);
        }
    }

    private synchronized Map<String, V> takeColumn() {
        Map<String, V> taken = column;
        column = new HashMap<String, V>();
        lastFlush = System.currentTimeMillis();
        return taken;
    }

    private void flushIfDue() {
        Map<String, V> due = null;
        synchronized (this) {
            if (!column.isEmpty() && System.currentTimeMillis() - lastFlush >= flushInterval) {
                due = takeColumn();
            }
        }
        if (due != null) {
            flush(due);
        }
    }
}
