package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Icon;

/**
 * Base of the overlay features (GroundOverlay, ScreenOverlay): a feature drawn
 * from an image, with a color and a drawing order.
 */
public abstract class OverlayNode extends FeatureNode {

	private String color;
	private int drawOrder;
	private Icon icon;

	public OverlayNode(Utils utils) {
		super(utils);
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setDrawOrder(int drawOrder) {
		this.drawOrder = drawOrder;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}
}
