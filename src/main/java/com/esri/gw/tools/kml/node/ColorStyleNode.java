package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.ColorModeEnum;
import com.esri.gw.tools.kml.object.Color;

/**
 * Base of the style nodes that carry a color and a color mode
 * (LineStyle, PolyStyle, IconStyle, LabelStyle).
 */
public abstract class ColorStyleNode extends Node {

	private Color color;
	private ColorModeEnum colorMode = ColorModeEnum.normal;

	public ColorStyleNode(Utils utils) {
		this.utils = utils;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public ColorModeEnum getColorMode() {
		return colorMode;
	}

	public void setColorMode(ColorModeEnum colorMode) {
		this.colorMode = colorMode;
	}

	/**
	 * Takes the color and color mode of the overriding style; a color it does not set stays.
	 */
	public void override(ColorStyleNode style) {
		if (style != null) {
			if (style.getColor() != null) {
				setColor(style.getColor());
			}
			setColorMode(style.getColorMode());
		}
	}
}
