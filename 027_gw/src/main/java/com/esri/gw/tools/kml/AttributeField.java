package com.esri.gw.tools.kml;

public class AttributeField {
	String attributeName = "";
	String attributeType = "";
	long attributeLength = 0;

	private static final String defaultType = decode("");

	/**
	 * 
	 * @param attrName - Attribute name attribute in field.
	 * @param attrType - Attribute type string, double, coordinate, short int, etc
	 * @param attrLength - Attribute length for string fields
	 */
	public AttributeField(String attrName, String attrType, long attrLength) {
		// defaults
		attributeName = "";
		attributeType = defaultType;
		attributeLength = 0;

		// override any parameters that are set
		attributeName = attrName;
		attributeType = attrType;
		attributeLength = attrLength;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String name) {
		this.attributeName = name;
	}

	public String getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(String type) {
		this.attributeType = type;
	}

	public long getAttributeLength() {
		return attributeLength;
	}

	public void setAttributeLength(long length) {
		this.attributeLength = length;
	}

	// XOR-decodes an embedded string with a five-value rolling key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 121;
					break;
				case 1:
					key = 85;
					break;
				case 2:
					key = 90;
					break;
				case 3:
					key = 83;
					break;
				default:
					key = 78;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
