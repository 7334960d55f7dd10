/*
 * Declares an abstract class with no members, usable only as a base class.
 */
package com.esri.gw.collaboration;

public abstract class AbstractPeerClient {
}
