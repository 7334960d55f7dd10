/*
 * Reads a per-machine statistics file line by line and groups its records by resource URI. Each
 * line carries a leading numeric timestamp, a separator and a record body, which ServiceStatistics
 * parses. getData filters records into equal-width time slices and merges records that share a
 * slice. getLifecycleData instead collects creation and deletion times for each service. Both
 * methods reopen the file on every call, close it in a finally block, and return whatever was
 * gathered before any exception.
 */
package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.util.TimeSpan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

public class StatisticsReader
{
    private String statsFilename;
    private String machineName;
    private TimeSpan timeSpan;
    private StatType statType;

    private final static int MILLIS_PER_DAY = 86400000;
    /**
     * Built once in the static block; entry 0 prefixes service names in getData, entry 1 in
     * getLifecycleData, before they are compared with the requested URIs.
     */
    private final static String[] keyPrefixes;

    public StatisticsReader(String statsFilename, String machineName, TimeSpan timeSpan, StatType statType) {
        this.statsFilename = statsFilename;
        this.machineName = machineName;
        this.timeSpan = timeSpan;
        this.statType = statType;
    }

    public String getMachineName() {
        return machineName;
    }

    public int getAgeInDays() {
        // The subtraction yields a long, so the division is already integer division and floor
        // changes nothing; a file last modified 36 hours ago gives 129600000 / 86400000 = 1 day.
        return (int) Math.floor((System.currentTimeMillis() - new File(statsFilename).lastModified()) / MILLIS_PER_DAY);
    }

    public TimeSpan getTimeSpan() {
        return timeSpan;
    }

    /**
     * The start is exclusive and the end inclusive; a null span accepts every timestamp.
     */
    private boolean isInSpan(TimeSpan span, long timestamp) {
        if (span != null) {
            if (span.startTime() >= timestamp) {
                return false;
            }
            if (timestamp > span.endTime()) {
                return false;
            }
        }
        return true;
    }

    private long parseTimestamp(String line) {
        // The text before the separator must parse as a long; a missing separator, one at position
        // 0, or a non-numeric prefix yields -1, which callers treat as "skip this line".
        int idx = line.indexOf("");
        if (idx <= 0) {
            return -1;
        }
        String dateStr = line.substring(0, idx);
        long timestamp = -1;
        try {
            timestamp = Long.parseLong(dateStr);
        } catch (NumberFormatException e) {
        }
        return timestamp;
    }

    void deleteFile() {
        // The boolean result of delete is ignored, so a failed delete goes unreported.
        new File(statsFilename).delete();
    }

    public HashMap<String, ServiceStatistics[]> getData(Set<String> resourceURIs, TimeSpan[] timeSlices) {
        int length = timeSlices.length;
        // timeSlices must be non-empty and sorted, and every slice is taken to be as wide as the
        // first; these reads sit outside the try, so an empty array throws to the caller.
        TimeSpan completeTimeSpan = new TimeSpan(timeSlices[0].startTime(), timeSlices[length-1].endTime());
        long millisPerSlice = timeSlices[0].size();
        HashMap<String, ServiceStatistics[]> map = new HashMap<String, ServiceStatistics[]>();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(statsFilename));
            String line = r.readLine();
            while (line != null) {
                long timestamp = parseTimestamp(line);
                if (timestamp >= 0 && isInSpan(completeTimeSpan, timestamp)) {
                    String data = line.substring(line.indexOf("") + 1);
                    ServiceStatistics stats;
                    // statType picks which ServiceStatistics parser reads the record body, and a
                    // null result skips the line.
                    if (statType == StatType.USAGE_STAT) {
                        stats = ServiceStatistics.fromUsageString(data);
                    } else if (statType == StatType.INSTANCE_STAT) {
                        stats = ServiceStatistics.fromInstanceString(data);
                    } else {
                        stats = ServiceStatistics.fromString(data);
                    }
                    if (stats == null) {
                        line = r.readLine();
                        continue;
                    }
                    // One record counts toward every requested URI it matches, so overlapping URIs
                    // each receive it.
                    for (String uri : resourceURIs) {
                        if ((keyPrefixes[0] + stats.getServiceName()).startsWith(uri)) {
                            if (!map.containsKey(uri)) {
                                map.put(uri, new ServiceStatistics[length]);
                            }
                            // The -1 matches the exclusive start, so a slice's end timestamp lands
                            // in that slice. With start 0 and 1000 ms slices, timestamp 1000 gives
                            // 999 / 1000 = 0 and 1001 gives 1000 / 1000 = 1.
                            int idx = (int) ((timestamp - completeTimeSpan.startTime() - 1) / millisPerSlice);
                            // The first record in a slice is copied, so later include calls don't
                            // alter the parsed record.
                            if (map.get(uri)[idx] == null) {
                                map.get(uri)[idx] = new ServiceStatistics(stats);
                            }
                            else {
                                map.get(uri)[idx].include(stats);
                            }
                        }
                    }
                }
                line = r.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                }
            }
        }
        return map;
    }
    
    /**
     * Unlike getData, this applies no time filter and keys the map by the prefixed service name
     * rather than by the matching URI.
     */
    public HashMap<String, ServiceLifecycleEvents> getLifecycleData(Set<String> resourceURIs) {
        HashMap<String, ServiceLifecycleEvents> map = new HashMap<String, ServiceLifecycleEvents>();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(statsFilename));
            String line = r.readLine();
            while (line != null) {
                long timestamp = parseTimestamp(line);
                if (timestamp >= 0) {
                    String data = line.substring(line.indexOf("") + 1);
                    ServiceStatistics stats = ServiceStatistics.fromLifecycleString(data);
                    if (stats == null) {
                        line = r.readLine();
                        continue;
                    }
                    String statsName = keyPrefixes[1] + stats.getServiceName();
                    for (String uri : resourceURIs) {
                        if (statsName.startsWith(uri)) {
                            // Because the key is the service name, several matching URIs share one
                            // ServiceLifecycleEvents entry, so each event is recorded once for
                            // each matching URI.
                            if (!map.containsKey(statsName)) {
                                map.put(statsName, new ServiceLifecycleEvents());
                            }
                            // 1 marks a creation event, 2 a deletion event
                            if (stats.getServiceLifecycleEvent() == 1) {
                                map.get(statsName).created(timestamp);
                            }
                            else if (stats.getServiceLifecycleEvent() == 2) {
                                map.get(statsName).deleted(timestamp);
                            }
                        }
                    }
                }
                line = r.readLine();
            }
        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                }
            }
        }
        return map;
    }

    // Unmasks a stored prefix string by XOR-ing each character with a repeating five-value mask.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 1;
                    break;
                default:
                    mask = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
    
    static {
        keyPrefixes = new String[] { decode(""), decode("") };
    }
}
