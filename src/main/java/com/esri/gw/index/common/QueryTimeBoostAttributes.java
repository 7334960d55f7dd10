package com.esri.gw.index.common;

import java.io.Serializable;

/**
 * The boost given at query time to the documents matching one field, and its weight.
 */
public class QueryTimeBoostAttributes implements Serializable {
	private static final long serialVersionUID = 1L;

	private final float boostFactor;
	private final float weight;

	public QueryTimeBoostAttributes(float boostFactor, float weight) {
		this.boostFactor = boostFactor;
		this.weight = weight;
	}

	public float getBoostFactor() {
		return boostFactor;
	}

	public float getWeight() {
		return weight;
	}
}
