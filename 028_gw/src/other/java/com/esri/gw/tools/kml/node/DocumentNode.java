package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DocumentNode extends ContainerNode {
    public DocumentNode(Utils utils) {
        super(utils);
        setBodyStore(false);
        this.utils = utils;
    }

    private List<SchemaNode> schemas = null;

    public void addSchema(SchemaNode s) {
        if (this.schemas == null) {
            this.schemas = new ArrayList<>();
        }

        this.schemas.add(s);
    }

    public List<SchemaNode> getSchemas() {
        return this.schemas;
    }

    @Override
    public void startElement(String s, Attributes attributes) throws SAXException {
        if ((s.equalsIgnoreCase(decrypt(22040, 22470)))
                && isTagClosed()){
            if (this.child == null) {
                setId((utils.generateId()));
                OpenTag();
                return;
            }
        }

        if (this.child == null) {
            if (s.equalsIgnoreCase(decrypt(22039, 23339))) {
                this.child = new NameNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22033, -31442))) {
                this.child = new VisibilityNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22041, -23313))) {
                this.child = new OpenNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22047, -20099))) {
                this.child = new AddressNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22046, -31525))) {
                this.child = new PhoneNumberNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22037, 29596))) {
                this.child = new SnippetNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22031, 26267))) {
                this.child = new DescriptionNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22030, -17612))) {
                this.child = new LookAtNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22038, -4947))) {
                this.child = new TimeSpanNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22045, -27545))) {
                this.child = new TimeStampNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22029, -27489))) {
                this.child = new StyleUrlNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22032, 12020))) {
                this.child = new StyleMapNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22027, 8153))) {
                this.child = new StyleNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22043, -9481))) {
                this.child = new RegionNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22044, 20707))) {
                this.child = new ExtendedDataNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22034, -30255))) {
                this.child = new SchemaNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22024, -8195))) {
                this.child = new PlacemarkNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22036, -2669))) {
                this.child = new GroundOverlayNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22026, 17324))) {
                this.child = new ScreenOverlayNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22042, -11453))) {
                this.child = new NetworkLinkNode(utils);
            }
            else if (s.equalsIgnoreCase(decrypt(22028, -14460))) {
                this.child = new DocumentNode(utils);
            }
            else {
                if (!s.equalsIgnoreCase(decrypt(22035, -287))) {
                    return;
                }

                this.child = new FolderNode(utils);
            }
        }

        if (this.child != null) {
            this.child.startElement(s, attributes);
        }
    }

    @Override
    public void endElement(String s) throws SAXException {
        if (this.child != null) {
            this.child.endElement(s);
            if (this.child.isTagClosed()) {
                if (this.child instanceof NameNode) {
                    this.setName(((NameNode)this.child).getName());
                }
                else if (this.child instanceof VisibilityNode) {
                    this.setVisibility(((VisibilityNode)this.child).getVisibility());
                }
                else if (this.child instanceof OpenNode) {
                    this.setOpen(((OpenNode)this.child).getOpen());
                }
                else if (this.child instanceof AddressNode) {
                    this.setAddress(((AddressNode)this.child).getAddress());
                }
                else if (this.child instanceof PhoneNumberNode) {
                    this.setPhoneNumber(((PhoneNumberNode)this.child).getPhoneNumber());
                }
                else if (this.child instanceof SnippetNode) {
                    this.setSnippet((((SnippetNode)this.child).getSnippet()));
                }
                else if (this.child instanceof DescriptionNode) {
                    this.setDescription(((DescriptionNode)this.child).getDescription());
                }
                else if (this.child instanceof LookAtNode) {
                    this.setLookAt((LookAtNode)this.child);
                }
                else if (this.child instanceof TimeSpanNode) {
                    this.setTimePrimitive((TimeSpanNode)this.child);
                }
                else if (this.child instanceof TimeStampNode) {
                    this.setTimePrimitive((TimeStampNode)this.child);
                }
                else if (this.child instanceof StyleUrlNode) {
                    this.setStyleUrl(((StyleUrlNode)this.child).getStyleUrl());
                }
                else if (this.child instanceof StyleMapNode) {
                    StyleMapNode fieldNode1 = (StyleMapNode)this.child;
                    this.addStyleSelector(fieldNode1.getStyleMap());
                    this.setStyleUrl(((StyleMapNode)this.child).getStyleMap().getId());
                }
                else if (this.child instanceof StyleNode) {
                    StyleNode styleNode = (StyleNode)this.child;
                    this.addStyleSelector(styleNode.getStyle());
                    this.setStyleUrl(((StyleNode)this.child).getStyle().getId());
                }
                else if (this.child instanceof RegionNode) {
                    this.setRegion(((RegionNode)this.child).getRegion());
                }
                else if (this.child instanceof ExtendedDataNode) {
                    this.setExtendedData((ExtendedDataNode)this.child);
                }
                else if (this.child instanceof SchemaNode) {
                    this.addSchema((SchemaNode)this.child);
                }
                else if (this.child instanceof PlacemarkNode) {
                    this.addFeature(((PlacemarkNode)this.child).getPlacemark());
                }
                else if (this.child instanceof GroundOverlayNode) {
                    this.addFeature((GroundOverlayNode)this.child);
                }
                else if (this.child instanceof ScreenOverlayNode) {
                    this.addFeature((ScreenOverlayNode)this.child);
                }
                else if (this.child instanceof NetworkLinkNode) {
                    this.addFeature(((NetworkLinkNode)this.child).getNetworkLink());
                }
                else if (this.child instanceof DocumentNode) {
                    DocumentNode fieldNode = (DocumentNode)this.child;
                    this.addFeature(fieldNode);
                    fieldNode.setParent(this);
                }
                else if (this.child instanceof FolderNode) {
                    FolderNode fieldNode = (FolderNode)this.child;
                    this.addFeature(fieldNode);
                    fieldNode.setParent(this);
                }

                this.child = null;
            }
        }
        else if ((s.equalsIgnoreCase(decrypt(22028, -14460)))
                && isTagOpen()){
            CloseTag();
        }
    }

    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    // Unpacks the encoded string table in two blocks, each chunk prefixed by its length.
    static {
        String[] encoded = new String[23];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 30;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 21;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 64;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 92;
                    break;
                default:
                    mask = 10;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            encoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
            } else if (lastBlock) {
                break;
            } else {
                data = "";
                dataLength = data.length();
                chunkLength = '\u0005';
                position = -1;
                key = 24;
                lastBlock = true;
            }
        }
        encryptedStrings = encoded;
        decryptedStrings = new String[23];
    }

    // Decodes and caches the table entry selected by startKey, using mixKey for the rolling xor keys.
    private static String decrypt(int startKey, int mixKey) {
        int slot = (startKey ^ 0x561e) & 0xffff;
        if (decryptedStrings[slot] == null) {
            char[] chars = encryptedStrings[slot].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
            case 0:
                seed = 85;
                break;
            case 1:
                seed = 127;
                break;
            case 2:
                seed = 59;
                break;
            case 3:
                seed = 214;
                break;
            case 4:
                seed = 216;
                break;
            case 5:
                seed = 151;
                break;
            case 6:
                seed = 86;
                break;
            case 7:
                seed = 215;
                break;
            case 8:
                seed = 162;
                break;
            case 9:
                seed = 252;
                break;
            case 10:
                seed = 40;
                break;
            case 11:
                seed = 19;
                break;
            case 12:
                seed = 170;
                break;
            case 13:
                seed = 223;
                break;
            case 14:
                seed = 75;
                break;
            case 15:
                seed = 80;
                break;
            case 16:
                seed = 106;
                break;
            case 17:
                seed = 174;
                break;
            case 18:
                seed = 164;
                break;
            case 19:
                seed = 125;
                break;
            case 20:
                seed = 84;
                break;
            case 21:
                seed = 68;
                break;
            case 22:
                seed = 118;
                break;
            case 23:
                seed = 33;
                break;
            case 24:
                seed = 153;
                break;
            case 25:
                seed = 91;
                break;
            case 26:
                seed = 165;
                break;
            case 27:
                seed = 199;
                break;
            case 28:
                seed = 202;
                break;
            case 29:
                seed = 222;
                break;
            case 30:
                seed = 39;
                break;
            case 31:
                seed = 136;
                break;
            case 32:
                seed = 139;
                break;
            case 33:
                seed = 203;
                break;
            case 34:
                seed = 148;
                break;
            case 35:
                seed = 132;
                break;
            case 36:
                seed = 225;
                break;
            case 37:
                seed = 178;
                break;
            case 38:
                seed = 209;
                break;
            case 39:
                seed = 49;
                break;
            case 40:
                seed = 195;
                break;
            case 41:
                seed = 166;
                break;
            case 42:
                seed = 119;
                break;
            case 43:
                seed = 43;
                break;
            case 44:
                seed = 111;
                break;
            case 45:
                seed = 5;
                break;
            case 46:
                seed = 231;
                break;
            case 47:
                seed = 122;
                break;
            case 48:
                seed = 14;
                break;
            case 49:
                seed = 144;
                break;
            case 50:
                seed = 9;
                break;
            case 51:
                seed = 45;
                break;
            case 52:
                seed = 57;
                break;
            case 53:
                seed = 34;
                break;
            case 54:
                seed = 152;
                break;
            case 55:
                seed = 192;
                break;
            case 56:
                seed = 150;
                break;
            case 57:
                seed = 12;
                break;
            case 58:
                seed = 182;
                break;
            case 59:
                seed = 100;
                break;
            case 60:
                seed = 7;
                break;
            case 61:
                seed = 243;
                break;
            case 62:
                seed = 204;
                break;
            case 63:
                seed = 221;
                break;
            case 64:
                seed = 124;
                break;
            case 65:
                seed = 184;
                break;
            case 66:
                seed = 0;
                break;
            case 67:
                seed = 201;
                break;
            case 68:
                seed = 51;
                break;
            case 69:
                seed = 18;
                break;
            case 70:
                seed = 197;
                break;
            case 71:
                seed = 229;
                break;
            case 72:
                seed = 72;
                break;
            case 73:
                seed = 78;
                break;
            case 74:
                seed = 200;
                break;
            case 75:
                seed = 79;
                break;
            case 76:
                seed = 120;
                break;
            case 77:
                seed = 96;
                break;
            case 78:
                seed = 227;
                break;
            case 79:
                seed = 97;
                break;
            case 80:
                seed = 169;
                break;
            case 81:
                seed = 92;
                break;
            case 82:
                seed = 205;
                break;
            case 83:
                seed = 21;
                break;
            case 84:
                seed = 1;
                break;
            case 85:
                seed = 64;
                break;
            case 86:
                seed = 188;
                break;
            case 87:
                seed = 25;
                break;
            case 88:
                seed = 180;
                break;
            case 89:
                seed = 138;
                break;
            case 90:
                seed = 58;
                break;
            case 91:
                seed = 87;
                break;
            case 92:
                seed = 70;
                break;
            case 93:
                seed = 32;
                break;
            case 94:
                seed = 114;
                break;
            case 95:
                seed = 29;
                break;
            case 96:
                seed = 6;
                break;
            case 97:
                seed = 217;
                break;
            case 98:
                seed = 137;
                break;
            case 99:
                seed = 17;
                break;
            case 100:
                seed = 109;
                break;
            case 101:
                seed = 126;
                break;
            case 102:
                seed = 60;
                break;
            case 103:
                seed = 94;
                break;
            case 104:
                seed = 157;
                break;
            case 105:
                seed = 167;
                break;
            case 106:
                seed = 16;
                break;
            case 107:
                seed = 20;
                break;
            case 108:
                seed = 253;
                break;
            case 109:
                seed = 172;
                break;
            case 110:
                seed = 112;
                break;
            case 111:
                seed = 107;
                break;
            case 112:
                seed = 61;
                break;
            case 113:
                seed = 102;
                break;
            case 114:
                seed = 65;
                break;
            case 115:
                seed = 237;
                break;
            case 116:
                seed = 155;
                break;
            case 117:
                seed = 3;
                break;
            case 118:
                seed = 210;
                break;
            case 119:
                seed = 95;
                break;
            case 120:
                seed = 226;
                break;
            case 121:
                seed = 31;
                break;
            case 122:
                seed = 71;
                break;
            case 123:
                seed = 244;
                break;
            case 124:
                seed = 26;
                break;
            case 125:
                seed = 41;
                break;
            case 126:
                seed = 38;
                break;
            case 127:
                seed = 116;
                break;
            case 128:
                seed = 142;
                break;
            case 129:
                seed = 190;
                break;
            case 130:
                seed = 198;
                break;
            case 131:
                seed = 73;
                break;
            case 132:
                seed = 241;
                break;
            case 133:
                seed = 161;
                break;
            case 134:
                seed = 46;
                break;
            case 135:
                seed = 81;
                break;
            case 136:
                seed = 101;
                break;
            case 137:
                seed = 99;
                break;
            case 138:
                seed = 149;
                break;
            case 139:
                seed = 213;
                break;
            case 140:
                seed = 154;
                break;
            case 141:
                seed = 254;
                break;
            case 142:
                seed = 27;
                break;
            case 143:
                seed = 47;
                break;
            case 144:
                seed = 82;
                break;
            case 145:
                seed = 141;
                break;
            case 146:
                seed = 193;
                break;
            case 147:
                seed = 248;
                break;
            case 148:
                seed = 30;
                break;
            case 149:
                seed = 246;
                break;
            case 150:
                seed = 105;
                break;
            case 151:
                seed = 77;
                break;
            case 152:
                seed = 249;
                break;
            case 153:
                seed = 42;
                break;
            case 154:
                seed = 69;
                break;
            case 155:
                seed = 62;
                break;
            case 156:
                seed = 163;
                break;
            case 157:
                seed = 90;
                break;
            case 158:
                seed = 133;
                break;
            case 159:
                seed = 177;
                break;
            case 160:
                seed = 238;
                break;
            case 161:
                seed = 37;
                break;
            case 162:
                seed = 208;
                break;
            case 163:
                seed = 4;
                break;
            case 164:
                seed = 194;
                break;
            case 165:
                seed = 218;
                break;
            case 166:
                seed = 88;
                break;
            case 167:
                seed = 2;
                break;
            case 168:
                seed = 128;
                break;
            case 169:
                seed = 230;
                break;
            case 170:
                seed = 250;
                break;
            case 171:
                seed = 171;
                break;
            case 172:
                seed = 44;
                break;
            case 173:
                seed = 129;
                break;
            case 174:
                seed = 52;
                break;
            case 175:
                seed = 13;
                break;
            case 176:
                seed = 145;
                break;
            case 177:
                seed = 239;
                break;
            case 178:
                seed = 242;
                break;
            case 179:
                seed = 228;
                break;
            case 180:
                seed = 36;
                break;
            case 181:
                seed = 186;
                break;
            case 182:
                seed = 48;
                break;
            case 183:
                seed = 224;
                break;
            case 184:
                seed = 98;
                break;
            case 185:
                seed = 76;
                break;
            case 186:
                seed = 134;
                break;
            case 187:
                seed = 181;
                break;
            case 188:
                seed = 247;
                break;
            case 189:
                seed = 183;
                break;
            case 190:
                seed = 240;
                break;
            case 191:
                seed = 66;
                break;
            case 192:
                seed = 89;
                break;
            case 193:
                seed = 255;
                break;
            case 194:
                seed = 130;
                break;
            case 195:
                seed = 121;
                break;
            case 196:
                seed = 74;
                break;
            case 197:
                seed = 93;
                break;
            case 198:
                seed = 135;
                break;
            case 199:
                seed = 159;
                break;
            case 200:
                seed = 63;
                break;
            case 201:
                seed = 24;
                break;
            case 202:
                seed = 140;
                break;
            case 203:
                seed = 185;
                break;
            case 204:
                seed = 83;
                break;
            case 205:
                seed = 236;
                break;
            case 206:
                seed = 160;
                break;
            case 207:
                seed = 54;
                break;
            case 208:
                seed = 220;
                break;
            case 209:
                seed = 22;
                break;
            case 210:
                seed = 176;
                break;
            case 211:
                seed = 147;
                break;
            case 212:
                seed = 233;
                break;
            case 213:
                seed = 53;
                break;
            case 214:
                seed = 156;
                break;
            case 215:
                seed = 187;
                break;
            case 216:
                seed = 35;
                break;
            case 217:
                seed = 117;
                break;
            case 218:
                seed = 175;
                break;
            case 219:
                seed = 234;
                break;
            case 220:
                seed = 212;
                break;
            case 221:
                seed = 191;
                break;
            case 222:
                seed = 15;
                break;
            case 223:
                seed = 110;
                break;
            case 224:
                seed = 113;
                break;
            case 225:
                seed = 196;
                break;
            case 226:
                seed = 23;
                break;
            case 227:
                seed = 131;
                break;
            case 228:
                seed = 115;
                break;
            case 229:
                seed = 103;
                break;
            case 230:
                seed = 245;
                break;
            case 231:
                seed = 143;
                break;
            case 232:
                seed = 104;
                break;
            case 233:
                seed = 55;
                break;
            case 234:
                seed = 56;
                break;
            case 235:
                seed = 8;
                break;
            case 236:
                seed = 211;
                break;
            case 237:
                seed = 50;
                break;
            case 238:
                seed = 179;
                break;
            case 239:
                seed = 206;
                break;
            case 240:
                seed = 232;
                break;
            case 241:
                seed = 207;
                break;
            case 242:
                seed = 173;
                break;
            case 243:
                seed = 235;
                break;
            case 244:
                seed = 219;
                break;
            case 245:
                seed = 67;
                break;
            case 246:
                seed = 108;
                break;
            case 247:
                seed = 168;
                break;
            case 248:
                seed = 11;
                break;
            case 249:
                seed = 158;
                break;
            case 250:
                seed = 251;
                break;
            case 251:
                seed = 10;
                break;
            case 252:
                seed = 146;
                break;
            case 253:
                seed = 123;
                break;
            case 254:
                seed = 189;
                break;
            default:
                seed = 28;
                break;
            }
            int evenKey = (mixKey & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixKey & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] = (char) (chars[index] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                }
                else {
                    chars[index] = (char) (chars[index] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }

            decryptedStrings[slot] = new String(chars).intern();
        }

        return decryptedStrings[slot];
    }
}
