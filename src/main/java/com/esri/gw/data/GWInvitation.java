/*
 * Describes an invitation: an id, a target type and target id, a username or email, the invitation
 * type, validate-email, must-approve and accepted flags, expiry and acceptance dates, two role
 * fields and the sender's username. Three nested enums give the allowed values: type user or
 * email, target account or group, and role group_member or group_admin. Setters return this for
 * chaining and store whatever they are given. Nothing ties the fields together, so setting type to
 * email neither fills email nor clears username.
 */
package com.esri.gw.data;

import com.esri.gw.data.GWInvitation.GWInvitationRole;
import com.esri.gw.data.GWInvitation.GWInvitationTargetType;
import com.esri.gw.data.GWInvitation.GWInvitationType;
import java.util.Date;

public class GWInvitation {

  private String id;
  private GWInvitationTargetType targetType;
  private String targetId;
  private String username;
  private GWInvitationType type;
  /**
   * validateEmail defaults to false, and the class offers only a getter for it.
   */
  private boolean validateEmail;
  private String email;
  private Date expiration;
  private boolean mustApprove;
  private boolean accepted;
  /**
   * userRole and role are separate fields: role takes the nested GWInvitationRole values, while
   * userRole holds a GWUserRole, and setting one leaves the other unchanged.
   */
  private GWUserRole userRole;
  private GWInvitationRole role;
  private Date dateAccepted;
  private String fromUsername;

  public String getId() {
    return id;
  }

  public GWInvitationTargetType getTargetType() {
    return targetType;
  }

  public String getTargetId() {
    return targetId;
  }

  public String getUsername() {
    return username;
  }

  public GWInvitationType getType() {
    return type;
  }

  public boolean isValidateEmail() {
    return validateEmail;
  }

  public String getEmail() {
    return email;
  }

  public GWInvitation setId(String id) {
    this.id = id;
    return this;
  }

  public GWInvitation setTargetId(String targetId) {
    this.targetId = targetId;
    return this;
  }

  public GWInvitation setUsername(String username) {
    this.username = username;
    return this;
  }

  public GWInvitation setExpiration(Date expiration) {
    this.expiration = expiration;
    return this;
  }

  public GWInvitation setMustApprove(boolean mustApprove) {
    this.mustApprove = mustApprove;
    return this;
  }

  public boolean isMustApprove() {
    return mustApprove;
  }

  public boolean isAccepted() {
    return accepted;
  }

  public GWUserRole getUserRole() {
    return userRole;
  }

  public GWInvitationRole getRole() {
    return role;
  }

  public GWInvitation setDateAccepted(Date dateAccepted) {
    this.dateAccepted = dateAccepted;
    return this;
  }

  /**
   * setAccepted and setDateAccepted are independent: marking an invitation accepted does not fill
   * dateAccepted, so each must be set on its own.
   */
  public GWInvitation setAccepted(boolean accepted) {
    this.accepted = accepted;
    return this;
  }

  public GWInvitation setType(GWInvitationType type) {
    this.type = type;
    return this;
  }

  public GWInvitation setFromUsername(String fromUsername) {
    this.fromUsername = fromUsername;
    return this;
  }

  public GWInvitation setRole(GWInvitationRole role) {
    this.role = role;
    return this;
  }

  public GWInvitation setUserRole(GWUserRole userRole) {
    this.userRole = userRole;
    return this;
  }

  public GWInvitation setTargetType(GWInvitationTargetType targetType) {
    this.targetType = targetType;
    return this;
  }

  public GWInvitation setEmail(String email) {
    this.email = email;
    return this;
  }

  public String getFromUsername() {
    return fromUsername;
  }

  public Date getExpiration() {
    return expiration;
  }

  public Date getDateAccepted() {
    return dateAccepted;
  }

  /**
   * The constants in these nested enums are lower case, so name() and valueOf use those exact
   * spellings; for example, valueOf("email") matches but valueOf("EMAIL") throws
   * IllegalArgumentException.
   */
  public enum GWInvitationType {
    user, email
  }

  public enum GWInvitationTargetType {
    account, group
  }

  public enum GWInvitationRole {
    group_member, group_admin
  }
}
