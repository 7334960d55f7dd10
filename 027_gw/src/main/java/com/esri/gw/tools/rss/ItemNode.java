/*
 * Builds one feed item from SAX events. After the opening element is seen, each nested element is
 * handed to a newly chosen child node, and that child gets every start and end event until it
 * reports itself closed. At that point endElement copies the child's value into a field or appends
 * its geometry to the point, line or polygon lists, records the geometry kind once in
 * geometryTypes, and drops the child. Elements whose names do not match are kept as CustomNode
 * entries. When the item's own closing element arrives with no child pending, a separate latitude
 * and longitude pair becomes one more point and the node closes.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Scalar text fields keep the last value seen, so a repeated element overwrites the earlier one,
 * while the geometry and custom lists keep every occurrence in arrival order.
 */
public class ItemNode extends Node {
	String title;
	String link;
	String description;
	/**
	 * Holds the whole child node rather than a string so getAuthor can build the combined text on
	 * demand.
	 */
	AuthorNode author;
	String category;
	String comments;
	String enclosure;
	String guid;
	String pubDate;
	String source;
	/**
	 * Distinct geometry kinds found in this item, in the order they were first added;
	 * addGeometryType keeps this list free of duplicates.
	 */
	List<RssFeatureTypeEnum> geometryTypes = new ArrayList<RssFeatureTypeEnum>();
	/**
	 * Latitude and longitude are set by their own elements and become a PointNode only at the
	 * item's closing element, and only when both are present.
	 */
	LatitudeNode latitude = null;
	LongitudeNode longitude = null;
	List<PointNode> points = new ArrayList<PointNode>();
	List<LineNode> lines = new ArrayList<LineNode>();
	List<PolygonNode> polygons = new ArrayList<PolygonNode>();
	List<CustomNode> customNodes = new ArrayList<CustomNode>();

	/**
	 * Element names matched by index in startElement and endElement, filled once by the static
	 * initializer at the end of the class.
	 */
	private static final String[] tagNames;

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return this.link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns null until an author element has closed, otherwise the text the AuthorNode builds
	 * from its parts.
	 */
	public String getAuthor() {
		String author = null;

		if (this.author != null) {
			author = this.author.getAuthorAndEmail();
		}

		return author;
	}

