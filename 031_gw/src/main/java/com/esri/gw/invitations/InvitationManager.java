/*
 * Creates, looks up, accepts, approves and deletes invitations that add a person to a group or an
 * account, keeping each invitation as a GWInvitation record in the GWDatabase. The create methods
 * fill an invitation, store it and, for the email kinds, fill a message from a template and send
 * it through EmailManager. If sending fails, they delete the stored record. Accepting checks that
 * the user fits the invitation, then either marks it accepted to wait for approval or approves it
 * at once. Approving adds the user through GWAccounts or GWCommunity and then deletes the record.
 * The database, accounts, community and email collaborators are set through setters and must all
 * be set before these methods run.
 */
package com.esri.gw.invitations;

import com.esri.gw.GWException;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWGroupMemberType;
import com.esri.gw.data.GWInvitation;
import com.esri.gw.data.GWInvitation.GWInvitationRole;
import com.esri.gw.data.GWInvitation.GWInvitationTargetType;
import com.esri.gw.data.GWInvitation.GWInvitationType;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.notification.EmailManager;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Holds no invitation state of its own: all invitation data is read from and written to the
 * database on each call, so one instance can serve many invitations.
 */
public class InvitationManager {

  /**
   * Store for invitations, users, groups and accounts; every public method except
   * getExpirationDate and the accessors calls it.
   */
  protected GWDatabase database;
  /**
   * Used only when approving an account invitation, to add the user to the account.
   */
  protected GWAccounts accounts;
  /**
   * Used only when approving a group invitation, to add the user as an admin or a plain member.
   */
  protected GWCommunity community;
  /**
   * Sends the invitation messages built by the three email-based create methods.
   */
  protected EmailManager emailManager;
  /**
   * Upper limit in minutes for an invitation's lifetime; getExpirationDate clamps to it, so the
   * default 20160 caps an invitation at 14 days.
   */
  protected int maxExpiration = 20160; // minutes

  // message texts, stored XOR-encoded and decoded once when the class loads
  private static final String[] STRINGS = {
    decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""), decode("")
  };

  /**
   * Turns each entry of STRINGS into its text by XOR-ing every character with a key picked from a
   * five-key cycle based on the character's index; the input's length is kept.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key repeats every five characters, so indexes 0, 5, 10 use the first key, indexes 1,
      // 6, 11 the second, and so on.
      switch (i % 5) {
        case 0: key = 101; break;
        case 1: key = 79; break;
        case 2: key = 99; break;
        case 3: key = 95; break;
        default: key = 26; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interned so each decoded entry shares one String instance with any equal literal.
    return new String(chars).intern();
  }

/**
 * Generate a GROUP invitation look up for a specific user.
 * 
 * @param group GWGroup
 * @param owner String
 * @param username String
 * @param role GWInvitationRole
 * @param mustApprove boolean
 * @param expiration int
 * @return null
 */
  public String createGroupInvitationByUser(GWGroup group, String owner, String username, GWInvitationRole role, boolean mustApprove, int expiration) {
      String invitationId = null;
      // Returns null in every path, so callers cannot get the id of a user invitation from this
      // method.
      String groupId = group.getGroupId();
      try {
        // Only one invitation per user and group: if one already exists, nothing is created and no
        // error is raised.
        if (database.getInvitationByUserAndTarget(username,groupId) == null) {
          // Users who already have any membership type other than none in the group are skipped
          // silently.
          if (database.getGroupMemberType(group.getGroupId(), username) == GWGroupMemberType.none) {
            String uniqueId = GWUtil.getUniqueId("");
            GWInvitation invitation = new GWInvitation();
            invitation
              .setType(GWInvitationType.user)
              .setTargetType(GWInvitationTargetType.group)
              ;
            invitation
              .setId(uniqueId)
              .setFromUsername(owner)
              ;
            invitation
              .setTargetId(groupId)
              .setRole(role)
              ;
            invitation
              .setUsername(username)
              .setMustApprove(mustApprove)
              ;
            // Expiration is in minutes from now and is clamped by getExpirationDate, so a negative
            // or too large value becomes maxExpiration.
            Date expDate = getExpirationDate(expiration);
            invitation.setExpiration(expDate);    
            database.createInvitation(invitation);
          }
        }
      } catch (Exception e) {
        // Any failure, from the lookups or the insert, is wrapped in a GWException whose message
        // names the username and group id.
        throw new GWException(STRINGS[0]+username+STRINGS[3]+groupId,e);
      }
      return invitationId; 
  }
  
