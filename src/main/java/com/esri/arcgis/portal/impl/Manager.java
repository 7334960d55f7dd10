package com.esri.arcgis.portal.impl;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.NodeAgentException;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A part of the node agent with a life cycle, configured from a JSON file of the portal's
 * config directory.
 */
public abstract class Manager {

    public abstract void load() throws NodeAgentException;

    public abstract void start() throws NodeAgentException;

    public abstract void stop() throws NodeAgentException;

    public abstract void uninstall() throws NodeAgentException;

    /** The named JSON file of the config directory as a map, or null when there is none. */
    protected Object load(String fileName) throws IOException {
        File file = new File(PathFinder.getConfigDir(), fileName);
        if (!file.isFile()) {
            return null;
        }
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).toMap();
    }
}
