package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.object.NetworkLink;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NetworkLinkNode extends Node {

	NetworkLink networkLink;

	public NetworkLinkNode(Utils utils) {
		super.setBodyStore(false);
		this.utils = utils;

	}

	public NetworkLink getNetworkLink() {
		return networkLink;
	}

	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		
		if (name.equalsIgnoreCase(decodeString(14208, 350)) && isTagClosed() && child == null) {
			networkLink = new NetworkLink(utils);
            networkLink.setId(utils.generateId());
			OpenTag();
			return;
		}

		// no child handler yet: pick one by the tag name
		if (child == null) {
			if (name.equalsIgnoreCase(decodeString(14217, 6209))) {
				child = new NameNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14234, 20016))) {
				child = new VisibilityNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14212, -32352))) {
				child = new OpenNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14214, 562))) {
				child = new AddressNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14222, -17044))) {
				child = new PhoneNumberNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14223, -28635))) {
				child = new SnippetNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14218, 14004))) {
				child = new DescriptionNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14210, 10231))) {
				child = new LookAtNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14215, 2020))) {
				child = new TimeSpanNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14220, 30136))) {
				child = new TimeStampNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14221, 500))) {
				child = new StyleUrlNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14232, -14407))) {
				child = new StyleMapNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14213, 13158))) {
				child = new StyleNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14239, 14571))) {
				child = new RegionNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14216, -24775))) {
				child = new ExtendedDataNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14209, -21741))) {
				child = new RefreshVisibilityNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14235, 23547))) {
				child = new FlyToViewNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14211, 2462))) {
				child = new LinkNode(utils);
			} else
			if (name.equalsIgnoreCase(decodeString(14233, -24369))) {
				child = new UrlNode(utils);
			}
		}

		if (child != null) {
			child.startElement(name, attributes);
		}
		
	}

	@Override
	public void endElement(String name) throws SAXException {

		if (child != null) {
			child.endElement(name);
			if (child.isTagClosed()) {
            	if (child instanceof NameNode) {
            		networkLink.setName(((NameNode)child).getName());
            	} else if(child instanceof VisibilityNode) {
            		networkLink.setVisibility(((VisibilityNode)child).getVisibility());
            	} else
            	if (child instanceof OpenNode) {
            		networkLink.setOpen(((OpenNode)child).getOpen());
            	} else
            	if (child instanceof AddressNode) {
            		networkLink.setAddress(((AddressNode)child).getAddress());
            	} else
            	if (child instanceof PhoneNumberNode) {
            		networkLink.setPhoneNumber(((PhoneNumberNode)child).getPhoneNumber());
            	} else
            	if (child instanceof SnippetNode) {
            		networkLink.setSnippet(((SnippetNode)child).getSnippet());
            	} else
            	if (child instanceof DescriptionNode) {
            		networkLink.setDescription(((DescriptionNode)child).getDescription());
            	} else
            	if (child instanceof LookAtNode) {
            		networkLink.setLookAt( (LookAtNode)(child) );
            	} else
            	if (child instanceof TimeSpanNode) {
            		networkLink.setTimePrimitive((TimeSpanNode)child);
            	} else
            	if (child instanceof TimeStampNode) {
            		networkLink.setTimePrimitive((TimeStampNode)child);
            	} else
            	if (child instanceof StyleUrlNode) {
            		networkLink.setStyleUrl(((StyleUrlNode)child).getStyleUrl());
            	} else
        		if (child instanceof StyleMapNode) {	    		
            		networkLink.addStyleSelector(((StyleMapNode) child).getStyleMap());
            		networkLink.setStyleUrl(((StyleMapNode) child).getStyleMap().getId());
            	} else
        		if (child instanceof StyleNode) {	    		
            		networkLink.addStyleSelector(((StyleNode) child).getStyle());
            		networkLink.setStyleUrl(((StyleNode) child).getStyle().getId());
            	} else
            	if (child instanceof RegionNode) {
            		networkLink.setRegion(((RegionNode)child).getRegion());
            	} else
            	if (child instanceof ExtendedDataNode) {
            		networkLink.setExtendedData( (ExtendedDataNode) child );
            		
            	} else
            	if (child instanceof RefreshVisibilityNode) {
            		networkLink.setRefreshVisibility(((RefreshVisibilityNode)child).getRefreshVisibility());
            	} else
            	if (child instanceof FlyToViewNode) {
            		networkLink.setFlyToView(((FlyToViewNode)child).getFlyToView());
            	} else
            	if (child instanceof LinkNode) {
            		networkLink.setLink( (LinkNode)child);
            	} else
            	if (child instanceof UrlNode) {
            		networkLink.setUrl( (UrlNode)child);
            	} 
				child = null;
			}
			return;
		}

		if (!name.equalsIgnoreCase(decodeString(14219, 27586))) {
			return;
		}

		if (!isTagOpen()) {
			return;
		}
		
		if (child != null) {
			return;
		}

		CloseTag();

	}
	
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	// Splits the packed blobs into length-prefixed parts and unmasks each part.
	static {
		String[] strings = new String[21];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char partLength = '\u000b';
		int pos = -1;
		int key = 105;
		boolean lastBlob = false;
		while (true) {
			pos++;
			char[] part = blob.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0: {mask = 76;break;}
				case 1: {mask = 68;break;}
				case 2: {mask = 31;break;}
				case 3: {mask = 127;break;}
				case 4: {mask = 117;break;}
				case 5: {mask = 90;break;}
				default: mask = 60;break;
				}
				part[n] = (char)(part[n] ^ (key ^ mask));
				n++;
			} while (n < part.length);
			strings[count++] = new String(part).intern();
			if ((pos += partLength) < blobLength) {
				partLength = blob.charAt(pos);
				continue;
			}
			if (lastBlob) {
				break;
			}
			blob = "";
			blobLength = blob.length();
			partLength = '\b';
			pos = -1;
			key = 54;
			lastBlob = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[21];
	}
	
	// Decodes the string selected by key1 with key2 and caches the result.
	static private String decodeString(int key1, int key2) {

		key1 = key1 ^ 0x00378b;
		int index = key1 & 0xffff;
		
		if (decodedStrings[index] == null) {
		
	 		char c[] = encodedStrings[index].toCharArray();
	 		
	 		int t = 0;
	 		char k = (char)(c[0] & 0xff);
	 		
	 		switch(k) {
	 			case 0: {t = 197;break;}
	 			case 1: {t = 252;break;}
	 			case 2: {t = 235;break;}
	 			case 3: {t = 177;break;}
	 			case 4: {t = 248;break;}
	 			case 5: {t = 132;break;}
	 			case 6: {t = 200;break;}
	 			case 7: {t = 29;break;}
	 			case 8: {t = 199;break;}
	 			case 9: {t = 107;break;}
	 			case 10: {t = 68;break;}
	 			case 11: {t = 48;break;}
	 			case 12: {t = 113;break;}
	 			case 13: {t = 59;break;}
	 			case 14: {t = 143;break;}
	 			case 15: {t = 228;break;}
	 			case 16: {t = 251;break;}
	 			case 17: {t = 154;break;}
	 			case 18: {t = 227;break;}
	 			case 19: {t = 36;break;}
	 			case 20: {t = 106;break;}
	 			case 21: {t = 42;break;}
	 			case 22: {t = 2;break;}
	 			case 23: {t = 23;break;}
	 			case 24: {t = 186;break;}
	 			case 25: {t = 192;break;}
	 			case 26: {t = 12;break;}
	 			case 27: {t = 50;break;}
	 			case 28: {t = 63;break;}
	 			case 29: {t = 205;break;}
	 			case 30: {t = 20;break;}
	 			case 31: {t = 86;break;}
	 			case 32: {t = 176;break;}
	 			case 33: {t = 139;break;}
	 			case 34: {t = 123;break;}
	 			case 35: {t = 241;break;}
	 			case 36: {t = 239;break;}
	 			case 37: {t = 96;break;}
	 			case 38: {t = 37;break;}
	 			case 39: {t = 140;break;}
	 			case 40: {t = 190;break;}
	 			case 41: {t = 77;break;}
	 			case 42: {t = 212;break;}
	 			case 43: {t = 93;break;}
	 			case 44: {t = 3;break;}
	 			case 45: {t = 215;break;}
	 			case 46: {t = 91;break;}
	 			case 47: {t = 138;break;}
	 			case 48: {t = 213;break;}
	 			case 49: {t = 67;break;}
	 			case 50: {t = 121;break;}
	 			case 51: {t = 103;break;}
	 			case 52: {t = 84;break;}
	 			case 53: {t = 66;break;}
	 			case 54: {t = 231;break;}
	 			case 55: {t = 109;break;}
	 			case 56: {t = 195;break;}
	 			case 57: {t = 161;break;}
	 			case 58: {t = 185;break;}
	 			case 59: {t = 130;break;}
	 			case 60: {t = 159;break;}
	 			case 61: {t = 35;break;}
	 			case 62: {t = 52;break;}
	 			case 63: {t = 191;break;}
	 			case 64: {t = 32;break;}
	 			case 65: {t = 13;break;}
	 			case 66: {t = 236;break;}
	 			case 67: {t = 206;break;}
	 			case 68: {t = 229;break;}
	 			case 69: {t = 30;break;}
	 			case 70: {t = 94;break;}
	 			case 71: {t = 160;break;}
	 			case 72: {t = 170;break;}
	 			case 73: {t = 1;break;}
	 			case 74: {t = 6;break;}
	 			case 75: {t = 17;break;}
	 			case 76: {t = 108;break;}
	 			case 77: {t = 209;break;}
	 			case 78: {t = 217;break;}
	 			case 79: {t = 78;break;}
	 			case 80: {t = 157;break;}
	 			case 81: {t = 51;break;}
	 			case 82: {t = 249;break;}
	 			case 83: {t = 100;break;}
	 			case 84: {t = 45;break;}
	 			case 85: {t = 125;break;}
	 			case 86: {t = 41;break;}
	 			case 87: {t = 178;break;}
	 			case 88: {t = 141;break;}
	 			case 89: {t = 119;break;}
	 			case 90: {t = 11;break;}
	 			case 91: {t = 73;break;}
	 			case 92: {t = 129;break;}
	 			case 93: {t = 232;break;}
	 			case 94: {t = 116;break;}
	 			case 95: {t = 246;break;}
	 			case 96: {t = 198;break;}
	 			case 97: {t = 9;break;}
	 			case 98: {t = 53;break;}
	 			case 99: {t = 47;break;}
	 			case 100: {t = 127;break;}
	 			case 101: {t = 135;break;}
	 			case 102: {t = 117;break;}
	 			case 103: {t = 87;break;}
	 			case 104: {t = 71;break;}
	 			case 105: {t = 240;break;}
	 			case 106: {t = 38;break;}
	 			case 107: {t = 243;break;}
	 			case 108: {t = 149;break;}
	 			case 109: {t = 207;break;}
	 			case 110: {t = 24;break;}
	 			case 111: {t = 102;break;}
	 			case 112: {t = 179;break;}
	 			case 113: {t = 34;break;}
	 			case 114: {t = 40;break;}
	 			case 115: {t = 242;break;}
	 			case 116: {t = 164;break;}
	 			case 117: {t = 0;break;}
	 			case 118: {t = 148;break;}
	 			case 119: {t = 105;break;}
	 			case 120: {t = 220;break;}
	 			case 121: {t = 187;break;}
	 			case 122: {t = 49;break;}
	 			case 123: {t = 4;break;}
	 			case 124: {t = 95;break;}
	 			case 125: {t = 172;break;}
	 			case 126: {t = 219;break;}
	 			case 127: {t = 62;break;}
	 			case 128: {t = 99;break;}
	 			case 129: {t = 44;break;}
	 			case 130: {t = 65;break;}
	 			case 131: {t = 27;break;}
	 			case 132: {t = 156;break;}
	 			case 133: {t = 171;break;}
	 			case 134: {t = 183;break;}
	 			case 135: {t = 202;break;}
	 			case 136: {t = 58;break;}
	 			case 137: {t = 151;break;}
	 			case 138: {t = 16;break;}
	 			case 139: {t = 214;break;}
	 			case 140: {t = 158;break;}
	 			case 141: {t = 111;break;}
	 			case 142: {t = 28;break;}
	 			case 143: {t = 142;break;}
	 			case 144: {t = 146;break;}
	 			case 145: {t = 31;break;}
	 			case 146: {t = 97;break;}
	 			case 147: {t = 152;break;}
	 			case 148: {t = 245;break;}
	 			case 149: {t = 83;break;}
	 			case 150: {t = 15;break;}
	 			case 151: {t = 80;break;}
	 			case 152: {t = 76;break;}
	 			case 153: {t = 8;break;}
	 			case 154: {t = 92;break;}
	 			case 155: {t = 5;break;}
	 			case 156: {t = 98;break;}
	 			case 157: {t = 85;break;}
	 			case 158: {t = 120;break;}
	 			case 159: {t = 70;break;}
	 			case 160: {t = 175;break;}
	 			case 161: {t = 124;break;}
	 			case 162: {t = 218;break;}
	 			case 163: {t = 126;break;}
	 			case 164: {t = 222;break;}
	 			case 165: {t = 118;break;}
	 			case 166: {t = 114;break;}
	 			case 167: {t = 210;break;}
	 			case 168: {t = 234;break;}
	 			case 169: {t = 64;break;}
	 			case 170: {t = 189;break;}
	 			case 171: {t = 201;break;}
	 			case 172: {t = 153;break;}
	 			case 173: {t = 81;break;}
	 			case 174: {t = 133;break;}
	 			case 175: {t = 110;break;}
	 			case 176: {t = 184;break;}
	 			case 177: {t = 203;break;}
	 			case 178: {t = 196;break;}
	 			case 179: {t = 224;break;}
	 			case 180: {t = 226;break;}
	 			case 181: {t = 167;break;}
	 			case 182: {t = 230;break;}
	 			case 183: {t = 122;break;}
	 			case 184: {t = 10;break;}
	 			case 185: {t = 225;break;}
	 			case 186: {t = 101;break;}
	 			case 187: {t = 136;break;}
	 			case 188: {t = 223;break;}
	 			case 189: {t = 173;break;}
	 			case 190: {t = 237;break;}
	 			case 191: {t = 60;break;}
	 			case 192: {t = 188;break;}
	 			case 193: {t = 104;break;}
	 			case 194: {t = 247;break;}
	 			case 195: {t = 57;break;}
	 			case 196: {t = 89;break;}
	 			case 197: {t = 26;break;}
	 			case 198: {t = 182;break;}
	 			case 199: {t = 14;break;}
	 			case 200: {t = 169;break;}
	 			case 201: {t = 163;break;}
	 			case 202: {t = 181;break;}
	 			case 203: {t = 150;break;}
	 			case 204: {t = 33;break;}
	 			case 205: {t = 162;break;}
	 			case 206: {t = 25;break;}
	 			case 207: {t = 165;break;}
	 			case 208: {t = 128;break;}
	 			case 209: {t = 144;break;}
	 			case 210: {t = 19;break;}
	 			case 211: {t = 72;break;}
	 			case 212: {t = 147;break;}
	 			case 213: {t = 61;break;}
	 			case 214: {t = 204;break;}
	 			case 215: {t = 74;break;}
	 			case 216: {t = 253;break;}
	 			case 217: {t = 168;break;}
	 			case 218: {t = 250;break;}
	 			case 219: {t = 244;break;}
	 			case 220: {t = 22;break;}
	 			case 221: {t = 7;break;}
	 			case 222: {t = 174;break;}
	 			case 223: {t = 90;break;}
	 			case 224: {t = 56;break;}
	 			case 225: {t = 208;break;}
	 			case 226: {t = 88;break;}
	 			case 227: {t = 39;break;}
	 			case 228: {t = 82;break;}
	 			case 229: {t = 46;break;}
	 			case 230: {t = 43;break;}
	 			case 231: {t = 216;break;}
	 			case 232: {t = 193;break;}
	 			case 233: {t = 18;break;}
	 			case 234: {t = 131;break;}
	 			case 235: {t = 211;break;}
	 			case 236: {t = 233;break;}
	 			case 237: {t = 255;break;}
	 			case 238: {t = 254;break;}
	 			case 239: {t = 115;break;}
	 			case 240: {t = 145;break;}
	 			case 241: {t = 221;break;}
	 			case 242: {t = 69;break;}
	 			case 243: {t = 134;break;}
	 			case 244: {t = 54;break;}
	 			case 245: {t = 112;break;}
	 			case 246: {t = 194;break;}
	 			case 247: {t = 155;break;}
	 			case 248: {t = 166;break;}
	 			case 249: {t = 180;break;}
	 			case 250: {t = 55;break;}
	 			case 251: {t = 21;break;}
	 			case 252: {t = 238;break;}
	 			case 253: {t = 137;break;}
	 			case 254: {t = 79;break;}
	 				default: t = 75;break;
	 		};
	 		
			int k1 = (int)(key2 & 0xff) - t;
			if(k1 < 0)
				k1 += 256;
	
			int k2 = (int)((key2 & 0xffff) >>> 8) - t;
			if(k2 < 0)
				k2 += 256;
			
	
			for (int i = 0; i < c.length; i++) {
				switch(i % 2) {
	
				case 0: {
					c[i] = (char)(c[i] ^ k1);
					k1 = ((k1 << 5 | k1 >>> 3) ^ c[i]) & 0xff;
					break;
				}
				default: {
					c[i] = (char)(c[i] ^ k2);
					k2 = ((k2 << 5 | k2 >>> 3) ^ c[i]) & 0xff;
					break;
				}
				} // switch
	
			} // for
			
			decodedStrings[index] = new String(c).intern();

		} // if


		return decodedStrings[index];
	}
}
