package com.esri.arcgis.portal;

import java.util.Map;

/**
 * A plugin the portal's node agent loads, starts, stops, pauses and uninstalls.
 */
public interface NodeAgentPlugin {

    String getName();

    void load(Map<String, String> settings, NodeAgentContext context) throws NodeAgentException;

    void install() throws NodeAgentException;

    void uninstall() throws NodeAgentException;

    void start() throws NodeAgentException;

    void stop() throws NodeAgentException;

    /** Whether the agent runs the plugin every {@link #getPeriodicInterval()} minutes. */
    boolean isPeriodicTask();

    long getPeriodicInterval();

    void pausePlugin(String pluginName) throws NodeAgentException;

    void resumePlugin(String pluginName) throws NodeAgentException;
}
