/*
 * Holds one account's usage figures as a plain mutable bean: three storage amounts and a
 * data-transfer amount as doubles, and geocode, tile, enrich-variable and service-area tallies as
 * whole numbers. Every setter returns this, so a caller can fill all nine values in one chained
 * expression, and nothing is validated or derived here.
 */
package com.esri.gw.data;

public class GWAccountCostVars
{
	/**
	 * Storage and transfer amounts are fractional doubles, and every field stays zero until its
	 * setter is called.
	 */
	protected double featureStorage;
	protected double fileStorage;
	protected double tileStorage;
	/**
	 * Tallies that can grow past int range are long; negative values are stored as given.
	 */
	protected long geocodeCount;
	protected double dataTransfer;
	protected long generatedTileCount;
	protected long loadedTileCount;
	/**
	 * These two tallies are int, so a caller holding a larger long must narrow it before calling
	 * the setter.
	 */
	protected int enrichVariableCount;
	protected int serviceAreaCount;

	/**
	 * Leaves every figure at zero, so an unset field reads the same as no usage.
	 */
	public GWAccountCostVars()
	{
	}

	public double getFeatureStorage()
	{
		return featureStorage;
	}

	public GWAccountCostVars setFeatureStorage(double featureStorage)
	{
		this.featureStorage = featureStorage;
		return this;
	}

	public double getFileStorage()
	{
		return fileStorage;
	}

	public GWAccountCostVars setFileStorage(double fileStorage)
	{
		this.fileStorage = fileStorage;
		return this;
	}

	public double getTileStorage()
	{
		return tileStorage;
	}

	public GWAccountCostVars setTileStorage(double tileStorage)
	{
		this.tileStorage = tileStorage;
		return this;
	}

	public long getGeocodeCount()
	{
		return geocodeCount;
	}

	public GWAccountCostVars setGeocodeCount(long geocodeCount)
	{
		this.geocodeCount = geocodeCount;
		return this;
	}

	public double getDataTransfer()
	{
		return dataTransfer;
	}

	public GWAccountCostVars setDataTransfer(double dataTransfer)
	{
		this.dataTransfer = dataTransfer;
		return this;
	}

	public long getGeneratedTileCount()
	{
		return generatedTileCount;
	}

	public GWAccountCostVars setGeneratedTileCount(long generatedTileCount)
	{
		this.generatedTileCount = generatedTileCount;
		return this;
	}

	public long getLoadedTileCount()
	{
		return loadedTileCount;
	}

	public GWAccountCostVars setLoadedTileCount(long loadedTileCount)
	{
		this.loadedTileCount = loadedTileCount;
		return this;
	}

	public int getEnrichVariableCount()
	{
		return enrichVariableCount;
	}

	public GWAccountCostVars setEnrichVariableCount(int enrichVariableCount)
	{
		this.enrichVariableCount = enrichVariableCount;
		return this;
	}

	public int getServiceAreaCount()
	{
		return serviceAreaCount;
	}

	public GWAccountCostVars setServiceAreaCount(int serviceAreaCount)
	{
		this.serviceAreaCount = serviceAreaCount;
		return this;
	}
}
