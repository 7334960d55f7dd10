package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * The statistics part of the log configuration: where statistics are stored, whether they
 * are collected, the sampling interval in minutes and the days of history kept.
 */
public class StatConfig
{
	private static final String KEY_DIR = "statisticsDir";
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_INTERVAL = "samplingInterval";
	private static final String KEY_MAX_HISTORY = "maxHistory";

	private String statisticsDir = null;
	private boolean statsEnabled = true;
	private int samplingInterval = 1;
	private int maxHistory = 0;

	/**
	 * @param statsDir the full path of the statistics directory
	 * @return a configuration with the default settings
	 */
	public static StatConfig defaultStatConfig(String statsDir)
	{
		StatConfig config = new StatConfig();
		config.statisticsDir = statsDir;
		return config;
	}

	public static StatConfig fromJSONObject(JSONObject json)
	{
		StatConfig config = new StatConfig();
		config.statisticsDir = json.optString(KEY_DIR, null);
		config.statsEnabled = json.optBoolean(KEY_ENABLED, config.statsEnabled);
		config.samplingInterval = json.optInt(KEY_INTERVAL, config.samplingInterval);
		config.maxHistory = json.optInt(KEY_MAX_HISTORY, config.maxHistory);
		return config;
	}

	public JSONObject toJSON()
	{
		JSONObject json = new JSONObject();
		json.put(KEY_DIR, statisticsDir);
		json.put(KEY_ENABLED, statsEnabled);
		json.put(KEY_INTERVAL, samplingInterval);
		json.put(KEY_MAX_HISTORY, maxHistory);
		return json;
	}

	public String getStatisticsDir()
	{
		return statisticsDir;
	}

	public void setStatisticsDir(String statisticsDir)
	{
		this.statisticsDir = statisticsDir;
	}

	public boolean getStatsEnabled()
	{
		return statsEnabled;
	}

	// The setters let JMX rebuild a configuration sent to the LogServiceMXBean.
	public void setStatsEnabled(boolean statsEnabled)
	{
		this.statsEnabled = statsEnabled;
	}

	public int getSamplingInterval()
	{
		return samplingInterval;
	}

	public void setSamplingInterval(int samplingInterval)
	{
		this.samplingInterval = samplingInterval;
	}

	public int getMaxHistory()
	{
		return maxHistory;
	}

	public void setMaxHistory(int maxHistory)
	{
		this.maxHistory = maxHistory;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof StatConfig))
			return false;
		StatConfig other = (StatConfig)obj;
		return (statisticsDir == null ? other.statisticsDir == null : statisticsDir.equals(other.statisticsDir))
				&& statsEnabled == other.statsEnabled
				&& samplingInterval == other.samplingInterval
				&& maxHistory == other.maxHistory;
	}

	@Override
	public int hashCode()
	{
		return (statisticsDir == null ? 0 : statisticsDir.hashCode()) + 31 * samplingInterval + 17 * maxHistory;
	}
}
