package com.esri.arcgis.portal.util;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Utility to execute Callables with timeout.
 *
 */
public class CallableUtil<T> {

	/**
	 * Executes a Callable with timeout.
	 *
	 * @param task the task to run
	 * @param waitTime the maximum time to wait
	 * @param waitTimeUnit the unit of waitTime
	 * @return the result of the task
	 */
	public T execute(Callable<T> task, long waitTime, TimeUnit waitTimeUnit) {
		T retVal = null;
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<T> future = executor.submit(task);
			retVal = future.get(waitTime, waitTimeUnit);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			executor.shutdown();
		}
		return retVal;
	}

	/**
	 * Executes multiple tasks with timeout.
	 *
	 * @param callables the tasks to run
	 * @param waitTime the maximum time to wait; no limit if not positive
	 * @param waitTimeUnit the unit of waitTime; no limit if null
	 * @return the futures of the tasks
	 * @throws java.lang.InterruptedException
	 */
	public static <V> List<Future<V>> execute(List<Callable<V>> callables, long waitTime, TimeUnit waitTimeUnit)
			throws InterruptedException {
		ExecutorService executer = Executors.newFixedThreadPool(callables.size());
		List<Future<V>> futureList = null;
		try {
			if (waitTime <= 0 || waitTimeUnit == null) {
				futureList = executer.invokeAll(callables);
			} else { // use timeout
				futureList = executer.invokeAll(callables, waitTime, waitTimeUnit);
			}

			// wait on each future, ignoring task failures
			for (Future<V> f : futureList) {
				try {
					f.get();
				} catch (InterruptedException iex) {
					throw iex;
				} catch (Exception ex) {
				}
			}
		} finally {
			executer.shutdownNow();
		}
		return futureList;
	}
}
