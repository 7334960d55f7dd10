package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.json.JSONObject;

import java.beans.ConstructorProperties;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Holds statistics on a service: request counters and the wait, usage, response time
 * and running instance statistics, with merges, string and JSON representations.
 */
public class ServiceStatistics {
	
	public static final int SERVICE_CREATED = 1;
	public static final int SERVICE_DELETED = 2;
	
	//****** String Building and Reading Statics *********
	
	private static final Pattern statisticsPattern;
	
	/*
	 * String.format wrapper that always uses Locale.US.
	 */
	private static String formatUS(String format, Object... os) {
		return String.format(Locale.US, format, os);
	}
	/*
	 * Formats a value with the standard number format.
	 */
	private static String formatNumber(double t) {
		return formatUS(decode(-8040, -15555), t); 
	}
	
	private int totalRequests = 0;
	private int succeededRequests = 0;
	private int failedRequests = 0;
	private int waitTimedoutRequests = 0;
	private int usageTimedoutRequests = 0;
	
	private Statistic waitTimesStatistic;
	private Statistic usageTimesStatistic;
	private Statistic responseTimesStatistic;
	private Statistic runningInstancesStatistic;
	
	private String serviceName;
	private int serviceLifecycleEvent = 0; // 0 here means no lifecycle event has occured.
	
	// Encoded string table and the cache of strings already decoded from it.
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
		
	/*
	 * Default constructor. Sets statistics to empty values and name to the passed string.
	 */
	public ServiceStatistics(String serviceName) {
		this.serviceName = serviceName;
		this.waitTimesStatistic = new Statistic();
		this.usageTimesStatistic = new Statistic();
		this.responseTimesStatistic = new Statistic();
		this.runningInstancesStatistic = new Statistic();
	}
	
	/*
	 * Creates statistics from the given counters and Statistic objects.
	 */
	@ConstructorProperties({ "serviceName", "totalRequests", "succeededRequests", "failedRequests", "waitTimedoutRequests",
		                     "usageTimedoutRequests", "waitTimesStatistic", "usageTimesStatistic", "responseTimesStatistic",
		                     "runningInstancesStatistic", "serviceLifecycleEvent" })
	public ServiceStatistics(String serviceName, int totalRequests, int succeededRequests, int failedRequests, 
			                 int waitTimedoutRequests, int usageTimedoutRequests, 
			                 Statistic waitTimesStatistic, Statistic usageTimesStatistic, Statistic responseTimesStatistic,
			                 Statistic runningInstancesStatistic, int lifecycleEvent) {
		this.serviceName = serviceName;
		this.totalRequests = totalRequests;
		this.succeededRequests = succeededRequests;
		this.failedRequests = failedRequests;
		this.waitTimedoutRequests = waitTimedoutRequests;
		this.usageTimedoutRequests = usageTimedoutRequests;
		
		this.waitTimesStatistic = waitTimesStatistic;
		this.usageTimesStatistic = usageTimesStatistic;
		this.responseTimesStatistic = responseTimesStatistic;
		this.runningInstancesStatistic = runningInstancesStatistic;
		
		this.serviceLifecycleEvent = lifecycleEvent;
		
	}

	/*
	 * Creates statistics from the given counters and the count, minimum, maximum
	 * and total of each Statistic.
	 */
	public ServiceStatistics(String serviceName, int totalRequests, int succeededRequests, int failedRequests, 
            int waitTimedoutRequests, int usageTimedoutRequests, 
            int waitTimesCount, double waitTimesMinimum, double waitTimesMaximum, double waitTimesTotal, 
            int usageTimesCount, double usageTimesMinimum, double usageTimesMaximum, double usageTimesTotal,
            int responseTimesCount, double responseTimesMinimum, double responseTimesMaximum, double responseTimesTotal,
            int runningInstancesCount, double runningInstancesMinimum, double runningInstancesMaximum, double runningInstancesTotal,
            int lifecycleEvent) {
		this.serviceName = serviceName;
		this.totalRequests = totalRequests;
		this.succeededRequests = succeededRequests;
		this.failedRequests = failedRequests;
		this.waitTimedoutRequests = waitTimedoutRequests;
		this.usageTimedoutRequests = usageTimedoutRequests;
		
		this.waitTimesStatistic = new Statistic(waitTimesTotal, waitTimesMinimum, waitTimesMaximum, waitTimesCount);
		this.usageTimesStatistic = new Statistic(usageTimesTotal, usageTimesMinimum, usageTimesMaximum, usageTimesCount);
		this.responseTimesStatistic = new Statistic(responseTimesTotal, responseTimesMinimum, responseTimesMaximum, responseTimesCount);
		this.runningInstancesStatistic = new Statistic(runningInstancesTotal, runningInstancesMinimum, runningInstancesMaximum, runningInstancesCount);
		
		this.serviceLifecycleEvent = lifecycleEvent;
	}

