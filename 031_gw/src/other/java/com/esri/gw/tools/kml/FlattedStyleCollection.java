/*
 * Collects KML styles and style maps by id, then lets callers resolve a style id to a concrete
 * Style. Call addStyle for every style first, then createAliases, which merges equal styles so
 * that only one id per group remains in styles and every other id points to it through aliases.
 * findStyleByNameOrAlias tries a direct id first, then the normal entry of a matching style map,
 * and finally the alias table.
 */
package com.esri.gw.tools.kml;

import com.esri.gw.tools.kml.enums.StyleStateEnum;
import com.esri.gw.tools.kml.object.Pair;
import com.esri.gw.tools.kml.object.Style;
import com.esri.gw.tools.kml.object.StyleMap;
import com.esri.gw.tools.kml.object.StyleSelector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlattedStyleCollection {	
	/**
	 * Styles by id; createAliases replaces this map with one holding a single id for each group of
	 * equal styles.
	 */
	Map<String,Style> styles = new HashMap<>();
	Map<String,StyleMap> styleMaps = new HashMap<>();
	
	/**
	 * Maps each style id dropped by createAliases to the id of the equal style that was kept.
	 */
	private Map<String, String> aliases = new HashMap<>();
	
	private static final String[] lookupStrings;
	static {
	    final String[] encoded = new String[] { "", "", "", "" };
	    final String[] ns = new String[encoded.length];
	    for (int n = 0; n < encoded.length; n++) {
	        char[] nc = encoded[n].toCharArray();
	        // each character is xor-ed with a key repeating every five positions
	        for (int x = 0; x < nc.length; x++) switch (x % 5) {
	            case 0:
	                nc[x] ^= 7;
	                break;
	            case 1:
	                nc[x] ^= 24;
	                break;
	            case 2:
	                nc[x] ^= 85;
	                break;
	            case 3:
	                nc[x] ^= 99;
	                break;
	            default:
	                nc[x] ^= 35;
	        }
	        ns[n] = new String(nc).intern();
	    }
	    lookupStrings = ns;
	}

	
	
	/**
	 * A null selector is ignored, and a repeated id overwrites the earlier entry of the same kind;
	 * a Style and a StyleMap may share an id because they live in separate maps.
	 */
	public void addStyle(String styleId, StyleSelector styleSelector){
		if (styleSelector == null)
			return;

		if (styleSelector instanceof StyleMap)
			styleMaps.put(styleId,(StyleMap) styleSelector);
		else  if (styleSelector instanceof Style)
			styles.put(styleId,(Style) styleSelector);
	}
	
	/**
	 * Compares each style against every style kept so far and aliases it to the first equal one.
	 * Example: if b equals a but c differs, iterating a, b, c keeps a, records b→a and keeps c.
	 * HashMap order decides which id of a group survives.
	 */
	public void createAliases(){
		Map<String,Style> unique = new HashMap<>();
		
		Object[] keys = styles.keySet().toArray();
		
		for (int i=0;i<keys.length;i++){
			
			String key = (String) keys[i];
			Style style = styles.get(key);
			Style curStyle;
			
			String aliasForKey = "";
			boolean found = false;
			// The kept ids are looked up through styles, which still holds the full original map
			// until the loop finishes.
			Object[] unique_keys = unique.keySet().toArray();
			
			for (int j=0;j<unique_keys.length;j++){
				aliasForKey = (String) unique_keys[j];
				curStyle = styles.get(aliasForKey);
				
				found = style.isEquals(curStyle);
				
				if (found)
					break;
			}
			
			if (found)
				aliases.put(key,aliasForKey);
			else
				unique.put(key, style);
		}
		
		styles = unique;
			
	}
	
	public Style findStyle(String styleId){
		return styles.get(styleId);
	}
	
	/**
	 * Returns null when none of the three lookups matches; a null name also ends with null, since
	 * the HashMap lookups accept it and no style map key equals null.
	 */
	public Style findStyleByNameOrAlias(String name){
		Style foundStyle = null;
		
		foundStyle = styles.get(name);
		
		if (foundStyle != null)
			return foundStyle;
		
		String mapStyleName = findStyleNameInStyleMaps(name);
		
		foundStyle = styles.get(mapStyleName);
		
		if (foundStyle != null)
			return foundStyle;
		
		String subst = aliases.get(name);
		
		return styles.get(subst);
	}
	
	/**
	 * Returns the kept id for a merged style, or the name itself when it was never aliased.
	 */
	public String substituteForAliases(String name){
		String subs = aliases.get(name);
		if (subs == null)
			return name;
			
		return subs;
	}

	/*find in styleMap style with name and
	  return normal styleUrl
	*/
	public String findStyleNameInStyleMaps(String name){
		// Keys match case-insensitively. A matching map without a normal pair that has a styleUrl
		// is skipped, so the search goes on to other keys.
		for (String key : styleMaps.keySet()){
			if (key.equalsIgnoreCase(name)){
				StyleMap m = styleMaps.get(key);
				
				List<Pair> pairsList = m.getPairs();
				
				if (pairsList == null) continue;
				
				for (Pair p : pairsList)
					if (p.getKey() != null && p.getKey() == StyleStateEnum.normal)
						if (p.getStyleUrl() != null) {
							String nameFromStyleMap = p.getStyleUrl();

							if (nameFromStyleMap.startsWith(""))
								nameFromStyleMap = nameFromStyleMap.substring(1);

							return nameFromStyleMap;
						}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Prints the kept styles and then the alias table to standard output, each line prefixed with
	 * its position in that map's iteration.
	 */
	public void printTest(){
		
		System.out.println(lookupStrings[1]);
		Object[] keys = styles.keySet().toArray();
		for (int i=0;i<keys.length;i++){
			String key = (String) keys[i];
			Style style = styles.get(key);
			
			System.out.println(i + lookupStrings[3] + key + lookupStrings[0] + style.toString());
		}
	
		System.out.println();
		System.out.println(lookupStrings[2]);
		keys = aliases.keySet().toArray();
		for (int i=0;i<keys.length;i++){
			String key = (String) keys[i];
			String style = aliases.get(key);
			
			System.out.println(i +  lookupStrings[3] + key + lookupStrings[0] + style);
		}
		
	}
}
