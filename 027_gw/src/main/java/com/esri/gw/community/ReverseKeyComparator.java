package com.esri.gw.community;

import java.util.Comparator;
import java.util.Map;

/**
 * Comparator implementation that allows string values in a comparison Map
 * to be sorted alphabetically in reverse order.
 * 
 */
class ReverseKeyComparator implements Comparator<Map<String, Object>> {

	final GWCommunity community;

	/**
	 * Constructor.
	 * 
	 * @param community the owning community.
	 */
	ReverseKeyComparator(GWCommunity community) {
		this.community = community;
	}

	/**
	 * Compares the string values of the two maps lexicographically, with the
	 * second value compared against the first so that the order is reversed.
	 * 
	 * @param firstVal the first value to compare.
	 * @param secondVal the second value to compare.
	 * @return the comparison value.
	 */
	@Override
	public int compare(Map<String, Object> firstVal, Map<String, Object> secondVal) {
		return ((String) secondVal.get(keys[0])).compareTo((String) firstVal.get(keys[1]));
	}
	

	private static final String[] keys;

	static {
		keys = new String[]{decode(""), decode("")};
	}

	// Reverses the XOR encoding of the string constants.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 33;
					break;
				case 1:
					key = 123;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 75;
					break;
				default:
					key = 30;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
