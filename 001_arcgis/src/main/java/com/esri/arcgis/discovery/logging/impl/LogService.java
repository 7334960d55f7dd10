package com.esri.arcgis.discovery.logging.impl;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.Version;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.lock.filesystem.LockUtil;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.statistics.IntervalTracker;
import com.esri.arcgis.discovery.statistics.ServiceStatistics;
import com.esri.arcgis.discovery.statistics.StatConfig;
import com.esri.arcgis.discovery.statistics.StatisticsAccumulator;
import com.esri.arcgis.discovery.statistics.StatisticsStore;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.FileUtil;
import com.esri.arcgis.discovery.util.IPUtil;
import com.esri.arcgis.discovery.util.JMXServerController;
import com.esri.arcgis.discovery.util.ProcessUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.AttributeChangeNotification;
import javax.management.JMX;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

/**
 * Provides logging for the local installation. It reads the log configuration file at start-up,
 * configures the Java logger, collects service statistics and maintains a small status file
 * that shows some system properties like the start-up time. It exposes a JMX interface to
 * external programs, see {@link LogServiceMXBean}.
 */
public class LogService extends NotificationBroadcasterSupport implements LogServiceMXBean
{
	public static final String NOTIFY_STOP = "";
	private static final int BYTES_PER_MB = 1048576;
	public static final String LOG_CONFIG_FILE = "";
	private static final String DECODED_TEXT_SECOND;
	private static final String DECODED_TEXT_THIRD;
	private static final String DECODED_TEXT_FIRST;
	private String hostName = null;
	private LogConfig config = null;
	private Logger logger = null;
	private long startupTime = -1;
	private String startupTimestamp = null;
	private String statusFilePath = null;
	private int notificationSequence = 0;
	private static JMXConnector connector = null;
	private boolean statsEnabled = false;
	private IntervalTracker intervalTracker = new IntervalTracker();
	private StatisticsStore statisticsStore = null;
	private Timer statsTimer = null;
	private Timer historyTimer = null;
	private StatisticsAccumulator statisticsAccumulator = new StatisticsAccumulator();
	// Set once by the constructor:
	private String configFilePath = null;
	private String defaultLogHomeDir = null;
	private String defaultStatsDir = null;
	private LogServiceType type = null;
	// Texts used by this class, decoded once when the class is loaded
	private static final String[] strings;
	private static final String[] flushTaskStrings;
	private static final String[] cleanupTaskStrings;

	static
	{
		DECODED_TEXT_FIRST = decode("", 119, 59, 117, 113, 50);
		DECODED_TEXT_SECOND = decode("", 119, 59, 117, 113, 50);
		DECODED_TEXT_THIRD = decode("", 119, 59, 117, 113, 50);

		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", ""
		};
		strings = new String[encoded.length];
		for(int i = 0; i < encoded.length; i++)
			strings[i] = decode(encoded[i], 119, 59, 117, 113, 50);

		String[] encodedFlushTask = { "", "", "" };
		flushTaskStrings = new String[encodedFlushTask.length];
		for(int i = 0; i < encodedFlushTask.length; i++)
			flushTaskStrings[i] = decode(encodedFlushTask[i], 69, 6, 72, 70, 111);

