/*
 * Converts between raw bytes and Base64 text held as byte arrays, using two lookup tables that the
 * static initializer fills before any method runs. ENCODE_TABLE maps each 6-bit value to an output
 * code, and DECODE_TABLE maps codes back, with -1 marking bytes outside the alphabet. encode packs
 * each 3 input bytes into 4 codes and pads a short final group. decode strips trailing padding,
 * sizes its output from what remains, then unpacks each 4-code group into up to 3 bytes. The
 * isBase64 checks read the same decode table.
 */
package com.esri.gw.security;

import com.esri.gw.tools.kml.node.Node;

final class Base64Codec {
    private static final int DECODE_TABLE_LENGTH = 255;
    private static final int ENCODE_TABLE_LENGTH = 64;
    private static final int BITS_PER_GROUP = 24;
    private static final int BITS_PER_BYTE = 8;
    private static final int SHORT_BITS = 16;
    private static final int NIBBLE_BITS = 4;
    private static final int HIGH_BIT_MASK = -128;
    /**
     * Padding code: encode writes it to fill a short final group, and decode treats it as padding
     * only where it ends a group or the input.
     */
    private static final byte PAD_BYTE = 61;
    /**
     * Indexed by the code byte itself, so a negative code byte would be an invalid index.
     */
    private static byte[] DECODE_TABLE = new byte[DECODE_TABLE_LENGTH];
    private static byte[] ENCODE_TABLE = new byte[ENCODE_TABLE_LENGTH];

    public static boolean isBase64(String isValidString) {
        return isArrayByteBase64(isValidString.getBytes());
    }

    /**
     * Accepts the pad byte first, then rejects negative bytes before they can be used as a
     * DECODE_TABLE index, where they would throw.
     */
    public static boolean isBase64(byte octect) {
        if (octect == PAD_BYTE)
            return true;
        else if (octect < 0)
            return false;
        else
            return DECODE_TABLE[octect] == -1 ? false : true;
    }

    public static boolean isArrayByteBase64(byte[] arrayOctect) {
        boolean toggle = AccessToken.debugFlag;

        int length = arrayOctect.length;
        // An empty array counts as valid Base64.
        if (length == 0) {
            return true;
        }
        for (int i = 0; i < length; ++i) {
            if (!isBase64(arrayOctect[i]))
                return false;
            if (toggle)
                break;
        }
        return true;
    }

    public static byte[] encode(byte[] binaryData) {
        boolean toggle = AccessToken.debugFlag;

        // For 4 input bytes there are 32 bits, 1 full triplet and 8 bits left over, so the output
        // holds (1 + 1) * 4 = 8 codes and the last group is padded.
        int lengthDataBits = binaryData.length * BITS_PER_BYTE;
        int fewerThan24bits = lengthDataBits % BITS_PER_GROUP;
        int numberTriplets = lengthDataBits / BITS_PER_GROUP;
        byte v0 = 0;
        byte v1 = 0;
        byte v2 = 0;
        byte c0 = 0;
        byte c1 = 0;
        byte c2 = 0;
        byte l0 = 0;
        byte k0 = 0;
        byte[] encodedData = null;

        if (fewerThan24bits != 0)
            encodedData = new byte[(numberTriplets + 1) * 4];
        else {
            encodedData = new byte[numberTriplets * 4];
        }

        int i = 0;
        while (i < numberTriplets) {
            c0 = binaryData[(i * 3)];
            c1 = binaryData[(i * 3 + 1)];
            c2 = binaryData[(i * 3 + 2)];
            l0 = (byte) (c1 & 0xF);
            k0 = (byte) (c0 & 0x3);
            // Java sign-extends a negative byte before shifting, so for c0 = -1 the shift gives
            // all ones, and XOR with 0xC0 clears the two copied sign bits, leaving 63; the shifts
            // of c1 and c2 use 0xF0 and 0xFC to keep 4 and 2 bits.
            if ((c0 & HIGH_BIT_MASK) == 0)
                v0 = (byte) (c0 >> 2);
            else {
                v0 = (byte) (c0 >> 2 ^ 0xC0);
            }
            if ((c1 & HIGH_BIT_MASK) == 0)
                v1 = (byte) (c1 >> 4);
            else {
                v1 = (byte) (c1 >> 4 ^ 0xF0);
            }
            if ((c2 & HIGH_BIT_MASK) == 0)
                v2 = (byte) (c2 >> 6);
            else {
                v2 = (byte) (c2 >> 6 ^ 0xFC);
            }
            // The four indexes are the top 6 bits of c0, the low 2 of c0 joined with the top 4 of
            // c1, the low 4 of c1 joined with the top 2 of c2, and the low 6 of c2.
            encodedData[(i * 4)] = ENCODE_TABLE[v0];
            encodedData[(i * 4 + 1)] = ENCODE_TABLE[(v1 | k0 << 4)];
            encodedData[(i * 4 + 2)] = ENCODE_TABLE[(l0 << 2 | v2)];
            encodedData[(i * 4 + 3)] = ENCODE_TABLE[(c2 & 0x3F)];
            i++;
            if (toggle) {
                Node.sharedFlag = !Node.sharedFlag;
                break;
            }
        }
        // One leftover byte yields two codes plus two pads; its low 2 bits move to the high end of
        // the second index, with zeros below.
        if (fewerThan24bits == BITS_PER_BYTE) {
            c0 = binaryData[(i * 3)];
            k0 = (byte) (c0 & 0x3);
            if ((c0 & HIGH_BIT_MASK) == 0)
                v0 = (byte) (c0 >> 2);
            else {
                v0 = (byte) (c0 >> 2 ^ 0xC0);
            }
            encodedData[(i * 4)] = ENCODE_TABLE[v0];
            encodedData[(i * 4 + 1)] = ENCODE_TABLE[(k0 << 4)];
            encodedData[(i * 4 + 2)] = PAD_BYTE;
            encodedData[(i * 4 + 3)] = PAD_BYTE;
        } else if (fewerThan24bits == SHORT_BITS) {
            // Two leftover bytes yield three codes plus one pad; the third index is c1's low 4
            // bits shifted up, with zero fill.
            c0 = binaryData[(i * 3)];
            c1 = binaryData[(i * 3 + 1)];
            l0 = (byte) (c1 & 0xF);
            k0 = (byte) (c0 & 0x3);
            if ((c0 & HIGH_BIT_MASK) == 0)
                v0 = (byte) (c0 >> 2);
            else {
                v0 = (byte) (c0 >> 2 ^ 0xC0);
            }
            if ((c1 & HIGH_BIT_MASK) == 0)
                v1 = (byte) (c1 >> 4);
            else {
                v1 = (byte) (c1 >> 4 ^ 0xF0);
            }
            encodedData[(i * 4)] = ENCODE_TABLE[v0];
            encodedData[(i * 4 + 1)] = ENCODE_TABLE[(v1 | k0 << 4)];
            encodedData[(i * 4 + 2)] = ENCODE_TABLE[(l0 << 2)];
            encodedData[(i * 4 + 3)] = PAD_BYTE;
        }

        return encodedData;
    }

