/*
 * Holds one attribute's name, type and length as mutable fields, set together by the constructor
 * and changed singly through setters. A static initializer builds a shared default type string by
 * transforming characters with a repeating seven-value key and interning the result.
 */
package com.esri.gw.tools.kml;

public class AttributeField {
    String attributeName = "";
    /**
     * Field initializers run before the constructor body, so the one constructor always replaces
     * this default with its type argument.
     */
    String attributeType = defaultType;
    long attributeLength = 0;
    /**
     * A static final field must be assigned exactly once, which the static block below does.
     */
    private static final String defaultType;

    public AttributeField(String name, String type, long length) {
        this.attributeName = name;
        this.attributeType = type;
        this.attributeLength = length;
    }

    public String getAttributeName() {
        return this.attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeType() {
        return this.attributeType;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    public long getAttributeLength() {
        return this.attributeLength;
    }

    public void setAttributeLength(long attributeLength) {
        this.attributeLength = attributeLength;
    }

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // Each character is XORed with 46 and a key that cycles every seven positions
        do {
            int key;
            // The expression index % 7 selects the key, so positions 2 and 9 both use 98.
            switch (index % 7) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 106;
                    break;
                case 4:
                    key = 59;
                    break;
                case 5:
                    key = 47;
                    break;
                default:
                    key = 1;
                    break;
            }
            // XOR is associative, so XORing with (46 ^ key) equals XORing with 46 and then key.
            // Applying the same step again restores the character.
            chars[index] = (char) (chars[index] ^ (46 ^ key));
            index++;
        } while (index < length);

        // intern() returns the pooled instance, so equal strings share one object.
        defaultType = new String(chars).intern();
    }
}