/**
 * Generate a GROUP invitation look up for a specific user by email.
 * 
 * @param group GWGroup
 * @param owner String
 * @param email String
 * @param role GWInvitationRole
 * @param subject String
 * @param text String
 * @param html String
 * @param mustApprove boolean
 * @param expiration int
 * @return String which is the invitation ID
 */
  public String createGroupInvitationByEmail(GWGroup group, String owner, String email, GWInvitationRole role
                                           , String subject, String text, String html
                                           , boolean mustApprove, int expiration) {
    // Unlike the by-user version, no check is made for an existing invitation or membership, so
    // each call stores a new invitation with a fresh id.
    String invitationId = null;
    String groupId = group.getGroupId();
    GWInvitation invitation = null;
    try {
      invitationId = GWUtil.getUniqueId("");
      invitation = new GWInvitation();
      invitation
        .setType(GWInvitationType.email)
        .setTargetType(GWInvitationTargetType.group)
        ;
      invitation
        .setId(invitationId)
        .setFromUsername(owner)
        .setEmail(email)
        ;                                     
      invitation
        .setTargetId(group.getGroupId())
        .setRole(role)
        ;
      invitation
        .setMustApprove(mustApprove)
        ;
      Date expDate = getExpirationDate(expiration);
      invitation.setExpiration(expDate);    
      // The record is stored before the message is built, so the id put into the text always
      // refers to a saved invitation.
      database.createInvitation(invitation);

      // The owner is looked up to fill the sender fields of the template and is passed as the
      // sender to sendEmail.
      GWUser owningUser = database.getUser(owner);
      // A null subject falls back to a fixed entry of STRINGS; an empty subject is kept as given.
      if (subject == null) subject = STRINGS[7];
      // Each replace swaps every occurrence of one STRINGS entry for a value: the invitation id,
      // the group title, the owner's full name and the owner's username, in that order.
      if (!GWUtil.isEmpty(text)) {
        text = text.replace(STRINGS[5],invitationId);
        text = text.replace(STRINGS[4],group.getTitle());
        text = text.replace(STRINGS[2],owningUser.getFullName());
        text = text.replace(STRINGS[6],owningUser.getUsername());
      }
      if (!GWUtil.isEmpty(html)) {
        html = html.replace(STRINGS[5],invitationId);
        html = html.replace(STRINGS[4],group.getTitle());
        html = html.replace(STRINGS[2],owningUser.getFullName());
        html = html.replace(STRINGS[6],owningUser.getUsername());
      }
      // Sending happens last, so a send failure lands in the catch below with the invitation
      // already stored.
      emailManager.sendEmail(owningUser,email,subject,text,html);
 
    } catch (Exception e) {
      // invitation is non-null once construction began, so a failure at any later step removes the
      // stored record and no unsent invitation is left behind.
      if (invitation != null) {
        // delete the invitation if it was created for an invite that could not be sent
        database.deleteInvitation(invitation.getId());
      }                                                 
      throw new GWException(STRINGS[0]+email+STRINGS[3]+groupId,e);
    }
    return invitationId; 
  }

  /**
   * This creates a ACCOUNT user invitation.
   * @param account GWAccount
   * @param owner String
   * @param user GWUser
   * @param role GWUserRole
   * @param expiration int
   */
  public void createAccountInvitationByUser(GWAccount account, String owner, GWUser user, GWUserRole role, boolean mustApprove, int expiration) {
    // Creates an invitation to an account for an existing user; nothing is emailed and nothing is
    // returned.
    String invitationId;
    try {
      // A null user, or a user who already has an account id, leads to no invitation and no error.
      if ((user != null) && (user.getAccountId() == null)) {
        // The site_admin role can never be granted by invitation; the call returns without
        // creating anything.
        if (role == GWUserRole.site_admin) return;
        invitationId = GWUtil.getUniqueId("");
        GWInvitation invitation = new GWInvitation();
        invitation
          .setType(GWInvitationType.user)
          .setTargetType(GWInvitationTargetType.account)
          ;
        invitation
          .setId(invitationId)
          .setFromUsername(owner)
          .setEmail(user.getEmail())
          ;
        invitation
          .setTargetId(account.getId())
          .setUserRole(role)
          ;
        invitation
          .setUsername(user.getUsername())
          .setMustApprove(mustApprove)
          ;
        Date expDate = getExpirationDate(expiration);
        invitation.setExpiration(expDate);    
        database.createInvitation(invitation);
      } 
    } catch (Exception e) {
      // The message is built from the user's username and the account's id.
      throw new GWException(STRINGS[0]+user.getUsername()+STRINGS[1]+account.getId(),e);
    }
  }
