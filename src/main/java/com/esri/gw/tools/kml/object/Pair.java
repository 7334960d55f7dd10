package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.enums.StyleStateEnum;

/**
 * One pair of a style map: the style state and the style it uses, by URL or inline.
 */
public class Pair {

	private StyleStateEnum key;
	private String styleUrl;
	private Style style;

	public StyleStateEnum getKey() {
		return key;
	}

	public void setKey(StyleStateEnum key) {
		this.key = key;
	}

	public String getStyleUrl() {
		return styleUrl;
	}

	public void setStyleUrl(String styleUrl) {
		this.styleUrl = styleUrl;
	}

	public void setStyle(Style style) {
		this.style = style;
	}
}
