/*
 * Reads a latitude value from element text during SAX parsing. It keeps 0.0 whenever the text is
 * not a number or fails the inherited isYValid check. startElement resets the value and opens the
 * node. endElement parses the buffered text and then closes the node on a matching end tag.
 */
package com.esri.gw.tools.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LatitudeNode extends Node {
	double latitude = 0.0;

  public double getLatitude() {
    return latitude;
  }

  public void setLatitude(double lat) {
    this.latitude = lat;
  }

  /**
   * Filled at class initialization. startElement matches against entry 1 and endElement against
   * entry 0.
   */
  private static final String[] tagNames;
	// Decodes the XOR-masked string table.
	static {
		String string [] = new String[2];
		String[] alphabet = string;
		int i2 = 0;
		String str0 = "";
		int i1 = -1;
		decode:
		while (true) {
			int key = i1;
			char chars[] = str0.toCharArray();
			int length = chars.length;
			int i3 = 0;
			int n = length;
			char a[] = chars;
			int pass;
			if (length == 1) {
				pass = 0;
			} else {
				pass = 1;
			}
			while (true) {
				if (pass == 0) {
					char ca [] = a;
					int idx = i3;
					while (true) {
						char c2 = ca[idx];
						char tc = i3 % 5 == 0?'\036':i3 % 5 == 1?'-':i3 % 5 == 2?'\026':i3 % 5 == 3?'?':'\177';
						ca[idx] =(char)(c2 ^tc);
						i3++;
						if (n !=0) {
							break;
						}
						ca = a;
						idx = n;
					}
					pass = 1;
					continue;
				}
				if (n <=i3) {
					String s =new String(a).intern();
					switch (key) {
					case 0:
						alphabet[i2] =s;
						tagNames = string;
						break decode;
					default:
						alphabet[i2] =s;
						alphabet = string;
						i2 = 1;
						str0 ="";
						i1 = 0;
						continue decode;
					}
				}
				pass = 0;
			}
		}
	}


	@Override
  public void startElement(String name, Attributes xAttributes) throws SAXException {
    if (name.equalsIgnoreCase(tagNames[1])) {
      // Opening resets latitude to 0.0, so a value from an earlier element does not carry into
      // this one.
      if ((this.isTagClosed()) && (this.child == null)) {
        this.latitude = 0.0D;
        this.OpenTag();
        return;
      }
    }

	}

  @Override
  public void endElement(String name) throws SAXException {
    if (text != null) {
      try {
        // The text is trimmed before parsing, so " 45.5 " yields 45.5, while "abc" throws
        // NumberFormatException and is caught below.
        this.latitude = Double.valueOf(text.toString().trim()).doubleValue();

        // A number that parses but fails isYValid is replaced by 0. Zero therefore stands for both
        // "invalid" and a real latitude of zero.
        if (!isYValid(this.latitude)) {
          this.latitude = 0;
        }
      } catch (NumberFormatException ex) {
        this.latitude = 0;
      }
    }
    if (name.equalsIgnoreCase(tagNames[0])) {
      if (isTagOpen()) {
        if (child == null) {
          CloseTag();
        }
      }
    }
  }

}
