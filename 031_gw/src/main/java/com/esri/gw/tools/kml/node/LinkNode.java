/*
 * Builds a link description from a stream of SAX-style start and end events, starting from default
 * refresh settings and replacing each one as its child element finishes. startElement opens this
 * node on its own tag, then creates at most one child node at a time for a recognised nested
 * element and forwards events to it. endElement routes every end event to the active child first,
 * copies the child's value into the matching field once the child reports closed, and only closes
 * this node when no child is active. clone copies the parsed state into a fresh node.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.RefreshModeEnum;
import com.esri.gw.tools.kml.enums.ViewRefreshModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LinkNode extends Node {
	public LinkNode(Utils utils){
		this.utils = utils;
		setBodyStore(false);
	}

	/**
	 * Each of these fields keeps its initial default until endElement copies in the value of a
	 * matching child that has closed; the four sprite fields are changed only through their
	 * setters.
	 */
	private String href = null;
	private double spriteX = 0;
	private double spriteY = 0;
	private double spriteWidth = -1;
	private double spriteHeight = -1;
	private RefreshModeEnum refreshMode = RefreshModeEnum.onChange;
	private double refreshInterval = 4.0;
	private ViewRefreshModeEnum viewRefreshMode = ViewRefreshModeEnum.never;
	private double viewRefreshTime =  4.0;
	private double viewBoundScale = 1.0;
	private String viewFormat = null;
	private String httpQuery = null;
	

	public String getHref() {
		return href;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public double getX() {
		return spriteX;
	}
	public void setX(double spriteX) {
		this.spriteX = spriteX;
	}
	public double getY() {
		return spriteY;
	}
	public void setY(double spriteY) {
		this.spriteY = spriteY;
	}
	public double getW() {
		return spriteWidth;
	}
	public void setW(double spriteWidth) {
		this.spriteWidth = spriteWidth;
	}
	public double getH() {
		return spriteHeight;
	}
	public void setH(double spriteHeight) {
		this.spriteHeight = spriteHeight;
	}
	public RefreshModeEnum getRefreshMode() {
		return refreshMode;
	}
	public void setRefreshMode(RefreshModeEnum refreshMode) {
		this.refreshMode = refreshMode;
	}
	public double getRefreshInterval() {
		return refreshInterval;
	}
	public void setRefreshInterval(double refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
	public ViewRefreshModeEnum getViewRefreshMode() {
		return viewRefreshMode;
	}
	public void setViewRefreshMode(ViewRefreshModeEnum viewRefreshMode) {
		this.viewRefreshMode = viewRefreshMode;
	}
	public double getViewRefreshTime() {
		return viewRefreshTime;
	}
	public void setViewRefreshTime(double viewRefreshInterval) {
		this.viewRefreshTime = viewRefreshInterval;
	}
	public double getViewBoundScale() {
		return viewBoundScale;
	}
	public void setViewBoundScale(double viewBoundScale) {
		this.viewBoundScale = viewBoundScale;
	}
	public String getViewFormat() {
		return viewFormat;
	}
	public void setViewFormat(String viewFormat) {
		this.viewFormat = viewFormat;
	}
	public String getHttpQuery() {
		return httpQuery;
	}
	public void setHttpQuery(String httpQuery) {
		this.httpQuery = httpQuery;
	}

	/**
	 * Names used by the event handlers: index 0 is this node's own element, index 7 is the id
	 * attribute, and the rest select which child node to create; built once at class load and
	 * interned.
	 */
	private final static String[] tags;
	static {
		// each entry is XOR-encoded with a five-value repeating key
		String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
		int[] key = { 92, 19, 52, 27, 67 };
		String[] t = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				// Each character is XORed with the key entry at its position modulo 5, so the five
				// key values repeat along longer strings.
				chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
			}
			t[n] = new String(chars).intern();
		}
		tags = t;
	}

	@Override
	public void startElement(String name, Attributes attribute) throws SAXException {
		// The node's own tag opens it only while it is closed and no child is active; a missing id
		// attribute is replaced by a generated one.
		if(name.equalsIgnoreCase(tags[0]) && isTagClosed() && child == null) {
			String id = attribute.getValue(tags[7]); 
			setId(id != null ? id : utils.generateId());
			OpenTag();
			return;

		} 
		// A new child is chosen only when none is active; an unrecognised element leaves child
		// null, so its events are ignored.
		if (child == null){
			if (name.equalsIgnoreCase(tags[3])) {
				child = new HRefNode(utils);
			} else if (name.equalsIgnoreCase(tags[4])) {
				child = new RefreshModeNode(utils);
			} else if (name.equalsIgnoreCase(tags[2])) {
				child = new RefreshIntervalNode(utils);
			} else if (name.equalsIgnoreCase(tags[5])) {
				child = new ViewRefreshModeNode(utils);
			} else if (name.equalsIgnoreCase(tags[8])) {
				child = new ViewRefreshTimeNode(utils);
			} else if (name.equalsIgnoreCase(tags[6])) {
				child = new ViewBoundScaleNode(utils);
			} else if (name.equalsIgnoreCase(tags[9])) {
				child = new ViewFormatNode(utils);
			} else if (name.equalsIgnoreCase(tags[1])) {
				child = new HttpQueryNode(utils);
			}
		}
		if (child != null) {
			// The same start event is forwarded so the freshly created child can open on its own
			// tag.
			child.startElement(name, attribute);
		} 
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (child != null) {
			child.endElement(name);
			// Once the child is closed its value is harvested and child cleared so the next
			// sibling element can be picked up; returning here keeps this end event from also
			// reaching the close check below.
			if (child.isTagClosed()) {
				if (child instanceof HRefNode) {
					setHref(((HRefNode) child).getHRef());
				} else if (child instanceof RefreshModeNode) {
					setRefreshMode(((RefreshModeNode) child).getRefreshMode());
				} else if (child instanceof RefreshIntervalNode) {
					setRefreshInterval(((RefreshIntervalNode) child).getRefreshInterval());
				} else if (child instanceof ViewRefreshModeNode) {
					setViewRefreshMode(((ViewRefreshModeNode) child).getViewRefreshMode());
				} else if (child instanceof ViewRefreshTimeNode) {
					setViewRefreshTime(((ViewRefreshTimeNode) child).getViewRefreshTime());
				} else if (child instanceof ViewBoundScaleNode) {
					setViewBoundScale(((ViewBoundScaleNode) child).getViewBoundScale());
				} else if (child instanceof ViewFormatNode) {
					setViewFormat(((ViewFormatNode) child).getViewFormat());
				} else if (child instanceof HttpQueryNode) {
					setHttpQuery(((HttpQueryNode) child).getHttpQuery());
				} 
				child = null;
				return;
			} 
		}
		// Closing requires the node to be open and no child active, so an end event inside a
		// nested element never closes the link early.
		if (name.equalsIgnoreCase(tags[0]) && isTagOpen() && child == null) {
			CloseTag();
			return;
		} 
	}

	@Override
	public LinkNode clone() {
		LinkNode newLink = new LinkNode(utils);
		newLink.setId(getId()); 
		newLink.setTargetId(getTargetId());
		newLink.setHref(href);
		newLink.setRefreshMode(refreshMode);
		newLink.setRefreshInterval(refreshInterval);
		newLink.setViewRefreshMode(viewRefreshMode);
		newLink.setViewRefreshTime(viewRefreshTime);
		newLink.setViewBoundScale(viewBoundScale);
		newLink.setViewFormat(viewFormat);
		newLink.setHttpQuery(httpQuery);
		return newLink;
	}

}
