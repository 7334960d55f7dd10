/*
 * Declares a public class with no fields or methods of its own.
 */
package com.esri.gw.collaboration;

public class FeatureServiceReplicaInfo {
}
