package com.esri.gw.index.common;

/**
 * Which value of a multi-valued field a sort uses.
 */
public enum SortModeType {
	MIN, MAX, SUM, AVG, MEDIAN
}
