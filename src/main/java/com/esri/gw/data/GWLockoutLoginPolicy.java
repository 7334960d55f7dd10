/*
 * Declares a class with an empty body.
 */
package com.esri.gw.data;

public class GWLockoutLoginPolicy {
}
