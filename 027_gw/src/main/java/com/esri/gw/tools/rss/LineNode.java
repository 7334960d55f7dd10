package com.esri.gw.tools.rss;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Turns a coordinate string into a list of PointNode objects and can report their bounding box.
 * When an end event arrives with non-blank buffered text, parseCoordinates runs. It stores the raw
 * string, finds each regex match, splits the match into fields, and appends one point per match.
 * Points collect across calls, because only the coordinates string, not the list, is reset on
 * start.
 */
public class LineNode extends Node {

  /**
   * Compiled per instance from entry 1 of the static table. The static initializer has already run
   * by the time an instance exists.
   */
  private final Pattern coordinatePattern = Pattern.compile(LineNode.tagNames[1]);
	/**
	 * Stays null until addPoint first runs, which creates the list lazily.
	 */
	List<PointNode> points = null;
	String coordinates;

  public List<PointNode> getPoints() {
    return points;
  }

  public void addPoint(PointNode p) {
    if (points == null)
      points = new ArrayList<PointNode>();

    points.add(p);
  }

  /**
   * Passes each stored point to extentTo on a fresh BoxNode and returns that box. Because points
   * is null until a point is added, call this only after at least one point has been parsed.
   */
  public BoxNode getExtent() {
    int flag = Node.flag;
    BoxNode super_b = new BoxNode();

    for (PointNode p : this.points) {
      super_b.extentTo(p);
      if (flag != 0)
        break;
    }
    return super_b;
  }

  public String getCoordinates() {
    return this.coordinates;
  }

  private void parseCoordinates(String coordinateString) {
    int flag = Node.flag;
    // The raw string is stored untrimmed and before any parsing. getCoordinates therefore returns
    // the input even if no point can be read from it.
    this.coordinates = coordinateString;
    if (coordinateString != null) {
      coordinateString = coordinateString.trim();

      for (Matcher matcher = this.coordinatePattern.matcher(coordinateString);matcher.find();) {
        String value = matcher.group(0);

        // Each match is split on the separator in entry 0. The first field becomes y and the
        // second becomes x. For example, fields "10" and "20" give y=10 and x=20.
        String[] coors = value.split(tagNames[0]);
        try {
          if ((coors != null) && (coors.length > 0)) {
            PointNode point = new PointNode();

            try {
              double x = Double.parseDouble(coors[1]);
              double y = Double.parseDouble(coors[0]);

              // If either axis is out of range, both are zeroed, so a point is never half valid.
              if ((!isXValid(x)) || (!isYValid(y))) {
                x = 0.0D;
                y = 0.0D;
              }

              point.setX(x);
              point.setY(y);
            } catch (Exception ex) {
              point.setX(0.0D);
              point.setY(0.0D);
            }

            addPoint(point);
          }
        } catch (Exception ex)
        {
          throw ex;
        }
        if (flag != 0)
          break;
      }
    }
  }

  private static final String[] tagNames;
	// Decodes the XOR-masked string table.
	static {
		// Four entries: index 0 is the field separator, 1 the coordinate regex, 2 the start tag
		// name and 3 the end tag name.
		String string [] = new String[4];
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
						char tc = i3 % 5 == 0?'l':i3 % 5 == 1?'L':i3 % 5 == 2?'z':i3 % 5 == 3?'\030':'>';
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
						alphabet = string;
						i2 = 2;
						str0 ="";
						i1 = 1;
						continue decode;
					case 1:
						alphabet[i2] =s;
						alphabet = string;
						i2 = 3;
						str0 ="";
						i1 = 2;
						continue decode;
					case 2:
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
    if (name.equalsIgnoreCase(tagNames[2])) {
      if ((isTagClosed()) && (this.child == null)) {
        // Only the coordinates string is reset here. The points list keeps any points from earlier
        // parses.
        this.coordinates = "";
        OpenTag();
        return;
      }
    }
	}

  @Override
  public void endElement(String name) throws SAXException {
    // Parsing runs at every end event with non-blank text, before the tag-name check. Repeated end
    // events can therefore append the same coordinates again.
    if (text.toString().trim().length() != 0)
      parseCoordinates(text.toString().trim());
    if (name.equalsIgnoreCase(tagNames[3])) {
      if (isTagOpen()) {
        if (child == null)
          CloseTag();
      }
    }
  }
}
