/*
 * Holds the outcome of one dependency rebuild batch. The manager sets b to the success flag and c
 * to the elapsed milliseconds, and toString combines them with count.
 */
package com.esri.gw.content;

public class ItemDependenciesRebuildResult {
	int count;
	Boolean b;
	Long c;
	private static final String[] strings;

	static {
		// Decodes the string table with a repeating XOR key.
		String[] encoded = { "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			// A null entry is treated as empty, so decoding returns an empty string instead of
			// throwing.
			char[] chars = (encoded[index] == null ? "" : encoded[index]).toCharArray();
			int pos = 0;
			while (pos < chars.length) {
				int key;
				switch (pos % 5) {
					case 0:
						key = 53;
						break;
					case 1:
						key = 115;
						break;
					case 2:
						key = 50;
						break;
					case 3:
						key = 3;
						break;
					default:
						key = 96;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		// Places table entries 0, 2 and 1 before b, c and count. The index order, not the array
		// order, decides which entry goes before which value.
		s.append(strings[0]).append(b).append(strings[2]).append(c).append(strings[1]).append(count);
		return s.toString();
	}

  public boolean success;
  public long timeElapsed;
  public int batchNumber;
  public boolean successful;
  public long elapsedTime;
}
