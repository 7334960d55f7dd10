/*
 * Diagnostics and executor helpers: text dumps of the current thread's stack or of every live
 * thread's stack, a factory for daemon threads, and a bounded shutdown of an ExecutorService. The
 * methods share no state and can be called in any order.
 */
package com.esri.arcgis.discovery.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import com.esri.arcgis.discovery.logging.Logger;

public class ThreadUtil {

	private static final String SEPARATOR = "";

	public static String getStackTrace() {
		StringBuilder strBuilder = new StringBuilder("\n");
		for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
			strBuilder.append("\t").append(ste.toString()).append("\n");
		}
		return strBuilder.toString();
	}

	/**
	 * Keeps only frames whose text starts with packageFilter. A null filter becomes an empty
	 * prefix, which every frame matches.
	 */
	public static String getStackTrace(String packageFilter) {
		if (packageFilter == null)
			packageFilter = "";
		StringBuilder strBuilder = new StringBuilder("\n");
		for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
			String str = ste.toString();
			if (str.startsWith(packageFilter)) {
				strBuilder.append("\t").append(ste.toString()).append("\n");
			}
		}
		return strBuilder.toString();
	}

	/**
	 * Each thread yields one line of its id, SEPARATOR and name, followed by one tab-indented line
	 * per frame.
	 */
	public static String getStackTraceForAllThreads() {
		StringBuffer sb = new StringBuffer();

		StringBuffer osb;
		for (Iterator iterator = Thread.getAllStackTraces().entrySet()
				.iterator(); iterator.hasNext();) {
			osb = new StringBuffer();
			Map.Entry entry = (Map.Entry) iterator.next();
			Thread key = (Thread) entry.getKey();
			osb.append(String.valueOf(key.getId()) + SEPARATOR
					+ key.getName() + "\n");
			StackTraceElement value[] = (StackTraceElement[]) entry.getValue();
			StackTraceElement elements[];
			int count = (elements = value).length;
			for (int i = 0; i < count; i++) {
				StackTraceElement s = elements[i];
				osb.append("\t" + s.toString() + "\n");
			}

			sb.append(osb);
		}

		return sb.toString();
	}

	/**
	 * Threads from this factory are daemons, so they do not keep the JVM running once all
	 * non-daemon threads have ended.
	 */
	public static ThreadFactory getDaemonThreadFactory() {
		return new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}

		};
	}

	/** Shuts the pool down, waits a while for its tasks, then stops what still runs. */
	public static void shutdownGracefully(ExecutorService service, Logger logger) {
		// shutdown stops new submissions but lets queued tasks finish. The later shutdownNow
		// interrupts whatever is still running.
		service.shutdown();
		try {
			if (!service.awaitTermination(60, TimeUnit.SECONDS)) {
				logger.debug("Thread pool did not end in 60 seconds; stopping its tasks.");
				service.shutdownNow();
			}
		} catch (InterruptedException e) {
			logger.debug(e);
			service.shutdownNow();
			// Restores the interrupt flag that the caught exception cleared, so callers further up
			// can still see it.
			Thread.currentThread().interrupt();
		}
	}

}