		String[] encodedCleanupTask = { "", "", "" };
		cleanupTaskStrings = new String[encodedCleanupTask.length];
		for(int i = 0; i < encodedCleanupTask.length; i++)
			cleanupTaskStrings[i] = decode(encodedCleanupTask[i], 16, 33, 37, 97, 6);
	}

	/**
	 * Reverses the character masking of a stored text; the mask repeats every five characters.
	 */
	private static String decode(String text, int key0, int key1, int key2, int key3, int key4)
	{
		char[] chars = text.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = key0;
				break;
			case 1:
				key = key1;
				break;
			case 2:
				key = key2;
				break;
			case 3:
				key = key3;
				break;
			default:
				key = key4;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Standard constructor. This constructor specifies the behavior of this LogService
	 * instance.
	 * @param logConfigFilePath The path to the configuration file used to maintain service config and state.
	 * If file does not exist, then it will be created.
	 * @param defaultLogHomeDir The default LogService home directory. The location for logs and statusfile will be
	 * set to this default if no config file exists.
	 * @param defaultStatsDir The statistics directory used when no statistics configuration is set.
	 * @param hostname The FQ hostname to use for this LocalLogger, if null then the local
	 * fully qualified host name is used.
	 * @param type The type of LogService to return which is either {@link LogServiceType#PORTAL} for
	 * Portal Logging or {@link LogServiceType#SERVER} for Server logging.
	 */
	public LogService(String logConfigFilePath, String defaultLogHomeDir, String defaultStatsDir, String hostname, LogServiceType type)
	{
		super(Executors.newCachedThreadPool());
		Args.checkForNull(strings[4], logConfigFilePath);
		Args.checkForNull(strings[3], defaultLogHomeDir);
		configFilePath = logConfigFilePath;
		this.defaultLogHomeDir = defaultLogHomeDir;
		this.defaultStatsDir = defaultStatsDir;
		hostName = hostname;
		this.type = type;
		initialize();
	}

	@Override
    public void configure(LogConfig newConfig)
	{
		try
		{
			LogConfig oldConfig = config;
			LockUtil.lockAndWriteFile(newConfig.toJSON().toString(2), configFilePath);
			if(!oldConfig.getLogDir().equalsIgnoreCase(newConfig.getLogDir())
					|| oldConfig.getMaxLogFileSize() != newConfig.getMaxLogFileSize()
					|| type == LogServiceType.SERVER
					&& (oldConfig.getMaxErrReportFileCount() != newConfig.getMaxErrReportFileCount()
						|| !hostName.equalsIgnoreCase(IPUtil.getFQLocalHost())
						|| statConfigChanged(newConfig, oldConfig)))
				initialize();
			else
			{
				if(oldConfig.getLogLevel() != newConfig.getLogLevel())
				{
					logger.setLevel(toJavaLevel(newConfig.getLogLevel()));
					config = newConfig;
				}
				else if(oldConfig.getMaxLogFileAge() != newConfig.getMaxLogFileAge())
					config = newConfig;
				else if(type == LogServiceType.SERVER
						&& oldConfig.isUsageMeteringEnabled() != newConfig.isUsageMeteringEnabled())
					config = newConfig;
			}
			if( oldConfig.getLicenseInfo() == null
					&& newConfig != null
					&& newConfig.getLicenseInfo() != null  )
			{
				writeStatusFile();
			}
			sendNotification(new AttributeChangeNotification(this,
												notificationSequence++,
												System.currentTimeMillis(),
												strings[47],
												strings[48],
												strings[46],
												oldConfig,
												config));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Determines if the statistics config differs between two
	 * different LogConfig objects
	 * @param newConfig The new LogConfig
	 * @param oldConfig The current LogConfig
	 * @return true if the new config has a stat config that differs from the current one, otherwise false.
	 */
	private boolean statConfigChanged(LogConfig newConfig, LogConfig oldConfig)
	{
		if( newConfig.getStatConfig() != null )
		{
			StatConfig oldStatConf = oldConfig.getStatConfig();
			if(oldStatConf == null || !newConfig.getStatConfig().equals(oldStatConf) )
				return true;
		}
		return false;
	}

	@Override
    public LogConfig getConfiguration()
	{
		return config;
	}
	
	@Override
    public long getStartupTime()
	{
		return startupTime;
	}

	@Override
    public Level log(LogMessage message)
	{
		java.util.logging.Level level = toJavaLevel(message.getLevel());
		if(logger.isLoggable(level))
		{
			message.setMachine(hostName);
			LogRecord record = new LogRecord(level, message.toString());
			logger.log(record);
		}
		return config.getLogLevel();
	}

	@Override
    public void stop()
	{
		Object objName = null;
		try
		{
			objName = getObjectName();
		}
		catch (MalformedObjectNameException e)
		{
			objName = this;
		}
		sendNotification(new Notification(strings[45], objName, notificationSequence++));
		removeHandlers();
		connector = null;
	}
	
	@Override
    public void resetCurrentLog() throws Exception
	{
		removeHandlers();
		switch(type)
		{
		case SERVER:
			addFileHandler(getServerLogPath(startupTimestamp), false);
			break;
		case PORTAL:
			addFileHandler(getPortalLogPath(startupTimestamp), false);
			break;
		}
	}

	@Override
    public MBeanNotificationInfo[] getNotificationInfo()
	{
		String[] types = new String[] {strings[44]};
		String name = AttributeChangeNotification.class.getName();
		String description = strings[43];
		MBeanNotificationInfo info = new MBeanNotificationInfo(types, name, description);
		return new MBeanNotificationInfo[] {info} ;
	}

	@Override
    public synchronized void addStatistics(List<ServiceStatistics> statistics)
	{
		for(ServiceStatistics sStats : statistics)
			addStats(sStats);
	}
 
	public void addStats(ServiceStatistics sStats)
	{
		statisticsAccumulator.addStats(sStats);
	}
	
	/**
	 * Gets a LogServiceMXBean for JMX communication with running LogService.
	 * @param etcDir The local etc dir used to obtain the JMX connector.
	 * @return a proxy object to communicate with LogService's JMX Bean, or null if it cannot be reached.
	 */
	public static LogServiceMXBean getLogServiceMXBean(String etcDir)
	{
		return getLogServiceMXBean(null, etcDir);
	}
	
	/**
	 * Gets a LogServiceMXBean for JMX communication with running LogService.
	 * @param nf A NotificationListener object that you'd like to listen for notifications
	 * from the LogService.
	 * @param etcDir The local etc dir used to obtain the JMX connector.
	 * @return a proxy object to communicate with LogService's JMX Bean, or null if it cannot be reached.
	 */
	public static LogServiceMXBean getLogServiceMXBean(NotificationListener nf, String etcDir)
	{
		LogServiceMXBean proxy = null;
		try
		{
			MBeanServerConnection conn = getConnection(etcDir);
			ObjectName objName = getObjectName();
			proxy = JMX.newMXBeanProxy(conn, objName, LogServiceMXBean.class);
			if(nf != null)
			{
				conn.addNotificationListener(objName, nf, null, null);
				connector.addConnectionNotificationListener(nf, null, null);
			}
			// Fails if the service cannot be reached
			proxy.getStartupTime();
		}
		catch (Exception e)
		{
			proxy = null;
		}
		return proxy;
	}
	
	/**
	 * Removes a NotificationListener from the LogService's JMX.
	 * @param nf The NotificationListener to remove from the service.
	 * @param etcDir The local etc dir used to obtain the JMX connector.
	 */
	public static void removeLogServiceListener(NotificationListener nf, String etcDir)
	{
		try
		{
			MBeanServerConnection conn = getConnection(etcDir);
			ObjectName objName = getObjectName();
			conn.removeNotificationListener(objName, nf);
		}
		catch (Exception ignore){}
	}
	
	static ObjectName getObjectName() throws MalformedObjectNameException
	{
		return new ObjectName(LogService.class.getName() + strings[0]);
	}

	private static MBeanServerConnection getConnection(String etcDir) throws Exception
	{
		if(connector == null)
			connector = JMXServerController.getJMXConnector(etcDir);
		if(connector == null)
			throw new Exception(CommonLogCode.JMX_CONNECTION_FAILED.message());
		try
		{
			return connector.getMBeanServerConnection();
		}
		catch (IOException ignore)
		{
			//Retry in the case that connection is dropped:
			connector = JMXServerController.getJMXConnector(etcDir);
			return connector.getMBeanServerConnection();
		}
	}
	

	private void removeHandlers()
	{
		Handler[] handlers = logger.getHandlers();
		int newLength = handlers.length;
		int i = 0;
		while(i < newLength)
		{
			Handler loggerHandler = handlers[i];
			logger.removeHandler(loggerHandler);
			loggerHandler.close();
			++i;
		}
	}

	@Override
    public String getStartupTimestamp()
	{
		return this.startupTimestamp;
	}
	
	private java.util.logging.Level toJavaLevel(Level loogsysLevel)
	{
		switch(loogsysLevel)
		{
			case OFF:
				return java.util.logging.Level.OFF;
			case SEVERE:
				return java.util.logging.Level.SEVERE;
			case WARNING:
				return java.util.logging.Level.WARNING;
			case INFO:
				return java.util.logging.Level.INFO;
			case FINE:
				return java.util.logging.Level.FINE;
			case VERBOSE:
				return java.util.logging.Level.FINER;
			case DEBUG:
				return java.util.logging.Level.FINEST;
		}
		return java.util.logging.Level.WARNING;
	}
	
	/**
	 * Loads the configuration and sets up logging, statistics and the status file.
	 */
	private synchronized void initialize()
	{
		try
		{
			if(hostName == null)
				hostName = IPUtil.getFQLocalHost();

			// Load configuration
			String logConfig = LockUtil.lockAndReadFileAsString(configFilePath);
			if(logConfig != null)
				config = LogConfig.fromJSONString(logConfig);
			else
			{
				// Create a new config set to the default log location and write to config file
				config = new LogConfig();
				config.setLogDir(defaultLogHomeDir);
				LockUtil.lockAndWriteFile(config.toJSON().toString(2), configFilePath);
			}
			if(startupTimestamp == null)
			{
				startupTime = System.currentTimeMillis();
				startupTimestamp = (new SimpleDateFormat(strings[11])).format(new Date());
			}
			String defaultLogPath = "";
			switch(type)
			{
				// Set logger and log file location for the service type:
				case SERVER:
					logger = Logger.getLogger(strings[9]);
					defaultLogPath = getServerLogPath(startupTimestamp);
					break;
				case PORTAL:
					logger = Logger.getLogger(strings[10]);
					defaultLogPath = getPortalLogPath(startupTimestamp);
					break;
			}
			removeHandlers();
			// Deactivate parent handlers
			logger.setUseParentHandlers(false);
			// Set the level from configuration
			java.util.logging.Level level = toJavaLevel(config.getLogLevel());
			logger.setLevel(level);
			addFileHandler(defaultLogPath, true);
			if(type == LogServiceType.SERVER)
			{
				configureStatistics(config.getStatConfig());
			}
			writeStatusFile();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	private void configureStatistics(StatConfig statConf) throws Exception
	{
		if(statConf == null)
			statConf = StatConfig.defaultStatConfig(defaultStatsDir);
		try
		{
			statsEnabled = statConf.getStatsEnabled();
			intervalTracker.setInterval(statConf.getSamplingInterval(),TimeUnit.MINUTES);
			if(statisticsStore == null)
				statisticsStore = new StatisticsStore(statConf.getStatisticsDir() + File.separator + strings[8]);
		}
		catch (Exception e)
		{
			throw e;
		}
		
		if(statConf.getStatisticsDir() != null && statConf.getStatisticsDir()+File.separator+strings[6] != statisticsStore.getPath())
		{
			// stat dir changed
			flushStatistics();
			statisticsStore = new StatisticsStore(statConf.getStatisticsDir()+File.separator+strings[7]);
		}
		LogMessage message = new LogMessage();
		try
		{
			message.setMessage(strings[5]);
			message.setLevel(Level.DEBUG);
			message.setCode(9999L);
			log(message);
			scheduleStatisticsFlush();
			if(statsEnabled)
				scheduleHistoryCleanup(statConf);
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	private class StatisticsFlushTask extends TimerTask
	{
		
		/*
		 * Waits until the current interval has passed, flushes the statistics
		 * and schedules the next run for the following interval.
		 */
		@Override
		public void run()
		{
			try
			{
				while(System.currentTimeMillis() < intervalTracker.getNextIntervalTime())
				{
					Thread.sleep(10L);
				}
				flushStatistics();
			}
			catch(Exception e)
			{
				LogMessage message = new LogMessage();
				message.setMessage(flushTaskStrings[1] + e.getMessage());
				message.setLevel(Level.DEBUG);
				message.setCode(9999L);
				log(message);
			}
			intervalTracker.advanceIntervalTime();
			try
			{
				LogMessage message = new LogMessage();
				message.setMessage(flushTaskStrings[0] + intervalTracker.getNextIntervalTime());
				message.setLevel(Level.DEBUG);
				message.setCode(9999L);
				log(message);
				Calendar schedule = Calendar.getInstance();
				schedule.setTimeInMillis(intervalTracker.getNextIntervalTime());
				statsTimer.schedule(new StatisticsFlushTask(), schedule.getTime());
			}
			catch(Exception e)
			{
				LogMessage message = new LogMessage();
				message.setMessage(flushTaskStrings[2] + e.getMessage());
				message.setLevel(Level.DEBUG);
				message.setCode(9999L);
				log(message);
			}
		}
	}
	
	
	
	public synchronized void flushStatistics()
	{
		if(statisticsStore != null)
		{
			statisticsStore.getWriter().write(intervalTracker.getNextIntervalTime(), new ArrayList<ServiceStatistics>(statisticsAccumulator.getStatistics()));
			statisticsAccumulator.resetStatistics();
		}
	}
	
	
	
	private class HistoryCleanupTask extends TimerTask
	{
		private int maxHistory;
		public HistoryCleanupTask(int maxHistory)
		{
			this.maxHistory = maxHistory;
		}
		@Override
		public void run() {
			try
			{
				LogMessage message = new LogMessage();
				message.setMessage(cleanupTaskStrings[0]);
				message.setLevel(Level.DEBUG);
				message.setCode(9999L);
				log(message);
				statisticsStore.getCompactorFor(IPUtil.getFQLocalHost()).deleteOlderThan(maxHistory);
			}
			catch (Exception e)
			{
				LogMessage message = new LogMessage();
				message.setMessage(cleanupTaskStrings[1] + e.getMessage());
				message.setLevel(Level.DEBUG);
				message.setCode(9999L);
				log(message);
			}
			Calendar next = nextRunTime();
			LogMessage message = new LogMessage();
			message.setMessage(cleanupTaskStrings[2] + new SimpleDateFormat().format(next.getTime()));
			message.setLevel(Level.DEBUG);
			message.setCode(9999L);
			log(message);
			historyTimer.schedule(new HistoryCleanupTask(maxHistory), next.getTime());
		}
		private Calendar nextRunTime() {				
			Calendar next = Calendar.getInstance();
			next.set(Calendar.HOUR_OF_DAY, 0);
			next.set(Calendar.MINUTE, 5);
			next.add(Calendar.DAY_OF_MONTH, 1);
			return next;
		}
		
	}
	
	
	
	private void scheduleHistoryCleanup(StatConfig statConf)
	{
		if(historyTimer != null)
		{
			historyTimer.cancel();
			historyTimer = null;
		}
		if(statConf.getMaxHistory() > 0)
		{	
			LogMessage message = new LogMessage();
			message.setMessage(strings[14]+statConf.getMaxHistory()+strings[15]);
			message.setLevel(Level.DEBUG);
			message.setCode(9999L);
			log(message);
			historyTimer = new Timer(strings[13]);

			Calendar startAt = Calendar.getInstance();
			startAt.add(Calendar.MINUTE, 2);
			historyTimer.schedule(new HistoryCleanupTask(statConf.getMaxHistory()), startAt.getTime());
		}
		else
		{
			LogMessage message = new LogMessage();
			message.setMessage(strings[12]);
			message.setLevel(Level.DEBUG);
			message.setCode(9999L);
			log(message);
		}
	}
	
	private void scheduleStatisticsFlush()
	{
		if(statsTimer != null)
		{
			statsTimer.cancel();
			statsTimer = null;
		}
		Calendar schedule = Calendar.getInstance();
		schedule.setTimeInMillis(intervalTracker.getNextIntervalTime());
		LogMessage message = new LogMessage();
		message.setMessage(strings[1] + intervalTracker.getNextIntervalTime());
		message.setLevel(Level.DEBUG);
		message.setCode(9999L);
		log(message);
		statsTimer = new Timer(strings[2]);
		statsTimer.schedule(new StatisticsFlushTask(),schedule.getTime());
	}
	
	private String getServerLogPath(String timestamp)
	{
		// Set the log path
		String logPath = config.getLogDir()+hostName + File.separator + strings[41];
		(new File(logPath)).mkdirs();
		logPath += File.separator + String.format(strings[42], timestamp, ProcessUtil.getProcessID(), 0);
		return logPath;
	}

	private String getPortalLogPath(String timestamp)
	{
		// Set the log path
		String logPath = config.getLogDir()+hostName + File.separator + strings[50];
		(new File(logPath)).mkdirs();
		logPath += File.separator + String.format(strings[49], timestamp, ProcessUtil.getProcessID(), 0);
		return logPath;
	}

	private void addFileHandler(String logPath, boolean exitOnStartup)
			throws IOException, UnsupportedEncodingException
	{
		if(!exitOnStartup)
		{
			int lastSlash = logPath.lastIndexOf(File.separator);
			File logDirectory = new File(logPath.substring(0, lastSlash));
			List<File> noisyLogs =  FileUtil.findFiles(	logDirectory, 
														logPath.substring(lastSlash+1).replace(strings[52],""));
			for(File noisyLog : noisyLogs)
				if(noisyLog.exists())
					noisyLog.delete();
		}
		FileHandler fileHandler = new FileHandler(logPath, config.getMaxLogFileSize()*BYTES_PER_MB, 1000, exitOnStartup);
		// Set log file formatter
		fileHandler.setFormatter(new AGSFormatter());
		fileHandler.setEncoding(strings[51]);
		logger.addHandler(fileHandler);
	}

	/**
	 * Writes the status file to the configured log directory
	 */
	private void writeStatusFile()
	{
		FileWriter writer = null;
		try
		{
			statusFilePath = config.getLogDir()+hostName+File.separator+strings[32];
			File file = new File(statusFilePath);
			// Replace any previous status file
			if(file.exists())
				file.delete();
			writer = new FileWriter(file);
			switch(type)
			{
			case SERVER:
				writer.write(strings[33]);
				writer.write(strings[20]
					+ new Date(startupTime).toString()
					+ "\n");
				writer.write(String.format(strings[18], strings[38], Version.BUILD));
				break;
			case PORTAL:
				writer.write(strings[19]);
				writer.write(strings[26]
						+ new Date(startupTime).toString()
						+ "\n");
				break;
			}
			writer.write(String.format(	strings[34],
									System.getProperty(strings[28]),
									System.getProperty(strings[21]),
									System.getProperty(strings[17])));
			writer.write(strings[16] 
						+ Runtime.getRuntime().availableProcessors()
						+ "\n");
			writer.write(strings[29]
						+ Runtime.getRuntime().maxMemory()
						+ "\n");
			if(config.getLicenseInfo() != null )
			{
				writer.write(strings[31]);
				JSONObject license = new JSONObject(config.getLicenseInfo()).optJSONObject(strings[30]);
				if(license != null)
				{
					// Parse JSON 
					String product		= license.optString(strings[35]);
					String version 		= license.optString(strings[37]);
					String level		= license.optString(strings[24]);
					writer.write(String.format(strings[27], product, version, level));
				}
			}
			if(type == LogServiceType.SERVER)
			{
				if(config.getStatConfig() != null)
				{
					writer.write(strings[25]);
					StatConfig statConf = config.getStatConfig();
					writer.write(strings[40] 
							+ statConf.getStatsEnabled()
							+ "\n");
					writer.write(strings[39]
							+ statConf.getSamplingInterval()
							+ "\n");
					writer.write(strings[22]
							+ statConf.getMaxHistory()
							+ "\n");
				}
				else
					writer.write(strings[23]);
			}
			writer.write(strings[36]);
		}
		catch (IOException e)
		{
			// Write errors are ignored
		}
		finally
		{
			if(writer != null)
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
				}
		}
	}
}
