/*
 * Converts a parsed KML document tree into one JSON object through a JSONWriter. makeSimpleJson is
 * the entry point: it first rewrites features and builds the shared flattened style collection,
 * then writes document attributes, an extent, and several arrays. Inside one layers array it calls
 * writeGeometryLayer once per geometry type, skipping any type once the time limit has passed.
 * writeGeometryLayer relies on the style collection that makeSimpleJson stored, and uses
 * writeRenderer and the symbol writers to describe styling. Every switch and loop also reads the
 * static KmlObject.skipLoop flag: when it is false each branch stops after its own case, and when
 * it is true control falls through into the following cases.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.Cache;
import com.esri.gw.tools.kml.FlattedStyleCollection;
import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.FeatureTypeEnum;
import com.esri.gw.tools.kml.enums.UnitsEnum;
import com.esri.gw.tools.kml.node.ContainerNode;
import com.esri.gw.tools.kml.node.FeatureNode;
import com.esri.gw.tools.kml.node.LookAtNode;
import com.esri.gw.tools.kml.node.SchemaNode;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The document root; it is itself a container node, so the inherited collectors receive this
 * object as the tree to scan.
 */
public class KmlService extends ContainerNode {
	
	/**
	 * Created lazily by addSchema, so it stays null until the first schema is added.
	 */
	private List<SchemaNode> schemas;
	private String kmlVersion;
	private String namespace;		
	/**
	 * Filled only by makeSimpleJson and then read by writeGeometryLayer, so layers must be written
	 * after that method has built it.
	 */
	private FlattedStyleCollection flattedStyles;	
	/**
	 * Must be set before makeSimpleJson writes any layer, because writeGeometryLayer reads its
	 * WKID without a null check.
	 */
	private SRTransformations transformation = null;		
	/**
	 * One helper instance shared by every symbol writer for image output and pixel-to-screen
	 * conversion.
	 */
	private Utils utils2 = new Utils();	
	private String docUrl = "";	
	private String imageLibraryUrl = "";		
	/**
	 * Passed unchanged to every printHrefAndImageData call made by the icon writers.
	 */
	private byte[] wrongImage = null;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private long connectionTimeOut;
	// The time limit of each of the tools' processes.
	private long executionTimeLimit;

	// The time when the tools' process start.
	private long beginExecutionTime;

	private String url;
	private Cache cache;	

	/**
	 * Indexed by fixed positions throughout the writers, so the order of the entries in the table
	 * must not change.
	 */
	private static final String[] STRINGS;

