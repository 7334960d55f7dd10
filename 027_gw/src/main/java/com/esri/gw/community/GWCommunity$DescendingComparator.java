/*
 * Supplies a comparator for maps that swaps its arguments, comparing string values looked up under
 * two entries of a static key table. A static initializer fills that table once by XOR-ing each
 * character of an encoded string and interning the result.
 */
package com.esri.gw.community;

import java.util.Comparator;
import java.util.Map;

class GWCommunity$DescendingComparator implements Comparator<Map<String, Object>> {
	GWCommunity$DescendingComparator(GWCommunity community) {
		this.community = community;
	}

	@Override
	public int compare(final Map<String, Object> that, final Map<String, Object> other) {
		// Swapped arguments make a greater value sort earlier; a missing or non-String value
		// throws NullPointerException or ClassCastException.
		return ((String) other.get(keys[1])).compareTo((String) that.get(keys[0]));
	}

	private static final String[] keys;
	final GWCommunity community;
	// Decodes the obfuscated string table.
	static {
		String[] decoded = new String[2];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		int state = -1;
		decode: while (true) {
			int current = state;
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
						// The XOR key repeats with position modulo 5.
						switch (pos % 5) {
						case 0:
							key = 50;
							break;
						case 1:
							key = 117;
							break;
						case 2:
							key = 77;
							break;
						case 3:
							key = 40;
							break;
						default:
							key = 117;
							break;
						}
						work[at] = (char) (ch ^ key);
						pos++;
						// The limit is nonzero here, so each pass XORs exactly one character
						// before rechecking the end.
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
					String value = new String(buffer).intern();
					// State -1 fills slot 0 and then prepares slot 1 with state 0, and that second
					// pass ends the loop.
					switch (current) {
					case 0:
						target[index] = value;
						break decode;
					default:
						target[index] = value;
						target = decoded;
						index = 1;
						encoded = "";
						state = 0;
						continue decode;
					}
				}
				mode = 0;
			}
		}
		keys = decoded;
	}
}
