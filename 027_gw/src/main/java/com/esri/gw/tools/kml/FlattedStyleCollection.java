package com.esri.gw.tools.kml;

import com.esri.gw.tools.kml.enums.StyleStateEnum;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.tools.kml.object.Pair;
import com.esri.gw.tools.kml.object.Style;
import com.esri.gw.tools.kml.object.StyleMap;
import com.esri.gw.tools.kml.object.StyleSelector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collection of the styles in the kml
 */
public class FlattedStyleCollection {

	Map<String, Style> styles;

	Map<String, StyleMap> styleMaps;

	private Map<String, String> aliases;

	private static final String[] strings;

	// Encoded message strings, decoded once when the class is loaded
	static {
		String[] encoded = { "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			strings[index] = decode(encoded[index]);
		}
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 80;
				break;
			case 1:
				key = 64;
				break;
			case 2:
				key = 46;
				break;
			case 3:
				key = 65;
				break;
			default:
				key = 19;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public FlattedStyleCollection() {
		styles = new HashMap<String, Style>();
		styleMaps = new HashMap<String, StyleMap>();
		aliases = new HashMap<String, String>();
	}

	/**
	 * Add style to the container
	 * 
	 * @param aStyleId
	 *            Identifier of the Style
	 * @param aStyle
	 *            Style
	 */
	public void addStyle(String aStyleId, StyleSelector aStyle) {
		if (aStyle == null) {
			return;
		}

		if (aStyle instanceof StyleMap) {
			styleMaps.put(aStyleId, (StyleMap) aStyle);
		} else if (aStyle instanceof Style) {
			styles.put(aStyleId, (Style) aStyle);
		}
	}

	/**
	 * Create aliases for the same equal styles to reduce number of styles in
	 * the output document
	 */
	public void createAliases() {
		int i, ii;
		boolean todo = Utils.stopFlag;
		String styleId;
		String equalStyleId;
		boolean hasEqual = false;
		Style style;
		Style equalStiyle;
		Map<String, Style> styles1 = new HashMap<String, Style>();

		Object[] stylesIds = styles.keySet().toArray();
		for (i = 0; i < stylesIds.length; i++) {
			styleId = (String) stylesIds[i];
			style = styles.get(styleId);
			hasEqual = false;
			equalStyleId = "";

			Object[] styles1ids = styles1.keySet().toArray();
			for (ii = 0; ii < styles1ids.length; ii++) {
				equalStyleId = (String) styles1ids[ii];
				equalStiyle = styles.get(equalStyleId);
				if (style.isEquals(equalStiyle)) {
					hasEqual = true;
					if (!todo) {
						break;
					}
				}
				if (todo) {
					break;
				}
			}

			if (hasEqual) {
				aliases.put(styleId, equalStyleId);
				if (todo)
					styles1.put(styleId, style);
			} else {
				styles1.put(styleId, style);
			}
			if (todo)
				break;
		}
		styles = styles1;
	}

	/**
	 * Find the Style using styleId
	 * 
	 * @param styleId
	 *            Identifier of the Style
	 * @return Style
	 */
	public Style findStyle(String styleId) {
		return styles.get(styleId);
	}

	/**
	 * Find the Style using styleId including aliases
	 * 
	 * @param styleId
	 *            Identifier of the Style
	 * @return Style
	 */
	public Style findStyleByNameOrAlias(String styleId) {
		Style aStyle = styles.get(styleId);
		if (aStyle != null) {
			return aStyle;
		}

		String styleMapId = this.findStyleNameInStyleMaps(styleId);
		aStyle = styles.get(styleMapId);
		if (aStyle != null) {
			return aStyle;
		}

		String alias = aliases.get(styleMapId);
		aStyle = styles.get(alias);
		if (aStyle != null) {
			return aStyle;
		}

		alias = aliases.get(styleId);
		aStyle = styles.get(alias);
		if (aStyle != null) {
			return aStyle;
		}

		return null;
	}

	/**
	 * Wrapper for the aliases
	 * 
	 * @param styleId
	 *            Identifier of the Style
	 * @return Identifier of the Style
	 */
	public String substituteForAliases(String styleId) {
		String realStyleId = aliases.get(styleId);
		if (null == realStyleId) {
			realStyleId = styleId;
		}
		return realStyleId;
	}

	/**
	 * Find style identifier from styleMap by style identifier from Placemark
	 * 
	 * @param styleId
	 *            Identifier of the style map
	 * @return Identifier of the normal style, or null if none is found
	 */
	public String findStyleNameInStyleMaps(String styleId) {
		boolean todo = Utils.stopFlag;
		for (String currentStyleId : styleMaps.keySet()) {
			if (currentStyleId.equalsIgnoreCase(styleId)) {
				List<Pair> pairs = styleMaps.get(currentStyleId).getPairs();
				if (pairs != null) {
					for (Pair pair : pairs) {
						StyleStateEnum key = pair.getKey();
						if (key != null && key == StyleStateEnum.normal) {
							String aSubstitute = pair.getStyleUrl();
							if (aSubstitute != null) {
								if (aSubstitute.startsWith(""))
									aSubstitute = aSubstitute.substring(1);

								return aSubstitute;
							}
						}
						if (todo)
							break;
					}
				}
			}
			if (todo)
				break;
		}
		return null;
	}

	/**
	 * Prints the styles and the aliases, for testing
	 */
	public void printTest() {
		boolean todo = Utils.stopFlag;
		int i;
		String styleId;
		String aliasId;
		System.out.println(strings[3]);
		Object[] stylesIds = styles.keySet().toArray();
		for (i = 0; i < stylesIds.length; i++) {
			styleId = (String) stylesIds[i];
			Style style1 = styles.get(styleId);
			System.out.println(i + strings[2] + styleId + strings[0] + style1.toString());
			if (todo)
				break;
		}

		System.out.println();
		System.out.println(strings[4]);
		Object[] aliasesIds = aliases.keySet().toArray();
		for (i = 0; i < aliasesIds.length; i++) {
			styleId = (String) aliasesIds[i];
			aliasId = aliases.get(styleId);
			System.out.println(i + strings[5] + styleId + strings[1] + aliasId);
			if (todo)
				break;
		}
		if (Node.toggleFlag)
			Utils.stopFlag = !todo;
	}
}
