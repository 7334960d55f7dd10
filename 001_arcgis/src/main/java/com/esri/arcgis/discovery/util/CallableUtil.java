/*
 * Runs a caller's check repeatedly with a fixed pause until it returns true, or starts a task on a
 * background thread. The two retry methods share one loop: a thrown exception counts as a false
 * result, and the loop sleeps before the next try. Once the retries run out they throw a checked
 * Exception carrying the caller's message.
 */
package com.esri.arcgis.discovery.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallableUtil {

	/**
	 * Makes at most maxRetries calls. It also sleeps after the last failed call, so a full failure
	 * takes about maxRetries times the wait. If maxRetries is zero or negative, the check is never
	 * called and the method throws at once.
	 */
	public static void retryUntil(int maxRetries, int waitBetweenAttemptsInMillis, String errorMessage, Callable<Boolean> retryCondition) throws Exception {
		int attempts = 0;
		boolean result = false;
		while(attempts < maxRetries) {
			try {
				result = retryCondition.call();
			} catch(Exception e) {
				// Ignored
				result = false;
			}

			if(result) {
				break;
			}

			Thread.sleep(waitBetweenAttemptsInMillis);
			attempts++;

		}
		if(!result) {
			throw new Exception(errorMessage);
		}
	}

	public static void retryUntil2(int maxRetries, int waitBetweenAttemptsInMillis, String errorMessage, Callable<Boolean> retryCondition) throws Exception {
		int attempts = 0;
		boolean result = false;
		Exception exceptionDuringExecution = null;
		while(attempts < maxRetries) {
			try {
				result = retryCondition.call();
			} catch(Exception e) {
				// Only the latest exception is kept. If an earlier attempt threw and a later one
				// just returned false, the earlier exception is still attached as the cause.
				exceptionDuringExecution = e;
				result = false;
			}

			if(result) {
				break;
			}

			Thread.sleep(waitBetweenAttemptsInMillis);
			attempts++;
		}
		if(!result) {
			if(exceptionDuringExecution == null) {
				throw new Exception(errorMessage);
			}
			throw new Exception(errorMessage, exceptionDuringExecution);
		}
	}

	/**
	 * The method is non blocking
	 */
	public static void executeNonBlocking(final Callable<Void> task) {
		// Each call creates a new single-thread executor. shutdown() still lets the submitted task
		// finish, but the executor accepts nothing further. Anything the task throws stays in the
		// discarded Future and never reaches the caller.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			executor.submit(task);
		} catch(Exception e) {
			throw new RuntimeException(e);
		} finally {
			executor.shutdown();
		}
	}

}
