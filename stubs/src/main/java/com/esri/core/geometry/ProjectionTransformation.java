/*
 * Stand-in (stubs/) for the geometry library of the map platform, which no
 * registry serves here: only the members this project calls. It projects
 * between geographic WGS 84 (4326) and Web Mercator (3857, 102100, 102113,
 * 900913); other pairs of spatial references are refused.
 */
package com.esri.core.geometry;

public final class ProjectionTransformation {

	private static final double RADIUS = 6378137.0;

	final SpatialReference from;
	final SpatialReference to;

	private ProjectionTransformation(SpatialReference from, SpatialReference to) {
		this.from = from;
		this.to = to;
	}

	public static ProjectionTransformation create(SpatialReference from, SpatialReference to) {
		return new ProjectionTransformation(from, to);
	}

	double[] transform(double x, double y) {
		if (from.getID() == to.getID()) {
			return new double[] { x, y };
		}
		if (to.getID() == SpatialReference.WEB_MERCATOR) {
			return new double[] { Math.toRadians(x) * RADIUS,
					Math.log(Math.tan(Math.PI / 4 + Math.toRadians(y) / 2)) * RADIUS };
		}
		return new double[] { Math.toDegrees(x / RADIUS), Math.toDegrees(2 * Math.atan(Math.exp(y / RADIUS)) - Math.PI / 2) };
	}
}
