package com.esri.arcgis.portal;

public class NodeAgentLogCode {
}
