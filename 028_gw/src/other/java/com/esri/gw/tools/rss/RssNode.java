package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RssNode extends Node {
   String id;
   String title;
   String link;
   String description;
   AuthorNode author;
   String language;
   String pubDate;
   String lastBuildDate;
   String docs;
   String generator;
   String managingEditor;
   String webMaster;
   List<ChannelNode> channels;
   List<ItemNode> items;

   public String getId() {
      return this.id;
   }

   public void setId(String id) {
      this.id = id;
   }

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

   public AuthorNode getAuthor() {
      return this.author;
   }

   public void setAuthor(AuthorNode author) {
      this.author = author;
   }

   public String getLanguage() {
      return this.language;
   }

   public void setLanguage(String language) {
      this.language = language;
   }

   public String getPubDate() {
      return this.pubDate;
   }

   public void setPubDate(String pubDate) {
      this.pubDate = pubDate;
   }

   public String getLastBuildDate() {
      return this.lastBuildDate;
   }

   public void setLastBuildDate(String lastBuildDate) {
      this.lastBuildDate = lastBuildDate;
   }

   public String getDocs() {
      return this.docs;
   }

   public void setDocs(String docs) {
      this.docs = docs;
   }

   public String getGenerator() {
      return this.generator;
   }

   public void setGenerator(String generator) {
      this.generator = generator;
   }

   public String getManagingEditor() {
      return this.managingEditor;
   }

   public void setManagingEditor(String managingEditor) {
      this.managingEditor = managingEditor;
   }

   public String getWebMaster() {
      return this.webMaster;
   }

   public void setWebMaster(String webMaster) {
      this.webMaster = webMaster;
   }

   public List<ChannelNode> getChannels() {
      return this.channels;
   }

   public void setChannels(List<ChannelNode> channels) {
      this.channels = channels;
   }

   public void addChanel(ChannelNode channel) {
      if(this.channels == null) {
         this.channels = new ArrayList();
      }

      this.channels.add(channel);
   }

   public List<ItemNode> getItems() {
      return this.items;
   }

   public void setItems(List<ItemNode> items) {
      this.items = items;
   }

   public void addItem(ItemNode item) {
      if(this.items == null) {
         this.items = new ArrayList();
      }

      this.items.add(item);
   }

   @Override
   public void startElement(String qName, Attributes attributes) throws SAXException {
      if(qName.equalsIgnoreCase(lookupString(28111, 5976)) || qName.equalsIgnoreCase(lookupString(28105, 2358))) {
         if(this.isTagClosed() && this.childNode == null) {
            this.OpenTag();
            return;
         }
      }

      if(this.childNode == null) {
         if(qName.equalsIgnoreCase(lookupString(28103, -15664))) {
            this.childNode = new TitleNode();
         } else if(qName.equalsIgnoreCase(lookupString(28101, -14738))) {
            this.childNode = new LinkNode();
         } else if(qName.equalsIgnoreCase(lookupString(28114, -24826))) {
            this.childNode = new DescriptionNode();
         } else if(qName.equalsIgnoreCase(lookupString(28098, -8927))) {
            this.childNode = new AuthorNode();
         } else if(qName.equalsIgnoreCase(lookupString(28096, -11615))) {
            this.childNode = new LanguageNode();
         } else if(qName.equalsIgnoreCase(lookupString(28107, -20165))) {
            this.childNode = new PubDateNode();
         } else if(qName.equalsIgnoreCase(lookupString(28108, -32093))) {
            this.childNode = new LastBuildDateNode();
         } else if(qName.equalsIgnoreCase(lookupString(28099, -16221))) {
            this.childNode = new DocsNode();
         } else if(qName.equalsIgnoreCase(lookupString(28102, -1162))) {
            this.childNode = new GeneratorNode();
         } else if(qName.equalsIgnoreCase(lookupString(28109, 5924))) {
            this.childNode = new ManagingEditorNode();
         } else if(qName.equalsIgnoreCase(lookupString(28100, -8869))) {
            this.childNode = new WebMasterNode();
         } else if(qName.equalsIgnoreCase(lookupString(28097, 11345))) {
            this.childNode = new ChannelNode();
         } else if(qName.equalsIgnoreCase(lookupString(28106, 8228))) {
            this.childNode = new ItemNode();
         }
      }

      if(this.childNode != null) {
         this.childNode.startElement(qName, attributes);
      }

   }

   @Override
   public void endElement(String qName) throws SAXException {
      if(this.childNode != null) {
         this.childNode.endElement(qName);
         if(this.childNode.isTagClosed()) {
            if(this.childNode instanceof TitleNode) {
               this.setTitle(((TitleNode)this.childNode).getTitle());
            } else if(this.childNode instanceof LinkNode) {
               LinkNode linkNode = (LinkNode)this.childNode;
               this.setLink(linkNode.getLink());
            } else if(this.childNode instanceof DescriptionNode) {
               DescriptionNode descriptionNode = (DescriptionNode)this.childNode;
               this.setDescription(descriptionNode.getDescription());
            } else if(this.childNode instanceof AuthorNode) {
               AuthorNode authorNode = (AuthorNode)this.childNode;
               this.setAuthor(authorNode);
            } else if(this.childNode instanceof LanguageNode) {
               LanguageNode languageNode = (LanguageNode)this.childNode;
               this.setLanguage(languageNode.getLanguage());
            } else if(this.childNode instanceof PubDateNode) {
               PubDateNode pubDateNode = (PubDateNode)this.childNode;
               this.setPubDate(pubDateNode.getPubDate());
            } else if(this.childNode instanceof LastBuildDateNode) {
               LastBuildDateNode lastBuildDateNode = (LastBuildDateNode)this.childNode;
               this.setLastBuildDate(lastBuildDateNode.getLastBuildDate());
            } else if(this.childNode instanceof DocsNode) {
               DocsNode docsNode = (DocsNode)this.childNode;
               this.setDocs(docsNode.getDocs());
            } else if(this.childNode instanceof GeneratorNode) {
               GeneratorNode generatorNode = (GeneratorNode)this.childNode;
               this.setGenerator(generatorNode.getGenerator());
            } else if(this.childNode instanceof ManagingEditorNode) {
               ManagingEditorNode managingEditorNode = (ManagingEditorNode)this.childNode;
               this.setManagingEditor(managingEditorNode.getManagingEditor());
            } else if(this.childNode instanceof WebMasterNode) {
               WebMasterNode webMasterNode = (WebMasterNode)this.childNode;
               this.setWebMaster(webMasterNode.getWebMaster());
            } else if(this.childNode instanceof ChannelNode) {
               ChannelNode channelNode = (ChannelNode)this.childNode;
               this.addChanel(channelNode);
            } else if(this.childNode instanceof ItemNode) {
               ItemNode itemNode = (ItemNode)this.childNode;
               this.addItem(itemNode);
            }

            this.childNode = null;
         }

      } else {
         if(qName.equalsIgnoreCase(lookupString(28104, 17940)) || qName.equalsIgnoreCase(lookupString(28110, -12394))) {
            if(this.isTagOpen() && this.childNode == null) {
               this.CloseTag();
            }
         }

      }
   }

   private static String lookupString(int id, int key) {
      int stringId = id ^ '\u6dc2';
      stringId &= '\uffff';
      if(decodedStrings[stringId] != null) {
         return decodedStrings[stringId];
      } else {
         char[] data = encodedStrings[stringId].toCharArray();
         int xor = data[0] & 255;
         switch(xor) {
         case 0:
            xor = 72;
            break;
         case 1:
            xor = 228;
            break;
         case 2:
            xor = 129;
            break;
         case 3:
            xor = 195;
            break;
         case 4:
            xor = 67;
            break;
         case 5:
            xor = 212;
            break;
         case 6:
            xor = 241;
            break;
         case 7:
            xor = 39;
            break;
         case 8:
            xor = 178;
            break;
         case 9:
            xor = 80;
            break;
         case 10:
            xor = 125;
            break;
         case 11:
            xor = 4;
            break;
         case 12:
            xor = 224;
            break;
         case 13:
            xor = 23;
            break;
         case 14:
            xor = 128;
            break;
         case 15:
            xor = 223;
            break;
         case 16:
            xor = 117;
            break;
         case 17:
            xor = 35;
            break;
         case 18:
            xor = 25;
            break;
         case 19:
            xor = 165;
            break;
         case 20:
            xor = 33;
            break;
         case 21:
            xor = 70;
            break;
         case 22:
            xor = 49;
            break;
         case 23:
            xor = 1;
            break;
         case 24:
            xor = 88;
            break;
         case 25:
            xor = 0;
            break;
         case 26:
            xor = 245;
            break;
         case 27:
            xor = 2;
            break;
         case 28:
            xor = 21;
            break;
         case 29:
            xor = 142;
            break;
         case 30:
            xor = 199;
            break;
         case 31:
            xor = 145;
            break;
         case 32:
            xor = 159;
            break;
         case 33:
            xor = 14;
            break;
         case 34:
            xor = 107;
            break;
         case 35:
            xor = 7;
            break;
         case 36:
            xor = 153;
            break;
         case 37:
            xor = 216;
            break;
         case 38:
            xor = 124;
            break;
         case 39:
            xor = 182;
            break;
         case 40:
            xor = 140;
            break;
         case 41:
            xor = 192;
            break;
         case 42:
            xor = 89;
            break;
         case 43:
            xor = 26;
            break;
         case 44:
            xor = 167;
            break;
         case 45:
            xor = 144;
            break;
         case 46:
            xor = 63;
            break;
         case 47:
            xor = 161;
            break;
         case 48:
            xor = 155;
            break;
         case 49:
            xor = 71;
            break;
         case 50:
            xor = 214;
            break;
         case 51:
            xor = 250;
            break;
         case 52:
            xor = 45;
            break;
         case 53:
            xor = 208;
            break;
         case 54:
            xor = 234;
            break;
         case 55:
            xor = 31;
            break;
         case 56:
            xor = 201;
            break;
         case 57:
            xor = 251;
            break;
         case 58:
            xor = 152;
            break;
         case 59:
            xor = 20;
            break;
         case 60:
            xor = 229;
            break;
         case 61:
            xor = 28;
            break;
         case 62:
            xor = 122;
            break;
         case 63:
            xor = 95;
            break;
         case 64:
            xor = 116;
            break;
         case 65:
            xor = 222;
            break;
         case 66:
            xor = 110;
            break;
         case 67:
            xor = 24;
            break;
         case 68:
            xor = 9;
            break;
         case 69:
            xor = 58;
            break;
         case 70:
            xor = 127;
            break;
         case 71:
            xor = 173;
            break;
         case 72:
            xor = 98;
            break;
         case 73:
            xor = 119;
            break;
         case 74:
            xor = 193;
            break;
         case 75:
            xor = 123;
            break;
         case 76:
            xor = 12;
            break;
         case 77:
            xor = 132;
            break;
         case 78:
            xor = 76;
            break;
         case 79:
            xor = 84;
            break;
         case 80:
            xor = 93;
            break;
         case 81:
            xor = 10;
            break;
         case 82:
            xor = 115;
            break;
         case 83:
            xor = 163;
            break;
         case 84:
            xor = 190;
            break;
         case 85:
            xor = 202;
            break;
         case 86:
            xor = 77;
            break;
         case 87:
            xor = 183;
            break;
         case 88:
            xor = 227;
            break;
         case 89:
            xor = 62;
            break;
         case 90:
            xor = 150;
            break;
         case 91:
            xor = 176;
            break;
         case 92:
            xor = 240;
            break;
         case 93:
            xor = 114;
            break;
         case 94:
            xor = 226;
            break;
         case 95:
            xor = 32;
            break;
         case 96:
            xor = 94;
            break;
         case 97:
            xor = 87;
            break;
         case 98:
            xor = 204;
            break;
         case 99:
            xor = 38;
            break;
         case 100:
            xor = 61;
            break;
         case 101:
            xor = 220;
            break;
         case 102:
            xor = 66;
            break;
         case 103:
            xor = 255;
            break;
         case 104:
            xor = 96;
            break;
         case 105:
            xor = 252;
            break;
         case 106:
            xor = 206;
            break;
         case 107:
            xor = 164;
            break;
         case 108:
            xor = 79;
            break;
         case 109:
            xor = 184;
            break;
         case 110:
            xor = 60;
            break;
         case 111:
            xor = 126;
            break;
         case 112:
            xor = 111;
            break;
         case 113:
            xor = 103;
            break;
         case 114:
            xor = 188;
            break;
         case 115:
            xor = 179;
            break;
         case 116:
            xor = 109;
            break;
         case 117:
            xor = 134;
            break;
         case 118:
            xor = 50;
            break;
         case 119:
            xor = 90;
            break;
         case 120:
            xor = 196;
            break;
         case 121:
            xor = 158;
            break;
         case 122:
            xor = 180;
            break;
         case 123:
            xor = 13;
            break;
         case 124:
            xor = 56;
            break;
         case 125:
            xor = 46;
            break;
         case 126:
            xor = 149;
            break;
         case 127:
            xor = 169;
            break;
         case 128:
            xor = 181;
            break;
         case 129:
            xor = 166;
            break;
         case 130:
            xor = 231;
            break;
         case 131:
            xor = 53;
            break;
         case 132:
            xor = 242;
            break;
         case 133:
            xor = 105;
            break;
         case 134:
            xor = 108;
            break;
         case 135:
            xor = 168;
            break;
         case 136:
            xor = 131;
            break;
         case 137:
            xor = 36;
            break;
         case 138:
            xor = 154;
            break;
         case 139:
            xor = 19;
            break;
         case 140:
            xor = 30;
            break;
         case 141:
            xor = 247;
            break;
         case 142:
            xor = 83;
            break;
         case 143:
            xor = 187;
            break;
         case 144:
            xor = 15;
            break;
         case 145:
            xor = 238;
            break;
         case 146:
            xor = 52;
            break;
         case 147:
            xor = 91;
            break;
         case 148:
            xor = 44;
            break;
         case 149:
            xor = 160;
            break;
         case 150:
            xor = 41;
            break;
         case 151:
            xor = 99;
            break;
         case 152:
            xor = 137;
            break;
         case 153:
            xor = 18;
            break;
         case 154:
            xor = 112;
            break;
         case 155:
            xor = 92;
            break;
         case 156:
            xor = 174;
            break;
         case 157:
            xor = 47;
            break;
         case 158:
            xor = 185;
            break;
         case 159:
            xor = 237;
            break;
         case 160:
            xor = 57;
            break;
         case 161:
            xor = 78;
            break;
         case 162:
            xor = 177;
            break;
         case 163:
            xor = 207;
            break;
         case 164:
            xor = 143;
            break;
         case 165:
            xor = 254;
            break;
         case 166:
            xor = 170;
            break;
         case 167:
            xor = 16;
            break;
         case 168:
            xor = 34;
            break;
         case 169:
            xor = 29;
            break;
         case 170:
            xor = 209;
            break;
         case 171:
            xor = 135;
            break;
         case 172:
            xor = 6;
            break;
         case 173:
            xor = 69;
            break;
         case 174:
            xor = 85;
            break;
         case 175:
            xor = 200;
            break;
         case 176:
            xor = 210;
            break;
         case 177:
            xor = 104;
            break;
         case 178:
            xor = 171;
            break;
         case 179:
            xor = 74;
            break;
         case 180:
            xor = 3;
            break;
         case 181:
            xor = 215;
            break;
         case 182:
            xor = 81;
            break;
         case 183:
            xor = 8;
            break;
         case 184:
            xor = 43;
            break;
         case 185:
            xor = 157;
            break;
         case 186:
            xor = 191;
            break;
         case 187:
            xor = 205;
            break;
         case 188:
            xor = 211;
            break;
         case 189:
            xor = 235;
            break;
         case 190:
            xor = 120;
            break;
         case 191:
            xor = 82;
            break;
         case 192:
            xor = 51;
            break;
         case 193:
            xor = 186;
            break;
         case 194:
            xor = 86;
            break;
         case 195:
            xor = 246;
            break;
         case 196:
            xor = 244;
            break;
         case 197:
            xor = 197;
            break;
         case 198:
            xor = 106;
            break;
         case 199:
            xor = 213;
            break;
         case 200:
            xor = 64;
            break;
         case 201:
            xor = 59;
            break;
         case 202:
            xor = 102;
            break;
         case 203:
            xor = 27;
            break;
         case 204:
            xor = 189;
            break;
         case 205:
            xor = 198;
            break;
         case 206:
            xor = 217;
            break;
         case 207:
            xor = 239;
            break;
         case 208:
            xor = 97;
            break;
         case 209:
            xor = 221;
            break;
         case 210:
            xor = 37;
            break;
         case 211:
            xor = 68;
            break;
         case 212:
            xor = 232;
            break;
         case 213:
            xor = 48;
            break;
         case 214:
            xor = 54;
            break;
         case 215:
            xor = 148;
            break;
         case 216:
            xor = 113;
            break;
         case 217:
            xor = 11;
            break;
         case 218:
            xor = 230;
            break;
         case 219:
            xor = 156;
            break;
         case 220:
            xor = 17;
            break;
         case 221:
            xor = 55;
            break;
         case 222:
            xor = 5;
            break;
         case 223:
            xor = 243;
            break;
         case 224:
            xor = 130;
            break;
         case 225:
            xor = 22;
            break;
         case 226:
            xor = 73;
            break;
         case 227:
            xor = 121;
            break;
         case 228:
            xor = 139;
            break;
         case 229:
            xor = 42;
            break;
         case 230:
            xor = 40;
            break;
         case 231:
            xor = 100;
            break;
         case 232:
            xor = 151;
            break;
         case 233:
            xor = 136;
            break;
         case 234:
            xor = 138;
            break;
         case 235:
            xor = 133;
            break;
         case 236:
            xor = 194;
            break;
         case 237:
            xor = 172;
            break;
         case 238:
            xor = 218;
            break;
         case 239:
            xor = 225;
            break;
         case 240:
            xor = 236;
            break;
         case 241:
            xor = 75;
            break;
         case 242:
            xor = 249;
            break;
         case 243:
            xor = 65;
            break;
         case 244:
            xor = 118;
            break;
         case 245:
            xor = 141;
            break;
         case 246:
            xor = 253;
            break;
         case 247:
            xor = 147;
            break;
         case 248:
            xor = 203;
            break;
         case 249:
            xor = 219;
            break;
         case 250:
            xor = 146;
            break;
         case 251:
            xor = 101;
            break;
         case 252:
            xor = 175;
            break;
         case 253:
            xor = 162;
            break;
         case 254:
            xor = 233;
            break;
         case 255:
            xor = 248;
         }

         int idx = key & 255;
         int c = (idx - xor);
         if(c < 0) {
            c += 256;
         }

         idx = (key & '\uffff') >>> 8 & 255;
         int c2 = (idx - xor);
         if(c2 < 0) {
            c2 += 256;
         }

         for(int i = 0; i < data.length; ++i) {
            char ch;
            if(i % 2 == 0) {
               ch = data[i];
               data[i] = (char)(c ^ ch);
               c = ((c >>> 3 | c << 5) ^ data[i]) & 255;
            } else {
               ch = data[i];
               data[i] = (char)(c2 ^ ch);
               c2 = ((c2 >>> 3 | c2 << 5) ^ data[i]) & 255;
            }
         }

         decodedStrings[stringId] = (new String(data)).intern();
         return decodedStrings[stringId];
      }
   }

   private static final String[] encodedStrings;
   private static final String[] decodedStrings;

   // unpacks the encoded string table read by lookupString
   static {
      String[] strings = new String[17];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0006';
      int pos = -1;
      outer:
      while(true) {
         int key = 100;
         pos++;
         String chunk = packed.substring(pos, pos + chunkLength);
         int pass = -1;
         while(true) {
            char[] chars = chunk.toCharArray();
            int j = 0;
            do {
               int mask;
               switch(j % 7) {
               case 0:
                  mask = 91;
                  break;
               case 1:
                  mask = 30;
                  break;
               case 2:
                  mask = 85;
                  break;
               case 3:
                  mask = 84;
                  break;
               case 4:
                  mask = 30;
                  break;
               case 5:
                  mask = 97;
                  break;
               default:
                  mask = 23;
                  break;
               }
               chars[j] = (char)(chars[j] ^ (key ^ mask));
               j++;
            } while(j < chars.length);

            String decoded = new String(chars).intern();
            if(pass == 0) {
               strings[count++] = decoded;
               if((pos += chunkLength) < packedLength) {
                  chunkLength = packed.charAt(pos);
               } else {
                  break outer;
               }
            } else {
               strings[count++] = decoded;
               if((pos += chunkLength) < packedLength) {
                  chunkLength = packed.charAt(pos);
                  continue outer;
               }
               packed = "";
               packedLength = "".length();
               chunkLength = '\u000e';
               pos = -1;
            }
            key = 55;
            pos++;
            chunk = packed.substring(pos, pos + chunkLength);
            pass = 0;
         }
      }
      encodedStrings = strings;
      decodedStrings = new String[17];
   }
}
