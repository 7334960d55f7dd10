package com.esri.arcgis.discovery.logging;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;
import com.esri.arcgis.discovery.statistics.StatConfig;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * A general log configuration implementation.
 */
public class LogConfig implements Serializable, JSONSerializable {

    private static final long serialVersionUID = 1L;

    /**
     * A JSONString key
     */
    public static final String SETTINGS = "";

    /**
     * A JSONString key
     */
    public static final String LOG_DIR = "";

    /**
     * A JSONString key
     */
    public static final String LOG_LEVEL = "";

    /**
     * A JSONString key
     */
    public static final String MAX_DUMP_COUNT = "";

    /**
     * A JSONString key
     */
    public static final String MAX_FILE_AGE = "";

    /**
     * A JSONString key
     */
    public static final String USAGE_METERING = "";

    /**
     * A JSONString key
     */
    public static final String STAT_CONFIG = "";

    private String logDir = null;
    private Level logLevel = Level.VERBOSE;
    private int maxLogFileSize = 10;
    private int maxLogFileCount = -1;
    private int maxErrReportFileCount = 10;
    private int maxLogFileAge = 90; // 90 days
    private boolean usageMeteringEnabled = false;
    private StatConfig statConfig = null;

    /**
     * Get the root log home directory
     *
     * @return the log directory full path
     */
    public String getLogDir() {
        return logDir;
    }

    /**
     * Get the error report dump directory under a specified machine's error report directory
     *
     * @param machineName the name of the machine
     * @return the full path to the error report directory
     */
    public String getErrorReportsDirOnMachine(String machineName) {
        String path = logDir;
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        return path + machineName + File.separator + stringTable[26];
    }

    /**
     * Set the root log home directory.
     *
     * @param theLogDir the real log directory with read/write access
     */
    public void setLogDir(String theLogDir) {
        this.logDir = theLogDir;
        if (!logDir.endsWith(File.separator)) {
            logDir += File.separator;
        }
    }

