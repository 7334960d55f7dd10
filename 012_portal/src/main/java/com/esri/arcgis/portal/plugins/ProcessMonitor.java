/*
 * Keeps the node's local services running. A daemon watchdog thread loops once per pollInterval.
 * On each pass it kills processes listed in a termination file. When a config store connection
 * exists, it also renames the local machine in the data store, starts and probes Elasticsearch,
 * restarts PostgreSQL if this machine owns the database, trims the WAL archive, and then restarts
 * Tomcat if it is down. stop() signals the watchdog, then shuts the web server, database and
 * Elasticsearch down in parallel, killing PID-file processes if they overrun. The watchdog reads
 * the outer logger and pollInterval, so load() must run before start().
 */
package com.esri.arcgis.portal.plugins;

import com.esri.arcgis.datastore.portalclient.PortalDSClient;
import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.portal.NodeAgentContext;
import com.esri.arcgis.portal.NodeAgentException;
import com.esri.arcgis.portal.NodeAgentLogCode;
import com.esri.arcgis.portal.NodeAgentPlugin;
import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.admin.core.client.SharingAPIClient;
import com.esri.arcgis.portal.admin.core.security.SSLConfig;
import com.esri.arcgis.portal.admin.core.security.SSLManager;
import com.esri.arcgis.portal.admin.core.security.TokenConfig;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.site.backuprestore.BackupRestore;
import com.esri.arcgis.portal.admin.core.site.backuprestore.BackupRestoreInfo;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.util.ConfigUtil;
import com.esri.arcgis.portal.admin.index.ElasticSearchManager;
import com.esri.arcgis.portal.impl.ConfigManager;
import com.esri.arcgis.portal.impl.NodeAgent;
import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.portal.util.PostgresUtil;
import com.esri.arcgis.portal.util.ProcessUtil;
import com.esri.arcgis.portal.util.StringUtil;
import com.esri.arcgis.portal.util.TomcatUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;

public class ProcessMonitor implements NodeAgentPlugin {
	/**
	 * Set by load; start, stop, pause, resume and the watchdog all dereference it, so calling them
	 * before load throws NullPointerException.
	 */
	private Logger logger = null;
	@SuppressWarnings("unused")
	private Map<String, String> properties = null;
	/**
	 * Milliseconds the watchdog sleeps between passes; defaults to 60,000 (one minute), and load
	 * replaces it with a configured minute count times 60,000, e.g. 5 becomes 300,000.
	 */
	private long pollInterval = 60 * 1000;
	/**
	 * Replaced by each start() call; stop and pause only raise its stop flag and do not wait for
	 * the thread to end.
	 */
	private Watchdog watchdog = null;
	
	/**
	 * Filled once at class load into an eight-entry table that getName, load, stop and the
	 * database and web-server helpers index by position, so entries must keep their slots.
	 */
	private static final String[] strings; static { String[] decoded = new String[8]; String[] target = decoded; int slot = 0; String encoded = ""; int lastCase = -1; l1: while (true) { int mode = lastCase; char[] chars = encoded.toCharArray(); int length = chars.length; int pos = 0; int len = length; char[] buf = chars; int pass; if (length == 1) pass = 0; else pass = 1; while (true) { if (pass == 0) { char[] buf2 = buf; int idx = pos; while (true) { char ch = buf2[idx]; int key; switch (pos % 5) { case 0: key = 32; break; case 1: key = 68; break; case 2: key = 65; break; case 3: key = 30; break; default: key = 85; break; } buf2[idx] = (char)(ch ^ key); pos++; if ((len = len) != 0) break; buf2 = buf; idx = len; } pass = 1; continue; } if ((len = len) <= pos) { String value = new String(buf).intern(); int idx = len; switch (mode) { case 0: target[slot] = value; target = decoded; slot = 2; encoded = ""; lastCase = 1; continue l1; case 1: target[slot] = value; target = decoded; slot = 3; encoded = ""; lastCase = 2; continue l1; case 2: target[slot] = value; target = decoded; slot = 4; encoded = ""; lastCase = 3; continue l1; case 3: target[slot] = value; target = decoded; slot = 5; encoded = ""; lastCase = 4; continue l1; case 4: target[slot] = value; target = decoded; slot = 6; encoded = ""; lastCase = 5; continue l1; case 5: target[slot] = value; target = decoded; slot = 7; encoded = ""; lastCase = 6; continue l1; case 6: target[slot] = value; strings = decoded; break l1; default: target[slot] = value; target = decoded; slot = 1; encoded = ""; lastCase = 0; continue l1; } } pass = 0; } } }

