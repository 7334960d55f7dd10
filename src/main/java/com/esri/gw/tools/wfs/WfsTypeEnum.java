/*
 * Lists the attribute types a WFS feature type can declare: the object id and simple XML schema
 * values first, then GML geometry property types.
 */
package com.esri.gw.tools.wfs;

/**
 * Attribute types of a WFS feature type (XML schema and GML property types).
 */
public enum WfsTypeEnum {
    esriFieldTypeOID, attrBoolean, attrInt, attrDecimal, attrDouble, attrAnyURI, attrString, attrDate, attrShort, attrDateTime, attrLong,
    /**
     * From here on each constant names a GML geometry property type, with gmlUnknown last.
     */
    gmlPointPropertyType, gmlBoxPropertyType, gmlPolygonPropertyType, gmlLineStringPropertyType, gmlLinearRingPropertyType,
    gmlMultiPointPropertyType, gmlMultiPolygonPropertyType, gmlMultiLineStringPropertyType, gmlMultiSurfacePropertyType,
    gmlGeometryPropertyType, gmlSurfacePropertyType, gmlCurvePropertyType, gmlMultiCurvePropertyType, gmlGeometryAssociationType,
    gmlGeometryCollectionPropertyType, gmlMultiGeometryPropertyType, gmlUnknown
}
