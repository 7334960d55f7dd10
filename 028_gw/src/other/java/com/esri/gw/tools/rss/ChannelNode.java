/*
 * Collects the fields of an RSS channel while SAX-style start and end events are fed into it one
 * at a time. startElement either opens this node when its own tag arrives, or picks a child node
 * for a recognized element and forwards events to that one active child. endElement forwards to
 * the child, and once the child reports its tag closed, copies the child's value into the matching
 * field or appends it to items, then clears the child. Element names are compared
 * case-insensitively against entries that decodeString decodes on first use from a static table
 * and then caches.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Describes the RSS channel.
 */
public class ChannelNode extends Node {

	/**
	 * Each text field holds the raw string its child node reported; nothing here parses dates, ttl
	 * or the other values, and a field stays null if its element never closed inside this channel.
	 */
	String title;
	String language;
	String copyright;
	String publisher;
	String managingEditor;
	String webMaster;
	String pubDate;
	String lastBuildDate;
	String category;
	String generator;
	String docs;
	String cloud;
	String ttl;
	String image;
	String rating;
	String textInput;
	String skipHours;
	String skipDays;
	/**
	 * Stays null until the first item closes or setItems is called, so callers of getItems must
	 * allow for null.
	 */
	List<ItemNode> items;

	/**
	 * Filled once by the static initializer with 21 entries; decodeString reads it by index and
	 * never changes it.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache with the same 21 slots as encodedStrings; a slot is null until decodeString first
	 * decodes that entry.
	 */
	private static final String[] decodedStrings;

	/**
	 * @return the title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return this.language;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @return the copyright
	 */
	public String getCopyright() {
		return this.copyright;
	}

	/**
	 * @param copyright the copyright to set
	 */
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	/**
	 * @return the publisher
	 */
	public String getPublisher() {
		return this.publisher;
	}

	/**
	 * @param publisher the publisher to set
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * @return the managingEditor
	 */
	public String getManagingEditor() {
		return this.managingEditor;
	}

	/**
	 * @param managingEditor the managingEditor to set
	 */
	public void setManagingEditor(String managingEditor) {
		this.managingEditor = managingEditor;
	}

	/**
	 * @return the webMaster
	 */
	public String getWebMaster() {
		return webMaster;
	}

	/**
	 * @param webMaster the webMaster to set
	 */
	public void setWebMaster(String webMaster) {
		this.webMaster = webMaster;
	}

	/**
	 * @return the pubDate
	 */
	public String getPubDate() {
		return pubDate;
	}

	/**
	 * @param pubDate the pubDate to set
	 */
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	/**
	 * @return the lastBuildDate
	 */
	public String getLastBuildDate() {
		return lastBuildDate;
	}

