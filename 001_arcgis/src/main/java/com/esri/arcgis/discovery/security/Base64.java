package com.esri.arcgis.discovery.security;

public class Base64 {

	// Constants relating to base 64 encoding/decoding
	private static final int decodeTableSize = 0xFF;
	private static final int encodeTableSize = 0x40;
	private static final int groupBits = 0x18;
	private static final int byteBits = 0x08;
	private static final int halfByteBits = 0x10;
	private static final int groupSize = 0x04;
	private static final int highBitMask = 0xffffff80;
	private static final byte padByte = '=';

	// Decoding table
	private static byte decodeTable[] = new byte[decodeTableSize];

	// Encoding table
	private static byte encodeTable[] = new byte[encodeTableSize];

	// Do a bunch of static initialization for this class...

	static {
		int index = 0;
		int charValue;

		// Initialize the tables as "BAD" (-1)
		for (index = 0; index < decodeTableSize; index++)
			decodeTable[index] = -1;

		// Create the decode Table.
		for (charValue = 'Z'; charValue >= 'A'; charValue--)
			decodeTable[charValue] = (byte) (charValue - 'A');

		for (charValue = 'z'; charValue >= 'a'; charValue--)
			decodeTable[charValue] = (byte) (charValue - 'a' + 26);

		for (charValue = '9'; charValue >= '0'; charValue--)
			decodeTable[charValue] = (byte) (charValue - '0' + 52);

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;

		// Create the encode Table.

		for (index = 0; index <= 25; index++)
			encodeTable[index] = (byte) ('A' + index);

		for (index = 26, charValue = 0; index <= 51; index++, charValue++)
			encodeTable[index] = (byte) ('a' + charValue);

		for (index = 52, charValue = 0; index <= 61; index++, charValue++)
			encodeTable[index] = (byte) ('0' + charValue);

		encodeTable[62] = (byte) '+';
		encodeTable[63] = (byte) '/';
	}

	/**
	 * Returns true if the data string is a valid Base64 encoded string. It must
	 * consist of the characters 'A' .. 'Z', 'a' .. 'z', '0' .. '9', '+', '/' or
	 * '='.
	 * 
	 * @param string
	 *            String to be used to determine if it is a valid Base64 data
	 *            string or not.
	 * @return Returns true if it is, false if not
	 */
	public static boolean isBase64(String string) {
		return isArrayByteBase64(string.getBytes());
	}

	/**
	 * Returns true if the data character is a valid Base64 encoded character.
	 * It must be one of the characters 'A' .. 'Z', 'a' .. 'z', '0', .. '9',
	 * '+', '/' or '='.
	 * 
	 * @param octect
	 *            The byte to decode.
	 * @return Returns true if it is, false if not
	 */
	public static boolean isBase64(byte octect) {
		return (octect == padByte || (octect >= 0 && decodeTable[octect] != -1));
	}

	/**
	 * Returns whether or not the data string is valid Base64.
	 * 
	 * @param arrayOctect
	 *            The array to decode.
	 * @return Returns true if it is, false if not
	 */
	public static boolean isArrayByteBase64(byte[] arrayOctect) {
		int length = arrayOctect.length;

		if (length == 0) {
			return true;
		} else {
			for (int i = 0; i < length; i++)
				if (!isBase64(arrayOctect[i]))
					return false;
		}
		return true;
	}

