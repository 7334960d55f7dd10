/*
 * Builds one feed entry from SAX events by handing each start tag to a single active child node,
 * chosen by matching the tag against a table of decoded strings. When that child reports its tag
 * closed, endElement copies its value into this entry's text fields, point, line, polygon or
 * custom lists, and records the geometry types seen. While a child is active, all events go to it
 * and no new child is made. Latitude and longitude are only stored as they arrive and are paired
 * into a point when the entry's own end tag comes.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EntryNode extends Node {

	/**
	 * Supplies the entry id through generateId when an id child closes.
	 */
	RootNode root = null;
	String title;
	String link;
	String id;
	String updated;
	String summary;
	String content;
	/**
	 * Held apart from points until the entry closes, so both halves can be paired whatever order
	 * they arrive in.
	 */
	LatitudeNode latitudeNode;
	LongitudeNode longitudeNode;
	List<PointNode> points;
	List<LineNode> lines;
	List<PolygonNode> polygons;
	List<CustomNode> customNodes;
	/**
	 * Distinct geometry types in first-seen order, kept distinct by addGeometryType.
	 */
	List<RssFeatureTypeEnum> geometryTypes;

	/**
	 * Lists start empty so the add methods and getters never meet null; the text fields stay null
	 * until their child closes.
	 */
	public EntryNode(RootNode root) {
		super();
		this.root = root;
        this.latitudeNode = null;
        this.longitudeNode = null;
        this.points = new ArrayList<>();
        this.lines = new ArrayList<>();
        this.polygons = new ArrayList<>();
        this.customNodes = new ArrayList<>();
        this.geometryTypes = new ArrayList<>();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

    public boolean hasGeometryType(RssFeatureTypeEnum fType) {
        for (RssFeatureTypeEnum rfte : this.geometryTypes) {
            if (fType == rfte) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Adding the point type twice leaves one entry, since hasGeometryType is checked first.
	 */
	public void addGeometryType(RssFeatureTypeEnum fType) {
		if (!hasGeometryType(fType)) {
			this.geometryTypes.add(fType);
		}
	}

	/**
	 * Returns the live list, so callers' changes show in this entry.
	 */
	public List<PointNode> getPoints() {
		return points;
	}

	public void addPoint(PointNode point) {
		points.add(point);
	}

	public List<LineNode> getLines() {
		return lines;
	}

	public void addLine(LineNode line) {
		lines.add(line);
	}

	public List<PolygonNode> getPolygons() {
		return polygons;
	}

	public void addPolygon(PolygonNode polygon) {
		polygons.add(polygon);
	}

	public List<CustomNode> getCustomNodes() {
		return customNodes;
	}

	public void addCustomNode(CustomNode customNode) {
		customNodes.add(customNode);
	}

	@Override
	public void startElement(String tagName, Attributes attributes)
			throws SAXException {
		// Opens this entry only for its own tag while it is closed and no child is active.
		if (tagName.equalsIgnoreCase(strings[14]) && isTagClosed()
				&& child == null) {
			OpenTag();
			return;
		}
		// Any tag not matched in the table becomes a CustomNode, so a child is always set after
		// this chain.
		if (child == null) {
			if (tagName.equalsIgnoreCase(strings[2])) {
				child = new TitleNode();
			} else if (tagName.equalsIgnoreCase(strings[8])) {
				child = new LinkNode();
			} else if (tagName.equalsIgnoreCase(strings[15])) {
				child = new IdNode();
			} else if (tagName.equalsIgnoreCase(strings[3])) {
				child = new UpdatedNode();
			} else if (tagName.equalsIgnoreCase(strings[10])) {
				child = new SummaryNode();
			} else if (tagName.equalsIgnoreCase(strings[1])) {
				child = new ContentNode();
			} else if (tagName.equalsIgnoreCase(strings[9])) {
				child = new PointNode();
			} else if (tagName.equalsIgnoreCase(strings[6])) {
				child = new LineNode();
			} else if (tagName.equalsIgnoreCase(strings[11])) {
				child = new PolygonNode();
			} else if (tagName.equalsIgnoreCase(strings[7])) {
				child = new BoxNode();
			} else if (tagName.equalsIgnoreCase(strings[12])) {
				child = new CircleNode();
			} else if (tagName.equalsIgnoreCase(strings[5])) {
				child = new LatitudeNode();
			} else if (tagName.equalsIgnoreCase(strings[13])) {
				child = new LongitudeNode();
			} else if (tagName.equalsIgnoreCase(strings[4])) {
				child = new GmlWhereNode();
			} else {
				child = new CustomNode();
			}
		}
		if (child == null)
			return;
		// The new child receives its own start tag so it can open itself; nested tags keep going
		// to it until it closes.
		child.startElement(tagName, attributes);
	}

	@Override
	public void endElement(String tagName) throws SAXException {
		// Values are collected only once the child reports closed; clearing child afterwards lets
		// the next start tag create a fresh one.
		if (child != null) {
			child.endElement(tagName);
			if (child.isTagClosed()) {
				if (child instanceof TitleNode) {
					setTitle(((TitleNode) child).getTitle());
				}
				if (child instanceof LinkNode) {
					setLink(((LinkNode) child).getLink());
				}
				if (child instanceof IdNode) {
					// The id is generated by the root, not read from the element text.
					setId(root.generateId());
				}
				if (child instanceof UpdatedNode) {
					setUpdated(((UpdatedNode) child).getUpdated());
				}
				if (child instanceof SummaryNode) {
					setSummary(((SummaryNode) child).getSummary());
				}
				if (child instanceof ContentNode) {
					setContent(((ContentNode) child).getContent());
				}
				if (child instanceof LatitudeNode) {
					latitudeNode = (LatitudeNode) child;
					addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
				}
				if (child instanceof LongitudeNode) {
					longitudeNode = (LongitudeNode) child;
					addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
				}
				if (child instanceof PointNode) {
					addPoint((PointNode) child);
					addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
				}
				if (child instanceof LineNode) {
					addLine((LineNode) child);
					addGeometryType(RssFeatureTypeEnum.esriGeometryPolyline);
				}
				if (child instanceof PolygonNode) {
					addPolygon((PolygonNode) child);
					addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
				}
				if (child instanceof BoxNode) {
					// Box and circle nodes yield a polygon, so they are stored and typed as
					// polygons.
					addPolygon(((BoxNode) child).getPolygon());
					addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
				}
				if (child instanceof CircleNode) {
					addPolygon(((CircleNode) child).getPolygon());
					addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
				}
				if (child instanceof CustomNode) {
					CustomNode cNode = (CustomNode) child;
					// A CustomNode is created without a tag name, so it takes the closing tag's
					// name here.
					cNode.setTagName(tagName);
					addCustomNode(cNode);
				}
				// Copies each geometry collected by the GmlWhereNode into this entry and adds a
				// type only for lists that are non-empty.
				if (child instanceof GmlWhereNode) {
					GmlWhereNode cNode = (GmlWhereNode) child;
					List<PointNode> pNodes = cNode.getPoints();
					for (PointNode point : pNodes) {
						addPoint(point);
					}
					List<LineNode> lNodes = cNode.getLines();
					for (LineNode line : lNodes) {
						addLine(line);
					}
					List<PolygonNode> polyNodes = cNode.getPolygons();
					for (PolygonNode poly : polyNodes) {
						addPolygon(poly);
					}
					if(!pNodes.isEmpty()){
						addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
					}
					if(!lNodes.isEmpty()){
						addGeometryType(RssFeatureTypeEnum.esriGeometryPolyline);
					}
					if(!polyNodes.isEmpty()){
						addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
					}
				}
				child = null;
			}
			return;
		}
		// With no active child, only an end tag matching strings[0] on an open entry closes it.
		if (!tagName.equalsIgnoreCase(strings[0]))
			return;
		if (!isTagOpen())
			return;
		if (child != null)
			return;
		if (latitudeNode != null && longitudeNode != null) {
			// PointNode takes longitude first, then latitude.
			PointNode point = new PointNode(longitudeNode.getLongitude(),
					latitudeNode.getLatitude());
			points.add(point);
		}
		CloseTag();
	}

	/**
	 * Sixteen decoded values, referenced by index in the tag comparisons above.
	 */
	private static final String[] strings;

	// encoded strings, decoded once at class load
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "" };
		strings = new String[encoded.length];
		// Decoded once at class load, so the comparisons never decode again.
		for (int index = 0; index < encoded.length; index++) {
			strings[index] = decode(encoded[index]);
		}
	}

	/**
	 * Each char is XORed with one of five keys picked by its position modulo 5. For example, index
	 * 7 gives 7 % 5 = 2, so key 16 is used. XOR undoes itself, so the same routine both encodes
	 * and decodes. The result is interned, so equal values share one instance.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 68;
				break;
			case 1:
				key = 3;
				break;
			case 2:
				key = 16;
				break;
			case 3:
				key = 15;
				break;
			default:
				key = 42;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