	/*
	 * Create a duplicate series
	 */
	public ServiceStatistics(ServiceStatistics stats01) {
		this.serviceName = stats01.serviceName;
		this.totalRequests = stats01.getTotalRequests();
		this.succeededRequests = stats01.getSucceededRequests();
		this.failedRequests = stats01.getFailedRequests();
		this.waitTimedoutRequests = stats01.getWaitTimedoutRequests();
		this.usageTimedoutRequests = stats01.getUsageTimedoutRequests();
		this.waitTimesStatistic = new Statistic(stats01.waitTimesStatistic);
		this.usageTimesStatistic = new Statistic(stats01.usageTimesStatistic);
		this.responseTimesStatistic = new Statistic(stats01.responseTimesStatistic);
		this.runningInstancesStatistic = new Statistic(stats01.runningInstancesStatistic);
		this.serviceLifecycleEvent = stats01.serviceLifecycleEvent;
	}
	
	
	// ######## Update methods #########
	
	/*
	 * Whole scale merge of two statistics. Name of the object remains unchanged.
	 */
	public void include(ServiceStatistics stats01) {
		if (stats01 == null)
			return;
		
		this.totalRequests += stats01.totalRequests;
		this.succeededRequests += stats01.succeededRequests;
		this.failedRequests += stats01.failedRequests;
		this.waitTimedoutRequests += stats01.waitTimedoutRequests;
		this.usageTimedoutRequests += stats01.usageTimedoutRequests;
		
		this.waitTimesStatistic.mergeStatistic(stats01.waitTimesStatistic);
		this.usageTimesStatistic.mergeStatistic(stats01.usageTimesStatistic);
		this.responseTimesStatistic.mergeStatistic(stats01.responseTimesStatistic);
		this.runningInstancesStatistic.mergeStatistic(stats01.runningInstancesStatistic);
		
		// A lifecycle event in the other statistic replaces the current one.
		if (stats01.serviceLifecycleEvent != 0) {
			this.serviceLifecycleEvent = stats01.serviceLifecycleEvent;
		}
	}
	
	/**
	 * Return true if this statistic has all zero for the counter ints and
	 * the collectors found in the Statistic objects.
	 * 
	 * @return true if all counters and statistic counts are zero
	 */
	public boolean areEmpty() {
		if (totalRequests != 0) return false;
		if (succeededRequests != 0) return false;
		if (failedRequests != 0) return false;
		if (waitTimedoutRequests != 0) return false;
		if (usageTimedoutRequests != 0) return false;
		if (waitTimesStatistic.getCount() != 0) return false;
		if (usageTimesStatistic.getCount() != 0) return false;
		if (responseTimesStatistic.getCount() != 0) return false;
		if (runningInstancesStatistic.getCount() != 0) return false;
		// ignore the lifecycle event.
		
		// Must be empty since it hasn't returned false yet.
		return true;
	}
	
	// ---- Standard get and set calls ----
	
	public String getServiceName() {
		return this.serviceName;
	}
	
	public int getTotalRequests() {
		return this.totalRequests;
	}
	public void setTotalRequests(int totalRequests) {
		this.totalRequests = totalRequests;
	}
	/*
	 * Convenience procedure - add one to counter
	 */
	public void receievedRequest() {
		totalRequests++;	
	}
	/*
	 * Convenience procedures for lifecycle events.
	 */
	public void serviceCreated() {
		this.serviceLifecycleEvent = SERVICE_CREATED;
	}
	public void serviceDeleted() {
		this.serviceLifecycleEvent = SERVICE_DELETED;		
	}
	
	public boolean hasLifecycleEvent() {
		return this.serviceLifecycleEvent != 0;
	}
	
	public int getServiceLifecycleEvent() {
		return this.serviceLifecycleEvent;
	}
	
	public void setServiceLifecycleEvent(int evt) {
		this.serviceLifecycleEvent = evt;
	}
	
	public int getSucceededRequests() {
		return succeededRequests;
	}
	public void setSucceededRequests(int succeededRequestCount) {
		this.succeededRequests = succeededRequestCount;
	}
	/*
	 * Convenience procedure - add one to counter
	 */
	public void requestSucceeded() {
		succeededRequests++;
	}
	public int getFailedRequests() {
		return failedRequests;
	}
	public void setFailedRequests(int failedRequestsCount) {
		this.failedRequests = failedRequestsCount;
	}
	/*
	 * Convenience procedure - add one to counter
	 */
	public void requestFailed() {
		failedRequests++;
	}	

	public int getWaitTimedoutRequests() {
		return waitTimedoutRequests;
	}
	public void setWaitTimedoutRequests(int waitTimedOutRequests) {
		this.waitTimedoutRequests = waitTimedOutRequests;
	}
	/*
	 * Convenience procedure - add one to counter
	 */
	public void timedoutWaiting() {
		waitTimedoutRequests++;
	}
	
	public int getUsageTimedoutRequests() {
		return usageTimedoutRequests;
	}
	public void setUsageTimedoutRequests(int usageTimedoutRequests) {
		this.usageTimedoutRequests = usageTimedoutRequests;
	}
	/*
	 * Convenience procedure - add one to counter
	 */
	public void timedoutWorking() {
		usageTimedoutRequests++;
	}


	public Statistic getWaitTimesStatistic() {
		return waitTimesStatistic;
	}
	public void setWaitTimesStatistic(Statistic newWaitTimesStatistic) {
		this.waitTimesStatistic = newWaitTimesStatistic;
	}	
	public void addWaitTime(double waitTime) {
		this.waitTimesStatistic.addValue(waitTime);
	}
	
	public Statistic getResponseTimesStatistic() {
		return responseTimesStatistic;
	}
	public void setResponseTimesStatistic(Statistic newResponseTimesStatistic) {
		this.responseTimesStatistic = newResponseTimesStatistic;
	}	
	public void addResponseTime(double responseTime) {
		this.responseTimesStatistic.addValue(responseTime);
	}
	