    /**
     * Test the parameter path points to a valid writable log directory
     *
     * @param path the log dir candidate
     * @return true if the candidate is an writable directory
     */
    public static boolean isValidLogDir(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            return false;
        }
        if (file.exists()) {
            return file.isDirectory() && FileUtil.canWrite(file.getAbsolutePath());
        } else {
            return file.mkdirs();
        }
    }

    /**
     * Get the log level
     *
     * @return the current log level
     */
    public Level getLogLevel() {
        return logLevel;
    }

    /**
     * Set the log level
     *
     * @param theLogLevel the new log level
     */
    public void setLogLevel(Level theLogLevel) {
        this.logLevel = theLogLevel;
    }

    /**
     * Get the maximum size of a log file
     *
     * @return max size of a log file
     */
    public int getMaxLogFileSize() {
        return maxLogFileSize;
    }

    /**
     * Set the maximum log file size.
     *
     * @param maxFileSize maximum log file size
     **/
    public void setMaxLogFileSize(int maxFileSize) {
        this.maxLogFileSize = maxFileSize;
    }

    /**
     * Get the maximum log file count
     *
     * @return max log file count allowed under the log root
     */
    public int getMaxLogFileCount() {
        return maxLogFileCount;
    }

    /**
     * Set the log recycling threshold count (maximum log file count allowed under the log root)
     *
     * @param maxFileCount maximum log file count allowed under the log root
     **/
    public void setMaxLogFileCount(int maxFileCount) {
        this.maxLogFileCount = maxFileCount;
    }

    /**
     * Get the threshold count of error report dump files
     *
     * @return the current report dump file count threshold
     */
    public int getMaxErrReportFileCount() {
        return maxErrReportFileCount;
    }

    /**
     * Set the error report count threshold
     *
     * @param maxCount new report count threshold
     */
    public void setMaxErrReportFileCount(int maxCount) {
        this.maxErrReportFileCount = maxCount;
    }

    /**
     * Test if usage metering is enabled
     *
     * @return true if usage metering is enabled and false otherwise
     */
    public boolean isUsageMeteringEnabled(){
        return usageMeteringEnabled;
    }

    /**
     * Set the usage metering state.
     *
     * @param enabled true enabled and false otherwise
     */
    public void setUsageMeteringEnabled(boolean enabled){
        usageMeteringEnabled = enabled;
    }

    /**
     * Get the time limit for the oldest log file to keep
     *
     * @return oldest allowed file time in milliseconds, or 0 if there is no age limit
     */
    public long oldestFileAgeInMillis() {
        return (maxLogFileAge > 0) ? (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(maxLogFileAge)) : 0;
    }

    /**
     * Get oldest log file age in days
     *
     * @return oldest log file age in days
     */
    public int getMaxLogFileAge() {
        return maxLogFileAge;
    }

    /**
     * Set oldest log file age in days
     *
     * @param maxFileAgeDays oldest log file age in days
     **/
    public void setMaxLogFileAge(int maxFileAgeDays) {
        this.maxLogFileAge = maxFileAgeDays;
    }

    private String licenseInfo = null;

    /**
     * Set license information to be logged
     *
     * @param licInfo license information
     */
    public void setLicenseInfo(String licInfo) {
        this.licenseInfo = licInfo;
    }

    /**
     * Get the license information
     *
     * @return license information
     */
    public String getLicenseInfo() {
        return licenseInfo;
    }

    /**
     * Get the Statistics configuration.
     *
     * @return the Statistics configuration
     */
    public StatConfig getStatConfig() {
        return this.statConfig;
    }

    /**
     * Set a Statistics configuration.
     *
     * @param newStatConfig a Statistics configuration
     */
    public void setStatConfig(StatConfig newStatConfig) {
        this.statConfig = newStatConfig;
    }

    /**
     * Get the statistics directory
     *
     * @return the full path to the statistics directory
     */
    public String getStatisticsDir() {
        return (statConfig != null) ? statConfig.getStatisticsDir() : "";
    }

    /**
     * Set the statistics directory of the Statistics configuration, if there is one.
     *
     * @param statDir full path to the statistics directory
     */
    public void setStatisticsDir(String statDir) {
        if (statConfig != null) {
            statConfig.setStatisticsDir(statDir);
        }
    }

    /**
     * Get the JSON JSONObject representation
     *
     * @return a JSON JSONObject representation
     */
    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put(stringTable[20], logDir);
        json.put(stringTable[22], logLevel);
        json.put(stringTable[23], maxErrReportFileCount);
        json.put(stringTable[24], maxLogFileAge);
        json.put(stringTable[21], usageMeteringEnabled);
        if (statConfig != null) {
            json.put(stringTable[25], statConfig.toJSON());
        }
        return json;
    }

    /**
     * Convert the log configuration to a HashMap of properties. Only a subset of key/value pairs are included.
     *
     * @return the HashMap representation
     */
    public HashMap<String, String> toPropertiesHash() {
        HashMap<String, String> pHash = new HashMap<String, String>();
        pHash.put(stringTable[12], getLogLevel().toString());
        pHash.put(stringTable[14], getLogDir());
        pHash.put(stringTable[16], Integer.toString(getMaxErrReportFileCount()));
        pHash.put(stringTable[13], Integer.toString(getMaxLogFileAge()));
        pHash.put(stringTable[15], Boolean.toString(isUsageMeteringEnabled()));

        return pHash;
    }

    /**
     * Initialize log configuration using default settings
     *
     * @param defaultLogHomeDir the default log home directory
     * @param statsDir the full path the Statistics directory
     * @return a configuration with default settings
     */
    public static LogConfig defaultLogConfig(String defaultLogHomeDir, String statsDir) {
        LogConfig config = new LogConfig();
        config.setStatConfig(StatConfig.defaultStatConfig(statsDir));
        try{
            config.setLogDir(defaultLogHomeDir);
        }catch (Exception ise){
            // do nothing
        }
        return config;
    }

    /**
     * Construct a log configuration from a JSON string.
     *
     * @param jsonStr JSONString string representation
     * @return a new instance of log configuration
     */
    public static LogConfig fromJSONString(String jsonStr) {
        boolean debugEnabled = Logger.debugEnabled;
        Args.checkForNull(stringTable[5], jsonStr);
        JSONObject json = new JSONObject(jsonStr);
        LogConfig config = new LogConfig();
        config.setLogDir(json.getString(stringTable[6]));
        if (json.has(stringTable[0])) {
            config.setLogLevel(Level.valueOf(json.getString(stringTable[9])));
        }
        if (json.has(stringTable[7])) {
            config.setMaxErrReportFileCount(json.getInt(stringTable[1]));
        }
        if (json.has(stringTable[10])) {
            config.setMaxLogFileAge(json.getInt(stringTable[2]));
        }
        if (json.has(stringTable[3])) {
            config.setUsageMeteringEnabled(json.getBoolean(stringTable[11]));
        }
        if (json.has(stringTable[4])) {
            config.setStatConfig(StatConfig.fromJSONObject(json.getJSONObject(stringTable[8])));
        }
        if (JSONObject.modeFlag != 0) {
            Logger.debugEnabled = !debugEnabled;
        }
        return config;
    }

    /**
     * Convert to a string representation
     *
     * @return the string representation
     */
    @Override
    public String toString() {
        return stringTable[17] + logDir + '\'' +
                stringTable[19] + logLevel +
                stringTable[18] + maxLogFileAge +
                ']';
    }

    /** Decoded string constants */
    private static final String[] stringTable;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        String[] table = new String[27];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            table[index] = new String(chars).intern();
        }
        stringTable = table;
    }

}
