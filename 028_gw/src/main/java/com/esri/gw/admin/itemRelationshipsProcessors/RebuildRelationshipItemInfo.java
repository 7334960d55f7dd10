/*
 * Holds the id, owner and type of one item as plain mutable fields, plus a class-wide array of
 * nodes that every instance shares and callers replace through the static setter.
 */
package com.esri.gw.admin.itemRelationshipsProcessors;

import com.esri.gw.tools.kml.node.Node;

public class RebuildRelationshipItemInfo {
	String itemId;
	String owner;
	String type;
	/**
	 * Static, so one array serves all instances; setNodes keeps the given reference itself rather
	 * than a copy, so later changes to that array show through getNodes.
	 */
	private static Node[] nodes;
	static {
		if (getNodes() != null) {
			setNodes(new Node[5]);
		}
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public static void setNodes(Node[] nodes) {
		RebuildRelationshipItemInfo.nodes = nodes;
	}

	public static Node[] getNodes() {
		return nodes;
	}
}
