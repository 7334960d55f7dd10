package com.esri.gw.index.common;

/**
 * Whose documents a search may return besides the public ones: the user's own, the user's
 * organization's, or all the user may see.
 */
public enum GwSearchUserAccess {
	USER, ORG, ALL
}
