/*
 * Builds an in-memory model of one feed from element start and end callbacks. startElement
 * compares each element name, ignoring case, against tag names returned by decodeString and picks
 * a child node (TitleNode, SubTitleNode, LinkNode, UpdatedNode, AuthorNode, IdNode or EntryNode).
 * Every later event goes to that child until it reports its tag closed. endElement then copies the
 * child's value into a field of this object, or keeps the child itself, and clears the slot so the
 * next child can start. The current slot and the tag open/closed state come from Node and are
 * shared by both callbacks, so events must arrive in document order.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The atom feed node class<br>
 */
public class AtomNode extends Node {

    /**
     * The root node
     */
    RootNode root = null;
    /**
     * Feed title
     */
    String title;
    /**
     * Sub title of the feed
     */
    String subTitle;
    /**
     * Feed link
     */
    String link;
    /**
     * Feed updated value
     */
    String updated;
    /**
     * Feed author node
     */
    AuthorNode author;
    /**
     * Feed id
     */
    String id;
    /**
     * Feed entries
     */
    List<EntryNode> entries;

    /**
     * The root is kept so that each EntryNode created in startElement gets the same RootNode, and
     * so that endElement can ask it for a generated id when an IdNode closes.
     */
    public AtomNode(RootNode root) {
        this.root = root;
    }

    /**
     * Get feed title
     *
     * @return feed title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set feed title
     *
     * @param title feed title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subtitle) {
        this.subTitle = subtitle;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public AuthorNode getAuthor() {
        return author;
    }

    public void setAuthor(AuthorNode author) {
        this.author = author;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<EntryNode> getEntries() {
        return entries;
    }

    public void setEntries(List<EntryNode> entries) {
        this.entries = entries;
    }

    /**
     * The list is created on the first call, so getEntries returns null until an entry is added or
     * setEntries is called. After setEntries, new entries are appended to the list the caller
     * passed in rather than to a copy. A duplicate entry object is simply added again.
     */
    public void addEntry(EntryNode entry) {
        if (entries == null) {
            entries = new ArrayList<EntryNode>();
        }

        entries.add(entry);
    }

    @Override
    public void startElement(String name, Attributes atts) throws SAXException {
        // This is the element that opens this node's own tag: when the tag is still closed and no
        // child is active, OpenTag() is called and the event is consumed. If either condition
        // fails, the name falls through to the child dispatch below.
        if (name.equalsIgnoreCase(decodeString(-25861, -29340))) {
            if (isTagClosed()) {
                if (this.current == null) {
                    OpenTag();
                    return;
                }
            }
        }
        // A child is chosen only while no other child is active, so nested elements inside an open
        // child (for example, inside an author or an entry) never replace it. A name that matches
        // none of the seven tags leaves current null, and the element is ignored.
        if (this.current == null) {
            if (name.equalsIgnoreCase(decodeString(-25859, 10499))) {
                current = new TitleNode();
            } else if (name.equalsIgnoreCase(decodeString(-25863, 13893))) {
                current = new SubTitleNode();
            } else if (name.equalsIgnoreCase(decodeString(-25868, -28192))) {
                current = new LinkNode();
            } else if (name.equalsIgnoreCase(decodeString(-25860, 21607))) {
                current = new UpdatedNode();
            } else if (name.equalsIgnoreCase(decodeString(-25858, -24422))) {
                current = new AuthorNode();
            } else if (name.equalsIgnoreCase(decodeString(-25864, 31454))) {
                current = new IdNode();
            } else if (name.equalsIgnoreCase(decodeString(-25862, 6780))) {
                // Only EntryNode receives the root; the other child types are built with no
                // arguments.
                current = new EntryNode(root);
            }
        }

        // The start event that created the child is forwarded to it as well, so the child sees its
        // own opening tag. Later start events go to whichever child is still active.
        if (current != null) {
            current.startElement(name, atts);
        }
    }

