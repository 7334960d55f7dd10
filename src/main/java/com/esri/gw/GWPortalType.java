/*
 * Two portal kinds, ONLINE and ONPREMISES, with no fields or methods.
 */
package com.esri.gw;

public enum GWPortalType {
    ONLINE, ONPREMISES;
}
