package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.ShapeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PhotoOverlayNode extends Node {

	public PhotoOverlayNode(Utils utils) {
		this.setBodyStore(false);
		this.utils = utils;
	}

	private RotationNode rotation = null;
	private ViewVolumeNode viewVolume = null;
	private ImagePyramidNode imagePyramid = null;
	private PointNode point = null;
	private ShapeEnum shape = ShapeEnum.rectangle;

	public RotationNode getRotation() {
		return this.rotation;
	}

	public ViewVolumeNode getViewVolume() {
		return this.viewVolume;
	}

	public ImagePyramidNode getImagePyramid() {
		return this.imagePyramid;
	}

	public PointNode getPoint() {
		return this.point;
	}

	public ShapeEnum getShape() {
		return this.shape;
	}

	@Override
	public void startElement(String tag, Attributes attrs) throws SAXException {
		if (tag.equalsIgnoreCase(decodeString(-18958, -14080))
				&& this.isTagClosed() && child == null) {
			rotation = null;
			viewVolume = null;
			imagePyramid = null;
			point = null;
			shape = ShapeEnum.rectangle;

			// start tag
			this.setId(utils.generateId());
			OpenTag();

			return;

		} else if (child == null) {
			if (tag.equalsIgnoreCase(decodeString(-18959, 4050)))
				child = new NameNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18949, 27937)))
				child = new VisibilityNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18967, -28707)))
				child = new OpenNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18948, -5739)))
				child = new AddressNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18953, -9655)))
				child = new PhoneNumberNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18961, 12001)))
				child = new SnippetNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18965, 3035)))
				child = new DescriptionNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18954, 3801)))
				child = new LookAtNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18955, -26817)))
				child = new TimeSpanNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18945, -26819)))
				child = new TimeStampNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18962, 3134)))
				child = new StyleUrlNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18966, -10258)))
				child = new StyleMapNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18960, -8426)))
				child = new StyleNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18970, 32577)))
				child = new RegionNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18964, 14053)))
				child = new ExtendedDataNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18956, 12801)))
				child = new ColorNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18963, 14496)))
				child = new GxDrawOrderNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18952, -7083)))
				child = new IconNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18946, 10231)))
				child = new RotationNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18950, 12725)))
				child = new ViewVolumeNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18947, 2017)))
				child = new ImagePyramidNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18968, -26913)))
				child = new PointNode(this.utils);
			else if (tag.equalsIgnoreCase(decodeString(-18951, 15736)))
				child = new ShapeNode(this.utils);
		}

		// child
		if (child != null)
			child.startElement(tag, attrs);
	}

	@Override
	public void endElement(String tag) throws SAXException {
		if (child != null) {
			child.endElement(tag);

			if (child.isTagClosed())
				if (child instanceof RotationNode)
					rotation = (RotationNode) child;
				else if (child instanceof ViewVolumeNode)
					viewVolume = (ViewVolumeNode) child;
				else if (child instanceof ImagePyramidNode)
					imagePyramid = (ImagePyramidNode) child;
				else if (child instanceof PointNode)
					point = (PointNode) child;
				else if (child instanceof ShapeNode)
					shape = ((ShapeNode) child).getShape();

				else;
			else
				return;

			child = null;

			return;

		} else if (tag.equalsIgnoreCase(decodeString(-18957, 13273))
				&& this.isTagOpen() && child == null) {
			// end tag
			CloseTag();

			return;
		}
	}

private static final String[] encodedStrings = new String[25];
private static final String[] decodedStrings;

// Unpacks the length-prefixed, XOR-masked string table
static {
    String packed = "";
    int packedLength = packed.length();
    char partLength = '\b';
    int pos = -1;
    int seed = 117;
    boolean lastBlock = false;
    int strCtr = 0;

    while (true) {
        pos++;
        char[] part = packed.substring(pos, pos + partLength).toCharArray();

        int ind = 0;
        do {
            int mask;
            switch (ind % 7) {
            case 0:
                mask = 93;
                break;
            case 1:
                mask = 40;
                break;
            case 2:
                mask = 51;
                break;
            case 3:
                mask = 5;
                break;
            case 4:
                mask = 123;
                break;
            case 5:
                mask = 3;
                break;
            default:
                mask = 108;
                break;
            }
            part[ind] = (char) (part[ind] ^ (seed ^ mask));
            ind++;
        } while (ind < part.length);

        encodedStrings[strCtr++] = new String(part).intern();

        pos += partLength;
        if (pos < packedLength) {
            partLength = packed.charAt(pos);
            continue;
        }
        if (lastBlock)
            break;

        // switch to the second packed block
        packed = "";
        packedLength = packed.length();
        partLength = '\u0004';
        pos = -1;
        seed = 1;
        lastBlock = true;
    }

    decodedStrings = new String[25];
}