	public void setAuthor(AuthorNode author) {
		this.author = author;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getComments() {
		return this.comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getEnclosure() {
		return this.enclosure;
	}

	public void setEnclosure(String enclosure) {
		this.enclosure = enclosure;
	}

	public String getGuid() {
		return this.guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getPubDate() {
		return this.pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getSource() {
		return this.source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Linear scan using reference equality, which is exact for enum constants. It stops at the
	 * first match or at the end of the list and returns false for an empty list; after each
	 * unmatched entry the loop goes on only while Node.flag is zero.
	 */
	public boolean hasGeometryType(RssFeatureTypeEnum fType) {
		boolean blnFound = Boolean.valueOf(false).booleanValue();
		int i = 0;
		do {
			if (i >= this.geometryTypes.size()) {
				break;
			}
			RssFeatureTypeEnum type = (RssFeatureTypeEnum) this.geometryTypes
					.get(i);
			if (fType == type) {
				blnFound = Boolean.valueOf(true).booleanValue();
			}
			if (blnFound)
				break;
			i++;
		} while (Node.flag == 0);

		return blnFound;
	}

	/**
	 * Keeps geometryTypes set-like: adding esriGeometryPoint twice, for example from a latitude
	 * and then a longitude, leaves a single entry.
	 */
	public void addGeometryType(RssFeatureTypeEnum fType) {
		if (!hasGeometryType(fType)) {
			this.geometryTypes.add(fType);
		}
	}

	/**
	 * Returns the live list, so callers see and can change the points gathered so far; the line,
	 * polygon and custom node getters behave the same way.
	 */
	public List<PointNode> getPoints() {
		return this.points;
	}

	public void addPoint(PointNode point) {
		this.points.add(point);
	}

	public List<LineNode> getLines() {
		return this.lines;
	}

	public void addLine(LineNode line) {
		this.lines.add(line);
	}

	public List<PolygonNode> getPolygons() {
		return this.polygons;
	}

	public void addPolygon(PolygonNode polygon) {
		this.polygons.add(polygon);
	}

	public List<CustomNode> getCustomNodes() {
		return this.customNodes;
	}

	public void addCustomNode(CustomNode customNode) {
		this.customNodes.add(customNode);
	}

	@Override
	public void startElement(String name, Attributes attributes)
			throws SAXException {
		// The name at index 13 opens the item itself, but only while the item is closed and no
		// child is active; the same name arriving inside an open item falls through to the child
		// dispatch.
		if ((name.equalsIgnoreCase(tagNames[13]))
				&& (isTagClosed())
				&& (this.child == null)) {
			OpenTag();
		} else {
			// A new child is chosen only when none is active; otherwise the event belongs to a
			// nested element of the current child and is passed on unchanged.
			if (this.child == null) {
				if (name.equalsIgnoreCase(tagNames[2]))
					this.child = new TitleNode();
				else if (name.equalsIgnoreCase(tagNames[6]))
					this.child = new LinkNode();
				else if (name.equalsIgnoreCase(tagNames[15]))
					this.child = new DescriptionNode();
				else if (name.equalsIgnoreCase(tagNames[17]))
					this.child = new AuthorNode();
				else if (name.equalsIgnoreCase(tagNames[16]))
					this.child = new CategoryNode();
				else if (name.equalsIgnoreCase(tagNames[14]))
					this.child = new CommentsNode();
				else if (name.equalsIgnoreCase(tagNames[18]))
					this.child = new EnclosureNode();
				else if (name.equalsIgnoreCase(tagNames[9]))
					this.child = new GuidNode();
				else if (name.equalsIgnoreCase(tagNames[0]))
					this.child = new PubDateNode();
				else if (name.equalsIgnoreCase(tagNames[4]))
					this.child = new SourceNode();
				else if (name.equalsIgnoreCase(tagNames[5]))
					this.child = new LatitudeNode();
				else if (name.equalsIgnoreCase(tagNames[7]))
					this.child = new LongitudeNode();
				else if (name.equalsIgnoreCase(tagNames[1]))
					this.child = new PointNode();
				else if (name.equalsIgnoreCase(tagNames[3]))
					this.child = new LineNode();
				else if (name.equalsIgnoreCase(tagNames[12]))
					this.child = new PolygonNode();
				else if (name.equalsIgnoreCase(tagNames[11]))
					this.child = new BoxNode();
				else if (name.equalsIgnoreCase(tagNames[8]))
					this.child = new CircleNode();
				else if (name.equalsIgnoreCase(tagNames[10]))
					this.child = new GmlWhereNode();
				// Any name not in the table becomes a CustomNode, so no start event reaching this
				// dispatch is dropped.
				if (this.child == null) {
					this.child = new CustomNode();
				}
			}
			// The child also receives the start event that created it, so it can open its own tag
			// and read the attributes.
			if (this.child != null)
				this.child.startElement(name, attributes);
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		// While a child is active every end event goes to it, so the item's own closing element
		// cannot close the item until the child has closed.
		if (this.child != null) {
			this.child.endElement(name);
			// Values are taken only once the child reports closed; end events for the child's
			// inner elements leave it in place.
			if (this.child.isTagClosed()) {
				if ((this.child instanceof TitleNode)) {
					setTitle(((TitleNode) this.child).getTitle());
				}
				if ((this.child instanceof LinkNode)) {
					setLink(((LinkNode) this.child).getLink());
				}
				if ((this.child instanceof DescriptionNode)) {
					setDescription(((DescriptionNode) this.child)
							.getDescription());
				}
				if ((this.child instanceof AuthorNode)) {
					setAuthor((AuthorNode) this.child);
				}
				if ((this.child instanceof CategoryNode)) {
					setCategory(((CategoryNode) this.child).getCategory());
				}
				if ((this.child instanceof CommentsNode)) {
					setComments(((CommentsNode) this.child).getComments());
				}
				if ((this.child instanceof EnclosureNode)) {
					setEnclosure(((EnclosureNode) this.child).getEnclosure());
				}
				if ((this.child instanceof GuidNode)) {
					setGuid(((GuidNode) this.child).getGuid());
				}
				if ((this.child instanceof PubDateNode)) {
					setPubDate(((PubDateNode) this.child).getPubDate());
				}
				if ((this.child instanceof SourceNode)) {
					setSource(((SourceNode) this.child).getSource());
				}
				// A latitude alone marks the item as having point geometry, even though no point
				// is made unless a longitude also closes before the item ends.
				if ((this.child instanceof LatitudeNode)) {
					this.latitude = ((LatitudeNode) this.child);
					addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
				}
				if ((this.child instanceof LongitudeNode)) {
					this.longitude = ((LongitudeNode) this.child);
					addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
				}
				if ((this.child instanceof PointNode)) {
					addPoint((PointNode) this.child);
					addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
				}
				if ((this.child instanceof LineNode)) {
					addLine((LineNode) this.child);
					addGeometryType(RssFeatureTypeEnum.esriGeometryPolyline);
				}
				if ((this.child instanceof PolygonNode)) {
					addPolygon((PolygonNode) this.child);
					addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
				}
				// Box and circle elements are stored only as the polygon each child builds, so
				// later code sees them as ordinary polygons.
				if ((this.child instanceof BoxNode)) {
					addPolygon(((BoxNode) this.child).getPolygon());
					addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
				}
				if ((this.child instanceof CircleNode)) {
					addPolygon(((CircleNode) this.child).getPolygon());
					addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
				}
				// Copies each geometry list out of the where element. For example, 2 points, no
				// lines and 1 polygon adds both points and the polygon and records the point and
				// polygon kinds but not polyline; each loop also stops early when Node.flag is
				// non-zero.
				if ((this.child instanceof GmlWhereNode)) {
					GmlWhereNode whereNode = (GmlWhereNode) this.child;
					List<PointNode> points = whereNode.getPoints();
					for (PointNode point : points) {
						addPoint(point);
						if (Node.flag != 0)
							break;
					}
					List<LineNode> lines = whereNode.getLines();
					for (LineNode line : lines) {
						addLine(line);
						if (Node.flag != 0)
							break;
					}
					List<PolygonNode> polygons = whereNode.getPolygons();
					for (PolygonNode polygon : polygons) {
						addPolygon(polygon);
						if (Node.flag != 0)
							break;
					}
					// Kinds are recorded from whether the child's lists are empty, not from how
					// many entries were copied.
					if (!points.isEmpty()) {
						addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
					}
					if (!lines.isEmpty())
						addGeometryType(RssFeatureTypeEnum.esriGeometryPolyline);
					if (!polygons.isEmpty()) {
						addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
					}
				}
				// The tag name comes from the closing element's name, the one that ended the
				// custom element.
				if ((this.child instanceof CustomNode)) {
					CustomNode customNode = (CustomNode) this.child;
					customNode.setTagName(name);
					addCustomNode(customNode);
				}
				// Clearing the child makes the next start event pick a new child by name.
				this.child = null;
			}
		} else if ((name.equalsIgnoreCase(tagNames[19])) && (isTagOpen())
				&& (this.child == null)) {
			// PointNode takes longitude first, then latitude.
			if ((this.latitude != null) && (this.longitude != null)) {
				this.points.add(new PointNode(this.longitude.getLongitude(),
						this.latitude.getLatitude()));
			}
			CloseTag();
		}
	}

	// Decodes the element names matched in startElement and endElement.
	static {
		// Fills all 20 slots in index order. The first pass runs with step -1 and takes the
		// default branch for index 0, each later pass stores the next index, and step 18 stores
		// index 19 and leaves the loop.
		String[] names = new String[20];
		String[] target = names;
		int index = 0;
		String encoded = "";
		int step = -1;
		// Each pass takes one encoded string, changes its characters in place one at a time, then
		// stores the interned result.
		decode: while (true) {
			int current = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int ready;
			// A ready value of 0 means the character at pos is changed next; 1 means the loop
			// first checks whether all characters are done.
			if (length == 1) {
				ready = 0;
			} else {
				ready = 1;
			}
			while (true) {
				if (ready == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char c = work[at];
						int key;
						// The key cycles over five values by character position, so positions 0
						// and 5 use the same key.
						switch (pos % 5) {
						case 0:
							key = 73;
							break;
						case 1:
							key = 101;
							break;
						case 2:
							key = 19;
							break;
						case 3:
							key = 2;
							break;
						default:
							key = 65;
							break;
						}
						// Exactly one character changes per pass, because limit equals the length
						// and the inner loop breaks whenever limit is non-zero.
						work[at] = (char) (c ^ key);
						pos++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						at = limit;
					}
					ready = 1;
					continue;
				}
				// Once pos reaches the length, every character has been changed, and the switch on
				// current picks the slot for this value and the index the next pass fills.
				if (limit <= pos) {
					// Interning lets equal names share one String instance.
					String value = new String(buffer).intern();
					switch (current) {
					case 0:
						target[index] = value;
						target = names;
						index = 2;
						encoded = "";
						step = 1;
						continue decode;
					case 1:
						target[index] = value;
						target = names;
						index = 3;
						encoded = "";
						step = 2;
						continue decode;
					case 2:
						target[index] = value;
						target = names;
						index = 4;
						encoded = "";
						step = 3;
						continue decode;
					case 3:
						target[index] = value;
						target = names;
						index = 5;
						encoded = "";
						step = 4;
						continue decode;
					case 4:
						target[index] = value;
						target = names;
						index = 6;
						encoded = "";
						step = 5;
						continue decode;
					case 5:
						target[index] = value;
						target = names;
						index = 7;
						encoded = "";
						step = 6;
						continue decode;
					case 6:
						target[index] = value;
						target = names;
						index = 8;
						encoded = "";
						step = 7;
						continue decode;
					case 7:
						target[index] = value;
						target = names;
						index = 9;
						encoded = "";
						step = 8;
						continue decode;
					case 8:
						target[index] = value;
						target = names;
						index = 10;
						encoded = "";
						step = 9;
						continue decode;
					case 9:
						target[index] = value;
						target = names;
						index = 11;
						encoded = "";
						step = 10;
						continue decode;
					case 10:
						target[index] = value;
						target = names;
						index = 12;
						encoded = "";
						step = 11;
						continue decode;
					case 11:
						target[index] = value;
						target = names;
						index = 13;
						encoded = "";
						step = 12;
						continue decode;
					case 12:
						target[index] = value;
						target = names;
						index = 14;
						encoded = "";
						step = 13;
						continue decode;
					case 13:
						target[index] = value;
						target = names;
						index = 15;
						encoded = "";
						step = 14;
						continue decode;
					case 14:
						target[index] = value;
						target = names;
						index = 16;
						encoded = "";
						step = 15;
						continue decode;
					case 15:
						target[index] = value;
						target = names;
						index = 17;
						encoded = "";
						step = 16;
						continue decode;
					case 16:
						target[index] = value;
						target = names;
						index = 18;
						encoded = "";
						step = 17;
						continue decode;
					case 17:
						target[index] = value;
						target = names;
						index = 19;
						encoded = "";
						step = 18;
						continue decode;
					case 18:
						target[index] = value;
						break decode;
					default:
						target[index] = value;
						target = names;
						index = 1;
						encoded = "";
						step = 0;
						continue decode;
					}
				}
				ready = 0;
			}
		}
		// Assigned once, after all 20 entries are filled.
		tagNames = names;
	}
}