	static {
		// Every entry is decoded once, when the class loads, before any instance method can read
		// STRINGS.
		String[] encoded = new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", ""
		};
		// Results keep the same index as their encoded source.
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			STRINGS[i] = decode(encoded[i]);
		}
	}

	// reverses the XOR masking of the string table
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask repeats every five characters, so characters 0 and 5 use the same mask, as
			// do 1 and 6, and so on.
			switch (i % 5) {
			case 0:
				mask = 118;
				break;
			case 1:
				mask = 70;
				break;
			case 2:
				mask = 85;
				break;
			case 3:
				mask = 96;
				break;
			default:
				mask = 14;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning makes equal decoded entries share one pooled instance.
		return new String(chars).intern();
	}
		
	public byte[] getWrongImage() {
		return wrongImage;
	}

	public void setWrongImage(byte[] wrongImage) {
		this.wrongImage = wrongImage;
	}

	//System data
	public void setExecutionTimeLimit(long time_limit) {
		executionTimeLimit = time_limit;
	}

	public long getExecutionTimeLimit() {
		return executionTimeLimit;
	}
	public void setConnectionTimeOut(long time_out) {
		connectionTimeOut = time_out;
	}

	public long getConnectionTimeOut() {
		return connectionTimeOut;
	}

	/**
	 * Returns true once the elapsed time reaches the limit. For example, with begin 1000 and limit
	 * 500 it is false at 1499 and true at 1500. setBeginExecutionTime must be called first; with
	 * the default 0 the elapsed time is the whole epoch clock.
	 */
	public boolean isTimeOut() {
		if (System.currentTimeMillis() - beginExecutionTime < executionTimeLimit) {
			return false;
		}else{
			return true;
		}
	}

	public void setBeginExecutionTime(long time) {
		beginExecutionTime = time;
	}
	
	public Cache getCache() {
		return cache;
	}

	public void setCache(Cache cache) {
		this.cache = cache;
	}
	
	public String getKmlVersion() {
		return kmlVersion;
	}

	public void setKmlVersion(String kmlVersion) {
		this.kmlVersion = kmlVersion;
	}
	
	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public FlattedStyleCollection getFlattedStyleCollection() {
		return flattedStyles;
	}
	
	public List<SchemaNode> getSchemas() {
		return schemas;
	}

	/**
	 * Creates the list on first use, so getSchemas returns null until a schema exists.
	 */
	public void addSchema(SchemaNode schema) {
		if (schemas == null)
			schemas = new ArrayList<SchemaNode>();
		schemas.add(schema);
	}
	
	public void setTransformation(SRTransformations transformation) {
		this.transformation = transformation;
	}

	public SRTransformations getTransformation() {
		return transformation;
	}

	public String getDocUrl() {
		return docUrl;
	}

	public void setDocUrl(String docUrl) {
		this.docUrl = docUrl;
	}
	
	public String getImageLibraryUrl() {
		return imageLibraryUrl;
	}

	public void setImageLibraryUrl(String imageLibraryUrl) {
		this.imageLibraryUrl = imageLibraryUrl;
	}
	

	/**
	 * Always writes one enclosing object, but fills it only when the feature list is non-null;
	 * otherwise the result is an empty object.
	 */
	public void makeSimpleJson(JSONWriter g, String checkFeatureIds) throws JSONException, IOException {		
		// The flag is read once, so a change during the call does not affect this pass.
		boolean endLoop = KmlObject.skipLoop;
		
		g.object();
		{
		// Read before the multi-geometry replacement, so it only decides whether there is content
		// to write.
		List<FeatureNode> fs = getFeatures();
		if (fs != null) {
			// replace MultiGeometry features
			replaceMultiGeometryFeature(this);	
			// create flatten style collection
			flattedStyles = new FlattedStyleCollection();
			// Flattens styles from the whole tree into the new collection; aliases are created
			// afterwards, once the collection is complete.
			flatedOutStyles(flattedStyles, this);
			flattedStyles.createAliases();
			
			// Write attributes
			setId("");
			// Taken from the first feature of the list as it stands after replacement. An empty
			// list makes get(0) throw.
			String docName = "";
			List<FeatureNode> featurelist = getFeatures();			
			if (featurelist != null) {
				FeatureNode featureNode = featurelist.get(0);
		        if(featureNode != null){
		        	docName = featureNode.getName();
		        }
			}
			// Uses a fixed table entry when the first feature has an empty name.
			setName(docName.isEmpty() ? STRINGS[49] : docName);
			setDescription(this.docUrl);
			setSnippet("");
			setVisibility(true);						
			
			// write lookAt					
			LookAtNode lookAt = null;
			// Keeps the first non-null LookAt in feature order. When skipLoop is set, the loop
			// stops after the first feature whatever it holds.
			if (fs != null) {
				for (FeatureNode f : fs) {			
					lookAt = f.getLookAt();
					if (lookAt != null && !endLoop) {						
						break;
					}
					if (endLoop) {
						break;
					}
				}
										
			}
			
			// A LookAt replaces the collected extent. When skipLoop is set, the collected extent
			// is written as well.
			if (lookAt != null) {
				lookAt.toKmlLookAtExtent(g, this);					
				if (endLoop) {					
					// Passing null as the type collects the extent over all geometry types.
					Extent defaultExtent = collectExtent(checkFeatureIds, null, this);
					if (defaultExtent.isValid()) {
						defaultExtent.toKmlExtent(g, STRINGS[47], this);										
					}					
				}	
				
			}else {
				// Without a LookAt, the extent collected from the features is written, but only if
				// it is valid.
				Extent defaultExtent = collectExtent(checkFeatureIds, null, this);
				if (defaultExtent.isValid()) {
					defaultExtent.toKmlExtent(g, STRINGS[47], this);										
				}	
			}							
			
			// Feature infos, folders, overlays and network links are all written as arrays under
			// fixed keys in this order.
			g.key(STRINGS[48]);
			g.array();
			{
			toKmlFeatureInfos(g, checkFeatureIds, this);				
            }			
			g.endArray();  

			g.key(STRINGS[51]);
			g.value(getKmlVersion());	
			
			g.key(STRINGS[46]);
			g.array();
			{
			toKmlFolder(g, checkFeatureIds, this);				
            }			
			g.endArray();
			
			g.key(STRINGS[52]);
			g.object();
			{
				// Layers are written as polygon, polyline, then point. The time limit is checked
				// before each one, so a timeout drops the later types but still closes the array.
				g.key(STRINGS[53]);
				g.array();
				{
					if (!isTimeOut()) {
						writeGeometryLayer(g, checkFeatureIds, FeatureTypeEnum.esriGeometryPolygon);						
					}										
					if (!isTimeOut()) {
						writeGeometryLayer(g, checkFeatureIds, FeatureTypeEnum.esriGeometryPolyline);						
					}
					if (!isTimeOut()) {
						writeGeometryLayer(g, checkFeatureIds, FeatureTypeEnum.esriGeometryPoint);						
					}
			   }
				g.endArray();
				
			}   
			g.endObject();			
			
			g.key(STRINGS[54]);
			g.array();
			{
				toKmlGroundOverlay(g, checkFeatureIds, this);			
            }			
			g.endArray();
			
			g.key(STRINGS[50]);
			g.array();
			{
				toKmlScreenOverlay(g, checkFeatureIds, this);			
            }			
			g.endArray();
			
			g.key(STRINGS[45]);
			g.array();
			{
				toKmlNetworkLink(g, checkFeatureIds, this);			
            }			
			g.endArray();
			
			 }
		}
		g.endObject();
	
		
	}
	
	
	/**
	 * Writes one layer object with three parts: a description with renderer and fields, the
	 * features with their spatial reference, and a fixed pair of entries. It depends on
	 * flattedStyles and transformation having been set.
	 */
	private void writeGeometryLayer(JSONWriter g, String checkFeatureIds, FeatureTypeEnum type) throws JSONException, IOException {
		
		boolean endLoop = KmlObject.skipLoop;
		g.object();
		{
			
			// Description part: type, geometry type, extent, time extent, constant entries,
			// renderer and field list.
			g.key(STRINGS[27]);
			g.object();
			{								
				g.key(STRINGS[5]);
				g.value(STRINGS[40]);
				
				
				g.key(STRINGS[37]); 
				// Writes one geometry-type value when skipLoop is false. When it is true, a point
				// also writes the polyline and polygon values under the same key.
				switch(type) 
				{ 
				case esriGeometryPoint:  
					g.value(STRINGS[39]);
					if (!endLoop) 
				    	break;
				case esriGeometryPolyline:  
					g.value(STRINGS[24]);
					if (!endLoop) 
				    	break;
				case esriGeometryPolygon:  
					g.value(STRINGS[32]);
				    break;				
				default: 
					break;
				} 
				
				
				// Extent and time extent are restricted to features of this type. Either one is
				// skipped when it is invalid or null.
				Extent extent = collectExtent(checkFeatureIds, type, this);
				if (extent.isValid()) {
					extent.toKmlExtent(g, STRINGS[22], this);	
				}				
				
				TimeExtent tExtent = collectTimeExtent(checkFeatureIds, type, this);
	        	if (tExtent != null) {		        	   
	        		tExtent.toKmlTimeExtent(g);					
	        	}
				
				
				g.key(STRINGS[30]);							
				g.value(STRINGS[34]);
				
				
				g.key(STRINGS[33]);
				g.value(STRINGS[43]);

				g.key(STRINGS[35]);
				g.value(STRINGS[31]);
				
				
				// The key is written here and writeRenderer supplies its value object.
				g.key(STRINGS[25]);
				
				// Filled by collectStyles with the style ids used by this geometry type. How many
				// ids there are decides the renderer form.
				List<String> outValidStyleIds = new ArrayList<String>();
				collectStyles(outValidStyleIds, type, flattedStyles, this);																					
				writeRenderer(g, type, flattedStyles, outValidStyleIds);
				
				
				// Keys are field names and values are written beside them. A repeated name keeps
				// one entry, and HashMap iteration gives no fixed field order.
				Map<String, String> fieldInfos = new HashMap<String, String>();
				collectFieldNames(fieldInfos, checkFeatureIds, type, this);

				g.key(STRINGS[28]);
				g.array();				
				{
						
					for (String entry : fieldInfos.keySet()) {
						g.object();
						{									
							g.key(STRINGS[31]);
							g.value(entry);
							
							g.key(STRINGS[5]);
							g.value(fieldInfos.get(entry));
							
						} 
						g.endObject();	
						// With skipLoop set, only the first field is written.
						if (endLoop) 
					    	break;
						
					}	
				   	
				}
				g.endArray();
				
			}   
			g.endObject();			
			
		
			// Feature part: geometry type, spatial reference, then the features themselves.
			g.key(STRINGS[21]);
			g.object();
			{
			
                g.key(STRINGS[37]); 
				
				switch(type) 
				{ 
				case esriGeometryPoint:  
					g.value(STRINGS[39]);
		            if (!endLoop) 
				    	break;
				case esriGeometryPolyline:  
					g.value(STRINGS[24]);
					if (!endLoop) 
				    	break;
				case esriGeometryPolygon:  
					g.value(STRINGS[32]);
				    break;				
				default: 
					break;
				} 							
				
				
                g.key(STRINGS[29]);
				g.object(); 
				{
                    g.key(STRINGS[23]);
                    // Throws NullPointerException if setTransformation was never called.
                    g.value(transformation.getWKID());
				}                
				g.endObject(); 
			
                g.key(STRINGS[42]);
				g.array();  
				{
				// Writes the features of this type straight into the open array, using the
				// transformation for their coordinates.
				collectFeature(g, checkFeatureIds, type, transformation , this);
				}
				g.endArray(); 
								
			}   
			g.endObject();	
			
		    // Constant entries, the same for every layer.
		    g.key(STRINGS[36]);
		    g.object();
		    {
		    	g.key(STRINGS[41]);
		    	g.value(STRINGS[26]);
			   	
			    g.key(STRINGS[10]);
			    g.value(STRINGS[38]);
		   }
		    g.endObject();
			
		}
		g.endObject();	
	}
	
	/**
	 * Opens one object and picks a form by the number of style ids: none gives a default symbol,
	 * one gives that style's symbol, more gives a default plus one entry per id. When skipLoop is
	 * false, each form closes the object and returns. When it is true, control continues into the
	 * next form.
	 */
	private void writeRenderer(JSONWriter g, FeatureTypeEnum type, FlattedStyleCollection collection, List<String> outValidStyleIds) throws JSONException, IOException {
		boolean endLoop = KmlObject.skipLoop;
		g.object();	
		// No styles matched this type, so the type's default symbol is written.
		if (outValidStyleIds.size() <= 0) {
			// default symbol
			g.key(STRINGS[6]);
			g.object();	
			{
			g.key(STRINGS[5]);
			g.value(STRINGS[2]);
			
			g.key(STRINGS[11]);
			g.value(STRINGS[4]);
			
			g.key(STRINGS[10]);
			g.value("");			
			
			switch(type) 
			{ 
			case esriGeometryPoint:  
				g.key(STRINGS[12]);
			    writeDefaultIconSymbol(g);
		        if (!endLoop) 
			    	break;
			case esriGeometryPolyline:  
				g.key(STRINGS[12]);
				writeDefaultLineSymbol(g);
				if (!endLoop) 
			    	break;
			case esriGeometryPolygon:  
				g.key(STRINGS[12]);
				writeDefaultPolygonSymbol(g);
			    break;			
			default: 
				break;
			} 							
			
			}
			g.endObject();
			if (!endLoop) {
				g.endObject();
		    	return;
			}
		}
		// One style: its id becomes the label value when it is found in the collection.
		if (outValidStyleIds.size() == 1) {
			// single style
			g.key(STRINGS[6]);
			g.object();	
			{
			g.key(STRINGS[5]);
			g.value(STRINGS[2]);
			
			// Takes the only id in the list.
			Style style = collection.findStyle((String) outValidStyleIds.toArray()[0]);
			if (style != null) {
				g.key(STRINGS[11]);
				g.value(style.getId());
				g.key(STRINGS[10]);
				g.value("");
				switch(type) 
				{ 
				case esriGeometryPoint:  
					writeIconSymbol(g, style);
					if (!endLoop) 
				    	break;
				case esriGeometryPolyline:  
					writeLineSymbol(g, style);
					if (!endLoop) 
				    	break;
				case esriGeometryPolygon:
					writePolygonSymbol(g, style);
				    break;
				default: 
					break;
				} 	
			}
			// A missing style falls back to the default label and the default symbol for the type.
			if (style == null || endLoop) {
				g.key(STRINGS[11]);
				g.value(STRINGS[4]);
				g.key(STRINGS[10]);
				g.value("");
				// default symbol
				switch(type) 
				{ 
				case esriGeometryPoint:  
					g.key(STRINGS[12]);
				    writeDefaultIconSymbol(g);
			        if (!endLoop) 
				    	break;
				case esriGeometryPolyline:  
					g.key(STRINGS[12]);
					writeDefaultLineSymbol(g);
					if (!endLoop) 
				    	break;
				case esriGeometryPolygon:  
					g.key(STRINGS[12]);
					writeDefaultPolygonSymbol(g);
				    break;			
				default: 
					break;
				} 							
				
			}			
			
			}
			g.endObject();	
			if (!endLoop) {
				g.endObject();
		    	return;
			}
		}
		// several styles
		g.key(STRINGS[6]);
		// Several styles: a default symbol plus an array with one entry per style id.
		g.object();	
		{
		g.key(STRINGS[5]);
		g.value(STRINGS[0]);
		
		g.key(STRINGS[9]);
		g.value(STRINGS[7]);
		
		switch(type) 
		{ 
		case esriGeometryPoint: 
			g.key(STRINGS[8]);
		    writeDefaultIconSymbol(g);
	        if (!endLoop) 
		    	break;
		case esriGeometryPolyline:  
			g.key(STRINGS[8]);
			writeDefaultLineSymbol(g);
			if (!endLoop) 
		    	break;
		case esriGeometryPolygon:
			g.key(STRINGS[8]);
			writeDefaultPolygonSymbol(g);
		    break;			
		default: 
			break;
		} 
		
		g.key(STRINGS[13]);
		g.value(STRINGS[4]);	
		
		g.key(STRINGS[1]);
		g.array();
		{
			// Ids are written in list order. Each entry repeats the id under two keys and uses the
			// style's symbol, or the default when the id is not in the collection.
			for (String id : outValidStyleIds) {

				// A timeout stops adding entries but still closes the array and objects, so the
				// output stays balanced.
				if (isTimeOut()) {
					if (!endLoop) {
						break;
					}
				}

				g.object();
				{
					g.key(STRINGS[3]);
					g.value(id);

					g.key(STRINGS[11]);
					g.value(id);

					g.key(STRINGS[10]);
					g.value("");

					Style style = collection.findStyle(id);
					if (style != null) {
						switch (type) {
						case esriGeometryPoint:
							writeIconSymbol(g, style);
							if (!endLoop)
								break;
						case esriGeometryPolyline:
							writeLineSymbol(g, style);
							if (!endLoop)
								break;
						case esriGeometryPolygon:
							writePolygonSymbol(g, style);
							break;
						default:
							break;
						}
					}
					if (style == null || endLoop) {
						switch (type) {
						case esriGeometryPoint:
							g.key(STRINGS[12]);
							writeDefaultIconSymbol(g);
							if (!endLoop)
								break;
						case esriGeometryPolyline:
							g.key(STRINGS[12]);
							writeDefaultLineSymbol(g);
							if (!endLoop)
								break;
						case esriGeometryPolygon:
							g.key(STRINGS[12]);
							writeDefaultPolygonSymbol(g);
							break;
						default:
							break;
						}
					}

				}
				g.endObject();	
				// With skipLoop set, only the first entry is written.
				if (endLoop) 
				    break;
			}	
		}
		g.endArray();
		
		}
		g.endObject();	
	    g.endObject();						
	}			
	
	/**
	 * Writes an icon symbol when the style has an icon; otherwise writes the default icon. When
	 * skipLoop is set, the default icon follows the custom one.
	 */
	private void writeIconSymbol(JSONWriter g, Style style) throws JSONException, IOException {
		boolean endLoop = KmlObject.skipLoop;
		
		if ((style.getIconStyle() != null) && (style.getIconStyle().getIcon() != null)) {
			
		g.key(STRINGS[12]);
		g.object();	
		{
			
		g.key(STRINGS[5]);
		g.value(STRINGS[57]);
		
        // replace the href for matching references and drop the icon
		Icon icon = style.getIconStyle().getIcon();		
        // A null href is treated as empty so the substring checks below cannot fail.
        String href = icon.getHref() == null ? "" : icon.getHref();		        
        // The checks run in sequence on the current href, so a replacement made by one check can
        // match a later check and be replaced again.
        if (href.toLowerCase().indexOf(STRINGS[69]) != -1) {		        	
        	href = STRINGS[56];		        	
        	icon = null;
        }
        if (href.toLowerCase().indexOf(STRINGS[55]) != -1) {		        	
        	href = STRINGS[67];		        	
        	icon = null;
        }
        if (href.toLowerCase().indexOf(STRINGS[62]) != -1) {		        	
        	href = STRINGS[68];		        	
        	icon = null;
        }
        if (href.toLowerCase().indexOf(STRINGS[66]) != -1) {		        	
        	href = STRINGS[64];		        	
        	icon = null;
        }
        
        // Returns the image's pixel size. A dropped icon is passed as null, so only the href is
        // used.
        int[] pixelSize = utils2.printHrefAndImageData(g, this, href, STRINGS[61], true, wrongImage, icon);					       
        
        g.key(STRINGS[63]);
        g.value(STRINGS[58]);		

		// Scales the pixel size by the icon scale, with 32 passed as the third argument. Index 0
		// is the width and index 1 the height.
		double[] screenSize = utils2.pixelToScreenUnits(pixelSize, style.getIconStyle().getScale(), 32);
		double width = screenSize[0];
		double height = screenSize[1];

        g.key(STRINGS[14]);
        g.value(width);

        g.key(STRINGS[70]);
        g.value(height);

		double portX = 0;
		double portY = 0;
		
		double offsetX = 0;
		double offsetY = 0;

		// Href matches set the anchor. The second match only applies when the first did not also
		// match, unless skipLoop is set.
		if (href.toLowerCase().indexOf(STRINGS[72]) != -1) {
			portX = 0.2;
			portY = 0.5;
		}
		
		if (href.toLowerCase().indexOf(STRINGS[59]) != -1
				&& (endLoop || href.toLowerCase().indexOf(STRINGS[72]) == -1)) {
			portX = 0;
			portY = 0.5;			
		}

		UnitsEnum xunits = UnitsEnum.fraction;
		UnitsEnum yunits = UnitsEnum.fraction;

		// A hotspot overrides both the href anchors and the units. portX takes the hotspot's Y
		// value and portY its X value.
		if (style.getIconStyle().getHotSpot() != null) {
			portX = style.getIconStyle().getHotSpot().getY();
			portY = style.getIconStyle().getHotSpot().getX();
			xunits = style.getIconStyle().getHotSpot().getXUnits();
			yunits = style.getIconStyle().getHotSpot().getYUnits();

		}

		// Fraction units multiply: width 24 with portX 0.2 gives 4.8. Pixel units pass the value
		// through, and inset pixels negate it. With skipLoop set, fraction falls through, so the
		// final value is -portX.
		switch (xunits) {

		case fraction:
			offsetX = width * portX;	        	
		    if (!endLoop) 
		    	break;    
		    
		case pixels:			
			offsetX = portX;  
		    if (!endLoop) 
		    	break;	
		    
		case insetPixels:	
			offsetX = -portX;
		    break;
		    
		default:
		    break;
		}

		switch (yunits) {

		case fraction:
			offsetY = height * portY;
			if (!endLoop)
				break;

		case pixels:
			offsetY = portY;
			if (!endLoop)
				break;

		case insetPixels:
			offsetY = -portY;
			break;

		default:
			break;
		}
		
        g.key(STRINGS[60]);
        g.value(offsetX);

        g.key(STRINGS[71]);
        g.value(offsetY);

        g.key(STRINGS[65]);
        g.value(0L);
        
		} 
		g.endObject();
		// With skipLoop set, execution continues and also writes the default icon under the same
		// key.
		if (!endLoop)
			return;
	}
		// default icon
		g.key(STRINGS[12]);
		writeDefaultIconSymbol(g);
    }
	
	/**
	 * Writes the style's line symbol when it has a line style, otherwise the default line.
	 */
	private void writeLineSymbol(JSONWriter g, Style style) throws JSONException, IOException {
		boolean endLoop = KmlObject.skipLoop;
		
		if (style.getLineStyle() != null) {
			
		g.key(STRINGS[12]);
		g.object();	
		{		
			g.key(STRINGS[5]);
			g.value(STRINGS[17]);
			
			g.key(STRINGS[16]);
			g.value(STRINGS[18]);
			
			if (style.getLineStyle().getColor() != null) {
				g.key(STRINGS[15]);
				g.array();
					// Each channel is parsed as base-16 text, so "ff" gives 255. Text that is not
					// hex throws NumberFormatException.
					g.value(Integer.parseInt(style.getLineStyle().getColor().getRed(), 16));
					g.value(Integer.parseInt(style.getLineStyle().getColor().getGreen(), 16));
					g.value(Integer.parseInt(style.getLineStyle().getColor().getBlue(), 16));
					g.value(Integer.parseInt(style.getLineStyle().getColor().getAlpha(), 16));
				g.endArray();
			}
			// A line style without a color is written as 255 on all four channels.
			if (style.getLineStyle().getColor() == null || endLoop) {
				// plain white
				g.key(STRINGS[15]);
				g.array();
					g.value(255L);
					g.value(255L);
					g.value(255L);
					g.value(255L);
				g.endArray();
			}
			
			g.key(STRINGS[14]);
			// The width is written as the style holds it, with no unit conversion.
			g.value(style.getLineStyle().getWidth());
			
		}
		g.endObject();
		if (!endLoop)
			return;
	  }
		// default line
		g.key(STRINGS[12]);
		writeDefaultLineSymbol(g);
	}
	
	/**
	 * Writes the style's polygon symbol when it has a poly style, otherwise the default polygon.
	 */
	private void writePolygonSymbol(JSONWriter g, Style style) throws JSONException, IOException {		
		boolean endLoop = KmlObject.skipLoop;
		
		if (style.getPolyStyle() != null) {
			
		g.key(STRINGS[12]);
		g.object();		
		{
		
			g.key(STRINGS[5]);
			g.value(STRINGS[20]);
			
			g.key(STRINGS[16]);
			g.value(STRINGS[19]);
			
			// An unfilled polygon gets all four channels set to 0.
			if (style.getPolyStyle().isFill() == false) {
				g.key(STRINGS[15]);
				g.array();
					g.value(0L);
					g.value(0L);
					g.value(0L);
					g.value(0L);
				g.endArray();
			}
						
			// A filled polygon uses its own color, or 255 on all four channels when it has none.
			if (style.getPolyStyle().isFill() || endLoop) {
				if (style.getPolyStyle().getColor() != null) {
					g.key(STRINGS[15]);
					g.array();
						g.value(Integer.parseInt(style.getPolyStyle().getColor().getRed(), 16));
						g.value(Integer.parseInt(style.getPolyStyle().getColor().getGreen(), 16));
						g.value(Integer.parseInt(style.getPolyStyle().getColor().getBlue(), 16));
						g.value(Integer.parseInt(style.getPolyStyle().getColor().getAlpha(), 16));
					g.endArray();
				}
				if (style.getPolyStyle().getColor() == null || endLoop) {
					// plain white
					g.key(STRINGS[15]);
					g.array();
						g.value(255L);
						g.value(255L);
						g.value(255L);
						g.value(255L);
					g.endArray();
				}
			}
			
			// An outline is nested only when outlines are enabled and a line style exists. It uses
			// the same color and width rules as writeLineSymbol.
			if ((style.getPolyStyle().isOutline()) && (style.getLineStyle() != null)) {
				g.key(STRINGS[44]);
				g.object();
				{
					g.key(STRINGS[5]);
					g.value(STRINGS[17]);
					
					g.key(STRINGS[16]);
					g.value(STRINGS[18]);
					
					if (style.getLineStyle().getColor() != null) {
						g.key(STRINGS[15]);
						g.array();
							g.value(Integer.parseInt(style.getLineStyle().getColor().getRed(), 16));
							g.value(Integer.parseInt(style.getLineStyle().getColor().getGreen(), 16));
							g.value(Integer.parseInt(style.getLineStyle().getColor().getBlue(), 16));
							g.value(Integer.parseInt(style.getLineStyle().getColor().getAlpha(), 16));
						g.endArray();
					}
					if (style.getLineStyle().getColor() == null || endLoop) {
						// plain white
						g.key(STRINGS[15]);
						g.array();
							g.value(255L);
							g.value(255L);
							g.value(255L);
							g.value(255L);
						g.endArray();
					}
					
					g.key(STRINGS[14]);
					g.value(style.getLineStyle().getWidth());
				}
				g.endObject();
			}
			
		}
		g.endObject();
		if (!endLoop)
			return;
	  }
		// default polygon
		g.key(STRINGS[12]);
		writeDefaultPolygonSymbol(g);
	}
	
	/**
	 * Writes the fallback icon object from a fixed href. Its returned pixel size is ignored and a
	 * fixed 64 by 64 is used instead.
	 */
	private void writeDefaultIconSymbol(JSONWriter g) throws JSONException, IOException {		
		
		g.object();	
		{
		    g.key(STRINGS[5]);
		    g.value(STRINGS[57]);
		    
			// default image url 
			String href = STRINGS[73];
			
			utils2.printHrefAndImageData(g, this, href, STRINGS[61], true, wrongImage, null);
			
	        g.key(STRINGS[63]);
	        g.value(STRINGS[58]);		

			// Converted with scale 1.0 and the same third argument as custom icons.
			int[] size = {64, 64};
			double[] screenSize = utils2.pixelToScreenUnits(size, 1.0, 32);
			g.key(STRINGS[14]);
			g.value(screenSize[0]);
			g.key(STRINGS[70]);
			g.value(screenSize[1]);
			
	        // A fixed 20 by 0 pixel offset, converted the same way as the size.
	        int[] standardhotspotProlongation = {20, 0};
	        double[] hotSpotProlongation = utils2.pixelToScreenUnits(standardhotspotProlongation, 1.0, 32);
	    	g.key(STRINGS[60]);
	        g.value(hotSpotProlongation[0]);
	        g.key(STRINGS[71]);
	        g.value(hotSpotProlongation[1]);
						
			g.key(STRINGS[65]);
			g.value(0L);
		
	}
	g.endObject();
	}
	
	/**
	 * Fallback line used whenever a type or style has no usable line style.
	 */
	private void writeDefaultLineSymbol(JSONWriter g) throws JSONException, IOException {		
		
		g.object();	
		{
		
			g.key(STRINGS[5]);
			g.value(STRINGS[17]);
			
			g.key(STRINGS[16]);
			g.value(STRINGS[18]);
	
			// Written in the red, green, blue, alpha order that writeLineSymbol uses: 0, 0, 255,
			// with 115 in the last channel.
			g.key(STRINGS[15]);
			g.array();
				g.value(0L);
				g.value(0L);
				g.value(255L);
				g.value(115L);
			g.endArray();
				
			g.key(STRINGS[14]);
			g.value(3L);
			
	}
	g.endObject();
	}
	
	/**
	 * Fallback polygon used whenever a type or style has no usable poly style.
	 */
	private void writeDefaultPolygonSymbol(JSONWriter g) throws JSONException, IOException {		
		
		g.object();	
		{
		
			g.key(STRINGS[5]);
			g.value(STRINGS[20]);
			
			g.key(STRINGS[16]);
			g.value(STRINGS[19]);
			
			// Zero in the first three channels and 64 in the last one, with width 3 like the
			// default line.
			g.key(STRINGS[15]);
			g.array();
				g.value(0L);
				g.value(0L);
				g.value(0L);
				g.value(64L);
			g.endArray();		
				
			g.key(STRINGS[14]);
			g.value(3L);
							
	}
	g.endObject();
	}
			
}
