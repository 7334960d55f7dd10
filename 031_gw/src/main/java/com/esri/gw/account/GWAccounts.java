package com.esri.gw.account;

import com.esri.gw.HttpException;
import com.esri.gw.account.asm.AsmService;
import com.esri.gw.cache.MemoryCache;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountCostVars;
import com.esri.gw.data.GWAccountCosts;
import com.esri.gw.data.GWAccountFileResource;
import com.esri.gw.data.GWAccountQuota;
import com.esri.gw.data.GWAccountUsage;
import com.esri.gw.data.GWCustomSSLCertificate;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWGroupAccess;
import com.esri.gw.data.GWGroupMemberType;
import com.esri.gw.data.GWIDPUserSignUpMode;
import com.esri.gw.data.GWIdp;
import com.esri.gw.data.GWInvitation;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemAccess;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWListingAccount;
import com.esri.gw.data.GWOrgCapabilities;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAccess;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.data.hive.ProviderHiveInfo;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.invitations.InvitationManager;
import com.esri.gw.publish.CloudServiceManager;
import com.esri.gw.publish.DBInfo;
import com.esri.gw.publish.ServerType;
import com.esri.gw.publish.ServiceType;
import com.esri.gw.resource.Messages;
import com.esri.gw.resources.FileResourceManager;
import com.esri.gw.saml.metadata.IDPMetadata;
import com.esri.gw.saml.metadata.MetadataManager;
import com.esri.gw.search.GWSearchResult;
import com.esri.gw.search.GWSearchResults;
import com.esri.gw.security.GWSecurityManager;
import com.esri.gw.security.GWServerFederation;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.ReadWriteUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GWAccounts {

	private static final Log log = LogFactory.getLog(GWAccounts.class);
	public static final String DEFAULT_LOCALE = "";
	public static final String DEFAULT_LANGUAGE = "";
	public static final String DEFAULT_REGION = "";

	protected GWDatabase database;
	protected GWCommunity community;

	protected GWContent content;

	protected GWSecurityManager securityManager;

	protected InvitationManager invitationManager;

	protected FileResourceManager fileResourceManager;

	protected CloudServiceManager cloudServiceManager;

	protected AccountSettingsHandler accountSettingsHandler;

	protected AsmService asmService;

	protected MemoryCache cache;

	protected String customUrlBase;

	protected String portalHostname;

	protected boolean trackCredits;

	protected int largeTileCount;

	protected String portalMode;

	protected boolean portal;

	protected boolean enableTilesFromFeatures;

	protected String geoenrichUrl;
	
	protected GWServerFederation serverFederation;

	protected static JSONObject defaultProperties = null;
	protected static final String PROPERTIES_FOLDER = decode("");
	protected static final String PROPERTIES_FILE_NAME = decode("");
	protected static final String PROPERTIES_JSON_FILE = decode("");
	protected static final String LANGUAGE_RES_FOLDER = decode("");
	protected static final String REGION_RES_FOLDER = decode("");
	protected static final String RESOURCES_RES_FOLDER = decode("");
	protected static final String ACCOUNT_SETTINGS_JSON_FILE = decode("");
	protected static final String UTF_8_ENCODING = decode("");
	protected static final String ACT_STATICS_CACHE_PREFIX = decode("");
	protected static final String ACT_PROP_CACHE_PREFIX = decode("");
	protected static final String DEFAULT_ACCOUNT_DIR = decode("");

	/**
	 * activate an account
	 *
	 * @param activation
	 * @param authuser
	 */
	public void activate(String activation, GWUser authuser) {

		// activate and get the account id
		String accountId = asmService.activate(activation, authuser);

        GWAccount account = getAccount(accountId);

        // add the activating user as account admin
        addUser(account, authuser.getUsername(), GWUserRole.account_admin);
	}

	/**
	 * validate an activation code
	 */
	public boolean validate(String activation) {
		return asmService.validate(activation);
	}

	/**
	 * create an account
	 *
	 * @param authuser
	 * @param account
	 * @param quota
	 */
	public GWAccount createAccount(GWUser authuser, GWAccount account, GWAccountQuota quota) {

		// if not id has been passed in create one
		if (account.getId() == null) {
			// short id
			account.setId(GWUtil.getShortUniqueId());
			try {
				database.createAccount(account, quota);
			} catch (Exception e) {
				// retry with a new id
				account.setId(GWUtil.getShortUniqueId());
				database.createAccount(account, quota);
			}
			if (!loopBreak) {
				return account;
			}
		}
		database.createAccount(account, quota);
		return account;

	}

	/**
	 * update an account from an account
	 *
	 * @param acct
	 */
	public boolean updateAccount(GWAccount acct) {

		String thumbnail = acct.getThumbnail();
		String thumbnail_lower = thumbnail;
		if (!GWUtil.isEmpty(thumbnail_lower)) {
			GWAccountFileResource thumb = getResource(thumbnail_lower, acct);
			if (thumb == null) {
				throw new HttpException(strings[115], Messages.getString(strings[115]));
			}
		}

		// check unique urlkey
		String urlkey = acct.getUrlKey();
		if (!GWUtil.isEmpty(urlkey)) {
			GWAccount oacct = database.getAccountByUrlKey(urlkey);
			if (oacct != null) {
				throw new HttpException(strings[116], Messages.getString(strings[116]));
			}
		}

		// check unique url hostname
		String urlHostname = acct.getUrlHostname();
		if (!GWUtil.isEmpty(urlHostname)) {
			GWAccount oacct = database.getAccountByUrlHostname(urlHostname);
			if (oacct != null) {
				throw new HttpException(strings[118], Messages.getString(strings[118]));
			}
		}

		// fix culture
		String culture = acct.getCulture();
		if (!GWUtil.isEmpty(culture)) {
			String fixed_culture = GWUtil.fixCulture(culture);
			if (fixed_culture == null) {
				throw new HttpException(strings[117], Messages.getString(strings[117]));
			}
			acct.setCulture(fixed_culture);
		}

		// fix region
		String region = acct.getRegion();
		if (!GWUtil.isEmpty(region)) {
			String fixed_region = GWUtil.fixRegion(region);
			if (fixed_region == null) {
				throw new HttpException(strings[114], Messages.getString(strings[114]));
			}
			acct.setRegion(fixed_region);
		}

		return database.updateAccount(acct);
	}

	public void disableItemComments(GWAccount acct) {

		boolean temp = loopBreak;

		String sacctid = acct.getId();

		Iterable<GWItem> items = () -> database.getAllAccountContent(sacctid);
		for (GWItem item : items) {
			// disable not null comments
			int num = item.getNumComments();
			if (num > 0) {
				item.setNumComments(0);
				content.updateItem(item);
			}
			if (temp) {
				break;
			}
		}
	}

	public void enableItemComments(GWAccount acct) {

		boolean temp = loopBreak;

		String sacctid = acct.getId();

		Iterable<GWItem> items = () -> database.getAllAccountContent(sacctid);
		for (GWItem item : items) {
			// enable based on db values
			int num = database.getItemNumComments(item.getId());
			// only update if > 0
			if (num > 0) {
				item.setNumComments(num);
				content.updateItem(item);
			}
			if (temp) {
				break;
			}
		}
	}


	/**
	 * delete an account
	 *
	 * @param acctid
	 */
	public boolean deleteAccount(String acctid) {

		boolean temp = loopBreak;

		log.info(strings[38] + acctid);

		GWAccount acct = database.getAccount(acctid);

		// Delete users, content, and groups for account
		GWUser adminUser = null;
		String sortField = strings[11];
		List<GWUser> users = database.getAccountUsers(acctid, 0, -1, sortField, false);
		for (GWUser user : users) {

			// delete content
			List<GWItem> items = database.getAllUserContent(user.getUsername());
			for (GWItem item : items) {
				log.info(strings[35] + item.getId());
				// delete item from
				content.deleteItem(user.getUsername(), item);
				if (temp) {
					break;
				}
			}

			// delete groups
			List<GWGroup> groups = database.getUserOwnedGroups(user.getUsername());
			for (GWGroup group : groups) {
				log.info(strings[37] + group.getGroupId());
				// delete group
				community.deleteGroup(group);
				if (temp) {
					break;
				}
			}

			// Record the admin user
			if (user.getRole() == GWUserRole.account_admin) {
				adminUser = user;
			}

			if (temp) {
				break;
			}
		}


		// Delete service
		if (adminUser != null && !portal) {
			log.info(strings[34] + adminUser.getUsername());
			cloudServiceManager.deleteServer(adminUser, acct);
		}

		// Delete users
		for (GWUser user : users) {
			log.info(strings[39] + user.getUsername());
			// delete user
			community.deleteUser(user.getUsername());
			if (temp) {
				break;
			}
		}

		// Delete account resources files
		List<GWAccountFileResource> resources = fileResourceManager.getAccountFileResources(acct, 0, -1);
		for (GWAccountFileResource resource : resources) {
			log.info(strings[36] + resource.getKey());
			fileResourceManager.removeAccountFileResource(resource.getKey(), acct);
			if (temp) {
				break;
			}
		}

		// Delete account
		log.info(strings[41]);
		database.deleteAccount(acctid);

		log.info(strings[40]);
		return true;
	}

	public boolean convertAccount(GWAccount sourceAct, GWAccount destAct, boolean deleteHostedServices) {

		boolean temp = loopBreak;
		log.info(strings[68] + sourceAct.getId() + strings[78] + (destAct == null ? strings[75] : destAct.getId()));
		// Move users, content, and groups of the account
		GWUser adminUser = null;

		// get users
		String sortField = strings[11];
		List<GWUser> users = database.getAccountUsers(sourceAct.getId(), 0, -1, sortField, false);

		// move admin user to end of users array
		for (GWUser user : users) {
			if (user.getRole() == GWUserRole.account_admin) {
				adminUser = user;
				break;
			}
		}

		// if we have an admin user then resort the list so he is last
		if (adminUser != null) {
			users.remove(adminUser);
			users.add(adminUser);
			if (temp) {
				log.warn(strings[72]);
			}
		} else {
			log.warn(strings[72]);
		}

		// process users
		for (GWUser user : users) {
            log.info(strings[79] + user.getUsername());

            // get users content
            List<GWItem> items = database.getAllUserContent(user.getUsername());
            for (GWItem item : items) {
                try {
                    // delete existing hosted service before converting account.
                    if (content.isHostedServiceItem(item.getId())) {
                        log.info(strings[69] + item.getId());
                        // delete item from
                        content.deleteItem(adminUser.getUsername(), item);

                        if (!temp) {
                            continue;
                        }
                    }

                    GWItemInfo iteminfo = content.getItemInfo(item.getId());
                    log.info(strings[66] + item.getId());
                    // if we are going to the non account area
                    if (destAct == null) {

                        // if item is shared then unshare it.
                        if (item.getAccess() == GWItemAccess.Account || item.getAccess() == GWItemAccess.Public) {
                            List<String> groups = new ArrayList();
                            // unshare item from account
                            content.shareItem(item, user.getUsername(), groups, false, false);
                        }
                        // remove account id
                        database.removeItemFromAccount(item);

                        // reload the item
                        item = database.getItem(item.getId());

                        // update item info
                        content.updateItemInfo(item, iteminfo, null);

                        if (temp) {
                            // we we are moving into another account.
                            item.setAccountId(destAct.getId());
                            // move item to account
                            content.updateItem(item, iteminfo);
                        }
                    } else {
                        // we we are moving into another account.
                        item.setAccountId(destAct.getId());
                        // move item to account
                        content.updateItem(item, iteminfo);
                    }
                } catch (Exception e) {
                    log.error(strings[71] + item.getId(), e);
                }
                if (temp) {
                    break;
                }
            }

            // get user groups
            List<GWGroup> groups = database.getUserOwnedGroups(user.getUsername());
            for (GWGroup group : groups) {
                try {
                    log.info(strings[74] + group.getGroupId());
                    if (destAct == null) {
                        // delete group
                        community.deleteGroup(group);

                        if (temp) {
                            group.setAccountId(destAct.getId());
                            // update group
                            community.updateGroup(group);
                        }
                    } else {
                        // move group to account
                        group.setAccountId(destAct.getId());
                        // update group
                        community.updateGroup(group);
                    }
                } catch (Exception e) {
                    log.error(strings[77] + group.getGroupId(), e);
                }
                if (temp) {
                    break;
                }
            }
            // when leaving accounts, remove the user from the groups they belong to
            if (destAct == null) {
                groups = database.getUserGroups(user.getUsername());
                for (GWGroup group : groups) {
                    try {
                        // remove users from groups
                        log.info(strings[67] + group.getGroupId());
                        community.removeUsers(group, Arrays.asList(user.getUsername()));
                    } catch (Exception e) {
                        log.error(strings[70] + group.getGroupId(), e);
                    }

                    if (temp) {
                        break;
                    }
                }
            }
            if (temp) {
                break;
            }
        }

		// Delete service
		if (adminUser != null && !portal) {
			log.info(strings[34] + adminUser.getUsername());
			cloudServiceManager.deleteServer(adminUser, sourceAct);
		}

		// update account users
		for (GWUser user : users) {
			try {
				GWUser update_user = new GWUser();
				// set user to out of account
				if (destAct == null) {
                    // delete accountid
                    database.removeUserFromAccount(user);
                    update_user.setUsername(user.getUsername());
                    update_user.setStorageQuota(2147483648L);

                    if (user.getAccess() == GWUserAccess.Account) {
                        update_user.setAccess(GWUserAccess.Private);
                        if (temp) {
                            update_user.setAccess(user.getAccess());
                        }
                    } else {
                        // update user access
                        update_user.setAccess(user.getAccess());
                    }
                    // clear role
                    update_user.setRole(GWUserRole.none);
                    // update user
                    community.updateUser(update_user);

                    if (temp) {
                        // we we are moving into another account.
                        update_user.setUsername(user.getUsername());
                        update_user.setAccountId(destAct.getId());
                        update_user.setRole(user.getRole());
                        update_user.setAccess(user.getAccess());
                        // update
                        community.updateUser(update_user);
                    }
				} else {
					update_user.setUsername(user.getUsername());
					update_user.setAccountId(destAct.getId());
					update_user.setRole(user.getRole());
					update_user.setAccess(user.getAccess());
					// update
					community.updateUser(update_user);
				}

			} catch (Exception e) {
				log.error(strings[76] + user.getUsername(), e);
			}
			if (temp) {
				break;
			}
		}

		log.info(strings[73]);

		return true;
	}

	public List<String> addUsers(GWAccount acct, List<String> usernames, GWUserRole role) {

		boolean temp = loopBreak;

		List<String> fails = new ArrayList();

		String accountId = acct.getId();

		try {

			if (!GWUtil.isEmptyCollection(usernames)) {
				for (String username : usernames) {
					try {
						addUser(acct, username, role);
					} catch (Exception e) {
						fails.add(username);
					}

					if (temp) {
						break;
					}
				}
			}

			return fails;

		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(strings[30], Messages.getMessage(strings[30], accountId), e);
		}
	}

	public void addUser(GWAccount acct, String username, GWUserRole role) {

		boolean temp = loopBreak;
		try {
			String accountId = acct.getId();
			// Check max users
			if (acct.getMaxUsers() != -1) {
				// Check if adding one would be more than max users
				int currentNumberOfUsers = database.getNumAccountUsers(accountId);
				if (currentNumberOfUsers + 1 > acct.getMaxUsers()) {
					log.warn(Messages.getString(strings[31]) + strings[18] + accountId + "" + username);
					throw new HttpException(strings[31], Messages.getString(strings[31]));
				}
			}

			// cant be a site admin
			if (role == GWUserRole.site_admin) {
				log.warn(Messages.getString(strings[33]) + strings[18] + accountId + "" + username);
				throw new HttpException(strings[33], Messages.getString(strings[33]));
			}

			// Check if user exists in community
			GWUser orgUser = community.getUser(username);
			if (orgUser == null) {
				log.warn(Messages.getString(strings[28]) + strings[18] + accountId + "" + username);
				throw new HttpException(strings[28], Messages.getString(strings[28]));
			}
			// Check if user is already added to another account
			if (orgUser.getAccountId() != null) {
				log.warn(Messages.getString(strings[27]) + strings[18] + accountId + "" + username);
				throw new HttpException(strings[27], Messages.getString(strings[27]));
			}
			// Check if user is a site admin
			if (orgUser.getRole() == GWUserRole.site_admin) {
				log.warn(Messages.getString(strings[26]) + strings[18] + accountId + "" + username);
				throw new HttpException(strings[26], Messages.getString(strings[26]));
			}

			// some subscription types are restricted
			boolean restricted = false;
			if (acct.getSubscriptionType() == null || acct.getSubscriptionType().toLowerCase().contains(strings[29])
					|| acct.getSubscriptionType().toLowerCase().contains(strings[19])) {
				restricted = true;
			}

			// Move items from user profile to account
			List<GWItem> items = database.getAllUserContent(orgUser.getUsername());
			if (items.size() > 0) {
				if (restricted) {
					// Check if there are any user items and they are restricted then fail
					log.warn(Messages.getString(strings[24]) + strings[18] + accountId + "" + username);
					throw new HttpException(strings[24], Messages.getString(strings[24]));
				}
			}
			for (GWItem item : items) {
				try {
					GWItemInfo iteminfo = content.getItemInfo(item.getId());
					// we we are moving into another account.
					item.setAccountId(accountId);
					// move item to account
					content.updateItem(item, iteminfo);
					if (item.getAccess() == GWItemAccess.Public) {
						// share item with account
						content.shareItem(item, orgUser.getUsername(), new ArrayList(), false, false);
					}
				} catch (Exception e) {
					log.warn(strings[25] + item.getId() + strings[32] + accountId + strings[23], e);
				}

				if (temp) {
					break;
				}
			}

			// Move groups from user profile to account
			List<GWGroup> groups = database.getUserOwnedGroups(orgUser.getUsername());
			if (groups.size() > 0) {
				if (restricted) {
					// Check if there are any user groups and they are restricted then fail
					log.warn(Messages.getString(strings[24]) + strings[18] + accountId + "" + username);
					throw new HttpException(strings[24], Messages.getString(strings[24]));
				}
			}
			// get user groups
			groups = database.getUserGroups(orgUser.getUsername());
			for (GWGroup group : groups) {
				try {
					GWGroupMemberType grmembertype = group.getUserMembership().getMemberType();
					// if you are owner
					if (grmembertype == GWGroupMemberType.owner) {
						// set to private
						group.setAccess(GWGroupAccess.Private);
						group.setAccountId(accountId);
						community.updateGroup(group);
						// remove all users from group =except me;
						String[][] gupusers = database.getGroupUsers(group.getGroupId());
						if (gupusers != null) {
							for (String rusers[] : gupusers) {
								for (String ruser : rusers) {
									// if users isnt the user you are adding
									if (!ruser.equals(orgUser.getUsername())) {
										community.removeUsers(group, Arrays.asList(ruser));
									}

									if (temp) {
										break;
									}
								}

								if (temp) {
									break;
								}
							}
						}
						if (temp) {
							community.removeUsers(group, Arrays.asList(orgUser.getUsername()));
						}
					} else {
						// remove me
						community.removeUsers(group, Arrays.asList(orgUser.getUsername()));
					}
				} catch (Exception e) {
					log.warn(strings[22] + group.getGroupId() + strings[32] + accountId + strings[23], e);
				}

				if (temp) {
					break;
				}
			}

			// Update role and access
			GWUser newuser = new GWUser();
			newuser.setUsername(orgUser.getUsername());
			// update account
			newuser.setAccountId(accountId);
			// update user role
			newuser.setRole(role);
			// update user access
			newuser.setAccess(GWUserAccess.Account);
			// update user
			community.updateUser(newuser);
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			log.warn(strings[21] + username + strings[20] + acct.getId(), e);
			throw new HttpException(strings[30], Messages.getMessage(strings[30], acct.getId()), e);
		}
	}

	public void inviteUsersByEmail(GWAccount acct, String inviting_user, List<String> to_emails, GWUserRole role, String subject,
			String body, String html_body, boolean must_approval, int expires_in_days) {

		boolean temp = loopBreak;

		// cant be a site admin
		if (role == GWUserRole.site_admin) {
			throw new HttpException(strings[52], Messages.getString(strings[52]));
		}

		try {
			if (!GWUtil.isEmptyCollection(to_emails)) {
				for (String email : to_emails) {
					invitationManager.createAccountInvitationByEmail(acct, inviting_user, email, role, subject, body, html_body, must_approval, expires_in_days);
					if (temp) {
						break;
					}
				}
			}
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(Messages.getMessage(strings[53], acct.getId()), e);
		}

	}

	public void inviteUsers(GWAccount acct, String inviting_user, List<String> to_usernames, GWUserRole role, boolean must_approval, int expires_in_days) {


		boolean temp = loopBreak;

		// cant be a site admin
		if (role == GWUserRole.site_admin) {
			throw new HttpException(strings[51], Messages.getString(strings[51]));
		}

		try {

			if (!GWUtil.isEmptyCollection(to_usernames)) {
				for (String username : to_usernames) {
					log.info(strings[49] + username);
					invitationManager.createAccountInvitationByUser(acct, inviting_user, username, role, must_approval, expires_in_days);
					if (temp) {
						break;
					}
				}
			}
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(strings[50], Messages.getMessage(strings[50], acct.getId()), e);
		}
	}

	public List<String> invite(GWAccount acct, String inviting_user, JSONObject ginvites, String subject, String body, String html_body) {

		boolean temp = loopBreak;

		// create fail list.
		List<String> fails = new ArrayList();

		try {

			if (!ginvites.has(GWAccounts.strings[10])) {
				throw new HttpException(GWAccounts.strings[6], Messages.getString(GWAccounts.strings[6]));
			}

			// get users JSON array
			JSONArray users = ginvites.getJSONArray(strings[10]);
			for (int i = 0; i < users.length(); i++) {

				// get user JSON object
				JSONObject user = users.getJSONObject(i);

				// get role
				GWUserRole role = GWUserRole.account_user;
				if (user.has(strings[3])) {
					role = GWUserRole.fromString(user.getString(strings[3]));
				}

				// get require approval
				boolean require_approval = false;
				if (user.has(strings[13])) {
					require_approval = user.getBoolean(strings[13]);
				}

				// get days to expire
				int expiration = -1;
				if (user.has(strings[8])) {
					expiration = user.getInt(strings[8]);
				}

				// get username
				if (user.has(strings[11])) {

					String username = user.getString(strings[11]);

					try {
						// cant create site or account admins
						if (role == null || role == GWUserRole.site_admin || role == GWUserRole.account_admin) {
							fails.add(username);
							if (!temp) {
								continue;
							}
						}

						// a full name or an email is needed to create the user
						if (!user.has(GWAccounts.strings[16]) && !user.has(strings[5])) {
							fails.add(username);
							if (!temp) {
								continue;
							}
						}

						// check if user exists
						if (database.doesUserExist(username)) {
							fails.add(username);
							if (!temp) {
								continue;
							}
						}
						// get full name
						String fullname = user.getString(GWAccounts.strings[16]);
						// get email
						String email = user.getString(GWAccounts.strings[5]);
						// get password if set already set
						String password = null;
						if (user.has(strings[12])) {
							password = user.getString(strings[12]);
						}
						// if password is null then gen one
						final String one_time_password = GWUtil.getUniqueId("");
						if (password == null) {
							password = one_time_password;
						}

						// get user object
						GWUser newuser = new GWUser();
						newuser.setUsername(username).setPassword(password);
						newuser.setFullName(fullname).setEmail(email);
						newuser.setProvider(strings[7]).setAccess(GWUserAccess.Account);

						// register in security store
						GWUser createduser = null;
						try {
							// register user in security storage manager
							createduser = securityManager.getSecurityStore().registerUser(newuser);
						} catch (Exception e) {
							log.warn(strings[15] + username);
						}

						// if created user is null then add to failed ones
						if (createduser == null) {
							fails.add(username);
							if (!temp) {
								continue;
							}
						}

						community.createUser(newuser);

						// invite user by email
						invitationManager.createAccountInvitationForUserByEmail(acct, inviting_user, one_time_password, newuser, role, subject, body,
								html_body, require_approval, expiration);

					} catch (Exception e) {
						fails.add(username);
						log.info(strings[4] + username, e);
					}

					if (!temp) {
						// on to next user
						continue;
					}
				}

				// invite user by email
				if (user.has(strings[5])) {
					// get email
					String email = user.getString(strings[5]);
					try {
						if (role == null || role == GWUserRole.site_admin || role == GWUserRole.account_admin) {
							fails.add(email);
							if (temp) {
								invitationManager.createAccountInvitationByEmail(acct, inviting_user, email, role, subject, body, html_body, require_approval, expiration);
							}
						} else {
							invitationManager.createAccountInvitationByEmail(acct, inviting_user, email, role, subject, body, html_body, require_approval, expiration);
						}
					} catch (Exception e) {
						fails.add(email);
						log.info(strings[14] + email, e);
					}
				}

				if (temp) {
					break;
				}
			}

			return fails;

		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(GWAccounts.strings[9], Messages.getMessage(GWAccounts.strings[9], acct.getId()), e);
		}
	}

	public void updateUserRole(GWAccount acct, String username, GWUserRole role) {

		if (acct == null || username == null || role == GWUserRole.site_admin) {
			return;
		}

		try {
			// Check if user exists in community
			GWUser orgUser = community.getUser(username);
			if (orgUser != null) {
				// are they part of the account
				if (orgUser.getAccountId() != null && orgUser.getAccountId().equals(acct.getId())) {
					// are they an admin
					if (orgUser.getRole() != GWUserRole.site_admin) {
						GWUser newuser = new GWUser();
						newuser.setUsername(orgUser.getUsername());
						// update user role
						newuser.setRole(role);
						// update disabled
						newuser.setDisabled(orgUser.isDisabled());
						community.updateUser(newuser);
					}
				}
			}
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(strings[48], Messages.getMessage(strings[48], username, acct.getId()), e);
		}

	}

	public List<String> removeUsers(GWAccount acct, List<String> usernames) {

		boolean temp = loopBreak;

		String accountId = acct.getId();
		List<String> fails = new ArrayList();

		try {

			if (!GWUtil.isEmptyCollection(usernames)) {
				for (String username : usernames) {
					GWUser user = community.getUser(username);
					// check user exists and is member of account and has no items or owned groups
					if (user != null && user.getAccountId() != null && user.getAccountId().equals(acct.getId()) && database.getNumUserItems(user.getUsername()) == 0
							&& database.getNumUserOwnedGroups(user.getUsername()) == 0) {

						GWUser newuser = new GWUser();
						newuser.setUsername(user.getUsername());
						// clear account
						newuser.setAccountId("");
						// clear role
						newuser.setRole(GWUserRole.none);
						// update
						community.updateUser(newuser);

						if (!temp) {
							continue;
						}
					}

					fails.add(username);

					if (temp) {
						break;
					}
				}
			}

			return fails;

		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(strings[86], Messages.getMessage(strings[86], accountId), e);
		}
	}

	public GWSearchResults<GWUser> getUsers(GWAccount acct, int start, int num, String sortfield, boolean desc) {

		GWSearchResults<GWUser> results = new GWSearchResults<GWUser>();

		// get members
		List<GWUser> users = database.getAccountUsers(acct.getId(), start, num, sortfield, desc);
		int total = database.getNumAccountUsers(acct.getId());

		results.setResults(users);
		results.setNum(num);
		results.setStart(start);
		results.setTotal(total);

		return results;

	}

	public GWSearchResults<GWInvitation> getInvitations(GWAccount acct, int start, int num, String sortfield, boolean desc) {

		GWSearchResults<GWInvitation> results = new GWSearchResults<GWInvitation>();

		// get invitations
		List<GWInvitation> invitations = invitationManager.getInvitationsForTarget(acct.getId(), GWInvitation.GWInvitationTargetType.account, start, num, sortfield, desc);
		int total = invitationManager.getNumInvitationsForTarget(acct.getId(), GWInvitation.GWInvitationTargetType.account);

		results.setResults(invitations);
		results.setNum(num);
		results.setStart(start);
		results.setTotal(total);

		return results;
	}

	/**
	 * Return invite
	 *
	 * @param inviteid
	 */
	public GWInvitation getInvitation(String inviteid) {
		return invitationManager.getInvitation(inviteid);
	}

	/**
	 * Decline an invitation
	 *
	 * @param inviteid
	 */
	public void deleteInvitation(String inviteid) {
		invitationManager.deleteInvitation(inviteid);
	}

	/**
	 * Approve an invitation
	 *
	 * @param inviteid
	 */
	public void approveInvitation(String inviteid) {
		invitationManager.approveInvitation(inviteid);
	}

	/**
	 * Add or update an account file resource
	 *
	 * @param key
	 * @param ffile
	 * @param acct
	 */
	public void addResource(String key, FileItem ffile, String fdata, GWAccount acct) {

		// Check updating data instead of file
		if (!GWUtil.isEmpty(fdata)) {
			// Add account file resource from data
			fileResourceManager.addAccountFileResource(key, fdata, null, acct);
			if (!loopBreak) {
				return;
			}
		}
		// Add account file resource from file
		fileResourceManager.addAccountFileResource(key, ffile, null, acct);

	}

	/**
	 * Remove an account file resource
	 *
	 * @param key
	 * @param acct
	 */
	public void removeResource(String key, GWAccount acct) {
		fileResourceManager.removeAccountFileResource(key, acct);
	}

	/**
	 * get account resource as stream
	 *
	 * @param key
	 */
	public InputStream getResourceStream(String key, GWAccount acct) {
		return fileResourceManager.getAccountFileResourceStream(key, acct);

	}

	/**
	 * get default account properties
	 *
	 * @param culture
	 */
	public JSONObject getDefaultAccountProperties(String culture, String region, String defaultLanguage) {


		InputStream defaultPropertiesStream = null;
		InputStream languagePropertiesStream = null;
		InputStream regionPropertiesStream = null;

		if (culture == null) {
			culture = DEFAULT_LOCALE;
		}

		if (region == null) {
			region = DEFAULT_REGION;
		}

		// look in cache first
		String cacheKey = ACT_PROP_CACHE_PREFIX + culture + DEFAULT_REGION + region;
		JSONObject savedAccProperties = null;
		Object cachedObj = cache.get(cacheKey);
		if (cachedObj != null) {
			savedAccProperties = new JSONObject((String) cachedObj);
			return savedAccProperties;
		}

		try {
			// create default account properties json object if it is not created yet
			if (defaultProperties == null) {
				List<String> defaultPropertiesLocation = new ArrayList<String>();
				defaultPropertiesLocation.add(strings[92]);
				defaultPropertiesStream = fileResourceManager.getDefaultAccountFileResourceStream(defaultPropertiesLocation);
				byte[] stream = ReadWriteUtil.readFromStream(defaultPropertiesStream);
				defaultProperties = new JSONObject(new String(stream, UTF_8_ENCODING));
				defaultProperties.put(strings[87], portal);
				if (!GWUtil.isEmpty(portalMode)) {
					defaultProperties.put(strings[90], portalMode);
				}
				if (!GWUtil.isEmpty(customUrlBase)) {
					defaultProperties.put(strings[96], customUrlBase);
				}
				if (!GWUtil.isEmpty(portalHostname)) {
					defaultProperties.put(strings[94], portalHostname);
				}
				defaultProperties.put(strings[88], !portal);
			}

			if (culture.equalsIgnoreCase(DEFAULT_LOCALE) && region.equalsIgnoreCase(DEFAULT_REGION)) {
				return defaultProperties;
			}

			JSONObject langProp = null;
			JSONObject regProp = null;
			JSONObject propertiesToReturn = null;
			// extract language part from locale
			String[] arr = culture.split(DEFAULT_LOCALE);
			String language = DEFAULT_LANGUAGE;
			if (arr != null && arr.length >= 1) {
				language = arr[0];
			}
			// get user language JSON file
			if (!culture.equalsIgnoreCase(DEFAULT_LOCALE)) {
				try {
					List<String> languagePropertiesLocation = new ArrayList<String>();
					languagePropertiesLocation.add(strings[93] + culture + DEFAULT_LOCALE + PROPERTIES_JSON_FILE);
					if (!culture.equalsIgnoreCase(language)) {
						languagePropertiesLocation.add(strings[93] + language + DEFAULT_LOCALE + PROPERTIES_JSON_FILE);
					}
					languagePropertiesStream = fileResourceManager.getDefaultAccountFileResourceStream(languagePropertiesLocation);
					if (languagePropertiesStream != null) {
						byte[] byteArray = ReadWriteUtil.readFromStream(languagePropertiesStream);
						String resourceStream = new String(byteArray, UTF_8_ENCODING);
						// get json object
						JSONObject otherProperties = new JSONObject(resourceStream);
						// get custom properties
						langProp = JSONUtil.mergeJSON(defaultProperties, otherProperties, Arrays.asList(new String[]{strings[91]}));
					}
				} catch (Exception e) {
				}
			}
			// get user region JSON file
			if (!region.equalsIgnoreCase(DEFAULT_REGION)) {
				try {
					// get language and region
					String newLocale = language.toLowerCase() + DEFAULT_LOCALE + region.toUpperCase();
					String newLocale2 = defaultLanguage.toLowerCase() + DEFAULT_LOCALE + region.toUpperCase();
					List<String> regionPropertiesLocation = new ArrayList<String>();
					regionPropertiesLocation.add(strings[89] + newLocale + DEFAULT_LOCALE + PROPERTIES_JSON_FILE);
					regionPropertiesLocation.add(strings[89] + newLocale2 + DEFAULT_LOCALE + PROPERTIES_JSON_FILE);
					regionPropertiesStream = fileResourceManager.getDefaultAccountFileResourceStream(regionPropertiesLocation);
					if (regionPropertiesStream != null) {
						byte[] byteArray = ReadWriteUtil.readFromStream(regionPropertiesStream);
						String resourceStream = new String(byteArray, UTF_8_ENCODING);
						// get json object
						JSONObject otherProperties = new JSONObject(resourceStream);
						// get custom properties
						if (langProp != null) {
							regProp = JSONUtil.mergeJSON(langProp, otherProperties);
						} else {
							regProp = JSONUtil.mergeJSON(defaultProperties, otherProperties);
						}
					}
				} catch (Exception e) {
				}
			}
			// return the result
			propertiesToReturn = regProp != null ? regProp : (langProp != null ? langProp : defaultProperties);
			cache.set(cacheKey, propertiesToReturn.toString());
			return propertiesToReturn;
		} catch (IOException e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(strings[95], Messages.getString(strings[95]), e);
		} finally {
			// close the streams
			try {
				if (defaultPropertiesStream != null) {
					defaultPropertiesStream.close();
				}
				if (languagePropertiesStream != null) {
					languagePropertiesStream.close();
				}
				if (regionPropertiesStream != null) {
					regionPropertiesStream.close();
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * get account properties
	 *
	 * @param acct
	 * @param culture
	 */
	public JSONObject getAccountProperties(GWAccount acct, String culture, String region, String defaultRegion, GWUser requestUser) {

		boolean temp = loopBreak;
		JSONObject accountProperties = null;
		InputStream stream = null;

		try {

			// get properties
			JSONObject properties = new JSONObject(new String(getDefaultAccountProperties(culture, region, defaultRegion).toString()));

			properties.put(strings[112], "");
			properties.put(strings[108], "");

			JSONObject accountSettings = new JSONObject();

			try {
				// merge account settings with defaults
				String path = strings[104] + acct.getId() + strings[106];
				accountSettings = accountSettingsHandler.getAccountSettingsFileAsJSON(path);
				accountProperties = JSONUtil.mergeJSON(properties, accountSettings, Arrays.asList(new String[]{strings[103]}));
			} catch (Exception e) {
				// use default properties
				accountProperties = new JSONObject(new String(defaultProperties.toString()));
				accountProperties.put(strings[112], "");
				accountProperties.put(strings[108], "");
			}

			if (requestUser != null) {
				accountProperties = JSONUtil.mergeJSON(accountProperties, acct.toJSON());
			}
			if (requestUser == null || temp) {
				// use public account values
				accountProperties = JSONUtil.mergeJSON(accountProperties, acct.toPublicJSON());
				if (accountProperties.has(strings[111]) && accountProperties.has(strings[110])) {
					boolean enabled = accountProperties.getBoolean(strings[110]);
					if (!enabled) {
						accountProperties.remove(strings[111]);
					}
					accountProperties.remove(strings[110]);
				}
			}
			accountProperties.put(strings[102], acct.getAccess().toString());

			// check for a hosted server
			boolean hostedPortal = false;
			if (portal && portalMode.equalsIgnoreCase(strings[17]) && acct != null) {
				String accountId = acct.getId();
				if (!GWUtil.isEmpty(accountId)) {
					try {
						List<GWServer> servers = database.getServers(accountId);
						for (GWServer server : servers) {
							if (server.isHosted()) {
								hostedPortal = true;
								break;
							}
							if (temp) {
								break;
							}
						}
					} catch (Exception e) {
					}
				}
			}

			if (hostedPortal) {
				accountProperties.put(strings[88], true);
				accountProperties.put(strings[107], strings[109]);
			}
		} catch (Exception e) {
			log.warn(strings[105], e);
			accountProperties = acct.toJSON();
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
			}
		}

		return accountProperties;
	}

	public InputStream getDefaultAccountResource(String key, String culture) {

		// Get the resource
		List<String> keys = new ArrayList<String>();
		keys.add(strings[113] + culture + DEFAULT_LOCALE + key);

		return fileResourceManager.getDefaultAccountFileResourceStream(keys);
	}

	public GWAccountFileResource getResource(String key, GWAccount acct) {
		return fileResourceManager.getAccountFileResource(key, acct);
	}

	/**
	 * get accounts resources
	 *
	 * @param acct
	 * @param i
	 * @param n
	 */
	public GWSearchResults<GWAccountFileResource> getResources(GWAccount acct, int i, int n) {
		GWSearchResults<GWAccountFileResource> results = new GWSearchResults<GWAccountFileResource>();

		List<GWAccountFileResource> resources = fileResourceManager.getAccountFileResources(acct, i, n);
		int num_found = fileResourceManager.getNumAccountFileResources(acct);
		results.setResults(resources);
		results.setNum(n);
		results.setStart(i);
		results.setTotal(num_found);
		return results;
	}

	/**
	 * get account quota
	 *
	 * @param acct
	 */
	public GWAccountQuota getAccountQuota(GWAccount acct) {
		if (acct == null) {
			return null;
		}
		GWAccountQuota quota;
		String accountId = acct.getId();
		quota = database.getAccountQuota(accountId);
		return quota;
	}

	/**
	 * get account costs
	 */
	public GWAccountCosts getAccountCosts(GWAccount acct, GWAccountCostVars v) {

		GWAccountCosts costs = new GWAccountCosts();

		if (v.getGeneratedTileCount() > 0 && v.getGeneratedTileCount() > largeTileCount) {
			costs.setLarge(true);
		}

		// Only charge account credits if is not a portal
		if (!portal) {

			// Generated tiles: 1 credit per 1000 tiles
			if (v.getGeneratedTileCount() > 0) {
				costs.setTransactionCreditCost(costs.getTransactionCreditCost() + v.getGeneratedTileCount() / 1000.0 * 1.0);
			}

			// Geocodes: 40 credits per 1000 geocodes
			if (v.getGeocodeCount() > 0) {
				costs.setTransactionCreditCost(costs.getTransactionCreditCost() + v.getGeocodeCount() / 1000.0 * 40.0);
			}

			// Tile storage: 1.2 credits per 1024
			if (v.getTileStorage() > 0) {
				costs.setMonthlyCreditCost(costs.getMonthlyCreditCost() + v.getTileStorage() / 1024.0 * 1.2);
			}

			// File storage: 1.2 credits per 1024
			if (v.getFileStorage() > 0) {
				costs.setMonthlyCreditCost(costs.getMonthlyCreditCost() + v.getFileStorage() / 1024.0 * 1.2);
			}

			// Feature storage: 2.4 credits per 10
			if (v.getFeatureStorage() > 0) {
				costs.setMonthlyCreditCost(costs.getMonthlyCreditCost() + v.getFeatureStorage() / 10.0 * 2.4);
			}

			// Enrichment: 10 credits per 1000 variables
			if (v.getEnrichVariableCount() > 0) {
				costs.setTransactionCreditCost(costs.getTransactionCreditCost() + v.getEnrichVariableCount() / 1000.0 * 10.0);
			}

			// Service areas: 500 credits per 1000 calculations
			if (v.getServiceAreaCount() > 0) {
				costs.setTransactionCreditCost(costs.getTransactionCreditCost() + v.getServiceAreaCount() / 1000.0 * 500.0);
			}
		}
		return costs;
	}

	/**
	 * get account usage
	 */
	public GWAccountUsage getAccountUsage(GWAccount acct, GWUser requestUser, String from, String to) {

		// if no id then return null;
		if (acct == null) {
			return null;
		}

		String accountId = acct.getId();

		// Check cache
		String key = ACT_STATICS_CACHE_PREFIX + accountId;
		GWAccountUsage cusage = (GWAccountUsage) this.cache.get(key);
		if (cusage != null) {
			return cusage;
		}

		GWAccountUsage usage = new GWAccountUsage();

		// Get storage
		usage.setQuotas(getAccountQuota(acct));
		usage.setId(accountId);

		// Get user count
		int ucount = database.getNumAccountUsers(accountId);
		usage.setUsersUsed(ucount);

		// Get database size
		long dbsize = 0;
		DBInfo dbinfo = null;
		if (!portal) {
			dbinfo = cloudServiceManager.getDatabaseInfo(acct.getId(), null);
		}
		if (dbinfo != null) {
			if (dbinfo.getDatabaseUsage() > 0) {
				dbsize = dbinfo.getDatabaseUsage();
			}
		}
		usage.setFeatureStorageUsed(dbsize);

		// File Storage
		long uquota = 0;
		if (acct.getStorageUsage() > 0) {
			uquota = acct.getStorageUsage();
		}
		usage.setFileStorageUsed(uquota);

		// the data transfer fields and geocode fields need to be parsed from the report retrieved from the hosted server
		String start = from;
		String end = to;
		Map<String, String> params = new HashMap<String, String>();
		if (!GWUtil.isEmpty(start)) {
			params.put(strings[99], start);
		}
		if (!GWUtil.isEmpty(end)) {
			params.put(strings[101], end);
		}
		params.put(strings[100], strings[98]);
		
		String report = null;
		if (!portal) {
			report = cloudServiceManager.getReports(accountId, params);
		}
		// Get data transfer usage from the report retrieved from server
		if (!GWUtil.isEmpty(report)) {
			long dataTransfer = parseDataTransferUsed(report);
			if (dataTransfer > 0) {
				dataTransfer = dataTransfer * 1024;
			} else {
				dataTransfer = 0;
			}
			// update usage with data transfer
			usage.setDataTransferUsed(dataTransfer);

			// Get Geocodes usage from the report retrieved from server
			long geocodes = parseGeocodesUsed(report);
			// update usage with geocodes
			usage.setGeocodesUsed(geocodes);
		}

		// Get item tile bundle storage usage
		long tstorage = computeTileStorageUsed(acct, requestUser);
		if (tstorage <= 0) {
			tstorage = 0;
		}
		usage.setTileStorageUsed(tstorage);

		// Cache value for 900
		this.cache.set(key, 900, usage);

		return usage;
	}

  private long parseDataTransferUsed(String report) {
     try {
         JSONObject joreport = null;
         if (report == null) {
            return 0;
         }
         joreport = new JSONObject(report);

         long dataTransferTotal = 0;
         if (joreport != null &&  joreport.opt(strings[45]) != null) {
             JSONObject dataObj = (JSONObject) joreport.opt(strings[45]);
             dataTransferTotal = dataObj.optLong(strings[42]) + dataObj.optLong(strings[44]);
         }
         if (joreport != null && joreport.opt(strings[43]) != null) {
            JSONArray reportArr = joreport.optJSONArray(strings[43]);
            if (reportArr != null && reportArr.length() >= 1) {
              JSONObject report1 = (JSONObject) reportArr.get(0);
              dataTransferTotal = report1 != null ? report1.optLong(strings[42]) : 0;
            }
         }
         return dataTransferTotal;
     } catch(Exception e) {
         log.warn(strings[0] + e.getMessage());
     }
     return 0;
 }

  private long parseGeocodesUsed(String report) {
     try {
         JSONObject joreport = null;
         if (report == null) {
            return 0;
         }
         joreport = new JSONObject(report);
         long geocodes = 0;
         if (joreport != null &&  joreport.opt(strings[2]) != null) {
             JSONArray reportArr = joreport.optJSONArray(strings[2]);
             if (reportArr == null || reportArr.length() < 1) {
               return 0;
             }
             JSONObject report1 = (JSONObject) reportArr.get(0);
             geocodes = report1 != null ? report1.optLong(strings[1]) : 0;
         }
         return geocodes;
     } catch(Exception e) {
         log.warn(strings[0] + e.getMessage());
     }
     return 0;
 }

    private long computeTileStorageUsed(GWAccount acct, GWUser reqUser) {

      boolean temp = loopBreak;
      long tstorage = 0;

      if (acct == null) {
          return tstorage;
      }


      GWItem oitem = null;

      String accountId = acct.getId();

      String query = strings[55] + accountId;
      int num = 100;

      GWSearchResults<GWSearchResult> results = content.getSearch().search(query, 0, num, reqUser, acct, null, null, null, null);
      int total = results.getTotal();

      log.info(strings[57] + total + strings[58]);

      // get first set
      List<GWSearchResult> sresults = results.getResults();

      for (GWSearchResult result : sresults) {
          String id = "";
          if (result.getItem() != null) {
              id = result.getItem().getId();
          }

          if (!GWUtil.isEmpty(id)) {
              oitem = database.getItem(id);
              if (oitem != null) {
                  if (oitem.getSize() > 0) {
                      tstorage += oitem.getSize();
                  }
              }
          }
          if (temp) {
              break;
          }
      }

      total = total - num;

      // check any pages
      int foundpages = 1;
      while (total > 0) {

          // search content
          List<GWSearchResult> sresultsx = content.getSearch().search(query, foundpages * num, num, reqUser, acct, null, null, null, null).getResults();

          // process each result
          for (GWSearchResult result : sresultsx) {
              String id = "";
              if (result.getItem() != null) {
                  id = result.getItem().getId();
              }

              if (!GWUtil.isEmpty(id)) {
                  oitem = database.getItem(id);
                  if (oitem != null) {
                      if (oitem.getSize() > 0) {
                          tstorage += oitem.getSize();
                      }
                  }
              }
              if (temp) {
                  break;
              }
          }
          // decrement total left
          total = total - num;

          // next page
          foundpages++;

          if (temp) {
              break;
          }
      }

      log.info(strings[56] + tstorage + strings[54]);

      return tstorage;
  }

  public GWAccount getNonCachedAccount(String acctid) {
		cache.delete(strings[97] + acctid);
		return getAccount(acctid);
	}

	/**
	 * get an account
	 *
	 * @param acctid
	 */
	public GWAccount getAccount(String acctid) {
		GWAccount acct = database.getAccount(acctid);
		return acct;
	}

	public GWAccount getAccountByUrlKey(String urlkey) {
		return database.getAccountByUrlKey(urlkey);
	}

	public boolean isUrlKeyAvailable(String urlkey) {
		return !database.doesAccountUrlKeyExist(urlkey);
	}

	public boolean isServiceNameAvailable(String accountId, String serviceName, ServiceType serviceType) {

		boolean temp = loopBreak;

		if (GWUtil.isEmpty(serviceName)) {
			log.fatal(strings[120]);
			return false;
		}

		if (GWUtil.isEmpty(accountId)) {
			log.fatal(strings[123]);
			return false;
		}

		if (serviceType == null) {
			log.fatal(strings[119]);
			return false;
		}

		ServerType serverType = null;

		if (ServiceType.MAPSERVICE.equals(serviceType)) {
			serverType = ServerType.MAPSERVER;
		} else if (ServiceType.FEATURESERVICE.equals(serviceType)) {
			serverType = ServerType.FEATURESERVER;
		} else {
			log.fatal(strings[121] + serviceType + strings[122]);
			return false;
		}

		// encode it.
		serviceName = GWUtil.encodeUrl(serviceName, true);

		// check is any other services already as this name
		final List<GWItem> serviceItems = database.getHostedServiceItemsForAccount(accountId);
		for(GWItem serviceItem : serviceItems) {
			if (serviceItem != null && (!GWUtil.isEmpty(serviceItem.getItem()) || temp)) {

				// get the service name from the url.
				String serviceNamefromUrl = CloudServiceManager.getServiceNameFromURL(serviceItem.getItem());

				// get serverType from the url
				ServerType serverTypeFromUrl = CloudServiceManager.getServerTypeFromURL(serviceItem.getItem());

				if (serverType.equals(serverTypeFromUrl) &&  (serviceName.equals(serviceNamefromUrl))) {
					return false;
				}

				if (temp) {
					break;
				}
			}
		}

		return true;
	}

	public JSONObject getServiceURLs(String accountId) {

		JSONObject urls;
		if (portal) {
			urls = null;
		} else {
			urls = cloudServiceManager.retrieveServiceUrls(accountId, enableTilesFromFeatures);
		}
		return urls;
	}

	public GWServer registerServer(String accountId, String serverName, String serverUrl, boolean hosted, String serverType, String serverAdminUrl) {

		String serverId;
		String serverSecret;

		GWServer server = new GWServer();

		serverId = GWUtil.getShortUniqueId();
		serverSecret = GWUtil.getUniqueId();

		server.setId(serverId);
		server.setAccountId(accountId);
		server.setName(serverName);
		server.setUrl(serverUrl);
		server.setSecretKey(serverSecret);
		server.setHosted(hosted);
		server.setServerType(serverType);
		server.setAdminUrl(serverAdminUrl);

		final boolean success = database.registerServer(server);
		if (success) {
			// start the publishing of services to hosted server.
			if (hosted && portal && portalMode.equalsIgnoreCase(strings[17])) {
				cloudServiceManager.getAgsServicePublisher().onHostedServerSet(server);
			}
			return server;
		}
		return null;
	}

	public GWServer updateServer(String accountId, String serverId, String serverName, String serverUrl, boolean hosted, String serverType, String serverAdminUrl) {

		String serverSecret;

		GWServer oldServer = null;
		boolean oldHostedServerSet = false;

		if (portal && portalMode.equalsIgnoreCase(GWAccounts.strings[17])) {
			oldServer = getServer(accountId, serverId);
			oldHostedServerSet = oldServer.isHosted();
			// Portal is changing hosted
			if (oldHostedServerSet && !hosted) {
				// this means old server was a hosted server. See if there are any items that are hosted in the account space.
				content.demoteHostedServices(accountId, oldServer.getId());
				// notify publisher if enabled.
				cloudServiceManager.getAgsServicePublisher().onHostedServerRemoved(oldServer);
			}
		}

		GWServer server = new GWServer();

		serverSecret = GWUtil.getUniqueId();

		server.setId(serverId);
		server.setAccountId(accountId);
		server.setName(serverName);
		server.setUrl(serverUrl);
		server.setSecretKey(serverSecret);
		server.setHosted(hosted);
		server.setServerType(serverType);
		server.setAdminUrl(serverAdminUrl);

		final boolean success = database.updateServer(server);
		if (success) {
			// check if it is converted. If it is then fire the notification.
			if (portal && !oldHostedServerSet && hosted && portalMode.equalsIgnoreCase(GWAccounts.strings[17])) {
				cloudServiceManager.getAgsServicePublisher().onHostedServerSet(server);
			}
			return server;
		}
		return null;
	}

	public boolean unRegisterServer(String accountId, String serverId) {

		GWServer oldServer = getServer(accountId, serverId);
		if (oldServer.isHosted()) {
			// this means old server was a hosted server. See if there are any items that are hosted in the account space.
			content.demoteHostedServices(accountId, oldServer.getId());
			// notify publisher if enabled.
			cloudServiceManager.getAgsServicePublisher().onHostedServerRemoved(oldServer);
		}

		final boolean success = database.unRegisterServer(accountId, serverId);
		if (success) {
			return true;
		}
		return false;
	}

	public GWServer getServer(String accountId, String serverId) {
		return database.getServer(accountId, serverId);
	}

	/** The account's servers whose function names the given one (all of them when it is null). */
	public List<GWServer> getServers(String accountId, String serverFunction) {
		List<GWServer> servers = getServers(accountId);
		if (serverFunction == null || servers == null) {
			return servers;
		}
		List<GWServer> matching = new ArrayList<GWServer>();
		for (GWServer server : servers) {
			if (server.getServerFunction() != null
					&& server.getServerFunction().toLowerCase().contains(serverFunction.toLowerCase())) {
				matching.add(server);
			}
		}
		return matching;
	}

	public List<GWServer> getServers(String accountId) {

		boolean temp = loopBreak;

		List<GWServer> servers = database.getServers(accountId);

		// does the server registry know about any servers for this account
		List<GWServer> rootServers = serverFederation.getServersRegisteredAtRoot();
		if (rootServers != null) {
			for (GWServer rootServer : rootServers) {
				if (rootServer.getAccountId() != null && rootServer.getAccountId().equals(accountId)) {
					servers.add(rootServer);
				}

				if (temp) {
					break;
				}
			}
		}

		return servers;
	}

	public GWAccount getAccountByUrlHostname(String urlHostname) {
		return database.getAccountByUrlHostname(urlHostname);
	}

	// -- IDPS

	/**
	 * Register an idp to an account.
	 *
	 * @param accountId account id under which the idp is to be registered.
	 * @param idpName name of the idp to be registered
	 * @param bindingUrl  idp binding url, used for http post and redirect
	 * @param logoutUrl  idp logout url
	 * @param binding binding type to use
	 * @param certificate certificate for the idp
	 * @param signUpMode how users arriving from the idp are signed up
	 * @param metadataUrl - URL to SAML metadata exposed by the IDP
	 * @param metadataFileItem - Instead of a URL it allows upload of the SAML metadata file exported from the IDP.
	 * @param certFileItem Certificate file for the idp
	 *
	 * @return Idp
	 */
	public GWIdp registerIdp(String accountId,
	                         String idpName,
	                         String bindingUrl,
	                         String logoutUrl,
	                         String binding,
	                         String certificate,
	                         GWIDPUserSignUpMode signUpMode,
	                         String metadataUrl,
	                         FileItem metadataFileItem,
	                         FileItem certFileItem,
	                         String userIdAttribute) {

		boolean temp = loopBreak;

		String idpId;

		GWIdp idp = new GWIdp();

		idpId = GWUtil.getShortUniqueId();

		idp.setId(idpId);
		idp.setAccountId(accountId);
		idp.setName(idpName);
		idp.setBindingType(binding);
		idp.setUserIdAttribute(userIdAttribute);
		idp.setSignUpMode(signUpMode);

		if (GWUtil.isEmpty(bindingUrl)) {
			// lets try and parse metadata
			IDPMetadata idpMetadata = null;
			try {
				MetadataManager metadataManager = new MetadataManager();
				if (metadataFileItem != null) {
					// parse the metadata that was uploaded.
					idpMetadata = metadataManager.parseMetadata(metadataFileItem);
				} else if (!GWUtil.isEmpty(metadataUrl)) {
					// parse the metadata at the url
					log.info(strings[60] + metadataUrl + strings[64] + accountId + "");
					idpMetadata = metadataManager.parseMetadata(metadataUrl);
					if (idpMetadata == null) {
						log.warn(strings[63] + idpName + strings[59] + metadataUrl + "");
						throw new RuntimeException(strings[63] + idpName + strings[59] + metadataUrl + "");
					}
				}
			} catch (Exception ee){
				log.warn(strings[63] + idpName + strings[64] + accountId + strings[46] + ee.getMessage());
				throw new RuntimeException(strings[63] + idpName + strings[64] + accountId + strings[46] + ee.getMessage());
			}

			boolean metadataValid = idpMetadata != null && idpMetadata.getIdpHttpRedirectUrl() != null && idpMetadata.getCertificate() != null;
			if (metadataValid) {
				idp.setIdpHttpPostUrl(idpMetadata.getIdpHttpPostUrl());
				idp.setIdpHttpRedirectUrl(idpMetadata.getIdpHttpRedirectUrl());
				idp.setIdpHttpLogoutUrl(idpMetadata.getIdpHttpLogoutUrl());
				idp.setCertificate(idpMetadata.getCertificate());
			}
			if (!metadataValid || temp) {
				log.warn(strings[65] + idpName + strings[64] + accountId + "");
				throw new RuntimeException(strings[65] + idpName + strings[64] + accountId + "");
			}
		} else {
			idp.setIdpHttpPostUrl(bindingUrl);
			idp.setIdpHttpRedirectUrl(bindingUrl);
			idp.setIdpHttpLogoutUrl(logoutUrl);
			if (certFileItem != null) {
				log.info(strings[62] + certFileItem + strings[64] + accountId + "");
				String idpcertificate = MetadataManager.getCertificate(certFileItem);
				idp.setCertificate(idpcertificate);
				if (temp) {
					idp.setCertificate(certificate);
				}
			} else {
				idp.setCertificate(certificate);
			}
			if (idp.getCertificate() == null) {
				log.warn(strings[63] + idpName + strings[64] + accountId + strings[61]);
				throw new RuntimeException(strings[63] + idpName + strings[64] + accountId + strings[61]);
			}
		}

		final boolean success = database.registerIdp(idp);
		if (success) {
			return idp;
		}
		return null;
	}

	/**
	 * Update an idp with the specified parameters
	 * @param accountId account id under which the idp is to be registered.
	 * @param idpName name of the idp to be registered
	 * @param bindingUrl  idp binding url, used for http post and redirect
	 * @param logoutUrl  idp logout url
	 * @param binding binding type to use
	 * @param certificate certificate for the idp
	 * @param signUpMode how users arriving from the idp are signed up
	 * @param metadataUrl - URL to SAML metadata exposed by the IDP
	 * @param metadataFileItem - Instead of a URL it allows upload of the SAML metadata file exported from the IDP.
	 * @param certFileItem Certificate file for the idp
	 *
	 * @return Idp object if operation succeeds, null otherwise
	 */
	public GWIdp updateIdp(String accountId,
	                       String idpId,
	                       String idpName,
	                       String bindingUrl,
	                       String logoutUrl,
	                       String binding,
	                       String certificate,
	                       GWIDPUserSignUpMode signUpMode,
	                       String metadataUrl,
	                       FileItem metadataFileItem,
	                       FileItem certFileItem,
	                       String userIdAttribute,
	                       boolean forceUpdate) {

		boolean temp = loopBreak;

		// get the idp
		GWIdp idp = getIdp(accountId);

		idp.setId(idpId);
		idp.setAccountId(accountId);

		// only update the name if one is given
		if (!GWUtil.isEmpty(idpName)) {
			 idp.setName(idpName);
		}

		if (signUpMode != null && !signUpMode.equals(idp.getSignUpMode())) {
			idp.setSignUpMode(signUpMode);
		}

		// if there is a binding type or force then update it
		if (forceUpdate || !GWUtil.isEmpty(binding)) {
			idp.setBindingType(binding);
		}

		// if there is a user id attribute or force then update it
		if (forceUpdate || !GWUtil.isEmpty(userIdAttribute)) {
			idp.setUserIdAttribute(userIdAttribute);
		}

		// if there is a logout url or force then update it

		if (forceUpdate || !GWUtil.isEmpty(logoutUrl)) {
			idp.setIdpHttpLogoutUrl(logoutUrl);
		}

		if (!GWUtil.isEmpty(bindingUrl)) {
			idp.setIdpHttpPostUrl(bindingUrl);
			idp.setIdpHttpRedirectUrl(bindingUrl);
			if (certFileItem != null) {
				log.info(strings[62] + certFileItem + strings[64] + accountId + "");
				String idpcertificate = MetadataManager.getCertificate(certFileItem);
				idp.setCertificate(idpcertificate);
				if (temp && !GWUtil.isEmpty(certificate)) {
					idp.setCertificate(certificate);
				}
			} else if (!GWUtil.isEmpty(certificate)) {
				idp.setCertificate(certificate);
			}
			if (idp.getCertificate() == null) {
				log.warn(strings[63] + idpName + strings[64] + accountId + strings[61]);
				throw new RuntimeException(strings[63] + idpName + strings[64] + accountId + strings[61]);
			}
		} else {
			// need to parse metadata if present
			IDPMetadata idpMetadata = null;
			try {
				MetadataManager metadataManager = new MetadataManager();
				if (metadataFileItem != null) {
					// parse the metadata that was uploaded.
					idpMetadata = metadataManager.parseMetadata(metadataFileItem);
				} else if (!GWUtil.isEmpty(metadataUrl)) {
					// parse the metadata at the url
					log.info(strings[60] + metadataUrl + strings[64] + accountId + "");
					idpMetadata = metadataManager.parseMetadata(metadataUrl);
					if (idpMetadata == null) {
						log.warn(strings[63] + idpName + strings[59] + metadataUrl + "");
						throw new RuntimeException(strings[63] + idpName + strings[59] + metadataUrl + "");
					}
				}
			} catch (Exception ee){
				log.warn(strings[63] + idpName + strings[64] + accountId + strings[46] + ee.getMessage());
				throw new RuntimeException(strings[63] + idpName + strings[64] + accountId + strings[46] + ee.getMessage());
			}

			if (idpMetadata != null && idpMetadata.getIdpHttpRedirectUrl() != null && idpMetadata.getCertificate() != null) {
				idp.setIdpHttpPostUrl(idpMetadata.getIdpHttpPostUrl());
				idp.setIdpHttpRedirectUrl(idpMetadata.getIdpHttpRedirectUrl());
				idp.setIdpHttpLogoutUrl(idpMetadata.getIdpHttpLogoutUrl());
				idp.setCertificate(idpMetadata.getCertificate());
			}
		}

		final boolean success = database.updateIdp(idp);
		if (success) {
			return idp;
		}
		return null;
	}

	public boolean unRegisterIdp(String accountId, String idpId) {

		final boolean success = database.unRegisterIdp(accountId, idpId);
		if (success) {
			return true;
		}
		return false;
	}

	public GWIdp getIdp(String accountId) {

		return database.getIdp(accountId);
	}

	public String getSpMetadata(GWAccount acct, String baseUrl, String entityId) {

		String metaData = null;
		try {
			MetadataManager metadataManager = new MetadataManager();
			metaData = metadataManager.getSPMetadata(acct, baseUrl, entityId);
		} catch (Exception e) {
			log.warn(strings[47] + acct.getId() + strings[46] + e.getMessage());
		}
		return metaData;
	}


	// -- services
	public JSONObject getHelperTaskServices(String accountId) {

		try {
			if (portal || accountId == null) {
				return null;
			}

			JSONObject helperServices = new JSONObject();

			ProviderHiveInfo phinfo = null;
			String rootUrl = null;

			phinfo = cloudServiceManager.retrieveProviderHive(accountId, ServerType.FEATURESERVER);

			rootUrl = phinfo != null ? phinfo.getFeaturesUrl() : null;

			if (!GWUtil.isEmpty(rootUrl)) {
				rootUrl = rootUrl.replace(strings[83], strings[84]) + strings[80];

				JSONObject settings = new JSONObject();
				settings.put(strings[82], rootUrl);

				helperServices.put(strings[84], settings);
			}

			if (!GWUtil.isEmpty(geoenrichUrl)) {
				JSONObject settings = new JSONObject();
				settings.put(strings[82], geoenrichUrl);

				helperServices.put(strings[81], settings);
			}

			return helperServices;
		} catch (Exception e) {
			log.warn(strings[85] + accountId + strings[46] + e.getMessage());
		}
		return null;
	}

	/**
	 * get account object embedded in listing account object which is a thinned down account
	 *
	 * @param acctId
	 */
	public GWListingAccount getListingAccountByAccountId(String acctId) {
		GWAccount account = getAccount(acctId);
		return getListingAccount(account);
	}

	public GWListingAccount getListingAccount(GWAccount account) {
		if (account == null) {
			return null;
		}

		GWListingAccount lAccount = new GWListingAccount(account);
		String path = strings[104] + account.getId() + strings[106];
		JSONObject accountSettings = accountSettingsHandler.getAccountSettingsFileAsJSON(path);
		lAccount.setAccountSettings(accountSettings);

		return lAccount;
	}

	public GWDatabase getDatabase() {
		return database;
	}

	public void setDatabase(GWDatabase database) {
		this.database = database;
	}

	/**
	 * get community engine
	 */
	public GWCommunity getCommunity() {
		return community;
	}

	/**
	 * set community engine
	 */
	public void setCommunity(GWCommunity community) {
		this.community = community;
	}


	public InvitationManager getInvitationManager() {
		return invitationManager;
	}

	public void setInvitationManager(InvitationManager invitationManager) {
		this.invitationManager = invitationManager;
	}

	/**
	 * get content
	 */
	public GWContent getContent() {
		return content;
	}

	/**
	 * set content
	 */
	public void setContent(GWContent content) {
		this.content = content;
	}

	/**
	 * get resources manager
	 */
	public FileResourceManager getFileResourceManager() {
		return fileResourceManager;
	}

	/**
	 * set resources manager
	 */
	public void setFileResourceManager(FileResourceManager fileResourceManager) {
		this.fileResourceManager = fileResourceManager;
	}

	/**
	 * get cloud service manager
	 */
	public CloudServiceManager getCloudServiceManager() {
		return cloudServiceManager;
	}

	/**
	 * set cloud service manager
	 */
	public void setCloudServiceManager(CloudServiceManager cloudServiceManager) {
		this.cloudServiceManager = cloudServiceManager;
	}

	public MemoryCache getCache() {
		return cache;
	}

	public void setCache(MemoryCache cache) {
		this.cache = cache;
	}

	public String getCustomUrlBase() {
		return customUrlBase;
	}

	public void setCustomUrlBase(String customUrlBase) {
		this.customUrlBase = customUrlBase;
	}

	public AsmService getAsmService() {
		return asmService;
	}

	public void setAsmService(AsmService asmService) {
		this.asmService = asmService;
	}

	public String getPortalHostname() {
		return portalHostname;
	}

	public void setPortalHostname(String portalHostname) {
		this.portalHostname = portalHostname;
	}

	public GWSecurityManager getSecurityManager() {
		return securityManager;
	}

	public void setSecurityManager(GWSecurityManager securityManager) {
		this.securityManager = securityManager;
	}

	public boolean isTrackCredits() {
		return trackCredits;
	}

	public void setTrackCredits(boolean trackCredits) {
		this.trackCredits = trackCredits;
	}

	public AccountSettingsHandler getAccountSettingsHandler() {
		return accountSettingsHandler;
	}

	public void setAccountSettingsHandler(AccountSettingsHandler accountSettingsHandler) {
		this.accountSettingsHandler = accountSettingsHandler;
	}

	public int getLargeTileCount() {
		return largeTileCount;
	}

	public void setLargeTileCount(int largeTileCount) {
		this.largeTileCount = largeTileCount;
	}

	public String getPortalMode() {
		return portalMode;
	}

	public void setPortalMode(String portalMode) {
		this.portalMode = portalMode;
	}

	public boolean isPortal() {
		return portal;
	}

	public void setPortal(boolean portal) {
		this.portal = portal;
	}

	public boolean isEnableTilesFromFeatures() {
		return enableTilesFromFeatures;
	}

	public void setEnableTilesFromFeatures(boolean enableTilesFromFeatures) {
		this.enableTilesFromFeatures = enableTilesFromFeatures;
	}

	public String getGeoenrichUrl() {
		return geoenrichUrl;
	}

	public void setGeoenrichUrl(String geoenrichUrl) {
		this.geoenrichUrl = geoenrichUrl;
	}

	public GWServerFederation getServerFederation() {
		return serverFederation;
	}

	public void setServerFederation(GWServerFederation serverFederation) {
		this.serverFederation = serverFederation;
	}

	// when set, loops stop after their first pass
	public static boolean loopBreak;


	private static final String strings[] = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", ""
	};

	static {
		for (int i = 0; i < strings.length; i++) {
			strings[i] = decode(strings[i]);
		}
	}

	// strings are stored masked: each character is XORed with a five-value key
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 54;
					break;
				case 2:
					mask = 71;
					break;
				case 3:
					mask = 22;
					break;
				default:
					mask = 2;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/** True in the online environment of that name; a portal is not. */
	protected boolean endeavour = false;
	protected List<String> defaultLangList = new ArrayList<String>();

	public boolean isEndeavour() {
		return endeavour;
	}

	/** The languages an organization may default to. */
	public List<String> getDefaultLangList() {
		return defaultLangList;
	}

	public void setDefaultLangList(List<String> defaultLangList) {
		this.defaultLangList = defaultLangList;
	}

	/** The object store key of one of the account's settings files. */
	public String getAccountSettingsKey(String accountId, String fileName) {
		return strings[104] + accountId + "/" + fileName;
	}

	/** The account's settings file as JSON (the same file getAccountProperties merges in). */
	public JSONObject getAccountSettings(String accountId) {
		return accountSettingsHandler.getAccountSettingsFileAsJSON(strings[104] + accountId + strings[106]);
	}

	/** Trial subscriptions are those whose type names a trial. */
	public boolean isTrialAccountType(String subscriptionType) {
		return subscriptionType != null && subscriptionType.toLowerCase().contains("trial");
	}

	public boolean isTrialAccount(GWAccount account) {
		return account != null && isTrialAccountType(account.getSubscriptionType());
	}

	/** A portal's organizations have no subscription options. */
	public boolean hasSubscriptionOption(GWAccount account, String option) {
		return false;
	}

	public GWOrgCapabilities getOrgCapabilities(GWAccount account) {
		return account == null || account.getOrgCapabilities() == null ? null : new GWOrgCapabilities(account.getOrgCapabilities());
	}

	/** A portal's organizations have no subscription that disables public sharing. */
	public boolean isPublicSharingDisabledAccount(String accountId) {
		return false;
	}

	public boolean isHostedServicesPublicSharingDisabledAccount(String accountId) {
		return false;
	}

	public List<GWCustomSSLCertificate> getCustomSSLCertificates(String accountId) {
		return database.getCustomSSLCertificates(accountId);
	}

	public GWCustomSSLCertificate getCustomSSLCertificate(String accountId, String fingerprint) {
		return database.getCustomSSLCertificate(fingerprint, accountId);
	}

	public boolean registerCustomCertificate(GWCustomSSLCertificate certificate) {
		return database.registerCustomSSLCertificate(certificate);
	}

	public boolean updateCustomCertificate(GWCustomSSLCertificate certificate) {
		return database.updateCustomSSLCertificate(certificate);
	}

	public boolean unRegisterCustomCertificate(String accountId, String fingerprint) {
		return database.unRegisterCustomSSLCertificate(fingerprint, accountId);
	}
}