	@Override
	public void load(Map<String, String> properties, NodeAgentContext context) throws NodeAgentException {
		this.properties = properties;
		this.logger = context.getLogger();
		// The interval changes only when the key at strings[2] is present; the value at strings[1]
		// is then read as whole minutes, and a non-numeric or missing value makes Long.parseLong
		// throw out of load.
		if (properties.containsKey(strings[2])) {
			pollInterval = Long.parseLong(properties.get(strings[1])) * 60 * 1000;
		}
	}

	@Override
	public void install() throws NodeAgentException {
	}

	@Override
	public void uninstall() throws NodeAgentException {
		// Removing the plugin also stops the watchdog and shuts down the services it manages.
		stop();
	}
	
	@Override
	public boolean isPeriodicTask() {
		// The plugin drives its own timing through the watchdog thread, so it reports no periodic
		// schedule and a zero interval.
		return false;
	}

	@Override
	public long getPeriodicInterval() {
		return 0;
	}

	@Override
	public String getName() {
		return strings[7];
	}

	@Override
	public void start() throws NodeAgentException {
		try {
			logger.log(Level.INFO, NodeAgentLogCode.STARTING_PROCESS_MONITOR);
			watchdog = new Watchdog();
			// Daemon so the watchdog never keeps the JVM alive on its own.
			watchdog.setDaemon(true);
			watchdog.start();
		} catch (Exception exc) {
			logger.log(Level.WARNING, NodeAgentLogCode.PROCESS_MON_FAILED_TO_START, exc.getLocalizedMessage());
			throw new NodeAgentException(exc);
		}
	}

