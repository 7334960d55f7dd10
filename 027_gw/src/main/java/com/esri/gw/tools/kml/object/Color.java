/*
 * Keeps a KML color as four component strings held in alpha, blue, green, red order, and getColor
 * rebuilds them into one string. setColor splits an incoming string with patterns taken from a
 * static table and assigns the captured groups to the components. When the input is null, has an
 * unexpected length or does not match, it uses fixed table entries instead. The table is filled
 * once in a static initializer before any instance exists, so the field initializers and setColor
 * can index into it. isEquals and toString both go through getColor.
 */
package com.esri.gw.tools.kml.object;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * KML Color
 * AABBGGRR
 */
public class Color
{
    /**
     * Each component is taken from its own table entry, so the four defaults are independent of
     * one another.
     */
    private String alpha = Color.constants[20];
    private String blue = Color.constants[18];
    private String green = Color.constants[19];
    private String red = Color.constants[21];

    /**
     * Joining in alpha, blue, green, red order matches the AABBGGRR layout, so a string split by
     * setColor reads back in the order it was parsed.
     */
    public String getColor()
    {
        return alpha + blue + green + red;
    }

    /**
     * setColor("ff00ff00") //green
     */
    public void setColor(String colorStr)
    {
        if (colorStr != null && colorStr.startsWith(""))
        {
            colorStr = colorStr.substring(1);
        }
        // Null input skips all parsing and takes the last fallback set.
        if (colorStr != null)
        {
            // Length is checked after trimming, so eight characters wrapped in spaces still reach
            // the eight-character branch.
            colorStr = colorStr.trim();
            if (colorStr.length() == 8)
            {
                Pattern pattern = Pattern.compile(constants[13]);
                Matcher matcher = pattern.matcher(colorStr);
                // The match must succeed and the pattern must define exactly four groups. Group
                // one goes to alpha and groups two to four go to blue, green and red, following
                // the AABBGGRR order.
                if (matcher.find() && matcher.groupCount() == 4)
                {
                    this.alpha = matcher.group(1);
                    this.blue = matcher.group(2);
                    this.green = matcher.group(3);
                    this.red = matcher.group(4);
                }
                else
                {
                    // 不是8位的彩色
                    this.alpha = constants[0];
                    this.blue = constants[14];
                    this.green = constants[1];
                    this.red = constants[11];
                }
            }
            else if (colorStr.length() == 6)
            {
                Pattern pattern = Pattern.compile(constants[4]);
                Matcher matcher = pattern.matcher(colorStr);
                // Six characters carry no alpha, so on a match only blue, green and red change and
                // alpha keeps the value it had before the call.
                if (matcher.find() && matcher.groupCount() == 3)
                {
                    this.blue = matcher.group(1);
                    this.green = matcher.group(2);
                    this.red = matcher.group(3);
                }
                else
                {
                    // 不是6位的彩色
                    this.alpha = constants[2];
                    // A failed six-character match, unlike a successful one, also overwrites
                    // alpha.
                    this.blue = constants[6];
                    this.green = constants[15];
                    this.red = constants[9];
                }
            }
            else
            {
                // 不是彩色的字串
                this.alpha = constants[3];
                // Any length other than six or eight after trimming lands here, including a string
                // that becomes empty.
                this.blue = constants[12];
                this.green = constants[17];
                this.red = constants[10];
            }
        }
        else
        {
            this.alpha = constants[8];
            this.blue = constants[16];
            this.green = constants[7];
            this.red = constants[5];
        }
    }

    public String getAlpha()
    {
        return alpha;
    }

    /**
     * The setters store the string as given, with no length or format check, so getColor can
     * return text that setColor would not accept.
     */
    public void setAlpha(String alpha)
    {
        this.alpha = alpha;
    }

    public String getBlue()
    {
        return blue;
    }

    public void setBlue(String blue)
    {
        this.blue = blue;
    }

    public String getGreen()
    {
        return green;
    }

    public void setGreen(String green)
    {
        this.green = green;
    }

    public String getRed()
    {
        return red;
    }

    public void setRed(String red)
    {
        this.red = red;
    }

    @Override
    public String toString()
    {
        return getColor();
    }

    /**
     * Compares the joined strings without regard to case, so components "FF","00","FF","00" equal
     * "ff","00","ff","00". The argument must be non-null, since its getColor is called without a
     * check.
     */
    public boolean isEquals(Color color)
    {
        String colorStr1 = getColor();
        String colorStr2 = color.getColor();
        if ((colorStr1 == null && colorStr2 != null)
                || (colorStr1 != null && colorStr2 == null))
        {
            return false;
        }
        else if (colorStr1 != null && colorStr2 != null
                && !colorStr1.equalsIgnoreCase(colorStr2))
        {
            return false;
        }
        return true;
    }

