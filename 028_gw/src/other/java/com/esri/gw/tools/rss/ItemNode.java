/*
 * Builds one item record from a stream of SAX start and end events. While no child is active, each
 * start tag creates one child node in the inherited subNode field, and from then on every event is
 * forwarded to that child until it reports its tag closed. On close, endElement copies the child's
 * value into a field or appends its geometry, and geometryTypes records which geometry kinds were
 * seen. Separate latitude and longitude children are turned into one extra point only when the
 * item's own closing tag arrives. Tag names are compared with strings that decodeString builds
 * from tables filled by the static initialiser.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemNode extends Node {
	String title;
	String link;
	String description;
	/**
	 * Kept as the whole node rather than a string, so getAuthor can ask it for the combined author
	 * and email text at read time.
	 */
	AuthorNode author;
	String category;
	String comments;
	String enclosure;
	String guid;
	String pubDate;
	String source;

	/**
	 * Geometry kinds in the order they were first recorded; addGeometryType checks this list
	 * through hasGeometryType before adding.
	 */
	List<RssFeatureTypeEnum> geometryTypes = new ArrayList<RssFeatureTypeEnum>();

	/**
	 * The most recently closed latitude and longitude children; endElement pairs them into a
	 * PointNode only if both are non-null when the item closes.
	 */
	LatitudeNode latitudeNode = null;
	LongitudeNode longitudeNode = null;
	/**
	 * Collects points from point children, from where children and from the latitude/longitude
	 * pair built at item close.
	 */
	List<PointNode> points = new ArrayList<PointNode>();
	List<LineNode> lines = new ArrayList<LineNode>();
	List<PolygonNode> polygons = new ArrayList<PolygonNode>();

	// custom nodes
	List<CustomNode> customNodes = new ArrayList<CustomNode>();

	/**
	 * Filled once by the static initialiser; decodeString reads entry i to produce the tag name
	 * cached at the same index of decodedStrings.
	 */
	private static final String[] encodedStrings;
	/**
	 * Starts as twenty nulls; each slot is filled on the first decodeString call for its index and
	 * reused afterwards.
	 */
	private static final String[] decodedStrings;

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
	 * Returns null when no author child has closed yet; otherwise the text comes from the stored
	 * node at each call.
	 */
	public String getAuthor() {
		if (author != null) {
			return author.getAuthorAndEmail();
		}
		return null;
	}

	public void setAuthor(AuthorNode author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getEnclosure() {
		return enclosure;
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
	 * Compares with ==, which is enough because the values are enum constants.
	 */
	public boolean hasGeometryType(RssFeatureTypeEnum fType) {
		com.esri.gw.tools.kml.node.Node[] enc = Node.getKmlNodes();
		for (RssFeatureTypeEnum type : this.geometryTypes) {
			if (fType == type) {
				return true;
			}
			if (enc == null)
				break;
		}
		return false;
	}

	/**
	 * Only appends a kind that hasGeometryType does not report, so several point children do not
	 * add the point kind a second time.
	 */
	public void addGeometryType(RssFeatureTypeEnum fType) {
		if (!hasGeometryType(fType)) {
			this.geometryTypes.add(fType);
		}
	}

	/**
	 * Returns the field itself, so a caller that changes the list changes this item's geometry.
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

	/**
	 * Decides which child receives the event: the item's own opening tag only opens this node,
	 * otherwise a new child is chosen when none is active and the event is then passed to it.
	 */
	@Override
	public void startElement(String elementName, Attributes attributes) throws SAXException {
		com.esri.gw.tools.kml.node.Node[] enc = Node.getKmlNodes();
		try {
			// The item tag opens this node only when it is not already open and no child is
			// active; a matching tag seen inside a child goes to that child instead.
			if (elementName.equalsIgnoreCase(decodeString(-27826, 17510)) && isTagClosed() && this.subNode == null) {
				OpenTag();
				return;
			}
			// A child is created only between children, so nested tags inside a child never
			// replace it.
			if (this.subNode == null) {
				// each recognised tag gets its own child node, any other tag becomes a custom node
				created: {
					// Each test pairs one decoded tag name with the child class that parses it;
					// the comparison ignores case.
					if (elementName.equalsIgnoreCase(decodeString(-27833, 28331))) {
						this.subNode = new com.esri.gw.tools.rss.TitleNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27834, -27815))) {
						this.subNode = new com.esri.gw.tools.rss.LinkNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27825, 28322))) {
						this.subNode = new com.esri.gw.tools.rss.DescriptionNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27823, 4710))) {
						this.subNode = new com.esri.gw.tools.rss.AuthorNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27827, 17877))) {
						this.subNode = new com.esri.gw.tools.rss.CategoryNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27832, -21010))) {
						this.subNode = new com.esri.gw.tools.rss.CommentsNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27828, -26045))) {
						this.subNode = new com.esri.gw.tools.rss.EnclosureNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27822, -32060))) {
						this.subNode = new com.esri.gw.tools.rss.GuidNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27829, 20482))) {
						this.subNode = new com.esri.gw.tools.rss.PubDateNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27836, -10325))) {
						this.subNode = new com.esri.gw.tools.rss.SourceNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27824, 15917))) {
						this.subNode = new com.esri.gw.tools.rss.LatitudeNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27831, -23138))) {
						this.subNode = new com.esri.gw.tools.rss.LongitudeNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27835, 29056))) {
						this.subNode = new com.esri.gw.tools.rss.PointNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27830, 15318))) {
						this.subNode = new com.esri.gw.tools.rss.LineNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27838, -9906))) {
						this.subNode = new com.esri.gw.tools.rss.PolygonNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27837, 27246))) {
						this.subNode = new com.esri.gw.tools.rss.BoxNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27839, -12820))) {
						this.subNode = new com.esri.gw.tools.rss.CircleNode();
						if (enc != null)
							break created;
					}
					if (elementName.equalsIgnoreCase(decodeString(-27840, 3247))) {
						this.subNode = new com.esri.gw.tools.rss.GmlWhereNode();
						if (enc != null)
							break created;
					}
					// Reached when no test above ended the block, so an unrecognised tag still
					// gets a node and its content is kept as a custom node.
					this.subNode = new com.esri.gw.tools.rss.CustomNode();
				}
			}
			// The new child receives the same start event, so it sees its own opening tag before
			// any nested content.
			if (this.subNode != null)
				this.subNode.startElement(elementName, attributes);
		} catch (SAXException e) {
			// passThrough returns the exception unchanged, so callers get the original
			// SAXException.
			throw passThrough(e);
		}
	}

	/**
	 * Forwards the end event to the active child and harvests it once it reports closed; otherwise
	 * checks whether this is the item's own closing tag.
	 */
	@Override
	public void endElement(String elementName) throws SAXException {
		com.esri.gw.tools.kml.node.Node[] enc = Node.getKmlNodes();
		if (this.subNode != null) {
			this.subNode.endElement(elementName);
			// A child that is still open, for example one that has just seen a nested end tag,
			// keeps receiving events and nothing is copied yet.
			if (this.subNode.isTagClosed()) {
				if ((this.subNode instanceof com.esri.gw.tools.rss.TitleNode)) {
					com.esri.gw.tools.rss.TitleNode subForm = (com.esri.gw.tools.rss.TitleNode) this.subNode;
					setTitle(subForm.getTitle());
				}
				if ((this.subNode instanceof com.esri.gw.tools.rss.LinkNode)) {
					com.esri.gw.tools.rss.LinkNode subForm = (com.esri.gw.tools.rss.LinkNode) this.subNode;
					setLink(subForm.getLink());
				}
				if ((this.subNode instanceof com.esri.gw.tools.rss.DescriptionNode)) {
					com.esri.gw.tools.rss.DescriptionNode subForm = (com.esri.gw.tools.rss.DescriptionNode) this.subNode;
					setDescription(subForm.getDescription());
				}
				// The node itself is stored, not a string, matching the author field.
				if ((this.subNode instanceof com.esri.gw.tools.rss.AuthorNode)) {
					com.esri.gw.tools.rss.AuthorNode subForm = (com.esri.gw.tools.rss.AuthorNode) this.subNode;
					setAuthor(subForm);
				}
				if ((this.subNode instanceof com.esri.gw.tools.rss.CategoryNode)) {
					com.esri.gw.tools.rss.CategoryNode subForm = (com.esri.gw.tools.rss.CategoryNode) this.subNode;
					setCategory(subForm.getCategory());
				}
				if ((this.subNode instanceof com.esri.gw.tools.rss.CommentsNode)) {
					com.esri.gw.tools.rss.CommentsNode subForm = (com.esri.gw.tools.rss.CommentsNode) this.subNode;
					setComments(subForm.getComments());
				}
				if ((this.subNode instanceof com.esri.gw.tools.rss.EnclosureNode)) {
					com.esri.gw.tools.rss.EnclosureNode subForm = (com.esri.gw.tools.rss.EnclosureNode) this.subNode;
					setEnclosure(subForm.getEnclosure());
				}
				if ((this.subNode instanceof com.esri.gw.tools.rss.GuidNode)) {
					com.esri.gw.tools.rss.GuidNode subForm = (com.esri.gw.tools.rss.GuidNode) this.subNode;
					setGuid(subForm.getGuid());
				}
				if ((this.subNode instanceof com.esri.gw.tools.rss.PubDateNode)) {
					com.esri.gw.tools.rss.PubDateNode subForm = (com.esri.gw.tools.rss.PubDateNode) this.subNode;
					setPubDate(subForm.getPubDate());
				}
				if ((this.subNode instanceof com.esri.gw.tools.rss.SourceNode)) {
					com.esri.gw.tools.rss.SourceNode subForm = (com.esri.gw.tools.rss.SourceNode) this.subNode;
					setSource(subForm.getSource());
				}
				// Latitude and longitude only record the point kind here; the point itself is made
				// when the item closes, since the other half may still be missing.
				if ((this.subNode instanceof com.esri.gw.tools.rss.LatitudeNode)) {
					this.latitudeNode = ((com.esri.gw.tools.rss.LatitudeNode) this.subNode);
					addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
				}
				if ((this.subNode instanceof com.esri.gw.tools.rss.LongitudeNode)) {
					this.longitudeNode = ((com.esri.gw.tools.rss.LongitudeNode) this.subNode);
					addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
				}
				if ((this.subNode instanceof com.esri.gw.tools.rss.PointNode)) {
					addPoint((com.esri.gw.tools.rss.PointNode) this.subNode);
					addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
				}
				if ((this.subNode instanceof com.esri.gw.tools.rss.LineNode)) {
					addLine((com.esri.gw.tools.rss.LineNode) this.subNode);
					addGeometryType(RssFeatureTypeEnum.esriGeometryPolyline);
				}
				if ((this.subNode instanceof com.esri.gw.tools.rss.PolygonNode)) {
					addPolygon((com.esri.gw.tools.rss.PolygonNode) this.subNode);
					addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
				}
				// Box and circle children are reduced to a polygon by their own node and stored
				// alongside ordinary polygons.
				if ((this.subNode instanceof com.esri.gw.tools.rss.BoxNode)) {
					com.esri.gw.tools.rss.BoxNode subForm = (com.esri.gw.tools.rss.BoxNode) this.subNode;
					addPolygon(subForm.getPolygon());
					addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
				}
				if ((this.subNode instanceof com.esri.gw.tools.rss.CircleNode)) {
					com.esri.gw.tools.rss.CircleNode subForm = (com.esri.gw.tools.rss.CircleNode) this.subNode;
					addPolygon(subForm.getPolygon());
					addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
				}
				// A where child can hold several geometries of mixed kinds; each list is merged
				// into this item's lists.
				if ((this.subNode instanceof com.esri.gw.tools.rss.GmlWhereNode)) {
					com.esri.gw.tools.rss.GmlWhereNode subForm = (com.esri.gw.tools.rss.GmlWhereNode) this.subNode;
					List<PointNode> wherePoints = subForm.getPoints();
					for (PointNode point : wherePoints) {
						addPoint(point);
						if (enc == null)
							break;
					}
					List<LineNode> whereLines = subForm.getLines();
					for (LineNode line : whereLines) {
						addLine(line);
						if (enc == null)
							break;
					}
					List<PolygonNode> wherePolygons = subForm.getPolygons();
					for (PolygonNode polygon : wherePolygons) {
						addPolygon(polygon);
						if (enc == null)
							break;
					}

					// A kind is recorded only if the where child produced at least one geometry of
					// it, so an empty where child adds no kinds.
					if (!wherePoints.isEmpty()) {
						addGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
					}
					if (!whereLines.isEmpty()) {
						addGeometryType(RssFeatureTypeEnum.esriGeometryPolyline);
					}
					if (!wherePolygons.isEmpty()) {
						addGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
					}
				}
				// The custom node takes its name from the end event, which for a closed child is
				// its own closing tag.
				if ((this.subNode instanceof com.esri.gw.tools.rss.CustomNode)) {
					com.esri.gw.tools.rss.CustomNode subForm = (com.esri.gw.tools.rss.CustomNode) this.subNode;
					subForm.setTagName(elementName);
					addCustomNode(subForm);
				}
				// Clearing the child lets the next start tag create a fresh one; the return stops
				// the closing-tag test below from looking at a child's end tag.
				this.subNode = null;
				return;
			}
		}
		// Reached only when no child was active or the child did not close on this event.
		if (elementName.equalsIgnoreCase(decodeString(-27821, -19873))) {
			if (isTagOpen()) {
				if (this.subNode == null) {
					// The point is built with longitude first and latitude second; if either child
					// is missing, no point is added and any geometry types recorded earlier stay.
					if ((this.latitudeNode != null) && (this.longitudeNode != null)) {
						this.points.add(new PointNode(this.longitudeNode.getLongitude(), this.latitudeNode.getLatitude()));
					}
					CloseTag();
				}
			}
		}
	}

	/**
	 * Returns its argument as is; used by startElement's catch to rethrow.
	 */
	private static SAXException passThrough(SAXException e) {
		return e;
	}

	// builds the table of encoded tag names from two length-prefixed data blocks
	static {
		// Twenty slots, one for each index that decodeString computes from the magic values used
		// in this class.
		String[] encoded = new String[20];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The first chunk of the first block has a fixed length of 3; every later length is read
		// from the data.
		int chunkLength = 3;
		int position = -1;
		int blockKey = 7;
		boolean secondBlock = false;
		while (true) {
			position++;
			// position points at the first char of a chunk because the ++ above steps past the
			// length char that ended the previous chunk.
			String chunk = data.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int key;
				// The per-char key repeats every seven chars, so chars 0 and 7 of a chunk use the
				// same value.
				switch (index % 7) {
				case 0:
					key = 78;
					break;
				case 1:
					key = 60;
					break;
				case 2:
					key = 50;
					break;
				case 3:
					key = 34;
					break;
				case 4:
					key = 120;
					break;
				case 5:
					key = 113;
					break;
				default:
					key = 114;
					break;
				}
				// Each char is XORed with blockKey XOR the cycling key, so the two blocks decode
				// differently even at the same positions.
				chars[index] = (char) (chars[index] ^ (blockKey ^ key));
				index++;
			} while (index < chars.length);
			// Entries are stored in the order the chunks appear, first block then second.
			encoded[count++] = new String(chars).intern();
			// Example: a first chunk covers chars 0 to 2, position becomes 3, the char at 3 gives
			// the next chunk's length, and the next pass starts reading at 4.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// The second block is the last; after it the loop ends.
			if (secondBlock) {
				break;
			}
			// Starts the second block with its own key and a first chunk length of 6, resetting
			// position so the ++ lands on index 0.
			data = "";
			dataLength = "".length();
			chunkLength = 6;
			position = -1;
			blockKey = 103;
			secondBlock = true;
		}
		encodedStrings = encoded;
		decodedStrings = new String[20];
	}

	/**
	 * Maps a magic value to a table index and decodes that entry on first use; encodedChars
	 * supplies the two starting byte keys.
	 */
	private static String decodeString(int magic, int encodedChars) {
		// Only the low 16 bits count. Example: -27826 has low 16 bits 0x934E, and 0x934E XOR
		// 0x9343 is 13; -27837 gives 0. The twenty magic values in this class map one to one onto
		// 0 to 19.
		int uniqueId = (magic ^ 0xFFFF9343) & 0xFFFF;
		// Decoding runs once per index; later calls return the cached interned string.
		if (decodedStrings[uniqueId] == null) {
			char[] chars = encodedStrings[uniqueId].toCharArray();
			int key;
			// The low byte of the first stored char selects a key from this 256-entry table, so
			// reading chars[0] requires a non-empty entry.
			switch (chars[0] & 0xFF) {
			case 0:
				key = 10;
				break;
			case 1:
				key = 112;
				break;
			case 2:
				key = 193;
				break;
			case 3:
				key = 88;
				break;
			case 4:
				key = 136;
				break;
			case 5:
				key = 208;
				break;
			case 6:
				key = 250;
				break;
			case 7:
				key = 50;
				break;
			case 8:
				key = 1;
				break;
			case 9:
				key = 72;
				break;
			case 10:
				key = 17;
				break;
			case 11:
				key = 3;
				break;
			case 12:
				key = 128;
				break;
			case 13:
				key = 19;
				break;
			case 14:
				key = 151;
				break;
			case 15:
				key = 94;
				break;
			case 16:
				key = 14;
				break;
			case 17:
				key = 5;
				break;
			case 18:
				key = 174;
				break;
			case 19:
				key = 179;
				break;
			case 20:
				key = 181;
				break;
			case 21:
				key = 51;
				break;
			case 22:
				key = 124;
				break;
			case 23:
				key = 18;
				break;
			case 24:
				key = 48;
				break;
			case 25:
				key = 28;
				break;
			case 26:
				key = 146;
				break;
			case 27:
				key = 143;
				break;
			case 28:
				key = 54;
				break;
			case 29:
				key = 108;
				break;
			case 30:
				key = 30;
				break;
			case 31:
				key = 91;
				break;
			case 32:
				key = 140;
				break;
			case 33:
				key = 185;
				break;
			case 34:
				key = 7;
				break;
			case 35:
				key = 135;
				break;
			case 36:
				key = 229;
				break;
			case 37:
				key = 119;
				break;
			case 38:
				key = 188;
				break;
			case 39:
				key = 45;
				break;
			case 40:
				key = 233;
				break;
			case 41:
				key = 214;
				break;
			case 42:
				key = 61;
				break;
			case 43:
				key = 20;
				break;
			case 44:
				key = 24;
				break;
			case 45:
				key = 118;
				break;
			case 46:
				key = 164;
				break;
			case 47:
				key = 96;
				break;
			case 48:
				key = 172;
				break;
			case 49:
				key = 247;
				break;
			case 50:
				key = 167;
				break;
			case 51:
				key = 38;
				break;
			case 52:
				key = 207;
				break;
			case 53:
				key = 102;
				break;
			case 54:
				key = 157;
				break;
			case 55:
				key = 133;
				break;
			case 56:
				key = 187;
				break;
			case 57:
				key = 144;
				break;
			case 58:
				key = 25;
				break;
			case 59:
				key = 211;
				break;
			case 60:
				key = 219;
				break;
			case 61:
				key = 189;
				break;
			case 62:
				key = 23;
				break;
			case 63:
				key = 100;
				break;
			case 64:
				key = 222;
				break;
			case 65:
				key = 63;
				break;
			case 66:
				key = 113;
				break;
			case 67:
				key = 111;
				break;
			case 68:
				key = 120;
				break;
			case 69:
				key = 141;
				break;
			case 70:
				key = 126;
				break;
			case 71:
				key = 34;
				break;
			case 72:
				key = 62;
				break;
			case 73:
				key = 55;
				break;
			case 74:
				key = 194;
				break;
			case 75:
				key = 29;
				break;
			case 76:
				key = 225;
				break;
			case 77:
				key = 169;
				break;
			case 78:
				key = 191;
				break;
			case 79:
				key = 241;
				break;
			case 80:
				key = 199;
				break;
			case 81:
				key = 56;
				break;
			case 82:
				key = 83;
				break;
			case 83:
				key = 110;
				break;
			case 84:
				key = 117;
				break;
			case 85:
				key = 79;
				break;
			case 86:
				key = 236;
				break;
			case 87:
				key = 104;
				break;
			case 88:
				key = 89;
				break;
			case 89:
				key = 217;
				break;
			case 90:
				key = 70;
				break;
			case 91:
				key = 152;
				break;
			case 92:
				key = 103;
				break;
			case 93:
				key = 80;
				break;
			case 94:
				key = 158;
				break;
			case 95:
				key = 150;
				break;
			case 96:
				key = 168;
				break;
			case 97:
				key = 97;
				break;
			case 98:
				key = 41;
				break;
			case 99:
				key = 205;
				break;
			case 100:
				key = 155;
				break;
			case 101:
				key = 78;
				break;
			case 102:
				key = 87;
				break;
			case 103:
				key = 254;
				break;
			case 104:
				key = 36;
				break;
			case 105:
				key = 81;
				break;
			case 106:
				key = 149;
				break;
			case 107:
				key = 15;
				break;
			case 108:
				key = 147;
				break;
			case 109:
				key = 237;
				break;
			case 110:
				key = 98;
				break;
			case 111:
				key = 92;
				break;
			case 112:
				key = 39;
				break;
			case 113:
				key = 249;
				break;
			case 114:
				key = 64;
				break;
			case 115:
				key = 58;
				break;
			case 116:
				key = 9;
				break;
			case 117:
				key = 73;
				break;
			case 118:
				key = 66;
				break;
			case 119:
				key = 240;
				break;
			case 120:
				key = 178;
				break;
			case 121:
				key = 109;
				break;
			case 122:
				key = 82;
				break;
			case 123:
				key = 170;
				break;
			case 124:
				key = 142;
				break;
			case 125:
				key = 251;
				break;
			case 126:
				key = 125;
				break;
			case 127:
				key = 37;
				break;
			case 128:
				key = 226;
				break;
			case 129:
				key = 243;
				break;
			case 130:
				key = 21;
				break;
			case 131:
				key = 11;
				break;
			case 132:
				key = 105;
				break;
			case 133:
				key = 40;
				break;
			case 134:
				key = 129;
				break;
			case 135:
				key = 235;
				break;
			case 136:
				key = 161;
				break;
			case 137:
				key = 33;
				break;
			case 138:
				key = 68;
				break;
			case 139:
				key = 65;
				break;
			case 140:
				key = 22;
				break;
			case 141:
				key = 132;
				break;
			case 142:
				key = 99;
				break;
			case 143:
				key = 206;
				break;
			case 144:
				key = 84;
				break;
			case 145:
				key = 204;
				break;
			case 146:
				key = 245;
				break;
			case 147:
				key = 209;
				break;
			case 148:
				key = 195;
				break;
			case 149:
				key = 215;
				break;
			case 150:
				key = 176;
				break;
			case 151:
				key = 173;
				break;
			case 152:
				key = 12;
				break;
			case 153:
				key = 148;
				break;
			case 154:
				key = 107;
				break;
			case 155:
				key = 154;
				break;
			case 156:
				key = 6;
				break;
			case 157:
				key = 53;
				break;
			case 158:
				key = 139;
				break;
			case 159:
				key = 153;
				break;
			case 160:
				key = 43;
				break;
			case 161:
				key = 255;
				break;
			case 162:
				key = 60;
				break;
			case 163:
				key = 212;
				break;
			case 164:
				key = 166;
				break;
			case 165:
				key = 171;
				break;
			case 166:
				key = 114;
				break;
			case 167:
				key = 156;
				break;
			case 168:
				key = 2;
				break;
			case 169:
				key = 101;
				break;
			case 170:
				key = 59;
				break;
			case 171:
				key = 130;
				break;
			case 172:
				key = 238;
				break;
			case 173:
				key = 183;
				break;
			case 174:
				key = 138;
				break;
			case 175:
				key = 95;
				break;
			case 176:
				key = 248;
				break;
			case 177:
				key = 227;
				break;
			case 178:
				key = 122;
				break;
			case 179:
				key = 35;
				break;
			case 180:
				key = 115;
				break;
			case 181:
				key = 74;
				break;
			case 182:
				key = 218;
				break;
			case 183:
				key = 71;
				break;
			case 184:
				key = 131;
				break;
			case 185:
				key = 239;
				break;
			case 186:
				key = 252;
				break;
			case 187:
				key = 127;
				break;
			case 188:
				key = 198;
				break;
			case 189:
				key = 197;
				break;
			case 190:
				key = 123;
				break;
			case 191:
				key = 223;
				break;
			case 192:
				key = 67;
				break;
			case 193:
				key = 90;
				break;
			case 194:
				key = 220;
				break;
			case 195:
				key = 244;
				break;
			case 196:
				key = 165;
				break;
			case 197:
				key = 242;
				break;
			case 198:
				key = 246;
				break;
			case 199:
				key = 231;
				break;
			case 200:
				key = 203;
				break;
			case 201:
				key = 232;
				break;
			case 202:
				key = 177;
				break;
			case 203:
				key = 42;
				break;
			case 204:
				key = 230;
				break;
			case 205:
				key = 162;
				break;
			case 206:
				key = 8;
				break;
			case 207:
				key = 182;
				break;
			case 208:
				key = 16;
				break;
			case 209:
				key = 213;
				break;
			case 210:
				key = 47;
				break;
			case 211:
				key = 106;
				break;
			case 212:
				key = 160;
				break;
			case 213:
				key = 93;
				break;
			case 214:
				key = 57;
				break;
			case 215:
				key = 163;
				break;
			case 216:
				key = 192;
				break;
			case 217:
				key = 137;
				break;
			case 218:
				key = 253;
				break;
			case 219:
				key = 116;
				break;
			case 220:
				key = 134;
				break;
			case 221:
				key = 190;
				break;
			case 222:
				key = 210;
				break;
			case 223:
				key = 26;
				break;
			case 224:
				key = 69;
				break;
			case 225:
				key = 85;
				break;
			case 226:
				key = 0;
				break;
			case 227:
				key = 201;
				break;
			case 228:
				key = 159;
				break;
			case 229:
				key = 216;
				break;
			case 230:
				key = 196;
				break;
			case 231:
				key = 228;
				break;
			case 232:
				key = 44;
				break;
			case 233:
				key = 224;
				break;
			case 234:
				key = 180;
				break;
			case 235:
				key = 145;
				break;
			case 236:
				key = 184;
				break;
			case 237:
				key = 175;
				break;
			case 238:
				key = 121;
				break;
			case 239:
				key = 221;
				break;
			case 240:
				key = 49;
				break;
			case 241:
				key = 46;
				break;
			case 242:
				key = 27;
				break;
			case 243:
				key = 13;
				break;
			case 244:
				key = 31;
				break;
			case 245:
				key = 4;
				break;
			case 246:
				key = 32;
				break;
			case 247:
				key = 234;
				break;
			case 248:
				key = 202;
				break;
			case 249:
				key = 186;
				break;
			case 250:
				key = 75;
				break;
			case 251:
				key = 76;
				break;
			case 252:
				key = 77;
				break;
			case 253:
				key = 52;
				break;
			case 254:
				key = 200;
				break;
			default:
				key = 86;
			}

			// The starting key for even positions is the low byte of encodedChars minus key,
			// wrapped into 0 to 255. Example: for 17510 (0x4466) the low byte is 102, and with key
			// 110 the result -8 becomes 248.
			int inc = (encodedChars & 0xFF) - key;
			if (inc < 0) {
				inc += 256;
			}

			// The starting key for odd positions comes from bits 8 to 15; for 17510 that byte is
			// 68.
			int dec = ((encodedChars & 0xFFFF) >>> 8) - key;
			if (dec < 0) {
				dec += 256;
			}

			// Even and odd positions use separate running keys, so every second char depends on
			// one chain.
			for (int i = 0; i < chars.length; i++) {
				int mod = i % 2;
				if (mod == 0) {
					chars[i] = ((char) (chars[i] ^ inc));
					// The running key is rotated right by three bits within a byte and mixed with
					// the char just produced. Example: 0x01 rotates to 0x20 before the XOR.
					inc = ((inc >>> 3 | inc << 5) ^ chars[i]) & 0xFF;
				} else {
					chars[i] = ((char) (chars[i] ^ dec));
					dec = ((dec >>> 3 | dec << 5) ^ chars[i]) & 0xFF;
				}
			}
			// Interning makes repeated lookups return the same String instance.
			decodedStrings[uniqueId] = new String(chars).intern();
		}
		// Either the value just decoded or the one cached by an earlier call.
		return decodedStrings[uniqueId];
	}
}