    @Override
    public void endElement(String name) throws SAXException {
        // While a child is active, every end tag goes to it first. The child decides whether this
        // end tag closes it; if it does not (a nested end tag), current stays set and later events
        // keep going to the same child.
        if (this.current != null) {
            this.current.endElement(name);
            if (this.current.isTagClosed()) {
                // This check is a separate if rather than part of the else-if chain below, so a
                // TitleNode is also tested against the chain; the chain's instanceof tests decide
                // whether anything further is stored.
                if (this.current instanceof TitleNode) {
                    // Text-valued children are reduced to their string. A second title, subtitle,
                    // link or updated element overwrites the earlier value instead of accumulating
                    // it.
                    this.setTitle(((TitleNode) this.current).getTitle());
                }
                if (this.current instanceof SubTitleNode) {
                    this.setSubTitle(((SubTitleNode) this.current).getSubTitle());
                } else if (this.current instanceof LinkNode) {
                    this.setLink(((LinkNode) this.current).getLink());
                } else if (this.current instanceof UpdatedNode) {
                    this.setUpdated(((UpdatedNode) this.current).getUpdated());
                } else if (this.current instanceof AuthorNode) {
                    // The author child is stored as the node object itself, so callers read its
                    // parts through AuthorNode.
                    this.setAuthor((AuthorNode) this.current);
                } else if (this.current instanceof IdNode) {
                    // The feed id is not taken from the parsed IdNode's content; it is whatever
                    // root.generateId() returns at the moment the id element closes.
                    this.setId(root.generateId());
                } else if (this.current instanceof EntryNode) {
                    // Each closed entry is appended in document order through addEntry, which
                    // creates the list lazily.
                    this.addEntry((EntryNode) this.current);
                }

                // Clearing current here is what lets the next start element pick a new child;
                // without it, every later element would keep going to the finished child.
                this.current = null;
            }
        } else if (name.equalsIgnoreCase(decodeString(-25857, 9113))) {
            if (isTagOpen()) {
                if (this.current == null) {
                    CloseTag();
                    return;
                }
            }
        }
    }

    /**
     * Holds the nine tag names in their stored form, filled by the static initializer in the order
     * the chunks are read. decodeString never writes to it.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings. A slot stays null until decodeString first asks for that
     * index, and then holds the decoded, interned string for every later call.
     */
    private static final String[] decodedStrings;