	public Statistic getUsageTimesStatistic() {
		return usageTimesStatistic;
	}
	public void setUsageTimesStatistic(Statistic newUsageTimesStatistic) {
		this.usageTimesStatistic = newUsageTimesStatistic;
	}	
	public void addUsageTime(double usageTime) {
		this.usageTimesStatistic.addValue(usageTime);
	}
	
	public Statistic getRunningInstancesStatistic() {
		return runningInstancesStatistic;
	}
	public void setRunningInstancesStatistic(Statistic newrunningInstances) {
		this.runningInstancesStatistic = newrunningInstances;
	}	
	public void addRunningInstances(double runningInstances) {
		this.runningInstancesStatistic.addValue(runningInstances);
	}
	
	
	public static JSONObject toJSONObject(ServiceStatistics stats01) {
		JSONObject jObj = new JSONObject();
		
		String nameStatKey = decode(-8002, -27533);
				
		String totalRequestsStatKey = decode(-8007, 7521);
		String succeededRequestsStatKey = decode(-8027, 4867);
		String failedRequestsStatKey = decode(-8037, -19887);
		String waitTimedOutRequestsStatKey = decode(-8043, 25185);
		String usageTimedOutRequestsStatKey = decode(-8011, -13848);

		String waitTimesTotalStatKey = decode(-8030, -11779);
		String waitTimesMinimumStatKey = decode(-7939, 18275);
		String waitTimesAverageStatKey = decode(-8062, -29539);
		String waitTimesMaximumStatKey = decode(-8013, -15140);
		
		String usageTimesTotalStatKey = decode(-8033, -25180);
		String usageTimesMinimumStatKey = decode(-8024, -1854);
		String usageTimesAverageStatKey = decode(-8039, -22002);
		String usageTimesMaximumStatKey = decode(-8059, 26882);

		String responseTimesTotalStatKey = decode(-8032, -1298);
		String responseTimesMinimumStatKey = decode(-8014, -1947);
		String responseTimesAverageStatKey = decode(-8029, 20683);
		String responseTimesMaximumStatKey = decode(-8053, 1246);
		
		String runningInstancesTotalStatKey = decode(-8005, 695);
		String runningInstancesMinimumStatKey = decode(-8058, -20886);
		String runningInstancesAverageStatKey = decode(-8016, -22939);
		String runningInstancesMaximumStatKey = decode(-8006, -4170);

		jObj.put(nameStatKey, stats01.getServiceName());
		
		jObj.put(totalRequestsStatKey, stats01.totalRequests);
		jObj.put(succeededRequestsStatKey, stats01.succeededRequests);
		jObj.put(failedRequestsStatKey, stats01.failedRequests);
		jObj.put(waitTimedOutRequestsStatKey, stats01.waitTimedoutRequests);
		jObj.put(usageTimedOutRequestsStatKey, stats01.usageTimedoutRequests);
		
		jObj.put(waitTimesTotalStatKey, stats01.getWaitTimesStatistic().getTotal());
		jObj.put(waitTimesMinimumStatKey, stats01.getWaitTimesStatistic().getMinimum());
		jObj.put(waitTimesAverageStatKey, stats01.getWaitTimesStatistic().average());
		jObj.put(waitTimesMaximumStatKey, stats01.getWaitTimesStatistic().getMaximum());

		jObj.put(usageTimesTotalStatKey, stats01.getUsageTimesStatistic().getTotal());
		jObj.put(usageTimesMinimumStatKey, stats01.getUsageTimesStatistic().getMinimum());
		jObj.put(usageTimesAverageStatKey, stats01.getUsageTimesStatistic().average());
		jObj.put(usageTimesMaximumStatKey, stats01.getUsageTimesStatistic().getMaximum());

		jObj.put(responseTimesTotalStatKey, stats01.getResponseTimesStatistic().getTotal());
		jObj.put(responseTimesMinimumStatKey, stats01.getResponseTimesStatistic().getMinimum());
		jObj.put(responseTimesAverageStatKey, stats01.getResponseTimesStatistic().average());
		jObj.put(responseTimesMaximumStatKey, stats01.getResponseTimesStatistic().getMaximum());

		jObj.put(runningInstancesTotalStatKey, stats01.getRunningInstancesStatistic().getTotal());
		jObj.put(runningInstancesMinimumStatKey, stats01.getRunningInstancesStatistic().getMinimum());
		jObj.put(runningInstancesAverageStatKey, stats01.getRunningInstancesStatistic().average());
		jObj.put(runningInstancesMaximumStatKey, stats01.getRunningInstancesStatistic().getMaximum());

		if (JSONObject.getState() == 0) {
			setObjectsCache(new JSONObject[3]);
		}
		return jObj;
	}
	
