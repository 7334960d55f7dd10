package com.esri.arcgis.portal;

import java.util.TimerTask;

/**
 * A plugin the node agent's timer runs periodically.
 */
public abstract class NodeAgentPeriodicTask extends TimerTask implements NodeAgentPlugin {
}
