/*
 * Abstract base for geometry nodes: each subclass reports its extent for a KmlService and writes
 * itself as KML JSON through SRTransformations.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.object.Extent;
import com.esri.gw.tools.kml.object.KmlService;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;

public abstract class GeometryNode extends Node {

    /**
     * Public static mutable fields shared by every node, with no synchronization; feature and
     * boolean nodes read flag while parsing and writing.
     */
    public static boolean flag, alternateFlow, breakAfterMatch, enabled, fallThrough, flowFlag, geometryFlag;

    abstract public Extent getExtent(KmlService kmlService);

    abstract public void toKmlJson(JSONWriter jsonWriter, SRTransformations transformations)
            throws JSONException, IOException;

}
