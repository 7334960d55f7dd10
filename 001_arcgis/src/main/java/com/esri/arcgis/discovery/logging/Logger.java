package com.esri.arcgis.discovery.logging;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.impl.LogMessage;
import com.esri.arcgis.discovery.logging.impl.LogService;
import com.esri.arcgis.discovery.logging.impl.LogServiceMXBean;
import com.esri.arcgis.discovery.statistics.IntervalTracker;
import com.esri.arcgis.discovery.statistics.StatLogCode;
import com.esri.arcgis.discovery.statistics.StatisticsAccumulator;
import com.esri.arcgis.discovery.util.Args;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnectionNotification;

/**
 * Logger provides the main logging facility. Log messages are added to a
 * queue that gets processed by a separate thread, which forwards them to the
 * log service MBean.
 * <p>
 * If the log service MBean is unavailable, a default configuration is derived
 * from the default log home directory.
 * </p>
 * <p>
 * For "stat" messages, the associated source is used exactly as is. For other
 * messages, the logger name is used as the source of the log message.
 * </p>
 *
 */
public class Logger
{
    public static final int INTERNAL_DEBUG_INFO = 9999;

    private String defaultStatsDir, defaultLogHomeDir, etcDir;
    private boolean statsEnabled = true;
    private String sourceName;
    private LogServiceMXBean logService;
    private ConfigListener configListener = new ConfigListener();
    private Level level = Level.DEBUG;
    private BlockingQueue<LogMessage> messageQueue = new LinkedBlockingQueue<LogMessage>();
    private LogWriter logWriter = new LogWriter();
    private LogConfig config;
    private volatile boolean finalized;
    private String processId, threadId;
    private String cachedProperty = System.getProperties().getProperty(STRINGS[3]);
    public static boolean debugEnabled;
    private static final ThreadLocal<String> requestID = new ThreadLocal<String>();

    // Encoded string table, decoded once at class initialization
    private static final String[] STRINGS = decode(new int[] { 67, 109, 103, 95, 11 }, "", "", "", "", "", "", "", "",
            "");

    private static String[] decode(int[] key, String... encoded)
    {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++)
                chars[position] = (char) (chars[position] ^ key[position % key.length]);
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    protected Logger(String name, String defaultLogHomeDir, String etcDir, String defaultStatsDir)
    {
        Args.checkForNull(STRINGS[0], name);
        Args.checkForNull(STRINGS[2], defaultLogHomeDir);
        Args.checkForNull(STRINGS[1], etcDir);

        this.defaultLogHomeDir = defaultLogHomeDir;
        this.defaultStatsDir = defaultStatsDir;
        this.sourceName = name;
        this.etcDir = etcDir;

        this.logWriter.setDaemon(true);
        this.logWriter.start();

        initIdentity();

        if (debugEnabled)
            JSONObject.counter++;
    }

    /** The id of the request the current thread serves, recorded with its messages. */
    public static String getRequestID()
    {
        return requestID.get();
    }

    public static void setRequestID(String id)
    {
        requestID.set(id);
    }

    public LogConfig getConfig()
    {
        if (this.logService == null || config == null)
        {
            try
            {
                loadLogService();
            } catch (Exception e)
            {
                if (defaultLogHomeDir != null)
                {
                    config = LogConfig.defaultLogConfig(defaultLogHomeDir, defaultStatsDir);
                    if (!debugEnabled)
                    {
                        this.level = config.getLogLevel();
                        this.statsEnabled = true;
                    } else
                        return null;
                } else
                    return null;
            }
        }
        return config;
    }

    public Level getLevel()
    {
        if (logService == null || level == null)
        {
            try
            {
                loadLogService();
            } catch (Exception e)
            {
                this.level = getConfig().getLogLevel();
            }

        }
        return level;
    }

    public boolean isLoggable(Level level)
    {
        if (level == Level.IMPSTAT)
            return true;
        else if (level == Level.STAT)
            return statsEnabled;
        else
            return this.level.compareTo(level) >= 0;// IMPORTANT compare with
                                                    // >=
    }

    /**
     * Log a statistics event.
     *
     * @param code
     *            the associated code for the event
     * @param source
     *            the source recorded with the event
     */
    public void stat(StatLogCode code, String source)
    {
        stat(code, source, 0);
    }

    /**
     * Log a statistics event.
     *
     * @param code
     *            the associated code for the event
     * @param source
     *            the source recorded with the event
     * @param elapsed
     *            the elapsed time in milliseconds
     */
    public void stat(StatLogCode code, String source, double elapsed)
    {
        enqueue(Level.IMPSTAT, code.value(), null, null, elapsed, code.message(), source);
    }

    /**
     * Log an exception or error from a throwable object
     *
     * @param t
     *            the associated throwable
     */
    public void log(Level level, LogCode code, Throwable t)
    {
        log(level, code, new String[] { t.getLocalizedMessage() });
        logThrowable(t);// also log the stack trace at debug level
    }

