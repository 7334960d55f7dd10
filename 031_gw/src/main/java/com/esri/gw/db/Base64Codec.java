package com.esri.gw.db;

/***
 *
 * <dl>
 * <dt>Purpose:</dt>
 *
 * <dd><code>Base64Codec</code> is a utility class that encodes and decodes
 * Base64 strings and byte arrays.</dd>
 *
 * </dl>
 *
 *
 *
 */

final class Base64Codec {

  /***************************************************************************
   * Constants
   **************************************************************************/

  // Sizes.
  private static final int decodeTableSize = 0xFF;
  private static final int encodeTableSize = 0x40;
  private static final int tripletBits = 0x18;
  private static final int byteBits = 0x08;
  private static final int twoByteBits = 0x10;
  private static final int quartetSize = 0x04;

  // Bit masks.
  private static final int signBitMask = -128;

  // Character constants.
  private static final byte padByte = '=';


  /***************************************************************************
   * Static fields
   **************************************************************************/

  // Maps characters to numbers.
  private static byte[] decodeTable = new byte[decodeTableSize];


  // Maps numbers to characters.
  private static byte[] encodeTable = new byte[encodeTableSize];


  /***************************************************************************
   * Static initializer
   **************************************************************************/

  static {

    // Initialize decode table.
    for (int i = 0;
         i < decodeTableSize;
         i++) {
      // 0xFF marks a byte that is not a Base64 character; isBase64 tests for this value.
      decodeTable[i] = (byte)0xFF;
    }

    for (int i = (byte)'Z';
         i >= (byte)'A';
         i--) {
      decodeTable[i] = (byte)(i - (byte)'A');
    }

    for (int i = (byte)'z';
         i >= (byte)'a';
         i--) {
      // Lowercase letters follow the 26 uppercase values, so 'a' maps to 26 and 'z' to 51.
      decodeTable[i] = (byte)(i - (byte)'a' + 26);
    }

    for (int i = (byte)'9';
         i >= (byte)'0';
         i--) {
      // Digits take values 52 to 61, leaving 62 and 63 for '+' and '/'.
      decodeTable[i] = (byte)(i - (byte)'0' + 52);
    }

    decodeTable[(byte)'+'] = (byte)62;
    decodeTable[(byte)'/'] = (byte)63;


    // Initialize encode table.
    for (int i = 0;
         i <= 25;
         i++) {
      encodeTable[i] = (byte)(i + (byte)'A');
    }

    for (int i = 26, k = 0;
         i <= 51;
         i++, k++) {
      encodeTable[i] = (byte)(k + (byte)'a');
    }

    for (int i = 52, k = 0;
         i <= 61;
         i++, k++) {
      encodeTable[i] = (byte)(k + (byte)'0');
    }

    encodeTable[62] = (byte)'+';
    encodeTable[63] = (byte)'/';
  }


  /***************************************************************************
   * Methods that operate on strings
   **************************************************************************/

  /***
   * Determine whether this string is Base64 encoded.  Note that the string
   * "foo" is properly Base64 and returns <code>true</code> even though it
   * is not encoded.
   *
   * @return  <code>true</code> if the string is Base64 encoded.
   */

  public static boolean isBase64(
    String isValidString) {
    return isArrayByteBase64(isValidString.getBytes());
  }



  /***************************************************************************
   * Methods that operate on bytes
   **************************************************************************/

  /***
   * Determine whether the byte is Base64 encoded.  <code>True</code> is
   * also returned if the byte is a pad character, which may appear at the
   * end of a byte array to indicate fewer than three bytes in the final
   * quartet.
   *
   * @return  <code>true</code> if the byte is Base64 encoded.
   */

  public static boolean isBase64(
    byte octect) {
    // The pad character is accepted at any position, not only at the end.
    return octect == padByte || (octect >= 0 && decodeTable[octect] != (byte)0xFF);
  }



  /***
   * Determine whether the array of bytes is Base64 encoded.
   *
   * @return  <code>true</code> if the bytes are Base64 encoded.
   */

  public static boolean isArrayByteBase64(byte[] arrayOctect) {

    // Empty length byte arrays encoded in Base64 will always be zero-length
    // length bytes, return true.
    int arrayLength = arrayOctect.length;

    // An empty array counts as valid Base64.
    if (arrayLength == 0){
      return true;
    }

    // Iterate through and check each char
    for (int index = 0; index < arrayLength; index++) {
      if ( isBase64 (arrayOctect[index]) == false ) {
        return false;
      }
    }
    return true;
  }


  /***
   * Encode an array of bytes using Base64.
   *
   * @return  The encoded byte array.
   */

