package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.CommonLogCode;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ExpiringMap<K, V> 
	extends
		ConcurrentHashMap<K, V> 
{
	/**
	 * An interface set up to allow the map to allow an object to be called back when a record is purged from the map.
	 * @param <T>
	 */
	public static interface MapElementPurgeListener<T>
	{
		/**
		 * Called when the record is purged
		 * @param recordThatTimedOut
		 */
		public void onPurge(T recordThatTimedOut);
	}
	
	/** Serial Version UID */
	private static final long serialVersionUID = 1L;
	/** Expiration Time in milliseconds */
	private long expirationTimeInMillis = Long.MAX_VALUE;
	/** Reference to the callback listener */
	private MapElementPurgeListener<V> purgeListener = null;
	/** Timer used to facilitate purge timing out of records */
	private Timer timer;
	/** The latest purge task of each key; it cancels the one before it, so a re-put value keeps its own time */
	private final Map<K, TimerTask> purgeTasks = new ConcurrentHashMap<K, TimerTask>();
	
	/**
     * Creates an expiring map with the specified expiration time and
     * element purge listener.
     * 
     * @param expirationTimeInMillis the time after which added elements
     *                               are removed from the map
     * @param purger the listener notified of elements which expire
     */
	public ExpiringMap(long expirationTimeInMillis, MapElementPurgeListener<V> purger)
	{
		timer = new Timer(stringTable[4], true);
		configure(expirationTimeInMillis, purger);
	}
	
	/**
     * Creates an expiring map with the specified initial capacity,
     * expiration time and element purge listener.
     *
     * @param initialCapacity  the initial capacity of the map
     * @param expirationTimeInMillis the time after which added elements
     *                               are removed from the map
     * @param purger the listener notified of elements which expire
	 */
	public ExpiringMap(int initialCapacity, long expirationTimeInMillis, MapElementPurgeListener<V> purger)
	{
		super(initialCapacity);
		
		timer = new Timer(stringTable[1], true);
		 configure(expirationTimeInMillis, purger);
	}

	/**
	 * Creates an expiring map with the specified initial capacity,
     * load factor, expiration time and element purge listener.
     *
	 * @param initialCapacity the initial capacity of the map
	 * @param loadFactor the load factor of the map
	 * @param expirationTimeInMillis the time after which added elements
     * are removed from the map
	 * @param purger the listener notified of elements which expire
	 */
	public ExpiringMap(int initialCapacity, float loadFactor, long expirationTimeInMillis, MapElementPurgeListener<V> purger)
	{
		super(initialCapacity, loadFactor);
		
		timer = new Timer(stringTable[2], true);
		configure(expirationTimeInMillis, purger);
	}
	
	/**
	 * Creates an expiring map with the specified initial capacity,
     * load factor, expiration time and element purge listener.
     * The concurrency level is not passed on to the backing map.
     *
	 * @param initialCapacity the initial capacity of the map
	 * @param loadFactor the load factor of the map
	 * @param concurrencyLevel the number of concurrent reads and writes allowed
	 * @param expirationTimeInMillis the time after which added elements
     * are removed from the map
	 * @param purger the listener notified of elements which expire
	 */
	public ExpiringMap(int initialCapacity, float loadFactor, int concurrencyLevel, long expirationTimeInMillis, MapElementPurgeListener<V> purger)
	{
		super(initialCapacity, loadFactor);
		
		timer = new Timer(stringTable[5], true);
		configure(expirationTimeInMillis, purger);
	}
	
	/**
	 * Creates an expiring map based on an existing map and configures it
	 * to work with the supplied element purge listener.  All elements in the
	 * given source map are added to this new map.
	 * 
	 * @param source the map where expirable elements are retrieved
	 * @param expirationTimeInMillis the time after which added elements
     * are removed from the map
	 * @param purger the listener notified of elements which expire
	 */
	public ExpiringMap(Map<? extends K, ? extends V> source, long expirationTimeInMillis, MapElementPurgeListener<V> purger)
	{		
		timer = new Timer(stringTable[0], true);
		configure(expirationTimeInMillis, purger);
		
		putAll(source);
	}
	
	public void shutdown()
	{
		if (timer != null)
		{
			timer.cancel();
		}
	}
	
	/**
	 * @see java.util.HashMap#put(Object, Object)
	 */
	@Override
	public V put(K key, V value)
	{
		super.put(key, value);				
		timer.schedule(new PurgeTask(key), expirationTimeInMillis);		
		return value;
	}

	/**
	 * @see java.util.HashMap#putAll(Map)
	 */
	@Override
	public void putAll(Map<? extends K, ? extends V> t)
	{
		// Add all the objects in the given map to the backing map.
		super.putAll(t);
		
		// For each element in the source map, schedule a purge task
		// to handle the removal of the added element.
		for (Map.Entry<? extends K, ? extends V> mapEntry : t.entrySet())
		{
			timer.schedule(new PurgeTask(mapEntry.getKey()), expirationTimeInMillis);
		}		
	}
	
	/**
	 * @see java.util.concurrent.ConcurrentMap#putIfAbsent(Object, Object)
	 */
	@Override
	public V putIfAbsent(K key, V value)
	{
		if (super.putIfAbsent(key, value) == null)
			timer.schedule(new PurgeTask(key), expirationTimeInMillis);
		
		// Return the value provided, not the current one.
		return value;
	}
	
	
	
	/**
     * {@inheritDoc}
     * <p>If there is a mapping for {@code key}, the given value is
     * bound to the key again. In such case the new value stays alive
     * as long as there is no re-binding.
     *
     * @throws IllegalArgumentException {@inheritDoc}
	 */
	@Override
	public boolean replace(K key, V oldValue, V newValue)
	{
		boolean result;
		try 
		{			
			result = super.replace(key, oldValue, newValue);
			if(result)
				timer.schedule(new PurgeTask(key), expirationTimeInMillis);
		} 
		catch (IllegalArgumentException iae)
		{
			throw iae;
		}
		
		return result;
	}	
	/**
     * {@inheritDoc}
     * <p>If there is a mapping for {@code key}, the given value is
     * bound to the key again as long as {@code value} is non-null. In such
     * case the new value stays alive as long as there is no re-binding.
     *
     * @throws IllegalArgumentException {@inheritDoc}
	 */
	@Override
	public V replace(K key, V value)
	{
		V previousValue;
		try 
		{
		    // replace the value and return the old value
			previousValue = super.replace(key, value);
			timer.schedule(new PurgeTask(key), expirationTimeInMillis);			
		} 
		catch (IllegalArgumentException iae)
		{
			throw iae;
		}
		
		return previousValue;
	}

	/**
     * {@inheritDoc}
	 */
	@Override
	public void clear() 
	{		
	    super.clear();
		timer.cancel();
		purgeTasks.clear();
		timer = new Timer(stringTable[3], true);
	}
	
	/**
     * {@inheritDoc}
     * Stops the removal of elements and executes the super finalization
	 */
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
		
		timer.cancel();
		timer = null;
	}
	
	/**
     * Configure the expirationTime and the purgeLister.
     * @throws IllegalArgumentException if expirationTimeInMilis < 0
	 */
	private void configure(long expirationTimeInMilis, MapElementPurgeListener<V> purger)
	{
		try
		{
			if(expirationTimeInMilis < 0)
				throw new IllegalArgumentException(CommonLogCode.EXP_TIME_POS_MSG.message());
		}
		catch(IllegalArgumentException iae)
		{
			throw iae;
		}
		
		this.expirationTimeInMillis = expirationTimeInMilis;
		this.purgeListener = purger;
	}
	
	/**
	 * TimerTask to handle time based removal.
	 */
	private class PurgeTask extends TimerTask 
	{		
		/** Key to a mapped object */
		private K key = null;
		
		/**
		 * Set up the Timer Tasks
		 * @param keyOfObjectToTimeOut
		 * @throws IllegalArgumentException if the keyOfObjectToTimeOut is null
		 */
		public PurgeTask(K keyOfObjectToTimeOut)
		{
			if(keyOfObjectToTimeOut == null)
				throw new IllegalArgumentException(nullKeyMessage);
			
			this.key = keyOfObjectToTimeOut;
			TimerTask olderTask = purgeTasks.put(key, this);
			if (olderTask != null)
				olderTask.cancel();
		}
		
		/**
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run() 
		{
			V objectThatTimedOut = purgeTasks.remove(key, this) ? remove(key) : null;

			try
			{
				if((objectThatTimedOut != null) && (purgeListener != null))
				{
					purgeListener.onPurge(objectThatTimedOut);					
				}
			}
			catch(IllegalArgumentException iae)
			{
				throw iae;
			}
			
		}
		
		/** Null Key error message */
		private static final String nullKeyMessage = "";
	}
	
	private final static String stringTable[] = new String[6]; 
	
	static 
	{
		stringTable[0] = "";
		stringTable[1] = "";
		stringTable[2] = "";
		stringTable[3] = "";
		stringTable[4] = "";
		stringTable[5] = "";
	}
}
