/*
 * Converts bytes to and from the standard Base64 alphabet (A-Z, a-z, 0-9, +, /) with '=' padding.
 * A static initializer fills ENCODE_TABLE, which maps each 6-bit value to its character, and
 * DECODE_TABLE, which maps each character code back to its value or to -1. encode, decode and the
 * isBase64 checks all read these tables. encode packs each three input bytes into four characters
 * and pads a one- or two-byte remainder; decode reverses this for input made of whole
 * four-character groups.
 */
package com.esri.arcgis.portal.util;

public class Base64
{
  private static final int BYTE_MASK = 0xff;
  private static final int ALPHABET_SIZE = 64;
  private static final int BITS_PER_GROUP = 24;
  private static final int BITS_PER_BYTE = 8;
  private static final int SIXTEEN_BITS = 16;
  private static final int CHARS_PER_GROUP = 4;
  private static final int HIGH_BIT_MASK = -128;


  private static final byte PAD_BYTE = (byte) '=';

  /**
   * Indexed by character code; every entry not set below stays -1, which isBase64 treats as
   * outside the alphabet.
   */
  private static byte[] DECODE_TABLE = new byte[BYTE_MASK];

  private static byte[] ENCODE_TABLE = new byte[ALPHABET_SIZE];

  static
  {
    for (int i = 0; i < BYTE_MASK; i++)
    {
      DECODE_TABLE[i] = -1;
    }
    for (int i = 'Z'; 'A' <= i; i--)
    {
      DECODE_TABLE[i] = (byte) (i - 'A');
    }
    for (int i = 'z'; 'a' <= i; i--)
    {
      DECODE_TABLE[i] = (byte) (i - 'a' + 26);
    }
    for (int i = '9'; '0' <= i; i--)
    {
      DECODE_TABLE[i] = (byte) (i - '0' + 26 + 26);
    }
    DECODE_TABLE['+'] = 62;
    DECODE_TABLE['/'] = 63;

    for (int i = 0; i <= 25; i++)
    {
      ENCODE_TABLE[i] = (byte) ('A' + i);
    }
    for (int i = 0, j = 26; j <= 51; i++, j++)
    {
      ENCODE_TABLE[j] = (byte) ('a' + i);
    }
    for (int i = 0, j = 52; j <= 61; i++, j++)
    {
      ENCODE_TABLE[j] = (byte) ('0' + i);
    }
    ENCODE_TABLE[62] = '+';
    ENCODE_TABLE[63] = '/';
  }

  public static boolean isBase64(String isValidString)
  {
    return isArrayByteBase64(isValidString.getBytes());
  }

  public static boolean isBase64(byte octect)
  {
    // The octect >= 0 test stops bytes of 128 and above, which are negative in Java, from indexing
    // the table. Each byte is judged alone, so '=' passes in any position.
    return ((octect == PAD_BYTE) || (octect >= 0 && DECODE_TABLE[octect] != -1));
  }

  public static boolean isArrayByteBase64(byte[] arrayOctect)
  {
    for (byte element: arrayOctect)
    {
      if (!isBase64(element))
      {
        return false;
      }
    }
    return true;
  }

