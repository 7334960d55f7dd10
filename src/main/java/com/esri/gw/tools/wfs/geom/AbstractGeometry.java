/*
 * Declares what each geometry read from a WFS or feature service response offers: a WKID,
 * reprojection and type conversion, and output as JSON, GML or OGC filter text, plus its extent.
 */
package com.esri.gw.tools.wfs.geom;

import com.esri.gw.tools.wfs.EsriFeatureTypeEnum;

import java.util.List;

/**
 * A geometry read from a WFS or feature service response.
 */
public interface AbstractGeometry {

    int getWkid();

    void setWkid(int wkid);

    boolean transform(int sourceWKID, int targetWKID, List<String> errorMessages);

    AbstractGeometry convertGeometryTypeTo(EsriFeatureTypeEnum target);

    boolean print2Json(Object jsonContainer, List<String> errorMessages);

    String getOGCFilterString(String filterField, String wfsVersion, List<String> errorMessages);

    String print2Gml();

    EsriFeatureTypeEnum getEsriGeometryType();

    Extent getFullExtent(List<String> errorMessages);
}