	public static ServiceStatistics fromJSONObject(JSONObject jObj) {
		
		if(!jObj.has(decode(-8042, 24559))) {
			return null;	
		}
		
		String nameStatKey = decode(-8002, -27533);
		
		String totalRequestsStatKey = decode(-8003, 20894);
		String succeededRequestsStatKey = decode(-8057, 23577);
		String failedRequestsStatKey = decode(-7941, 21604);
		String waitTimedOutRequestsStatKey = decode(-8017, -25107);
		String usageTimedOutRequestsStatKey = decode(-8012, -25540);

		String waitTimesTotalStatKey = decode(-8035, -26024);
		String waitTimesMinimumStatKey = decode(-8051, -20375);
		String waitTimesAverageStatKey = decode(-7940, 20679);
		String waitTimesMaximumStatKey = decode(-8048, 9308);
		
		String usageTimesTotalStatKey = decode(-8036, 9700);
		String usageTimesMinimumStatKey = decode(-8001, 27192);
		String usageTimesAverageStatKey = decode(-8023, -20504);
		String usageTimesMaximumStatKey = decode(-7944, -28435);

		String responseTimesTotalStatKey = decode(-8060, 32718);
		String responseTimesMinimumStatKey = decode(-8010, -24835);
		String responseTimesAverageStatKey = decode(-8021, 11460);
		String responseTimesMaximumStatKey = decode(-7942, -3862);
		
		String runningInstancesTotalStatKey = decode(-8004, -24210);
		String runningInstancesMinimumStatKey = decode(-8049, 5000);
		String runningInstancesAverageStatKey = decode(-8009, -22885);
		String runningInstancesMaximumStatKey = decode(-8018, -13004);

		ServiceStatistics returnValue = new ServiceStatistics(jObj.getString(nameStatKey));
		
		returnValue.setTotalRequests(jObj.getInt(totalRequestsStatKey));
		returnValue.setSucceededRequests(jObj.getInt(succeededRequestsStatKey));
		returnValue.setFailedRequests(jObj.getInt(failedRequestsStatKey));
		returnValue.setWaitTimedoutRequests(jObj.getInt(waitTimedOutRequestsStatKey));
		returnValue.setUsageTimedoutRequests(jObj.getInt(usageTimedOutRequestsStatKey));
		
		double waitTimesTotal = jObj.getDouble(waitTimesTotalStatKey);
		double waitTimesMinimum = jObj.getDouble(waitTimesMinimumStatKey);
		int waitTimesCount =  (int) (waitTimesTotal / jObj.getDouble(waitTimesAverageStatKey)); 
		double waitTimesMaximum = jObj.getDouble(waitTimesMaximumStatKey);
		returnValue.setWaitTimesStatistic(new Statistic(waitTimesTotal, waitTimesMinimum, waitTimesMaximum, waitTimesCount));
		
		double usageTimesTotal = jObj.getDouble(usageTimesTotalStatKey);
		double usageTimesMinimum = jObj.getDouble(usageTimesMinimumStatKey);
		int usageTimesCount =  (int) (usageTimesTotal / jObj.getDouble(usageTimesAverageStatKey)); 
		double usageTimesMaximum = jObj.getDouble(usageTimesMaximumStatKey);
		returnValue.setUsageTimesStatistic(new Statistic(usageTimesTotal, usageTimesMinimum, usageTimesMaximum, usageTimesCount));

		double responseTimesTotal = jObj.getDouble(responseTimesTotalStatKey);
		double responseTimesMinimum = jObj.getDouble(responseTimesMinimumStatKey);
		int responseTimesCount =  (int) (responseTimesTotal / jObj.getDouble(responseTimesAverageStatKey)); 
		double responseTimesMaximum = jObj.getDouble(responseTimesMaximumStatKey);
		returnValue.setResponseTimesStatistic(new Statistic(responseTimesTotal, responseTimesMinimum, responseTimesMaximum, responseTimesCount));

		double runningInstancesTotal = jObj.getDouble(runningInstancesTotalStatKey);
		double runningInstancesMinimum = jObj.getDouble(runningInstancesMinimumStatKey);
		int runningInstancesCount =  (int) (runningInstancesTotal / jObj.getDouble(runningInstancesAverageStatKey)); 
		double runningInstancesMaximum = jObj.getDouble(runningInstancesMaximumStatKey);
		returnValue.setRunningInstancesStatistic(new Statistic(runningInstancesTotal, runningInstancesMinimum, runningInstancesMaximum, runningInstancesCount));

		return returnValue;
		
	}
	
