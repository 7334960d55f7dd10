/*
 * Tracks an axis-aligned bounding box as four doubles that widen as points or other boxes are
 * merged in. A fresh instance starts inverted, with the minimums at the largest double and the
 * maximums at its negation. It therefore reports invalid until something is added, and the first
 * point sets both bounds. toKmlExtent hands the bounds to the service's transformation and, only
 * when that succeeds, writes them as a JSON object with the transformation's WKID, using key names
 * from a static table filled at class load.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.util.json.JSONWriter;

/**
 * This class represents the extent.
 */
public class Extent extends KmlObject
{
    /**
     * These are sentinels: any finite coordinate is below MAX_VALUE and above -MAX_VALUE, so the
     * first addPoint replaces all four.
     */
    private double xMin = Double.MAX_VALUE;
    private double yMin = Double.MAX_VALUE;
    private double xMax = -Double.MAX_VALUE;
    private double yMax = -Double.MAX_VALUE;

    public double getXMin()
    {
        return xMin;
    }

    public void setXMin(double xMin)
    {
        this.xMin = xMin;
    }

    public double getYMin()
    {
        return yMin;
    }

    public void setYMin(double yMin)
    {
        this.yMin = yMin;
    }

    public double getXMax()
    {
        return xMax;
    }

    public void setXMax(double xMax)
    {
        this.xMax = xMax;
    }

    public double getYMax()
    {
        return yMax;
    }

    public void setYMax(double yMax)
    {
        this.yMax = yMax;
    }

    /**
     * Check whether the extent is valid.
     */
    public boolean isValid()
    {
        // A fresh extent gives MAX_VALUE <= -MAX_VALUE, which is false. After addPoint(3, 4) both
        // sides are equal and the result is true.
        return (xMin <= xMax && yMin <= yMax);
    }

    /**
     * There is no ordering check, so passing a minimum above its maximum leaves the extent
     * invalid.
     */
    public void setExtent(double xMin, double yMin, double xMax, double yMax)
    {
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
    }

    /**
     * Adds the specified point to this bounding box.
     */
    public void addPoint(double x, double y)
    {
        // Each bound is tested on its own, so after points (1,5) and (4,2) the box spans x 1..4
        // and y 2..5.
        if (x < xMin)
        {
            xMin = x;
        }
        if (y < yMin)
        {
            yMin = y;
        }
        if (x > xMax)
        {
            xMax = x;
        }
        if (y > yMax)
        {
            yMax = y;
        }
    }

    /**
     * Combine two extents.
     */
    public void addExtent(Extent extent)
    {
        // A null argument is ignored, and an empty extent changes nothing because its sentinel
        // bounds never beat the current ones.
        if (extent != null)
        {
            double xMin = extent.getXMin();
            if (xMin < this.xMin)
            {
                this.xMin = xMin;
            }
            double yMin = extent.getYMin();
            if (yMin < this.yMin)
            {
                this.yMin = yMin;
            }
            double xMax = extent.getXMax();
            if (xMax > this.xMax)
            {
                this.xMax = xMax;
            }
            double yMax = extent.getYMax();
            if (yMax > this.yMax)
            {
                this.yMax = yMax;
            }
        }
    }

    /**
     * Projects the extent and writes it as a JSON object under the given key.
     */
    public void toKmlExtent(JSONWriter writer, String nodeName,
            KmlService service)
    {
        // The bounds go in as xMin, yMin, xMax, yMax and are read back from the same array, so the
        // written values are whatever the projection call leaves there. This extent's own fields
        // are not changed.
        double[] extent =
        { xMin, yMin, xMax, yMax };

        // When project returns false nothing is written, not even the key, so the caller's JSON
        // has no entry for this extent.
        if (service.getTransformation().project(extent, 2))
        {
            // The writer must be where a key is expected, inside an open object.
            writer.key(nodeName);
            writer.object();

            // The first projected pair goes under table keys 4 and 5, the second under keys 0 and
            // 1, then a nested object under key 3 holds the WKID under key 2.
            writer.key(jsonKeys[4]);
            writer.value(extent[0]);
            writer.key(jsonKeys[5]);
            writer.value(extent[1]);

            writer.key(jsonKeys[0]);
            writer.value(extent[2]);
            writer.key(jsonKeys[1]);
            writer.value(extent[3]);

            writer.key(jsonKeys[3]);
            writer.object();
            writer.key(jsonKeys[2]);
            writer.value(service.getTransformation().getWKID());
            writer.endObject();

            writer.endObject();
        }
    }

	/**
	 * Assigned only by the static block below, once all six entries are stored.
	 */
	private static final String[] jsonKeys;

	// decodes the XOR-encoded string table, one character per pass
	static {
		String[] decoded = new String[6];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		// Starting at -1, the default case stores entry 0 and each case k stores entry k+1. Case 4
		// stores entry 5 and publishes the table.
		int step = -1;
		decode: while (true) {
			int current = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int mode;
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
						// Uses the same five-key position cycle as the color table, with its own
						// key values.
						switch (pos % 5) {
							case 0:
								key = 113;
								break;
							case 1:
								key = 59;
								break;
							case 2:
								key = 91;
								break;
							case 3:
								key = 103;
								break;
							default:
								key = 92;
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
					// Each finished entry is interned before being stored.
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
							jsonKeys = decoded;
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
