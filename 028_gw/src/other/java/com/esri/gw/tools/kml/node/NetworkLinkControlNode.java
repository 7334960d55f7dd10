/*
 * Builds one parsed element from start and end events: startElement opens this node, creates at
 * most one active child when a nested element name matches, and forwards every later event to that
 * child until the child reports itself closed. endElement then stores the finished child in a
 * field chosen by its runtime type, clears the active child and, when no child is active and the
 * matching end name arrives, closes this node. The names compared against come from decodeString,
 * which reads a static table filled at class load and turns each slot into text on first use. The
 * getters return whichever children have been stored so far, or null.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Node in the KML schema that is <code>NetworkLinkControl</code>.
 */
public class NetworkLinkControlNode extends Node {
	/**
	 * Passes false to the inherited setBodyStore and keeps the given Utils, which is handed on to
	 * the constructor of each child this node creates in startElement.
	 */
	public NetworkLinkControlNode(Utils currentUtils) {
		this.setBodyStore(false);
		this.utils = currentUtils;
	}

	/**
	 * Each field holds the last finished child of its type and stays null until endElement stores
	 * one; a second child of the same type replaces the first.
	 */
	MinRefreshPeriodNode minRefreshPeriod = null;
	MaxSessionLengthNode maxSessionLength = null;
	CookieNode cookie = null;
	MessageNode message = null;
	LinkNameNode linkName = null;
	LinkDescriptionNode linkDescription = null;
	DescriptionNode description = null;
	LinkSnippetNode linkSnippet = null;
	ExpiresNode expires = null;
	UpdateNode update = null;
	LookAtNode lookAt = null;
	/**
	 * Receives either a TimeSpanNode or a TimeStampNode, whichever of the two finished last.
	 */
	TimePrimitiveNode timePrimitive = null;

	/**
	 * @return the minRefreshPeriod node or null
	 */
	public MinRefreshPeriodNode getMinRefreshPeriodNode() {
		return minRefreshPeriod;
	}

	/**
	 * @return the maxSessionLength node or null
	 */
	public MaxSessionLengthNode getMaxSessionLengthNode() {
		return maxSessionLength;
	}

	/**
	 * @return the cookie node or null
	 */
	public CookieNode getCookieNode() {
		return cookie;
	}

	/**
	 * @return the message node or null
	 */
	public MessageNode getMessageNode() {
		return message;
	}

	/**
	 * @return the linkName node or null
	 */
	public LinkNameNode getLinkNameNode() {
		return linkName;
	}

	/**
	 * @return the linkDescription node or null
	 */
	public LinkDescriptionNode getLinkDescriptionNode() {
		return linkDescription;
	}

	/**
	 * @return the linkSnippet node or null
	 */
	public LinkSnippetNode getLinkSnippetNode() {
		return linkSnippet;
	}

	/**
	 * @return the expires node or null
	 */
	public ExpiresNode getExpiresNode() {
		return expires;
	}

	/**
	 * @return the update node or null
	 */
	public UpdateNode getUpdateNode() {
		return update;
	}

	/**
	 * One entry per name string, filled by the static initializer; decodeString reads an entry and
	 * turns it into text.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache parallel to encodedStrings; a slot stays null until decodeString first asks for it.
	 */
	private static final String[] decodedStrings;

