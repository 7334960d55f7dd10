package com.esri.gw.tools.wfs;

import java.util.List;

/**
 * A filter that WfsConnect sends with a GetFeature request, written as OGC
 * filter XML.
 */
public interface OGCFilter {

    String toOGCFilterString(List<String> errorMessages) throws WfsException;
}
