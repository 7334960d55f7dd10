/*
 * Represents a KML multi-geometry as a list of child geometry nodes and reduces it to a single
 * geometry kind when writing KML JSON. addGeometry creates the list on first use, and getExtent
 * merges the children's extents. toKmlJson asks bestApproachGeometryType, which classifies each
 * child through geometryFeatureType, and then writes either the first child or one combined
 * Polyline built from the children's lines. A null list yields an empty extent and writes nothing.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.enums.FeatureTypeEnum;
import com.esri.gw.tools.kml.node.GeometryNode;
import com.esri.gw.tools.kml.node.PointNode;
import com.esri.gw.tools.kml.node.PolygonNode;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiGeometry extends GeometryNode
{
	/**
	 * Stays null until setGeometries or addGeometry runs, so every method here checks for null
	 * before using it.
	 */
	private List<GeometryNode>	geometries;
	
	public List<GeometryNode> getGeometries()
	{
		return this.geometries;
	}

	public void setGeometries(List<GeometryNode> myGeometries)
	{
		this.geometries = myGeometries;
	}

	public void addGeometry(GeometryNode geometry)
	{
		if (this.geometries == null)
			this.geometries = new ArrayList<GeometryNode>();

		this.geometries.add(geometry);
	}

	@Override
	public Extent getExtent(KmlService kmlService)
	{
		Extent extent = new Extent();

		// With no children, the freshly constructed extent is returned with nothing added to it.
		if (this.geometries == null)
			return extent;

		for (GeometryNode geometry : this.geometries)
		{
			Extent directChildExtent = geometry.getExtent(kmlService);
			extent.addExtent(directChildExtent);
		}

		return extent;
	}
	
	@Override
	public void toKmlJson(JSONWriter kmlGen, SRTransformations srTrans) throws JSONException, IOException
	{
		if (this.geometries == null)
			return;

		FeatureTypeEnum bestApproachFeatureType = bestApproachGeometryType();
		// Unknown comes back when every child is null or of an unmapped type, such as a nested
		// MultiGeometry; in that case nothing is written.
		if (bestApproachFeatureType == null || bestApproachFeatureType == FeatureTypeEnum.esriGeometryUnknown)
			return;

		switch (bestApproachFeatureType)                                                   
		{                                                             
		// This case is reached only when every child is a point, and only the first child is
		// written.
		case esriGeometryPoint:         
			((PointNode)this.geometries.get(0)).toKmlJson(kmlGen, srTrans);                                        
			break;                                              
		case esriGeometryPolyline:             
		{                                                              
			//here we use a polyline
			Polyline rl = new Polyline();                           
			{                         
				// Points are dropped, lines are kept, polylines are flattened into their lines and
				// polygons become their outer and inner rings. For example, [Point, Polygon with
				// one hole] turns into one polyline of two lines.
				for (GeometryNode rGeom: this.geometries)              
				{                                                         
					// A null child fails every instanceof test below and is skipped.
					if (rGeom  instanceof PointNode)           
						continue;
                                 
					if (rGeom  instanceof Line)            
					{      
						rl.addLine((Line)rGeom);  
						continue;                       
					}                          
			
					if (rGeom  instanceof Polyline)      
					{      
						List<Line> lines = ((Polyline)rGeom).getLines();
						if (lines != null)
						{
							for (Line line: lines)   
							{
								rl.addLine(line);
							}
						}
						continue;            
					}                          
			
					if (rGeom  instanceof PolygonNode)        
					{      
						Line linePoly = ((PolygonNode)rGeom).getOuterBoundary();  
						if (linePoly != null)
							rl.addLine(linePoly);
			
						List<Line> innerBoundaries = ((PolygonNode)rGeom).getInnerBoundaries();
						if (innerBoundaries != null)
						{
							for (Line line: innerBoundaries)   
							{
								rl.addLine(line);
							}
						}
						continue;                           
					}                                          
				}                                                                                                     
			}
			rl.toKmlJson(kmlGen, srTrans);
			break;                                              
		}                                                             
		// This case is reached only when every child is a polygon, and only the first child is
		// written; it then falls through to the empty default.
		case esriGeometryPolygon:  
			((PolygonNode)this.geometries.get(0)).toKmlJson(kmlGen, srTrans); 
		default: break;
		}  
	}
	
	public FeatureTypeEnum bestApproachGeometryType()
	{
		// mixed child geometry types, or no children at all, fall back to polyline
		if (this.geometries != null && !this.geometries.isEmpty())
		{
			// The first child's type is the reference, and the loop compares every child against
			// it, including the first.
			GeometryNode checkingGeometry = (GeometryNode) this.geometries.toArray()[0];
			FeatureTypeEnum checkingFeatureType = geometryFeatureType(checkingGeometry);

			for (GeometryNode childGeometry : this.geometries)
			{
				FeatureTypeEnum thisType = geometryFeatureType(childGeometry);
				
				// Unknown counts as a distinct type here, so a null child among points makes the
				// result polyline.
				if (thisType != checkingFeatureType)
					return FeatureTypeEnum.esriGeometryPolyline;
			}

			return checkingFeatureType;
		}
		else
		{
			return FeatureTypeEnum.esriGeometryPolyline;
		}
	}

	/**
	 * Null children, nested MultiGeometry children and any type not listed all map to unknown.
	 */
	public FeatureTypeEnum geometryFeatureType(GeometryNode geometry)
	{
		if (geometry == null)
			return FeatureTypeEnum.esriGeometryUnknown;

		if (geometry instanceof PointNode)
			return FeatureTypeEnum.esriGeometryPoint;

		if (geometry instanceof Line)
			return FeatureTypeEnum.esriGeometryPolyline;

		if (geometry instanceof Polyline)
			return FeatureTypeEnum.esriGeometryPolyline;

		if (geometry instanceof PolygonNode)
			return FeatureTypeEnum.esriGeometryPolygon;

		if (geometry instanceof MultiGeometry)
			return FeatureTypeEnum.esriGeometryUnknown;

		return FeatureTypeEnum.esriGeometryUnknown;
	}
}