    /**
     * Log a logging event.
     *
     * @param level
     *            the {@link Level} of the message
     * @param code
     *            the associated code for the event
     * @param messages
     *            Optional. Strings that will be appended to the base code
     *            message, separated by spaces.
     */
    public void log(Level level, LogCode code, String... messages)
    {
        log(level, code, null, null, 0, messages);
    }

    /**
     * Log a logging event.
     *
     * @param level
     *            the {@link Level} of the message
     * @param code
     *            the associated code for the event
     * @param elapsed
     *            the elapsed time in milliseconds
     * @param messages
     *            Optional. Strings that will be appended to the base code
     *            message, separated by spaces.
     */
    public void log(Level level, LogCode code, double elapsed, String... messages)
    {
        log(level, code, null, null, elapsed, messages);
    }

    /**
     * Log a logging event.
     *
     * @param level
     *            the {@link Level} of the message
     * @param code
     *            the associated code for the event
     * @param username
     *            The user field of the message.
     * @param elapsed
     *            the elapsed time in milliseconds
     * @param messages
     *            Optional. Strings that will be appended to the base code
     *            message, separated by spaces.
     */
    public void log(Level level, LogCode code, String username, double elapsed, String... messages)
    {
        log(level, code, null, username, elapsed, messages);
    }

    /**
     *
     * @param level
     *            the {@link Level} of the message
     * @param code
     *            the associated code for the event
     * @param methodName
     *            Optional. The method name recorded with the message.
     * @param user
     *            The user field of the message.
     * @param elapsed
     *            the elapsed time in milliseconds
     * @param messages
     *            Optional. Strings that will be appended to the base code
     *            message, separated by spaces.
     */
    public void log(Level level, LogCode code, String methodName, String user, double elapsed, String... messages)
    {
        Args.checkForNull(STRINGS[6], level);
        Args.checkForNull(STRINGS[7], code);
        if (!isLoggable(level))
            return;
        // consolidate all messages into a single string using
        // the format "<theCode> message1 message2..."
        int c = code.value();
        String msg = code.message();
        if (msg.startsWith(code.toString()) && c != 9000)
            logMessage(Level.WARNING, INTERNAL_DEBUG_INFO, null, null, -1, STRINGS[4] + code.toString()
                    + STRINGS[5]);
        StringBuilder sb = new StringBuilder(msg);
        if (messages != null)
            for (String message : messages)
            {
                sb.append(" " + message);
                if (debugEnabled)
                    break;
            }
        logMessage(level, c, methodName, user, elapsed, sb.toString());
    }

    public void debug(String message)
    {
        logMessage(Level.DEBUG, INTERNAL_DEBUG_INFO, null, null, -1, message);
    }

    public void debug(Throwable e)
    {
        if (isLoggable(Level.DEBUG))
            logThrowable(e);
    }

    private void logThrowable(Throwable e)
    {
        StringWriter wr = new StringWriter();
        PrintWriter pw = new PrintWriter(wr);
        e.printStackTrace(pw);
        logMessage(Level.DEBUG, INTERNAL_DEBUG_INFO, null, null, -1, wr.toString());
    }

    private void logMessage(Level level, int code, String methodName, String identifier, double elapsed, String message)
    {
        enqueue(level, code, methodName, identifier, elapsed, message, sourceName);
    }

    private void enqueue(Level level, int code, String methodName, String identifier, double elapsed, String message,
            String sourceName)
    {
        if (!isLoggable(level))
            return;

        LogMessage logMessage = new LogMessage();
        logMessage.setProcess(processId);
        logMessage.setThread(threadId);

        String source = this.sourceName;
        if (level.equals(Level.STAT) || level.equals(Level.IMPSTAT))
            source = sourceName;
        logMessage.setSource(source);
        logMessage.setLevel(level);
        logMessage.setCode(code);
        logMessage.setMessage(message != null ? message : "");
        logMessage.setMethodName(methodName != null ? methodName : "");
        logMessage.setUser(identifier != null ? identifier : "");
        logMessage.setRequestID(getRequestID());

        if (elapsed > 0)
            logMessage.setElapsed(String.valueOf(elapsed));

        messageQueue.add(logMessage);
    }

    private void initIdentity()
    {

        // Derive the process id from the name of the running Java virtual
        // machine.
        String runningVmId = ManagementFactory.getRuntimeMXBean().getName();
        if (runningVmId != null)
        {

            processId = runningVmId.split("", 0)[0];
        }
        // Get the id for the thread so we can tie all messages to a single
        // thread
        threadId = String.valueOf(Thread.currentThread().getId());
    }

