/*
 * Holds one audit record: an id and its type, a creation time, orgId, owner, IP, actor, action,
 * request, request id and a data string. Each field has a getter and a setter. Setters return
 * this, so a record can be built in one chained expression, and none of them checks its argument,
 * so a null passes straight through to the field.
 */
package com.esri.gw.data;

import java.util.Date;

public class GWAuditEvent {

  private String id;
  private String idType;
  /**
   * created is a mutable java.util.Date, and both setCreated and getCreated pass the same
   * reference along without copying it, so changing that Date elsewhere changes this record.
   */
  private Date created;
  private String orgId;
  private String owner;
  private String ip;
  private String actor;
  private String action;
  private String request;
  private String reqId;
  private String data;

  public String getId() {
    return id;
  }

  public String getIdType() {
    return idType;
  }

  public Date getCreated() {
    return created;
  }

  public String getOrgId() {
    return orgId;
  }

  public String getOwner() {
    return owner;
  }

  public String getIp() {
    return ip;
  }

  public String getActor() {
    return actor;
  }

  public String getAction() {
    return action;
  }

  public String getRequest() {
    return request;
  }

  public String getReqId() {
    return reqId;
  }

  public String getData() {
    return data;
  }

  /**
   * Setters may be called in any order and any number of times; each one overwrites only its own
   * field, so the last call wins.
   */
  public GWAuditEvent setId(String id) {
    this.id = id;
    return this;
  }

  public GWAuditEvent setIdType(String idType) {
    this.idType = idType;
    return this;
  }

  public GWAuditEvent setOrgId(String orgId) {
    this.orgId = orgId;
    return this;
  }

  public GWAuditEvent setOwner(String owner) {
    this.owner = owner;
    return this;
  }

  public GWAuditEvent setActor(String actor) {
    this.actor = actor;
    return this;
  }

  public GWAuditEvent setIp(String ip) {
    this.ip = ip;
    return this;
  }

  public GWAuditEvent setAction(String action) {
    this.action = action;
    return this;
  }

  public GWAuditEvent setRequest(String request) {
    this.request = request;
    return this;
  }

  public GWAuditEvent setReqId(String reqId) {
    this.reqId = reqId;
    return this;
  }

  public GWAuditEvent setData(String data) {
    this.data = data;
    return this;
  }

  public GWAuditEvent setCreated(Date created) {
    this.created = created;
    return this;
  }
}