  public static byte[] encode(
    byte[] binaryData) {


    // Triplets of binary bytes will always produce quartets of encoded chars.
    int dataBitLength = binaryData.length * byteBits;
    // A leftover of 8 or 16 bits means 1 or 2 trailing bytes. For example, 5 input bytes are 40
    // bits: one full triplet plus 16 leftover bits, so 8 output bytes.
    int fewerThan24bits = dataBitLength % tripletBits;
    int numberTriplets = dataBitLength / tripletBits;

    byte[] encodedData = null;

    // If there are 1 or 2 bytes in the last triplet.
    if (fewerThan24bits != 0) {
      // A partial triplet still takes a full quartet, which is filled out with pad characters.
      encodedData =
        new byte[(numberTriplets + 1) * quartetSize];
    }
    else {
      encodedData =
        new byte[numberTriplets * quartetSize];
    }

    // Bytes in.
    byte byteB0 = (byte)0;
    byte byteB1 = (byte)0;
    byte byteB2 = (byte)0;

    // Sextets out.
    byte byteL0 = (byte)0;
    byte byteL1 = (byte)0;
    byte byteL2 = (byte)0;
    byte byteL3 = (byte)0;

    // Encode triplets.
    for (int i = 0; i < numberTriplets; i++) {
      byteB0 = binaryData[i*3];
      byteB1 = binaryData[i*3 + 1];
      byteB2 = binaryData[i*3 + 2];

      // Low bits that carry over into the following sextet.
      byteL1 = (byte)(byteB1 & 0x0f);
      byteL0 = (byte)(byteB0 & 0x03);

      // Shift right without sign extension.
      byte val1 = ((byteB0 & signBitMask) == 0) ? (byte)(byteB0 >> 2) :
                                                  (byte)((byteB0 >> 2) ^ 0xc0);
      // Java sign-extends a negative byte before shifting, so the XOR clears the copied bits. For
      // example, (byte)0x80 >> 4 gives 0xF8, and XOR 0xf0 leaves 0x08, the same as an unsigned
      // shift. The 0xc0 and 0xfc masks do the same for shifts of 2 and 6.
      byte val2 = ((byteB1 & signBitMask) == 0) ? (byte)(byteB1 >> 4) :
                                                  (byte)((byteB1 >> 4) ^ 0xf0);
      byte val3 = ((byteB2 & signBitMask) == 0) ? (byte)(byteB2 >> 6) :
                                                  (byte)((byteB2 >> 6) ^ 0xfc);

      // Find the * bytes corresponding base64 characters in the lookup table.
      encodedData[i*4] =
        encodeTable[val1];
      // The second character combines the low 2 bits of the first byte with the high 4 bits of the
      // second.
      encodedData[i*4 + 1] =
        encodeTable[val2 | (byteL0 << 4)];
      // The third character combines the low 4 bits of the second byte with the high 2 bits of the
      // third.
      encodedData[i*4 + 2] =
        encodeTable[(byteL1 << 2) | val3];
      // The low 6 bits of the third byte need no shifting.
      encodedData[i*4 + 3] =
                    encodeTable[byteB2 & 0x3f];
    }

    // Expect 1 or 2 bytes in the final triplet.

    int dataIndex = numberTriplets * 3;
    // The tail starts right after the last full triplet in the input and the last full quartet in
    // the output.
    int encodedIndex = numberTriplets * 4;

    // We're encoding from the 1st byte of the array of bytes that's not
    // a multiple of b3 bytes in size.
    if (fewerThan24bits == byteBits) {
      byteB0 = binaryData[dataIndex];
      // A single leftover byte yields two characters and two pads. Its top six bits form the first
      // character, and its low two bits form the top of the second.
      byteL0 = (byte)(byteB0 & 0xfc);

      byteL1 = (byte)(byteB0 & 0x03);

      // Find the base64 corresponding chars in the lookup table.
      encodedData[encodedIndex++] =
        encodeTable[byteL0 >= 0 ? byteL0 >> 2 :
                           (byte)((byteL0 >> 2) ^ 0xc0)];
      // The low four bits of this sextet stay zero.
      encodedData[encodedIndex++] =
        encodeTable[byteL1 >= 0 ? byteL1 << 4 :
                            (byteL1 << 4) ^ 0xf0];
      // Add padding.
      encodedData[encodedIndex++] = padByte;
      encodedData[encodedIndex++] = padByte;
    }
    // We're encoding from the 1st & 2nd bytes of the array of bytes that's
    // not a multiple of b3 bytes in size.
    else if (fewerThan24bits == twoByteBits) {
      byteB0 = binaryData[dataIndex];
      byteB1 = binaryData[dataIndex + 1];

      // Low bits that carry over into the following sextet.
      byteL1 = (byte)(byteB1 & 0x0f);
      byteL0 = (byte)(byteB0 & 0x03);

      // Shift right without sign extension.
      byte val1 = ((byteB0 & signBitMask) == 0) ? (byte)(byteB0 >> 2) :
                                                  (byte)((byteB0 >> 2) ^ 0xc0);
      byte val2 = ((byteB1 & signBitMask) == 0) ? (byte)(byteB1 >> 4) :
                                                  (byte)((byteB1 >> 4) ^ 0xf0);

      // Find the * bytes corresponding base64 characters in the lookup table.
      encodedData[encodedIndex++] =
        encodeTable[val1];
      encodedData[encodedIndex++] =
        encodeTable[val2 | (byteL0 << 4)];
      // With two leftover bytes, the low 4 bits of the second byte fill the top of the third
      // sextet, and one pad completes the quartet.
      encodedData[encodedIndex++ ] =
        encodeTable[byteL1 << 2];

      // Add padding.
      encodedData[encodedIndex++] = padByte;
    }

    return encodedData;
  }


