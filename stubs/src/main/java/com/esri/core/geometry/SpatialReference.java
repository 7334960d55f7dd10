/*
 * Stand-in (stubs/) for the geometry library of the map platform, which no
 * registry serves here: only the members this project calls. It projects
 * between geographic WGS 84 (4326) and Web Mercator (3857, 102100, 102113,
 * 900913); other pairs of spatial references are refused.
 */
package com.esri.core.geometry;

public final class SpatialReference {

	static final int WGS84 = 4326;
	static final int WEB_MERCATOR = 3857;

	private final int wkid;

	private SpatialReference(int wkid) {
		this.wkid = wkid;
	}

	/**
	 * @throws IllegalArgumentException for a WKID this stand-in does not know
	 */
	public static SpatialReference create(int wkid) {
		switch (wkid) {
		case WGS84:
			return new SpatialReference(WGS84);
		case WEB_MERCATOR:
		case 102100:
		case 102113:
		case 900913:
			return new SpatialReference(WEB_MERCATOR);
		default:
			throw new IllegalArgumentException("Unsupported WKID " + wkid);
		}
	}

	public int getID() {
		return wkid;
	}
}
