/*
 * Builds an Icon object from streamed SAX element events, routing each event either to this node
 * or to one active child node at a time. An opening element with the expected name creates the
 * Icon and gives it an id. Each recognised nested element gets a dedicated child node. That child
 * receives every event until it reports itself closed; its parsed value is then copied onto the
 * Icon and the child is dropped. Element and attribute names come from decodeString, which turns
 * one of seven static strings into text on first use and caches the result.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.Icon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Keeps at most one active child in the inherited child field, so all events of one nested element
 * go to a single handler until that element ends.
 */
public class IconNode extends Node {

	/**
	 * Created afresh on each accepted opening element and filled in by endElement; it stays null
	 * until then, so getIcon returns null if no opening element has been seen.
	 */
	Icon icon;
	
	/**
	 * utils is inherited and is passed unchanged to the Icon and to every child node this class
	 * creates, so they all share one helper, including the generateId used for missing ids.
	 */
	public IconNode(Utils p) {
		super.setBodyStore(false);
		utils = p;
	}

	/**
	 * @return  Returns the icon.
	 */
	public Icon getIcon() {
		// Returns the same object that endElement keeps updating, so a caller reading it before
		// the closing element sees only the fields set so far.
		return icon;
	}

	/**
	 * The outer test leads to the else branches only when the name matches the slot 4 string and
	 * isTagClosed() is true; decodeString(-32222, ...) gives slot 4. Every other event is child
	 * work: it is forwarded to the active child or used to pick a new one.
	 */
	@Override
	public void startElement(String qName, Attributes attributes) throws SAXException {
		if (!qName.equalsIgnoreCase(decodeString(-32222, 7060)) || !isTagClosed()) {
			// While a child is active it gets every opening event, including deeper nested ones,
			// so a nested element with a recognised name never replaces it.
			if (child != null) {
				child.startElement(qName, attributes);
				return;
			}
			// Name checks ignore case; a name that matches no branch leaves child null, so that
			// element is ignored by this node.
			if (qName.equalsIgnoreCase(decodeString(-32218, 31298))) {
				child = new HRefNode(utils);
			} else if (qName.equalsIgnoreCase("")) {
				child = new GxXNode(utils);
			} else if (qName.equalsIgnoreCase("")) {
				child = new GxYNode(utils);
			} else if (qName.equalsIgnoreCase("")) {
				child = new GxWNode(utils);
			} else if (qName.equalsIgnoreCase("")) {
				child = new GxHNode(utils);
			} else if (qName.equalsIgnoreCase(decodeString(-32221, 263))) {
				child = new RefreshModeNode(utils);
			} else if (qName.equalsIgnoreCase(decodeString(-32224, -13304))) {
				child = new RefreshIntervalNode(utils);
			} else if (qName.equalsIgnoreCase(decodeString(-32217, -5015))) {
				child = new ViewRefreshModeNode(utils);
			}
			// a newly created child handles its own opening element
			if (child != null) {
				child.startElement(qName, attributes);
			}
		} else if (child == null) {
			// Reached for a matching name with isTagClosed() true and no child. A new Icon
			// replaces any earlier one, so values from a previous element of the same kind are not
			// carried over.
			icon = new Icon(utils);
			// When the attribute named by slot 2 is absent, getValue returns null and a generated
			// id is used instead, so the Icon gets its id from one source or the other.
			String id = attributes.getValue(decodeString(-32220, -18109));
			icon.setId(id != null ? id : utils.generateId());
			// Marks this node open; endElement checks isTagOpen before it will close the node.
			OpenTag();
		} else {
			// A matching name that arrives while a child is active belongs to that child and is
			// forwarded.
			child.startElement(qName, attributes);
		}
	}

