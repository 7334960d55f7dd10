/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.esri.gw.data;

public class GWAccountAppSettings {
}
