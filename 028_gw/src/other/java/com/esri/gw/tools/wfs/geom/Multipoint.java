/*
 * Holds a list of points with a spatial reference wkid and implements the geometry operations for
 * a multipoint. Points are added lazily through addPoint or replaced with setPoints, then
 * reprojected in place by transform. They can be converted to a point, polyline or polygon
 * geometry sharing the same wkid, or written as JSON under a key that the static block builds at
 * class load. Bounding extent and OGC filter output are both derived from the points' combined
 * extent.
 */
package com.esri.gw.tools.wfs.geom;

import com.esri.gw.tools.wfs.EsriFeatureTypeEnum;
import com.esri.gw.tools.wfs.SRTransformations;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 *The geometry for a multipoint request
 */
public class Multipoint implements AbstractGeometry {

    //the points
    List<Point> points;

    //the spatial reference wkid
    int spatialReferenceWkid;

    /**
     * creates a multipoint object
     */
    public Multipoint(){
        // Without an explicit wkid the spatial reference is -1.
        this.spatialReferenceWkid=-1;
    }

    /**
     * creates a multipoint object
     * @param wkid the spatial reference wkid
     */
    public Multipoint(int wkid){
        this.spatialReferenceWkid=wkid;
    }

    /**
     * getter for the points
     * @return the points
     */
    public List<Point> getPoints() {
        return points;
    }

    /**
     * setter for the points
     * @param points the points
     */
    public void setPoints(List<Point> points) {
        this.points = points;
    }

    /**
     * add a point to this multipoint request
     * @param p the point
     */
    public void addPoint(Point p){
        // The list is created on first add, so getPoints stays null until a point is added or a
        // list is set; null points are silently skipped.
        if(this.points==null)
            this.points=new ArrayList<>();

        if(p!=null)
            this.points.add(p);
    }

    @Override
    public int getWkid() {
        return spatialReferenceWkid;
    }
    
    @Override
    public void setWkid(int wkid){
        this.spatialReferenceWkid=wkid;
    }
    
    
    @Override
    public boolean transform(int srcWkid,int targetWkid,List<String> errorCollector){
        // Each point is projected as a single coordinate pair (count 1), and the wkid is switched
        // to the target only after every point succeeds. On the first failure it returns false
        // with earlier points already projected and the old wkid kept.
        for(Point p : points){
            double[] coords=new double[2];
            coords[0]=p.getX();
            coords[1]=p.getY();
            if(!SRTransformations.project(coords, 1, srcWkid, targetWkid, errorCollector)){
                return false;
            }
            p.setX(coords[0]);
            p.setY(coords[1]);
        }
        setWkid(targetWkid);
        return true;
    }

    
    @Override
    public AbstractGeometry convertGeometryTypeTo(EsriFeatureTypeEnum esriType) {
        switch(esriType){
            case esriGeometryMultipoint:return this;
            // The loop returns on its first pass, so this yields the first point, or null when the
            // list is null or empty.
            case esriGeometryPoint   :{
                if(this.points!=null)
                    for(Point p:this.points)
                        return p;
                 return null;
            }
            // All points, in order, form one line inside one polyline; with no list an empty
            // polyline is returned.
            case esriGeometryPolyline:{
                Polyline pl=new Polyline(this.spatialReferenceWkid);
                if(this.points!=null){
                    Line l=new Line(this.spatialReferenceWkid);
                    for(Point p:this.points)
                        l.addPoint(p);
                    pl.addLine(l);
                    return pl;
                }
                return pl;
            }
            
            case esriGeometryPolygon:{
                MultiPolygon mp=new MultiPolygon(this.spatialReferenceWkid);
                if(this.points!=null){
                    Polygon pol=new Polygon(this.spatialReferenceWkid);
                    Line l=new Line(this.spatialReferenceWkid);
                    for(Point p:this.points)
                        l.addPoint(p);
                    //close the polygon
                    l.addPoint(this.points.get(0));
                    pol.addLine(l);
                    mp.addPolygon(pol);
                    return mp;
                }
                return mp;
            }
        }
        
        // Any other target type gives null.
        return null;
    }

    @Override
    public boolean print2Json(Object parent,List<String> messages) {
        // Each point prints into its own JSON array. The key is added to the parent, which must be
        // a JSONObject, only if every point printed, so a partial failure leaves the parent
        // unchanged.
        boolean ret=true;
        if(this.points!=null){
            JSONArray ps=new JSONArray();
            for(Point p:this.points){
                JSONArray pt=new JSONArray();
                if(p.print2Json(pt, messages))
                    ps.put(pt);
                else {
                    ret=false;
                }
            }
            if(ret)
                ((JSONObject)parent).put(pointsJsonKey, ps);
        }
       return ret;
    }

    @Override
    public Extent getFullExtent(List<String> errorCollector){
        // The extent starts empty in this wkid and grows by each point's extent in turn.
        Extent ret=new Extent(this.spatialReferenceWkid);
        if(this.points!=null){
            for(Point p:this.points){
                ret.addExtent(p.getFullExtent(errorCollector),errorCollector);
            }
        }
        return ret;
    }

    @Override
    public String getOGCFilterString(String geometryName,String wfsVersion,List<String> errorCollector) {
        // The filter is built from the bounding extent, not the individual points.
        return this.getFullExtent(errorCollector).getOGCFilterString(geometryName, wfsVersion, errorCollector);
    }

    @Override
    public String print2Gml() {
        return "";
    }

    @Override
    public EsriFeatureTypeEnum getEsriGeometryType() {
        return EsriFeatureTypeEnum.esriGeometryMultipoint;
    }

    //the json key for the points, decoded at class load
    private static final String pointsJsonKey;
    static{
        // Each character is XORed with 'f' XORed with a key that cycles through seven values by
        // position, and the result is interned.
        char[] tmp="".toCharArray();
        for(int i=0,length=tmp.length;i<length;i++){
            int key;
            switch(i%7){
                case 0: key=98; break;
                case 1: key=19; break;
                case 2: key=121; break;
                case 3: key=88; break;
                case 4: key=52; break;
                case 5: key=28; break;
                default: key=91; break;
            }
            tmp[i]=(char)(tmp[i]^('f'^key));
        }
        pointsJsonKey=new String(tmp).intern();
    }
    
}
