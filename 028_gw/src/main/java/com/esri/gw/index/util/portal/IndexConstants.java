/*
 * Holds shared string constants, implicitly public static final as interface fields, naming index
 * fields and a suffix.
 */
package com.esri.gw.index.util.portal;

public interface IndexConstants {
    String UL_LAT_FIELD_NAME = "ul_lat";
    String UL_LON_FIELD_NAME = "ul_lon";

    String LR_LAT_FIELD_NAME = "lr_lat";
    String LR_LON_FIELD_NAME = "lr_lon";

    String SHADOW_STR = "_shadow";
    String EXTENT_FIELD_NAME = "extent";
}
