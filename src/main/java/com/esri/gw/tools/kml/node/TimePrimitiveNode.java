package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.object.TimeExtent;

/**
 * Base of the time nodes of a feature (TimeSpan, TimeStamp).
 */
public abstract class TimePrimitiveNode extends Node {

	/**
	 * @return the time range this primitive covers
	 */
	public abstract TimeExtent getTimeExtent();
}
