/*
 * Declares an empty class without fields or methods.
 */
package com.esri.gw.data;

public class GWUserCount {
}