	/**
	 * Closing events go first to the active child. Only when no child is active can an event close
	 * this node, and then only if its name matches the slot 3 string and isTagOpen() is true;
	 * decodeString(-32219, ...) gives slot 3.
	 */
	@Override
	public void endElement(String qName) throws SAXException {
		if (child != null) {
			child.endElement(qName);
			// The child may still be inside its own nested elements, so its value is copied only
			// once it reports closed.
			if (child.isTagClosed()) {
				// Each instanceof branch matches one of the child classes created in startElement
				// and copies that child's parsed value through the matching Icon setter. A child
				// of any other type is dropped without copying.
				if (child instanceof HRefNode) {
					HRefNode hRefTnode = (HRefNode) child;
					icon.setHref(hRefTnode.getHRef());
				} else if (child instanceof GxXNode) {
					GxXNode gxXNode = (GxXNode) child;
					icon.setX(gxXNode.getGxX());
				} else if (child instanceof GxYNode) {
					GxYNode gxYNode = (GxYNode) child;
					icon.setY(gxYNode.getGxY());
				} else if (child instanceof GxWNode) {
					GxWNode gxWNode = (GxWNode) child;
					icon.setW(gxWNode.getGxW());
				} else if (child instanceof GxHNode) {
					GxHNode gxHNode = (GxHNode) child;
					icon.setH(gxHNode.getGxH());
				} else if (child instanceof RefreshModeNode) {
					RefreshModeNode refreshModeNode = (RefreshModeNode) child;
					icon.setRefreshMode(refreshModeNode.getRefreshMode());
				} else if (child instanceof RefreshIntervalNode) {
					RefreshIntervalNode refreshIntervalNode = (RefreshIntervalNode) child;
					icon.setRefreshInterval(refreshIntervalNode.getRefreshInterval());
				} else if (child instanceof ViewRefreshModeNode) {
					ViewRefreshModeNode viewRefreshNode = (ViewRefreshModeNode) child;
					icon.setViewRefreshMode(viewRefreshNode.getViewRefreshMode());
				}
			} else {
				// Returning here skips the reset below, so the same child keeps receiving events
				// until its own element ends.
				return;
			}
		} else if (qName.equalsIgnoreCase(decodeString(-32219, 22042)) && isTagOpen()) {
			CloseTag();
		}
		// Clearing child after the copy lets the next nested element choose a new child; this also
		// runs when child was already null.
		child = null;
	}

	/**
	 * Seven entries are filled once by the static block; decodeString reads them by slot and never
	 * writes them.
	 */
	private static final String[] encodedStrings;
	/**
	 * Per-slot cache: an entry stays null until decodeString first handles that slot, and later
	 * calls return the stored string.
	 */
	private static final String[] decodedStrings;
	static {
		// Reads two packed strings in turn and cuts each into chunks. Each chunk is unmasked and
		// stored in the next of the seven cells, so the two strings together must supply at most
		// seven chunks.
		String[] strings = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// This sets only the first chunk length of the first packed string; each later length is
		// read from the packed data itself.
		int chunkLength = 4;
		// Starts at -1 because the loop increments position before each read, which also skips the
		// length char that precedes every chunk after the first.
		int position = -1;
		// -1 while reading the first packed string, 0 while reading the second
		int phase = -1;
		while (true) {
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			char[] cs = chunk.toCharArray();
			int index = 0;
			do {
				int key;
				// The key is chosen by index % 7, so the mask pattern repeats every seven
				// characters and restarts at index 0 for each chunk.
				switch (index % 7) {
					case 0:
						key = 74;
						break;
					case 1:
						key = 60;
						break;
					case 2:
						key = 97;
						break;
					case 3:
						key = 85;
						break;
					case 4:
						key = 12;
						break;
					case 5:
						key = 125;
						break;
					default:
						key = 126;
						break;
				}
				// Each char is XORed with 82 ^ key rather than with key itself; at index 0 that is
				// 82 ^ 74 = 24.
				cs[index] = (char) (cs[index] ^ (82 ^ key));
				index++;
			} while (index < cs.length);
			// Interning makes each stored string the canonical instance.
			strings[count++] = new String(cs).intern();
			// Moves past the chunk to the char that holds the next chunk's length.
			position += chunkLength;
			if (position < packedLength) {
				// each further chunk is preceded by its length
				chunkLength = packed.charAt(position);
				continue;
			}
			// The loop ends once the second packed string (phase 0) is used up; after the first
			// one it switches to the second.
			if (phase == 0)
				break;
			packed = "";
			packedLength = packed.length();
			// The second packed string starts with an 11-char chunk.
			chunkLength = 11;
			position = -1;
			phase = 0;
		}
		encodedStrings = strings;
		// Same size as encodedStrings, so each slot has its own cache cell.
		decodedStrings = new String[7];
	}