	/**
	 * Base64 encodes a byte array, putting the results in a new byte array. The
	 * result will be padded if necessary and its length will be an exact
	 * multiple of 4.
	 * 
	 * @param binaryData
	 *            The array to use to as the source data
	 * @return the base 64 encoded result
	 */
	public static byte[] encode(byte[] binaryData) {
		int size = binaryData.length;
		int bits = size * byteBits;
		int residualBits = (bits % groupBits);
		int groups = (bits / groupBits);

		byte encoded[] = null;

		if (residualBits != 0) {
			// Number of encoded characters is
			// number of encoded characters for
			// the bytes that fill up an integral
			// number of 3 byte clumps PLUS
			// 4 extra for the 1 or 2 bytes that
			// lie beyond that integral number.
			encoded = new byte[(groups + 1) * groupSize];
		} else {
			encoded = new byte[groups * groupSize];
		}

		int first = 0, second = 0, third = 0;
		int encodedIndex = 0;
		int dataIndex = 0;

		// Fill up the groups
		for (int counter = 1; counter <= groups; counter++, dataIndex += 3, encodedIndex += groupSize) {
			first = binaryData[dataIndex];
			second = binaryData[dataIndex + 1];
			third = binaryData[dataIndex + 2];

			// Low bits of the first two bytes.
			byte secondLow = (byte) (second & 15);
			byte firstLow = (byte) (first & 3);

			// For each byte (assumed to be BIG endian)
			// if the high bit is set the high 2 bits are lost in the shift.

			byte firstByte = ((first & highBitMask) == 0 ? (byte) (first >> 2) : (byte) (first >> 2 ^ 0xc0));
			byte secondByte = ((second & highBitMask) == 0 ? (byte) (second >> 4) : (byte) (second >> 4 ^ 0xf0));
			byte thirdByte = ((third & highBitMask) == 0 ? (byte) (third >> 6) : (byte) (third >> 6 ^ 0xfc));

			encoded[encodedIndex] = encodeTable[firstByte];
			encoded[encodedIndex + 1] = encodeTable[secondByte | firstLow << 4];
			encoded[encodedIndex + 2] = encodeTable[secondLow << 2 | thirdByte];
			encoded[encodedIndex + 3] = encodeTable[third & 63];
		}

		if (dataIndex == (size - 1)) {
			first = binaryData[dataIndex];
			byte firstByte = ((byte) (first & 3));
			byte secondByte = ((first & highBitMask) == 0 ? (byte) (first >> 2) : (byte) (first >> 2 ^ 0xc0));

			encoded[encodedIndex] = encodeTable[secondByte];
			encoded[encodedIndex + 1] = encodeTable[firstByte << 4];
			encoded[encodedIndex + 2] = padByte;
			encoded[encodedIndex + 3] = padByte;
		} else if (dataIndex == (size - 2)) {
			first = binaryData[dataIndex];
			second = binaryData[dataIndex + 1];

			byte firstByte = ((byte) (second & 0xf));
			byte secondByte = ((byte) (first & 3));
			byte thirdByte = ((first & highBitMask) == 0 ? (byte) (first >> 2) : (byte) (first >> 2 ^ 0xc0));
			byte fourthByte = ((second & highBitMask) == 0 ? (byte) (second >> 4) : (byte) (second >> 4 ^ 0xf0));

			encoded[encodedIndex] = encodeTable[thirdByte];
			encoded[encodedIndex + 1] = encodeTable[fourthByte | secondByte << 4];
			encoded[encodedIndex + 2] = encodeTable[firstByte << 2];
			encoded[encodedIndex + 3] = padByte;
		}

		return encoded;
	}

	/**
	 * Decode the byte array.
	 * 
	 * @param base64Data
	 *            Base 64 encoded byte array
	 */
	@SuppressWarnings("unused")
	public static byte[] decode(byte[] base64Data) {
		int length = base64Data.length;

		if (length == 0) {
			return new byte[0];
		}

		int groups = length / (groupSize);

		int numberPaddings = 0;
		int first = 0;
		int second = 0;
		int third = 0;
		int fourth = 0;
		int counter = length;

		// Count how many padding = characters there are at the end.
		while (base64Data[--counter] == padByte) {
			numberPaddings++;
			length--;
			if (length == 0)
				return new byte[0];
		}

		byte decoded[] = new byte[length - groups];

		// Decode each group of four characters.

		int decodedIndex = 0;
		int index = 0;

		for (counter = 0; counter < groups; counter++, index += groupSize, decodedIndex += (groupSize - 1)) {
			third = base64Data[index + 2];
			fourth = base64Data[index + 3];

			first = decodeTable[base64Data[index]];
			second = decodeTable[base64Data[index + 1]];

			if ((third != padByte) && (fourth != padByte)) {
				third = decodeTable[third];
				fourth = decodeTable[fourth];

				// Put the decoded bits where they belong.

				decoded[decodedIndex] = (byte) (first << 2 | second >> 4);
				decoded[decodedIndex + 1] = (byte) ((second & 0xF) << 4 | (third >> 2 & 0xF));
				decoded[decodedIndex + 2] = (byte) (third << 6 | fourth);
			} else if (third == padByte) {
				// group ends with two padding characters
				decoded[decodedIndex] = (byte) (first << 2 | second >> 4);
			} else if (fourth == padByte) {
				// group ends with one padding character
				third = decodeTable[third];
				decoded[decodedIndex] = (byte) (first << 2 | second >> 4);
				decoded[decodedIndex + 1] = (byte) ((second & 0xF) << 4 | (third >> 2 & 0xF));
			}
		}
		return decoded;
	}

}