private static String decodeString(int keyPart, int startKey)
{
  int index = 0xFFFF & (keyPart ^ 0xFFFFB5FE);
  if (decodedStrings[index] == null)
  {
    char[] chars = encodedStrings[index].toCharArray();
    int key = 0xFF & chars[0];
    switch (key)
    {
    case 0: 
      key = 39;
      break;
    case 1: 
      key = 218;
      break;
    case 2: 
      key = 224;
      break;
    case 3: 
      key = 180;
      break;
    case 4: 
      key = 146;
      break;
    case 5: 
      key = 179;
      break;
    case 6: 
      key = 135;
      break;
    case 7: 
      key = 35;
      break;
    case 8: 
      key = 81;
      break;
    case 9: 
      key = 215;
      break;
    case 10: 
      key = 152;
      break;
    case 11: 
      key = 51;
      break;
    case 12: 
      key = 233;
      break;
    case 13: 
      key = 142;
      break;
    case 14: 
      key = 52;
      break;
    case 15: 
      key = 137;
      break;
    case 16: 
      key = 49;
      break;
    case 17: 
      key = 4;
      break;
    case 18: 
      key = 90;
      break;
    case 19: 
      key = 165;
      break;
    case 20: 
      key = 85;
      break;
    case 21: 
      key = 181;
      break;
    case 22: 
      key = 1;
      break;
    case 23: 
      key = 92;
      break;
    case 24: 
      key = 241;
      break;
    case 25: 
      key = 32;
      break;
    case 26: 
      key = 41;
      break;
    case 27: 
      key = 122;
      break;
    case 28: 
      key = 250;
      break;
    case 29: 
      key = 44;
      break;
    case 30: 
      key = 229;
      break;
    case 31: 
      key = 140;
      break;
    case 32: 
      key = 214;
      break;
    case 33: 
      key = 115;
      break;
    case 34: 
      key = 161;
      break;
    case 35: 
      key = 143;
      break;
    case 36: 
      key = 59;
      break;
    case 37: 
      key = 99;
      break;
    case 38: 
      key = 252;
      break;
    case 39: 
      key = 243;
      break;
    case 40: 
      key = 78;
      break;
    case 41: 
      key = 247;
      break;
    case 42: 
      key = 50;
      break;
    case 43: 
      key = 76;
      break;
    case 44: 
      key = 27;
      break;
    case 45: 
      key = 87;
      break;
    case 46: 
      key = 239;
      break;
    case 47: 
      key = 60;
      break;
    case 48: 
      key = 6;
      break;
    case 49: 
      key = 130;
      break;
    case 50: 
      key = 176;
      break;
    case 51: 
      key = 93;
      break;
    case 52: 
      key = 5;
      break;
    case 53: 
      key = 206;
      break;
    case 54: 
      key = 105;
      break;
    case 55: 
      key = 184;
      break;
    case 56: 
      key = 155;
      break;
    case 57: 
      key = 29;
      break;
    case 58: 
      key = 58;
      break;
    case 59: 
      key = 116;
      break;
    case 60: 
      key = 114;
      break;
    case 61: 
      key = 185;
      break;
    case 62: 
      key = 118;
      break;
    case 63: 
      key = 43;
      break;
    case 64: 
      key = 205;
      break;
    case 65: 
      key = 182;
      break;
    case 66: 
      key = 104;
      break;
    case 67: 
      key = 21;
      break;
    case 68: 
      key = 231;
      break;
    case 69: 
      key = 163;
      break;
    case 70: 
      key = 62;
      break;
    case 71: 
      key = 227;
      break;
    case 72: 
      key = 193;
      break;
    case 73: 
      key = 169;
      break;
    case 74: 
      key = 196;
      break;
    case 75: 
      key = 170;
      break;
    case 76: 
      key = 195;
      break;
    case 77: 
      key = 210;
      break;
    case 78: 
      key = 244;
      break;
    case 79: 
      key = 217;
      break;
    case 80: 
      key = 222;
      break;
    case 81: 
      key = 153;
      break;
    case 82: 
      key = 80;
      break;
    case 83: 
      key = 162;
      break;
    case 84: 
      key = 207;
      break;
    case 85: 
      key = 23;
      break;
    case 86: 
      key = 53;
      break;
    case 87: 
      key = 19;
      break;
    case 88: 
      key = 125;
      break;
    case 89: 
      key = 141;
      break;
    case 90: 
      key = 98;
      break;
    case 91: 
      key = 22;
      break;
    case 92: 
      key = 89;
      break;
    case 93: 
      key = 74;
      break;
    case 94: 
      key = 203;
      break;
    case 95: 
      key = 30;
      break;
    case 96: 
      key = 68;
      break;
    case 97: 
      key = 127;
      break;
    case 98: 
      key = 234;
      break;
    case 99: 
      key = 123;
      break;
    case 100: 
      key = 17;
      break;
    case 101: 
      key = 2;
      break;
    case 102: 
      key = 16;
      break;
    case 103: 
      key = 226;
      break;
    case 104: 
      key = 13;
      break;
    case 105: 
      key = 75;
      break;
    case 106: 
      key = 204;
      break;
    case 107: 
      key = 175;
      break;
    case 108: 
      key = 33;
      break;
    case 109: 
      key = 249;
      break;
    case 110: 
      key = 57;
      break;
    case 111: 
      key = 149;
      break;
    case 112: 
      key = 191;
      break;
    case 113: 
      key = 157;
      break;
    case 114: 
      key = 212;
      break;
    case 115: 
      key = 12;
      break;
    case 116: 
      key = 236;
      break;
    case 117: 
      key = 102;
      break;
    case 118: 
      key = 254;
      break;
    case 119: 
      key = 189;
      break;
    case 120: 
      key = 54;
      break;
    case 121: 
      key = 15;
      break;
    case 122: 
      key = 63;
      break;
    case 123: 
      key = 47;
      break;
    case 124: 
      key = 84;
      break;
    case 125: 
      key = 97;
      break;
    case 126: 
      key = 108;
      break;
    case 127: 
      key = 220;
      break;
    case 128: 
      key = 190;
      break;
    case 129: 
      key = 65;
      break;
    case 130: 
      key = 186;
      break;
    case 131: 
      key = 235;
      break;
    case 132: 
      key = 160;
      break;
    case 133: 
      key = 245;
      break;
    case 134: 
      key = 28;
      break;
    case 135: 
      key = 177;
      break;
    case 136: 
      key = 199;
      break;
    case 137: 
      key = 139;
      break;
    case 138: 
      key = 7;
      break;
    case 139: 
      key = 230;
      break;
    case 140: 
      key = 109;
      break;
    case 141: 
      key = 56;
      break;
    case 142: 
      key = 121;
      break;
    case 143: 
      key = 18;
      break;
    case 144: 
      key = 20;
      break;
    case 145: 
      key = 34;
      break;
    case 146: 
      key = 202;
      break;
    case 147: 
      key = 61;
      break;
    case 148: 
      key = 120;
      break;
    case 149: 
      key = 232;
      break;
    case 150: 
      key = 126;
      break;
    case 151: 
      key = 164;
      break;
    case 152: 
      key = 145;
      break;
    case 153: 
      key = 107;
      break;
    case 154: 
      key = 154;
      break;
    case 155: 
      key = 101;
      break;
    case 156: 
      key = 158;
      break;
    case 157: 
      key = 117;
      break;
    case 158: 
      key = 91;
      break;
    case 159: 
      key = 156;
      break;
    case 160: 
      key = 113;
      break;
    case 161: 
      key = 200;
      break;
    case 162: 
      key = 119;
      break;
    case 163: 
      key = 228;
      break;
    case 164: 
      key = 211;
      break;
    case 165: 
      key = 237;
      break;
    case 166: 
      key = 111;
      break;
    case 167: 
      key = 172;
      break;
    case 168: 
      key = 151;
      break;
    case 169: 
      key = 66;
      break;
    case 170: 
      key = 240;
      break;
    case 171: 
      key = 129;
      break;
    case 172: 
      key = 216;
      break;
    case 173: 
      key = 192;
      break;
    case 174: 
      key = 40;
      break;
    case 175: 
      key = 255;
      break;
    case 176: 
      key = 178;
      break;
    case 177: 
      key = 219;
      break;
    case 178: 
      key = 144;
      break;
    case 179: 
      key = 67;
      break;
    case 180: 
      key = 96;
      break;
    case 181: 
      key = 223;
      break;
    case 182: 
      key = 150;
      break;
    case 183: 
      key = 167;
      break;
    case 184: 
      key = 198;
      break;
    case 185: 
      key = 71;
      break;
    case 186: 
      key = 166;
      break;
    case 187: 
      key = 9;
      break;
    case 188: 
      key = 25;
      break;
    case 189: 
      key = 124;
      break;
    case 190: 
      key = 94;
      break;
    case 191: 
      key = 48;
      break;
    case 192: 
      key = 132;
      break;
    case 193: 
      key = 79;
      break;
    case 194: 
      key = 86;
      break;
    case 195: 
      key = 14;
      break;
    case 196: 
      key = 197;
      break;
    case 197: 
      key = 133;
      break;
    case 198: 
      key = 238;
      break;
    case 199: 
      key = 100;
      break;
    case 200: 
      key = 42;
      break;
    case 201: 
      key = 213;
      break;
    case 202: 
      key = 248;
      break;
    case 203: 
      key = 45;
      break;
    case 204: 
      key = 24;
      break;
    case 205: 
      key = 110;
      break;
    case 206: 
      key = 173;
      break;
    case 207: 
      key = 148;
      break;
    case 208: 
      key = 10;
      break;
    case 209: 
      key = 72;
      break;
    case 210: 
      key = 147;
      break;
    case 211: 
      key = 171;
      break;
    case 212: 
      key = 174;
      break;
    case 213: 
      key = 55;
      break;
    case 214: 
      key = 168;
      break;
    case 215: 
      key = 188;
      break;
    case 216: 
      key = 131;
      break;
    case 217: 
      key = 209;
      break;
    case 218: 
      key = 251;
      break;
    case 219: 
      key = 26;
      break;
    case 220: 
      key = 37;
      break;
    case 221: 
      key = 82;
      break;
    case 222: 
      key = 225;
      break;
    case 223: 
      key = 242;
      break;
    case 224: 
      key = 73;
      break;
    case 225: 
      key = 112;
      break;
    case 226: 
      key = 46;
      break;
    case 227: 
      key = 77;
      break;
    case 228: 
      key = 69;
      break;
    case 229: 
      key = 128;
      break;
    case 230: 
      key = 221;
      break;
    case 231: 
      key = 95;
      break;
    case 232: 
      key = 159;
      break;
    case 233: 
      key = 138;
      break;
    case 234: 
      key = 36;
      break;
    case 235: 
      key = 70;
      break;
    case 236: 
      key = 3;
      break;
    case 237: 
      key = 134;
      break;
    case 238: 
      key = 88;
      break;
    case 239: 
      key = 0;
      break;
    case 240: 
      key = 106;
      break;
    case 241: 
      key = 136;
      break;
    case 242: 
      key = 187;
      break;
    case 243: 
      key = 31;
      break;
    case 244: 
      key = 183;
      break;
    case 245: 
      key = 253;
      break;
    case 246: 
      key = 11;
      break;
    case 247: 
      key = 8;
      break;
    case 248: 
      key = 83;
      break;
    case 249: 
      key = 38;
      break;
    case 250: 
      key = 201;
      break;
    case 251: 
      key = 103;
      break;
    case 252: 
      key = 64;
      break;
    case 253: 
      key = 208;
      break;
    case 254: 
      key = 194;
      break;
    default: 
      key = 246;
      break;
    }
    int low = (startKey & 0xFF) - key;
    if (low < 0) {
        low += 256;
    }
    
    int high = ((startKey & 0xFFFF) >>> 8) - key;
    if (high < 0) {
        high += 256;
    }
    
    for (int i = 0; i < chars.length; ++i) {
      if (i % 2 == 0)
      {
        chars[i] = ((char) (chars[i] ^ low));
        low = 0xFF & ((low >>> 3 | low << 5) ^ chars[i]);
      }
      else
      {
        chars[i] = ((char) (chars[i] ^ high));
        high = 0xFF & ((high >>> 3 | high << 5) ^ chars[i]);
      }
    }
    decodedStrings[index] = new String(chars).intern();
  }
  return decodedStrings[index];
}
}
