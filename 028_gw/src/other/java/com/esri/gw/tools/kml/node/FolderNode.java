/*
 * Builds a folder-level feature from streaming SAX events. startElement opens this node on its own
 * tag. For each recognised child element it then creates a matching node and routes every later
 * start and end event to it until that child reports closed. endElement copies the child's result
 * into this container (name, visibility, styles, time primitives, nested features) and clears the
 * child so the next element can start another. Element names are not literals: decrypt unmasks
 * them from a table built once in the static initializer and caches each result, and a nested
 * FolderNode handles deeper levels by forwarding events the same way.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FolderNode extends ContainerNode {

	/**
	 * Keeps the shared Utils so that each child node created later, and the id generated on open,
	 * use the same instance.
	 */
	public FolderNode(final Utils utils) {
		super(utils);
		setBodyStore(false);
		this.utils = utils;
	}

	/**
	 * The open check runs before the child dispatch, so the first matching tag seen while this
	 * node is closed opens it. The same tag arriving later, while this node is open and has no
	 * active child, creates a nested FolderNode instead.
	 */
	@Override
	public void startElement(final String qName, final Attributes attrs)
			throws SAXException {
		try {
			// Uses the same decrypt arguments as the nested-folder branch below, so both compare
			// against one tag name; the branch only fires while isTagClosed reports true and no
			// child is active.
			if (qName.equalsIgnoreCase(decrypt(3547, -978)) && isTagClosed()) {
				if (childNode == null) {
					setId(utils.generateId());
					OpenTag();
					return;
				}
			}

			// A new child is chosen only when none is active; while one exists, every start event
			// goes straight to it, whatever its name.
			if (childNode == null) {

				// Each branch maps one tag name to one node type; a name matching no branch leaves
				// childNode null, and the element is ignored at this level.
				if (qName.equalsIgnoreCase(decrypt(3551, -24))) {
					childNode = new NameNode(utils);
				}

				else if (qName.equalsIgnoreCase(decrypt(3537, -22160)))
					childNode = new VisibilityNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3548, -31769)))
					childNode = new OpenNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3540, 24486)))
					childNode = new AddressNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3539, 3537)))
					childNode = new PhoneNumberNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3546, -25873)))
					childNode = new SnippetNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3535, 5785)))
					childNode = new DescriptionNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3542, -446)))
					childNode = new LookAtNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3534, -11677)))
					childNode = new TimeSpanNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3550, -31500)))
					childNode = new TimeStampNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3530, 15316)))
					childNode = new StyleUrlNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3528, -17252)))
					childNode = new StyleMapNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3549, 14026)))
					childNode = new StyleNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3531, 17741)))
					childNode = new RegionNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3544, 32467)))
					childNode = new ExtendedDataNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3543, 21130))) {
					childNode = new PlacemarkNode(utils);
				} else if (qName.equalsIgnoreCase(decrypt(3541, -17047))) {
					childNode = new GroundOverlayNode(utils);
				} else if (qName.equalsIgnoreCase(decrypt(3538, 15754)))
					childNode = new ScreenOverlayNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3529, 14865)))
					childNode = new NetworkLinkNode(utils);

				else if (qName.equalsIgnoreCase(decrypt(3536, 17480)))
					childNode = new DocumentNode(utils);

				// a nested folder gets its own node
				else if (qName.equalsIgnoreCase(decrypt(3547, -978)))
					childNode = new FolderNode(utils);
			}
			// Forwards the same event that created the child, so a new child sees its own opening
			// element and can open itself.
			if (childNode != null)
				childNode.startElement(qName, attrs);

		} catch (final SAXException e) {
			// Rethrows the SAX exception unchanged, so parse errors from children reach the SAX
			// caller as they are.
			throw e;
		}
	}

	/**
	 * While a child is active, end events go to it first, and its result is copied in only after
	 * it reports closed. With no active child, the decrypt(3545, -16721) name closes this node,
	 * but only if it is currently open.
	 */
	@Override
	public void endElement(final String qName) throws SAXException {
		try {
			if (childNode != null) {
				childNode.endElement(qName);

				// Checked after forwarding, so the event that closes the child is the one that
				// triggers copying its data into this node.
				if (childNode.isTagClosed()) {
					if (childNode instanceof NameNode)
						setName(((NameNode) childNode).getName());
					else if (childNode instanceof VisibilityNode)
						setVisibility(((VisibilityNode) childNode).getVisibility());
					else if (childNode instanceof OpenNode)
						setOpen(((OpenNode) childNode).getOpen());
					else if (childNode instanceof AddressNode)
						setAddress(((AddressNode) childNode).getAddress());
					else if (childNode instanceof PhoneNumberNode)
						setPhoneNumber(((PhoneNumberNode) childNode).getPhoneNumber());
					else if (childNode instanceof SnippetNode)
						setSnippet(((SnippetNode) childNode).getSnippet());
					else if (childNode instanceof DescriptionNode)
						setDescription(((DescriptionNode) childNode).getDescription());
					else if (childNode instanceof LookAtNode)
						setLookAt(((LookAtNode) childNode));
					else if (childNode instanceof TimeSpanNode)
						setTimePrimitive(((TimeSpanNode) childNode));
					else if (childNode instanceof TimeStampNode)
						setTimePrimitive(((TimeStampNode) childNode));
					else if (childNode instanceof StyleUrlNode)
						setStyleUrl(((StyleUrlNode) childNode).getStyleUrl());
					else if (childNode instanceof StyleMapNode) {
						// An inline style or style map is registered as a selector and also
						// becomes this node's style URL through its id, so it overrides any
						// earlier styleUrl child.
						addStyleSelector(((StyleMapNode) childNode).getStyleMap());
						setStyleUrl(((StyleMapNode) childNode).getStyleMap().getId());
					} else if (childNode instanceof StyleNode) {
						addStyleSelector(((StyleNode) childNode).getStyle());
						setStyleUrl(((StyleNode) childNode).getStyle().getId());
					} else if (childNode instanceof RegionNode)
						setRegion(((RegionNode) childNode).getRegion());
					else if (childNode instanceof ExtendedDataNode)
						setExtendedData(((ExtendedDataNode) childNode));

					else if (childNode instanceof PlacemarkNode) {
						// Placemark and network-link nodes contribute their built objects, while
						// overlay, document and folder nodes are added as nodes themselves.
						addFeature(((PlacemarkNode) childNode).getPlacemark());

					} else if (childNode instanceof GroundOverlayNode) {
						addFeature(((GroundOverlayNode) childNode));
					}

					else if (childNode instanceof ScreenOverlayNode)
						addFeature(((ScreenOverlayNode) childNode));

					else if (childNode instanceof NetworkLinkNode)
						addFeature(((NetworkLinkNode) childNode).getNetworkLink());

					else if (childNode instanceof DocumentNode) {
						// Document and folder children are linked back to this node as parent
						// after being added as features.
						final DocumentNode dn = (DocumentNode) childNode;
						addFeature(dn);
						dn.setParent(this);
					}

					else if (childNode instanceof FolderNode) {
						final FolderNode fn = (FolderNode) childNode;
						addFeature(fn);
						fn.setParent(this);
					}
					// Clearing the child lets the next start element select a new one; if a child
					// never reports closed, every later event stays routed to it.
					childNode = null;
				}
			} else if (qName.equalsIgnoreCase(decrypt(3545, -16721))
					&& isTagOpen())
				CloseTag();
		} catch (final SAXException e) {
			throw e;
		}
	}

	/**
	 * Holds the segments produced by the static initializer, indexed by the value decrypt derives
	 * from its first argument.
	 */
	private static final String[] encodedStrings2;
	/**
	 * Lazily filled cache of decoded names, one slot per index; a slot stays null until its first
	 * decrypt call.
	 */
	private static final String[] decodedCache = new String[22];

	// The packed tables hold length-prefixed segments; each segment is
	// unmasked with a part key combined with a per-position key.
	static {
		// The 22 slots must cover every index decrypt can compute: the shown calls map to indices
		// 0 through 21.
		final String[] strings = new String[22];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first segment length is fixed at 7. After that, each segment's length is read from
		// the char that follows the previous segment.
		int segmentLength = 7;
		int pos = -1;
		int partKey = 52;
		boolean secondPart = false;
		// The loop ends only after the second packed part has been consumed. Each pass reads one
		// segment, unmasks it and appends it to strings.
		while (true) {
			pos++;
			final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int ci = 0;
			do {
				int positionKey;
				// Position keys repeat with period 7, so char ci and char ci+7 of a segment share
				// the same position key.
				switch (ci % 7) {
				case 0: positionKey = 35; break;
				case 1: positionKey = 20; break;
				case 2: positionKey = 92; break;
				case 3: positionKey = 23; break;
				case 4: positionKey = 91; break;
				case 5: positionKey = 31; break;
				default: positionKey = 107; break;
				}
				// The effective mask per char is partKey XOR positionKey. For example, partKey 52
				// with position key 35 gives 52 ^ 35 = 23.
				chars[ci] = (char) (chars[ci] ^ (partKey ^ positionKey));
				ci++;
			} while (ci < chars.length);
			strings[count++] = new String(chars).intern();
			// Moves pos onto the length char for the next segment; the pos++ at the top of the
			// loop then steps past it.
			pos += segmentLength;
			// Any chars left in the current part mean another segment follows, and its length is
			// the char at pos.
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			// The second part has the same layout but starts with segment length 8 and part key
			// 18.
			if (secondPart)
				break;
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			segmentLength = 8;
			pos = -1;
			partKey = 18;
		}
		encodedStrings2 = strings;
	}

	/**
	 * Maps the first argument to a table index and unmasks that entry with a key derived from seed
	 * and the entry's own first char. The result is cached, so later calls with the same index
	 * return the cached string whatever seed they pass.
	 */
	private static String decrypt(int i, int seed) {
  		// XOR with 0xDDA (3546) turns the call-site constants into small indices. For example,
  		// 3547 gives 1, 3546 gives 0, 3551 gives 5, and 3528 gives 18.
  		int j = ((i ^ 0xDDA) & 0xFFFF);

  		// Decoding happens only on the first request for an index; the cached entry is returned on
  		// every later call.
  		if (decodedCache[j] == null) {
  			final char[] data = encodedStrings2[j].toCharArray();
  			int _val;
  			// The first char's low byte selects a key from a fixed 256-entry table. The first char
  			// is itself unmasked afterwards, since the loop starts at 0.
  			switch (((int) (data[0]) & 0xFF)) {
  			case 0: _val = 119; break;
  			case 1: _val = 209; break;
  			case 2: _val = 184; break;
  			case 3: _val = 168; break;
  			case 4: _val = 65; break;
  			case 5: _val = 109; break;
  			case 6: _val = 84; break;
  			case 7: _val = 50; break;
  			case 8: _val = 7; break;
  			case 9: _val = 67; break;
  			case 10: _val = 194; break;
  			case 11: _val = 78; break;
  			case 12: _val = 111; break;
  			case 13: _val = 100; break;
  			case 14: _val = 156; break;
  			case 15: _val = 167; break;
  			case 16: _val = 172; break;
  			case 17: _val = 115; break;
  			case 18: _val = 56; break;
  			case 19: _val = 47; break;
  			case 20: _val = 82; break;
  			case 21: _val = 133; break;
  			case 22: _val = 231; break;
  			case 23: _val = 151; break;
  			case 24: _val = 41; break;
  			case 25: _val = 232; break;
  			case 26: _val = 150; break;
  			case 27: _val = 163; break;
  			case 28: _val = 217; break;
  			case 29: _val = 46; break;
  			case 30: _val = 88; break;
  			case 31: _val = 26; break;
  			case 32: _val = 197; break;
  			case 33: _val = 14; break;
  			case 34: _val = 118; break;
  			case 35: _val = 158; break;
  			case 36: _val = 173; break;
  			case 37: _val = 183; break;
  			case 38: _val = 234; break;
  			case 39: _val = 206; break;
  			case 40: _val = 213; break;
  			case 41: _val = 112; break;
  			case 42: _val = 2; break;
  			case 43: _val = 142; break;
  			case 44: _val = 254; break;
  			case 45: _val = 190; break;
  			case 46: _val = 101; break;
  			case 47: _val = 229; break;
  			case 48: _val = 245; break;
  			case 49: _val = 74; break;
  			case 50: _val = 44; break;
  			case 51: _val = 143; break;
  			case 52: _val = 162; break;
  			case 53: _val = 64; break;
  			case 54: _val = 9; break;
  			case 55: _val = 70; break;
  			case 56: _val = 91; break;
  			case 57: _val = 207; break;
  			case 58: _val = 146; break;
  			case 59: _val = 8; break;
  			case 60: _val = 238; break;
  			case 61: _val = 149; break;
  			case 62: _val = 34; break;
  			case 63: _val = 169; break;
  			case 64: _val = 71; break;
  			case 65: _val = 145; break;
  			case 66: _val = 243; break;
  			case 67: _val = 110; break;
  			case 68: _val = 55; break;
  			case 69: _val = 134; break;
  			case 70: _val = 202; break;
  			case 71: _val = 179; break;
  			case 72: _val = 170; break;
  			case 73: _val = 122; break;
  			case 74: _val = 72; break;
  			case 75: _val = 29; break;
  			case 76: _val = 12; break;
  			case 77: _val = 66; break;
  			case 78: _val = 200; break;
  			case 79: _val = 16; break;
  			case 80: _val = 191; break;
  			case 81: _val = 240; break;
  			case 82: _val = 129; break;
  			case 83: _val = 25; break;
  			case 84: _val = 135; break;
  			case 85: _val = 62; break;
  			case 86: _val = 99; break;
  			case 87: _val = 103; break;
  			case 88: _val = 230; break;
  			case 89: _val = 219; break;
  			case 90: _val = 61; break;
  			case 91: _val = 107; break;
  			case 92: _val = 138; break;
  			case 93: _val = 166; break;
  			case 94: _val = 244; break;
  			case 95: _val = 45; break;
  			case 96: _val = 139; break;
  			case 97: _val = 17; break;
  			case 98: _val = 117; break;
  			case 99: _val = 20; break;
  			case 100: _val = 208; break;
  			case 101: _val = 13; break;
  			case 102: _val = 102; break;
  			case 103: _val = 204; break;
  			case 104: _val = 188; break;
  			case 105: _val = 98; break;
  			case 106: _val = 79; break;
  			case 107: _val = 226; break;
  			case 108: _val = 181; break;
  			case 109: _val = 147; break;
  			case 110: _val = 210; break;
  			case 111: _val = 30; break;
  			case 112: _val = 196; break;
  			case 113: _val = 128; break;
  			case 114: _val = 218; break;
  			case 115: _val = 198; break;
  			case 116: _val = 241; break;
  			case 117: _val = 97; break;
  			case 118: _val = 76; break;
  			case 119: _val = 152; break;
  			case 120: _val = 81; break;
  			case 121: _val = 221; break;
  			case 122: _val = 6; break;
  			case 123: _val = 174; break;
  			case 124: _val = 175; break;
  			case 125: _val = 159; break;
  			case 126: _val = 24; break;
  			case 127: _val = 3; break;
  			case 128: _val = 73; break;
  			case 129: _val = 28; break;
  			case 130: _val = 96; break;
  			case 131: _val = 250; break;
  			case 132: _val = 19; break;
  			case 133: _val = 239; break;
  			case 134: _val = 15; break;
  			case 135: _val = 192; break;
  			case 136: _val = 114; break;
  			case 137: _val = 124; break;
  			case 138: _val = 176; break;
  			case 139: _val = 214; break;
  			case 140: _val = 31; break;
  			case 141: _val = 189; break;
  			case 142: _val = 5; break;
  			case 143: _val = 253; break;
  			case 144: _val = 105; break;
  			case 145: _val = 127; break;
  			case 146: _val = 11; break;
  			case 147: _val = 193; break;
  			case 148: _val = 51; break;
  			case 149: _val = 120; break;
  			case 150: _val = 32; break;
  			case 151: _val = 93; break;
  			case 152: _val = 157; break;
  			case 153: _val = 10; break;
  			case 154: _val = 155; break;
  			case 155: _val = 69; break;
  			case 156: _val = 75; break;
  			case 157: _val = 141; break;
  			case 158: _val = 248; break;
  			case 159: _val = 18; break;
  			case 160: _val = 126; break;
  			case 161: _val = 182; break;
  			case 162: _val = 161; break;
  			case 163: _val = 216; break;
  			case 164: _val = 148; break;
  			case 165: _val = 153; break;
  			case 166: _val = 90; break;
  			case 167: _val = 60; break;
  			case 168: _val = 237; break;
  			case 169: _val = 247; break;
  			case 170: _val = 77; break;
  			case 171: _val = 199; break;
  			case 172: _val = 106; break;
  			case 173: _val = 212; break;
  			case 174: _val = 205; break;
  			case 175: _val = 53; break;
  			case 176: _val = 42; break;
  			case 177: _val = 80; break;
  			case 178: _val = 203; break;
  			case 179: _val = 22; break;
  			case 180: _val = 4; break;
  			case 181: _val = 251; break;
  			case 182: _val = 223; break;
  			case 183: _val = 195; break;
  			case 184: _val = 249; break;
  			case 185: _val = 43; break;
  			case 186: _val = 0; break;
  			case 187: _val = 171; break;
  			case 188: _val = 228; break;
  			case 189: _val = 233; break;
  			case 190: _val = 104; break;
  			case 191: _val = 39; break;
  			case 192: _val = 137; break;
  			case 193: _val = 63; break;
  			case 194: _val = 154; break;
  			case 195: _val = 21; break;
  			case 196: _val = 95; break;
  			case 197: _val = 185; break;
  			case 198: _val = 131; break;
  			case 199: _val = 52; break;
  			case 200: _val = 54; break;
  			case 201: _val = 1; break;
  			case 202: _val = 130; break;
  			case 203: _val = 86; break;
  			case 204: _val = 225; break;
  			case 205: _val = 89; break;
  			case 206: _val = 178; break;
  			case 207: _val = 113; break;
  			case 208: _val = 94; break;
  			case 209: _val = 177; break;
  			case 210: _val = 140; break;
  			case 211: _val = 242; break;
  			case 212: _val = 246; break;
  			case 213: _val = 40; break;
  			case 214: _val = 136; break;
  			case 215: _val = 255; break;
  			case 216: _val = 92; break;
  			case 217: _val = 164; break;
  			case 218: _val = 33; break;
  			case 219: _val = 224; break;
  			case 220: _val = 144; break;
  			case 221: _val = 38; break;
  			case 222: _val = 121; break;
  			case 223: _val = 165; break;
  			case 224: _val = 220; break;
  			case 225: _val = 211; break;
  			case 226: _val = 35; break;
  			case 227: _val = 215; break;
  			case 228: _val = 187; break;
  			case 229: _val = 57; break;
  			case 230: _val = 85; break;
  			case 231: _val = 186; break;
  			case 232: _val = 222; break;
  			case 233: _val = 58; break;
  			case 234: _val = 125; break;
  			case 235: _val = 49; break;
  			case 236: _val = 201; break;
  			case 237: _val = 59; break;
  			case 238: _val = 36; break;
  			case 239: _val = 160; break;
  			case 240: _val = 252; break;
  			case 241: _val = 123; break;
  			case 242: _val = 116; break;
  			case 243: _val = 132; break;
  			case 244: _val = 227; break;
  			case 245: _val = 180; break;
  			case 246: _val = 27; break;
  			case 247: _val = 37; break;
  			case 248: _val = 68; break;
  			case 249: _val = 83; break;
  			case 250: _val = 23; break;
  			case 251: _val = 235; break;
  			case 252: _val = 48; break;
  			case 253: _val = 87; break;
  			case 254: _val = 236; break;
  			default: _val = 108; break;
  			}
  			// Seed bytes minus the table key, taken modulo 256, give the two starting masks. For
  			// seed -978 (0xFC2E as 16 bits), the low byte is 46 and the high byte is 252.
  			int tableKey = _val;
  			// even positions are unmasked from the low seed byte, odd ones from the high byte
  			int currentMask = (seed & 0xFF) - tableKey;
  			// A negative difference is wrapped back into 0–255. For example, 46 minus a key of 50
  			// gives -4, which becomes 252.
  			if (currentMask < 0) currentMask += 256;
  			int prevMask = ((seed & 0xFFFF) >>> 8) - tableKey;
  			if (prevMask < 0) prevMask += 256;
  			// Even and odd positions keep separate mask chains, so each chain depends only on the
  			// chars at its own parity.
  			for (int ci=0; ci<data.length; ci++) {
  	  			if (ci%2==0) {
	  	  			data[ci] ^= currentMask;
	  	  			// The mask is rotated right by 3 within 8 bits and mixed with the char just
	  	  			// unmasked. Each following even char therefore depends on every earlier even
	  	  			// char's decoded value.
	  	  			currentMask = ((currentMask >>> 3 | currentMask << 5) ^ data[ci]) & 0xFF;
  	  			} else {
	  	  			data[ci] ^= prevMask;
	  	  			prevMask = ((prevMask >>> 3 | prevMask << 5) ^ data[ci]) & 0xFF;
  	  			}
  			}
  			// The interned result is stored so that the switch and the loop run once per index.
  			decodedCache[j] = new String(data).intern();
  		}
  		// The returned string is compared with equalsIgnoreCase by the callers, so the letter case
  		// of the decoded name does not matter for matching.
  		return decodedCache[j];
  	}

}
