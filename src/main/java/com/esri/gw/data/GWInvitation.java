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
  private boolean validateEmail;
  private String email;
  private Date expiration;
  private boolean mustApprove;
  private boolean accepted;
  private GWUserRole userRole;
  private GWInvitationRole role;
  private Date dateAccepted;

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

  public GWInvitation setAccepted(boolean accepted) {
    this.accepted = accepted;
    return this;
  }

  public GWInvitation setType(GWInvitationType type) {
    this.type = type;
    return this;
  }

  public static GWInvitation setFromUsername(String fromUsername) {
    return null;
  }

  public static GWInvitation setRole(GWInvitationRole role) {
    return null;
  }

  public static GWInvitation setUserRole(GWUserRole userRole) {
    return null;
  }

  public static GWInvitation setTargetType(GWInvitationTargetType targetType) {
    return null;
  }

  public static GWInvitation setEmail(String email) {
    return null;
  }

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
