/*
 * Stand-in (stubs/) for the geometry library of the map platform, which no
 * registry serves here: only the members this project calls. It projects
 * between geographic WGS 84 (4326) and Web Mercator (3857, 102100, 102113,
 * 900913); other pairs of spatial references are refused.
 */
package com.esri.core.geometry;

public class OperatorProject extends Operator {

	@Override
	public Type getType() {
		return Type.Project;
	}

	/**
	 * projects a point or an envelope (by its corners)
	 */
	public Geometry execute(Geometry geometry, ProjectionTransformation transformation, Object progressTracker) {
		if (geometry instanceof Point) {
			Point p = (Point) geometry;
			double[] xy = transformation.transform(p.getX(), p.getY());
			return new Point(xy[0], xy[1]);
		}
		Envelope e = (Envelope) geometry;
		double[] min = transformation.transform(e.getXMin(), e.getYMin());
		double[] max = transformation.transform(e.getXMax(), e.getYMax());
		return new Envelope(min[0], min[1], max[0], max[1]);
	}
}
