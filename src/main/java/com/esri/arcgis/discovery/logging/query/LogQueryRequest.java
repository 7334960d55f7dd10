package com.esri.arcgis.discovery.logging.query;

import com.esri.arcgis.discovery.logging.Level;

/**
 * A query of the log messages of a machine: the messages between two times (milliseconds), at a
 * level or more severe, that pass a filter, at most pageSize of them.
 */
public class LogQueryRequest {
    private final Long startTime;
    private final Long endTime;
    private final Level level;
    private final LogQueryFilter filter;
    private final Integer pageSize;
    private final boolean forwarded;

    /**
     * @param forwarded whether the query was passed on from another machine of the site (false when asked on this machine)
     */
    public LogQueryRequest(Long startTime, Long endTime, Level level, LogQueryFilter filter, Integer pageSize, boolean forwarded) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
        this.filter = filter;
        this.pageSize = pageSize;
        this.forwarded = forwarded;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Level getLevel() {
        return level;
    }

    public LogQueryFilter getFilter() {
        return filter;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public boolean isForwarded() {
        return forwarded;
    }
}