/**
 * Generate an ACCOUNT invitation.
 * 
 * @param account GWAccount
 * @param owner String
 * @param username String
 * @param role GWUserRole
 * @param mustApprove boolean
 * @param expiration int
 */
  public void createAccountInvitationByUser(GWAccount account, String owner, String username, GWUserRole role, boolean mustApprove, int expiration) {
    // Looks the user up by name and delegates to the GWUser version; a null username does nothing.
    GWUser user = null;
    if (username != null) {
      user = database.getUser(username);
      if (user == null) {
        // An unknown username fails here, before any invitation is built.
        throw new GWException(STRINGS[8]);
      } else {
        createAccountInvitationByUser(account,owner,user,role,mustApprove,expiration);        
      }  
    }          
  }
  /**
   * This creates an ACCOUNT email invitation for new user.
   * @param account GWAccount
   * @param owner String
   * @param email String
   * @param role GWUserRole
   * @param subject String
   * @param text String
   * @param html String
   * @param mustApprove boolean
   * @param expiration int
   * @return String
   */
  public String createAccountInvitationByEmail(GWAccount account, String owner, String email, GWUserRole role
                                              , String subject, String text, String html
                                              , boolean mustApprove, int expiration) {
    String invitationId = null;
    GWInvitation invitation = null;
    try {
      // As with the other account methods, a site_admin role returns null without creating or
      // sending anything.
      if (role == GWUserRole.site_admin) return null;                                           
      invitationId = GWUtil.getUniqueId("");
      invitation = new GWInvitation();
      invitation
        .setType(GWInvitationType.email)
        .setTargetType(GWInvitationTargetType.account)
        ;
      invitation
        .setId(invitationId)
        .setFromUsername(owner)
        .setEmail(email)
        ;
      invitation
        .setTargetId(account.getId())
        .setUserRole(role)
        ;
      invitation
        .setMustApprove(mustApprove)
        ;
      Date expDate = getExpirationDate(expiration);
      invitation.setExpiration(expDate);    
      database.createInvitation(invitation);

      GWUser owningUser = database.getUser(owner);
      if (subject == null) subject = STRINGS[7];
      if (!GWUtil.isEmpty(text)) {
        text = text.replace(STRINGS[5],invitationId);
        // Two different STRINGS entries, 13 and 14, are both replaced with the account name, so
        // either one in a template gets the name.
        text = text.replace(STRINGS[13],account.getName());
        text = text.replace(STRINGS[14],account.getName());
        text = text.replace(STRINGS[2],owningUser.getFullName());
        text = text.replace(STRINGS[6],owningUser.getUsername());
      }
      if (!GWUtil.isEmpty(html)) {
        html = html.replace(STRINGS[5],invitationId);
        html = html.replace(STRINGS[13],account.getName());
        html = html.replace(STRINGS[14],account.getName());
        html = html.replace(STRINGS[2],owningUser.getFullName());
        html = html.replace(STRINGS[6],owningUser.getUsername());
      }
      emailManager.sendEmail(owningUser,email,subject,text,html);

    } catch (Exception e) {
      if (invitation != null) {
        // delete the invitation if it was created for an invite that could not be sent
        database.deleteInvitation(invitation.getId());
      }                                                 
      // The message uses a different leading entry, STRINGS[19], than the other create methods,
      // followed by the email and account id.
      throw new GWException(STRINGS[19]+email+STRINGS[1]+account.getId(),e);
    }
    return invitationId;
  }


