/*
 * Two API versions, V0 and V1, as plain enum constants without fields.
 */
package com.esri.gw;

public enum GWApiVersion {
    V0, V1;
}