	static {
		// Thirteen slots, the same count as the decodeString call sites in this class.
		String[] strings = new String[13];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// A char used as a number: the length of the first segment, 16. Each later segment length
		// is read from the character just before that segment.
		char extract = '\u0010';
		// Starts at -1 because each pass first increments it, so the first segment begins at
		// offset 0.
		int offset = -1;
		outer:
		while (true) {
			// The first block is unmasked with key 74 and the second, further down, with key 99;
			// both go through the same seven-step mask cycle.
			int key = 74;
			offset++;
			String part = encoded.substring(offset, offset + extract);
			int pass = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int position = 0;
				do {
					int mask;
					// The mask repeats every seven characters, so position 7 uses the same mask as
					// position 0.
					switch (position % 7) {
					case 0:
						mask = 66;
						break;
					case 1:
						mask = 46;
						break;
					case 2:
						mask = 62;
						break;
					case 3:
						mask = 86;
						break;
					case 4:
						mask = 14;
						break;
					case 5:
						mask = 121;
						break;
					default:
						mask = 32;
						break;
					}
					// XOR with key ^ mask reverses itself, so each character is restored in place.
					chars[position] = (char) (chars[position] ^ (key ^ mask));
					position++;
				} while (position < chars.length);
				// Interning lets equal strings from different segments share one instance.
				String decoded = new String(chars).intern();
				// pass -1 (default) marks the first block and pass 0 the second; the branches
				// differ only in what happens when their block runs out.
				switch (pass) {
				case 0:
					strings[count++] = decoded;
					// Steps past the segment just read; if data remains, the character there
					// becomes the next length and the inner loop reads the next segment of the
					// second block.
					if ((offset += extract) < encodedLength) {
						extract = encoded.charAt(offset);
						break;
					}
					// The second block is finished, so the filled array is published and an empty
					// cache of the same size is created before leaving both loops.
					encodedStrings = strings;
					decodedStrings = new String[13];
					break outer;
				default:
					strings[count++] = decoded;
					// Same step as in the second block, but continue outer goes back to the top,
					// where key is reset to 74 and offset skips the length character.
					if ((offset += extract) < encodedLength) {
						extract = encoded.charAt(offset);
						continue outer;
					}
					// second block of encoded data
					encoded = "";
					encodedLength = encoded.length();
					extract = '\b';
					offset = -1;
					break;
				}
				// From here on the inner loop runs for the second block with key 99; setting pass
				// to 0 makes later segments take the case 0 branch.
				key = 99;
				offset++;
				part = encoded.substring(offset, offset + extract);
				pass = 0;
			}
		}
	}

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		// Applies only while this node is not yet open and no child is active; it clears the
		// stored children listed below and opens the tag. When the node is already open, the name
		// goes through child matching instead.
		if (name.equalsIgnoreCase(decodeString(-13331, 19635)) && isTagClosed() && child == null) {
			minRefreshPeriod = null;
			maxSessionLength = null;
			cookie = null;
			message = null;
			linkName = null;
			linkDescription = null;
			linkSnippet = null;
			expires = null;
			update = null;
			this.OpenTag();
			return;
		}
		// A new child is created only when none is active, so while one is active every start
		// event, nested ones included, goes to that child. Names are compared ignoring case, and a
		// name matching none of the eleven leaves child null and the event is dropped.
		if (child == null) {
			if (name.equalsIgnoreCase(decodeString(-13335, -20136)))
				child = new MinRefreshPeriodNode(utils);
			else if (name.equalsIgnoreCase(decodeString(-13344, 28594)))
				child = new MaxSessionLengthNode(utils);
			else if (name.equalsIgnoreCase(decodeString(-13330, -14591)))
				child = new CookieNode(utils);
			else if (name.equalsIgnoreCase(decodeString(-13343, 26741)))
				child = new MessageNode(utils);
			else if (name.equalsIgnoreCase(decodeString(-13342, -2650)))
				child = new LinkNameNode(utils);
			else if (name.equalsIgnoreCase(decodeString(-13332, -13165)))
				child = new LinkDescriptionNode(utils);
			else if (name.equalsIgnoreCase(decodeString(-13333, -19875)))
				child = new LinkSnippetNode(utils);
			else if (name.equalsIgnoreCase(decodeString(-13341, 17189)))
				child = new ExpiresNode(utils);
			else if (name.equalsIgnoreCase(decodeString(-13339, 12219)))
				child = new LookAtNode(utils);
			else if (name.equalsIgnoreCase(decodeString(-13336, 24292)))
				child = new TimeSpanNode(utils);
			else if (name.equalsIgnoreCase(decodeString(-13334, 17958)))
				child = new TimeStampNode(utils);
		}
		// The child also receives the start event that created it, so it sees its own opening tag.
		if (child != null)
			child.startElement(name, attributes);
	}

	@Override
	public void endElement(String name) throws SAXException {
		// An open child gets every end event first; this node looks at the name itself only when
		// no child is active.
		if (child != null) {
			child.endElement(name);
			// The branches are tested in order and stop at the first instanceof match.
			// TimeSpanNode and TimeStampNode both land in timePrimitive, so whichever finishes
			// last wins.
			if (child.isTagClosed()) {
				if (child instanceof MinRefreshPeriodNode)
					minRefreshPeriod = (MinRefreshPeriodNode) child;
				else if (child instanceof MaxSessionLengthNode)
					maxSessionLength = (MaxSessionLengthNode) child;
				else if (child instanceof CookieNode)
					cookie = (CookieNode) child;
				else if (child instanceof MessageNode)
					message = (MessageNode) child;
				else if (child instanceof LinkNameNode)
					linkName = (LinkNameNode) child;
				else if (child instanceof LinkDescriptionNode)
					linkDescription = (LinkDescriptionNode) child;
				else if (child instanceof DescriptionNode)
					description = (DescriptionNode) child;
				else if (child instanceof LinkSnippetNode)
					linkSnippet = (LinkSnippetNode) child;
				else if (child instanceof ExpiresNode)
					expires = (ExpiresNode) child;
				else if (child instanceof UpdateNode)
					update = (UpdateNode) child;
				else if (child instanceof LookAtNode)
					lookAt = (LookAtNode) child;
				else if (child instanceof TimeSpanNode)
					timePrimitive = (TimeSpanNode) child;
				else if (child instanceof TimeStampNode)
					timePrimitive = (TimeStampNode) child;
				// Clearing the child lets the next sibling be created. Returning early keeps the
				// child's own end name from reaching the close check below.
				child = null;
				return;
			}
		}
		// Closes this node only when it is open and no child is active, matching the open
		// condition in startElement.
		if (name.equalsIgnoreCase(decodeString(-13329, 5811)) && isTagOpen() && child == null)
			CloseTag();
	}

	/**
	 * Returns the string for one call site, decoding it on first use and caching the result. Once
	 * a slot is cached the seed is ignored, so each call site must always pass the same pair.
	 */
	private static String decodeString(int inputIndex, int seed) {
		// Maps the negative call-site number to a table slot. For example, -13331 is 0xFFFFCBED in
		// 32 bits; XOR with 0xFFFFCBE9 gives 4, and the mask keeps 4. The thirteen call sites in
		// this class map to slots 0 through 12, each exactly once.
		int index = (inputIndex ^ 0xFFFFCBE9) & 0xFFFF;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int initialState;
			// The low byte of the first character (0 to 255) picks the starting state from this
			// table. Cases 0 to 254 are listed, so the default branch handles exactly 255.
			switch (chars[0] & 0xFF) {
			case 0:
				initialState = 69;
				break;
			case 1:
				initialState = 52;
				break;
			case 2:
				initialState = 158;
				break;
			case 3:
				initialState = 3;
				break;
			case 4:
				initialState = 201;
				break;
			case 5:
				initialState = 144;
				break;
			case 6:
				initialState = 40;
				break;
			case 7:
				initialState = 213;
				break;
			case 8:
				initialState = 163;
				break;
			case 9:
				initialState = 108;
				break;
			case 10:
				initialState = 230;
				break;
			case 11:
				initialState = 93;
				break;
			case 12:
				initialState = 149;
				break;
			case 13:
				initialState = 147;
				break;
			case 14:
				initialState = 56;
				break;
			case 15:
				initialState = 59;
				break;
			case 16:
				initialState = 131;
				break;
			case 17:
				initialState = 218;
				break;
			case 18:
				initialState = 43;
				break;
			case 19:
				initialState = 16;
				break;
			case 20:
				initialState = 180;
				break;
			case 21:
				initialState = 129;
				break;
			case 22:
				initialState = 253;
				break;
			case 23:
				initialState = 30;
				break;
			case 24:
				initialState = 222;
				break;
			case 25:
				initialState = 6;
				break;
			case 26:
				initialState = 95;
				break;
			case 27:
				initialState = 245;
				break;
			case 28:
				initialState = 231;
				break;
			case 29:
				initialState = 113;
				break;
			case 30:
				initialState = 142;
				break;
			case 31:
				initialState = 117;
				break;
			case 32:
				initialState = 60;
				break;
			case 33:
				initialState = 143;
				break;
			case 34:
				initialState = 99;
				break;
			case 35:
				initialState = 70;
				break;
			case 36:
				initialState = 209;
				break;
			case 37:
				initialState = 133;
				break;
			case 38:
				initialState = 228;
				break;
			case 39:
				initialState = 210;
				break;
			case 40:
				initialState = 160;
				break;
			case 41:
				initialState = 225;
				break;
			case 42:
				initialState = 123;
				break;
			case 43:
				initialState = 174;
				break;
			case 44:
				initialState = 153;
				break;
			case 45:
				initialState = 74;
				break;
			case 46:
				initialState = 166;
				break;
			case 47:
				initialState = 45;
				break;
			case 48:
				initialState = 194;
				break;
			case 49:
				initialState = 12;
				break;
			case 50:
				initialState = 91;
				break;
			case 51:
				initialState = 32;
				break;
			case 52:
				initialState = 19;
				break;
			case 53:
				initialState = 15;
				break;
			case 54:
				initialState = 152;
				break;
			case 55:
				initialState = 246;
				break;
			case 56:
				initialState = 97;
				break;
			case 57:
				initialState = 38;
				break;
			case 58:
				initialState = 65;
				break;
			case 59:
				initialState = 73;
				break;
			case 60:
				initialState = 172;
				break;
			case 61:
				initialState = 33;
				break;
			case 62:
				initialState = 126;
				break;
			case 63:
				initialState = 94;
				break;
			case 64:
				initialState = 182;
				break;
			case 65:
				initialState = 217;
				break;
			case 66:
				initialState = 124;
				break;
			case 67:
				initialState = 161;
				break;
			case 68:
				initialState = 18;
				break;
			case 69:
				initialState = 112;
				break;
			case 70:
				initialState = 115;
				break;
			case 71:
				initialState = 242;
				break;
			case 72:
				initialState = 212;
				break;
			case 73:
				initialState = 137;
				break;
			case 74:
				initialState = 183;
				break;
			case 75:
				initialState = 248;
				break;
			case 76:
				initialState = 82;
				break;
			case 77:
				initialState = 85;
				break;
			case 78:
				initialState = 227;
				break;
			case 79:
				initialState = 199;
				break;
			case 80:
				initialState = 96;
				break;
			case 81:
				initialState = 24;
				break;
			case 82:
				initialState = 240;
				break;
			case 83:
				initialState = 29;
				break;
			case 84:
				initialState = 76;
				break;
			case 85:
				initialState = 21;
				break;
			case 86:
				initialState = 67;
				break;
			case 87:
				initialState = 204;
				break;
			case 88:
				initialState = 178;
				break;
			case 89:
				initialState = 49;
				break;
			case 90:
				initialState = 140;
				break;
			case 91:
				initialState = 226;
				break;
			case 92:
				initialState = 148;
				break;
			case 93:
				initialState = 215;
				break;
			case 94:
				initialState = 191;
				break;
			case 95:
				initialState = 184;
				break;
			case 96:
				initialState = 114;
				break;
			case 97:
				initialState = 186;
				break;
			case 98:
				initialState = 185;
				break;
			case 99:
				initialState = 23;
				break;
			case 100:
				initialState = 83;
				break;
			case 101:
				initialState = 179;
				break;
			case 102:
				initialState = 128;
				break;
			case 103:
				initialState = 66;
				break;
			case 104:
				initialState = 109;
				break;
			case 105:
				initialState = 84;
				break;
			case 106:
				initialState = 121;
				break;
			case 107:
				initialState = 239;
				break;
			case 108:
				initialState = 90;
				break;
			case 109:
				initialState = 54;
				break;
			case 110:
				initialState = 244;
				break;
			case 111:
				initialState = 168;
				break;
			case 112:
				initialState = 252;
				break;
			case 113:
				initialState = 198;
				break;
			case 114:
				initialState = 197;
				break;
			case 115:
				initialState = 251;
				break;
			case 116:
				initialState = 47;
				break;
			case 117:
				initialState = 122;
				break;
			case 118:
				initialState = 78;
				break;
			case 119:
				initialState = 41;
				break;
			case 120:
				initialState = 223;
				break;
			case 121:
				initialState = 81;
				break;
			case 122:
				initialState = 193;
				break;
			case 123:
				initialState = 203;
				break;
			case 124:
				initialState = 159;
				break;
			case 125:
				initialState = 164;
				break;
			case 126:
				initialState = 50;
				break;
			case 127:
				initialState = 190;
				break;
			case 128:
				initialState = 173;
				break;
			case 129:
				initialState = 219;
				break;
			case 130:
				initialState = 92;
				break;
			case 131:
				initialState = 162;
				break;
			case 132:
				initialState = 136;
				break;
			case 133:
				initialState = 103;
				break;
			case 134:
				initialState = 224;
				break;
			case 135:
				initialState = 72;
				break;
			case 136:
				initialState = 1;
				break;
			case 137:
				initialState = 4;
				break;
			case 138:
				initialState = 11;
				break;
			case 139:
				initialState = 116;
				break;
			case 140:
				initialState = 63;
				break;
			case 141:
				initialState = 188;
				break;
			case 142:
				initialState = 243;
				break;
			case 143:
				initialState = 216;
				break;
			case 144:
				initialState = 106;
				break;
			case 145:
				initialState = 61;
				break;
			case 146:
				initialState = 157;
				break;
			case 147:
				initialState = 247;
				break;
			case 148:
				initialState = 130;
				break;
			case 149:
				initialState = 64;
				break;
			case 150:
				initialState = 165;
				break;
			case 151:
				initialState = 241;
				break;
			case 152:
				initialState = 181;
				break;
			case 153:
				initialState = 111;
				break;
			case 154:
				initialState = 189;
				break;
			case 155:
				initialState = 77;
				break;
			case 156:
				initialState = 200;
				break;
			case 157:
				initialState = 232;
				break;
			case 158:
				initialState = 62;
				break;
			case 159:
				initialState = 0;
				break;
			case 160:
				initialState = 39;
				break;
			case 161:
				initialState = 135;
				break;
			case 162:
				initialState = 167;
				break;
			case 163:
				initialState = 101;
				break;
			case 164:
				initialState = 175;
				break;
			case 165:
				initialState = 37;
				break;
			case 166:
				initialState = 220;
				break;
			case 167:
				initialState = 55;
				break;
			case 168:
				initialState = 155;
				break;
			case 169:
				initialState = 75;
				break;
			case 170:
				initialState = 58;
				break;
			case 171:
				initialState = 120;
				break;
			case 172:
				initialState = 80;
				break;
			case 173:
				initialState = 211;
				break;
			case 174:
				initialState = 86;
				break;
			case 175:
				initialState = 22;
				break;
			case 176:
				initialState = 71;
				break;
			case 177:
				initialState = 249;
				break;
			case 178:
				initialState = 127;
				break;
			case 179:
				initialState = 202;
				break;
			case 180:
				initialState = 100;
				break;
			case 181:
				initialState = 177;
				break;
			case 182:
				initialState = 125;
				break;
			case 183:
				initialState = 195;
				break;
			case 184:
				initialState = 51;
				break;
			case 185:
				initialState = 235;
				break;
			case 186:
				initialState = 170;
				break;
			case 187:
				initialState = 36;
				break;
			case 188:
				initialState = 138;
				break;
			case 189:
				initialState = 57;
				break;
			case 190:
				initialState = 196;
				break;
			case 191:
				initialState = 118;
				break;
			case 192:
				initialState = 208;
				break;
			case 193:
				initialState = 44;
				break;
			case 194:
				initialState = 236;
				break;
			case 195:
				initialState = 132;
				break;
			case 196:
				initialState = 88;
				break;
			case 197:
				initialState = 139;
				break;
			case 198:
				initialState = 34;
				break;
			case 199:
				initialState = 98;
				break;
			case 200:
				initialState = 187;
				break;
			case 201:
				initialState = 5;
				break;
			case 202:
				initialState = 156;
				break;
			case 203:
				initialState = 171;
				break;
			case 204:
				initialState = 221;
				break;
			case 205:
				initialState = 107;
				break;
			case 206:
				initialState = 238;
				break;
			case 207:
				initialState = 13;
				break;
			case 208:
				initialState = 35;
				break;
			case 209:
				initialState = 27;
				break;
			case 210:
				initialState = 254;
				break;
			case 211:
				initialState = 53;
				break;
			case 212:
				initialState = 250;
				break;
			case 213:
				initialState = 9;
				break;
			case 214:
				initialState = 207;
				break;
			case 215:
				initialState = 154;
				break;
			case 216:
				initialState = 17;
				break;
			case 217:
				initialState = 233;
				break;
			case 218:
				initialState = 102;
				break;
			case 219:
				initialState = 28;
				break;
			case 220:
				initialState = 48;
				break;
			case 221:
				initialState = 145;
				break;
			case 222:
				initialState = 205;
				break;
			case 223:
				initialState = 7;
				break;
			case 224:
				initialState = 134;
				break;
			case 225:
				initialState = 206;
				break;
			case 226:
				initialState = 105;
				break;
			case 227:
				initialState = 234;
				break;
			case 228:
				initialState = 110;
				break;
			case 229:
				initialState = 31;
				break;
			case 230:
				initialState = 42;
				break;
			case 231:
				initialState = 25;
				break;
			case 232:
				initialState = 2;
				break;
			case 233:
				initialState = 89;
				break;
			case 234:
				initialState = 10;
				break;
			case 235:
				initialState = 14;
				break;
			case 236:
				initialState = 119;
				break;
			case 237:
				initialState = 26;
				break;
			case 238:
				initialState = 214;
				break;
			case 239:
				initialState = 20;
				break;
			case 240:
				initialState = 169;
				break;
			case 241:
				initialState = 46;
				break;
			case 242:
				initialState = 141;
				break;
			case 243:
				initialState = 176;
				break;
			case 244:
				initialState = 150;
				break;
			case 245:
				initialState = 8;
				break;
			case 246:
				initialState = 229;
				break;
			case 247:
				initialState = 146;
				break;
			case 248:
				initialState = 255;
				break;
			case 249:
				initialState = 151;
				break;
			case 250:
				initialState = 192;
				break;
			case 251:
				initialState = 79;
				break;
			case 252:
				initialState = 104;
				break;
			case 253:
				initialState = 87;
				break;
			case 254:
				initialState = 68;
				break;
			default:
				initialState = 237;
			}
			// Both running states start from the table value taken away from one byte of the seed,
			// wrapped into 0 to 255.
			int state0 = initialState;
			// Low seed byte. For example, seed 19635 is 0x4CB3, so the low byte is 179; with a
			// starting state of 69 (first character 0), state1 is 110.
			int state1 = (seed & 0xFF) - state0;
			if (state1 < 0)
				state1 += 256;
			// High seed byte. For example, seed 5811 is 0x16B3, so the high byte is 22; with a
			// starting state of 69, 22 - 69 is -47, which wraps to 209.
			int state2 = ((seed & 0xFFFF) >>> 8) - state0;
			if (state2 < 0)
				state2 += 256;
			// Even positions are undone with state1 and odd positions with state2, so each state
			// advances only on its own half of the characters.
			for (int i = 0; i < chars.length; i++) {
				int i2 = i;
				if (i2 % 2 == 0) {
					chars[i] ^= state1;
					// Rotates the 8-bit state right by three and mixes in the character just
					// restored, so each output depends on every earlier character at the same
					// parity. The mask keeps the state within 0 to 255.
					state1 = ((state1 >>> 3 | state1 << 5) ^ chars[i2]) & 0xFF;
				} else {
					chars[i] ^= state2;
					state2 = ((state2 >>> 3 | state2 << 5) ^ chars[i2])
							& 0xFF;
				}
			}
			// Interned and cached, so later calls skip decoding and return the same instance.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
