package com.esri.arcgis.portal;

import com.esri.arcgis.discovery.logging.Logger;

/**
 * What the node agent hands its plugins: the logger they write to.
 */
public class NodeAgentContext {
    private final Logger logger;

    public NodeAgentContext(Logger logger) {
        this.logger = logger;
    }

    public Logger getLogger() {
        return logger;
    }
}
