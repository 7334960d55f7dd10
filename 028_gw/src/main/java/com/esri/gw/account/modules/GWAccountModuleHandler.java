/*
 * Handles requests for a per-account key record kept by GoogleServiceAccountManager and keeps the
 * requesting user's account flags in step with it. service consumes URI tokens and sends the
 * request to one of five private actions: enable, disable, rotate, update sharing or show. Each
 * action first limits the format to html or json. For json it writes a JSON object directly; for
 * html it sets request attributes and then forwards to a JSP or redirects. The dependencies arrive
 * through setters and must be set before service runs. Every literal text the class uses comes
 * from decodeString, which lazily decodes entries of the table that loadStrings builds during
 * class initialisation.
 */
package com.esri.gw.account.modules;

import com.esri.gw.GWFormat;
import com.esri.gw.GWRequest;
import com.esri.gw.GWRequestHandler;
import com.esri.gw.HttpException;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.account.modules.data.GWKeyInfo;
import com.esri.gw.account.modules.g3dtiles.GoogleServiceAccountManager;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountAccess;
import com.esri.gw.data.GWBool;
import com.esri.gw.data.GWOrgCapabilities;
import com.esri.gw.data.GWUser;
import com.esri.gw.resource.Messages;
import com.esri.gw.security.GWSecurityBlocker;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWRequestHelper;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GWAccountModuleHandler implements GWRequestHandler {
	/**
	 * Assigned last in the static block; only instance methods log, so it is set before any of
	 * them can run.
	 */
	private static final Log log;
	/**
	 * Stays null until setGoogleServiceAccountManager is called. If it is null, the calls inside
	 * the try blocks of enableG3dTiles, disableG3dTiles and rotateKey are caught as ordinary
	 * failures, while updateSharing and showKeyInfo throw a NullPointerException.
	 */
	GoogleServiceAccountManager googleServiceAccountManager = null;
	protected GWAccounts accounts;
	protected GWSecurityPermissions perms;
	protected GWRequestHelper requestHelper;
	protected GWSecurityBlocker blocker;

	@Override
	public void init() {
		// init only logs one fixed message; all other state comes from the setters.
		log.info(decodeString(-13045, 24929));
	}

	@Override
	public void service(HttpServletRequest req, HttpServletResponse res, GWRequest greq) throws ServletException, IOException {
		// Tokens are consumed from the front with remove(0), so each check below sees the next
		// unread path segment.
		List<String> uriTokens = greq.getUriTokens();
		GWAccount requestedAccount = null;
		// The caller's own account is resolved here and passed to every action as its
		// requestedAccount, so each action works on the requesting user's account.
		GWAccount requestUserAccount = requestHelper.getRequestUserAccount(req);
		// The blocker may throw before any routing happens, so a blocked request never reaches an
		// action.
		blocker.throwHEIfDisabled(req, greq);
		if (!uriTokens.isEmpty()) {
			String token = uriTokens.remove(0);
			// The first token must match this constant case-insensitively; an empty token list or
			// any other first token falls through to the exception at the end of the method.
			if (decodeString(-13043, 25565).equalsIgnoreCase(token)) {
				if (!uriTokens.isEmpty()) {
					// An optional second token selects one of four state-changing actions, each of
					// which records its own breadcrumb before it runs.
					String token1 = uriTokens.remove(0);
					if (decodeString(-13039, -30159).equalsIgnoreCase(token1)) {
						greq.addBreadcrumb(decodeString(-13047, 16759));
						this.enableG3dTiles(req, res, greq, requestUserAccount);
						return;
					}
					if (decodeString(-13022, 28318).equalsIgnoreCase(token1)) {
						greq.addBreadcrumb(decodeString(-13040, -13531));
						this.updateSharing(req, res, greq, requestUserAccount);
						return;
					}
					if (decodeString(-12993, -15912).equalsIgnoreCase(token1)) {
						greq.addBreadcrumb(decodeString(-13053, -3492));
						this.disableG3dTiles(req, res, greq, requestUserAccount);
						return;
					}
					if (decodeString(-13031, -5392).equalsIgnoreCase(token1)) {
						greq.addBreadcrumb(decodeString(-13051, -29256));
						this.rotateKey(req, res, greq, requestUserAccount);
						return;
					}
				}
				// This is reached when there is no second token or when it matches none of the
				// four actions, so an unknown sub-token shows the key info instead of failing.
				greq.addBreadcrumb(decodeString(-12995, -13256));
				this.showKeyInfo(req, res, greq, requestUserAccount);
				return;
			}
		}
		throw new HttpException(decodeString(-13014, -3355));
	}

	/**
	 * Ensures the account has a key record, creating one if needed. On creation it sets the
	 * account's G3dTiles flag to TRUE and may change the public-share flag. When a key already
	 * exists it reports success without touching the account. Requires POST, permission, a
	 * non-null account, a non-portal deployment and a passing subscription check, in that order.
	 */
	private void enableG3dTiles(HttpServletRequest request, HttpServletResponse response, GWRequest greq, GWAccount requestedAccount) throws ServletException, IOException {
		GWFormat format = greq.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		GWMacros.throwHEIfNotPost(request.getMethod());
		String URI_token = decodeString(-12996, 32093);
		GWUser greqUser = requestHelper.getRequestUser(request, greq);
		// The permission check uses its own privilege constant, which differs from the one used by
		// disableG3dTiles, rotateKey and updateSharing.
		GWMacros.throwForbiddenHE(!perms.canAdministerOrHasPrivileges(greqUser, requestedAccount, greq.getScopedPrivs(), decodeString(-13056, -2889)));
		if (requestedAccount == null) {
			GWMacros.throwBadRequestHE(true, decodeString(-12978, -24973), Messages.getString(decodeString(-13021, -9765)));
		}
		// Portal deployments are always refused here, and this check comes before the subscription
		// lookup.
		if (this.accounts.isPortal()) {
			GWMacros.throwForbiddenHE(true, decodeString(-13054, -28282), Messages.getString(decodeString(-12977, 23275)));
		}
		this.checkSubscription(requestedAccount);
		// When this helper reports that it has already forwarded to the page, the response is
		// committed and the action must stop.
		if (GWMacros.emptyQueryStringHtmlForward(request, response, format, decodeString(-12983, 23678))) {
			return;
		}
		JSONObject messageJson = null;
		try {
			GWKeyInfo keyInfo = this.googleServiceAccountManager.getKeyInfoForAccount(requestedAccount.getId());
			String message;
			if (keyInfo == null) {
				log.info((message = Messages.getMessage(decodeString(-12994, -3221), requestedAccount.getId())));
				// Creation is attempted only when no record exists. A null result leaves
				// messageJson null, and the generic failure message is filled in after the try
				// block.
				keyInfo = this.googleServiceAccountManager.createKeyInfoForAccount(requestedAccount.getId(), null);
				if (keyInfo == null) {
					message = Messages.getMessage(decodeString(-13025, -15813), requestedAccount.getId());
					log.warn(message);
				} else {
					request.setAttribute(decodeString(-13015, 3495), keyInfo);
					// The account is changed through a copy made with GWAccount.fromAccount, and
					// the change is persisted by updateAccount below.
					GWAccount updatedAccount = GWAccount.fromAccount(requestedAccount);
					updatedAccount.setG3dTilesEnabled(GWBool.TRUE);
					String canShare = GWUtil.getParamIgnoreCase(decodeString(-12982, 26895), request);
					if (canShare != null) {
						GWBool canSharePublic = GWBool.fromString(canShare);
						// The share flag changes only when the parameter parses to TRUE or FALSE
						// and differs from the current value. A missing or unparsable parameter
						// keeps the stored value.
						if (canSharePublic != GWBool.UNKNOWN
								&& requestedAccount.isCanShareG3dTilesPublic() != canSharePublic) {
							updatedAccount.setCanShareG3dTilesPublic(canSharePublic);
						}
					}
					this.accounts.updateAccount(updatedAccount);
					messageJson = GWUtil.getJsonSuccessWithMessage(Messages.getMessage(decodeString(-13055, -8106), requestedAccount.getId()));
					message = Messages.getMessage(decodeString(-13030, 27195), requestedAccount.getId());
					log.info(message);
				}
			} else {
				request.setAttribute(decodeString(-12999, 18095), keyInfo);
				message = Messages.getMessage(decodeString(-12992, 30695), requestedAccount.getId());
				log.info(message);
				messageJson = GWUtil.getJsonSuccessWithMessage(Messages.getMessage(decodeString(-13001, -31917), requestedAccount.getId()));
			}
		} catch (Exception e) {
			String message = Messages.getMessage(decodeString(-13017, 18786), requestedAccount.getId(), e.getMessage());
			log.warn(message);
		}
		if (messageJson == null) {
			messageJson = GWUtil.successJson(false, Messages.getString(decodeString(-13017, 18786)));
		}
		if (format == GWFormat.json) {
			JSONUtil.jsonObjectResponse(messageJson, request, response);
			return;
		}
		// On success the html response is a redirect built from the context path, fixed path parts
		// and the account id. On failure it forwards to the same page that
		// emptyQueryStringHtmlForward uses.
		if (messageJson.optBoolean(decodeString(-13002, -3961))) {
			String contextPath = GWUtil.getContextPath(request);
			String accountId = requestedAccount.getId();
			response.sendRedirect(contextPath + decodeString(-13007, 3069) + accountId + decodeString(
					-13011, 32270));
		} else {
			request.setAttribute(decodeString(-12990, -5631), decodeString(-12997, 4771));
			request.setAttribute(decodeString(-13033, 4587), messageJson.optString(decodeString(-13037, 6988)));
			String JSP = decodeString(-12983, 23678);
			request.getRequestDispatcher(JSP).forward(request, response);
		}
	}

	/**
	 * Throws Forbidden when the account's subscription does not allow the feature. The first check
	 * needs the level to be either absent or equal to one constant. The second check needs either
	 * the subscription option or the level equal to a second constant. A null level therefore
	 * passes the first check but requires the option. Both comparisons ignore case.
	 */
	private void checkSubscription(GWAccount requestedAccount) throws ServletException {
		String subscriptionLevel = this.getSubscriptionLevel(requestedAccount);
		if (subscriptionLevel != null
				&& !decodeString(-13041, -5202).equalsIgnoreCase(subscriptionLevel)) {
			GWMacros.throwForbiddenHE(true, decodeString(-12987, 12373), Messages.getString(decodeString(-13012, 8565)));
		}
		boolean canPublicShare = this.accounts.hasSubscriptionOption(requestedAccount, decodeString(-13044, 3893));

		if (!canPublicShare
				&& (subscriptionLevel == null || !decodeString(-13019, 22635).equalsIgnoreCase(subscriptionLevel))) {
			GWMacros.throwForbiddenHE(true, decodeString(-12962, 30108), Messages.getMessage(decodeString(-12984, 17231), requestedAccount.getSubscriptionType()));
		}
	}

	/**
	 * Scans the org capabilities array and returns the level field of the first object whose name
	 * matches the constant. Entries that are not objects are skipped. It returns null when there
	 * are no capabilities, the array is empty or nothing matches.
	 */
	private String getSubscriptionLevel(GWAccount requestedAccount) {
		GWOrgCapabilities orgCaps = this.accounts.getOrgCapabilities(requestedAccount);
		if (orgCaps != null) {
			JSONArray arr = orgCaps.getOrgCapabilitiesAsJSONArray(false);
			if (arr != null
					&& arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jsonObject = arr.optJSONObject(i);
					if (jsonObject != null) {
						String name = jsonObject.optString(decodeString(-13038, -22582), "");
						if (decodeString(-12995, -13256).equalsIgnoreCase(name)) {
							String level = jsonObject.optString(decodeString(-13020, -27257));
							return level;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Deletes the key record and, only if deleteKeyInfoForAccount reports success, sets both
	 * G3dTiles flags on a copy of the account to FALSE and saves it. Unlike enableG3dTiles, it
	 * makes no portal or subscription check.
	 */
	private void disableG3dTiles(HttpServletRequest request, HttpServletResponse response, GWRequest greq, GWAccount requestedAccount) throws ServletException, IOException {
		GWFormat format = greq.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		GWMacros.throwHEIfNotPost(request.getMethod());
		String URI_token = decodeString(-12998, 5925);
		GWUser requestUser = requestHelper.getRequestUser(request, greq);
		GWMacros.throwForbiddenHE(!perms.canAdministerOrHasPrivileges(requestHelper.getRequestUser(request, greq), requestedAccount, greq.getScopedPrivs(), decodeString(-13050, -21928)));
		if (requestedAccount == null) {
			GWMacros.throwBadRequestHE(true, decodeString(-13021, -9765), Messages.getString(decodeString(-13021, -9765)));
		}
		boolean deleted = false;
		try {
			// An exception is logged and leaves deleted false, so it is reported the same way as a
			// delete that returned false.
			deleted = this.googleServiceAccountManager.deleteKeyInfoForAccount(requestedAccount.getId());
		} catch (Exception e) {
			String message = Messages.getMessage(decodeString(-13034, 16089), requestedAccount.getId(), e.getMessage());
			log.warn(message);
		}
		JSONObject messageJson;
		if (deleted) {
			// The status attribute is set before the format branch. The json path ignores it, and
			// only the forwarded page reads it.
			request.setAttribute(decodeString(-12990, -5631), decodeString(-13005, -7900));

			GWAccount updatedAccount = GWAccount.fromAccount(requestedAccount);
			updatedAccount.setG3dTilesEnabled(GWBool.FALSE);
			updatedAccount.setCanShareG3dTilesPublic(GWBool.FALSE);

			this.accounts.updateAccount(updatedAccount);
			messageJson = GWUtil.getJsonSuccessWithMessage(Messages.getMessage(decodeString(-13000, -32415), requestedAccount.getId()));
			log.info(Messages.getMessage(decodeString(-12989, -14282), requestedAccount.getId()));
		} else {
			request.setAttribute(decodeString(-12990, -5631), decodeString(-12986, -9303));
			messageJson = GWUtil.successJson(false, Messages.getMessage(decodeString(-13008, -22341), requestedAccount.getId()));
		}
		if (format == GWFormat.json) {
			JSONUtil.jsonObjectResponse(messageJson, request, response);
			return;
		}
		String JSP = decodeString(-13048, 24380);
		request.getRequestDispatcher(JSP).forward(request, response);
	}

	/**
	 * Replaces the key record through rotateKeyInfoForAccount and leaves the account record
	 * unchanged. A null result and an exception both give a failure JSON whose message names the
	 * account, and in the exception case the message also carries the exception text.
	 */
	private void rotateKey(HttpServletRequest request, HttpServletResponse response, GWRequest greq, GWAccount requestedAccount) throws ServletException, IOException {
		GWFormat format = greq.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		GWMacros.throwHEIfNotPost(request.getMethod());
		String URI_token = decodeString(-13029, -25287);
		GWUser requestUser = requestHelper.getRequestUser(request, greq);
		GWMacros.throwForbiddenHE(!perms.canAdministerOrHasPrivileges(requestHelper.getRequestUser(request, greq), requestedAccount, greq.getScopedPrivs(), decodeString(-13050, -21928)));
		if (requestedAccount == null) {
			GWMacros.throwBadRequestHE(true, decodeString(-13021, -9765), Messages.getString(decodeString(-13021, -9765)));
		}
		JSONObject messageJson = null;
		try {
			GWKeyInfo keyInfo = this.googleServiceAccountManager.rotateKeyInfoForAccount(requestedAccount.getId());
			if (keyInfo != null) {
				// The new record is stored under the same attribute name that enableG3dTiles and
				// showKeyInfo use for an existing record, so the pages read it the same way.
				request.setAttribute(decodeString(-12999, 18095), keyInfo);
				messageJson = GWUtil.getJsonSuccessWithMessage(Messages.getMessage(decodeString(-13006, 30237), requestedAccount.getId()));
				log.info(Messages.getMessage(decodeString(-12981, -6566), requestedAccount.getId()));
			} else {
				String message = Messages.getMessage(decodeString(-13023, -12475), requestedAccount.getId());
				log.warn(message);
				messageJson = GWUtil.successJson(false, message);
			}
		} catch (Exception e) {
			String message = Messages.getMessage(decodeString(-12988, -32065), requestedAccount.getId(), e.getMessage());
			log.warn(message);
			messageJson = GWUtil.successJson(false, message);
		}
		if (format == GWFormat.json) {
			JSONUtil.jsonObjectResponse(messageJson, request, response);
			return;
		}
		String JSP = decodeString(-13042, 3025);
		request.getRequestDispatcher(JSP).forward(request, response);
	}

	/**
	 * Changes only the account's public-share flag. The G3dTiles flag must already be TRUE and a
	 * key record must exist; otherwise it throws BadRequest before reading any parameter.
	 */
	private void updateSharing(HttpServletRequest request, HttpServletResponse response, GWRequest greq, GWAccount requestedAccount) throws ServletException, IOException {
		GWFormat format = greq.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		GWMacros.throwHEIfNotPost(request.getMethod());
		String URI_token = decodeString(-12980, -21461);
		GWUser requestUser = requestHelper.getRequestUser(request, greq);
		GWMacros.throwForbiddenHE(!perms.canAdministerOrHasPrivileges(requestHelper.getRequestUser(request, greq), requestedAccount, greq.getScopedPrivs(), decodeString(-13050, -21928)));
		if (requestedAccount == null) {
			GWMacros.throwBadRequestHE(true, decodeString(-13021, -9765), Messages.getString(decodeString(-13021, -9765)));
		}
		if (requestedAccount.isG3dTilesEnabled() != GWBool.TRUE) {
			String message = Messages.getString(decodeString(-13018, 16838));
			log.info(message);
			GWMacros.throwBadRequestHE(true, decodeString(-13010, -11868), message);
		}
		if (this.googleServiceAccountManager.getKeyInfoForAccount(requestedAccount.getId()) == null) {
			String message = Messages.getString(decodeString(-13046, -26693));
			log.info(message);
			GWMacros.throwBadRequestHE(true, decodeString(-13026, -6016), message);
		}
		if (GWMacros.emptyQueryStringHtmlForward(request, response, format, decodeString(-13032, 12797))) {
			return;
		}
		JSONObject messageJson = null;
		try {
			// A missing parameter leaves messageJson null, and it becomes the generic failure
			// result below.
			String canShare = GWUtil.getParamIgnoreCase(decodeString(-13009, -602), request);
			if (canShare != null) {
				GWBool canSharePublic = GWBool.fromString(canShare);
				// An unparsable value and a value equal to the current one both give a failure
				// with the same message, so only a real change is reported as success.
				if (canSharePublic == GWBool.UNKNOWN) {
					String message = Messages.getString(decodeString(-13027, 16561));
					log.info(message);
					messageJson = GWUtil.successJson(false, message);
				} else {
					if (requestedAccount.isCanShareG3dTilesPublic() != canSharePublic) {
						// As in enableG3dTiles, the change is made on a copy and saved through
						// updateAccount.
						GWAccount updatedAccount = GWAccount.fromAccount(requestedAccount);
						updatedAccount.setCanShareG3dTilesPublic(canSharePublic);
						this.accounts.updateAccount(updatedAccount);
						String message = Messages.getString(decodeString(-12979, -9063));
						messageJson = GWUtil.getJsonSuccessWithMessage(message);
						log.info(message);
					} else {
						String message = Messages.getString(decodeString(-13027, 16561));
						log.info(message);
						messageJson = GWUtil.successJson(false, message);
					}
				}
			}
		} catch (Exception e) {
			// The exception message reuses the constant that is also used as the error key when
			// the key record is missing.
			String message = Messages.getMessage(decodeString(-13026, -6016), requestedAccount.getId(), e.getMessage());
			log.warn(message);
			messageJson = GWUtil.successJson(false, message);
		}
		if (messageJson == null) {
			messageJson = GWUtil.successJson(false, Messages.getString(decodeString(-13024, 16887)));
		}
		if (format == GWFormat.json) {
			JSONUtil.jsonObjectResponse(messageJson, request, response);
			return;
		}
		// Both branches copy the message text into the same attribute and differ only in the
		// status value they set.
		if (messageJson.optBoolean(decodeString(-12990, -5631))) {
			request.setAttribute(decodeString(-12990, -5631), decodeString(-13028, -340));
			request.setAttribute(decodeString(-13037, 6988), messageJson.optString(decodeString(-13037, 6988)));
		} else {
			request.setAttribute(decodeString(-12990, -5631), decodeString(-12986, -9303));
			request.setAttribute(decodeString(-13037, 6988), messageJson.optString(decodeString(-13037, 6988)));
		}
		String JSP = decodeString(-13032, 12797);
		request.getRequestDispatcher(JSP).forward(request, response);
	}

	/**
	 * Shows the key record and share flag of the account. Unlike the other actions it does not
	 * require POST. Access is granted as authenticated only when canAccess passes and the request
	 * either has no scoped privileges or those privileges allow administration.
	 */
	private void showKeyInfo(HttpServletRequest request, HttpServletResponse response, GWRequest greq, GWAccount requestedAccount) throws ServletException, IOException {
		GWFormat format = greq.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		String URI_token = decodeString(-12985, 12059);
		GWUser greqUser = requestHelper.getRequestUser(request, greq);
		boolean requestAuthenticated = false;
		boolean isCanAccess = perms.canAccess(greqUser, requestedAccount, greq.getScopedPrivs());
		if (isCanAccess) {
			requestAuthenticated = greq.getScopedPrivs() == null
					|| greq.getScopedPrivs().isAllowAdministration();
		}
		if (requestedAccount == null) {
			GWMacros.throwBadRequestHE(true, decodeString(-13021, -9765), Messages.getString(decodeString(-13021, -9765)));
		}
		GWAccountAccess acccessToAccount = requestedAccount.getAccess();
		boolean forbidden = !requestAuthenticated && (acccessToAccount != GWAccountAccess.Public)
				|| (!requestAuthenticated && (acccessToAccount != GWAccountAccess.Private));
		GWMacros.throwForbiddenHE(forbidden);
		// The list is exposed as a request attribute before any entry is added, so the page sees
		// the same list the helper checks.
		List messages = new ArrayList();
		request.setAttribute(decodeString(-13052, 28247), messages);
		if (requestedAccount.isG3dTilesEnabled() != GWBool.TRUE) {
			String message = Messages.getString(decodeString(-13010, -11868));
			log.info(message);
			messages.add(message);
		}
		// When the list is not empty, this helper handles the response itself (the G3dTiles flag
		// is not TRUE), and the method must return without looking up the key.
		if (GWMacros.nonEmptyMessages(request, response, messages, Messages.getString(decodeString(-13010, -11868)), format, decodeString(-13036, 20641))) {
			return;
		}
		GWKeyInfo keyInfo = this.googleServiceAccountManager.getKeyInfoForAccount(requestedAccount.getId());
		if (keyInfo == null) {
			String message = Messages.getString(decodeString(-13026, -6016));
			log.info(message);
			GWMacros.throwBadRequestHE(true, decodeString(-13026, -6016), message);
		}
		request.setAttribute(decodeString(-12999, 18095), keyInfo);
		// The share flag is sent as the string form of the GWBool, both as an attribute and in the
		// JSON below.
		request.setAttribute(decodeString(-13009, -602), requestedAccount.isCanShareG3dTilesPublic().toString());
		if (format == GWFormat.json) {
			JSONObject jsonObject = new JSONObject();
			// The JSON response includes the key string and its creation value read from the
			// record.
			jsonObject.put(decodeString(-13035, 161), keyInfo.getKeyString());
			jsonObject.put(decodeString(-13013, -1303), keyInfo.getCreated());
			jsonObject.put(decodeString(-13009, -602), requestedAccount.isCanShareG3dTilesPublic().toString());
			JSONUtil.jsonObjectResponse(jsonObject, request, response);
			return;
		}
		String JSP = decodeString(-13036, 20641);
		request.getRequestDispatcher(JSP).forward(request, response);
	}

	/**
	 * The class itself assigns these collaborators only through the setters, and service
	 * dereferences requestHelper and blocker on every request.
	 */
	public void setAccounts(GWAccounts accounts) {
		this.accounts = accounts;
	}

	public void setRequestHelper(GWRequestHelper requestHelper) {
		this.requestHelper = requestHelper;
	}

	public void setSecurityPermissions(GWSecurityPermissions securityPermissions) {
		this.perms = securityPermissions;
	}

	public void setGoogleServiceAccountManager(GoogleServiceAccountManager googleServiceAccountManager) {
		this.googleServiceAccountManager = googleServiceAccountManager;
	}

	public void setBlocker(GWSecurityBlocker blocker) {
		this.blocker = blocker;
	}

	/**
	 * Static and shared by all instances; loadStrings resets it to null during class
	 * initialisation.
	 */
	private static Node[] nodes;

	public static void setNodes(Node[] nodes) {
		GWAccountModuleHandler.nodes = nodes;
	}

	public static Node[] getNodes() {
		return nodes;
	}

	private static final String cachedString58;
	private static final String cachedString59;
	private static final String cachedString9;
	private static final String cachedString79;
	private static final String cachedString38;
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	static {
		// The order matters: decodeString reads both arrays, so the table and the cache must exist
		// before the cached strings below are decoded.
		encodedStrings = GWAccountModuleHandler.loadStrings();
		// The cache has the same 81 slots as the table built by loadStrings; each slot is filled
		// the first time its index is requested.
		decodedStrings = new String[81];

		cachedString58 = GWAccountModuleHandler.decodeString(-13004, -6211);
		cachedString59 = GWAccountModuleHandler.decodeString(-13003, -10313);
		cachedString9 = GWAccountModuleHandler.decodeString(-13049, 27371);
		cachedString79 = GWAccountModuleHandler.decodeString(-12991, 13889);
		cachedString38 = GWAccountModuleHandler.decodeString(-13016, -6494);

		log = LogFactory.getLog(GWAccountModuleHandler.class);
	}

	private static Exception wrapException(Exception ex) {
		return ex;
	}

	/**
	 * Maps the first argument to a table index, decodes that entry once using a key taken from its
	 * first character and the seed, interns the result and caches it. A missing or empty entry
	 * returns the empty string and is not cached.
	 */
	private static String decodeString(int stringConstant, int seed) {
		// XORing with the fixed mask and keeping the low 16 bits turns the constant into an array
		// index. An index of 81 or more would throw ArrayIndexOutOfBoundsException.
		int index = (stringConstant ^ 0xffffcd0e) & 0xffff;
		String constant_value = encodedStrings[index];

		if (decodedStrings[index] == null) {
			char[] temp = java.util.Objects.toString(constant_value, "").toCharArray();
			if (temp.length == 0) return "";
			int key = 0;

			// Only the low 8 bits of the first character select the starting key; any value the
			// switch does not list takes the default.
			switch (temp[0] & 255) {
				case 0 -> key = 238;
				case 1 -> key = 188;
				case 2 -> key = 221;
				case 3 -> key = 140;
				case 4 -> key = 62;
				case 5 -> key = 137;
				case 6 -> key = 0;
				case 7 -> key = 211;
				case 8 -> key = 76;
				case 9 -> key = 41;
				case 10 -> key = 166;
				case 11 -> key = 17;
				case 12 -> key = 242;
				case 13 -> key = 52;
				case 14 -> key = 176;
				case 15 -> key = 241;
				case 16 -> key = 40;
				case 17 -> key = 154;
				case 18 -> key = 145;
				case 19 -> key = 193;
				case 20 -> key = 248;
				case 21 -> key = 151;
				case 22 -> key = 89;
				case 23 -> key = 179;
				case 24 -> key = 98;
				case 25 -> key = 110;
				case 26 -> key = 226;
				case 27 -> key = 10;
				case 28 -> key = 254;
				case 29 -> key = 247;
				case 30 -> key = 60;
				case 31 -> key = 167;
				case 32 -> key = 228;
				case 33 -> key = 80;
				case 34 -> key = 206;
				case 35 -> key = 123;
				case 36 -> key = 251;
				case 37 -> key = 50;
				case 38 -> key = 142;
				case 39 -> key = 36;
				case 40 -> key = 4;
				case 41 -> key = 120;
				case 42 -> key = 252;
				case 43 -> key = 99;
				case 44 -> key = 164;
				case 45 -> key = 149;
				case 46 -> key = 59;
				case 47 -> key = 116;
				case 48 -> key = 174;
				case 49 -> key = 143;
				case 50 -> key = 192;
				case 51 -> key = 209;
				case 52 -> key = 16;
				case 53 -> key = 107;
				case 54 -> key = 79;
				case 55 -> key = 78;
				case 56 -> key = 244;
				case 57 -> key = 33;
				case 58 -> key = 122;
				case 59 -> key = 72;
				case 60 -> key = 230;
				case 61 -> key = 191;
				case 62 -> key = 48;
				case 63 -> key = 121;
				case 64 -> key = 134;
				case 65 -> key = 148;
				case 66 -> key = 56;
				case 67 -> key = 225;
				case 68 -> key = 194;
				case 69 -> key = 178;
				case 70 -> key = 210;
				case 71 -> key = 219;
				case 72 -> key = 181;
				case 73 -> key = 103;
				case 74 -> key = 45;
				case 75 -> key = 182;
				case 76 -> key = 200;
				case 77 -> key = 175;
				case 78 -> key = 119;
				case 79 -> key = 237;
				case 80 -> key = 73;
				case 81 -> key = 34;
				case 82 -> key = 250;
				case 83 -> key = 9;
				case 84 -> key = 61;
				case 85 -> key = 168;
				case 86 -> key = 63;
				case 87 -> key = 173;
				case 88 -> key = 235;
				case 89 -> key = 69;
				case 90 -> key = 108;
				case 91 -> key = 177;
				case 92 -> key = 146;
				case 93 -> key = 53;
				case 94 -> key = 105;
				case 95 -> key = 162;
				case 96 -> key = 87;
				case 97 -> key = 92;
				case 98 -> key = 65;
				case 99 -> key = 68;
				case 100 -> key = 23;
				case 101 -> key = 202;
				case 102 -> key = 132;
				case 103 -> key = 101;
				case 104 -> key = 88;
				case 105 -> key = 158;
				case 106 -> key = 201;
				case 107 -> key = 239;
				case 108 -> key = 216;
				case 109 -> key = 38;
				case 110 -> key = 131;
				case 111 -> key = 157;
				case 112 -> key = 240;
				case 113 -> key = 255;
				case 114 -> key = 234;
				case 115 -> key = 204;
				case 116 -> key = 125;
				case 117 -> key = 32;
				case 118 -> key = 20;
				case 119 -> key = 96;
				case 120 -> key = 43;
				case 121 -> key = 75;
				case 122 -> key = 222;
				case 123 -> key = 31;
				case 124 -> key = 13;
				case 125 -> key = 113;
				case 126 -> key = 93;
				case 127 -> key = 135;
				case 128 -> key = 205;
				case 129 -> key = 47;
				case 130 -> key = 49;
				case 131 -> key = 5;
				case 132 -> key = 153;
				case 133 -> key = 189;
				case 134 -> key = 71;
				case 135 -> key = 106;
				case 136 -> key = 233;
				case 137 -> key = 112;
				case 138 -> key = 128;
				case 139 -> key = 187;
				case 140 -> key = 227;
				case 141 -> key = 155;
				case 142 -> key = 208;
				case 143 -> key = 195;
				case 144 -> key = 6;
				case 145 -> key = 66;
				case 146 -> key = 215;
				case 147 -> key = 207;
				case 148 -> key = 14;
				case 149 -> key = 3;
				case 150 -> key = 58;
				case 151 -> key = 159;
				case 152 -> key = 127;
				case 153 -> key = 249;
				case 154 -> key = 203;
				case 155 -> key = 231;
				case 156 -> key = 2;
				case 157 -> key = 70;
				case 158 -> key = 218;
				case 159 -> key = 196;
				case 160 -> key = 27;
				case 161 -> key = 133;
				case 162 -> key = 136;
				case 163 -> key = 144;
				case 164 -> key = 141;
				case 165 -> key = 7;
				case 166 -> key = 129;
				case 167 -> key = 100;
				case 168 -> key = 152;
				case 169 -> key = 220;
				case 170 -> key = 102;
				case 171 -> key = 25;
				case 172 -> key = 180;
				case 173 -> key = 51;
				case 174 -> key = 165;
				case 175 -> key = 171;
				case 176 -> key = 24;
				case 177 -> key = 170;
				case 178 -> key = 8;
				case 179 -> key = 138;
				case 180 -> key = 115;
				case 181 -> key = 104;
				case 182 -> key = 147;
				case 183 -> key = 117;
				case 184 -> key = 186;
				case 185 -> key = 190;
				case 186 -> key = 213;
				case 187 -> key = 67;
				case 188 -> key = 84;
				case 189 -> key = 12;
				case 190 -> key = 160;
				case 191 -> key = 97;
				case 192 -> key = 54;
				case 193 -> key = 94;
				case 194 -> key = 64;
				case 195 -> key = 44;
				case 196 -> key = 1;
				case 197 -> key = 37;
				case 198 -> key = 199;
				case 199 -> key = 161;
				case 200 -> key = 90;
				case 201 -> key = 169;
				case 202 -> key = 126;
				case 203 -> key = 55;
				case 204 -> key = 86;
				case 205 -> key = 35;
				case 206 -> key = 57;
				case 207 -> key = 18;
				case 208 -> key = 253;
				case 209 -> key = 85;
				case 210 -> key = 74;
				case 211 -> key = 29;
				case 212 -> key = 229;
				case 213 -> key = 236;
				case 214 -> key = 185;
				case 215 -> key = 183;
				case 216 -> key = 11;
				case 217 -> key = 150;
				case 218 -> key = 124;
				case 219 -> key = 111;
				case 220 -> key = 139;
				case 221 -> key = 19;
				case 222 -> key = 172;
				case 223 -> key = 77;
				case 224 -> key = 21;
				case 225 -> key = 214;
				case 226 -> key = 212;
				case 227 -> key = 197;
				case 228 -> key = 39;
				case 229 -> key = 198;
				case 230 -> key = 15;
				case 231 -> key = 30;
				case 232 -> key = 217;
				case 233 -> key = 109;
				case 234 -> key = 26;
				case 235 -> key = 91;
				case 236 -> key = 246;
				case 237 -> key = 184;
				case 238 -> key = 46;
				case 239 -> key = 224;
				case 240 -> key = 22;
				case 241 -> key = 28;
				case 242 -> key = 232;
				case 243 -> key = 163;
				case 244 -> key = 245;
				case 245 -> key = 130;
				case 246 -> key = 156;
				case 247 -> key = 81;
				case 248 -> key = 243;
				case 249 -> key = 118;
				case 250 -> key = 114;
				case 251 -> key = 82;
				case 252 -> key = 223;
				case 253 -> key = 42;
				case 254 -> key = 83;
				default -> key = 95;
			}
			int key1 = key;
			// Each half of the seed's low 16 bits is reduced by the key modulo 256. For example, a
			// low byte of 10 and a key of 20 give 10 - 20 + 256 = 246.
			int keyLow = (seed & 255) - key1;
			if (keyLow < 0) {
				keyLow += 256;
			}
			int keyHigh = ((seed & 65535) >>> 8) - key1;
			if (keyHigh < 0) {
				keyHigh += 256;
			}

			// Even positions use the low key and odd positions use the high key. After each
			// character, that key is rotated right by 3 within 8 bits and XORed with the decoded
			// character. For example, a key of 1 becomes 32 before the XOR, so each output
			// character depends on the one two places before it.
			for (int i = 0; i < temp.length; i++) {
				if (i % 2 == 0) {
					temp[i] = (char) (temp[i] ^ keyLow);
					keyLow = ((keyLow >>> 3 | keyLow << 5) ^ temp[i]) & 255;
				} else {
					temp[i] = (char) (temp[i] ^ keyHigh);
					keyHigh = ((keyHigh >>> 3 | keyHigh << 5) ^ temp[i]) & 255;
				}
			}

			decodedStrings[index] = (new String(temp)).intern();
		}

		return decodedStrings[index];
	}

	// Builds the encoded string table from two length-prefixed blocks, each XOR-masked with its own key.
	private static String[] loadStrings() {
		// The table size must cover every chunk in both blocks, because more chunks than this
		// would overflow the array.
		String[] strings = new String[81];

		int stringCounter = 0;
		String encoded = "";
		int encodedLength = "".length();
		// The first chunk length is the char code of '1', which is 49; later lengths are read from
		// the character just before each chunk.
		char chunkLength = '1';
		setNodes(null);
		int position = -1;
		int key = 118;
		boolean secondBlock = false;

		while (true) {
			position++;
			// position++ skips the length character that was just read; Math.min clips the last
			// chunk to the end of the block.
			char[] chars = encoded.substring(position, Math.min(position + chunkLength, encodedLength)).toCharArray();
			int charIndex = 0;
			while (charIndex < chars.length) {
				int mask;
				// Each character is XORed with the block key combined with a mask chosen by its
				// position modulo 7 within the chunk, so the mask pattern restarts with each
				// chunk.
				switch (charIndex % 7) {
					case 0 -> mask = 40;
					case 1 -> mask = 104;
					case 2 -> mask = 95;
					case 3 -> mask = 45;
					case 4 -> mask = 8;
					case 5 -> mask = 28;
					default -> mask = 102;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			}

			strings[stringCounter++] = new String(chars).intern();

			// If more text follows, the character at the new position gives the next chunk's
			// length; otherwise the block is finished.
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock) {
				return strings;
			}

			// The second block starts again with its own initial length of 8 ('\b') and key 50,
			// and the method returns after it ends.
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\b';
			position = -1;
			key = 50;
			secondBlock = true;
		}
	}
}