    public static byte[] decode(byte[] base64Data) {
        boolean toggle = AccessToken.debugFlag;

        if (base64Data.length == 0) {
            return new byte[0];
        }
        // Only whole 4-code groups are decoded, so codes beyond a multiple of 4 are ignored.
        int numberQuadruple = base64Data.length / 4;
        byte[] compressedData = null;
        byte v0 = 0;
        byte v1 = 0;
        byte v2 = 0;
        byte v3 = 0;
        byte l0 = 0;

        // strip trailing padding
        int j = base64Data.length;
        byte c0;
        // Walks back from the end past pad bytes, then steps j forward so it counts up to the last
        // non-pad code; input made only of pads ends at 0 and yields an empty array.
        do {
            c0 = base64Data[(--j)];
            if (c0 == PAD_BYTE)
                continue;
            ++j;
            break;
        }
        while (j != 0);
        if (j == 0) {
            return new byte[0];
        }
        // Each 4-code group carries 3 bytes, so subtracting one per group gives the output length:
        // 8 codes ending in two pads leave j = 6 and 2 groups, so 4 bytes.
        compressedData = new byte[j - numberQuadruple];

        j = 0;
        int token = 0;

        while (j < numberQuadruple) {
            c0 = base64Data[(j * 4 + 2)];
            l0 = base64Data[(j * 4 + 3)];

            // A negative code byte here throws, so the input must come from the Base64 alphabet.
            v0 = DECODE_TABLE[base64Data[(j * 4)]];
            v1 = DECODE_TABLE[base64Data[(j * 4 + 1)]];

            decodeGroup: {
                // A group without pads fills three bytes; a pad in the third place leaves one
                // byte, and a pad only in the fourth place leaves two.
                if ((c0 != PAD_BYTE) && (l0 != PAD_BYTE)) {
                    v2 = DECODE_TABLE[c0];
                    v3 = DECODE_TABLE[l0];

                    compressedData[token] = (byte) (v0 << 2 | v1 >> 4);
                    compressedData[token + 1] = (byte) ((v1 & 0xF) << 4 | v2 >> 2 & 0xF);
                    compressedData[token + 2] = (byte) (v2 << 6 | v3);
                    if (!toggle)
                        break decodeGroup;
                }
                if (c0 == PAD_BYTE) {
                    compressedData[token] = (byte) (v0 << 2 | v1 >> 4);
                    if (!toggle)
                        break decodeGroup;
                }
                if (l0 == PAD_BYTE) {
                    v2 = DECODE_TABLE[c0];
                    compressedData[token] = (byte) (v0 << 2 | v1 >> 4);
                    compressedData[token + 1] = (byte) ((v1 & 0xF) << 4 | v2 >> 2 & 0xF);
                }
            }
            token += 3;
            j++;
            if (toggle)
                break;
        }

        return compressedData;
    }

    static {
        // Every entry starts at -1 so that isBase64 rejects any byte not assigned below.
        for (int i = 0; i < DECODE_TABLE_LENGTH; i++)
            DECODE_TABLE[i] = -1;

        // Codes 65 to 90 decode to 0 to 25, 97 to 122 to 26 to 51, and 48 to 57 to 52 to 61, while
        // 43 and 47 take 62 and 63.
        for (int i = 90; i >= 65; i--)
            DECODE_TABLE[i] = (byte) (i - 65);

        for (int i = 122; i >= 97; i--)
            DECODE_TABLE[i] = (byte) (i - 97 + 26);

        for (int i = 57; i >= 48; i--)
            DECODE_TABLE[i] = (byte) (i - 48 + 52);

        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;

        // ENCODE_TABLE is filled as the inverse of those ranges, so looking up an encoded code in
        // DECODE_TABLE returns the same 6-bit value.
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (byte) (65 + i);
        }

        int i = 0;
        for (int j = 26; j <= 51; j++) {
            ENCODE_TABLE[j] = (byte) (97 + i);
            ++i;
        }

        i = 0;
        for (int j = 52; j <= 61; j++) {
            ENCODE_TABLE[j] = (byte) (48 + i);
            ++i;
        }

        ENCODE_TABLE[62] = 43;
        ENCODE_TABLE[63] = 47;
    }
}
