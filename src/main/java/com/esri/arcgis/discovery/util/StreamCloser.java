package com.esri.arcgis.discovery.util;

import java.io.Closeable;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Closes streams on a small pool of background threads, so the caller does not wait while a remote object is
 * drained; when every thread is busy the stream is closed on the caller's thread.
 */
public class StreamCloser {

	private final ThreadPoolExecutor pool;

	public StreamCloser(int maxThreads) {
		pool = new ThreadPoolExecutor(0, maxThreads, 30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
				ThreadUtil.getDaemonThreadFactory());
	}

	public void close(final Closeable c) {
		try {
			pool.execute(new Runnable() {
				public void run() {
					closeQuietly(c);
				}
			});
		} catch (RejectedExecutionException e) {
			closeQuietly(c);
		}
	}

	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (Exception e) {
			// nothing more to do with a stream that fails to close
		}
	}
}
