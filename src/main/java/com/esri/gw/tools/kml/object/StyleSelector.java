package com.esri.gw.tools.kml.object;

/**
 * Base of the style definitions a feature or document holds (Style, StyleMap).
 */
public abstract class StyleSelector extends KmlObject {
}