	/**
	 * Maps index to a slot with (index ^ 0xffff8226) & 0xffff. For example, -32222 is 0xFFFF8222,
	 * and the XOR leaves 4. The seven indexes used in this class map to slots 0 to 6, one each. A
	 * slot's text is worked out on its first request and cached.
	 */
	private static String decodeString(int index, int key) {
		// Any index whose slot falls outside 0 to 6 makes the array lookups below throw
		// ArrayIndexOutOfBoundsException.
		int slot = (index ^ 0xffff8226) & 0xffff;
		if (decodedStrings[slot] == null) {
			char[] cs = encodedStrings[slot].toCharArray();
			int tableValue;
			// The low byte of the first stored char selects a seed from this table, with default
			// covering 255. The seed therefore depends on the stored text and not on the key
			// argument.
			switch (cs[0] & 0xff) {
				case 0:
					tableValue = 140;
					break;
				case 1:
					tableValue = 128;
					break;
				case 2:
					tableValue = 56;
					break;
				case 3:
					tableValue = 214;
					break;
				case 4:
					tableValue = 202;
					break;
				case 5:
					tableValue = 210;
					break;
				case 6:
					tableValue = 253;
					break;
				case 7:
					tableValue = 43;
					break;
				case 8:
					tableValue = 176;
					break;
				case 9:
					tableValue = 114;
					break;
				case 10:
					tableValue = 171;
					break;
				case 11:
					tableValue = 13;
					break;
				case 12:
					tableValue = 137;
					break;
				case 13:
					tableValue = 88;
					break;
				case 14:
					tableValue = 97;
					break;
				case 15:
					tableValue = 53;
					break;
				case 16:
					tableValue = 16;
					break;
				case 17:
					tableValue = 250;
					break;
				case 18:
					tableValue = 38;
					break;
				case 19:
					tableValue = 48;
					break;
				case 20:
					tableValue = 126;
					break;
				case 21:
					tableValue = 49;
					break;
				case 22:
					tableValue = 80;
					break;
				case 23:
					tableValue = 64;
					break;
				case 24:
					tableValue = 180;
					break;
				case 25:
					tableValue = 237;
					break;
				case 26:
					tableValue = 26;
					break;
				case 27:
					tableValue = 113;
					break;
				case 28:
					tableValue = 199;
					break;
				case 29:
					tableValue = 11;
					break;
				case 30:
					tableValue = 187;
					break;
				case 31:
					tableValue = 196;
					break;
				case 32:
					tableValue = 229;
					break;
				case 33:
					tableValue = 59;
					break;
				case 34:
					tableValue = 161;
					break;
				case 35:
					tableValue = 182;
					break;
				case 36:
					tableValue = 178;
					break;
				case 37:
					tableValue = 86;
					break;
				case 38:
					tableValue = 112;
					break;
				case 39:
					tableValue = 186;
					break;
				case 40:
					tableValue = 228;
					break;
				case 41:
					tableValue = 192;
					break;
				case 42:
					tableValue = 78;
					break;
				case 43:
					tableValue = 233;
					break;
				case 44:
					tableValue = 245;
					break;
				case 45:
					tableValue = 63;
					break;
				case 46:
					tableValue = 41;
					break;
				case 47:
					tableValue = 101;
					break;
				case 48:
					tableValue = 52;
					break;
				case 49:
					tableValue = 81;
					break;
				case 50:
					tableValue = 50;
					break;
				case 51:
					tableValue = 194;
					break;
				case 52:
					tableValue = 37;
					break;
				case 53:
					tableValue = 76;
					break;
				case 54:
					tableValue = 162;
					break;
				case 55:
					tableValue = 85;
					break;
				case 56:
					tableValue = 94;
					break;
				case 57:
					tableValue = 61;
					break;
				case 58:
					tableValue = 122;
					break;
				case 59:
					tableValue = 190;
					break;
				case 60:
					tableValue = 93;
					break;
				case 61:
					tableValue = 65;
					break;
				case 62:
					tableValue = 201;
					break;
				case 63:
					tableValue = 168;
					break;
				case 64:
					tableValue = 39;
					break;
				case 65:
					tableValue = 3;
					break;
				case 66:
					tableValue = 24;
					break;
				case 67:
					tableValue = 92;
					break;
				case 68:
					tableValue = 219;
					break;
				case 69:
					tableValue = 84;
					break;
				case 70:
					tableValue = 71;
					break;
				case 71:
					tableValue = 231;
					break;
				case 72:
					tableValue = 164;
					break;
				case 73:
					tableValue = 51;
					break;
				case 74:
					tableValue = 179;
					break;
				case 75:
					tableValue = 133;
					break;
				case 76:
					tableValue = 165;
					break;
				case 77:
					tableValue = 221;
					break;
				case 78:
					tableValue = 23;
					break;
				case 79:
					tableValue = 145;
					break;
				case 80:
					tableValue = 160;
					break;
				case 81:
					tableValue = 222;
					break;
				case 82:
					tableValue = 108;
					break;
				case 83:
					tableValue = 25;
					break;
				case 84:
					tableValue = 172;
					break;
				case 85:
					tableValue = 224;
					break;
				case 86:
					tableValue = 30;
					break;
				case 87:
					tableValue = 111;
					break;
				case 88:
					tableValue = 19;
					break;
				case 89:
					tableValue = 203;
					break;
				case 90:
					tableValue = 20;
					break;
				case 91:
					tableValue = 255;
					break;
				case 92:
					tableValue = 99;
					break;
				case 93:
					tableValue = 225;
					break;
				case 94:
					tableValue = 230;
					break;
				case 95:
					tableValue = 70;
					break;
				case 96:
					tableValue = 83;
					break;
				case 97:
					tableValue = 218;
					break;
				case 98:
					tableValue = 213;
					break;
				case 99:
					tableValue = 155;
					break;
				case 100:
					tableValue = 248;
					break;
				case 101:
					tableValue = 87;
					break;
				case 102:
					tableValue = 148;
					break;
				case 103:
					tableValue = 116;
					break;
				case 104:
					tableValue = 10;
					break;
				case 105:
					tableValue = 189;
					break;
				case 106:
					tableValue = 95;
					break;
				case 107:
					tableValue = 208;
					break;
				case 108:
					tableValue = 98;
					break;
				case 109:
					tableValue = 150;
					break;
				case 110:
					tableValue = 33;
					break;
				case 111:
					tableValue = 118;
					break;
				case 112:
					tableValue = 90;
					break;
				case 113:
					tableValue = 139;
					break;
				case 114:
					tableValue = 29;
					break;
				case 115:
					tableValue = 55;
					break;
				case 116:
					tableValue = 206;
					break;
				case 117:
					tableValue = 58;
					break;
				case 118:
					tableValue = 82;
					break;
				case 119:
					tableValue = 74;
					break;
				case 120:
					tableValue = 254;
					break;
				case 121:
					tableValue = 246;
					break;
				case 122:
					tableValue = 216;
					break;
				case 123:
					tableValue = 34;
					break;
				case 124:
					tableValue = 239;
					break;
				case 125:
					tableValue = 215;
					break;
				case 126:
					tableValue = 240;
					break;
				case 127:
					tableValue = 226;
					break;
				case 128:
					tableValue = 75;
					break;
				case 129:
					tableValue = 106;
					break;
				case 130:
					tableValue = 2;
					break;
				case 131:
					tableValue = 243;
					break;
				case 132:
					tableValue = 195;
					break;
				case 133:
					tableValue = 132;
					break;
				case 134:
					tableValue = 181;
					break;
				case 135:
					tableValue = 1;
					break;
				case 136:
					tableValue = 159;
					break;
				case 137:
					tableValue = 42;
					break;
				case 138:
					tableValue = 142;
					break;
				case 139:
					tableValue = 131;
					break;
				case 140:
					tableValue = 141;
					break;
				case 141:
					tableValue = 144;
					break;
				case 142:
					tableValue = 79;
					break;
				case 143:
					tableValue = 234;
					break;
				case 144:
					tableValue = 129;
					break;
				case 145:
					tableValue = 212;
					break;
				case 146:
					tableValue = 166;
					break;
				case 147:
					tableValue = 152;
					break;
				case 148:
					tableValue = 209;
					break;
				case 149:
					tableValue = 62;
					break;
				case 150:
					tableValue = 197;
					break;
				case 151:
					tableValue = 127;
					break;
				case 152:
					tableValue = 73;
					break;
				case 153:
					tableValue = 40;
					break;
				case 154:
					tableValue = 47;
					break;
				case 155:
					tableValue = 35;
					break;
				case 156:
					tableValue = 149;
					break;
				case 157:
					tableValue = 207;
					break;
				case 158:
					tableValue = 204;
					break;
				case 159:
					tableValue = 175;
					break;
				case 160:
					tableValue = 12;
					break;
				case 161:
					tableValue = 138;
					break;
				case 162:
					tableValue = 124;
					break;
				case 163:
					tableValue = 107;
					break;
				case 164:
					tableValue = 169;
					break;
				case 165:
					tableValue = 21;
					break;
				case 166:
					tableValue = 91;
					break;
				case 167:
					tableValue = 9;
					break;
				case 168:
					tableValue = 72;
					break;
				case 169:
					tableValue = 249;
					break;
				case 170:
					tableValue = 102;
					break;
				case 171:
					tableValue = 227;
					break;
				case 172:
					tableValue = 125;
					break;
				case 173:
					tableValue = 7;
					break;
				case 174:
					tableValue = 6;
					break;
				case 175:
					tableValue = 66;
					break;
				case 176:
					tableValue = 170;
					break;
				case 177:
					tableValue = 151;
					break;
				case 178:
					tableValue = 96;
					break;
				case 179:
					tableValue = 188;
					break;
				case 180:
					tableValue = 103;
					break;
				case 181:
					tableValue = 153;
					break;
				case 182:
					tableValue = 100;
					break;
				case 183:
					tableValue = 252;
					break;
				case 184:
					tableValue = 235;
					break;
				case 185:
					tableValue = 242;
					break;
				case 186:
					tableValue = 4;
					break;
				case 187:
					tableValue = 134;
					break;
				case 188:
					tableValue = 143;
					break;
				case 189:
					tableValue = 5;
					break;
				case 190:
					tableValue = 193;
					break;
				case 191:
					tableValue = 104;
					break;
				case 192:
					tableValue = 236;
					break;
				case 193:
					tableValue = 238;
					break;
				case 194:
					tableValue = 46;
					break;
				case 195:
					tableValue = 17;
					break;
				case 196:
					tableValue = 31;
					break;
				case 197:
					tableValue = 8;
					break;
				case 198:
					tableValue = 28;
					break;
				case 199:
					tableValue = 223;
					break;
				case 200:
					tableValue = 15;
					break;
				case 201:
					tableValue = 18;
					break;
				case 202:
					tableValue = 105;
					break;
				case 203:
					tableValue = 109;
					break;
				case 204:
					tableValue = 32;
					break;
				case 205:
					tableValue = 156;
					break;
				case 206:
					tableValue = 147;
					break;
				case 207:
					tableValue = 220;
					break;
				case 208:
					tableValue = 44;
					break;
				case 209:
					tableValue = 77;
					break;
				case 210:
					tableValue = 183;
					break;
				case 211:
					tableValue = 119;
					break;
				case 212:
					tableValue = 244;
					break;
				case 213:
					tableValue = 69;
					break;
				case 214:
					tableValue = 135;
					break;
				case 215:
					tableValue = 198;
					break;
				case 216:
					tableValue = 217;
					break;
				case 217:
					tableValue = 45;
					break;
				case 218:
					tableValue = 163;
					break;
				case 219:
					tableValue = 115;
					break;
				case 220:
					tableValue = 185;
					break;
				case 221:
					tableValue = 57;
					break;
				case 222:
					tableValue = 130;
					break;
				case 223:
					tableValue = 205;
					break;
				case 224:
					tableValue = 89;
					break;
				case 225:
					tableValue = 68;
					break;
				case 226:
					tableValue = 177;
					break;
				case 227:
					tableValue = 36;
					break;
				case 228:
					tableValue = 191;
					break;
				case 229:
					tableValue = 14;
					break;
				case 230:
					tableValue = 27;
					break;
				case 231:
					tableValue = 123;
					break;
				case 232:
					tableValue = 54;
					break;
				case 233:
					tableValue = 158;
					break;
				case 234:
					tableValue = 136;
					break;
				case 235:
					tableValue = 22;
					break;
				case 236:
					tableValue = 211;
					break;
				case 237:
					tableValue = 60;
					break;
				case 238:
					tableValue = 167;
					break;
				case 239:
					tableValue = 241;
					break;
				case 240:
					tableValue = 117;
					break;
				case 241:
					tableValue = 154;
					break;
				case 242:
					tableValue = 157;
					break;
				case 243:
					tableValue = 67;
					break;
				case 244:
					tableValue = 184;
					break;
				case 245:
					tableValue = 120;
					break;
				case 246:
					tableValue = 251;
					break;
				case 247:
					tableValue = 146;
					break;
				case 248:
					tableValue = 232;
					break;
				case 249:
					tableValue = 121;
					break;
				case 250:
					tableValue = 110;
					break;
				case 251:
					tableValue = 200;
					break;
				case 252:
					tableValue = 0;
					break;
				case 253:
					tableValue = 173;
					break;
				case 254:
					tableValue = 247;
					break;
				default:
					tableValue = 174;
					break;
			}
			int seed = tableValue;
			// The key's low byte drives even positions and its second byte drives odd ones, each
			// minus the seed and wrapped into 0 to 255. For key 7060 (0x1B94), evenKey starts at
			// 148 minus the seed and oddKey at 27 minus the seed, plus 256 if negative.
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0)
				evenKey += 256;
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0)
				oddKey += 256;
			// Two running keys alternate over the chars, so even and odd positions are unmasked
			// independently.
			for (int n = 0; n < cs.length; n++) {
				if (n % 2 == 0) {
					cs[n] = (char) (cs[n] ^ evenKey);
					// & binds tighter than ^, so the rotation is masked to eight bits before the
					// XOR with the char just produced. For example, evenKey 3 rotates to 96 | 0 =
					// 96. Each key depends on all earlier output at its parity, so the chars must
					// be handled in order.
					evenKey = 255 & (evenKey << 5 | evenKey >>> 3) ^ cs[n];
				} else {
					cs[n] = (char) (cs[n] ^ oddKey);
					oddKey = 255 & (oddKey << 5 | oddKey >>> 3) ^ cs[n];
				}
			}
			// Later calls for this slot return the cached string without rerunning the loop,
			// whatever key they pass.
			decodedStrings[slot] = new String(cs).intern();
		}
		return decodedStrings[slot];
	}
}
