/*
 * Empty class with no members, usable only as a type name.
 */
package com.esri.gw.publish;

public class ItemType {
}
