package com.esri.gw.tools.kml.object;

import java.util.ArrayList;
import java.util.List;

/**
 * A style map: pairs that link a style state (normal, highlight) to a style.
 */
public class StyleMap extends StyleSelector {

	private List<Pair> pairs = new ArrayList<Pair>();

	public List<Pair> getPairs() {
		return pairs;
	}

	public void addPair(Pair pair) {
		pairs.add(pair);
	}
}
