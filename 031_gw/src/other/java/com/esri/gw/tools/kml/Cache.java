/*
 * Keeps byte arrays in an IObjectStore and treats each entry as expired once its last-modified
 * time is more than expirationTime minutes old. Every read, write and sweep first checks the
 * useCache flag and that a store is set, and does nothing when either is missing. getObject and
 * clearCache both compute the same "now minus expirationTime" cutoff. createKey builds the store
 * key from a URL, and printDebug writes the cache state into a JSON writer.
 */
package com.esri.gw.tools.kml;

import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.content.objectstore.ObjectNotFoundException;
import com.esri.gw.content.objectstore.ObjectStoreException;
import com.esri.gw.util.json.JSONWriter;

import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

public class Cache {
	private boolean useCache = false;
	private boolean refresh = false;
	/**
	 * Held per thread, so one shared Cache can keep a different servlet URL for each request
	 * thread; a thread that never called setServletUrl reads null.
	 */
	private ThreadLocal<String> servletUrl = new ThreadLocal<>();
	
	private IObjectStore objectStore = null;
	
	/**
	 * Entry lifetime in minutes; left at 0, anything last modified before the moment of a lookup
	 * counts as expired.
	 */
	private int expirationTime;
	
	private static final String[] lookupStrings;
	static {
	    final String[] encoded = new String[] { "", "", "", "", "", "", "", "", "" };
	    final String[] ns = new String[encoded.length];
	    for (int n = 0; n < encoded.length; n++) {
	        char[] nc = encoded[n].toCharArray();
	        // each character is xor-ed with a key repeating every five positions
	        for (int x = 0; x < nc.length; x++) switch (x % 5) {
	            case 0:
	                nc[x] ^= 28;
	                break;
	            case 1:
	                nc[x] ^= 53;
	                break;
	            case 2:
	                nc[x] ^= 13;
	                break;
	            case 3:
	                nc[x] ^= 27;
	                break;
	            default:
	                nc[x] ^= 68;
	        }
	        ns[n] = new String(nc).intern();
	    }
	    lookupStrings = ns;
	}

	
	public String getServletUrl(){
		return servletUrl.get();
	}
	
	public void setServletUrl(String url){
		servletUrl.set(url);
	}
	
	public boolean isUseCache() {
		return this.useCache;
	}
	
	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}
	
	public IObjectStore getObjectStore() {
		return objectStore;
	}
	
	public void setObjectStore(IObjectStore objectStore) {
		this.objectStore = objectStore;
	}

	public void setExpirationTime(int iExpirationTime) {
		this.expirationTime = iExpirationTime;
	}

	public void setRefresh(boolean b) {
		this.refresh = b;
	}

	public boolean getRefresh() {
		return this.refresh;
	}

	/**
	 * Does nothing when caching is off, no store is set or the value is null, and swallows store
	 * failures, so callers cannot tell whether the bytes were kept.
	 */
	public void putObject(String key, byte[] value) {
		if (!useCache)
			return;
		
		if (objectStore == null)
			return;
		
		if (value == null)
			return;
		
		try {
			objectStore.put(key, value);		
		} catch (ObjectStoreException e) {
	    }
	
	}

	/**
	 * Returns null when caching is off, no store is set, the entry is expired, or the store
	 * throws. Example: with expirationTime 30, a lookup at 12:00 gives a cutoff of 11:30, so an
	 * entry modified at 11:20 yields null and one modified at 11:45 is read.
	 */
	public byte[] getObject(String key) {
		if (!useCache)
			return null;
		
		byte[] value = null;
		if (objectStore == null)
			return null;

		try {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MINUTE, -expirationTime);
			Date expTime = calendar.getTime();

			Date date = objectStore.getInfo(key).getLastModified();
			if (date.before(expTime))
				return null;

			value = (byte[]) objectStore.getAsObject(key);
		} catch (ObjectNotFoundException e) {
		} catch (ObjectStoreException e) {
		}

		return value;
	}

	/**
	 * Removes stored entries older than the same cutoff getObject uses, so a sweep deletes only
	 * what reads would already reject.
	 */
	public void clearCache() {
		if (!useCache)
			return;

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, -expirationTime);
		Date expTime = calendar.getTime();

		if (objectStore == null)
			return;

		if (objectStore.getClass().getName().compareToIgnoreCase(lookupStrings[8]) == 0){
			// nothing to clear for this store type
			return;
		}

		// One try wraps the whole loop, so the first failing key stops the sweep and the remaining
		// expired entries stay until the next call.
		try {
			String[] keys = objectStore.keys(lookupStrings[5]);
			for (String key : keys) {
				Date date = objectStore.getInfo(key).getLastModified();

				if (date.before(expTime)) {
					objectStore.delete(key);
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * The key is the URL's String.hashCode passed through a fixed format pattern. The same URL
	 * always yields the same key, and URLs with equal hash codes share one.
	 */
	public String createKey(String url) {		
		StringBuilder sbuf = new StringBuilder();  
		Formatter formatter = new Formatter(sbuf, null);       

		formatter.format(lookupStrings[7], url.hashCode()); 
		formatter.close();  
		
		String ret = sbuf.toString();
		return ret;
	}

	
	/**
	 * Writes one member into an already open JSON object. When caching is off, the member is a
	 * single value. Otherwise it is an array that starts with the store class name and then holds
	 * one line per stored key with that key's last-modified date.
	 */
	public void printDebug(JSONWriter sw){
		sw.key(lookupStrings[6]);
		
		if (!useCache){
			sw.value(lookupStrings[1]);
			return;
		}
		
		sw.array();
	
		if (objectStore != null)
			try{
				String className = objectStore.getClass().getName();
				sw.value(lookupStrings[4] + className +"");
				
				String[] keys = objectStore.keys(lookupStrings[5]);
				
				if (keys == null){
					sw.value(lookupStrings[3]);
				}
				
				for (String key : keys){
			        Date date = objectStore.getInfo(key).getLastModified();
			        sw.value(key + lookupStrings[2] + date.toString());
			    }
			    
			} catch (Exception e) {
				// A store error adds this fallback entry in place of any remaining keys; endArray
				// below still runs, so the array stays closed.
				sw.value(lookupStrings[0]);
		    }

		sw.endArray();
	}
	
}
