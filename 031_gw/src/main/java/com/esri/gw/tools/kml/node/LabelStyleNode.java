/*
 * Parses one label-style element from a SAX event stream into a color, a color mode and a scale.
 * startElement opens this node on its own tag, taking the id from the attribute at index 0 or
 * generating one. It then creates one child node for a recognised nested tag and forwards events
 * to it. endElement copies the child's value into this style once the child reports closed, then
 * drops the child so the next nested tag can be matched. clone, override and isEquals let finished
 * styles be copied, merged and compared.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Color;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LabelStyleNode extends ColorStyleNode {

	public LabelStyleNode(Utils utils) {
		super(utils);
		this.setBodyStore(false);
	};

	// properties
	private double scale = 1;

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	// constants

	private final static String[] tagNames = { "",
			"", "", "", "" };

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		// The own tag opens this node only while it is closed with no active child; otherwise the
		// event falls through to child matching.
		if (name.equalsIgnoreCase(tagNames[1])) {
			if (this.isTagClosed() && child == null) {
				String id = attributes.getValue(tagNames[0]);
				if (id == null)
					id = utils.generateId();
				super.setId(id);
				OpenTag();
				return;
			}
		}
		// stop at the first matching child tag
		check: if (child == null) {
			if (name.equalsIgnoreCase(tagNames[4])) {
				child = new ColorNode(utils);
				if (!GeometryNode.breakAfterMatch)
					break check;
			}
			if (name.equalsIgnoreCase(tagNames[3])) {
				child = new ColorModeNode(utils);
				if (!GeometryNode.breakAfterMatch)
					break check;
			}
			if (name.equalsIgnoreCase(tagNames[2]))
				child =  new ScaleNode(utils);
		}
		// The child also receives the opening event, so it can open itself on its own tag.
		if (child != null)
			child.startElement(name, attributes);
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (child != null) {
			child.endElement(name);
			// Values are taken only once the child reports closed; until then, end events just
			// pass through to it.
			if (child.isTagClosed()) {
				if (child instanceof ColorNode) {
					super.setColor(((ColorNode) child).getColor());
					if (!GeometryNode.breakAfterMatch) {
						child = null;
						return;
					}
				}
				if (child instanceof ColorModeNode) {
					super.setColorMode(((ColorModeNode) child).getColorMode());
					if (!GeometryNode.breakAfterMatch) {
						child = null;
						return;
					}
				}
				if (child instanceof ScaleNode) {
					this.setScale(((ScaleNode) child).getScale());
				}
				// Clearing the child is what lets startElement match the next nested tag.
				child = null;
				return;
			}
		}
		// The own end tag closes this node only when no child is active.
		if (name.equalsIgnoreCase(tagNames[1])) {
			if (this.isTagOpen() && child == null) {
				CloseTag();
				return;
			}
		}
	}

	@Override
	public LabelStyleNode clone() {
		// Only id, target id, color, color mode and scale are carried over; the new node has no
		// child and starts in the constructor's state.
		LabelStyleNode result = new LabelStyleNode(utils);
		result.setId(this.getId());
		result.setTargetId(this.getTargetId());
		result.setColor(this.getColor());
		result.setColorMode(this.getColorMode());
		result.setScale(this.getScale());
		return result;
	}

	/**
	 * A null style leaves this one unchanged; otherwise scale is always replaced, even by the
	 * default 1.
	 */
	public void override(LabelStyleNode overridingStyle) {
		if (overridingStyle != null) {
			super.override(overridingStyle);
			this.setScale(overridingStyle.getScale());
		}
	}

	/**
	 * Colors match when both are null, or both are set and Color.isEquals agrees; one null and one
	 * set gives false. Scale uses exact double equality, so 1.0 and 1.0000001 differ. Id and
	 * target id are not compared, and other must be non-null.
	 */
	public boolean isEquals(LabelStyleNode other) {
		Color thisColor = this.getColor();
		Color otherColor = other.getColor();
		if (thisColor != null && otherColor != null || thisColor == otherColor) {
			if (thisColor == null || otherColor == null || thisColor.isEquals(otherColor)) {
				if (this.getColorMode() != other.getColorMode())
					return false;
				if (this.getScale() != other.getScale())
					return false;
				return true;
			}
		}
		return false;
	}

}
