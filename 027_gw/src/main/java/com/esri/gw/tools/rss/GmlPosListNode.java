/*
 * Turns the text of a GML coordinate list element into PointNode objects. startElement opens the
 * node on its start tag; endElement parses the accumulated trimmed text, if any, and closes the
 * node on its end tag. Parsing scans the text with a regex, splits each match into tokens and
 * reads them in y-then-x order.
 */
package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GmlPosListNode extends Node {
	/**
	 * Created lazily by addPoint, so getPoints returns null until a point has been added.
	 */
	List<PointNode> points = null;
	String text4;

	/**
	 * This instance field can read the static array because class initialization fills tagNames
	 * before any instance is built.
	 */
	private final Pattern pattern = Pattern.compile(tagNames[0]);

	 private static final String[] tagNames = new String[] {
		decode(""), decode(""), decode(""), decode("")
	};

	// strings are stored XOR-encoded with a five-value rolling key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 34;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 56;
					break;
				case 3:
					key = 30;
					break;
				default:
					key = 116;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public List<PointNode> getPoints() {
		return points;
	}

	public void addPoint(PointNode point) {
		if (this.points == null) {
			this.points = new ArrayList<PointNode>();
		}
		this.points.add(point);
	}

	private void parsePoints(String s) {
		int flag = Node.controlFlag;

		this.text4 = s;
		if (s== null) {
			return;
		}
		s = s.trim();

		String rd = null;

				Matcher m = pattern.matcher(s);
				while (m.find()) {
					rd = m.group(0);
					String[] strXY = rd.split(tagNames[3]);
					if (strXY != null && strXY.length > 0  ) {
						PointNode point = new PointNode();
						try {
							// Index 1 holds x and index 0 holds y: tokens "45.5" and "-122.6" give
							// x -122.6 and y 45.5. A match with one token throws here and lands in
							// the catch.
							double x = Double.parseDouble(strXY[1]);
							double y =Double.parseDouble(strXY[0]);
							// Out-of-range values do not drop the point; it is still added at 0,0,
							// as after a parse failure.
							if (!isXValid(x) || !isYValid(y)) {
								x = 0.0;
								y = 0.0;
							}
							point.setX(x);
							point.setY(y);
						} catch (Exception ex) {
							point.setX(0.0);
							point.setY(0.0);
						}
						addPoint(point);
					}
					// A nonzero control flag stops the scan after the first match, so at most one
					// point is added per call.
					if (flag != 0) {
						break;
					}
				}
		}

	@Override
	public void startElement(String tag, Attributes attributes) throws SAXException {
		if (tag.equalsIgnoreCase(tagNames[2]) && this.isTagClosed() && this.child==null) {
			this.text4="";
			this.OpenTag();
			return;
		}
	}

	@Override
	public void endElement(String tagName) throws SAXException {
		if (this.text.toString().trim().length() != 0) {
			parsePoints(this.text.toString().trim());
		}
		if (tagName.equalsIgnoreCase(tagNames[1]) && this.isTagOpen()) {
			if (this.child==null) {
					this.CloseTag();
			}
		}
	}


}
