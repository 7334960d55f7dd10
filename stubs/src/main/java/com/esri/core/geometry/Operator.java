/*
 * Stand-in (stubs/) for the geometry library of the map platform, which no
 * registry serves here: only the members this project calls. It projects
 * between geographic WGS 84 (4326) and Web Mercator (3857, 102100, 102113,
 * 900913); other pairs of spatial references are refused.
 */
package com.esri.core.geometry;

public abstract class Operator {

	public enum Type {
		Project
	}

	public abstract Type getType();
}
