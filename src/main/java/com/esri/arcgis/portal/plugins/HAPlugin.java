package com.esri.arcgis.portal.plugins;

/**
 * The node agent's high-availability plugin; its control flow flag is read by the other plugins.
 */
public class HAPlugin {
    public static boolean controlFlowFlag;
    public static boolean earlyExit;
}