/**
 * Generate an ACCOUNT invitation for user that wants to create a new account.
 * 
 * @param account GWAccount
 * @param owner String
 * @param id String
 * @param user GWUser
 * @param role GWUserRole
 * @param mustApprove boolean
 * @param expiration int
 * @return String which is the invitation ID
 */
  public String createAccountInvitationForUserByEmail(GWAccount account, String owner, String id, GWUser user, GWUserRole role
                                                     , String subject, String text, String html
                                                     , boolean mustApprove, int expiration) {
    String invitationId = null;
    GWInvitation invitation = null;
    try {
      if (role == GWUserRole.site_admin) return null; 
      // A caller-supplied id is used as the invitation id; only a null id makes a new unique one.
      invitationId = (id != null) ? id : GWUtil.getUniqueId("");                                           
      invitation = new GWInvitation();
      invitation
        .setType(GWInvitationType.user)
        .setTargetType(GWInvitationTargetType.account)
        ;
      invitation
        .setId(invitationId)
        .setFromUsername(owner)
        .setEmail(user.getEmail())
        ;
      invitation
        .setTargetId(account.getId())
        .setUserRole(role)
        ;
      invitation
        .setUsername(user.getUsername())
        .setMustApprove(mustApprove)
        ;
      Date expDate = getExpirationDate(expiration);
      invitation.setExpiration(expDate);    
      database.createInvitation(invitation);

      GWUser owningUser = database.getUser(owner);
      if (subject == null) subject = STRINGS[7];
      if (!GWUtil.isEmpty(text)) {
        text = text.replace(STRINGS[5],invitationId);
        text = text.replace(STRINGS[13],account.getName());
        text = text.replace(STRINGS[14],account.getName());
        text = text.replace(STRINGS[2],owningUser.getFullName());
        text = text.replace(STRINGS[6],owningUser.getUsername());
        // Unlike the other templates, this one also fills in the invited user's username and full
        // name.
        text = text.replace(STRINGS[15],user.getUsername());
        text = text.replace(STRINGS[16],user.getFullName());
      }
      if (!GWUtil.isEmpty(html)) {
        html = html.replace(STRINGS[5],invitationId);
        html = html.replace(STRINGS[13],account.getName());
        html = html.replace(STRINGS[14],account.getName());
        html = html.replace(STRINGS[2],owningUser.getFullName());
        html = html.replace(STRINGS[6],owningUser.getUsername());
        html = html.replace(STRINGS[15],user.getUsername());
        html = html.replace(STRINGS[16],user.getFullName());
      }
      // The message goes to the invited user's stored email rather than to an address passed in.
      emailManager.sendEmail(owningUser,user.getEmail(),subject,text,html);

    } catch (Exception e) {
      if (invitation != null) {
        // delete the invitation if it was created for an invite that could not be sent
        database.deleteInvitation(invitation.getId());
      }                                                 
      // A null user reaches this line through a NullPointerException in the try block, and
      // building the message then throws another NullPointerException that replaces the
      // GWException.
      throw new GWException(STRINGS[0]+user.getUsername()+STRINGS[1]+account.getId(),e);
    }
    return invitationId;  
  }
  
/**
 * This returns all invitations for a given user.
 * 
 * @param username String
 * @param start int
 * @param num int
 * @return List of type GWInvitation
 */
  public List<GWInvitation> getInvitationsToUser(String username, int start, int num) {
    // start and num are passed through unchanged for paging; expired invitations are not cleaned
    // first here.
    return database.getInvitationsToUser(username,start,num);
  }
  
  public GWInvitation getInvitationByUserAndTarget(String username, String targetId) {
    // Returns whatever invitation the database holds for this user and target, or null if it has
    // none.
    return database.getInvitationByUserAndTarget(username,targetId);  
  }

