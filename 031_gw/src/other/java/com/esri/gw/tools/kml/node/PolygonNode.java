/*
 * Builds a polygon geometry from a streamed SAX parse. One child node at a time handles a nested
 * element: an outer boundary, inner boundaries that accumulate in document order, extrude,
 * tessellate or altitude mode. The closed child's value is stored and the child is dropped. After
 * parsing, getExtent grows one Extent over every boundary point. toKmlJson writes the rings as
 * nested JSON arrays, forcing the winding of the outer and inner rings in opposite directions and
 * projecting each point, with points that fail projection left out.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.AltitudeModeEnum;
import com.esri.gw.tools.kml.object.Extent;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.tools.kml.object.Line;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PolygonNode extends GeometryNode{
	
	/**
	 * This helper is used only for the winding test in toKmlJson.
	 */
	private Utils utils;

	private boolean extrude;
	private boolean tessellate;
	private AltitudeModeEnum altitudeMode;
	private Line outerBoundary;
	/**
	 * The list stays null until the first inner boundary is added, so callers of
	 * getInnerBoundaries must handle null.
	 */
	private List<Line> innerBoundaries;
	
	public PolygonNode (){
		utils = new Utils();
		extrude = false;
		tessellate = false;
		// These defaults hold unless matching child elements appear in the parsed polygon.
		altitudeMode = AltitudeModeEnum.clampToGround;
		setBodyStore(false);
	}

	public boolean isExtrude() {
		return extrude;
	}

	public void setExtrude(boolean extrude) {
		this.extrude = extrude;
	}

	public boolean isTessellate() {
		return tessellate;
	}

	public void setTessellate(boolean tessellate) {
		this.tessellate = tessellate;
	}

	public AltitudeModeEnum getAltitudeMode() {
		return altitudeMode;
	}

	public void setAltitudeMode(AltitudeModeEnum altitudeMode) {
		this.altitudeMode = altitudeMode;
	}

	public Line getOuterBoundary() {
		return outerBoundary;
	}

	public void setOuterBoundary(Line outerBoundary) {
		this.outerBoundary = outerBoundary;
	}

	public List<Line> getInnerBoundaries() {
		return innerBoundaries;
	}

	public void setInnerBoundaries(List<Line> innerBoundaries) {
		this.innerBoundaries = innerBoundaries;
	}
	
	public void addInnerBoundary(Line innerBoundary) {
		// The list is created lazily on the first add. Each later call appends, which keeps inner
		// rings in the order they were parsed.
		if(innerBoundaries == null)
			innerBoundaries = new ArrayList<Line>();
		innerBoundaries.add(innerBoundary);
	}	
	
	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		
		// The node opens only when its own element arrives while it is closed and has no active
		// child. The early return keeps that tag from also being matched as a child.
		if (name.equalsIgnoreCase(lookupStrings[3]) && isTagClosed() && child == null) {
			OpenTag();
			return;
		}
		
		// A child is created only when none is active, so tags nested inside a boundary go to that
		// boundary's child. When breakAfterMatch is false, the first matching name exits the
		// labelled block.
		matching:
		if (child == null) {
			if (name.equalsIgnoreCase(lookupStrings[0])) {
				child = new OuterBoundaryIsNode();
				if(!breakAfterMatch)
					break matching;
			}

			if (name.equalsIgnoreCase(lookupStrings[5])) {
				child = new InnerBoundaryIsNode();
				if(!breakAfterMatch)
					break matching;
			}
			
			if (name.equalsIgnoreCase(lookupStrings[2])) {
				child = new ExtrudeNode();
				if(!breakAfterMatch)
					break matching;
			}		
			
			if (name.equalsIgnoreCase(lookupStrings[1])) {
				child = new TessellateNode();
				if(!breakAfterMatch)
					break matching;
			}	
			
			if (name.equalsIgnoreCase(lookupStrings[4])) {
				child = new AltitudeModeNode();
			}
		}

		if (child != null)
			child.startElement(name, attributes);
		
	}
	
	@Override
	public void endElement(String name) throws SAXException {
		if(child != null)
		{
			child.endElement(name);
			
			if(child.isTagClosed()){
				
				if (child instanceof OuterBoundaryIsNode) {
					// The boundary child's geometry is cast to Line. Any other geometry type would
					// raise ClassCastException here.
					setOuterBoundary((Line) ((OuterBoundaryIsNode) child).getGeometry());
					if(!breakAfterMatch){
						child = null;
						return;
					}
				}
				
				if (child instanceof InnerBoundaryIsNode) {
					// Each inner boundary that closes is appended rather than replaced, so a
					// polygon with two holes ends with two inner lines.
					addInnerBoundary((Line) ((InnerBoundaryIsNode) child).getGeometry());
					if(!breakAfterMatch){
						child = null;
						return;
					}
				}
				
				if (child instanceof ExtrudeNode) {
					setExtrude(((ExtrudeNode) child).getExtrude());
					if(!breakAfterMatch){
						child = null;
						return;
					}
				}	
				
				if (child instanceof TessellateNode) {
					setTessellate(((TessellateNode) child).getTessellate());
					if(!breakAfterMatch){
						child = null;
						return;
					}
				}	
				
				if (child instanceof AltitudeModeNode) {
					setAltitudeMode(((AltitudeModeNode) child).getAltitudeMode());
				}				
				
				// Clearing the finished child lets the next sibling element create its own child
				// node.
				child = null;
				return;
			}
		}
		
		// This is reached only with no active child, so the polygon closes only after all nested
		// elements have finished.
		if (name.equalsIgnoreCase(lookupStrings[3]) && isTagOpen() && child == null) {			
			CloseTag();
			return;
		}		
	}
	
	@Override
	public String toString() {
		
		// The text is assembled from fixed pieces in lookupStrings around the outer boundary's own
		// toString. Each inner boundary is then added with its prefix, and a closing piece comes
		// last.
		StringBuilder builder = new StringBuilder(lookupStrings[11]);
			
		builder.append(lookupStrings[7]);
		if(outerBoundary!=null)
			builder.append(outerBoundary);				
		builder.append(lookupStrings[8]);
		
		if (innerBoundaries != null) {
			int i = 0;
			for (Line g : innerBoundaries) {
				if (i++ > 0)
					builder.append("");
				
				builder.append(lookupStrings[9] + g);
				if(breakAfterMatch)
					break;
			}
		}

		builder.append(lookupStrings[10]);

		return builder.toString();
   }
	
	@Override
	public Extent getExtent(KmlService kmlService)
	{
		// All outer and inner points feed one Extent. With no boundaries, the new Extent is
		// returned with no points added.
		Extent ext = new Extent();
		
		if(outerBoundary != null){
			List<PointNode> gs = outerBoundary.getPoints();
			if(gs!=null){
				for(PointNode p : gs){
					ext.addPoint(p.getX(), p.getY());
					if(breakAfterMatch)
						break;
				}
			}
		}
		
		if(innerBoundaries != null){
			for(Line g : innerBoundaries){
				List<PointNode> gs = g.getPoints();
				if(gs!=null){
					for(PointNode p : gs){
						ext.addPoint(p.getX(), p.getY());
						if(breakAfterMatch)
							break;
					}
				}	
				if(breakAfterMatch)
					break;
			}
		}
		
		return ext;
	}

	@Override
	public void toKmlJson(JSONWriter writter, SRTransformations srTransformation) throws JSONException, IOException
	{
		// The output is an object with one key, whose value is an array of rings. Each ring is an
		// array of [x, y] pairs, and the outer ring comes first when present.
		writter.object();
		writter.key(lookupStrings[6]);
		writter.array();
		
		if(outerBoundary != null){
			writter.array();
			List<PointNode> gs = outerBoundary.getPoints();
			// If the outer ring is not clockwise, the point list returned by getPoints is
			// reversed, so the written outer ring is always clockwise.
			if(!utils.isClockwise(outerBoundary))
				Collections.reverse(gs);
			if(gs!=null){
				for(PointNode p : gs){
					double[] c = new double[]{p.getX(), p.getY()};
					// When project returns true, c holds the transformed coordinates and the pair
					// is written. On false that point is skipped while the ring array is still
					// closed.
					if(srTransformation.project(c, 1)){
						writter.array();
						writter.value(c[0]);
						writter.value(c[1]);
						writter.endArray();						
					}	
					if(breakAfterMatch)
						break;
				}
			}
			writter.endArray();
		}
		
		if(innerBoundaries != null){
			for(Line g : innerBoundaries){
				writter.array();
				List<PointNode> gs = g.getPoints();
				// Inner rings get the opposite treatment: a clockwise ring is reversed, so holes
				// are written counterclockwise.
				if(utils.isClockwise(g))
					Collections.reverse(gs);
				if(gs!=null){
					for(PointNode p : gs){
						double[] c = new double[]{p.getX(), p.getY()};
						if(srTransformation.project(c, 1)){
							writter.array();
							writter.value(c[0]);
							writter.value(c[1]);
							writter.endArray();						
						}	
						if(breakAfterMatch)
							break;
					}
				}
				writter.endArray();
				if(breakAfterMatch)
					break;
			}
		}
		
		writter.endArray();
		writter.endObject();
	}

	private final static String[] lookupStrings =
		new String[]{decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode("")
	}	;

	// String constants are stored masked and unmasked when the class loads.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 114;
					break;
				case 1:
					mask = 99;
					break;
				case 2:
					mask = 55;
					break;
				case 3:
					mask = 60;
					break;
				default:
					mask = 17;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
