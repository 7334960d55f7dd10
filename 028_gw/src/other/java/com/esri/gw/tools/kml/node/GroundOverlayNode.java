package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.AltitudeModeEnum;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.tools.kml.object.LatLonBox;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroundOverlayNode extends OverlayNode {

	private double altitude;
	private AltitudeModeEnum altitudeMode;
	private LatLonBox latLonBox;
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	// Builds the encoded string table read by decodeString.
	static {
		String[] strings = new String[34];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int pieceLength = '\n';
		int position = -1;
		int key = 56;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + pieceLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 93; break;
					case 1: mask = 37; break;
					case 2: mask = 100; break;
					case 3: mask = 2; break;
					case 4: mask = 115; break;
					case 5: mask = 39; break;
					default: mask = 43; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += pieceLength;
			if (position < dataLength) {
				pieceLength = data.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			pieceLength = '\u0006';
			position = -1;
			key = 106;
			secondBlock = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[34];
	}
	
	public GroundOverlayNode(Utils utils) {
		super(utils);
		setBodyStore(false);
		this.utils = utils;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}


	public AltitudeModeEnum getAltitudeMode() {
		return altitudeMode;
	}

	public void setAltitudeMode(AltitudeModeEnum altitudeMode) {
		this.altitudeMode = altitudeMode;
	}

	public LatLonBox getLatLonBox() {
		return latLonBox;
	}

	public void setLatLonBox(LatLonBox latLonBox) {
		this.latLonBox = latLonBox;
	}

	@Override
	public void startElement(String name, Attributes atts)
			throws SAXException {
		if (name.equalsIgnoreCase(decodeString(-7541, 30607))) {
			if ( isTagClosed() && (child == null) ) {
				setId(utils.generateId());
				OpenTag();
				return;
			}
		}
		if (child == null) {
			if (name.equalsIgnoreCase(decodeString(-7551, -10639)))
				child = new NameNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7525, -1283)))
				child = new VisibilityNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7521, -31192)))
				child = new OpenNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7545, 9159)))
				child = new AddressNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7543, 27695)))
				child = new PhoneNumberNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7552, 22786)))
				child = new SnippetNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7529, -18502)))
				child = new DescriptionNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7539, -14487)))
				child = new LookAtNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7531, -26722)))
				child = new TimeSpanNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7526, -22399)))
				child = new TimeStampNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7550, 20636)))
				child = new StyleUrlNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7534, -31845)))
				child = new StyleMapNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7549, 8964)))
				child = new StyleNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7508, -4745)))
				child = new RegionNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7536, 14589)))
				child = new ExtendedDataNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7524, -22329)))
				child = new ColorNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7537, -14632)))
				child = new DrawOrderNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7533, 30383)))
				child = new IconNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7528, -24912)))
				child = new AltitudeNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7530, -3693)))
				child = new AltitudeModeNode(utils);
			if (name.equalsIgnoreCase(decodeString(-7538, 32185)))
				child = new LatLonBoxNode(utils);
		}
		if (child != null)
			child.startElement(name, atts);
	}

	@Override
	public void endElement(String name) throws SAXException {
		if (child != null) {
			child.endElement(name);
			if (child.isTagClosed()) {
				if (child instanceof NameNode) {
					NameNode d = (NameNode)child;
					setName(d.getName());
				}
				if (child instanceof VisibilityNode) {
					VisibilityNode d = (VisibilityNode)child;
					setVisibility(d.getVisibility());
				}
				if (child instanceof OpenNode) {
					OpenNode d = (OpenNode)child;
					setOpen(d.getOpen());
				}
				if (child instanceof AddressNode) {
					AddressNode d = (AddressNode)child;
					setAddress(d.getAddress());
				}
				if (child instanceof PhoneNumberNode) {
					PhoneNumberNode d = (PhoneNumberNode)child;
					setPhoneNumber(d.getPhoneNumber());
				}
				if (child instanceof SnippetNode) {
					SnippetNode d = (SnippetNode)child;
					setSnippet(d.getSnippet());
				}
				if (child instanceof DescriptionNode) {
					DescriptionNode d = (DescriptionNode)child;
					setDescription(d.getDescription());
				}
				if (child instanceof LookAtNode) {
					LookAtNode d = (LookAtNode)child;
					setLookAt(d);
				}
				if (child instanceof TimeSpanNode) {
					TimeSpanNode d = (TimeSpanNode)child;
					setTimePrimitive(d);
				}
				if (child instanceof TimeStampNode) {
					TimeStampNode d = (TimeStampNode)child;
					setTimePrimitive(d);
				}
				if (child instanceof StyleUrlNode) {
					StyleUrlNode d = (StyleUrlNode)child;
					setStyleUrl(d.getStyleUrl());
				}
				if (child instanceof StyleMapNode) {
					StyleMapNode d = (StyleMapNode)child;
					addStyleSelector(d.getStyleMap());
					setStyleUrl(d.getStyleMap().getId());
				}
				if (child instanceof StyleNode) {
					StyleNode d = (StyleNode)child;
					addStyleSelector(d.getStyle());
					setStyleUrl(d.getStyle().getId());
				}
				if (child instanceof RegionNode) {
					RegionNode d = (RegionNode)child;
					setRegion(d.getRegion());
				}
				if (child instanceof ExtendedDataNode) {
					ExtendedDataNode d = (ExtendedDataNode)child;
					setExtendedData(d);
				}
				if (child instanceof ColorNode) {
					ColorNode d = (ColorNode)child;
					setColor(d.getColor().toString());
				}
				if (child instanceof DrawOrderNode) {
					DrawOrderNode d = (DrawOrderNode)child;
					setDrawOrder(d.getDrawOrder());
				}
				if (child instanceof IconNode) {
					IconNode d = (IconNode)child;
					setIcon(d.getIcon());
				}
				if (child instanceof AltitudeNode) {
					AltitudeNode d = (AltitudeNode)child;
					setAltitude(d.getAltitude());
				}
				if (child instanceof AltitudeModeNode) {
					AltitudeModeNode d = (AltitudeModeNode)child;
					setAltitudeMode(d.getAltitudeMode());
				}
				if (child instanceof LatLonBoxNode) {
					LatLonBoxNode d = (LatLonBoxNode)child;
					setLatLonBox(d.getLatLonBox());
				}
				child = null;
			}			
		}
		if (!name.equalsIgnoreCase(decodeString(-7522, 4679))) return;
		if (!isTagOpen()) return;
		if (child != null) return;
		CloseTag();
    }

	public void toKmlJson(JSONWriter jsonWriter, List<String> groundOverlayIDs)
			throws JSONException,
			IOException {
		groundOverlayIDs.add(getId());
	}

	public void toKmlGroundOverlay(JSONWriter jsonWriter,
			String layers, KmlService kmlService) throws JSONException, IOException {
		String flag = GeometryNode.getBranchFlag();
		if (utils.isInList(layers, Integer.parseInt(this.getId()))) {
				jsonWriter.object();
				toKmlCommonProperties(jsonWriter, kmlService);
				if ( (getIcon() != null) && (getIcon().getHref() != null) ) {
					utils.printHrefAndImageData(jsonWriter, 
							kmlService, 
							getIcon().getHref(), 
							decodeString(-7507, -2119), 
							false, 
							kmlService.getWrongImage(), null);
				}
				if (latLonBox != null) {
					double[] pts = {latLonBox.getWest(), latLonBox.getSouth(), latLonBox.getEast(), latLonBox.getNorth()};
					if (kmlService.getTransformation().project(pts, 2)) {
						jsonWriter.key(decodeString(-7544, 27901));
						jsonWriter.object();
						jsonWriter.key(decodeString(-7532, 9961));
						jsonWriter.value(pts[0]);
						jsonWriter.key(decodeString(-7547, 1368));
						jsonWriter.value(pts[1]);
						jsonWriter.key(decodeString(-7535, 15589));
						jsonWriter.value(pts[2]);
						jsonWriter.key(decodeString(-7523, -11531));
						jsonWriter.value(pts[3]);
						jsonWriter.key(decodeString(-7542, -26845));
						jsonWriter.object();
						if (kmlService.getTransformation().getWkt() != null) {
							jsonWriter.key(decodeString(-7548, -4332));
							jsonWriter.value(kmlService.getTransformation().getWkt());
							// the WKID entry follows the WKT one only while the shared flag is unset
							if (flag == null) {
								jsonWriter.key(decodeString(-7546, -8078));
								jsonWriter.value(kmlService.getTransformation().getWKID());
							}
						} else {
							jsonWriter.key(decodeString(-7546, -8078));
							jsonWriter.value(kmlService.getTransformation().getWKID());
						}
						jsonWriter.endObject();
						jsonWriter.endObject();
						jsonWriter.key(decodeString(-7527, -26093));
						jsonWriter.value(latLonBox.getRotation());
					}
				}
				if (getTimePrimitive() != null) {
					jsonWriter.key(decodeString(-7540, -6290));
					jsonWriter.array();
					Date bDate, eDate;
					if (getTimePrimitive() instanceof TimeSpanNode) {
						TimeSpanNode timePrimitive = (TimeSpanNode)getTimePrimitive();
						bDate = timePrimitive.getBegin();
						jsonWriter.value(bDate == null ? null : bDate.getTime());
						eDate = timePrimitive.getEnd();
						jsonWriter.value(eDate == null ? null : eDate.getTime());
					}
					if (getTimePrimitive() instanceof TimeStampNode) {
						TimeStampNode timePrimitive = ((TimeStampNode)getTimePrimitive());
						eDate = timePrimitive.getWhen(); 
						bDate = eDate;
						jsonWriter.value(bDate == null ? null : bDate.getTime());
						jsonWriter.value(eDate == null ? null : eDate.getTime());
					}
					jsonWriter.endArray();
				}
				jsonWriter.endObject();
		} 
	} 

	private static String decodeString(int id, int seed) {
		int index = (id ^ 0xffffe28c) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int shift;
			switch (chars[0] & 0xff) {
				case 0: shift = 93; break;
				case 1: shift = 150; break;
				case 2: shift = 43; break;
				case 3: shift = 214; break;
				case 4: shift = 153; break;
				case 5: shift = 19; break;
				case 6: shift = 70; break;
				case 7: shift = 107; break;
				case 8: shift = 112; break;
				case 9: shift = 87; break;
				case 10: shift = 170; break;
				case 11: shift = 175; break;
				case 12: shift = 22; break;
				case 13: shift = 171; break;
				case 14: shift = 196; break;
				case 15: shift = 212; break;
				case 16: shift = 61; break;
				case 17: shift = 154; break;
				case 18: shift = 195; break;
				case 19: shift = 151; break;
				case 20: shift = 59; break;
				case 21: shift = 174; break;
				case 22: shift = 133; break;
				case 23: shift = 80; break;
				case 24: shift = 184; break;
				case 25: shift = 83; break;
				case 26: shift = 20; break;
				case 27: shift = 56; break;
				case 28: shift = 50; break;
				case 29: shift = 158; break;
				case 30: shift = 238; break;
				case 31: shift = 57; break;
				case 32: shift = 169; break;
				case 33: shift = 49; break;
				case 34: shift = 208; break;
				case 35: shift = 125; break;
				case 36: shift = 198; break;
				case 37: shift = 16; break;
				case 38: shift = 11; break;
				case 39: shift = 234; break;
				case 40: shift = 149; break;
				case 41: shift = 2; break;
				case 42: shift = 139; break;
				case 43: shift = 3; break;
				case 44: shift = 90; break;
				case 45: shift = 255; break;
				case 46: shift = 168; break;
				case 47: shift = 23; break;
				case 48: shift = 88; break;
				case 49: shift = 65; break;
				case 50: shift = 21; break;
				case 51: shift = 8; break;
				case 52: shift = 106; break;
				case 53: shift = 134; break;
				case 54: shift = 34; break;
				case 55: shift = 156; break;
				case 56: shift = 163; break;
				case 57: shift = 75; break;
				case 58: shift = 33; break;
				case 59: shift = 203; break;
				case 60: shift = 67; break;
				case 61: shift = 72; break;
				case 62: shift = 81; break;
				case 63: shift = 116; break;
				case 64: shift = 45; break;
				case 65: shift = 18; break;
				case 66: shift = 241; break;
				case 67: shift = 247; break;
				case 68: shift = 110; break;
				case 69: shift = 252; break;
				case 70: shift = 201; break;
				case 71: shift = 155; break;
				case 72: shift = 6; break;
				case 73: shift = 31; break;
				case 74: shift = 185; break;
				case 75: shift = 29; break;
				case 76: shift = 221; break;
				case 77: shift = 10; break;
				case 78: shift = 52; break;
				case 79: shift = 189; break;
				case 80: shift = 36; break;
				case 81: shift = 5; break;
				case 82: shift = 96; break;
				case 83: shift = 161; break;
				case 84: shift = 40; break;
				case 85: shift = 48; break;
				case 86: shift = 157; break;
				case 87: shift = 181; break;
				case 88: shift = 177; break;
				case 89: shift = 147; break;
				case 90: shift = 152; break;
				case 91: shift = 30; break;
				case 92: shift = 192; break;
				case 93: shift = 176; break;
				case 94: shift = 66; break;
				case 95: shift = 64; break;
				case 96: shift = 35; break;
				case 97: shift = 233; break;
				case 98: shift = 62; break;
				case 99: shift = 197; break;
				case 100: shift = 44; break;
				case 101: shift = 222; break;
				case 102: shift = 115; break;
				case 103: shift = 117; break;
				case 104: shift = 245; break;
				case 105: shift = 78; break;
				case 106: shift = 141; break;
				case 107: shift = 92; break;
				case 108: shift = 227; break;
				case 109: shift = 144; break;
				case 110: shift = 240; break;
				case 111: shift = 178; break;
				case 112: shift = 99; break;
				case 113: shift = 46; break;
				case 114: shift = 237; break;
				case 115: shift = 191; break;
				case 116: shift = 250; break;
				case 117: shift = 167; break;
				case 118: shift = 47; break;
				case 119: shift = 95; break;
				case 120: shift = 38; break;
				case 121: shift = 254; break;
				case 122: shift = 69; break;
				case 123: shift = 180; break;
				case 124: shift = 60; break;
				case 125: shift = 15; break;
				case 126: shift = 68; break;
				case 127: shift = 244; break;
				case 128: shift = 131; break;
				case 129: shift = 63; break;
				case 130: shift = 17; break;
				case 131: shift = 166; break;
				case 132: shift = 74; break;
				case 133: shift = 54; break;
				case 134: shift = 224; break;
				case 135: shift = 119; break;
				case 136: shift = 231; break;
				case 137: shift = 193; break;
				case 138: shift = 232; break;
				case 139: shift = 162; break;
				case 140: shift = 77; break;
				case 141: shift = 132; break;
				case 142: shift = 127; break;
				case 143: shift = 194; break;
				case 144: shift = 86; break;
				case 145: shift = 97; break;
				case 146: shift = 120; break;
				case 147: shift = 235; break;
				case 148: shift = 143; break;
				case 149: shift = 187; break;
				case 150: shift = 205; break;
				case 151: shift = 123; break;
				case 152: shift = 216; break;
				case 153: shift = 58; break;
				case 154: shift = 179; break;
				case 155: shift = 209; break;
				case 156: shift = 4; break;
				case 157: shift = 53; break;
				case 158: shift = 124; break;
				case 159: shift = 12; break;
				case 160: shift = 246; break;
				case 161: shift = 145; break;
				case 162: shift = 24; break;
				case 163: shift = 213; break;
				case 164: shift = 121; break;
				case 165: shift = 14; break;
				case 166: shift = 172; break;
				case 167: shift = 253; break;
				case 168: shift = 165; break;
				case 169: shift = 219; break;
				case 170: shift = 9; break;
				case 171: shift = 114; break;
				case 172: shift = 206; break;
				case 173: shift = 128; break;
				case 174: shift = 182; break;
				case 175: shift = 130; break;
				case 176: shift = 111; break;
				case 177: shift = 230; break;
				case 178: shift = 164; break;
				case 179: shift = 210; break;
				case 180: shift = 242; break;
				case 181: shift = 103; break;
				case 182: shift = 135; break;
				case 183: shift = 243; break;
				case 184: shift = 82; break;
				case 185: shift = 108; break;
				case 186: shift = 188; break;
				case 187: shift = 251; break;
				case 188: shift = 146; break;
				case 189: shift = 223; break;
				case 190: shift = 204; break;
				case 191: shift = 94; break;
				case 192: shift = 109; break;
				case 193: shift = 98; break;
				case 194: shift = 211; break;
				case 195: shift = 37; break;
				case 196: shift = 13; break;
				case 197: shift = 26; break;
				case 198: shift = 118; break;
				case 199: shift = 113; break;
				case 200: shift = 91; break;
				case 201: shift = 105; break;
				case 202: shift = 89; break;
				case 203: shift = 190; break;
				case 204: shift = 138; break;
				case 205: shift = 236; break;
				case 206: shift = 199; break;
				case 207: shift = 248; break;
				case 208: shift = 76; break;
				case 209: shift = 160; break;
				case 210: shift = 100; break;
				case 211: shift = 71; break;
				case 212: shift = 1; break;
				case 213: shift = 7; break;
				case 214: shift = 217; break;
				case 215: shift = 159; break;
				case 216: shift = 136; break;
				case 217: shift = 200; break;
				case 218: shift = 228; break;
				case 219: shift = 42; break;
				case 220: shift = 220; break;
				case 221: shift = 218; break;
				case 222: shift = 129; break;
				case 223: shift = 73; break;
				case 224: shift = 102; break;
				case 225: shift = 239; break;
				case 226: shift = 79; break;
				case 227: shift = 173; break;
				case 228: shift = 226; break;
				case 229: shift = 142; break;
				case 230: shift = 41; break;
				case 231: shift = 85; break;
				case 232: shift = 215; break;
				case 233: shift = 32; break;
				case 234: shift = 225; break;
				case 235: shift = 25; break;
				case 236: shift = 183; break;
				case 237: shift = 27; break;
				case 238: shift = 148; break;
				case 239: shift = 122; break;
				case 240: shift = 55; break;
				case 241: shift = 39; break;
				case 242: shift = 137; break;
				case 243: shift = 28; break;
				case 244: shift = 202; break;
				case 245: shift = 140; break;
				case 246: shift = 207; break;
				case 247: shift = 84; break;
				case 248: shift = 249; break;
				case 249: shift = 0; break;
				case 250: shift = 186; break;
				case 251: shift = 229; break;
				case 252: shift = 51; break;
				case 253: shift = 101; break;
				case 254: shift = 104; break;
				default: shift = 126; break;
			}
			int low = (seed & 0xff) - shift;
			if (low < 0) {
				low += 256;
			}
			int high = ((seed & 0xffff) >>> 8) - shift;
			if (high < 0) {
				high += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ low);
					low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ high);
					high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

}
