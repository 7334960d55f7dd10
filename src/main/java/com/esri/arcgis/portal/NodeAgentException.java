package com.esri.arcgis.portal;

/**
 * The node agent or one of its plugins failed.
 */
public class NodeAgentException extends Exception {

    private static final long serialVersionUID = 1L;

    public NodeAgentException(String message) {
        super(message);
    }

    public NodeAgentException(Throwable cause) {
        super(cause);
    }
}