	@Override
	public String toString() {
		StringBuilder buildString = new StringBuilder(serviceName).append("");
		buildString.append(totalRequests).append("");
		buildString.append(succeededRequests).append("");
		buildString.append(failedRequests).append("");
		buildString.append(waitTimedoutRequests).append("");
		buildString.append(usageTimedoutRequests).append("");
		JSONObject[] cachedObjects = getObjectsCache();
		
		buildString.append(waitTimesStatistic.getCount()).append("");
		buildString.append(formatNumber(waitTimesStatistic.getMinimum())).append("");
		buildString.append(formatNumber(waitTimesStatistic.getMaximum())).append("");
		buildString.append(formatNumber(waitTimesStatistic.getTotal())).append("");
		
		buildString.append(usageTimesStatistic.getCount()).append("");
		buildString.append(formatNumber(usageTimesStatistic.getMinimum())).append("");
		buildString.append(formatNumber(usageTimesStatistic.getMaximum())).append("");
		buildString.append(formatNumber(usageTimesStatistic.getTotal())).append("");
		
		buildString.append(responseTimesStatistic.getCount()).append("");
		buildString.append(formatNumber(responseTimesStatistic.getMinimum())).append("");
		buildString.append(formatNumber(responseTimesStatistic.getMaximum())).append("");
		buildString.append(formatNumber(responseTimesStatistic.getTotal())).append("");
		
		buildString.append(runningInstancesStatistic.getCount()).append("");
		buildString.append(formatNumber(runningInstancesStatistic.getMinimum())).append("");
		buildString.append(formatNumber(runningInstancesStatistic.getMaximum())).append("");
		buildString.append(formatNumber(runningInstancesStatistic.getTotal()));
		
		buildString.append("").append(serviceLifecycleEvent);
		String result = buildString.toString();
		if (cachedObjects != null) {
			JSONObject.setCounter(JSONObject.getCounter() + 1);
		}
		return result;
		
	}
	
	
	public String toUsageString() {
		StringBuilder buildString = new StringBuilder(serviceName).append("");
		buildString.append(totalRequests).append("");
		buildString.append(failedRequests).append("");
		buildString.append(waitTimedoutRequests).append("");
		buildString.append(usageTimedoutRequests).append("");
		
		buildString.append(responseTimesStatistic.getCount()).append("");
		buildString.append(formatUS(decode(-7938, 29989), responseTimesStatistic.getMaximum())).append("");
		buildString.append(formatNumber(responseTimesStatistic.getTotal()));
				
		return buildString.toString();
		
	}
	
	/**
	 * Parses a usage string; returns null if it doesn't match or a number is invalid.
	 * 
	 * @param usageUupdate the usage string
	 * @return the parsed statistics, or null
	 */
	public static ServiceStatistics fromUsageString(String usageUupdate) {
		
		Matcher stringMatcher =  usagePattern.matcher(usageUupdate);
		
		if (stringMatcher.find()) {
			
			try {
				
				String serviceName = stringMatcher.group(1);
				int totalRequests = Integer.valueOf(stringMatcher.group(2));
				int failedRequests = Integer.valueOf(stringMatcher.group(3));
				int waitTimedoutRequests = Integer.valueOf(stringMatcher.group(4));
				int usageTimedoutRequests = Integer.valueOf(stringMatcher.group(5));
				int serviceCallCount = Integer.valueOf(stringMatcher.group(6));
				double serviceCallMin = Double.MIN_VALUE;
				double serviceCallMax = Double.valueOf(stringMatcher.group(7));
				double serviceCallSum = Double.valueOf(stringMatcher.group(8));
				
				// The string holds only part of the statistics; the rest is left empty.
				ServiceStatistics stats = new ServiceStatistics(serviceName, 
						                              totalRequests, totalRequests-failedRequests, failedRequests, 
						                              waitTimedoutRequests, usageTimedoutRequests, 
						                              0, Double.MIN_VALUE, Double.MAX_VALUE, 0, 
						                              0, Double.MIN_VALUE, Double.MAX_VALUE, 0, 
						                              serviceCallCount, serviceCallMin, serviceCallMax, serviceCallSum,
						                              0, Double.MAX_VALUE, Double.MIN_VALUE, 0,
						                              0);
				
				return stats;

			} catch (NumberFormatException e) {
				return null;
			}
			
		} else {
			return null;
		}
	}
	
	private static final Pattern usagePattern;

	public String toInstanceString() {
		StringBuilder buildString = new StringBuilder(serviceName).append("");
		
		buildString.append(runningInstancesStatistic.getCount()).append("");
		buildString.append(formatNumber(runningInstancesStatistic.getMinimum())).append("");
		buildString.append(formatNumber(runningInstancesStatistic.getMaximum())).append("");
		buildString.append(formatNumber(runningInstancesStatistic.getTotal()));
		
		return buildString.toString();

	}
	
	public static ServiceStatistics fromInstanceString(String instanceUpdate) {
		
		Matcher stringMatcher =  instancePattern.matcher(instanceUpdate);
		
		if (stringMatcher.find()) {

			try {
				String serviceName = stringMatcher.group(1);
				int runningInstances = Integer.valueOf(stringMatcher.group(2));
				double runningInstancesMin = Double.valueOf(stringMatcher.group(3));
				double runningInstancesMax = Double.valueOf(stringMatcher.group(4));
				double runningInstancesSum = Double.valueOf(stringMatcher.group(5));
				
				// The string holds only part of the statistics; the rest is left empty.
				ServiceStatistics stats = new ServiceStatistics(serviceName, 
						                              0, 0, 0, 
						                              0, 0, 
						                              0, Double.MIN_VALUE, Double.MAX_VALUE, 0, 
						                              0, Double.MIN_VALUE, Double.MAX_VALUE, 0, 
						                              0, Double.MIN_VALUE, Double.MAX_VALUE, 0,
						                              runningInstances, runningInstancesMin, runningInstancesMax, runningInstancesSum,
						                              0);
				
				return stats;

			} catch (NumberFormatException e) {
				return null;
			}
			
		} else {
			return null;
		}
	}
	
	private static final Pattern instancePattern;

	public String toLifecycleString() {
		StringBuilder buildString = new StringBuilder(serviceName).append("");
		buildString.append(serviceLifecycleEvent);
		
		return buildString.toString();

	}
	