	/**
	 * @param lastBuildDate the lastBuildDate to set
	 */
	public void setLastBuildDate(String lastBuildDate) {
		this.lastBuildDate = lastBuildDate;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return the generator
	 */
	public String getGenerator() {
		return generator;
	}

	/**
	 * @param generator the generator to set
	 */
	public void setGenerator(String generator) {
		this.generator = generator;
	}

	/**
	 * @return the docs
	 */
	public String getDocs() {
		return docs;
	}

	/**
	 * @param docs the docs to set
	 */
	public void setDocs(String docs) {
		this.docs = docs;
	}

	/**
	 * @return the cloud
	 */
	public String getCloud() {
		return cloud;
	}

	/**
	 * @param cloud the cloud to set
	 */
	public void setCloud(String cloud) {
		this.cloud = cloud;
	}

	/**
	 * @return the ttl
	 */
	public String getTtl() {
		return ttl;
	}

	/**
	 * @param ttl the ttl to set
	 */
	public void setTtl(String ttl) {
		this.ttl = ttl;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * @return the rating
	 */
	public String getRating() {
		return rating;
	}

	/**
	 * @param rating the rating to set
	 */
	public void setRating(String rating) {
		this.rating = rating;
	}

	/**
	 * @return the textInput
	 */
	public String getTextInput() {
		return textInput;
	}

	/**
	 * @param textInput the textInput to set
	 */
	public void setTextInput(String textInput) {
		this.textInput = textInput;
	}

	/**
	 * @return the skipHours
	 */
	public String getSkipHours() {
		return skipHours;
	}

	/**
	 * @param skipHours the skipHours to set
	 */
	public void setSkipHours(String skipHours) {
		this.skipHours = skipHours;
	}

	/**
	 * @return the skipDays
	 */
	public String getSkipDays() {
		return skipDays;
	}

	/**
	 * @param skipDays the skipDays to set
	 */
	public void setSkipDays(String skipDays) {
		this.skipDays = skipDays;
	}

	/**
	 * @return the items
	 */
	public List<ItemNode> getItems() {
		// Returns the field itself rather than a copy, so changes made by the caller show up in
		// this channel.
		return items;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(List<ItemNode> items) {
		// addItem later appends to whatever list is passed here, so the list must accept add;
		// passing null makes the next addItem create a fresh ArrayList.
		this.items = items;
	}

	/**
	 * Creates the list on demand so a channel with no items keeps items null; duplicates and null
	 * items are appended as given.
	 */
	public void addItem(ItemNode item) {
		if (this.items == null) {
			// A new list is created only when none exists yet; an existing list from setItems is
			// kept and extended.
			this.items = new ArrayList<>();
		}
		this.items.add(item);
	}

	/**
	 * The node depends on childNode, inherited from Node, as the only per-element state: while it
	 * is non-null, every start event goes to that child whatever its name, so elements nested
	 * inside an item stay with the item.
	 */
	@Override
	public void startElement(String qName, Attributes atts)
			throws SAXException {
		// When the name matches this node's own table entry while the node is closed and no child
		// is active, the node opens itself and takes the event; the same name arriving while
		// already open falls through to the child selection below.
		if (qName.equalsIgnoreCase(decodeString(-4576, -27510))) {
			if (this.isTagClosed()) {
				if (this.childNode == null) {
					this.OpenTag();
					return;
				}
			}
		}
		// A new child is chosen only when none is active; otherwise the branch is skipped and the
		// event goes to the current child at the bottom.
		if (this.childNode == null) {
			// Branches are tried in order and the first case-insensitive match wins; a name that
			// matches none leaves childNode null, so that element is ignored at this level.
			if (qName.equalsIgnoreCase(decodeString(-4560, -22689))) {
				this.childNode = new TitleNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4550, 17204))) {
				this.childNode = new LanguageNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4545, -32618))) {
				this.childNode = new CopyrightNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4559, 20442))) {
				this.childNode = new PublisherNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4552, -8981))) {
				this.childNode = new ManagingEditorNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4546, -4253))) {
				this.childNode = new WebMasterNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4570, 13836))) {
				this.childNode = new PubDateNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4558, -21464))) {
				this.childNode = new LastBuildDateNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4549, 13369))) {
				this.childNode = new CategoryNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4573, 27947))) {
				this.childNode = new GeneratorNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4547, 28204))) {
				this.childNode = new DocsNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4556, -22618))) {
				this.childNode = new CloudNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4555, -24874))) {
				this.childNode = new TtlNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4574, 20140))) {
				this.childNode = new ImageNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4554, -12847))) {
				this.childNode = new RatingNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4575, 9342))) {
				this.childNode = new TextInputNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4548, -20360))) {
				this.childNode = new SkipHoursNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4557, 19129))) {
				this.childNode = new SkipDaysNode();
			} else if (qName.equalsIgnoreCase(decodeString(-4553, 29209))) {
				this.childNode = new ItemNode();
			}
		}
		// The child just created gets the same start event as the active child, so it can open its
		// own tag from it.
		if (this.childNode != null) {
			this.childNode.startElement(qName, atts);
		}
	}

	/**
	 * An end event goes to the active child first; this node closes itself only when no child is
	 * active, so the end of a nested element can never close the channel.
	 */
	@Override
	public void endElement(String qName) throws SAXException {
		if (this.childNode != null) {
			this.childNode.endElement(qName);
			// A child that is still open leaves childNode set, and the check for this node's own
			// closing tag below does nothing because a child is active.
			if (this.childNode.isTagClosed()) {
				// These are separate ifs, not an else-if chain; each copies the child's value
				// through a setter, so a repeated element such as a second title overwrites the
				// first and the last one wins.
				if (this.childNode instanceof TitleNode) {
					this.setTitle(((TitleNode) this.childNode).getTitle());
				}
				if (this.childNode instanceof LanguageNode) {
					this.setLanguage(((LanguageNode) this.childNode).getLanguage());
				}
				if (this.childNode instanceof CopyrightNode) {
					this.setCopyright(((CopyrightNode) this.childNode).getCopyright());
				}
				if (this.childNode instanceof PublisherNode) {
					this.setPublisher(((PublisherNode) this.childNode).getPublisher());
				}
				if (this.childNode instanceof ManagingEditorNode) {
					this.setManagingEditor(((ManagingEditorNode) this.childNode).
							getManagingEditor());
				}
				if (this.childNode instanceof WebMasterNode) {
					this.setWebMaster(((WebMasterNode) this.childNode).getWebMaster());
				}
				if (this.childNode instanceof PubDateNode) {
					this.setPubDate(((PubDateNode) this.childNode).getPubDate());
				}
				if (this.childNode instanceof LastBuildDateNode) {
					this.setLastBuildDate(((LastBuildDateNode) this.childNode).getLastBuildDate());
				}
				if (this.childNode instanceof CategoryNode) {
					this.setCategory(((CategoryNode) this.childNode).getCategory());
				}
				if (this.childNode instanceof GeneratorNode) {
					this.setGenerator(((GeneratorNode) this.childNode).getGenerator());
				}
				if (this.childNode instanceof DocsNode) {
					this.setDocs(((DocsNode) this.childNode).getDocs());
				}
				if (this.childNode instanceof CloudNode) {
					this.setCloud(((CloudNode) this.childNode).getCloud());
				}
				if (this.childNode instanceof TtlNode) {
					this.setTtl(((TtlNode) this.childNode).getTtl());
				}
				if (this.childNode instanceof ImageNode) {
					this.setImage(((ImageNode) this.childNode).getImage());
				}
				if (this.childNode instanceof RatingNode) {
					this.setRating(((RatingNode) this.childNode).getRating());
				}
				if (this.childNode instanceof TextInputNode) {
					this.setTextInput(((TextInputNode) this.childNode).getTextInput());
				}
				if (this.childNode instanceof SkipHoursNode) {
					this.setSkipHours(((SkipHoursNode) this.childNode).getSkipHours());
				}
				if (this.childNode instanceof SkipDaysNode) {
					this.setSkipDays(((SkipDaysNode) this.childNode).getSkipDays());
				}
				// Items are the one child kind that accumulates: each closed ItemNode is appended
				// in document order instead of overwriting.
				if (this.childNode instanceof ItemNode) {
					this.addItem((ItemNode) this.childNode);
				}
				// Clearing the child lets the next start event choose a new one, and the return
				// keeps this end event from also being checked as the channel's own closing tag.
				this.childNode = null;
				return;
			}
		}
		// Only an open node with no active child is closed; if the name arrives while closed or
		// while a child is active, nothing changes.
		if (qName.equalsIgnoreCase(decodeString(-4551, 397))) {
			if (this.isTagOpen()) {
				if (this.childNode == null) {
					this.CloseTag();
				}
			}
		}
	}

	// Builds the encoded string table from its two packed blocks.
	static {
		// The table has 21 slots, which must match the size of decodedStrings and the index range
		// decodeString computes.
		String[] strings = new String[21];
		int count = 0;
		String data = "";
		int length = "".length();
		// The first segment's length is fixed here; every later length is read from the character
		// that follows the previous segment in the data.
		int segmentLength = 13;
		// Starting at -1 lets the increment at the top of the loop land on the first character,
		// and later on the first character after each length marker.
		int position = -1;
		int key = 101;
		boolean secondBlock = false;
		while (true) {
			position++;
			// Each segment becomes one table entry, decoded in place in its own char array.
			String segment = data.substring(position, position + segmentLength);
			char[] chars = segment.toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by character position and is combined with
				// the block key; for example, at index 8 the case is 8 % 7 = 1, so with key 101
				// the character is XORed with 101 ^ 112 = 21.
				switch (index % 7) {
					case 0:
						mask = 15;
						break;
					case 1:
						mask = 112;
						break;
					case 2:
						mask = 23;
						break;
					case 3:
						mask = 92;
						break;
					case 4:
						mask = 58;
						break;
					case 5:
						mask = 28;
						break;
					default:
						mask = 105;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Entries are stored in the order the segments appear, the first block's entries
			// before the second's, and interned so equal entries share one String.
			strings[count++] = new String(chars).intern();
			// After a segment, position points at the length marker for the next segment; if that
			// is still inside the data, its char value becomes the next length and the loop
			// continues.
			if ((position += segmentLength) < length) {
				segmentLength = data.charAt(position);
				continue;
			}
			// The loop ends only after the second block runs out; when the first block ends, the
			// state below is reset for the second block.
			if (secondBlock) {
				break;
			}
			data = "";
			length = "".length();
			// The second block starts with a segment length of 9 and uses key 57 in place of 101,
			// so its entries use different XOR values from the first block's.
			segmentLength = '\t';
			position = -1;
			key = 57;
			secondBlock = true;
		}
		// The decoded-string cache starts empty and is filled slot by slot in decodeString.
		encodedStrings = strings;
		decodedStrings = new String[21];
	}

	// Decodes and caches an entry of the encoded string table.
	private static String decodeString(int id, int seed) {
		// The id is turned into a slot number by XOR with a fixed constant, keeping the low 16
		// bits; for example, -4576 is 0xFFFFEE20, and XOR with 0xFFFFEE32 gives 0x12, which is
		// slot 18.
		int index = (id ^ 0xffffee32) & 0xffff;
		// Once a slot is cached, its stored string is returned without looking at seed, so a later
		// call with a different seed for the same id gets the first result.
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int shift;
			// The low byte of the entry's first character picks a shift from a fixed 256-case
			// table, with the default covering 255.
			switch (chars[0] & 0xff) {
				case 0: shift = 190; break;
				case 1: shift = 96; break;
				case 2: shift = 255; break;
				case 3: shift = 212; break;
				case 4: shift = 249; break;
				case 5: shift = 112; break;
				case 6: shift = 155; break;
				case 7: shift = 172; break;
				case 8: shift = 72; break;
				case 9: shift = 231; break;
				case 10: shift = 45; break;
				case 11: shift = 74; break;
				case 12: shift = 110; break;
				case 13: shift = 125; break;
				case 14: shift = 91; break;
				case 15: shift = 117; break;
				case 16: shift = 10; break;
				case 17: shift = 164; break;
				case 18: shift = 104; break;
				case 19: shift = 36; break;
				case 20: shift = 163; break;
				case 21: shift = 240; break;
				case 22: shift = 236; break;
				case 23: shift = 166; break;
				case 24: shift = 7; break;
				case 25: shift = 1; break;
				case 26: shift = 109; break;
				case 27: shift = 29; break;
				case 28: shift = 54; break;
				case 29: shift = 75; break;
				case 30: shift = 215; break;
				case 31: shift = 176; break;
				case 32: shift = 140; break;
				case 33: shift = 59; break;
				case 34: shift = 199; break;
				case 35: shift = 194; break;
				case 36: shift = 252; break;
				case 37: shift = 34; break;
				case 38: shift = 246; break;
				case 39: shift = 50; break;
				case 40: shift = 25; break;
				case 41: shift = 137; break;
				case 42: shift = 177; break;
				case 43: shift = 101; break;
				case 44: shift = 195; break;
				case 45: shift = 103; break;
				case 46: shift = 223; break;
				case 47: shift = 209; break;
				case 48: shift = 83; break;
				case 49: shift = 229; break;
				case 50: shift = 77; break;
				case 51: shift = 73; break;
				case 52: shift = 85; break;
				case 53: shift = 242; break;
				case 54: shift = 196; break;
				case 55: shift = 17; break;
				case 56: shift = 48; break;
				case 57: shift = 174; break;
				case 58: shift = 185; break;
				case 59: shift = 53; break;
				case 60: shift = 78; break;
				case 61: shift = 233; break;
				case 62: shift = 180; break;
				case 63: shift = 132; break;
				case 64: shift = 220; break;
				case 65: shift = 71; break;
				case 66: shift = 253; break;
				case 67: shift = 170; break;
				case 68: shift = 134; break;
				case 69: shift = 250; break;
				case 70: shift = 38; break;
				case 71: shift = 51; break;
				case 72: shift = 31; break;
				case 73: shift = 84; break;
				case 74: shift = 148; break;
				case 75: shift = 201; break;
				case 76: shift = 0; break;
				case 77: shift = 58; break;
				case 78: shift = 204; break;
				case 79: shift = 13; break;
				case 80: shift = 55; break;
				case 81: shift = 106; break;
				case 82: shift = 143; break;
				case 83: shift = 56; break;
				case 84: shift = 16; break;
				case 85: shift = 21; break;
				case 86: shift = 6; break;
				case 87: shift = 111; break;
				case 88: shift = 128; break;
				case 89: shift = 221; break;
				case 90: shift = 94; break;
				case 91: shift = 230; break;
				case 92: shift = 191; break;
				case 93: shift = 19; break;
				case 94: shift = 218; break;
				case 95: shift = 193; break;
				case 96: shift = 63; break;
				case 97: shift = 92; break;
				case 98: shift = 175; break;
				case 99: shift = 184; break;
				case 100: shift = 67; break;
				case 101: shift = 179; break;
				case 102: shift = 135; break;
				case 103: shift = 97; break;
				case 104: shift = 161; break;
				case 105: shift = 119; break;
				case 106: shift = 102; break;
				case 107: shift = 241; break;
				case 108: shift = 131; break;
				case 109: shift = 159; break;
				case 110: shift = 37; break;
				case 111: shift = 200; break;
				case 112: shift = 24; break;
				case 113: shift = 208; break;
				case 114: shift = 141; break;
				case 115: shift = 183; break;
				case 116: shift = 219; break;
				case 117: shift = 62; break;
				case 118: shift = 147; break;
				case 119: shift = 44; break;
				case 120: shift = 214; break;
				case 121: shift = 68; break;
				case 122: shift = 43; break;
				case 123: shift = 235; break;
				case 124: shift = 79; break;
				case 125: shift = 228; break;
				case 126: shift = 158; break;
				case 127: shift = 189; break;
				case 128: shift = 41; break;
				case 129: shift = 156; break;
				case 130: shift = 93; break;
				case 131: shift = 33; break;
				case 132: shift = 247; break;
				case 133: shift = 197; break;
				case 134: shift = 245; break;
				case 135: shift = 108; break;
				case 136: shift = 248; break;
				case 137: shift = 150; break;
				case 138: shift = 238; break;
				case 139: shift = 39; break;
				case 140: shift = 222; break;
				case 141: shift = 105; break;
				case 142: shift = 206; break;
				case 143: shift = 32; break;
				case 144: shift = 3; break;
				case 145: shift = 210; break;
				case 146: shift = 61; break;
				case 147: shift = 151; break;
				case 148: shift = 127; break;
				case 149: shift = 90; break;
				case 150: shift = 171; break;
				case 151: shift = 64; break;
				case 152: shift = 46; break;
				case 153: shift = 203; break;
				case 154: shift = 202; break;
				case 155: shift = 211; break;
				case 156: shift = 182; break;
				case 157: shift = 213; break;
				case 158: shift = 60; break;
				case 159: shift = 154; break;
				case 160: shift = 47; break;
				case 161: shift = 5; break;
				case 162: shift = 65; break;
				case 163: shift = 205; break;
				case 164: shift = 116; break;
				case 165: shift = 224; break;
				case 166: shift = 152; break;
				case 167: shift = 9; break;
				case 168: shift = 87; break;
				case 169: shift = 162; break;
				case 170: shift = 254; break;
				case 171: shift = 130; break;
				case 172: shift = 146; break;
				case 173: shift = 188; break;
				case 174: shift = 4; break;
				case 175: shift = 40; break;
				case 176: shift = 76; break;
				case 177: shift = 66; break;
				case 178: shift = 86; break;
				case 179: shift = 95; break;
				case 180: shift = 8; break;
				case 181: shift = 57; break;
				case 182: shift = 251; break;
				case 183: shift = 121; break;
				case 184: shift = 129; break;
				case 185: shift = 168; break;
				case 186: shift = 136; break;
				case 187: shift = 144; break;
				case 188: shift = 244; break;
				case 189: shift = 100; break;
				case 190: shift = 173; break;
				case 191: shift = 2; break;
				case 192: shift = 122; break;
				case 193: shift = 226; break;
				case 194: shift = 187; break;
				case 195: shift = 107; break;
				case 196: shift = 30; break;
				case 197: shift = 18; break;
				case 198: shift = 216; break;
				case 199: shift = 192; break;
				case 200: shift = 120; break;
				case 201: shift = 118; break;
				case 202: shift = 89; break;
				case 203: shift = 113; break;
				case 204: shift = 14; break;
				case 205: shift = 35; break;
				case 206: shift = 227; break;
				case 207: shift = 157; break;
				case 208: shift = 27; break;
				case 209: shift = 123; break;
				case 210: shift = 80; break;
				case 211: shift = 239; break;
				case 212: shift = 243; break;
				case 213: shift = 98; break;
				case 214: shift = 142; break;
				case 215: shift = 149; break;
				case 216: shift = 232; break;
				case 217: shift = 88; break;
				case 218: shift = 52; break;
				case 219: shift = 11; break;
				case 220: shift = 70; break;
				case 221: shift = 153; break;
				case 222: shift = 12; break;
				case 223: shift = 160; break;
				case 224: shift = 49; break;
				case 225: shift = 126; break;
				case 226: shift = 69; break;
				case 227: shift = 20; break;
				case 228: shift = 234; break;
				case 229: shift = 99; break;
				case 230: shift = 139; break;
				case 231: shift = 181; break;
				case 232: shift = 133; break;
				case 233: shift = 186; break;
				case 234: shift = 124; break;
				case 235: shift = 145; break;
				case 236: shift = 81; break;
				case 237: shift = 198; break;
				case 238: shift = 26; break;
				case 239: shift = 237; break;
				case 240: shift = 138; break;
				case 241: shift = 42; break;
				case 242: shift = 22; break;
				case 243: shift = 169; break;
				case 244: shift = 165; break;
				case 245: shift = 225; break;
				case 246: shift = 15; break;
				case 247: shift = 167; break;
				case 248: shift = 82; break;
				case 249: shift = 178; break;
				case 250: shift = 28; break;
				case 251: shift = 114; break;
				case 252: shift = 207; break;
				case 253: shift = 23; break;
				case 254: shift = 115; break;
				default: shift = 217; break;
			}
			// The low byte of seed minus the shift, wrapped into 0..255, starts the key for even
			// positions; for example, seed -27510 masks to 0x948A, so the low byte is 138, and
			// with a shift of 200 the result is -62 + 256 = 194.
			int evenKey = (seed & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// The second byte of seed's low 16 bits, 148 for seed -27510, minus the same shift and
			// wrapped the same way, starts the key for odd positions.
			int oddKey = ((seed & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions are decoded as two separate streams, each with its own key.
			for (int position = 0; position < chars.length; position++) {
				char c = chars[position];
				if (position % 2 == 0) {
					chars[position] = (char) (c ^ evenKey);
					// After each character, its key is rotated right by 3 within 8 bits and XORed
					// with the character just decoded, so every later character in that stream
					// depends on the earlier ones; the mask keeps the key in 0..255.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
				} else {
					chars[position] = (char) (c ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
				}
			}
			// The result is interned and cached, so later lookups of this slot return the same
			// String instance.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
