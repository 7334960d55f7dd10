package com.esri.gw.data;

import java.util.Date;

/**
 * data object for a relationship between two items
 */
public class GWRelationship {
	protected String id;
	protected String originItemId;
	protected String destinationItemId;
	protected String relationshipType;
	protected String owner;
	protected Date created;
	/**
	 * the relationship id
	 * @return id as the relationship id
	 */
	public String getId() {
		return id;
	}
	/**
	 * the relationship id
	 * @param id as the relationship id
	 * @return relationship
	 */
	public GWRelationship setId(String id) {
		this.id = id;
		return this;
	}
	/**
	 * get originItemId
	 * @return originItemId
	 */
	public String getOriginItemId() {
		return originItemId;
	}
	/**
	 * set originItemId
	 * @param originItemId as the origin item id
	 * @return relationship
	 */
	public GWRelationship setOriginItemId(String originItemId) {
		this.originItemId = originItemId;
		return this;
	}
	/**
	 * get destinationItemId
	 * @return destinationItemId
	 */
	public String getDestinationItemId() {
		return destinationItemId;
	}
	/**
	 * set destinationItemId
	 * @param destinationItemId as the destination item id
	 * @return relationship
	 */
	public GWRelationship setDestinationItemId(String destinationItemId) {
		this.destinationItemId = destinationItemId;
		return this;
	}
	/**
	 * get relationshipType
	 * @return relationshipType
	 */
	public String getRelationshipType() {
		return relationshipType;
	}
	/**
	 * set relationshipType
	 * @param relationshipType as the relationship type
	 * @return relationship
	 */
	public GWRelationship setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
		return this;
	}
	/**
	 * get owner
	 * @return owner
	 */
	public String getOwner() {
		return owner;
	}
	/**
	 * set owner
	 * @param owner as the username
	 * @return relationship
	 */
	public GWRelationship setOwner(String owner) {
		this.owner = owner;
		return this;
	}
	/**
	 * get created
	 * @return created
	 */
	public Date getCreated() {
		return created;
	}
	
	public GWRelationship setCreated(Date created) {
		this.created = created;
		return this;
	}
}
