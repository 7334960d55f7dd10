/*
 * Holds an ordered list of child FeatureNode objects and a parent link, forming the folder tree of
 * a parsed KML document, and walks that tree to write JSON through a JSONWriter and to gather
 * styles, extents, time extents and field names for a KmlService. Several walks make two passes
 * over the children: the first handles placemarks and other leaves, filtered by the id list in
 * requestedFolders and by a geometry type worked out from each placemark's geometry, and the
 * second recurses into child containers, so a folder's own content comes before its subfolders'.
 * The traversal methods read the static flag GeometryNode.breakAfterMatch on entry; when it is
 * set, their loops stop after the first element and the service.isTimeOut() checks that most of
 * them make have no effect. flatedOutStyles fills a FlattedStyleCollection and rewrites child
 * style URLs, and collectStyles reads names back from such a collection.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.FlattedStyleCollection;
import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.FeatureTypeEnum;
import com.esri.gw.tools.kml.enums.StyleStateEnum;
import com.esri.gw.tools.kml.object.Extent;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.tools.kml.object.Line;
import com.esri.gw.tools.kml.object.MultiGeometry;
import com.esri.gw.tools.kml.object.NetworkLink;
import com.esri.gw.tools.kml.object.Placemark;
import com.esri.gw.tools.kml.object.Polyline;
import com.esri.gw.tools.kml.object.Style;
import com.esri.gw.tools.kml.object.StyleMap;
import com.esri.gw.tools.kml.object.StyleSelector;
import com.esri.gw.tools.kml.object.TimeExtent;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ContainerNode extends FeatureNode{

	/**
	 * Per-node helper used for id list membership (isInList), name substitution from extended data
	 * and reading the normal-state style out of a StyleMap.
	 */
	private Utils utils = new Utils();
	
	public ContainerNode(){
		this.setBodyStore(false);
	}
	
	/**
	 * Stays null until addFeature or setFeatures is called; every walk checks for null and then
	 * writes or collects nothing for this node's children. setFeatures keeps the caller's list
	 * reference, and replaceMultiGeometryFeature swaps in a new list.
	 */
	private List<FeatureNode> features = null; 
	/**
	 * Read only by toKmlFolder to write the parent id; addFeature does not set it on the child, so
	 * it must be set separately or the folder is written as a root with -1.
	 */
	private ContainerNode parent = null;

	/**
	 * Filled once by the static block below; the walks use its entries by index as JSON keys, JSON
	 * type values and field-map entries.
	 */
	private static final String[] STRINGS;

	// string table, each entry XOR-decoded with a five-value rolling key
	static {
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				int key;
				// The key cycles with the character position, so it repeats every five characters;
				// for example position 7 gives 7 % 5 = 2 and key 90, and position 10 gives 0 and
				// key 11.
				switch (position % 5) {
					case 0:
						key = 11;
						break;
					case 1:
						key = 81;
						break;
					case 2:
						key = 90;
						break;
					case 3:
						key = 126;
						break;
					default:
						key = 115;
						break;
				}
				chars[position] = (char) (chars[position] ^ key);
			}
			// Interning makes equal decoded entries share one String instance.
			decoded[index] = new String(chars).intern();
		}
		// Assigned only after every entry is decoded, so STRINGS is never seen partly filled.
		STRINGS = decoded;
	}
	
	public List<FeatureNode> getFeatures() {
		return features;
	}

	public void setFeatures(List<FeatureNode> features) {
		this.features = features;
	}
	
	/**
	 * Creates the list on the first add; duplicates are not checked, so adding the same node twice
	 * lists it twice.
	 */
	public void addFeature(FeatureNode feature){
		if (features == null){
			features = new ArrayList<FeatureNode>();
		}
		features.add(feature);
	}
	public ContainerNode getParent() {
		return parent;
	}

	public void setParent(ContainerNode parent) {
		this.parent = parent;
	}
	
	
	// Kml Group Layer writing methods
	public void toKmlFolder(JSONWriter n,String requestedFolders,KmlService service) throws JSONException,IOException{
		// Snapshot of the shared static flag; when true, each loop below handles only the first
		// child, and the timeout check can no longer end the loop.
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		// With no children the whole folder object is skipped, not written empty.
		if (this.features != null){

			// Child folder ids are gathered before writing because the id array is written after
			// the common properties, inside the same object.
			List<String> childFolder = new ArrayList<String>();
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				
				// On timeout the id list stops growing, so later subfolders are missing from it
				// even though the second pass below still recurses into every child.
				if (service.isTimeOut() && !atStatementEnd){
					break;
				}
				if (fn instanceof ContainerNode){
					childFolder.add(((ContainerNode)fn).getId());
				}
				
				if (atStatementEnd) break;
			}

			// Each folder writes one self-contained object; subfolders are written by the
			// recursion at the end as further objects after this one, giving a flat depth-first
			// pre-order sequence rather than nesting.
			n.object();
			
			this.toKmlCommonProperties(n,service);
			
			// The parent id is parsed from its id string with new Long, so a non-numeric id throws
			// NumberFormatException; a root folder gets -1.
			n.key(STRINGS[14]);
			if (this.getParent() !=null){
				n.value(new Long(this.getParent().getId()));
				if (atStatementEnd){
					n.value(-1L);
				}
			}else{
				n.value(-1L);
			}
			
			// Child folder ids are parsed the same way as the parent id.
			n.key(STRINGS[16]);
			n.array();
				for (Iterator lit = childFolder.iterator(); lit.hasNext(); ) {
					String childString = (String)lit.next();
					n.value(new Long(childString));
					if (atStatementEnd) break;
				}
				n.endArray();
				
				n.key(STRINGS[17]);
				n.array();
				this.toKmlFeatureInfos(n,requestedFolders,service);
				n.endArray();
				
				n.key(STRINGS[15]);
				n.array();
				this.toNetworkLinkIds(n, requestedFolders);
				n.endArray();
			
			n.endObject();
		}

		// Second pass: recursion happens only after this folder's object is closed, which is what
		// keeps the output flat.
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();

				if (fn instanceof ContainerNode){
					((ContainerNode)fn).toKmlFolder(n, requestedFolders ,service);
				}
				if (atStatementEnd) break;
			}
		}
	}	

	@Override
	public void toKmlCommonProperties(JSONWriter n,KmlService service) throws JSONException,IOException{
		n.key(STRINGS[3]);
		String id = this.getId();
		n.value((id !=null ? new Long(this.getId()):null));
		
		n.key(STRINGS[2]);
		n.value(utils.replaceExtendedData(service.getSchemas(),this.getExtendedData(),null,this.getName()));
		
		n.key(STRINGS[4]);
		n.value((this.isVisibility()? 1L : 0L));
		
		n.key(STRINGS[1]);
		n.value((this.getSnippet()));
		
		n.key(STRINGS[0]);
		n.value((this.getDescription()));
	}
	
	/**
	 * Writes one small object per direct child holding a type value and the numeric id. Child
	 * containers are always listed; ground overlays, screen overlays, network links and placemarks
	 * only when their id is in requestedFolders. With the flag clear, each matching branch ends in
	 * continue, so a child gets at most one entry. Nothing recurses here.
	 */
	public void toKmlFeatureInfos(JSONWriter n,String requestedFolders,KmlService service) throws JSONException,IOException{
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		if (this.features == null)
			return;
		
		for (Iterator lit = features.iterator(); lit.hasNext(); ) {
			FeatureNode fn = (FeatureNode)lit.next();
			if (service.isTimeOut() && !atStatementEnd){
				break;
			}
			if (fn instanceof ContainerNode){
				n.object();
					n.key(STRINGS[13]);
					n.value(STRINGS[6]);
					n.key(STRINGS[3]);
					n.value(new Long(fn.getId()));	
				n.endObject();
				if (!atStatementEnd) continue;
			}
			if (fn instanceof GroundOverlayNode){
				GroundOverlayNode gon = (GroundOverlayNode)fn;
				// The child id string is parsed with new Integer before the membership test, so
				// ids must be numeric.
				if (utils.isInList(requestedFolders,new Integer(gon.getId()))){
					n.object();
						n.key(STRINGS[13]);
						n.value(STRINGS[8]);
						n.key(STRINGS[3]);
						n.value(new Long(fn.getId()));		
					n.endObject();
				}
				if (!atStatementEnd) continue;
			}
			if (fn instanceof ScreenOverlayNode){
				ScreenOverlayNode son = (ScreenOverlayNode)fn;
				if (utils.isInList(requestedFolders, new Integer(son.getId()))){
					n.object();
						n.key(STRINGS[13]);
						n.value(STRINGS[12]);
						n.key(STRINGS[3]);
						n.value(new Long(fn.getId()));	
					n.endObject();
				}
				if (!atStatementEnd) continue;
			}
			if (fn instanceof NetworkLink){
				NetworkLink nl = (NetworkLink)fn;
				if (utils.isInList(requestedFolders, new Integer(nl.getId()))){
					n.object();
						n.key(STRINGS[13]);
						n.value(STRINGS[9]);
						n.key(STRINGS[3]);
						n.value(new Long(fn.getId()));	
					n.endObject();
				}
				if (!atStatementEnd) continue;
			}
			// A requested placemark whose geometry matches none of the types below writes nothing.
			if (fn instanceof Placemark){
				Placemark pm = (Placemark)fn;
				if (utils.isInList(requestedFolders, new Integer(pm.getId()))){
					
					if (pm.getGeometry() instanceof PointNode){
						n.object();
							n.key(STRINGS[13]);
							n.value(STRINGS[5]);
							n.key(STRINGS[3]);
							n.value(new Long(pm.getId()));	
						n.endObject();
						if (!atStatementEnd) continue;
					}
					if (pm.getGeometry() instanceof Line){
						n.object();
							n.key(STRINGS[13]);
							n.value(STRINGS[10]);
							n.key(STRINGS[3]);
							n.value(new Long(pm.getId()));	
						n.endObject();
						if (!atStatementEnd) continue;
					}
					// Line and Polyline geometries share the same type value, so both report as
					// polylines.
					if (pm.getGeometry() instanceof Polyline){
						n.object();
							n.key(STRINGS[13]);
							n.value(STRINGS[10]);
							n.key(STRINGS[3]);
							n.value(new Long(pm.getId()));	
						n.endObject();
						if (!atStatementEnd) continue;
					}
					
					if (pm.getGeometry() instanceof PolygonNode){
						n.object();
							n.key(STRINGS[13]);
							n.value(STRINGS[11]);
							n.key(STRINGS[3]);
							n.value(new Long(pm.getId()));	
						n.endObject();
						if (!atStatementEnd) continue;
					}
					
					// The MultiGeometry decides its own type through bestApproachGeometryType;
					// with the flag clear each case breaks after writing its single value.
					if (pm.getGeometry() instanceof MultiGeometry){
						FeatureTypeEnum approachType = ((MultiGeometry)pm.getGeometry()).bestApproachGeometryType();
						n.object();
							n.key(STRINGS[13]);
							switch (approachType){
								case esriGeometryUnknown:
									n.value(STRINGS[7]);
									if (!atStatementEnd) break;
								case esriGeometryPoint:
									n.value(STRINGS[5]);
									if (!atStatementEnd) break;
								case esriGeometryPolyline:
									n.value(STRINGS[10]);
									if (!atStatementEnd) break;
								case esriGeometryPolygon:
									n.value(STRINGS[11]);
									break;
								default:
									break;
							}
							
							n.key(STRINGS[3]);
							n.value(new Long(pm.getId()));	
						n.endObject();						
					}
					
				}
			}
			
			if (atStatementEnd) break;
		}
	}
	
	/**
	 * Writes bare integer ids, without key or object, into the array the caller has opened, for
	 * requested network links among the direct children only; there is no recursion and no timeout
	 * check.
	 */
	public void toNetworkLinkIds(JSONWriter n,String requestedFolders) throws JSONException,IOException{
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		if (this.features == null)
			return;
		for (Iterator lit = features.iterator(); lit.hasNext(); ) {
			FeatureNode fn = (FeatureNode)lit.next();
			if (fn instanceof NetworkLink){
				NetworkLink nl = (NetworkLink)fn;
				if (utils.isInList(requestedFolders, new Integer(nl.getId()))){
					n.value(new Integer(nl.getId()));	
				}
			}
			if (atStatementEnd) break;
		}
	}

	/**
	 * Adds to styleUrlList, without duplicates and in order of first sight, the style names used
	 * by placemarks whose geometry type equals ftInFolder, then repeats for every subfolder. If
	 * flatedOutStyles has already run on the tree, placemark style URLs point at the ids it
	 * registered.
	 */
	public void collectStyles(List<String> styleUrlList,FeatureTypeEnum ftInFolder,FlattedStyleCollection styleCollection,KmlService service) throws JSONException,IOException{
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				
				if (service.isTimeOut() && !atStatementEnd){
					break;
				}
				
				if (fn instanceof Placemark){
					Placemark pm = (Placemark)fn;
					
					FeatureTypeEnum ft = FeatureTypeEnum.esriGeometryUnknown; 
					// The labelled block takes the first matching geometry type; any other
					// geometry leaves esriGeometryUnknown, which matches only when ftInFolder is
					// esriGeometryUnknown.
					geometryType: {
						if (pm.getGeometry() instanceof PointNode){
							ft = FeatureTypeEnum.esriGeometryPoint;
							if (!atStatementEnd) break geometryType;
						}
						if (pm.getGeometry() instanceof Line){
							ft = FeatureTypeEnum.esriGeometryPolyline;
							if (!atStatementEnd) break geometryType;
						}
						if (pm.getGeometry() instanceof Polyline){
							ft = FeatureTypeEnum.esriGeometryPolyline;
							if (!atStatementEnd) break geometryType;
						}
						
						if (pm.getGeometry() instanceof PolygonNode){
							ft = FeatureTypeEnum.esriGeometryPolygon;
							if (!atStatementEnd) break geometryType;
						}
						
						if (pm.getGeometry() instanceof MultiGeometry){
							ft = ((MultiGeometry)pm.getGeometry()).bestApproachGeometryType();
						}
					}
					
					if (ft == ftInFolder){
						String style = pm.getStyleUrl();
						if (style != null){
							// A style URL that names a StyleMap is first resolved to its
							// underlying style name, and that name is then mapped through the
							// alias table; a null result is not added.
							String realStyleName = styleCollection.findStyleNameInStyleMaps(style);
							style = (realStyleName == null ? style:realStyleName);
							
							realStyleName = styleCollection.substituteForAliases(style);
							
							if (realStyleName != null && ! styleUrlList.contains(realStyleName)){
								styleUrlList.add(realStyleName);
							}
							// A placemark with a style URL skips its inline selectors, so inline
							// styles count only when no URL is set.
							if (!atStatementEnd) continue;
						}
						List<StyleSelector> stylelist = pm.getStyleSelectors();
						if (stylelist != null){
							for (Iterator sit = stylelist.iterator(); sit.hasNext(); ) {
								StyleSelector ss = (StyleSelector)sit.next();
								if (ss instanceof Style){
									String styleurl = ((Style)ss).getId();
									styleurl = styleCollection.substituteForAliases(styleurl);
									if (styleurl !=null && !styleUrlList.contains(styleurl)){
										styleUrlList.add(styleurl);
									}
								}
								if (ss instanceof StyleMap){
									// A StyleMap contributes only the style of its normal state.
									String styleurl = utils.getStyleNameFromStyleMap((StyleMap)ss,StyleStateEnum.normal);
									styleurl = styleCollection.substituteForAliases(styleurl);
									if (styleurl !=null && !styleUrlList.contains(styleurl )){
										styleUrlList.add(styleurl);
									}
								}
								
								if (atStatementEnd) break;
							}
						}
						
					}
				}
				
				if (atStatementEnd) break;
			}
		}

		// Recursing after the loop puts this folder's styles in the list before any subfolder's.
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				if (fn instanceof ContainerNode){
					((ContainerNode)fn).collectStyles(styleUrlList,ftInFolder,styleCollection,service);
				}
				if (atStatementEnd) break;
			}
		}
		
	}
	
	
	/**
	 * Returns a fresh TimeExtent merging the time extents of requested placemarks in this subtree.
	 * A null fte matches every geometry type. For example, with fte set to point, a requested
	 * point placemark adds its extent while a requested polygon placemark is skipped.
	 */
	public TimeExtent collectTimeExtent(String requestedFolders, FeatureTypeEnum fte,KmlService service){
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		TimeExtent result = new TimeExtent();
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				
				if (service.isTimeOut() && !atStatementEnd){
					break;
				}
				
				if (fn instanceof Placemark){
					Placemark pm = (Placemark)fn;
					if (utils.isInList(requestedFolders, new Integer(pm.getId()))){
						
						FeatureTypeEnum ft = FeatureTypeEnum.esriGeometryUnknown; 
						geometryType: {
							if (pm.getGeometry() instanceof PointNode){
								ft = FeatureTypeEnum.esriGeometryPoint;
								if (!atStatementEnd) break geometryType;
							}
							if (pm.getGeometry() instanceof Line){
								ft = FeatureTypeEnum.esriGeometryPolyline;
								if (!atStatementEnd) break geometryType;
							}
							if (pm.getGeometry() instanceof Polyline){
								ft = FeatureTypeEnum.esriGeometryPolyline;
								if (!atStatementEnd) break geometryType;
							}
							
							if (pm.getGeometry() instanceof PolygonNode){
								ft = FeatureTypeEnum.esriGeometryPolygon;
								if (!atStatementEnd) break geometryType;
							}
							
							if (pm.getGeometry() instanceof MultiGeometry){
								ft = ((MultiGeometry)pm.getGeometry()).bestApproachGeometryType();
							}
						}
						
						if (fte == null || ft == fte){
							result.addExtent(pm.getTimeExtent(service));
						}
					}
					
				}
				
				if (atStatementEnd) {
					break;
				}
			}
		}	
		// Each subfolder returns its own extent, which is merged into this one, so the result
		// covers the whole subtree.
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				if (fn instanceof ContainerNode){
					result.addExtent(((ContainerNode)fn).collectTimeExtent(requestedFolders, fte,service));
				}
				if (atStatementEnd) break;
			}
		}
		return result;
	}
	
	/**
	 * Same walk as collectTimeExtent, but merges each placemark's spatial Extent instead; a
	 * subtree with no matching placemark returns an Extent that was never extended.
	 */
	public Extent collectExtent(String requestedFolders, FeatureTypeEnum fte,KmlService service){
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		Extent result = new Extent();
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				
				if (service.isTimeOut() && !atStatementEnd){
					break;
				}
				
				if (fn instanceof Placemark){
					Placemark pm = (Placemark)fn;
					if (utils.isInList(requestedFolders, new Integer(pm.getId()))){
						
						FeatureTypeEnum ft = FeatureTypeEnum.esriGeometryUnknown; 
						geometryType: {
							if (pm.getGeometry() instanceof PointNode){
								ft = FeatureTypeEnum.esriGeometryPoint;
								if (!atStatementEnd) break geometryType;
							}
							if (pm.getGeometry() instanceof Line){
								ft = FeatureTypeEnum.esriGeometryPolyline;
								if (!atStatementEnd) break geometryType;
							}
							if (pm.getGeometry() instanceof Polyline){
								ft = FeatureTypeEnum.esriGeometryPolyline;
								if (!atStatementEnd) break geometryType;
							}
							if (pm.getGeometry() instanceof PolygonNode){
								ft = FeatureTypeEnum.esriGeometryPolygon;
								if (!atStatementEnd) break geometryType;
							}
							
							if (pm.getGeometry() instanceof MultiGeometry){
								ft = ((MultiGeometry)pm.getGeometry()).bestApproachGeometryType();
							}
						}
						
						if (fte == null || ft == fte){
							result.addExtent(pm.getExtent(service));
						}
					}
					
				}
				if (atStatementEnd) break;
			}
		}	
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				if (fn instanceof ContainerNode){
					result.addExtent(((ContainerNode)fn).collectExtent(requestedFolders, fte,service));
				}
				if (atStatementEnd) break;
			}
		}
		return result;
	}
	
	
	
	/**
	 * Rebuilds the children list in order, replacing each placemark that holds a MultiGeometry
	 * with one placemark per supported part, then does the same in every subfolder.
	 */
	public void replaceMultiGeometryFeature(KmlService service){
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		if (this.features != null){
			List<FeatureNode> newFeatures = new ArrayList<FeatureNode>();			
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				
				// On timeout the loop stops, and the children not yet visited are not copied into
				// newFeatures, so they are gone once the list is replaced below.
				if (service.isTimeOut() && !atStatementEnd){
					break;
				}
				
				if (fn instanceof Placemark){
					Placemark pm = (Placemark)fn;
					if (pm.getGeometry() instanceof MultiGeometry){
						//if one of the geometries is of unsupported type, ignore it
						replaceMultiGeometry ((MultiGeometry)pm.getGeometry(),pm, newFeatures);
						if (atStatementEnd) newFeatures.add(fn);
					}else{
						// Placemarks with a single geometry are kept as they are.
						newFeatures.add(fn);
					}
							
					if (atStatementEnd) newFeatures.add(fn);
					
				}else {
					newFeatures.add(fn);
				}
				
				if (atStatementEnd) break;				
			}
			// The second pass walks the new list, so only containers that were kept are processed.
			this.features = newFeatures;
			
			// After the change in the features, the startnodes need to be changed.
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				if (fn instanceof ContainerNode){
					((ContainerNode)fn).replaceMultiGeometryFeature(service);
				}
				
				if (atStatementEnd) break;				
			}
		}
	}
	/**
	 * Appends to rep one clone of origionalPlacemark per point, line, polyline or polygon part,
	 * each with a new id from Utils.generateId. A bare Line is wrapped in a new Polyline first.
	 * Nested MultiGeometry parts recurse with the same original placemark, so all leaves land in
	 * one flat list. For example, a point, a line and a nested pair of polygons give four
	 * placemarks. If the geometry list is null nothing is added, and the caller then drops the
	 * placemark entirely.
	 */
	public void replaceMultiGeometry(MultiGeometry mg,Placemark origionalPlacemark,List<FeatureNode> rep){
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		List<GeometryNode> geometries = mg.getGeometries();
		if (geometries == null)
			return;
		
		for (Iterator it = geometries.iterator(); it.hasNext(); ) {
			GeometryNode gn = (GeometryNode)it.next();
			
			//Only Support Point,Lines and Polygons
			
			if (gn instanceof PointNode){
				Placemark newSubHolerNode = origionalPlacemark.clone();
				newSubHolerNode.setId(Utils.generateId());
				newSubHolerNode.setGeometry(gn);
				rep.add(newSubHolerNode);
				if (!atStatementEnd) continue;
			}
			if (gn instanceof Line){
				Polyline pline = new Polyline();
				pline.addLine((Line)gn);
				
				Placemark newSubHolerNode = origionalPlacemark.clone();
				newSubHolerNode.setId(Utils.generateId());
				newSubHolerNode.setGeometry(pline);
				rep.add(newSubHolerNode);
				if (!atStatementEnd) continue;
			}
			if (gn instanceof Polyline){
				Placemark newSubHolerNode = origionalPlacemark.clone();
				newSubHolerNode.setId(Utils.generateId());
				newSubHolerNode.setGeometry(gn);
				rep.add(newSubHolerNode);
				if (!atStatementEnd) continue;
			}
			if (gn instanceof PolygonNode){
				Placemark newSubHolerNode = origionalPlacemark.clone();
				newSubHolerNode.setId(Utils.generateId());
				newSubHolerNode.setGeometry(gn);
				rep.add(newSubHolerNode);
				if (!atStatementEnd) continue;
			}
			
			if (gn instanceof MultiGeometry){
				replaceMultiGeometry ((MultiGeometry)gn,origionalPlacemark, rep);
				if (atStatementEnd) break;
			}
			if (atStatementEnd) break;
		}
	}
	
	/**
	 * Writes each requested placemark whose geometry type equals fte through the placemark's own
	 * toKmlFeature, first for this folder and then for each subfolder. Unlike the extent
	 * collectors, a null fte is not treated as matching every type here.
	 */
	public void collectFeature(JSONWriter n,String requestedFolders, FeatureTypeEnum fte,SRTransformations srTrans,KmlService service) throws JSONException,IOException{
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				
				if (service.isTimeOut() && !atStatementEnd){
					break;
				}
				
				if (fn instanceof Placemark){
					Placemark pm = (Placemark)fn;
					if (utils.isInList(requestedFolders, new Integer(pm.getId()))){
						
						FeatureTypeEnum ft = FeatureTypeEnum.esriGeometryUnknown; 
						geometryType: {
							if (pm.getGeometry() instanceof PointNode){
								ft = FeatureTypeEnum.esriGeometryPoint;
								if (!atStatementEnd) break geometryType;
							}
							if (pm.getGeometry() instanceof Line){
								ft = FeatureTypeEnum.esriGeometryPolyline;
								if (!atStatementEnd) break geometryType;
							}
							if (pm.getGeometry() instanceof Polyline){
								ft = FeatureTypeEnum.esriGeometryPolyline;
								if (!atStatementEnd) break geometryType;
							}
							
							if (pm.getGeometry() instanceof PolygonNode){
								ft = FeatureTypeEnum.esriGeometryPolygon;
								if (!atStatementEnd) break geometryType;
							}
							
							if (pm.getGeometry() instanceof MultiGeometry){
								ft = ((MultiGeometry)pm.getGeometry()).bestApproachGeometryType();
							}
						}
						if (ft == fte){
							pm.toKmlFeature(n,srTrans,service);
						}
					}
					
				}
				
				if (atStatementEnd) break;
			}
		}	
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				if (fn instanceof ContainerNode){
					((ContainerNode)fn).collectFeature(n,requestedFolders, fte,srTrans,service);
				}
				if (atStatementEnd) break;
			}	
		}
	}
	
	/**
	 * Fills a map of field name to type entry shared across the whole recursion; put replaces
	 * earlier values, so each name appears once however many placemarks use it.
	 */
	public void collectFieldNames(Map<String,String> fields,String requestedFolders, FeatureTypeEnum fte,KmlService service) throws JSONException,IOException{
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		
		// The fixed fields are put again at every level of the recursion, which only overwrites
		// them with the same values.
		fields.put(STRINGS[3],STRINGS[22]);
		fields.put(STRINGS[2],STRINGS[23]);
		fields.put(STRINGS[4],STRINGS[20]);
		
		fields.put(STRINGS[1],STRINGS[23]);
		fields.put(STRINGS[0],STRINGS[23]);
		fields.put(STRINGS[18],STRINGS[23]);
		fields.put(STRINGS[25],STRINGS[23]);
		
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				
				if (service.isTimeOut() && !atStatementEnd){
					break;
				}
				
				if (fn instanceof Placemark){
					Placemark pm = (Placemark)fn;
					if (utils.isInList(requestedFolders, new Integer(pm.getId()))){
						
						ExtendedDataNode extdata = pm.getExtendedData();
						if (extdata !=null){
							List<DataNode> datas = extdata.getDatas();
							// When extended data is present, its data and schema-data lists are
							// iterated without a null check, so both must be non-null.
							for (Iterator dit = datas.iterator(); dit.hasNext(); ) {
								DataNode dn = (DataNode)dit.next();
								if (dn != null){
									String fieldname = dn.getDisplayName();
									// The display name is preferred and the plain name is the
									// fallback when the display name is null or empty; a field is
									// added only if a non-empty name remains.
									fieldname = (fieldname == null || fieldname.isEmpty()) ? dn.getName():fieldname;
									if ((fieldname != null) && !fieldname.isEmpty()){
										fields.put(fieldname,STRINGS[23]);
									}
								}
								if (atStatementEnd) break;
							}
							
							List<SchemaDataNode> schemadatas = extdata.getSchemaDatas();
							for (Iterator dit = schemadatas.iterator(); dit.hasNext(); ) {
								SchemaDataNode dn = (SchemaDataNode)dit.next();
								if (dn != null){
									List<SimpleDataNode> s = dn.getSimpleDatas();
									if (s != null){
										for (Iterator sit = s.iterator(); sit.hasNext(); ) {
											SimpleDataNode sn = (SimpleDataNode)sit.next();
											// SimpleData names are added without an empty or null
											// check.
											fields.put(sn.getName(),STRINGS[23]);
										
											if (atStatementEnd) break;
										}
									}
								}
								if (atStatementEnd) break;
							}
						}
						
						TimePrimitiveNode timeprimitive = pm.getTimePrimitive();
						if (timeprimitive != null){
							// Both time fields are added only for a TimeSpan or TimeStamp
							// primitive; any other primitive adds none.
							if (timeprimitive instanceof TimeSpanNode || timeprimitive instanceof TimeStampNode){
								fields.put(STRINGS[21],STRINGS[24]);
								fields.put(STRINGS[19],STRINGS[24]);
							}
						}
					}
				}
				
				if (atStatementEnd) break;
			}
		}	
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				if (fn instanceof ContainerNode){
					((ContainerNode)fn).collectFieldNames(fields,requestedFolders, fte,service);
				}
				if (atStatementEnd) break;
			}	
		}
	}
	
	/**
	 * Unlike the two-pass walks, subfolders are recursed in place, so overlays are written in
	 * document order; each GroundOverlayNode applies requestedFolders itself, and there is no
	 * timeout check.
	 */
	public void toKmlGroundOverlay(JSONWriter n,String requestedFolders,KmlService service) throws JSONException,IOException{
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				if (fn instanceof ContainerNode){
					((ContainerNode)fn).toKmlGroundOverlay(n, requestedFolders ,service);
					if (!atStatementEnd) continue;
				}
				if (fn instanceof GroundOverlayNode){	
					((GroundOverlayNode)fn).toKmlGroundOverlay(n, requestedFolders,service);
					if (atStatementEnd) break;
				}
				if (atStatementEnd) break;
			}
		}
	}

	/**
	 * Same in-place depth-first walk as toKmlGroundOverlay, for screen overlays.
	 */
	public void toKmlScreenOverlay(JSONWriter n,String requestedFolders,KmlService service) throws JSONException,IOException{
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				
				if (fn instanceof ContainerNode){
					((ContainerNode)fn).toKmlScreenOverlay(n, requestedFolders ,service);
					if (!atStatementEnd) continue;
				}
				
				if (fn instanceof ScreenOverlayNode){
					((ScreenOverlayNode)fn).toKmlScreenOverlay(n, requestedFolders,service);
					if (atStatementEnd) break;
				}
				if (atStatementEnd) break;
			}
		}
	}
	
	//get all the network link nodes that are accessible from the current node,
	//  stopping the traversal at those nodes
	public void toKmlNetworkLink(JSONWriter n,String requestedFolders,KmlService service) throws JSONException,IOException{
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				
				if (fn instanceof ContainerNode){
					((ContainerNode)fn).toKmlNetworkLink(n, requestedFolders,service);
					if (!atStatementEnd) continue;
				}
				
				// Each network link writes itself and applies requestedFolders on its own.
				if (fn instanceof NetworkLink){
					((NetworkLink)fn).toKmlNetworkLink(n, requestedFolders,service);
					if (atStatementEnd) break;
				}
				if (atStatementEnd) break;
			}
		}
	}
	
	/**
	 * Registers this container's own style selectors by id, then for each child registers its
	 * inline selectors and points the child's style URL at them, recursing into a subfolder right
	 * after handling it so that style ids exist before deeper children look them up.
	 */
	public void flatedOutStyles(FlattedStyleCollection styleCollection,KmlService service){
		boolean atStatementEnd = GeometryNode.breakAfterMatch;
		List<StyleSelector> stylelist = this.getStyleSelectors();
		if (stylelist != null){
			for (Iterator lit = stylelist.iterator(); lit.hasNext(); ) {
				StyleSelector ss = (StyleSelector)lit.next();
				styleCollection.addStyle(ss.getId(), ss);
				if (atStatementEnd) break;
			}
		}	
		
		if (this.features != null){
			for (Iterator lit = features.iterator(); lit.hasNext(); ) {
				FeatureNode fn = (FeatureNode)lit.next();
				
				if (service.isTimeOut() && !atStatementEnd){
					// On timeout the whole method returns, so later children and their subtrees
					// are not registered.
					return;
				}
				
				List<StyleSelector> stylelist2 = fn.getStyleSelectors();
				// Looked up from the child's style URL before its inline selectors rewrite it, so
				// the inherited base is the style the child originally referred to.
				Style parentStyle = styleCollection.findStyleByNameOrAlias(fn.getStyleUrl());
				if (stylelist2 != null){
					for (Iterator lit2 = stylelist2.iterator(); lit2.hasNext(); ) {
						StyleSelector ss2 = (StyleSelector)lit2.next();
						if (ss2 instanceof Style ){
							Style s = (Style)ss2;
							if (parentStyle != null){
								// With a base style, a clone under a new id gets the inline values
								// laid over it, leaving the shared base unchanged; without one,
								// the inline style is registered as it is.
								s = parentStyle.clone();
								s.setId(Utils.generateId());
								s.override((Style)ss2);
							}
							// If a child has several selectors, each one rewrites the style URL,
							// so the last Style or StyleMap processed wins.
							fn.setStyleUrl(s.getId());
							styleCollection.addStyle(s.getId(), s);
							if (!atStatementEnd) continue;
						}
						if (ss2 instanceof StyleMap){
							fn.setStyleUrl(((StyleMap)ss2).getId());
							styleCollection.addStyle(ss2.getId(), ss2);
							if (atStatementEnd) break;
						}
						if (atStatementEnd) break;
					}
				}
				if (fn instanceof ContainerNode){
					((ContainerNode)fn).flatedOutStyles(styleCollection,service);
				}
				if (atStatementEnd) break;
			}
		}
	}
}