	/**
	 * Assigned only by the static block below, which fills all 22 entries before the class
	 * finishes initializing.
	 */
	private static final String[] constants;

	// decodes the XOR-encoded string table, one character per pass
	static {
		String[] decoded = new String[22];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		// Step starts at -1, which the default case handles by storing entry 0. Each case k stores
		// entry k+1 and advances, and case 20 stores entry 21 and publishes the array, so entries
		// fill strictly in index order.
		int step = -1;
		decode: while (true) {
			int current = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int mode;
			// A one-character input goes straight to the XOR pass; otherwise the loop first checks
			// whether the position has reached the end.
			if (length == 1) {
				mode = 0;
			} else {
				mode = 1;
			}
			while (true) {
				if (mode == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char ch = work[at];
						int key;
						// Each character is XORed with one of five keys chosen by its position
						// modulo 5, so positions 0 and 5 share a key. One character is processed
						// per pass before the end check runs again.
						switch (pos % 5) {
							case 0:
								key = 47;
								break;
							case 1:
								key = 61;
								break;
							case 2:
								key = 124;
								break;
							case 3:
								key = 32;
								break;
							default:
								key = 14;
								break;
						}
						work[at] = (char) (ch ^ key);
						pos++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						at = limit;
					}
					mode = 1;
					continue;
				}
				if (limit <= pos) {
					// Interning makes each stored entry the canonical String instance for its
					// text.
					String value = new String(buffer).intern();
					switch (current) {
						case 0:
							target[index] = value;
							target = decoded;
							index = 2;
							encoded = "";
							step = 1;
							continue decode;
						case 1:
							target[index] = value;
							target = decoded;
							index = 3;
							encoded = "";
							step = 2;
							continue decode;
						case 2:
							target[index] = value;
							target = decoded;
							index = 4;
							encoded = "";
							step = 3;
							continue decode;
						case 3:
							target[index] = value;
							target = decoded;
							index = 5;
							encoded = "";
							step = 4;
							continue decode;
						case 4:
							target[index] = value;
							target = decoded;
							index = 6;
							encoded = "";
							step = 5;
							continue decode;
						case 5:
							target[index] = value;
							target = decoded;
							index = 7;
							encoded = "";
							step = 6;
							continue decode;
						case 6:
							target[index] = value;
							target = decoded;
							index = 8;
							encoded = "";
							step = 7;
							continue decode;
						case 7:
							target[index] = value;
							target = decoded;
							index = 9;
							encoded = "";
							step = 8;
							continue decode;
						case 8:
							target[index] = value;
							target = decoded;
							index = 10;
							encoded = "";
							step = 9;
							continue decode;
						case 9:
							target[index] = value;
							target = decoded;
							index = 11;
							encoded = "";
							step = 10;
							continue decode;
						case 10:
							target[index] = value;
							target = decoded;
							index = 12;
							encoded = "";
							step = 11;
							continue decode;
						case 11:
							target[index] = value;
							target = decoded;
							index = 13;
							encoded = "";
							step = 12;
							continue decode;
						case 12:
							target[index] = value;
							target = decoded;
							index = 14;
							encoded = "";
							step = 13;
							continue decode;
						case 13:
							target[index] = value;
							target = decoded;
							index = 15;
							encoded = "";
							step = 14;
							continue decode;
						case 14:
							target[index] = value;
							target = decoded;
							index = 16;
							encoded = "";
							step = 15;
							continue decode;
						case 15:
							target[index] = value;
							target = decoded;
							index = 17;
							encoded = "";
							step = 16;
							continue decode;
						case 16:
							target[index] = value;
							target = decoded;
							index = 18;
							encoded = "";
							step = 17;
							continue decode;
						case 17:
							target[index] = value;
							target = decoded;
							index = 19;
							encoded = "";
							step = 18;
							continue decode;
						case 18:
							target[index] = value;
							target = decoded;
							index = 20;
							encoded = "";
							step = 19;
							continue decode;
						case 19:
							target[index] = value;
							target = decoded;
							index = 21;
							encoded = "";
							step = 20;
							continue decode;
						case 20:
							target[index] = value;
							constants = decoded;
							break decode;
						default:
							target[index] = value;
							target = decoded;
							index = 1;
							encoded = "";
							step = 0;
							continue decode;
					}
				}
				mode = 0;
			}
		}
	}

}