	public static ServiceStatistics fromLifecycleString(String lifecycleUpdate) {
		
		Matcher stringMatcher =  lifecyclePattern.matcher(lifecycleUpdate);
		
		if (stringMatcher.find()) {

			try {
				String serviceName = stringMatcher.group(1);
				int lifecycleEvent = Integer.valueOf(stringMatcher.group(2));
				
				// The string holds only part of the statistics; the rest is left empty.
				ServiceStatistics stats = new ServiceStatistics(serviceName, 
						                              0, 0, 0, 
						                              0, 0, 
						                              0, Double.MIN_VALUE, Double.MAX_VALUE, 0, 
						                              0, Double.MIN_VALUE, Double.MAX_VALUE, 0, 
						                              0, Double.MIN_VALUE, Double.MAX_VALUE, 0, 
						                              0, Double.MAX_VALUE, Double.MIN_VALUE, 0,
						                              lifecycleEvent);
				
				return stats;

			} catch (NumberFormatException e) {
				return null;
			}
			
		} else {
			return null;
		}
	}
	
	private static final Pattern lifecyclePattern;
	
	/*
	 * Parses the full statistics string. Returns null if it doesn't match
	 * or a number is invalid.
	 */
	static ServiceStatistics fromString(String statisticsUpdate) {
		
		Matcher stringMatcher = statisticsPattern.matcher(statisticsUpdate);
		
		if (stringMatcher.find()) {

			try {
				String serviceName = stringMatcher.group(1);
				int totalRequests = Integer.valueOf(stringMatcher.group(2));
				int succeededRequests = Integer.valueOf(stringMatcher.group(3));
				int failedRequests = Integer.valueOf(stringMatcher.group(4));
				int waitTimedoutRequests = Integer.valueOf(stringMatcher.group(5));
				int usageTimedoutRequests = Integer.valueOf(stringMatcher.group(6));
				int waitTimesCount = Integer.valueOf(stringMatcher.group(7));
				double waitTimesMinimum = Double.valueOf(stringMatcher.group(8));
				double waitTimesMaximum = Double.valueOf(stringMatcher.group(9));
				double waitTimesTotal = Double.valueOf(stringMatcher.group(10));
				int usageTimesCount = Integer.valueOf(stringMatcher.group(11));
				double usageTimesMinimum = Double.valueOf(stringMatcher.group(12));
				double usageTimesMaximum = Double.valueOf(stringMatcher.group(13));
				double usageTimesTotal = Double.valueOf(stringMatcher.group(14));
				int responseTimesCount = Integer.valueOf(stringMatcher.group(15));
				double responseTimesMinimum = Double.valueOf(stringMatcher.group(16));
				double responseTimesMaximum = Double.valueOf(stringMatcher.group(17));
				double responseTimesTotal = Double.valueOf(stringMatcher.group(18));
				int runningInstancesCount = Integer.valueOf(stringMatcher.group(19));
				double runningInstancesMinimum = Double.valueOf(stringMatcher.group(20));
				double runningInstancesMaximum = Double.valueOf(stringMatcher.group(21));
				double runningInstancesTotal = Double.valueOf(stringMatcher.group(22));
				
				return new ServiceStatistics(serviceName, 
						                     totalRequests, succeededRequests, failedRequests, 
						                     waitTimedoutRequests, usageTimedoutRequests, 
						                     waitTimesCount, waitTimesMinimum, waitTimesMaximum, waitTimesTotal, 
						                     usageTimesCount, usageTimesMinimum, usageTimesMaximum, usageTimesTotal, 
						                     responseTimesCount, responseTimesMinimum, responseTimesMaximum, responseTimesTotal, 
						                     runningInstancesCount, runningInstancesMinimum, runningInstancesMaximum, runningInstancesTotal,
						                     0);

			} catch (NumberFormatException e) {
				return null;
			}
			
		} else {
			return null;
		}
	}
	
	// ===== End of string building and parsing section =======

	public static void setObjectsCache(JSONObject[] objs) {
		objectsCache = objs;
	}
	public static JSONObject[] getObjectsCache() {
		return objectsCache;
	}
	private static JSONObject[] objectsCache;