    private synchronized void loadLogService()
    {

        if (logService != null)
            return;
        logService = LogService.getLogServiceMXBean(configListener, etcDir);

        if (logService != null)
        {
            config = logService.getConfiguration();
            this.level = config.getLogLevel();
            if (config.getStatConfig() != null)
            {
                this.statsEnabled = config.getStatConfig().getStatsEnabled();
                if (debugEnabled)
                    throw new RuntimeException(STRINGS[8]);
            }
        } else
            throw new RuntimeException(STRINGS[8]);
    }

    /**
     * 
     * Write messages to log service MBean.
     *
     */
    private class LogWriter extends Thread
    {
        private StatisticsAccumulator statistics = new StatisticsAccumulator();

        private IntervalTracker statsTracker = new IntervalTracker();
        private IntervalTracker configTracker = new IntervalTracker();

        private static final String[] LOG_WRITER_STRINGS = decode(new int[] { 45, 19, 3, 23, 94 }, "", "");

        public LogWriter()
        {
            setDaemon(true);
        }

        private void writeMessage(LogMessage event)
        {
            if (event.getLevel() == Level.STAT || event.getLevel() == Level.IMPSTAT)
            {
                if (event.getLevel() == Level.STAT && !statsEnabled)
                    return;
                statistics.addEvent(event);
                flushStatistics(false);
                return;
            }

            try
            {
                if (logService == null)
                    loadLogService();
                logService.log(event);
                flushStatistics(false);
            } catch (Exception e)
            {
                logService = null;// invalidate, trigger a reconnect on next
                                  // pass
                System.out.println(CommonLogCode.LOG_SVC_CONNXN_FAIL.message());
                System.out.print("\t" + event.toString());
            }
        }

        @Override
        public void run()
        {
            try
            {
                loadLogService();

            } catch (Exception e)
            {

            }
            configTracker.setInterval(1, TimeUnit.MINUTES);
            statsTracker.setInterval(5, TimeUnit.SECONDS);
            try
            {
                do
                {
                    // exit when finalizer kicks in
                    if (finalized)
                        return;
                    try
                    {
                        if (configTracker.getNextIntervalTime() <= System.currentTimeMillis())
                        {
                            loadLogService();// reconnect to the log service if
                                             // needed
                            configTracker.advanceIntervalTime();
                        }
                    } catch (Exception e)
                    {
                    }

                    LogMessage message = messageQueue.poll(1, TimeUnit.MINUTES);
                    if (message != null)
                    {
                        writeMessage(message);
                        if (!debugEnabled)
                            continue;
                    }
                    flushStatistics(false);
                } while (!debugEnabled);
            } catch (InterruptedException e)
            {
                System.out.println(LOG_WRITER_STRINGS[0]);
            }
        }

        /**
         * Called automatically from the writer thread at a set interval, but
         * can also be invoked manually with forceFlush parameter set to true.
         *
         * @param forcefulFlush
         *            force stats to be written to the log service even if interval has not elapsed
         */
        void flushStatistics(boolean forcefulFlush)
        {
            if (!forcefulFlush && statsTracker.getNextIntervalTime() > System.currentTimeMillis())
                return;
            List list = statistics.getStatistics();
            if (list.isEmpty())
                return;
            try
            {
                if (logService == null)
                    loadLogService();
                logService.addStatistics(list);
                statistics.resetStatistics();
                statsTracker.advanceIntervalTime();
            } catch (Exception e)
            {
                System.out.print(LOG_WRITER_STRINGS[1]);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        finalized = true;
        super.finalize();
    }

    /**
     *
     * Fetch the configuration when the MBean changes.
     *
     */
    private class ConfigListener implements javax.management.NotificationListener
    {
        private static final String[] LISTENER_STRINGS = decode(new int[] { 115, 90, 69, 10, 53 }, "", "", "");

        /*
         * Wait for the MBean to send notification of configuration changes and
         * get the new configuration at that time.
         *
         * @see
         * javax.management.NotificationListener#handleNotification(javax.management
         * .Notification, java.lang.Object)
         */
        @Override
        public void handleNotification(Notification notification, Object handback)
        {
            if (notification instanceof AttributeChangeNotification)
            {
                AttributeChangeNotification acn = (AttributeChangeNotification) notification;
                config = (LogConfig) acn.getNewValue();
                level = config.getLogLevel();
                statsEnabled = config.getStatConfig() != null && config.getStatConfig().getStatsEnabled();
            }
            if (notification instanceof JMXConnectionNotification)
            {
                if (notification.getType() == LISTENER_STRINGS[0])
                {
                    System.out.println(LISTENER_STRINGS[1]);
                    logService = null;
                }
            } else
            {
                if (notification.getType().equals(LISTENER_STRINGS[2]))
                {
                    logWriter.flushStatistics(true);// forcefully flush
                                                    // statistics
                }
            }

        }
    }
}
