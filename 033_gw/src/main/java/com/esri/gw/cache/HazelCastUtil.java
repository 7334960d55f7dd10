/*
 * Keeps one process-wide Hazelcast instance: the first getHazelcastInstance call creates it from
 * its config, later calls return that instance, and shutdownHazelcastInstance stops it.
 */
package com.esri.gw.cache;

import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

public class HazelCastUtil {

	private HazelcastInstance hazelcast = null;
	/**
	 * The singleton is built only when getInstance first touches this holder class.
	 */
	private static class Holder {
		private static final HazelCastUtil INSTANCE = new HazelCastUtil();
	}
	public static int flag=0;
	private HazelCastUtil() {
		
	}

	public static HazelCastUtil getInstance() {
		return Holder.INSTANCE;
	}
	
	/**
	 * A config passed once the instance exists is ignored.
	 */
	public HazelcastInstance getHazelcastInstance(Config config) {
		if (hazelcast == null)
		{
			hazelcast = Hazelcast.newHazelcastInstance(config);
		}
		return hazelcast;
	}
	
	public void shutdownHazelcastInstance()
	{
		if (hazelcast != null) {
			hazelcast.shutdown();
		}
	}
}