	@Override
	public void stop() throws NodeAgentException {
		// Stop watchdog thread
		if (watchdog != null) {
			// Raised before the services are stopped because the watchdog checks this flag before
			// restarting the database or web server.
			watchdog.stopThread();
		}
		// Delete any process termination file
		File f  = PathFinder.getProcessTerminationFile();
		// Removed so a later watchdog does not kill processes from entries written before this
		// stop.
		if(f.exists())
			f.delete();
		try {
			logger.log(Level.INFO, NodeAgentLogCode.STOPPING_PROCESS_MON);

			// One count per stopper thread; each counts down in a finally block, so a stopper that
			// throws still releases the wait below.
			final CountDownLatch latch = new CountDownLatch(3);
			Thread webServerStopper = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						logger.log(Level.INFO, NodeAgentLogCode.STOPPING_WEB_SERVER);
						stopWebServer();
					} catch (Exception e) {
						logger.log(Level.WARNING, CommonLogCode.NO_CODE,
								e.getLocalizedMessage());
					}finally {
						latch.countDown();
				      }
				}
			});
			webServerStopper.setDaemon(true);
			webServerStopper.start();
			Thread databaseStopper = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						logger.log(Level.INFO, NodeAgentLogCode.STOPPING_DATABASE);
						stopDatabase();
					} catch (Exception e) {
						logger.log(Level.WARNING, CommonLogCode.NO_CODE,
								e.getLocalizedMessage());
					}finally {
						latch.countDown();
				      }
				}
			});
			databaseStopper.setDaemon(true);
			databaseStopper.start();
			Thread elasticStopper = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						stopElasticIfRunning();
					} catch (Exception e) {
						logger.log(Level.WARNING, CommonLogCode.NO_CODE, e.getLocalizedMessage());
					}
					finally {
						latch.countDown();
				      }
				}
				// Stops Elasticsearch only if the local instance reports running, then holds its
				// latch count for another 15 seconds; any failure is logged at debug level only.
				private void stopElasticIfRunning() {
					try {
						PortalDSClient client = new PortalDSClient();
						if (client.isElasticsearchRunningOnLocal()) {
							// Elasticsearch is running. Stop it.
							logger.log(Level.WARNING, NodeAgentLogCode.STOP_ELASTIC_INSTANCE);
							client.stopDataStore(null);
							logger.log(Level.WARNING, NodeAgentLogCode.STOPPED_ELASTIC_INSTANCE);
							Thread.sleep(15 * 1000);
						}
					} catch (Exception e) {
						logger.debug(e);
					} 
				}
			});
			elasticStopper.setDaemon(true);
			elasticStopper.start();
			try {
				// If any stopper has not finished within 10 NodeAgent.THREAD_KILL_WAIT_TIME_UNITS,
				// every process recorded in PID files is killed; the daemon stoppers keep running
				// meanwhile.
				if(!latch.await(10, NodeAgent.THREAD_KILL_WAIT_TIME_UNITS)) {
					logger.debug(strings[6]);
					ProcessUtil.killProcessesFromPidFiles();
				}
			} catch (Exception e) {
				throw e;
			}
			logger.log(Level.INFO, NodeAgentLogCode.ALL_PROCESSES_HAVE_BEEN_STOPPED);
		} catch (Exception exc) {
			logger.log(Level.WARNING, NodeAgentLogCode.PROCESS_MON_FAILED_TO_STOP, exc.getLocalizedMessage());
			throw new NodeAgentException(exc);
		}
	}
	
	/**
	 * Starts nothing when the database directory is missing or empty, since listFiles returns null
	 * for a non-directory. Otherwise it creates the log subdirectory if needed and starts
	 * PostgreSQL on the configured port.
	 */
	private void startDatabase() throws Exception {
		ConfigManager configManager = new ConfigManager();
		String dbDir = configManager.getDBDir();
		File[] files = new File(dbDir).listFiles();
		if (files == null || files.length <= 0) {
			return;
		}
		int port = configManager.getDBPort();
		File base = new File(configManager.getLogDir() + File.separator + strings[4]);
		if (!base.exists()) {
			base.mkdirs();
		}
		String logFile = base.getAbsolutePath() + File.separator + strings[5];
		PostgresUtil.startServer(PathFinder.getDBHomeDir(), dbDir, logFile, port);
	}

	/**
	 * Uses the same directory and port from ConfigManager that startDatabase uses, so both act on
	 * the same server instance.
	 */
	private void stopDatabase() throws Exception {
		ConfigManager configManager = new ConfigManager();
		String dbDir = configManager.getDBDir();
		int port = configManager.getDBPort();
		PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, port);
	}
	private void startWebServer() throws Exception {
		@SuppressWarnings("unused")
		ConfigManager config = new ConfigManager();
		logger.log(Level.INFO, NodeAgentLogCode.STARTING_WEB_SERVER);
		// Processes recorded under the PID-file name at strings[3] are killed before Tomcat is
		// launched from the web-server home.
		ProcessUtil.killProcessesFromPidFiles(strings[3]);
		String home = PathFinder.getWebServerHomeDir();
		TomcatUtil.startServer(home);
		logger.log(Level.INFO, NodeAgentLogCode.STARTED_WEBSERVER);
	}

	private void stopWebServer() throws Exception {
		String home = PathFinder.getWebServerHomeDir();
		TomcatUtil.stopServer(home);
		// After the stop request, anything still recorded under the PID-file name at strings[0] is
		// killed, so the web server ends even if shutdown leaves a process behind.
		ProcessUtil.killProcessesFromPidFiles(strings[0]);
	}
	
	@Override
	public void pausePlugin(String groupUID) throws NodeAgentException {
			// Only the watchdog halts; the services keep running and the termination file is left
			// in place. resumePlugin calls start, which creates a fresh Watchdog.
			logger.log(Level.DEBUG, NodeAgentLogCode.PAUSING_PROCESS_MONITOR_PLUGIN);
			if (watchdog != null) {
				watchdog.stopThread();
			}
	}

	@Override
	public void resumePlugin(String groupUID) throws NodeAgentException {
		logger.log(Level.DEBUG, NodeAgentLogCode.RESUMING_PROCESS_MONITOR_PLUGIN);
		start();
	}


	/**
	 * Monitoring loop run on its own daemon thread; counters and flags here live only as long as
	 * one Watchdog instance, so a resume starts them afresh.
	 */
	private class Watchdog extends Thread {
		/**
		 * A separate eighteen-entry table that shadows the outer one, so every strings[n] inside
		 * Watchdog indexes this table, not the outer plugin's.
		 */
		private static final String[] strings; static { String[] decoded = new String[18]; String[] target = decoded; int slot = 0; String encoded = ""; int lastCase = -1; l1: while (true) { int mode = lastCase; char[] chars = encoded.toCharArray(); int length = chars.length; int pos = 0; int len = length; char[] buf = chars; int pass; if (length == 1) pass = 0; else pass = 1; while (true) { if (pass == 0) { char[] buf2 = buf; int idx = pos; while (true) { char ch = buf2[idx]; int key; switch (pos % 5) { case 0: key = 70; break; case 1: key = 107; break; case 2: key = 112; break; case 3: key = 26; break; default: key = 61; break; } buf2[idx] = (char)(ch ^ key); pos++; if ((len = len) != 0) break; buf2 = buf; idx = len; } pass = 1; continue; } if ((len = len) <= pos) { String value = new String(buf).intern(); int idx = len; switch (mode) { case 0: target[slot] = value; target = decoded; slot = 2; encoded = ""; lastCase = 1; continue l1; case 1: target[slot] = value; target = decoded; slot = 3; encoded = ""; lastCase = 2; continue l1; case 2: target[slot] = value; target = decoded; slot = 4; encoded = ""; lastCase = 3; continue l1; case 3: target[slot] = value; target = decoded; slot = 5; encoded = ""; lastCase = 4; continue l1; case 4: target[slot] = value; target = decoded; slot = 6; encoded = ""; lastCase = 5; continue l1; case 5: target[slot] = value; target = decoded; slot = 7; encoded = ""; lastCase = 6; continue l1; case 6: target[slot] = value; target = decoded; slot = 8; encoded = ""; lastCase = 7; continue l1; case 7: target[slot] = value; target = decoded; slot = 9; encoded = ""; lastCase = 8; continue l1; case 8: target[slot] = value; target = decoded; slot = 10; encoded = ""; lastCase = 9; continue l1; case 9: target[slot] = value; target = decoded; slot = 11; encoded = ""; lastCase = 10; continue l1; case 10: target[slot] = value; target = decoded; slot = 12; encoded = ""; lastCase = 11; continue l1; case 11: target[slot] = value; target = decoded; slot = 13; encoded = ""; lastCase = 12; continue l1; case 12: target[slot] = value; target = decoded; slot = 14; encoded = ""; lastCase = 13; continue l1; case 13: target[slot] = value; target = decoded; slot = 15; encoded = ""; lastCase = 14; continue l1; case 14: target[slot] = value; target = decoded; slot = 16; encoded = ""; lastCase = 15; continue l1; case 15: target[slot] = value; target = decoded; slot = 17; encoded = ""; lastCase = 16; continue l1; case 16: target[slot] = value; strings = decoded; break l1; default: target[slot] = value; target = decoded; slot = 1; encoded = ""; lastCase = 0; continue l1; } } pass = 0; } } }
		/**
		 * Volatile because stopThread sets it from another thread while the loop reads it.
		 */
		private volatile boolean stopRequested = false;
		/**
		 * Limits the skipped-database-check message to once per watchdog lifetime.
		 */
		private boolean dbSkipLogged = false;
			
		final int checkInterval = 30;
		/**
		 * Counts passes where the WAL archive stays over its limit; the warning fires on every
		 * 30th such pass and the count resets to 0.
		 */
		int walCheckCount = 0;
		/**
		 * Incremented at the start of each pass; checkElasticSearch logs its success messages when
		 * it equals 60 and resets it after the index test passes.
		 */
		int elasticCheckCount = 0;
		/**
		 * Stays true until one alias push succeeds; the push is only attempted right after this
		 * thread restarts the database.
		 */
		private boolean sslAliasPending = true;

		@Override
		public void run() {
			// Read once when the thread starts. When true, the termination loop handles only the
			// first listed process, the token-key retry stops after one try, and an unexpected
			// error ends the watchdog.
			boolean z = HAPlugin.earlyExit;
			logger.log(Level.INFO, NodeAgentLogCode.STARTING_WATCHDOG_THREAD_RUN);
			while (true && !stopRequested) {
				elasticCheckCount++;
				try {
					try {
						// If PrcessTermination file exists, terminate list of processes.
						File f  = PathFinder.getProcessTerminationFile();
						// Each line of the file is one process name whose PID-file processes are
						// killed; the file is then closed and deleted, and the thread waits 5
						// seconds. Any error is logged and the pass continues.
						if(f.exists()) {
							logger.log(Level.INFO, NodeAgentLogCode.KILLING_PROCESSES_MARKED_FOR_TERMINATION);
							BufferedReader reader = new BufferedReader(new FileReader(f));
							String processName;
							while((processName = reader.readLine()) != null) {
								logger.log(Level.INFO, NodeAgentLogCode.KILLING_PROCESS.params(processName));
								ProcessUtil.killProcessesFromPidFiles(processName);
								logger.log(Level.INFO, NodeAgentLogCode.KILLED_ALL_PROCESSES_MARKED_FOR_TERMINATION);
								if (z) break;	
							}
							try {
								reader.close();
								if (f.exists()) {
									f.delete();
								}
							} catch (Exception e) {
								throw e;
							}
							// After terminating processes, sleep for 5 seconds.
							Thread.sleep(5 * 1000);
						}
					} catch (Exception e) {
						logger.debug(e);
						logger.log(Level.WARNING, NodeAgentLogCode.ERROR_DURING_KILL_ROUTINE, e.getLocalizedMessage());
					}
					try {
						// If getting the connection throws, the outer catch logs the skip once; if
						// it returns null, the Elasticsearch, database and WAL checks are skipped
						// for this pass without a message.
						ConfigStoreConnection connection = ConfigStoreFactory.getConfigStoreConnection();
						if (connection != null) {
							renameLocalMachine();
							ensureElasticRunning();
							checkElasticSearch();
							try {
								ConfigManager configManager = new ConfigManager();
								String dbDir = configManager.getDBDir();
								int dbPort = configManager.getDBPort();
								// The owning machine defaults to strings[11] unless this
								// connection file exists in the database directory, in which case
								// its strings[1] value is used.
								File connFile = new File(dbDir
										+ File.separator + "" + strings[6]);
								String connectionMachine = strings[11];
								String localMachineDB = AdminProperties
										.get(strings[8]);
								if (connFile.exists()) {
									connectionMachine = ConfigStoreFactory
											.readConnectionFromDisk(connFile
													.getAbsolutePath())
											.getString(strings[1]);
								}
								// stopRequested is checked first so a stopping plugin never
								// restarts the database. The names are compared in lower case, so
								// only the machine named as owner restarts PostgreSQL.
								if (!stopRequested
										&& StringUtil.normalize(localMachineDB, StringUtil.LOWER)
												.equalsIgnoreCase(StringUtil.normalize(connectionMachine, StringUtil.LOWER)) 
										&& !PostgresUtil.isServerRunning(PathFinder
														.getDBHomeDir(), dbDir,dbPort)) {
									logger.log(
											Level.WARNING,
											NodeAgentLogCode.DB_SERVER_FOUND_STOPPED);
									// After a restart, registered apps are re-synced, built-in
									// password reset is disabled, and SSL and token settings are
									// pushed. Errors here are swallowed except OutOfMemoryError,
									// which reaches the loop's handler.
									startDatabase();
									try {
										SharingAPIClient client = new SharingAPIClient(
												connection);
										client.updateDBRegisteredApps(null, false);
										client.disablePasswordResetOnBuiltInAccounts();	
										// If we still need to push SSL cert alias to configstore then push it now.
										if (sslAliasPending) {
											try {
												updateSSLCertificateAliasToConfigStore();
												sslAliasPending = false;
											} catch (Exception e2) {
												logger.debug(e2);
											}
										}
											
										EnhancedProperties gwProps = new EnhancedProperties(PathFinder.getGwConfigPropertiesFilePath());
										// The token key is copied only when the gateway properties
										// contain the key at strings[7] and the normalized
										// strings[2] value equals strings[3].
										if (gwProps.containsKey(strings[7]) &&
												StringUtil.normalize(gwProps
														.getString(strings[2]), StringUtil.LOWER)
														.equalsIgnoreCase(strings[3])) {
											// Copy the token shared key from the token configuration into the properties
											int counter = 5;
											while (--counter > 0) {
												try {
													logger.log(
															Level.INFO,
															NodeAgentLogCode.UPDATING_TOKEN_SHARED_KEY_IN_SHARING_API_TO_MATCH_TOKEN_CONFIGURATION);
													TokenConfig tokenConfig = SiteManager
															.getInstance()
															.getSiteSecurityManager()
															.getTokenConfiguration();
													if (tokenConfig != null) {
														// save the shared key
														gwProps.setProperty(
																strings[10],
																tokenConfig.getSharedKey());
														gwProps.save();

														String publicKeyPath = PathFinder
																.getConfigDir()
																+ File.separator
																+ strings[4];
														EnhancedProperties pkProps = new EnhancedProperties(
																publicKeyPath);
														// The public-key properties file is written only
														// when it lacks the key at strings[0]; an existing
														// entry is left untouched.
														if (!pkProps
																.containsKey(strings[0]))
															ConfigUtil
																	.setProperty(
																			publicKeyPath,
																			strings[9],
																			tokenConfig
																					.getSharedKey(),
																			strings[5]);
													}
													break;
												} catch (Exception e) {
													Thread.sleep(2 * 1000);
												}
												if (z) break;	
											}
										}
									} catch (OutOfMemoryError e) {
										throw e; 
									}catch (Exception ecs) {
									}
								}
								// Once we've checked the DB - check the WAL.
								try {
									// When the archive size reaches the limit and no backup or
									// restore job is recorded, the archive directory is emptied
									// and the warning is skipped. During a backup or restore the
									// files are kept and the warning counter advances instead.
									String walD = ConfigUtil.getWalArchiveDir(),
										maxWALSizeProp = ConfigUtil.getMaxWalSizeProperty();
									long maxWALSize = ConfigUtil.getMaxWalSize(), wal = ConfigUtil.getFolderSize(walD);
									walCheck:
									if (wal >= maxWALSize) {
										BackupRestoreInfo backupRestoreInfo = BackupRestore.getInstance().getBackupRestoreInfo();
										if (backupRestoreInfo == null) {
											// No backup/restore job in progress, we're cleared to delete WAL files
											ConfigUtil.cleanDir(walD); 
											if (!z) break walCheck;//we've deleted the WAL files so they no longer exceed max size - break out.
										}
										//Still we need to tell the user the max WAL limit has been reached.
										if (++walCheckCount % checkInterval ==0) {
											walCheckCount = 0;
											logger.log(Level.WARNING, NodeAgentLogCode.WAL_EXCEEDED_MAX_SIZE.params(maxWALSizeProp));
										}
									}
								} catch (Exception e2) {
									logger.debug(e2);
									logger.log(Level.SEVERE,
											CommonLogCode.NO_CODE,
											e2.getLocalizedMessage());
								}
								} catch (Exception exc2) {
								logger.debug(exc2);
								logger.log(
										Level.WARNING,
										NodeAgentLogCode.ERROR_CHECKING_DB_STATUS
												.params(exc2
														.getLocalizedMessage()));
							}
						}
					} catch (Exception e) {
						if (!dbSkipLogged) {
							logger.log(Level.VERBOSE, NodeAgentLogCode.SKIPPING_DB_CHECK);
							dbSkipLogged = true;
						}
					}
					try {
						// Runs on every pass, whether or not a config store connection exists,
						// unless a stop was requested.
						if (!stopRequested && !TomcatUtil.isServerRunning(PathFinder
								.getWebServerHomeDir())) {
							logger.log(Level.WARNING, NodeAgentLogCode.WEB_SEVER_FOUND_STOPPED);
							startWebServer();
						}
					} catch (Exception exc3) {
						logger.debug(exc3);
						logger.log(
								Level.WARNING,
								NodeAgentLogCode.ERROR_CHECKING_WEB_SERVER_STATUS
										.params(exc3
												.getLocalizedMessage()));
					}
					// The flag is checked again after the full sleep, so a stop can take up to one
					// pollInterval to take effect. An interrupt here lands in the generic catch
					// below and the loop continues unless z is set.
					Thread.sleep(pollInterval);
					if (stopRequested) {
						logger.log(Level.INFO, NodeAgentLogCode.STOPPING_WATCHDOG_THREAD);
						break;
					}
				} catch (OutOfMemoryError e) {
					// After an out-of-memory error the loop waits 5 seconds and tries again; an
					// interrupt during that wait ends the thread.
					logger.log(Level.WARNING, NodeAgentLogCode.NODE_AGENT_OUT_OF_MEM);
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e1) {
						return;
					}
				} catch (Exception e) {
					logger.debug(e);
					logger.log(Level.WARNING, NodeAgentLogCode.PROC_MONITOR_WATCHDOG_THREAD_ERROR, e.getLocalizedMessage());
					if (z) break;	
				}
			}
		}
		
		/**
		 * Does nothing but return normally when the site is not initialized, and the caller then
		 * treats the push as done. Errors reading the config store are ignored, leaving the stored
		 * alias null. An empty Tomcat alias at strings[15] also returns early.
		 */
		public void updateSSLCertificateAliasToConfigStore() throws Exception {
			SiteManager manager = SiteManager.getInstance();
			if (manager.isSiteInitialized()) {
				ConfigStore cs = null;
				String sslAlias = null;
				SSLConfig cfg;
				try {
					cs = ConfigStoreFactory.getConfigStore(false);
					cfg = cs.getSSLConfig();
					if (cfg != null) {
						sslAlias = cfg.getWebServerCertificateAlias();
					}
				} catch (Exception e) {
				}
				if (cs != null) {
					SSLManager sslMgr = manager.getSSLManager();
					sslMgr.initialize(cs);
					Map sslCfg = TomcatUtil.getSSLConfig();
					String certAlias = (String) sslCfg.get(strings[15]);
					if (StringUtils.isEmpty(certAlias)) {
						return;
					}
					// Is cert alias pushed to config store is different, update config store		
					if (!StringUtils.equals(sslAlias, certAlias)) {
						String cipherSuites = (String) sslCfg
								.get(strings[16]);
						String sslProtocols = (String) sslCfg
								.get(strings[17]);
						sslMgr.validateWebServerCertificateAlias(certAlias);
						sslMgr.validateCipherSuitesAndProtocols(cipherSuites,
								sslProtocols);
						sslMgr.updateWebServerCertificateConfigLocal(sslCfg);
					}
				}
			}
		}

		/**
		 * Runs every pass with the fully qualified local host name; failures are logged at debug
		 * level only.
		 */
		private void renameLocalMachine() {
			try {
				String thisMachine = IPUtil.getFQLocalHost();
				PortalDSClient client = new PortalDSClient();
				client.renameMachine(thisMachine);
			} catch (Exception e) {
				logger.debug(e);
			}
		}

		private void ensureElasticRunning() {
			try {
				PortalDSClient client = new PortalDSClient();
				// After a start, the 15-second wait gives checkElasticSearch, which runs next, a
				// chance to find the instance up.
				if (!client.isElasticsearchRunningOnLocal()) {
					// Elasticsearch is not running. Start it.
					logger.log(Level.WARNING, NodeAgentLogCode.START_ELASTIC_INSTANCE);
					client.startDataStore(null);
					logger.log(Level.WARNING, NodeAgentLogCode.STARTED_ELASTIC_INSTANCE);
						// Give Elasticsearch time to start before continuing.
						Thread.sleep(15 * 1000);
				}
			} catch (Exception e) {
				logger.debug(e);
			} 
		}

		/**
		 * Probes only a running local instance. Connection failure or any of the three indices at
		 * strings[12] to strings[14] missing logs a severe message every pass; success is logged
		 * only on the 60th pass.
		 */
		private void checkElasticSearch() {
			ElasticSearchManager esm = null;
			try {
				PortalDSClient client = new PortalDSClient();
				if (client.isElasticsearchRunningOnLocal()) {
					try {
						esm = new ElasticSearchManager();
						esm.connect();
						if (!esm.isConnected()) {
							logger.log(Level.SEVERE, NodeAgentLogCode.ELASTIC_CONNECTION_FAILURE);
							return;
						}
						if (elasticCheckCount == 60) {
							logger.log(Level.DEBUG, NodeAgentLogCode.ELASTIC_CONNECTION_SUCCESS);
						}
						List<String> indexList = esm.getIndicesList();
						if (!indexList.contains(strings[14])
								|| !indexList.contains(strings[13])
								|| !indexList.contains(strings[12])) {
							logger.log(Level.SEVERE, NodeAgentLogCode.ELASTIC_INDEX_TEST_FAILURE);
							return;
						}
						if (elasticCheckCount == 60) {
							logger.log(Level.DEBUG, NodeAgentLogCode.ELASTIC_INDEX_TEST_SUCCESS);
							elasticCheckCount = 0;
						}
					} catch (Exception e) {
						logger.debug(e);
						logger.log(Level.SEVERE, NodeAgentLogCode.ELASTIC_CONNECTION_FAILURE);
						logger.log(Level.SEVERE, NodeAgentLogCode.ELASTIC_INDEX_TEST_FAILURE);
					} finally {
						// Disconnects in finally so every probe, including early returns, releases
						// its connection.
						if (esm != null) {
							esm.disconnect();
						}
					}
				}
			} catch (Exception e) {
				logger.debug(e);
			}
		}

		public void stopThread() {
			// Only sets the flag and does not interrupt, so the thread ends after its current
			// sleep or at the next check of the flag.
			stopRequested = true;
		}
	}
}
