/*
 * Holds one shared instance that reads its log directory from the config store's log settings and
 * falls back to the default log home when no store or directory is set. initialize must run first
 * to attach the store. updateLogConfigurationLocal writes settings back and cleanAllLogsLocal
 * empties the directory. queryLocal reads every regular file under the directory line by line,
 * filters the parsed messages and returns one newest-first page as JSON.
 */
package com.esri.arcgis.portal.admin.core.log;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.discovery.logging.impl.LogMessage;
import com.esri.arcgis.discovery.logging.query.LogQueryRequest;
import com.esri.arcgis.discovery.logging.query.LogQueryResponse;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.portal.admin.core.ResourceManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The portal administration's log settings (kept in the config store) and its log files.
 */
public class LogManager implements ResourceManager {
    private static final LogManager INSTANCE = new LogManager();

    /**
     * Null until initialize runs; while it is null, logDir uses the default home and
     * updateLogConfigurationLocal does nothing.
     */
    private ConfigStore configStore;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void initialize(ConfigStore configStore) {
        this.configStore = configStore;
    }

    private String logDir() {
        LogConfig config = configStore == null ? null : configStore.getLogConfig();
        // The configured directory is used only when both the settings object and its directory
        // are non-null.
        return config != null && config.getLogDir() != null ? config.getLogDir() : PathLocator.getDefaultLogHomeDir();
    }

    public void updateLogConfigurationLocal(LogConfig config) {
        if (configStore != null) {
            configStore.putLogConfig(config);
        }
    }

    /** Deletes the log files and folders under the log directory. */
    public void cleanAllLogsLocal() throws IOException {
        File[] entries = new File(logDir()).listFiles();
        if (entries != null) {
            for (File entry : entries) {
                try (Stream<Path> paths = Files.walk(entry.toPath())) {
                    // Reverse path order puts each child before its parent, so files and
                    // subfolders are gone before their folder is deleted; failed deletes are
                    // ignored.
                    paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
    }

    /**
     * The messages of this machine's log files, newest first: those between the request's two times
     * (a missing one leaves that side open), at its level or more severe, that pass its filter; at most its page size.
     */
    public JSONObject queryLocal(LogQueryRequest request) throws IOException {
        List<LogMessage> messages = new ArrayList<>();
        List<Path> files = new ArrayList<>();
        if (new File(logDir()).isDirectory()) {
            try (Stream<Path> paths = Files.walk(Paths.get(logDir()))) {
                files = paths.filter(Files::isRegularFile).collect(Collectors.toList());
            }
        }
        Long start = request.getStartTime();
        Long end = request.getEndTime();
        // Start acts as the upper bound and end as the lower one: with only a start of 100,
        // messages up to 100 pass; with only an end of 50, messages from 50 on pass; with both,
        // their order does not matter, so 100 and 50 give 50 to 100.
        long from = end == null ? Long.MIN_VALUE : start == null ? end : Math.min(start, end);
        long to = start == null ? Long.MAX_VALUE : end == null ? start : Math.max(start, end);
        for (Path file : files) {
            for (String line : new String(Files.readAllBytes(file), StandardCharsets.UTF_8).split("\\R")) {
                LogMessage message = LogMessage.fromString(line);
                // Lines that LogMessage.fromString turns into null are skipped, and a message
                // without a level passes any level check; otherwise its level's ordinal must be at
                // or below the request's.
                if (message != null && message.getMillis() >= from && message.getMillis() <= to
                        && (request.getLevel() == null || message.getLevel() == null || message.getLevel().ordinal() <= request.getLevel().ordinal())
                        && (request.getFilter() == null || request.getFilter().doesMessagePass(message))) {
                    messages.add(message);
                }
            }
        }
        messages.sort(Comparator.comparingLong(LogMessage::getMillis).reversed());
        // Without a page size every match is returned and hasMore is false; with a page size of 2
        // and 5 matches, the 2 newest are returned and hasMore is true.
        int pageSize = request.getPageSize() == null ? messages.size() : request.getPageSize();
        LogQueryResponse response = new LogQueryResponse(new ArrayList<>(messages.subList(0, Math.min(pageSize, messages.size()))));
        response.setHasMore(messages.size() > pageSize);
        return response.toJSONObject();
    }
}