  /***
   * Decode an array of bytes using Base64.
   *
   * @return  The decoded byte array.
   */

  public static byte[] decode(
    byte[] base64Data) {

    // Return a zero-length array immediately.
    if (base64Data.length == 0) {
      return new byte[0];
    }

    // Quartets in.
    int numberQuartets = base64Data.length / quartetSize;

    // Bytes out.
    byte byteB0 = (byte)0;
    byte byteB1 = (byte)0;
    byte byteB2 = (byte)0;

    // Sextets in.
    byte byteL0 = (byte)0;
    byte byteL1 = (byte)0;
    byte byteL2 = (byte)0;
    byte byteL3 = (byte)0;

    // Trim pad characters from the end.
    int endIndex = base64Data.length;

    // After trimming, endIndex is the count of non-pad characters. The output then needs endIndex
    // minus numberQuartets bytes, because each quartet yields one byte fewer than its characters.
    // For example, "TWE=" gives 3 - 1 = 2 bytes and "TWFu" gives 4 - 1 = 3.
    while (base64Data[endIndex - 1] == padByte) {
      if (--endIndex == 0) {
        return new byte[0];
      }
    }

    // Create exact-length array into which decoded bytes will be copied.
    byte[] decodedData =
      new byte[endIndex - numberQuartets];

    /** Beginning index of the current quartet in the encoded data. */
    int beginIndex = 0;

    /** Output index (progresses triplet by triplet as quartets are decoded). */
    int encodedIndex = 0;

    // Decode each left-most Base64 quartet into 3 bytes.
    for (int i = 0; i < numberQuartets; i++) {
      // Locate the next group of 4 chars in the array of Base64 encoded characters.
      beginIndex = i * 4;

      byte marker0 = base64Data[beginIndex + 2];
      byte marker1 = base64Data[beginIndex + 3];

      byteL0 = decodeTable[base64Data[beginIndex]];
      byteL1 = decodeTable[base64Data[beginIndex + 1]];

      // Only the third and fourth characters are checked for padding. A pad in the third position
      // means the quartet holds one byte, and a pad in the fourth alone means it holds two.
      if (marker0 != padByte && marker1 != padByte) {
        // Find the byte array values for each of the 4 non-equal-sign values.
        byteL2 = decodeTable[marker0];
        byteL3 = decodeTable[marker1];

        // Get b0 from b1 & b2.
        decodedData[encodedIndex] = (byte)(byteL0 << 2 | byteL1 >> 4);
        // Get b1 from b1 & b2.
        decodedData[encodedIndex + 1] =
          (byte)((byteL1 & 0x0f) << 4 | (byteL2 >> 2) & 0x0f);
        // Get b2 from b2 & b3.
        decodedData[encodedIndex + 2] = (byte)(byteL2 << 6 | byteL3);
      }
      else if (marker0 == padByte) {
        // There is one byte encoded in the base64 char.
        decodedData[encodedIndex] = (byte)(byteL0 << 2 | byteL1 >> 4);
      }
      else if (marker1 == padByte) {
        // There are two bytes encoded in the base64 chars.
        byteL2 = decodeTable[marker0];

        decodedData[encodedIndex] = (byte)(byteL0 << 2 | byteL1 >> 4);
        decodedData[encodedIndex + 1] =
          (byte)((byteL1 & 0x0f) << 4 | (byteL2 >> 2) & 0x0f);
      }

      // Only a final quartet should carry padding, so stepping 3 past a short quartet moves only
      // past the end of the output.
      encodedIndex += 3;
    }

    return decodedData;
  }
}