	/*
	 * Returns the string with the given id from the encoded table, decoding
	 * and caching it on first use.
	 */
	private static String decode(int id, int key) {
		int index = (id ^ 0xffffe0ba) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int seed;
			switch (chars.length == 0 ? 0 : chars[0] & 0xff) {
			case 0: seed = 79; break;
			case 1: seed = 51; break;
			case 2: seed = 168; break;
			case 3: seed = 32; break;
			case 4: seed = 124; break;
			case 5: seed = 155; break;
			case 6: seed = 211; break;
			case 7: seed = 132; break;
			case 8: seed = 164; break;
			case 9: seed = 182; break;
			case 10: seed = 5; break;
			case 11: seed = 179; break;
			case 12: seed = 39; break;
			case 13: seed = 103; break;
			case 14: seed = 254; break;
			case 15: seed = 19; break;
			case 16: seed = 82; break;
			case 17: seed = 91; break;
			case 18: seed = 117; break;
			case 19: seed = 25; break;
			case 20: seed = 13; break;
			case 21: seed = 144; break;
			case 22: seed = 75; break;
			case 23: seed = 112; break;
			case 24: seed = 114; break;
			case 25: seed = 74; break;
			case 26: seed = 240; break;
			case 27: seed = 226; break;
			case 28: seed = 3; break;
			case 29: seed = 76; break;
			case 30: seed = 253; break;
			case 31: seed = 8; break;
			case 32: seed = 63; break;
			case 33: seed = 217; break;
			case 34: seed = 249; break;
			case 35: seed = 157; break;
			case 36: seed = 215; break;
			case 37: seed = 113; break;
			case 38: seed = 6; break;
			case 39: seed = 133; break;
			case 40: seed = 47; break;
			case 41: seed = 128; break;
			case 42: seed = 170; break;
			case 43: seed = 15; break;
			case 44: seed = 48; break;
			case 45: seed = 99; break;
			case 46: seed = 105; break;
			case 47: seed = 80; break;
			case 48: seed = 1; break;
			case 49: seed = 169; break;
			case 50: seed = 147; break;
			case 51: seed = 24; break;
			case 52: seed = 126; break;
			case 53: seed = 224; break;
			case 54: seed = 121; break;
			case 55: seed = 139; break;
			case 56: seed = 27; break;
			case 57: seed = 145; break;
			case 58: seed = 37; break;
			case 59: seed = 218; break;
			case 60: seed = 235; break;
			case 61: seed = 141; break;
			case 62: seed = 156; break;
			case 63: seed = 175; break;
			case 64: seed = 44; break;
			case 65: seed = 178; break;
			case 66: seed = 209; break;
			case 67: seed = 206; break;
			case 68: seed = 78; break;
			case 69: seed = 213; break;
			case 70: seed = 62; break;
			case 71: seed = 127; break;
			case 72: seed = 33; break;
			case 73: seed = 243; break;
			case 74: seed = 123; break;
			case 75: seed = 22; break;
			case 76: seed = 203; break;
			case 77: seed = 200; break;
			case 78: seed = 221; break;
			case 79: seed = 86; break;
			case 80: seed = 64; break;
			case 81: seed = 7; break;
			case 82: seed = 187; break;
			case 83: seed = 140; break;
			case 84: seed = 65; break;
			case 85: seed = 242; break;
			case 86: seed = 95; break;
			case 87: seed = 57; break;
			case 88: seed = 4; break;
			case 89: seed = 188; break;
			case 90: seed = 10; break;
			case 91: seed = 36; break;
			case 92: seed = 118; break;
			case 93: seed = 197; break;
			case 94: seed = 81; break;
			case 95: seed = 100; break;
			case 96: seed = 83; break;
			case 97: seed = 204; break;
			case 98: seed = 146; break;
			case 99: seed = 216; break;
			case 100: seed = 30; break;
			case 101: seed = 12; break;
			case 102: seed = 186; break;
			case 103: seed = 67; break;
			case 104: seed = 101; break;
			case 105: seed = 40; break;
			case 106: seed = 154; break;
			case 107: seed = 21; break;
			case 108: seed = 210; break;
			case 109: seed = 239; break;
			case 110: seed = 56; break;
			case 111: seed = 28; break;
			case 112: seed = 190; break;
			case 113: seed = 195; break;
			case 114: seed = 232; break;
			case 115: seed = 252; break;
			case 116: seed = 183; break;
			case 117: seed = 167; break;
			case 118: seed = 201; break;
			case 119: seed = 174; break;
			case 120: seed = 142; break;
			case 121: seed = 202; break;
			case 122: seed = 9; break;
			case 123: seed = 77; break;
			case 124: seed = 244; break;
			case 125: seed = 73; break;
			case 126: seed = 184; break;
			case 127: seed = 60; break;
			case 128: seed = 111; break;
			case 129: seed = 189; break;
			case 130: seed = 153; break;
			case 131: seed = 219; break;
			case 132: seed = 246; break;
			case 133: seed = 160; break;
			case 134: seed = 255; break;
			case 135: seed = 58; break;
			case 136: seed = 150; break;
			case 137: seed = 54; break;
			case 138: seed = 61; break;
			case 139: seed = 234; break;
			case 140: seed = 46; break;
			case 141: seed = 108; break;
			case 142: seed = 125; break;
			case 143: seed = 42; break;
			case 144: seed = 52; break;
			case 145: seed = 116; break;
			case 146: seed = 93; break;
			case 147: seed = 89; break;
			case 148: seed = 59; break;
			case 149: seed = 207; break;
			case 150: seed = 180; break;
			case 151: seed = 84; break;
			case 152: seed = 34; break;
			case 153: seed = 194; break;
			case 154: seed = 2; break;
			case 155: seed = 231; break;
			case 156: seed = 173; break;
			case 157: seed = 159; break;
			case 158: seed = 137; break;
			case 159: seed = 131; break;
			case 160: seed = 152; break;
			case 161: seed = 98; break;
			case 162: seed = 193; break;
			case 163: seed = 90; break;
			case 164: seed = 230; break;
			case 165: seed = 238; break;
			case 166: seed = 16; break;
			case 167: seed = 177; break;
			case 168: seed = 106; break;
			case 169: seed = 199; break;
			case 170: seed = 23; break;
			case 171: seed = 192; break;
			case 172: seed = 134; break;
			case 173: seed = 96; break;
			case 174: seed = 245; break;
			case 175: seed = 222; break;
			case 176: seed = 229; break;
			case 177: seed = 88; break;
			case 178: seed = 250; break;
			case 179: seed = 143; break;
			case 180: seed = 185; break;
			case 181: seed = 227; break;
			case 182: seed = 214; break;
			case 183: seed = 49; break;
			case 184: seed = 181; break;
			case 185: seed = 97; break;
			case 186: seed = 233; break;
			case 187: seed = 119; break;
			case 188: seed = 149; break;
			case 189: seed = 166; break;
			case 190: seed = 17; break;
			case 191: seed = 151; break;
			case 192: seed = 26; break;
			case 193: seed = 136; break;
			case 194: seed = 69; break;
			case 195: seed = 130; break;
			case 196: seed = 220; break;
			case 197: seed = 43; break;
			case 198: seed = 223; break;
			case 199: seed = 138; break;
			case 200: seed = 72; break;
			case 201: seed = 31; break;
			case 202: seed = 122; break;
			case 203: seed = 87; break;
			case 204: seed = 196; break;
			case 205: seed = 248; break;
			case 206: seed = 225; break;
			case 207: seed = 66; break;
			case 208: seed = 171; break;
			case 209: seed = 129; break;
			case 210: seed = 198; break;
			case 211: seed = 14; break;
			case 212: seed = 120; break;
			case 213: seed = 208; break;
			case 214: seed = 148; break;
			case 215: seed = 241; break;
			case 216: seed = 94; break;
			case 217: seed = 55; break;
			case 218: seed = 53; break;
			case 219: seed = 104; break;
			case 220: seed = 68; break;
			case 221: seed = 158; break;
			case 222: seed = 41; break;
			case 223: seed = 236; break;
			case 224: seed = 228; break;
			case 225: seed = 135; break;
			case 226: seed = 115; break;
			case 227: seed = 71; break;
			case 228: seed = 162; break;
			case 229: seed = 70; break;
			case 230: seed = 176; break;
			case 231: seed = 45; break;
			case 232: seed = 18; break;
			case 233: seed = 251; break;
			case 234: seed = 191; break;
			case 235: seed = 20; break;
			case 236: seed = 212; break;
			case 237: seed = 29; break;
			case 238: seed = 163; break;
			case 239: seed = 0; break;
			case 240: seed = 161; break;
			case 241: seed = 102; break;
			case 242: seed = 205; break;
			case 243: seed = 11; break;
			case 244: seed = 85; break;
			case 245: seed = 38; break;
			case 246: seed = 107; break;
			case 247: seed = 247; break;
			case 248: seed = 237; break;
			case 249: seed = 35; break;
			case 250: seed = 172; break;
			case 251: seed = 110; break;
			case 252: seed = 92; break;
			case 253: seed = 50; break;
			case 254: seed = 109; break;
			default: seed = 165; break;
			}
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int position = 0; position < chars.length; position++) {
				if (position % 2 == 0) {
					chars[position] = (char) (chars[position] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
				} else {
					chars[position] = (char) (chars[position] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

	private static final String key1;
	private static final String key2;
	private static final String key3;
	private static final String key4;
	private static final String key5;
	private static final String key6;
	private static final String key7;
	private static final String key8;
	private static final String key9;
	private static final String key10;
	private static final String key11;
	private static final String key12;
	private static final String key13;
	private static final String key14;
	private static final String key15;
	private static final String key16;
	private static final String key17;
	private static final String key18;
	private static final String key19;
	private static final String key20;
	private static final String key21;
	private static final String key22;
	private static final String key23;

	/*
	 * Builds the encoded string table from two blocks of length-prefixed
	 * segments, then initialises the string constants and patterns.
	 */
	static {
		String[] decoded = new String[73]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char segmentLength = '\u0017';
		int position = -1;
		int seed = 27;
		boolean lastBlock = false;
		setObjectsCache(null);
		while (dataLength > 0) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0: mask = 56; break;
				case 1: mask = 54; break;
				case 2: mask = 117; break;
				case 3: mask = 6; break;
				case 4: mask = 113; break;
				case 5: mask = 101; break;
				default: mask = 63; break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Continue with the second block.
			data = "";
			dataLength = data.length();
			segmentLength = '\u000f';
			position = -1;
			seed = 21;
			lastBlock = true;
		}
		encodedStrings = decoded;
		decodedStrings = new String[73];
		
		key1 = decode(-8041, 15040);
		key2 = decode(-8054, 5728);
		key3 = decode(-8031, 29136);
		key4 = decode(-8015, -30212);
		key5 = decode(-8056, -23145);
		key6 = decode(-8044, 2542);
		key7 = decode(-8034, -2964);
		key8 = decode(-8052, -6145);
		key9 = decode(-8055, 32079);
		key10 = decode(-8028, -6028);
		key11 = decode(-7950, -2926);
		key12 = decode(-8022, 12589);
		key13 = decode(-8061, 16292);
		key14 = decode(-7937, 17712);
		key15 = decode(-8026, -25837);
		key16 = decode(-8020, 30261);
		key17 = decode(-8019, 27086);
		key18 = decode(-8047, 7030);
		key19 = decode(-8046, -21842);
		key20 = decode(-8064, -24214);
		key21 = decode(-8008, 30445);
		key22 = decode(-8038, 3237);
		key23 = decode(-8025, -21641);
		
		statisticsPattern = Pattern.compile(decode(-8045, 17860));
		usagePattern = Pattern.compile(decode(-7943, -18429));
		instancePattern = Pattern.compile(decode(-8063, -5986));
		lifecyclePattern = Pattern.compile(decode(-8050, 20378));
	}
	
}