    /**
     * Decodes and caches one of the encoded tag names.
     */
    private static String decodeString(int id, int seed) {
        // The id is folded to a slot index with XOR and a 16-bit mask. For example, -25861 is
        // 0xFFFF9AFB, and 0xFFFF9AFB ^ 0xFFFF9AFC = 7. The nine ids used in this class map to
        // indices 0 to 8, each exactly once, which matches the nine-element arrays.
        final int index = (id ^ 0xffff9afc) & 0xffff;
        // Decoding happens only on a cache miss, so each slot's character work runs at most once
        // per slot that is filled. Repeated lookups of the same tag during parsing just read the
        // array.
        if (decodedStrings[index] == null) {
            // The char array comes from toCharArray, so decoding in place never changes the stored
            // string in encodedStrings.
            final char[] chars = encodedStrings[index].toCharArray();
            int key;
            // the first character selects the base key
            switch (chars[0] & 0xff) {
                // Only the low eight bits of the first character select a case, so the table
                // covers byte values 0 to 254 here and value 255 falls through to the default
                // branch.
                case 0:
                    key = 156;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 146;
                    break;
                case 3:
                    key = 59;
                    break;
                case 4:
                    key = 37;
                    break;
                case 5:
                    key = 45;
                    break;
                case 6:
                    key = 239;
                    break;
                case 7:
                    key = 16;
                    break;
                case 8:
                    key = 95;
                    break;
                case 9:
                    key = 42;
                    break;
                case 10:
                    key = 232;
                    break;
                case 11:
                    key = 249;
                    break;
                case 12:
                    key = 215;
                    break;
                case 13:
                    key = 25;
                    break;
                case 14:
                    key = 75;
                    break;
                case 15:
                    key = 228;
                    break;
                case 16:
                    key = 120;
                    break;
                case 17:
                    key = 218;
                    break;
                case 18:
                    key = 82;
                    break;
                case 19:
                    key = 195;
                    break;
                case 20:
                    key = 101;
                    break;
                case 21:
                    key = 234;
                    break;
                case 22:
                    key = 72;
                    break;
                case 23:
                    key = 241;
                    break;
                case 24:
                    key = 30;
                    break;
                case 25:
                    key = 124;
                    break;
                case 26:
                    key = 67;
                    break;
                case 27:
                    key = 88;
                    break;
                case 28:
                    key = 54;
                    break;
                case 29:
                    key = 8;
                    break;
                case 30:
                    key = 110;
                    break;
                case 31:
                    key = 11;
                    break;
                case 32:
                    key = 24;
                    break;
                case 33:
                    key = 176;
                    break;
                case 34:
                    key = 164;
                    break;
                case 35:
                    key = 174;
                    break;
                case 36:
                    key = 48;
                    break;
                case 37:
                    key = 49;
                    break;
                case 38:
                    key = 175;
                    break;
                case 39:
                    key = 7;
                    break;
                case 40:
                    key = 167;
                    break;
                case 41:
                    key = 128;
                    break;
                case 42:
                    key = 79;
                    break;
                case 43:
                    key = 248;
                    break;
                case 44:
                    key = 202;
                    break;
                case 45:
                    key = 123;
                    break;
                case 46:
                    key = 76;
                    break;
                case 47:
                    key = 71;
                    break;
                case 48:
                    key = 106;
                    break;
                case 49:
                    key = 208;
                    break;
                case 50:
                    key = 44;
                    break;
                case 51:
                    key = 29;
                    break;
                case 52:
                    key = 143;
                    break;
                case 53:
                    key = 122;
                    break;
                case 54:
                    key = 229;
                    break;
                case 55:
                    key = 225;
                    break;
                case 56:
                    key = 103;
                    break;
                case 57:
                    key = 166;
                    break;
                case 58:
                    key = 126;
                    break;
                case 59:
                    key = 81;
                    break;
                case 60:
                    key = 84;
                    break;
                case 61:
                    key = 41;
                    break;
                case 62:
                    key = 131;
                    break;
                case 63:
                    key = 14;
                    break;
                case 64:
                    key = 181;
                    break;
                case 65:
                    key = 96;
                    break;
                case 66:
                    key = 66;
                    break;
                case 67:
                    key = 127;
                    break;
                case 68:
                    key = 188;
                    break;
                case 69:
                    key = 33;
                    break;
                case 70:
                    key = 68;
                    break;
                case 71:
                    key = 242;
                    break;
                case 72:
                    key = 73;
                    break;
                case 73:
                    key = 104;
                    break;
                case 74:
                    key = 13;
                    break;
                case 75:
                    key = 51;
                    break;
                case 76:
                    key = 141;
                    break;
                case 77:
                    key = 3;
                    break;
                case 78:
                    key = 153;
                    break;
                case 79:
                    key = 28;
                    break;
                case 80:
                    key = 207;
                    break;
                case 81:
                    key = 217;
                    break;
                case 82:
                    key = 69;
                    break;
                case 83:
                    key = 177;
                    break;
                case 84:
                    key = 77;
                    break;
                case 85:
                    key = 214;
                    break;
                case 86:
                    key = 78;
                    break;
                case 87:
                    key = 108;
                    break;
                case 88:
                    key = 190;
                    break;
                case 89:
                    key = 70;
                    break;
                case 90:
                    key = 211;
                    break;
                case 91:
                    key = 93;
                    break;
                case 92:
                    key = 201;
                    break;
                case 93:
                    key = 245;
                    break;
                case 94:
                    key = 187;
                    break;
                case 95:
                    key = 189;
                    break;
                case 96:
                    key = 230;
                    break;
                case 97:
                    key = 55;
                    break;
                case 98:
                    key = 80;
                    break;
                case 99:
                    key = 58;
                    break;
                case 100:
                    key = 50;
                    break;
                case 101:
                    key = 47;
                    break;
                case 102:
                    key = 32;
                    break;
                case 103:
                    key = 117;
                    break;
                case 104:
                    key = 184;
                    break;
                case 105:
                    key = 163;
                    break;
                case 106:
                    key = 235;
                    break;
                case 107:
                    key = 64;
                    break;
                case 108:
                    key = 5;
                    break;
                case 109:
                    key = 113;
                    break;
                case 110:
                    key = 149;
                    break;
                case 111:
                    key = 92;
                    break;
                case 112:
                    key = 18;
                    break;
                case 113:
                    key = 12;
                    break;
                case 114:
                    key = 119;
                    break;
                case 115:
                    key = 159;
                    break;
                case 116:
                    key = 22;
                    break;
                case 117:
                    key = 172;
                    break;
                case 118:
                    key = 105;
                    break;
                case 119:
                    key = 178;
                    break;
                case 120:
                    key = 130;
                    break;
                case 121:
                    key = 60;
                    break;
                case 122:
                    key = 151;
                    break;
                case 123:
                    key = 199;
                    break;
                case 124:
                    key = 4;
                    break;
                case 125:
                    key = 90;
                    break;
                case 126:
                    key = 10;
                    break;
                case 127:
                    key = 97;
                    break;
                case 128:
                    key = 26;
                    break;
                case 129:
                    key = 168;
                    break;
                case 130:
                    key = 111;
                    break;
                case 131:
                    key = 102;
                    break;
                case 132:
                    key = 161;
                    break;
                case 133:
                    key = 147;
                    break;
                case 134:
                    key = 231;
                    break;
                case 135:
                    key = 226;
                    break;
                case 136:
                    key = 191;
                    break;
                case 137:
                    key = 98;
                    break;
                case 138:
                    key = 180;
                    break;
                case 139:
                    key = 183;
                    break;
                case 140:
                    key = 157;
                    break;
                case 141:
                    key = 169;
                    break;
                case 142:
                    key = 91;
                    break;
                case 143:
                    key = 39;
                    break;
                case 144:
                    key = 254;
                    break;
                case 145:
                    key = 138;
                    break;
                case 146:
                    key = 38;
                    break;
                case 147:
                    key = 99;
                    break;
                case 148:
                    key = 89;
                    break;
                case 149:
                    key = 209;
                    break;
                case 150:
                    key = 118;
                    break;
                case 151:
                    key = 100;
                    break;
                case 152:
                    key = 243;
                    break;
                case 153:
                    key = 186;
                    break;
                case 154:
                    key = 46;
                    break;
                case 155:
                    key = 173;
                    break;
                case 156:
                    key = 152;
                    break;
                case 157:
                    key = 112;
                    break;
                case 158:
                    key = 200;
                    break;
                case 159:
                    key = 125;
                    break;
                case 160:
                    key = 250;
                    break;
                case 161:
                    key = 19;
                    break;
                case 162:
                    key = 129;
                    break;
                case 163:
                    key = 20;
                    break;
                case 164:
                    key = 86;
                    break;
                case 165:
                    key = 246;
                    break;
                case 166:
                    key = 179;
                    break;
                case 167:
                    key = 36;
                    break;
                case 168:
                    key = 107;
                    break;
                case 169:
                    key = 142;
                    break;
                case 170:
                    key = 244;
                    break;
                case 171:
                    key = 247;
                    break;
                case 172:
                    key = 43;
                    break;
                case 173:
                    key = 198;
                    break;
                case 174:
                    key = 114;
                    break;
                case 175:
                    key = 193;
                    break;
                case 176:
                    key = 115;
                    break;
                case 177:
                    key = 213;
                    break;
                case 178:
                    key = 227;
                    break;
                case 179:
                    key = 132;
                    break;
                case 180:
                    key = 6;
                    break;
                case 181:
                    key = 134;
                    break;
                case 182:
                    key = 170;
                    break;
                case 183:
                    key = 216;
                    break;
                case 184:
                    key = 2;
                    break;
                case 185:
                    key = 251;
                    break;
                case 186:
                    key = 52;
                    break;
                case 187:
                    key = 1;
                    break;
                case 188:
                    key = 136;
                    break;
                case 189:
                    key = 53;
                    break;
                case 190:
                    key = 150;
                    break;
                case 191:
                    key = 21;
                    break;
                case 192:
                    key = 62;
                    break;
                case 193:
                    key = 236;
                    break;
                case 194:
                    key = 182;
                    break;
                case 195:
                    key = 255;
                    break;
                case 196:
                    key = 220;
                    break;
                case 197:
                    key = 158;
                    break;
                case 198:
                    key = 205;
                    break;
                case 199:
                    key = 212;
                    break;
                case 200:
                    key = 85;
                    break;
                case 201:
                    key = 197;
                    break;
                case 202:
                    key = 238;
                    break;
                case 203:
                    key = 17;
                    break;
                case 204:
                    key = 40;
                    break;
                case 205:
                    key = 0;
                    break;
                case 206:
                    key = 210;
                    break;
                case 207:
                    key = 204;
                    break;
                case 208:
                    key = 27;
                    break;
                case 209:
                    key = 135;
                    break;
                case 210:
                    key = 154;
                    break;
                case 211:
                    key = 9;
                    break;
                case 212:
                    key = 196;
                    break;
                case 213:
                    key = 148;
                    break;
                case 214:
                    key = 116;
                    break;
                case 215:
                    key = 222;
                    break;
                case 216:
                    key = 206;
                    break;
                case 217:
                    key = 65;
                    break;
                case 218:
                    key = 221;
                    break;
                case 219:
                    key = 87;
                    break;
                case 220:
                    key = 224;
                    break;
                case 221:
                    key = 35;
                    break;
                case 222:
                    key = 237;
                    break;
                case 223:
                    key = 61;
                    break;
                case 224:
                    key = 57;
                    break;
                case 225:
                    key = 171;
                    break;
                case 226:
                    key = 160;
                    break;
                case 227:
                    key = 56;
                    break;
                case 228:
                    key = 219;
                    break;
                case 229:
                    key = 34;
                    break;
                case 230:
                    key = 145;
                    break;
                case 231:
                    key = 109;
                    break;
                case 232:
                    key = 162;
                    break;
                case 233:
                    key = 185;
                    break;
                case 234:
                    key = 133;
                    break;
                case 235:
                    key = 94;
                    break;
                case 236:
                    key = 23;
                    break;
                case 237:
                    key = 15;
                    break;
                case 238:
                    key = 240;
                    break;
                case 239:
                    key = 144;
                    break;
                case 240:
                    key = 139;
                    break;
                case 241:
                    key = 155;
                    break;
                case 242:
                    key = 140;
                    break;
                case 243:
                    key = 121;
                    break;
                case 244:
                    key = 203;
                    break;
                case 245:
                    key = 83;
                    break;
                case 246:
                    key = 223;
                    break;
                case 247:
                    key = 74;
                    break;
                case 248:
                    key = 31;
                    break;
                case 249:
                    key = 194;
                    break;
                case 250:
                    key = 233;
                    break;
                case 251:
                    key = 253;
                    break;
                case 252:
                    key = 192;
                    break;
                case 253:
                    key = 165;
                    break;
                case 254:
                    key = 252;
                    break;
                // The default branch is reached only when the masked first character is 255,
                // because every value from 0 to 254 has its own case above.
                default:
                    key = 137;
                    break;
            }
            // even and odd positions use separate rolling keys
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The second byte of seed starts the odd-position key in the same way. With seed 10499
            // the high byte is 0x29 = 41, so a base key of 5 gives 36 and no wrap is needed.
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Every character is transformed, including the first one that chose the base key, so
            // the result has the same length as the stored string.
            for (int i = 0; i < chars.length; i++) {
                final char ch = chars[i];
                if (i % 2 == 0) {
                    // XOR with an int key produces an int, and the cast back to char is needed to
                    // store the result in the array.
                    chars[i] = (char) (ch ^ evenKey);
                    // The key is rotated right by three within eight bits and then mixed with the
                    // character just produced, not the stored one. For example, with key 1 the
                    // rotation gives 1 << 5 = 32; if the produced character is 0x41 (65), the next
                    // key is 32 ^ 65 = 97. Because each key depends on earlier output, positions
                    // cannot be decoded independently.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (ch ^ oddKey);
                    // The odd-position key follows the same rotate-and-mix rule on its own chain,
                    // so the even and odd sequences never affect each other.
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The result is interned, so equal tag names share one String instance. The
            // equalsIgnoreCase checks in the callbacks still compare by content, not identity.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    static {
        // Nine slots, matching decodedStrings and the nine indices that decodeString is called
        // with. destIndex must never pass 8.
        final String[] encodedArray = new String[9];
        // Each decoded chunk is stored in the next free slot, so slot order follows chunk order in
        // the data, first block then second.
        int destIndex = 0;
        String encodedData = "";
        int encodedDataLength = "".length();
        // The length of the first chunk is fixed here; each later chunk's length is read from the
        // data itself.
        int partLength = 7;
        // The index starts at -1 because the loop top increments it before reading. That puts the
        // first chunk at offset 0, and on later rounds the same increment steps past the length
        // character that precedes each chunk.
        int encodedDataIndex = -1;
        // The block key is combined with a per-position constant below. It changes only when the
        // second block starts.
        int key = 86;
        // Set only after switching to the second block, so the loop stops once the second block's
        // data is used up instead of switching again.
        boolean lastBlock = false;
        while (true) {
            encodedDataIndex++;
            // The chunk covers exactly partLength characters from the current offset. The data is
            // laid out as chunk, length character, chunk, length character, and so on.
            final String encodedChunk = encodedData.substring(encodedDataIndex, encodedDataIndex + partLength);
            final char[] encodedChars = encodedChunk.toCharArray();
            int i = 0;
            // the first character is always decoded, even for chunks of length one
            do {
                int magicNumber1;
                // The constant repeats every seven positions, so positions 0, 7 and 14 share one
                // mask. With the first block key 86 and constant 71, position 0 is XORed with 86 ^
                // 71 = 17; in the second block, with key 72, the same position uses 72 ^ 71 = 15.
                switch (i % 7) {
                case 0:
                    magicNumber1 = 71;
                    break;
                case 1:
                    magicNumber1 = 3;
                    break;
                case 2:
                    magicNumber1 = 100;
                    break;
                case 3:
                    magicNumber1 = 127;
                    break;
                case 4:
                    magicNumber1 = 27;
                    break;
                case 5:
                    magicNumber1 = 99;
                    break;
                default:
                    magicNumber1 = 75;
                    break;
                }
                encodedChars[i] = (char) (encodedChars[i] ^ (key ^ magicNumber1));
                i++;
            } while (i < encodedChars.length);
            // The decoded chunk still needs decodeString's second pass; only that result is used
            // in tag comparisons. Interning here makes identical chunks share one instance.
            encodedArray[destIndex++] = new String(encodedChars).intern();
            // Skipping the chunk leaves the offset on the character that holds the next chunk's
            // length.
            encodedDataIndex += partLength;
            if (encodedDataIndex < encodedDataLength) {
                // The character's numeric value becomes the next chunk length. The continue skips
                // the block switch, and the increment at the loop top then moves past this length
                // character.
                partLength = encodedData.charAt(encodedDataIndex);
                continue;
            }
            // Reached only when the current block has no more data. After the second block this
            // ends the loop; after the first it falls through to load the second block.
            if (lastBlock) {
                break;
            }
            // switch to the second block of encoded data
            encodedData = "";
            encodedDataLength = "".length();
            // The second block has its own first-chunk length and key, and the index goes back to
            // -1 so the loop-top increment again starts at offset 0.
            partLength = 4;
            encodedDataIndex = -1;
            key = 72;
            lastBlock = true;
        }
        // The table is published only after every chunk has been stored. Both static arrays are
        // assigned inside this initializer, so decodeString sees them filled once the class has
        // loaded.
        encodedStrings = encodedArray;
        // The cache starts with nine null slots; decodeString fills them one by one on first
        // lookup.
        decodedStrings = new String[9];
    }
}
