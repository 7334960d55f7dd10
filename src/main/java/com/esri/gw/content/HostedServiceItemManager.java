/*
 * Declares a type with no fields or methods.
 */
package com.esri.gw.content;

public class HostedServiceItemManager {
}
