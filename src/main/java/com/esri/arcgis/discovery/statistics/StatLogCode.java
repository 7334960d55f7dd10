package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.logging.LogCode;

/**
 * Codes of the statistics events that {@link com.esri.arcgis.discovery.logging.Logger#stat}
 * records; the {@link StatisticsAccumulator} counts each into the statistics of its source.
 */
public enum StatLogCode implements LogCode
{
	REQUEST_RECEIVED(9101, "Request received."),
	REQUEST_SUCCEEDED(9102, "Request succeeded."),
	REQUEST_FAILED(9103, "Request failed."),
	WAIT_TIMED_OUT(9104, "Timed out waiting for an instance."),
	USAGE_TIMED_OUT(9105, "Timed out using an instance."),
	WAIT_TIME(9106, "Wait time."),
	USAGE_TIME(9107, "Usage time."),
	RESPONSE_TIME(9108, "Response time."),
	RUNNING_INSTANCES(9109, "Running instances."),
	SERVICE_CREATED(9110, "Service created."),
	SERVICE_DELETED(9111, "Service deleted.");

	private final int code;
	private final String text;

	StatLogCode(int code, String text)
	{
		this.code = code;
		this.text = text;
	}

	@Override
	public int value()
	{
		return code;
	}

	@Override
	public String message()
	{
		return text;
	}

	/**
	 * @return the code with the given value, or null if there is none
	 */
	public static StatLogCode fromValue(long value)
	{
		for(StatLogCode c : values())
			if(c.code == value)
				return c;
		return null;
	}
}
