package com.esri.gw.index.common;

import java.io.Serializable;

/**
 * The settings every spatial query shares: the scale range and the spatial relation.
 * ExtentQueryDescriptor and RadiusQueryDescriptor add the geometry.
 */
public abstract class SpatialQueryDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;

	private double minScale;
	private double maxScale;
	private SpatialRelationType spatialRelation;

	public double getMinScale() {
		return minScale;
	}

	public void setMinScale(double minScale) {
		this.minScale = minScale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(double maxScale) {
		this.maxScale = maxScale;
	}

	public SpatialRelationType getSpatialRelation() {
		return spatialRelation;
	}

	public void setSpatialRelation(SpatialRelationType spatialRelation) {
		this.spatialRelation = spatialRelation;
	}
}
