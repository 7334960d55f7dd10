package com.esri.arcgis.portal.impl;

import java.util.concurrent.TimeUnit;

/**
 * The portal's node agent: the unit its plugins wait for threads in.
 */
public class NodeAgent {
    public static final TimeUnit THREAD_KILL_WAIT_TIME_UNITS = TimeUnit.SECONDS;
}
