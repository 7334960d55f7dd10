/*
 * Handles the job-event requests routed to this handler. `service` consumes the remaining URI
 * tokens and sends each request to one of six operations: create, list, view, update, delete, or
 * add messages. Every operation accepts only html or json formats and checks the caller's
 * privileges through `securityPermissions`. Create, update, delete and add-messages also pass the
 * request through `blocker` first. Each then reads or changes events through `jobEventsManager`
 * and answers with JSON, or with an HTML forward or redirect. Collaborators are injected through
 * the setters and must be set before `service` runs. Parameter names, attribute keys and paths
 * come from a static table that `decrypt` decodes on first use and caches.
 */
package com.esri.gw.jobevents;

import com.esri.gw.GWException;
import com.esri.gw.GWFormat;
import com.esri.gw.GWRequest;
import com.esri.gw.GWRequestHandler;
import com.esri.gw.HttpException;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.cache.MemoryCache;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWPagedResults;
import com.esri.gw.data.GWUser;
import com.esri.gw.resource.Messages;
import com.esri.gw.search.GWSearchResults;
import com.esri.gw.security.GWSecurityBlocker;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWRequestHelper;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GWJobEventsHandler implements GWRequestHandler{

    private static final Log log = LogFactory.getLog(GWJobEventsHandler.class);
    
    public static final String NAME = "";
    
    protected boolean isPortal;
    protected GWContent content;
    protected GWCommunity community;
    protected GWAccounts accounts;
    /**
     * Decides the three privilege checks used below: account access, item ownership, and
     * administration of the account.
     */
    protected GWSecurityPermissions securityPermissions;
    protected MemoryCache cache;
    /**
     * Serves as both the on/off gate read by `service` and the store that every operation reads
     * and writes.
     */
    protected GWJobEventsManager jobEventsManager;
    /**
     * Resolves the request's account in `service` and the request's user in each operation.
     */
    protected GWRequestHelper requestHelper;
    /**
     * Called only by the four operations that change data, before their privilege checks.
     */
    protected GWSecurityBlocker blocker;
    
    /**
     * These are assigned once at class initialisation. Because `decrypt` caches by slot, computing
     * them also fills those slots of `decryptedStrings` ahead of the request methods.
     */
    private static final String PRELOADED_TEXT_68;
    private static final String PRELOADED_TEXT_75;
    private static final String PRELOADED_TEXT_59;
    private static final String PRELOADED_TEXT_3;
    private static final String PRELOADED_TEXT_40;
    /**
     * Holds the encoded entries built by the static block. `decrypt` reads it by slot, so its
     * length must cover every slot that `decrypt` computes.
     */
    private static final String[] encryptedStrings;
    /**
     * Parallel cache to `encryptedStrings`. A slot stays null until its first `decrypt` call and
     * then holds the interned result. It is filled without locking, so two threads may both decode
     * a slot on first use.
     */
    private static final String[] decryptedStrings;

    // Builds the encoded string table read by decrypt(int, int)
    static {
        // The table is sized to match `decryptedStrings`. If the data produced more than 83
        // chunks, the store into `table` would throw `ArrayIndexOutOfBoundsException` during class
        // initialisation.
        String[] table = new String[83];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Only the first chunk's length is fixed here. Each later chunk's length is the character
        // found just after the previous chunk, and the `offset++` at the top of the loop steps
        // over that length character.
        int chunkLength = 6;
        // This key is XORed with the positional mask for every character of the first data
        // segment. The second segment switches to its own key.
        int key = 97;
        int offset = -1;
        boolean secondPart = false;
        // The loop runs once per chunk over two data segments in turn. It exits only after the
        // second segment is exhausted.
        while (true) {
            offset++;
            // Both ends are clamped with `Math.min`, so an offset at or past the end gives an
            // empty chunk instead of throwing `StringIndexOutOfBoundsException`.
            char[] chars = data.substring(Math.min(offset, data.length()), Math.min(offset + chunkLength, data.length())).toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int mask;
                // The mask repeats every 7 positions within a chunk. Characters 0 and 7 share mask
                // 36, characters 1 and 8 share 22, and so on. The mask restarts at position 0 for
                // each new chunk.
                switch (pos % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 116;
                        break;
                }
                // The effective XOR value is `key ^ mask`. Because XOR is its own inverse,
                // applying the same value again would restore the stored character.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            }
            // The `count` is advanced after each store, so entries land in slots 0, 1, 2… in chunk
            // order across both segments. That order is what the slot numbers computed in
            // `decrypt` refer to.
            table[count++] = new String(chars).intern();
            // Moves `offset` past the chunk just read. If that still lies inside the data, the
            // character there becomes the next chunk's length.
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Switches to the second data segment with its own first-chunk length and key. The
            // `offset` is reset to -1 so the `offset++` at the loop top lands on 0.
            secondPart = true;
            data = "";
            dataLength = "".length();
            chunkLength = 24;
            key = 19;
            offset = -1;
        }
        encryptedStrings = table;
        decryptedStrings = new String[83];
        // These decoded values are computed at class initialisation, after both arrays are
        // assigned, because `decrypt` reads both arrays.
        PRELOADED_TEXT_40 = decrypt(24975, -21729);
        PRELOADED_TEXT_59 = decrypt(24988, 31183);
        PRELOADED_TEXT_68 = decrypt(25059, -4194);
        PRELOADED_TEXT_75 = decrypt(25068, 12177);
        PRELOADED_TEXT_3 = decrypt(24996, -21005);
    }
    
    /**
     * Needs no setup because every collaborator arrives through a setter.
     */
    @Override
    public void init() {
        // nothing to do
    }
    
    @Override
    public void service(HttpServletRequest req, HttpServletResponse res, GWRequest greq) throws ServletException, IOException {
        
        // When job events are disabled, every route is refused with status 405 and a localized
        // message before any token is read.
        if (!jobEventsManager.eventsEnabled) {
            throw new HttpException(HttpServletResponse.SC_METHOD_NOT_ALLOWED, Messages.getString(decrypt(25060, -22658)));
        }
        
        // Each `remove(0)` below consumes the next token, so the first token picks create or names
        // an event, and the second picks the action on that event.
        List<String> uriTokens = greq.getUriTokens();
        // The account is resolved once and passed to every operation. It may be null, and each
        // operation rejects a null account itself.
        GWAccount account = requestHelper.getRequestUserAccount(req);
        
        // A request with no remaining tokens lists events. Any token leads to the create keyword
        // or to an event-specific route.
        if (!uriTokens.isEmpty()) {
            String trailingUri = uriTokens.remove(0);
            // The keyword match ignores case. Any first token other than the create keyword is
            // taken as the event id, `eventFolder`.
            if (decrypt(24961, -11674).equalsIgnoreCase(trailingUri)) {
                greq.addBreadcrumb(decrypt(25071, 2247));
                createJobEvent(req, res, greq, account);
                return;
            }
            
            String eventFolder = trailingUri;
            // Only a second token can select update, delete or add-messages. A missing or
            // unrecognised second token falls through to the view below, and tokens after the
            // second are never read.
            if (!uriTokens.isEmpty()) {
                // This breadcrumb is added before the second token is matched, so it is present on
                // the view fallback as well as on the three actions.
                greq.addBreadcrumb(decrypt(24969, -15163));
                trailingUri = uriTokens.remove(0);
                if (decrypt(24979, 11137).equalsIgnoreCase(trailingUri)) {
                    greq.addBreadcrumb(decrypt(25017, -26963));
                    updateJobEvent(req, res, greq, account, eventFolder);
                    return;
                }
                if (decrypt(25058, 1873).equalsIgnoreCase(trailingUri)) {
                    greq.addBreadcrumb(decrypt(24986, -12354));
                    deleteJobEvent(req, res, greq, account, eventFolder);
                    return;
                }
                if (decrypt(24978, 25464).equalsIgnoreCase(trailingUri)) {
                    greq.addBreadcrumb(decrypt(24985, 10791));
                    addJobEventMessages(req, res, greq, account, eventFolder);
                    return;
                }
            }
            viewJobEvent(req, res, greq, account, eventFolder);
            return;
        }
        listJobEvents(req, res, greq, account);
    }
    
    private void createJobEvent(HttpServletRequest req, HttpServletResponse res, GWRequest greq, GWAccount account) throws ServletException, IOException {
        
        // 1. verify request format
        GWFormat format = greq.getFormat();
        // Throws for any format other than html or json, before any other work.
        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        // The request must pass the blocker before the privilege check runs. The same order
        // appears in the other operations that change data.
        blocker.throwHEIfRequestNotFromRegisteredServerOrSignatureNotPresent(req, greq);
        decrypt(25001, -13625);
        
        // 2. verify priv's
        GWUser user = requestHelper.getRequestUser(req, greq);
        // The user needs both account access and the right to own items. Failing either check
        // makes the request forbidden.
        boolean unauthorized = !securityPermissions.canAccess(user, account, greq == null? null: greq.getScopedPrivs()) ||
            !securityPermissions.canOwnItems(user, greq == null? null: greq.getScopedPrivs());
        GWMacros.throwForbiddenHE(unauthorized); // throws Forbidden
        
        // The same page key is passed again to `nonEmptyMessages` below. A true result means the
        // helper has taken over the response, so the method returns.
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, decrypt(25067, -29570))) {
            return;
        }
        
        // Both checks throw a bad-request error, so `account.getId()` and `accountId` are not null
        // past this point.
        if (account == null) {
            GWMacros.throwBadRequestHE(true, decrypt(24977, -17843), Messages.getString(decrypt(24977, -17843))); // throws BadRequest
        }
        String accountId = account.getId();
        if (accountId == null) {
            GWMacros.throwBadRequestHE(true, decrypt(25061, -1955), Messages.getString(decrypt(25061, -1955))); // throws BadRequest
        }
        
        // A caller may choose the event id. An empty or absent parameter gets a generated unique
        // id instead.
        String eventId = req.getParameter(decrypt(24971, -21566));
        if (GWUtil.isEmpty(eventId)) {
            eventId = GWUtil.getUniqueId();
        }
        
        // The list is attached to the request before it is filled, so whatever page the error path
        // forwards to can read the same list object.
        List<String> errors = new ArrayList<>();
        req.setAttribute(decrypt(25077, 2458), errors);
        
        // The event owner is always the requesting user. It is never taken from a request
        // parameter.
        String owner = user.getUsername();
        // Unlike type, status and message, the item id is optional and is not validated.
        String itemId = req.getParameter(decrypt(25063, 30902));
        String jobType = req.getParameter(decrypt(25018, 4385));
        // The emptiness and validity checks are independent, so one bad field can add more than
        // one message to `errors`.
        if (GWUtil.isEmpty(jobType)) {
            errors.add(decrypt(25015, 9841));
        }
        if (!GWJobEvent.isValidType(jobType)) {
            errors.add(decrypt(25078, 26610));
        }
        String status = req.getParameter(decrypt(24991, -28195));
        if (GWUtil.isEmpty(status)) {
            errors.add(decrypt(24995, -9333));
        }
        if (!GWJobEvent.isValidStatus(status)) {
            errors.add(decrypt(24992, -3561));
        }
        String message = req.getParameter(decrypt(25008, -27679));
        if (GWUtil.isEmpty(message)) {
            errors.add(decrypt(24966, 5838));
        }
        
        // If any message was collected, the helper produces the error response and the method
        // stops before an event is built.
        if (GWMacros.nonEmptyMessages(req, res, errors, decrypt(24963, 14289), Messages.getString(decrypt(24993, -10728)), format, decrypt(25067, -29570))) {
            return;
        }
        
        // Item title and detailed URL are optional and are stored exactly as given.
        String itemTitle = req.getParameter(decrypt(25064, -15245));
        String detailedUrl = req.getParameter(decrypt(25012, -8973));
        
        GWJobEvent jobEvent = new GWJobEvent();
        jobEvent.setId(eventId);
        jobEvent.setUser(owner);
        jobEvent.setItemId(itemId);
        jobEvent.setItemTitle(itemTitle);
        // `valueOf` needs the exact constant name and throws `IllegalArgumentException` otherwise.
        // Reaching this line relies on `isValidType` having accepted the value, and the status
        // conversion below relies on `isValidStatus` in the same way.
        jobEvent.setType(GWJobEvent.JobEventType.valueOf(jobType));
        jobEvent.setStatus(GWJobEvent.JobEventStatus.valueOf(status));
        jobEvent.setAccountId(accountId);
        jobEvent.setDetailedUrl(detailedUrl);
        jobEvent.setMessage(message);
        // A new event starts with an empty message list. Messages are added later through the
        // add-messages route.
        jobEvent.setJobMessages(new ArrayList<>());
        jobEventsManager.registerJobEvent(jobEvent);
        
        // A JSON caller gets the event as registered. An HTML caller is redirected to the event's
        // page, built from the context path, a fixed prefix, the account id, a fixed middle part
        // and the event id.
        if (format == GWFormat.json) {
            JSONUtil.jsonObjectResponse(jobEvent.toJson(), req, res);
            return;
        }
        
        String contextUrl = GWUtil.getContextPath(req);
        accountId = account.getId();
        String basePart = decrypt(25016, -20991);
        String appendTail = decrypt(25066, 787);
        res.sendRedirect(contextUrl + basePart + accountId + appendTail + eventId);
    }
    
    @SuppressWarnings("unchecked")
    private void listJobEvents(HttpServletRequest req, HttpServletResponse res, GWRequest greq,
            GWAccount account) throws IOException, ServletException {
        
        // 1. verify request format
        GWFormat format = greq.getFormat();
        // Listing makes no blocker check, because it changes nothing.
        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        decrypt(24974, -23737);
        
        // Here the account is checked before the privilege check, the reverse of the order in
        // create.
        if (account == null) {
            GWMacros.throwBadRequestHE(true, decrypt(24977, -17843), Messages.getString(decrypt(24977, -17843))); // throws BadRequest
        }
        String accountId = account.getId();
        if (accountId == null) {
            GWMacros.throwBadRequestHE(true, decrypt(25061, -1955), Messages.getString(decrypt(25061, -1955))); // throws BadRequest
        }
        
        // 2. verify priv's
        GWUser user = requestHelper.getRequestUser(req, greq);
        boolean unauthorized = !securityPermissions.canAccess(user, account, greq == null? null: greq.getScopedPrivs()) ||
            !securityPermissions.canOwnItems(user, greq == null? null: greq.getScopedPrivs());
        GWMacros.throwForbiddenHE(unauthorized); // throws Forbidden
        
        // Paging values come from the request through `GWUtil`. They are passed to the query
        // unchanged.
        int start = GWUtil.getPageStart(req);
        int num = GWUtil.getPageNumItems(req, 25, 25, 100);
        
        Date fromDate = GWUtil.getDateParam(req, decrypt(25021, -7990), -1L);
        Date toDate = GWUtil.getDateParam(req, decrypt(24984, 6254), -1L);
        String nextKey = null;
        // The paging key is read only when its triggering parameter is non-empty. Otherwise it
        // stays null and the query starts without one.
        if (!GWUtil.isEmpty(req.getParameter(decrypt(25022, 15534)))) {
            nextKey = GWUtil.getParamIgnoreCase(decrypt(24972, -20815), req);
        }
        
        // Descending order is read only when a sort field is given. Without one, `desc` stays
        // false.
        boolean desc = false;
        String sortField = GWUtil.getParamIgnoreCase(decrypt(25019, 175), req);
        if (!GWUtil.isEmpty(sortField)) {
            desc = GWUtil.getSortOrder(req);
        }
        
        // The filter map is always passed to the query builder empty.
        Map<String, Object> filters = new HashMap<String, Object>();
        String username = GWUtil.getParamIgnoreCase(decrypt(25006, -18555), req);
        // Administration rights decide whose events the query may cover.
        boolean privileged = securityPermissions.canAdminister(user, account, greq == null? null: greq.getScopedPrivs());
        // A username equal to the caller's own name forbids non-administrators and leaves it
        // unchanged for administrators. Otherwise a non-administrator is pinned to their own name
        // and an administrator gets null. For example, a non-administrator passing any other name,
        // or none, is still queried under their own name.
        if (!GWUtil.isEmpty(username) && username.equalsIgnoreCase(user.getUsername())) {
            GWMacros.throwForbiddenHE(!privileged); // throws Forbidden
        } else {
            // non-administrators are limited to their own events
            username = !privileged? user.getUsername(): null;
        }
        
        String jobType = GWUtil.getParamIgnoreCase(decrypt(25005, 26979), req);
        String jobStatus = GWUtil.getParamIgnoreCase(decrypt(24999, -17443), req);
        String jobItemId = GWUtil.getParamIgnoreCase(decrypt(24968, 1766), req);
        
        JobEventQueryBuilder.JobEventQuery query = new JobEventQueryBuilder().
                accountId(accountId).
                username(username).
                type(jobType).
                status(jobStatus).
                itemId(jobItemId).
                fromDate(fromDate).
                toDate(toDate).
                start(start).
                num(num).
                sortField(sortField).
                desc(desc).
                filters(filters).
                nextKey(nextKey).
                build();
        // The query carries every filter read above. The results are used both for JSON and for
        // the HTML page.
        GWSearchResults searchResults = jobEventsManager.getAllJobEventsForAccount(query);
        
        // Account id and results are set as request attributes for the HTML page. They are set
        // before the format check, so they are present on both paths.
        req.setAttribute(decrypt(25079, 21681), accountId);
        req.setAttribute(decrypt(25010, -28552), searchResults);
        if (format == GWFormat.json) {
            // Each entry in the paged results is converted with its own `toJson` under the key
            // passed here.
            JSONUtil.jsonObjectResponse(GWPagedResults.toJson(searchResults, decrypt(25069, 31426), event -> event.toJson()), req, res);
            return;
        }
        // HTML callers are forwarded, not redirected, so the page sees the attributes set above.
        RequestDispatcher rd = req.getRequestDispatcher(decrypt(24998, 7104));
        rd.forward(req, res);
    }
    
    private void viewJobEvent(HttpServletRequest req, HttpServletResponse res, GWRequest greq, GWAccount account, String eventId)
            throws IOException, ServletException {
        
        // 1. verify request format
        GWFormat format = greq.getFormat();
        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        decrypt(25070, -20325);
        
        // This check and the next use different first arguments to `throwBadRequestHE` from the
        // other operations. They share the same localized message keys.
        if (account == null) {
            GWMacros.throwBadRequestHE(true, decrypt(25011, 1503), Messages.getString(decrypt(24977, -17843))); // throws Bad
        }
        String accountId = account.getId();
        if (accountId == null) {
            GWMacros.throwBadRequestHE(true, decrypt(25003, 8334), Messages.getString(decrypt(25061, -1955))); // throws Bad
        }
        
        // 2. verify priv's
        GWUser user = requestHelper.getRequestUser(req, greq);
        boolean unauthorized = !securityPermissions.canAccess(user, account, greq == null? null: greq.getScopedPrivs()) ||
            !securityPermissions.canOwnItems(user, greq == null? null: greq.getScopedPrivs());
        GWMacros.throwForbiddenHE(unauthorized); // throws Forbidden
        
        GWJobEvent jobEvent = null;
        // The two lookups differ only in the owner argument. Only the non-administrator lookup,
        // which uses the owner, is limited to the caller's own events.
        if (securityPermissions.canAdminister(user, account, greq == null? null: greq.getScopedPrivs())) {
            // only administrator can view jobEvents of other users
            jobEvent = jobEventsManager.getJobEvent(accountId, eventId); 
        } else {
            String owner = user.getUsername();
            jobEvent = jobEventsManager.getJobEvent(accountId, owner, eventId);
        }
        
        // A missing event, or one the caller does not own when not an administrator, raises
        // `GWException` with a localized message.
        if (jobEvent == null) {
            throw new GWException(decrypt(25056, 872), Messages.getString(decrypt(25009, -1533)));
        }
        
        // The JSON is built on both paths but sent only for json. The HTML path forwards with the
        // event itself instead.
        JSONObject json = jobEvent.toJson();
        if (format == GWFormat.json) {
            JSONUtil.jsonObjectResponse(json, req, res);
            return;
        }
        // The HTML view receives the account id, event id, user and event as request attributes
        // before the forward.
        req.setAttribute(decrypt(25065, 28287), accountId);
        req.setAttribute(decrypt(25007, 26994), eventId);
        req.setAttribute(decrypt(24982, 16695), user);
        req.setAttribute(decrypt(24976, -18410), jobEvent);
        RequestDispatcher rd = req.getRequestDispatcher(decrypt(24994, -24097));
        rd.forward(req, res);
    }
    
    private void deleteJobEvent(HttpServletRequest req, HttpServletResponse res, GWRequest greq, GWAccount account, String eventId)
            throws IOException, ServletException {
        
        // 1. verify request format
        GWFormat format = greq.getFormat();
        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        blocker.throwHEIfRequestNotFromRegisteredServerOrSignatureNotPresent(req, greq);
        decrypt(24973, -27822);
        
        // 2. verify priv's
        GWUser user = requestHelper.getRequestUser(req, greq);
        boolean unauthorized = !securityPermissions.canAccess(user, account, greq == null? null: greq.getScopedPrivs()) ||
            !securityPermissions.canOwnItems(user, greq == null? null: greq.getScopedPrivs());
        GWMacros.throwForbiddenHE(unauthorized); // throws Forbidden
        
        // The event id is attached before the empty-query check, so a page produced by that helper
        // can read it.
        req.setAttribute(decrypt(24960, 11797), eventId);
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, decrypt(24962, -23498))) {
            return;
        }
        
        if (account == null) {
            GWMacros.throwBadRequestHE(true, decrypt(24977, -17843), Messages.getString(decrypt(24977, -17843))); // throws Bad
        }
        String accountId = account.getId();
        if (accountId == null) {
            GWMacros.throwBadRequestHE(true, decrypt(25061, -1955), Messages.getString(decrypt(25061, -1955))); // throws Bad
        }
        
        String owner = user.getUsername();
        // The lookup always includes the caller as owner, so even administrators can delete only
        // their own events. Anything else ends in `GWException`.
        GWJobEvent jobEvent = jobEventsManager.getJobEvent(accountId, owner, eventId);
        
        if (jobEvent == null) {
            throw new GWException(decrypt(25013, -14972), Messages.getString(decrypt(24965, -704)));
        }
        // The delete is keyed by account and id only. Ownership was established by the lookup just
        // above.
        jobEventsManager.deleteJobEvent(accountId, eventId);
        
        // A JSON caller gets a success object. An HTML caller is redirected to a path built from
        // the account id with no event id.
        if (format == GWFormat.json) {
            JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null), req, res);
            return;
        }
        String contextUrl = GWUtil.getContextPath(req);
        accountId = account.getId();
        String basePart = decrypt(24964, -18888);
        String appendTail = decrypt(24990, -32353);
        res.sendRedirect(contextUrl + basePart + accountId + appendTail);
    }
    
    private void updateJobEvent(HttpServletRequest req, HttpServletResponse res, GWRequest greq, GWAccount account,
            String eventId) throws ServletException, IOException {
        
        // 1. verify request format
        GWFormat format = greq.getFormat();
        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        blocker.throwHEIfRequestNotFromRegisteredServerOrSignatureNotPresent(req, greq);
        decrypt(25000, 8598);
        
        // 2. verify priv's
        GWUser user = requestHelper.getRequestUser(req, greq);
        boolean unauthorized = !securityPermissions.canAccess(user, account, greq == null? null: greq.getScopedPrivs()) ||
            !securityPermissions.canOwnItems(user, greq == null? null: greq.getScopedPrivs());
        GWMacros.throwForbiddenHE(unauthorized); // throws Forbidden
        
        // The account is checked after the privilege check, as in create and delete.
        if (account == null) {
            GWMacros.throwBadRequestHE(true, decrypt(24977, -17843), Messages.getString(decrypt(24977, -17843))); // throws Bad
        }
        String accountId = account.getId();
        if (accountId == null) {
            GWMacros.throwBadRequestHE(true, decrypt(25061, -1955), Messages.getString(decrypt(25061, -1955))); // throws Bad
        }
            
        String owner = user.getUsername();
        // As in delete, only the caller's own event can be found and updated.
        GWJobEvent jobEvent = jobEventsManager.getJobEvent(accountId, owner, eventId);
        
        if (jobEvent == null) {
            throw new GWException(decrypt(25014, 30165), Messages.getString(decrypt(25004, 24196)));
        }
        
        // The id and the current event are attached before the empty-query check, so a page
        // produced by that helper can show the stored values.
        req.setAttribute(decrypt(24960, 11797), eventId);
        req.setAttribute(decrypt(24980, 13740), jobEvent);
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, decrypt(24987, -5168))) {
            return;
        }
        
        // Each field is overwritten only when its parameter is non-empty, so absent fields keep
        // their stored values.
        String status = req.getParameter(decrypt(24991, -28195));
        if (!GWUtil.isEmpty(status)) {
            // Unlike create, status is not checked with `isValidStatus` here. A name `valueOf`
            // does not accept throws `IllegalArgumentException`.
            jobEvent.setStatus(GWJobEvent.JobEventStatus.valueOf(status));
        }
        String message = req.getParameter(decrypt(24983, -18323));
        if (!GWUtil.isEmpty(message)) {
            jobEvent.setMessage(message);
        }
        String modifiedTimeStr = req.getParameter(decrypt(25020, -10782));
        if (!GWUtil.isEmpty(modifiedTimeStr)) {
            // The modified time must be a decimal long. Any other text throws
            // `NumberFormatException`.
            jobEvent.setModifiedTime(Long.parseLong(modifiedTimeStr));
        }
        String itemTitle = req.getParameter(decrypt(25062, -30732));
        if (!GWUtil.isEmpty(itemTitle)) {
            jobEvent.setItemTitle(itemTitle);
        }
        String detailedUrl = req.getParameter(decrypt(24970, 31561));
        if (!GWUtil.isEmpty(detailedUrl)) {
            jobEvent.setDetailedUrl(detailedUrl);
        }
        
        // The event is read back after the update, so the response shows what the manager stored
        // rather than the local copy.
        jobEventsManager.updateJobEvent(jobEvent);
        jobEvent = jobEventsManager.getJobEvent(accountId, eventId);
        
        if (format == GWFormat.json) {
            JSONUtil.jsonObjectResponse(jobEvent.toJson(), req, res);
            return;
        }
        
        String contextUrl = GWUtil.getContextPath(req);
        accountId = account.getId();
        String basePart = decrypt(25016, -20991);
        String appendTail = decrypt(24989, -19018);
        // The redirect uses the same prefix as create but a different middle part before the event
        // id.
        res.sendRedirect(contextUrl + basePart + accountId + appendTail + eventId);
    }
    
    private void addJobEventMessages(HttpServletRequest req, HttpServletResponse res, GWRequest greq, GWAccount account,
            String eventId) throws IOException, ServletException {
        
        // 1. verify request format
        GWFormat format = greq.getFormat();
        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        blocker.throwHEIfRequestNotFromRegisteredServerOrSignatureNotPresent(req, greq);
        decrypt(24981, -16863);
        
        // 2. verify priv's
        GWUser user = requestHelper.getRequestUser(req, greq);
        boolean unauthorized = !securityPermissions.canAccess(user, account, greq == null? null: greq.getScopedPrivs()) ||
            !securityPermissions.canOwnItems(user, greq == null? null: greq.getScopedPrivs());
        GWMacros.throwForbiddenHE(unauthorized); // throws Forbidden
        
        // The event id is attached before the first empty-query check, so a page produced by that
        // helper can read it.
        req.setAttribute(decrypt(24960, 11797), eventId);
        // The first empty-query check runs before the account and event are resolved.
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, decrypt(24997, -1135))) {
            return;
        }
        
        if (account == null) {
            GWMacros.throwBadRequestHE(true, decrypt(24977, -17843), Messages.getString(decrypt(24977, -17843))); // throws Bad
        }
        String accountId = account.getId();
        if (accountId == null) {
            GWMacros.throwBadRequestHE(true, decrypt(25061, -1955), Messages.getString(decrypt(25061, -1955))); // throws Bad
        }
            
        String owner = user.getUsername();
        // As in delete and update, only the caller's own event can be found.
        GWJobEvent jobEvent = jobEventsManager.getJobEvent(accountId, owner, eventId);
        
        if (jobEvent == null) {
            throw new GWException(decrypt(24967, 32392), Messages.getString(decrypt(25057, -8264)));
        }
        
        // Account id and event are attached before the second empty-query check, so a page
        // produced by that helper receives them. The first check, above, had neither.
        req.setAttribute(decrypt(25002, 4615), accountId);
        req.setAttribute(decrypt(24980, 13740), jobEvent);
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, decrypt(24997, -1135))) {
            return;
        }
        
        String jobMessages = req.getParameter(decrypt(25023, 6877));
        // Starting from an empty list means the manager always gets a non-null list, even when no
        // messages are sent.
        List<String> jobMsgs = Collections.emptyList();
        if (!GWUtil.isEmpty(jobMessages)) {
            // The raw parameter is turned into a list by `GWUtil.getUniqueList` with `false` as
            // its second argument.
            jobMsgs = GWUtil.getUniqueList(jobMessages, false);
        }
        // The add is keyed by event id alone. Account and ownership were checked by the lookup
        // above.
        jobEventsManager.addMessagesToJobEvent(eventId, jobMsgs);
        // The event is read back after the add, so the response includes the messages as the
        // manager stored them.
        jobEvent = jobEventsManager.getJobEvent(accountId, eventId);
        
        if (format == GWFormat.json) {
            JSONUtil.jsonObjectResponse(jobEvent.toJson(), req, res);
            return;
        }
        
        String contextUrl = GWUtil.getContextPath(req);
        accountId = account.getId();
        String basePart = decrypt(25016, -20991);
        String appendTail = decrypt(24989, -19018);
        res.sendRedirect(contextUrl + basePart + accountId + appendTail + eventId);
    }
    
    /**
     * This setter and the others below wire collaborators. They must run before `service`, which
     * reads `jobEventsManager` on every request.
     */
    public void setJobEventsManager(GWJobEventsManager jobEventsManager) {
        this.jobEventsManager = jobEventsManager;
    }

    public void setPortal(boolean isPortal) {
        this.isPortal = isPortal;
    }

    public void setContent(GWContent content) {
        this.content = content;
    }

    public void setCommunity(GWCommunity community) {
        this.community = community;
    }

    public void setAccounts(GWAccounts accounts) {
        this.accounts = accounts;
    }

    public void setCache(MemoryCache cache) {
        this.cache = cache;
    }
    
    public void setRequestHelper(GWRequestHelper requestHelper) {
        this.requestHelper = requestHelper;
    }

    public void setSecurityPermissions(GWSecurityPermissions securityPermissions) {
        this.securityPermissions = securityPermissions;
    }

    public void setBlocker(GWSecurityBlocker blocker) {
        this.blocker = blocker;
    }

    // Decodes and caches one entry of the encoded string table
    private static String decrypt(int index, int seed) {
        // The slot is the index XORed with `0x61a7` and kept to 16 bits. For example, 24960
        // (`0x6180`) gives `0x27`, slot 39, and 25079 (`0x61f7`) gives `0x50`, slot 80. Calls
        // whose slot falls outside 0–82 throw `ArrayIndexOutOfBoundsException`.
        int slot = (index ^ 0x61a7) & 0xffff;
        // The cache is keyed by slot only. The seed matters on the first call for a slot, and
        // later calls return the cached value whatever seed they pass.
        if (decryptedStrings[slot] == null) {
            // A null table entry is treated as an empty string, so the decode below never sees
            // null.
            char[] chars = (encryptedStrings[slot] == null ? "" : encryptedStrings[slot]).toCharArray();
            int base;
            // The low byte of the first character selects the base value that is subtracted from
            // both halves of the seed.
            switch ((chars.length == 0 ? 0 : chars[0] & 0xff)) {
                case 0: base = 7; break;
                case 1: base = 189; break;
                case 2: base = 137; break;
                case 3: base = 178; break;
                case 4: base = 167; break;
                case 5: base = 117; break;
                case 6: base = 70; break;
                case 7: base = 246; break;
                case 8: base = 180; break;
                case 9: base = 37; break;
                case 10: base = 140; break;
                case 11: base = 58; break;
                case 12: base = 67; break;
                case 13: base = 174; break;
                case 14: base = 190; break;
                case 15: base = 57; break;
                case 16: base = 21; break;
                case 17: base = 183; break;
                case 18: base = 106; break;
                case 19: base = 14; break;
                case 20: base = 217; break;
                case 21: base = 105; break;
                case 22: base = 100; break;
                case 23: base = 12; break;
                case 24: base = 46; break;
                case 25: base = 250; break;
                case 26: base = 153; break;
                case 27: base = 61; break;
                case 28: base = 248; break;
                case 29: base = 88; break;
                case 30: base = 75; break;
                case 31: base = 73; break;
                case 32: base = 193; break;
                case 33: base = 239; break;
                case 34: base = 48; break;
                case 35: base = 136; break;
                case 36: base = 148; break;
                case 37: base = 39; break;
                case 38: base = 151; break;
                case 39: base = 242; break;
                case 40: base = 127; break;
                case 41: base = 111; break;
                case 42: base = 44; break;
                case 43: base = 4; break;
                case 44: base = 102; break;
                case 45: base = 80; break;
                case 46: base = 110; break;
                case 47: base = 229; break;
                case 48: base = 244; break;
                case 49: base = 207; break;
                case 50: base = 254; break;
                case 51: base = 155; break;
                case 52: base = 97; break;
                case 53: base = 71; break;
                case 54: base = 63; break;
                case 55: base = 29; break;
                case 56: base = 27; break;
                case 57: base = 92; break;
                case 58: base = 10; break;
                case 59: base = 121; break;
                case 60: base = 173; break;
                case 61: base = 40; break;
                case 62: base = 35; break;
                case 63: base = 101; break;
                case 64: base = 213; break;
                case 65: base = 171; break;
                case 66: base = 43; break;
                case 67: base = 133; break;
                case 68: base = 23; break;
                case 69: base = 184; break;
                case 70: base = 87; break;
                case 71: base = 3; break;
                case 72: base = 91; break;
                case 73: base = 128; break;
                case 74: base = 41; break;
                case 75: base = 255; break;
                case 76: base = 6; break;
                case 77: base = 196; break;
                case 78: base = 214; break;
                case 79: base = 74; break;
                case 80: base = 34; break;
                case 81: base = 36; break;
                case 82: base = 108; break;
                case 83: base = 188; break;
                case 84: base = 165; break;
                case 85: base = 228; break;
                case 86: base = 185; break;
                case 87: base = 104; break;
                case 88: base = 231; break;
                case 89: base = 227; break;
                case 90: base = 187; break;
                case 91: base = 131; break;
                case 92: base = 202; break;
                case 93: base = 147; break;
                case 94: base = 32; break;
                case 95: base = 221; break;
                case 96: base = 112; break;
                case 97: base = 93; break;
                case 98: base = 19; break;
                case 99: base = 50; break;
                case 100: base = 168; break;
                case 101: base = 51; break;
                case 102: base = 195; break;
                case 103: base = 9; break;
                case 104: base = 150; break;
                case 105: base = 181; break;
                case 106: base = 191; break;
                case 107: base = 232; break;
                case 108: base = 253; break;
                case 109: base = 126; break;
                case 110: base = 224; break;
                case 111: base = 240; break;
                case 112: base = 96; break;
                case 113: base = 236; break;
                case 114: base = 226; break;
                case 115: base = 198; break;
                case 116: base = 206; break;
                case 117: base = 55; break;
                case 118: base = 141; break;
                case 119: base = 38; break;
                case 120: base = 235; break;
                case 121: base = 109; break;
                case 122: base = 42; break;
                case 123: base = 68; break;
                case 124: base = 5; break;
                case 125: base = 69; break;
                case 126: base = 123; break;
                case 127: base = 135; break;
                case 128: base = 78; break;
                case 129: base = 218; break;
                case 130: base = 94; break;
                case 131: base = 132; break;
                case 132: base = 134; break;
                case 133: base = 152; break;
                case 134: base = 143; break;
                case 135: base = 200; break;
                case 136: base = 86; break;
                case 137: base = 99; break;
                case 138: base = 72; break;
                case 139: base = 146; break;
                case 140: base = 118; break;
                case 141: base = 210; break;
                case 142: base = 124; break;
                case 143: base = 47; break;
                case 144: base = 156; break;
                case 145: base = 64; break;
                case 146: base = 79; break;
                case 147: base = 0; break;
                case 148: base = 197; break;
                case 149: base = 83; break;
                case 150: base = 107; break;
                case 151: base = 204; break;
                case 152: base = 163; break;
                case 153: base = 30; break;
                case 154: base = 205; break;
                case 155: base = 85; break;
                case 156: base = 186; break;
                case 157: base = 56; break;
                case 158: base = 192; break;
                case 159: base = 76; break;
                case 160: base = 159; break;
                case 161: base = 28; break;
                case 162: base = 54; break;
                case 163: base = 223; break;
                case 164: base = 53; break;
                case 165: base = 230; break;
                case 166: base = 122; break;
                case 167: base = 89; break;
                case 168: base = 59; break;
                case 169: base = 125; break;
                case 170: base = 2; break;
                case 171: base = 142; break;
                case 172: base = 237; break;
                case 173: base = 166; break;
                case 174: base = 138; break;
                case 175: base = 241; break;
                case 176: base = 77; break;
                case 177: base = 119; break;
                case 178: base = 220; break;
                case 179: base = 149; break;
                case 180: base = 158; break;
                case 181: base = 45; break;
                case 182: base = 49; break;
                case 183: base = 182; break;
                case 184: base = 209; break;
                case 185: base = 164; break;
                case 186: base = 245; break;
                case 187: base = 222; break;
                case 188: base = 139; break;
                case 189: base = 82; break;
                case 190: base = 62; break;
                case 191: base = 65; break;
                case 192: base = 20; break;
                case 193: base = 234; break;
                case 194: base = 90; break;
                case 195: base = 115; break;
                case 196: base = 176; break;
                case 197: base = 177; break;
                case 198: base = 252; break;
                case 199: base = 251; break;
                case 200: base = 175; break;
                case 201: base = 24; break;
                case 202: base = 116; break;
                case 203: base = 199; break;
                case 204: base = 203; break;
                case 205: base = 179; break;
                case 206: base = 98; break;
                case 207: base = 103; break;
                case 208: base = 84; break;
                case 209: base = 194; break;
                case 210: base = 144; break;
                case 211: base = 154; break;
                case 212: base = 201; break;
                case 213: base = 25; break;
                case 214: base = 208; break;
                case 215: base = 66; break;
                case 216: base = 211; break;
                case 217: base = 1; break;
                case 218: base = 22; break;
                case 219: base = 172; break;
                case 220: base = 95; break;
                case 221: base = 15; break;
                case 222: base = 212; break;
                case 223: base = 215; break;
                case 224: base = 33; break;
                case 225: base = 162; break;
                case 226: base = 113; break;
                case 227: base = 219; break;
                case 228: base = 233; break;
                case 229: base = 114; break;
                case 230: base = 18; break;
                case 231: base = 81; break;
                case 232: base = 157; break;
                case 233: base = 247; break;
                case 234: base = 8; break;
                case 235: base = 243; break;
                case 236: base = 16; break;
                case 237: base = 170; break;
                case 238: base = 249; break;
                case 239: base = 238; break;
                case 240: base = 216; break;
                case 241: base = 225; break;
                case 242: base = 60; break;
                case 243: base = 52; break;
                case 244: base = 26; break;
                case 245: base = 145; break;
                case 246: base = 169; break;
                case 247: base = 31; break;
                case 248: base = 161; break;
                case 249: base = 120; break;
                case 250: base = 13; break;
                case 251: base = 11; break;
                case 252: base = 129; break;
                case 253: base = 130; break;
                case 254: base = 17; break;
                default: base = 160; break;
            }
            // The even-position key is the seed's low byte minus the base, wrapped into 0–255. For
            // seed -17843, `seed & 0xffff` is 47693 (`0xba4d`), so the low byte is 77 and the key
            // is (77 − base) mod 256.
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The odd-position key comes from the seed's high byte. For the same seed -17843,
            // `0xba4d` shifted right by 8 gives 186, so the key is (186 − base) mod 256. Masking
            // with `0xffff` first keeps negative seeds in range.
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate keys. After each character, its key is rotated
            // right by 3 within the byte and XORed with the decoded character. Each output
            // therefore depends on every earlier character of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // The expression `evenKey >>> 3 | evenKey << 5` is an 8-bit rotation only
                    // because the key stays below 256. The final `& 0xff` keeps it there even when
                    // the decoded character exceeds one byte.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The result is interned before caching, so the same slot always returns the identical
            // `String` instance.
            decryptedStrings[slot] = new String(chars).intern();
        }
        return decryptedStrings[slot];
    }
}
