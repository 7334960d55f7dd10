package com.esri.arcgis.portal;

public class NodeAgentException extends Exception {

    private static final long serialVersionUID = 1L;
}
