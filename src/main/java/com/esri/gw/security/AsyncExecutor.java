package com.esri.gw.security;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the security parts' recurring background work (entitlements, membership refresh) on daemon
 * threads, so that it never holds the web application up when it stops.
 */
public class AsyncExecutor extends ScheduledThreadPoolExecutor {
    private static final AtomicInteger THREADS = new AtomicInteger();

    public AsyncExecutor() {
        this(1);
    }

    public AsyncExecutor(int threads) {
        super(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "gw-async-" + THREADS.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }
}