/**
 * This returns a GWInvitation for a given id.
 * 
 * @param invitationId String
 * @return GWInvitation
 */
  public GWInvitation getInvitation(String invitationId) {
    return database.getInvitation(invitationId);
  }

  public List<GWInvitation> getInvitationsForTarget(String targetId, GWInvitationTargetType targetType, int start, int num, String sortOrder, boolean desc) {
    // Expired invitations are removed before the query, so the page and the count below never
    // include them.
    database.cleanExpiredInvitations();
    return database.getInvitationsForTarget(targetId,targetType,start,num,sortOrder,desc);
  }
  
  public int getNumInvitationsForTarget(String targetId, GWInvitationTargetType targetType) {
    // The count uses the same cleanup as the listing, so it matches what getInvitationsForTarget
    // can page through.
    database.cleanExpiredInvitations();
    return database.getNumInvitationsForTarget(targetId,targetType);
  }
  /*
   * This approves an existing invitation and adds the user.
   */
  public void approveInvitation(GWInvitation invitation) {
    // An invitation that needs approval can only be approved after acceptInvitation has marked it
    // accepted.
    if (invitation.isMustApprove() && !invitation.isAccepted()) {
      throw new GWException(STRINGS[18]);
    }
    List<String> added;
    switch (invitation.getTargetType()) {
      case account:
        GWAccount account = database.getAccount(invitation.getTargetId());
        // The username comes from the invitation; for email invitations acceptInvitation sets it
        // before calling here.
        accounts.addUser(account,invitation.getUsername(),invitation.getUserRole());
        break;
      case group:
        GWGroup group = database.getGroup(invitation.getTargetId());
        added = null;
        // A group_admin role puts the user in the first list passed to addUsers, and any other
        // role puts them in the second list.
        if (invitation.getRole() == GWInvitationRole.group_admin) {
          added = community.addUsers(group,Arrays.asList(invitation.getUsername()),null);
        } else {
          added = community.addUsers(group,null,Arrays.asList(invitation.getUsername()));
        } 
        // If the username appears in the list returned by addUsers, a GWException with the
        // invitation id is thrown, and the record is kept because the delete below is never
        // reached.
        if (added.contains(invitation.getUsername())) {
          throw new GWException(STRINGS[17]+invitation.getId());
        }
        break;
      default:
        // For any other target type no one is added; the invitation is simply deleted.
        database.deleteInvitation(invitation.getId());
        return;
    }      
    // Deleting after a successful add means each invitation can be approved at most once.
    database.deleteInvitation(invitation.getId());
  }

  /*
   * This approves an existing invitation and adds the user.
   */
  public void approveInvitation(String invitationId) {
    // A null id is ignored; an id with no stored invitation passes null on, which fails when its
    // fields are read.
    if (invitationId != null) {
      GWInvitation invitation = database.getInvitation(invitationId);
      approveInvitation(invitation);
    }
  }

  /**
   * To accept an invitation for an email because you were not yet a user.
   * @param user GWUser
   * @param invitation GWInvitation
   */
  public void acceptInvitation(GWUser user, GWInvitation invitation) {
    // A null user or invitation makes the call a no-op.
    if ((user != null) && (invitation != null)) {
      // Accepting twice is rejected, which also stops an accepted invitation that needs approval
      // from being accepted again by someone else.
      if (invitation.isAccepted()) {
        throw new GWException(STRINGS[10]);
      }
      switch (invitation.getTargetType()) { 
        case account:
          if (invitation.getType() == GWInvitationType.email) {
            // The email match ignores case. The only way past a mismatch is a user whose provider
            // equals STRINGS[12], ignoring case, and whose email is empty.
            if (!invitation.getEmail().equalsIgnoreCase(user.getEmail())) {
              if ((user.getProvider() != null) 
                && user.getProvider().equalsIgnoreCase(STRINGS[12])
                && GWUtil.isEmpty(user.getEmail())) {
                // okay
              } else {
                throw new GWException(STRINGS[9]);
              }  
            }
          }
          // A user already tied to a different account cannot accept; a user with no account or
          // the same account passes.
          if ((user.getAccountId() != null) && (!user.getAccountId().equals(invitation.getTargetId()))) {
            throw new GWException(STRINGS[11]);            
          }  
          break;
        case group:
            // Group email invitations need an exact email match, ignoring case, with no provider
            // exception.
            if (invitation.getType() == GWInvitationType.email) {
            if (!invitation.getEmail().equalsIgnoreCase(user.getEmail())) {
              throw new GWException(STRINGS[9]);
            }
          }
          break;
      }
      // When approval is required, the record only stores who accepted and when, and
      // approveInvitation must be called later to add the user.
      if (invitation.isMustApprove()) {
        invitation.setUsername(user.getUsername());
        invitation.setDateAccepted(new Date());
        invitation.setAccepted(true);
        database.updateInvitation(invitation);
        return;
      }
      // The accepting user's username is set on the invitation before approval, since email
      // invitations are created without one.
      invitation.setUsername(user.getUsername());
      approveInvitation(invitation);  
    }
  }

  /**
   * To accept an invitation for an email because you were not yet a user.
   * @param user GWUser
   * @param invitationId String
   */
  public void acceptInvitation(GWUser user, String invitationId) {
    // Loads the invitation by id; a null id does nothing.
    if (invitationId != null) {
      GWInvitation invitation = database.getInvitation(invitationId);
      acceptInvitation(user,invitation);
    }
  }