  public static byte[] encode(byte[] binaryData)
  {
    // Holds the input length in bits, so the remainder modulo 24 is 0, 8 or 16. For 5 input bytes:
    // 40 bits, one full group and 16 leftover bits, giving 8 output characters.
    int bytes = binaryData.length * BITS_PER_BYTE;
    int unusedBits = bytes % BITS_PER_GROUP;
    int groupCount = bytes / BITS_PER_GROUP;
    byte[] encoded = null;
    if (unusedBits != 0)
    {
      encoded = new byte[(groupCount + 1) * CHARS_PER_GROUP];
    }
    else
    {
      encoded = new byte[(groupCount) * CHARS_PER_GROUP];
    }
    byte byte0 = 0;
    byte byte1 = 0;
    byte byte2 = 0;
    byte u0 = 0;
    byte u1 = 0;
    byte u2 = 0;
    byte u3 = 0;
    byte u4 = 0;
    byte u5 = 0;
    for (int group = 0; group < groupCount; group++)
    {
      int dataOffset = group * 3;
      int encodedOffset = group * CHARS_PER_GROUP;
      byte0 = binaryData[dataOffset];
      byte1 = binaryData[dataOffset + 1];
      byte2 = binaryData[dataOffset + 2];
      u0= (byte) (byte1 & 15);
      u1= (byte) (byte0 & 3);

      // Shifting a negative byte sign-extends, so the XOR clears the copied high bits. For 0xF0
      // (-16), -16 >> 2 is -4, and XOR 192 leaves 60 in the low byte, the same as 0xF0 >>> 2.
      if ((byte0 & HIGH_BIT_MASK) == 0)
      {
        u2 = (byte) (byte0 >> 2);
      }
      else
      {
        u2 = (byte) (byte0 >> 2 ^ 192);
      }

      if ((byte1 & HIGH_BIT_MASK) == 0)
      {
        u3 = (byte) (byte1 >> 4);
      }
      else
      {
        u3 = (byte) (byte1 >> 4 ^ 240);
      }

      if ((byte2 & HIGH_BIT_MASK) == 0)
      {
        u4 = (byte) (byte2 >> 6);
      }
      else
      {
        u4 = (byte) (byte2 >> 6 ^ 252);
      }

      u5 = (byte) (byte2 & 63);

      encoded[encodedOffset] = ENCODE_TABLE[(int) u2];
      // The second character joins the first byte's low two bits with the second byte's high four;
      // the third joins the second byte's low four with the third byte's top two.
      encoded[encodedOffset + 1] = ENCODE_TABLE[(int) (u3 | (u1 << 4))];
      encoded[encodedOffset + 2] = ENCODE_TABLE[(int) (u4 | (u0 << 2))];
      encoded[encodedOffset + 3] = ENCODE_TABLE[(int) u5];
    }

    int dataOffset = groupCount * 3;
    int encodedOffset = groupCount * CHARS_PER_GROUP;

    // One leftover byte gives two characters and two '='; two leftover bytes, handled next, give
    // three characters and one '='. The missing low bits are zero-filled.
    if (unusedBits == BITS_PER_BYTE)
    {
      byte0 = binaryData[dataOffset];
      u1 = (byte) (byte0 & 3);

      if ((byte0 & HIGH_BIT_MASK) == 0)
      {
        u2 = (byte) (byte0 >> 2);
      }
      else
      {
        u2 = (byte) (byte0 >> 2 ^ 192);
      }

      encoded[encodedOffset] = ENCODE_TABLE[(int) u2];
      encoded[encodedOffset + 1] = ENCODE_TABLE[(int) (u1 << 4)];
      encoded[encodedOffset + 2] = (byte) '=';
      encoded[encodedOffset + 3] = (byte) '=';
    }
    if (unusedBits == SIXTEEN_BITS)
    {
      byte0 = binaryData[dataOffset];
      byte1 = binaryData[dataOffset + 1];
      u0= (byte) (byte1 & 15);
      u1 = (byte) (byte0 & 3);

      if ((byte0 & HIGH_BIT_MASK) == 0)
      {
        u2 = (byte) (byte0 >> 2);
      }
      else
      {
        u2 = (byte) (byte0 >> 2 ^ 192);
      }

      if ((byte1 & HIGH_BIT_MASK) == 0)
      {
        u3 = (byte) (byte1 >> 4);
      }
      else
      {
        u3 = (byte) (byte1 >> 4 ^ 240);
      }
      encoded[encodedOffset] = ENCODE_TABLE[(int) u2];
      encoded[encodedOffset + 1] = ENCODE_TABLE[(int) (u3 | (u1 << 4))];
      encoded[encodedOffset + 2] = ENCODE_TABLE[(int) (u0 << 2)];
      encoded[encodedOffset + 3] = (byte) '=';
    }
    return encoded;
  }

  public static byte[] decode(byte[] base64Data)
  {
    if (base64Data.length == 0)
    {
      return new byte[0];
    }
    int groups = base64Data.length / CHARS_PER_GROUP;

    byte u0= 0;
    byte u1 = 0;
    byte u2 = 0;
    byte u3 = 0;

    // Strip the trailing padding; the decoded length is the unpadded length minus one per group
    int lastUnPaddedCharPos = base64Data.length;
    while (base64Data[lastUnPaddedCharPos - 1] == PAD_BYTE)
    {
      if (--lastUnPaddedCharPos == 0)
      {
        return new byte[0];
      }
    }
    // Each full group of four characters yields three bytes, so the length is the unpadded count
    // minus one per group. For example, 8 characters ending in one '=' give 7 - 2 = 5 bytes.
    byte[] decoded = new byte[lastUnPaddedCharPos - groups];
    int decodedOffset = 0;
    // Only whole four-character groups are read, so a trailing partial group is skipped.
    // Characters are not validated here; isArrayByteBase64 can check the input first.
    for (int group = 0; group < groups; group++)
    {
      int dataOffset = group * CHARS_PER_GROUP;
      u3 = DECODE_TABLE[base64Data[dataOffset]];
      u2 = DECODE_TABLE[base64Data[dataOffset + 1]];
      if ((base64Data[dataOffset + 2] == PAD_BYTE) || (base64Data[dataOffset + 3] == PAD_BYTE))
      {
        if (base64Data[dataOffset + 2] == PAD_BYTE)
        {
          // A '=' in the third position leaves one byte: the first character's six bits plus the
          // second character's top two.
          decoded[decodedOffset] = (byte) ((u3 << 2) | (u2 >> 4));
        }
        else if (base64Data[dataOffset + 3] == PAD_BYTE)
        {
          u1 = DECODE_TABLE[base64Data[dataOffset + 2]];
          decoded[decodedOffset] = (byte) ((u3 << 2) | (u2 >> 4));
          decoded[decodedOffset + 1] = (byte) ((u2 & 15) << 4 | (u1 >> 2 & 15));
        }
      }
      else
      {
        u1 = DECODE_TABLE[base64Data[dataOffset + 2]];
        u0 = DECODE_TABLE[base64Data[dataOffset + 3]];
        decoded[decodedOffset] = (byte) ((u3 << 2) | (u2 >> 4));
        decoded[decodedOffset + 1] = (byte) ((u2 & 15) << 4 | (u1 >> 2 & 15));
        decoded[decodedOffset + 2] = (byte) ((u1 << 6) | u0);
      }
      decodedOffset += 3;
    }
    return decoded;
  }
}
