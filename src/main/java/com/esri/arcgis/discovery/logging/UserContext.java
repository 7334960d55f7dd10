package com.esri.arcgis.discovery.logging;

/**
 * The user of the current request's thread, for the log records written on it.
 */
public class UserContext {

	private static final ThreadLocal<String> userName = new ThreadLocal<String>();

	public static void setUserName(String name) {
		userName.set(name);
	}
}
