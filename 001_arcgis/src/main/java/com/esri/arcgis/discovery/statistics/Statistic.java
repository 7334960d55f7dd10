package com.esri.arcgis.discovery.statistics;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Statistic represents <code>total</code>, <code>minimum</code>,
 * <code>maximum</code>, <code>average</code> of something.
 */
public class Statistic {

	private double total = 0;
	private double maximum = -Double.MAX_VALUE;
	private double minimum = Double.MAX_VALUE;
	private int count = 0;
	private static final String[] jsonKeys;

	/**
	 * Creates an empty `Statistic`.
	 */
	public Statistic() {
		reset();
	}

	/**
	 * Creates a `Statistic` using the given arguments.
	 * 
	 * @param total
	 *            the total value.
	 * @param minimum
	 *            the minimum value.
	 * @param maximum
	 *            the maximum value.
	 * @param count
	 *            the total count.
	 */
	public Statistic(double total, double minimum, double maximum, int count) {
		this.total = total;
		this.minimum = minimum;
		this.maximum = maximum;
		this.count = count;
	}

	/**
	 * Creates a `Statistic` using the given `Statistic` object.
	 * 
	 * @param other
	 *            the &lt;Statistic&gt; to copy from.
	 */
	public Statistic(Statistic other) {
		total = other.total;
		minimum = other.minimum;
		maximum = other.maximum;
		count = other.count;
	}

	/**
	 * Includes value in <code>Statistic</code>.
	 * 
	 * @param value
	 *            the new value to be included.
	 */
	public void addValue(double value) {
		total += value;
		count++;
		if (minimum > value)
			minimum = value;
		if (maximum < value)
			maximum = value;
	}

	/**
	 * Merges the statistics from the specified <code>Statistic</code> with
	 * values from this <code>Statistic</code>.
	 * 
	 * @param other
	 *            - Add the max, min, total, and count from <code>Statistic</code>
	 *            to this <code>Statistic</code>
	 */
	public void mergeStatistic(Statistic other) {
		if (other.getCount() == 0)
			return;
		total += other.getTotal();
		count += other.getCount();
		if (minimum > other.getMinimum())
			minimum = other.getMinimum();
		if (maximum < other.getMaximum())
			maximum = other.getMaximum();
	}

	/**
	 * Resets total, count, minimum and maximum to initial values.
	 */
	public void reset() {
		total = 0;
		count = 0;
		minimum = Double.MAX_VALUE;
		maximum = -Double.MAX_VALUE;
	}

	/**
	 * Gets the average value, which is the total of all values divided by the
	 * count.
	 * 
	 * @return the average; zero if the count is zero.
	 */
	public double average() {
		if (count == 0)
			return 0;
		return total / count;
	}

	/**
	 * Sets the minimum value.
	 * 
	 * @param minimum
	 *            the new minimum value.
	 */
	public void setMinimum(double minimum) {
		this.minimum = minimum;
	}

	/**
	 * Gets the minimum value.
	 * 
	 * @return the minimum value, or zero if <code>count</code> is zero.
	 */
	public double getMinimum() {
		if (count == 0)
			return 0;
		return minimum;
	}

	/**
	 * Sets the maximum value.
	 * 
	 * @param maximum
	 *            the new maximum value.
	 */
	public void setMaximum(double maximum) {
		this.maximum = maximum;
	}

	/**
	 * Gets the maximum value.
	 * 
	 * @return the maximum value, or zero if <code>count</code> is zero.
	 */
	public double getMaximum() {
		if (count == 0)
			return 0;
		return maximum;
	}

	/**
	 * Sets the total value.
	 * 
	 * @param total
	 *            the new total value.
	 */
	public void setTotal(double total) {
		this.total = total;
	}

	/**
	 * Gets the total value.
	 * 
	 * @return the total value.
	 */
	public double getTotal() {
		return total;
	}

	/**
	 * Sets the count.
	 * 
	 * @param count
	 *            the new count.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Gets the count.
	 * 
	 * @return the count.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * A utility method to return a {@link JSONObject} representing the specified
	 * {@link Statistic}.
	 * 
	 * @param statistic
	 *            the {@link Statistic}.
	 * @return a {@link JSONObject} representing the specified {@link Statistic}.
	 */
	public static JSONObject toJSONObject(Statistic statistic) {
		JSONObject jo = new JSONObject();
		jo.put(jsonKeys[4], statistic.getCount());
		jo.put(jsonKeys[1], statistic.getTotal());
		jo.put(jsonKeys[0], statistic.getMinimum());
		jo.put(jsonKeys[2], statistic.average());
		jo.put(jsonKeys[3], statistic.getMaximum());
		return jo;
	}

	/**
	 * Unmasks a stored key string by XOR-ing each character with a repeating
	 * five-value mask.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 68;
				break;
			case 1:
				mask = 23;
				break;
			case 2:
				mask = 96;
				break;
			case 3:
				mask = 68;
				break;
			default:
				mask = 94;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	static {
		jsonKeys = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
	}
}