/**
 * <p>This deletes an invitation.</P>
 * 
 * @param invitationId String
 */
  public void deleteInvitation(String invitationId) {
    // A null id does nothing; an id not found passes null to the overload below, which fails on
    // getId.
    if (invitationId != null) {
      GWInvitation invitation = database.getInvitation(invitationId);
      deleteInvitation(invitation);
    }
  }

  public void deleteInvitation(GWInvitation invitation) {
    // Deletes by the invitation's id only, so the passed object must not be null.
    database.deleteInvitation(invitation.getId());
  }
  
  public void deleteInvitationsForTarget(String targetId, GWInvitationTargetType targetType) {
    // Removes every invitation for the target, whether expired or not.
    database.deleteInvitationsForTarget(targetId,targetType);
  }

  /**
   * Returns now plus mins minutes, clamped to the range 0 to maxExpiration.
   */
  public Date getExpirationDate(int mins) {
    // Both a negative value and an overlarge one become maxExpiration. For example, -1 gives 20160
    // and 30000 gives 20160, while 30 gives now plus 30 minutes and 0 gives the current time.
    if (mins < 0) mins = maxExpiration;
    else if (mins > maxExpiration) mins = maxExpiration;
    // The calendar starts at the current time in the default time zone, and add handles rolling
    // over days and months.
    GregorianCalendar cal = new GregorianCalendar();
    cal.add(Calendar.MINUTE,mins);
    Date time = cal.getTime();
    return time; 
  }

  public GWDatabase getDatabase() {
    return database;
  }

  public void setDatabase(GWDatabase database) {
    this.database = database;
  }

  public GWAccounts getAccounts() {
    return accounts;
  }

  public void setAccounts(GWAccounts accounts) {
    this.accounts = accounts;
  }

  public GWCommunity getCommunity() {
    return community;
  }

  public void setCommunity(GWCommunity community) {
    this.community = community;
  }

  public int getMaxExpiration() {
    return maxExpiration;
  }

  public void setMaxExpiration(int maxExpiration) {
    // Changing the limit only affects invitations created afterwards, since expirations are fixed
    // when the record is stored.
    this.maxExpiration = maxExpiration;
  }

  public static boolean flag;

  public EmailManager getEmailManager() {
    return emailManager;
  }

  public void setEmailManager(EmailManager emailManager) {
    this.emailManager = emailManager;
  }
}
