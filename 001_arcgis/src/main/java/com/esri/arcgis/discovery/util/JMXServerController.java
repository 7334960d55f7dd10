/*
 * Starts a JMX connector server over the platform MBean server behind an RMI registry, and opens
 * authenticated client connectors to such servers. Ports come from RMI properties under an etc
 * directory. start runs choosePort, which may write a new port back, then ensureRegistry, then
 * builds the service URL from a port re-read by readRmiPort rather than from the chosen value. The
 * two getJMXConnector variants connect with credentials and a timeout entry of 10000. The
 * per-etcDir variant caches connectors in a concurrent map and reuses one while getConnectionId
 * succeeds.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.logging.impl.LogServiceLoader;
import com.esri.arcgis.discovery.logging.impl.LogServiceType;
import com.esri.arcgis.portal.util.RMIUtil;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class JMXServerController {
	// strings are stored masked and unmasked once when the class is loaded
	private static final String TAG = unmask("");
	/**
	 * Set by ensureRegistry to either an existing registry or a newly created one.
	 */
	private Registry registry = null;
	private JMXConnectorServer connectorServer = null;
	/**
	 * Defaults used when the properties lack a port: 6099 for SERVER, 7099 for PORTAL.
	 */
	private static final int serverPort = 6099;
	private static final int portalPort = 7099;
	/**
	 * Static, so shared by every instance; overwritten by choosePort and by start.
	 */
	private static int port = 0;
	/**
	 * Keyed by etcDir; entries are replaced or removed only inside the synchronized
	 * getJMXConnector(String).
	 */
	private static final Map<String, JMXConnector> connectorCache = new ConcurrentHashMap<String, JMXConnector>();
	private static final String[] lookupStrings = new String[]{
		unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), 
		unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), 
	};
	public void start(String etcDir, LogServiceType type) {
		try {
			port = choosePort(etcDir, type);
			ensureRegistry(port);
			JMXServiceURL url = getServiceURL(etcDir);
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			
			Map<String, AGSAuthenticator> env = new HashMap<String, AGSAuthenticator>();
			// The server-side environment carries an AGSAuthenticator built with true and the
			// given etcDir.
			env.put(lookupStrings[15], new AGSAuthenticator(true, etcDir));
			
			connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env, mbs);
			connectorServer.start();
		} catch (Exception ex) {
			// Any failure in port choice, registry setup or server start is rethrown unchecked
			// with the original cause.
			throw new RuntimeException(lookupStrings[14], ex);
		}

	}
	/**
	 * Only the connector server is stopped; the registry field is left as is.
	 */
	public void stop() throws Exception {
		try {
			if (connectorServer != null) {
				connectorServer.stop();
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	public void createLogService(LogConfig logConfig, String logConfigFilePath, String defaultLogHomeDir, String defaultStatsDir, LogServiceType type) throws Exception {
		LogServiceLoader.createLogService(logConfig, logConfigFilePath, defaultLogHomeDir, defaultStatsDir, IPUtil.getFQLocalHost(), type);
	}

	public void destroyLogService(String etcDir) throws Exception {
		LogServiceLoader.destroyLogService(etcDir);
	}
	/**
	 * No caching here: each call opens a new connector that the caller owns, and any failure
	 * yields null.
	 */
	public static JMXConnector getJMXConnector() {
		
		try {
			JMXServiceURL url = getDefaultServiceURL();
			Map<String, Object> env = new HashMap<String, Object>();
			AGSAuthenticator auth = new AGSAuthenticator(false, PathLocator.getEtcDir(false));
			env.put(lookupStrings[6], auth.getCredentials());
			long timeout = 10000;
			env.put(lookupStrings[7], new Long(timeout));
			JMXConnector connector = JMXConnectorFactory.connect(url, env);
			return connector;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Synchronized so concurrent callers for one etcDir do not both connect and overwrite each
	 * other's cache entry.
	 */
	public static synchronized JMXConnector getJMXConnector(String etcDir) {
		try {
			if (!connectorCache.containsKey(etcDir)) {
			} else {
				JMXConnector connector = connectorCache.get(etcDir);
				try {
					// If getConnectionId throws, the connector is closed and evicted; if it
					// returns null, control falls through and a new connector replaces the cached
					// one without closing it.
					if(connector.getConnectionId()!=null){
						return connector;
					}
				} catch (Exception ex) {
					try {
						connector.close();
					} catch (IOException ex1) {
					}
					connectorCache.remove(etcDir);
				}
			}
			JMXServiceURL url = getServiceURL(etcDir);
			Map<String, Object> env = new HashMap<String, Object>();
			AGSAuthenticator auth = new AGSAuthenticator(false, etcDir);
			env.put(lookupStrings[9], auth.getCredentials());
			long timeout = 10000;
			env.put(lookupStrings[8], new Long(timeout));
			JMXConnector connector = JMXConnectorFactory.connect(url, env);
			connectorCache.put(etcDir, connector);
			return connector;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Same as getServiceURL but with the directory from PathLocator; the URL is a prefix, the port
	 * and a suffix.
	 */
	private static JMXServiceURL getDefaultServiceURL() throws Exception {
		String etcDir = PathLocator.getEtcDir(false);
		int rmiPort = readRmiPort(etcDir);
		JMXServiceURL url = new JMXServiceURL(lookupStrings[10] + rmiPort
				+ lookupStrings[11]);
		return url;
	}
	private static JMXServiceURL getServiceURL(String etcDir) throws Exception {
		int rmiPort = readRmiPort(etcDir);
		JMXServiceURL url = new JMXServiceURL(lookupStrings[12] + rmiPort
				+ lookupStrings[13]);
		return url;
	}
	/**
	 * Throws when the key is missing; a non-numeric value makes the Integer constructor throw
	 * NumberFormatException.
	 */
	private static int readRmiPort(String etcDir) throws Exception {
		Properties props = RMIUtil.readRMIProperties(etcDir);
		try {
			if (props.containsKey(lookupStrings[0])) {
				return new Integer(props.getProperty(lookupStrings[1]))
						.intValue();
			}
		} catch (Exception ex) {
			throw ex;
		}
		throw new Exception(lookupStrings[2]);
	}

	private void ensureRegistry(int port) throws Exception {
		try {
			// getRegistry only builds a stub; list() forces a remote call, so a RemoteException
			// means nothing answers on that port and a registry is created.
			registry = LocateRegistry.getRegistry(port);
			registry.list();
		} catch (RemoteException ex) {
			registry = LocateRegistry.createRegistry(port);
		}
	}
	/**
	 * e.g. no stored port and type PORTAL gives 7099; if 7099 and 7100 are busy the loop settles
	 * on 7101 and the port is written back. For other types, the previous static port is kept.
	 */
	private static int choosePort(String etcDir, LogServiceType type) throws Exception {
		boolean changed = false;
		Properties props = RMIUtil.readRMIProperties(etcDir);
		try {
			if (props.containsKey(lookupStrings[5])) {
				port = Integer.valueOf(props.getProperty(lookupStrings[3]));
			} else {
				if (type == LogServiceType.SERVER) {
					port = serverPort;
				} else if (type == LogServiceType.PORTAL) {
					port = portalPort;
				}
				changed = true;
			}

			// move on to the next free port
			while (!IPUtil.isPortAvailable(port)) {
				port = (port + 1);
				changed = true;
			}

			if (changed) {
				RMIUtil.writePortToRMIProperties(lookupStrings[4], port,
						etcDir);
			}
		} catch (Exception ex) {
			throw ex;
		}
		return port;
	}

	/**
	 * Same scheme as in HttpRequestUtil, with keys 42, 70, 34, 88, 5 by index modulo 5.
	 */
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 70;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 88;
					break;
				default:
					key = 5;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
}
