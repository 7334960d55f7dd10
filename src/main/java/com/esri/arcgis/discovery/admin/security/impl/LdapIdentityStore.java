/*
 * Implements both store interfaces on an LDAP directory through JNDI, and every change method
 * throws a read-only exception. initialize keeps a copy of the connection properties. Each query
 * then opens a fresh context bound with the service account, runs one subtree search and closes
 * the context. findOne wraps search for single-entry lookups by one attribute, and toUser and
 * attribute turn entries into User and Role values. The listing methods return true when a limit
 * cut the list short, and validateUser checks a password by binding as the user's own entry.
 */
package com.esri.arcgis.discovery.admin.security.impl;

import com.esri.arcgis.discovery.admin.security.AGSSecurityException;
import com.esri.arcgis.discovery.admin.security.Role;
import com.esri.arcgis.discovery.admin.security.RoleStore;
import com.esri.arcgis.discovery.admin.security.User;
import com.esri.arcgis.discovery.admin.security.UserStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * A read-only user and group store on an LDAP directory (JNDI). Users are searched under
 * ldapURLForUsers (or ldapURL) by usernameAttribute, roles under ldapURLForRoles by
 * rolenameAttribute, a role listing its members' DNs in memberAttributeInRoles. The store binds
 * as user / userPassword.
 */
public class LdapIdentityStore implements UserStore, RoleStore {
    /**
     * These are the keys read from the properties map; ldapURLForUsers takes precedence over
     * ldapURL for user lookups, while roles have no fallback URL.
     */
    public static final String LDAP_URL = "ldapURL";
    public static final String LDAP_URL_FOR_USERS = "ldapURLForUsers";
    public static final String LDAP_URL_FOR_ROLES = "ldapURLForRoles";
    public static final String USERNAME_ATTRIBUTE = "usernameAttribute";
    public static final String USER_SEARCH_ATTRIBUTE = "userSearchAttribute";
    public static final String ROLENAME_ATTRIBUTE = "rolenameAttribute";
    public static final String MEMBER_ATTRIBUTE_IN_ROLES = "memberAttributeInRoles";
    public static final String USER = "user";
    public static final String USER_PASSWORD = "userPassword";

    /**
     * Empty until initialize runs, so before then any query with a non-null value reaches search
     * with a null URL and throws.
     */
    protected Map<String, String> props = new HashMap<String, String>();

    @Override
    public Map<String, String> encrypt(Map<String, String> props) throws AGSSecurityException {
        // No encryption is applied: encrypt and decrypt both return a plain copy of the map.
        return new HashMap<String, String>(props);
    }

    @Override
    public Map<String, String> decrypt(Map<String, String> props) throws AGSSecurityException {
        return new HashMap<String, String>(props);
    }

    @Override
    public boolean testConnection(Map<String, String> props) throws AGSSecurityException {
        // Reads the given map rather than the stored one, so it works before initialize. It
        // prefers the users URL and falls back to the roles URL only when neither user key is set.
        // It performs one bind and no search, so wrong attribute names still pass.
        String url = usersURL(props) != null ? usersURL(props) : props.get(LDAP_URL_FOR_ROLES);
        if (url == null) {
            throw new AGSSecurityException("No LDAP URL is configured.");
        }
        close(open(url, props.get(USER), props.get(USER_PASSWORD)));
        return true;
    }

    @Override
    public void initialize(Map<String, String> props) throws AGSSecurityException {
        // Copies the map, so later changes by the caller do not reach the store.
        this.props = new HashMap<String, String>(props);
    }

    @Override
    public boolean isReadOnly() throws AGSSecurityException {
        return true;
    }

    @Override
    public boolean validateUser(String username, String password) throws AGSSecurityException {
        // An empty password is refused before any bind, because LDAP servers may accept a simple
        // bind with an empty password as an unauthenticated bind that succeeds.
        if (username == null || password == null || password.isEmpty()) {
            return false;
        }
        SearchResult entry = findOne(usersURL(props), props.get(USERNAME_ATTRIBUTE), username);
        if (entry == null) {
            return false;
        }
        try {
            // Checks the password by binding as the entry's full DN. Only an
            // AuthenticationException cause means a wrong password and returns false; other
            // failures, such as an unreachable server, propagate.
            close(open(usersURL(props), entry.getNameInNamespace(), password));
            return true;
        } catch (AGSSecurityException e) {
            if (e.getCause() instanceof AuthenticationException) {
                return false;
            }
            throw e;
        }
    }

    @Override
    public User getUser(String username) throws AGSSecurityException {
        // Returns null when the username is null or no entry matches; with several matches, the
        // first one the server returns is used, since findOne limits the search to one entry.
        return toUser(findOne(usersURL(props), props.get(USERNAME_ATTRIBUTE), username));
    }

    @Override
    public User searchUser(String searchFieldValue) throws AGSSecurityException {
        String attribute = props.get(USER_SEARCH_ATTRIBUTE);
        return toUser(findOne(usersURL(props), attribute != null ? attribute : props.get(USERNAME_ATTRIBUTE), searchFieldValue));
    }

    @Override
    public void addRole(Role role) throws AGSSecurityException {
        throw readOnly();
    }

    @Override
    public void updateRole(Role role) throws AGSSecurityException {
        throw readOnly();
    }

    @Override
    public void deleteRole(String rolename) throws AGSSecurityException {
        throw readOnly();
    }

    @Override
    public Role getRole(String rolename) throws AGSSecurityException {
        SearchResult entry = findOne(props.get(LDAP_URL_FOR_ROLES), props.get(ROLENAME_ATTRIBUTE), rolename);
        // The role name is read back from the entry, so its letter case can differ from the
        // requested name; a missing description gives null.
        return entry == null ? null : new Role(attribute(entry, props.get(ROLENAME_ATTRIBUTE)), attribute(entry, "description"));
    }

    @Override
    public long getTotalRoles() throws AGSSecurityException {
        // Counts by fetching every role entry with no count limit, so its cost grows with the
        // number of roles.
        return search(props.get(LDAP_URL_FOR_ROLES), "(" + props.get(ROLENAME_ATTRIBUTE) + "=*)", new Object[0], 0).size();
    }

    @Override
    public boolean getAllRoles(List<Role> roles, String filter, int maxCount) throws IllegalArgumentException, AGSSecurityException {
        // Matches the filter as a substring with LDAP special characters escaped, so sales(eu
        // becomes *sales\28eu*; maxCount is then applied from the first entry.
        String value = filter == null || filter.isEmpty() ? "*" : "*" + escape(filter) + "*";
        return addRoles(roles, search(props.get(LDAP_URL_FOR_ROLES), "(" + props.get(ROLENAME_ATTRIBUTE) + "=" + value + ")",
                new Object[0], 0), 0, maxCount);
    }

    @Override
    public boolean getAllRoles(List<Role> roles, int startIndex, int pageSize) throws IllegalArgumentException, AGSSecurityException {
        // Negative bounds are refused. A pageSize of 0 means no cap, so startIndex 10 with
        // pageSize 0 returns every role from the eleventh on.
        if (startIndex < 0 || pageSize < 0) {
            throw new IllegalArgumentException("startIndex and pageSize must not be negative.");
        }
        return addRoles(roles, search(props.get(LDAP_URL_FOR_ROLES), "(" + props.get(ROLENAME_ATTRIBUTE) + "=*)", new Object[0], 0),
                startIndex, pageSize);
    }

    @Override
    public void assignRoles(String username, List<String> roles) throws AGSSecurityException {
        throw readOnly();
    }

    @Override
    public void removeRoles(String username, List<String> roles) throws AGSSecurityException {
        throw readOnly();
    }

    @Override
    public boolean getRolesForUser(String username, List<String> rolenames, String filter, int maxCount) throws IllegalArgumentException, AGSSecurityException {
        SearchResult user = findOne(usersURL(props), props.get(USERNAME_ATTRIBUTE), username);
        if (user == null) {
            return false;
        }
        // Finds the roles whose member attribute equals the user's full DN. The DN is passed as
        // filter argument {0}, so JNDI escapes it.
        List<SearchResult> found = search(props.get(LDAP_URL_FOR_ROLES),
                "(" + props.get(MEMBER_ATTRIBUTE_IN_ROLES) + "={0})", new Object[] { user.getNameInNamespace() }, 0);
        int count = 0;
        for (SearchResult role : found) {
            String name = attribute(role, props.get(ROLENAME_ATTRIBUTE));
            // The name filter is a case-insensitive substring test applied here after all
            // memberships are fetched, unlike getAllRoles, which filters in the server query.
            if (filter != null && !filter.isEmpty() && !name.toLowerCase().contains(filter.toLowerCase())) {
                continue;
            }
            // The cap is checked before adding, so true means at least one more matching role
            // exists beyond maxCount. With maxCount 2 and three matches, two names are added and
            // true is returned; maxCount 0 or less means no cap.
            if (maxCount > 0 && count == maxCount) {
                return true;
            }
            rolenames.add(name);
            count++;
        }
        return false;
    }

    @Override
    public boolean isUserInRole(String username, String rolename) throws IllegalArgumentException, AGSSecurityException {
        SearchResult user = findOne(usersURL(props), props.get(USERNAME_ATTRIBUTE), username);
        if (user == null) {
            return false;
        }
        // Asks the server for one role entry that has both the name and the member DN, so no
        // membership list is read.
        return !search(props.get(LDAP_URL_FOR_ROLES), "(&(" + props.get(ROLENAME_ATTRIBUTE) + "={0})("
                + props.get(MEMBER_ATTRIBUTE_IN_ROLES) + "={1}))", new Object[] { rolename, user.getNameInNamespace() }, 1).isEmpty();
    }

    @Override
    public boolean getUsersWithinRole(String rolename, List<String> usernames, String filter, int maxCount) throws IllegalArgumentException, AGSSecurityException {
        List<User> users = new ArrayList<User>();
        boolean more = getUserObjectsWithinRole(rolename, users, filter, maxCount);
        for (User user : users) {
            usernames.add(user.getUsername());
        }
        return more;
    }

    @Override
    public boolean getUserObjectsWithinRole(String rolename, List<User> users, String filter, int maxCount) throws IllegalArgumentException, AGSSecurityException {
        SearchResult role = findOne(props.get(LDAP_URL_FOR_ROLES), props.get(ROLENAME_ATTRIBUTE), rolename);
        if (role == null) {
            return false;
        }
        // Reads the member DNs from the role entry and fetches each one through a single context
        // bound to the users URL; that context stays open for the loop and is closed in finally.
        DirContext ctx = open(usersURL(props), props.get(USER), props.get(USER_PASSWORD));
        try {
            Attribute members = role.getAttributes().get(props.get(MEMBER_ATTRIBUTE_IN_ROLES));
            javax.naming.ldap.LdapName base = new javax.naming.ldap.LdapName(ctx.getNameInNamespace());
            int count = 0;
            for (int i = 0; members != null && i < members.size(); i++) {
                javax.naming.ldap.LdapName dn = new javax.naming.ldap.LdapName(String.valueOf(members.get(i)));
                // The context is rooted at the users URL's base DN, so a member DN under that base
                // is made relative by dropping the base components. With base dc=ex,dc=com,
                // uid=a,ou=p,dc=ex,dc=com becomes uid=a,ou=p; DNs outside the base are looked up
                // as given.
                Attributes attrs = ctx.getAttributes(dn.startsWith(base) ? dn.getSuffix(base.size()) : dn);
                User user = toUser(attrs);
                // Members without the username attribute are skipped and do not count toward
                // maxCount.
                if (user.getUsername() == null
                        || (filter != null && !filter.isEmpty() && !user.getUsername().toLowerCase().contains(filter.toLowerCase()))) {
                    continue;
                }
                if (maxCount > 0 && count == maxCount) {
                    return true;
                }
                users.add(user);
                count++;
            }
            return false;
        } catch (NamingException e) {
            throw new AGSSecurityException(e.getMessage(), e);
        } finally {
            close(ctx);
        }
    }

    @Override
    public void addUsersToRole(String rolename, List<String> usernames) throws AGSSecurityException {
        throw readOnly();
    }

    @Override
    public void removeUsersFromRole(String rolename, List<String> usernames) throws AGSSecurityException {
        throw readOnly();
    }

    private static String usersURL(Map<String, String> props) {
        return props.get(LDAP_URL_FOR_USERS) != null ? props.get(LDAP_URL_FOR_USERS) : props.get(LDAP_URL);
    }

    /**
     * Adds entries from start onward and returns true when max, if positive, entries were added
     * and another remains; a start past the end adds nothing and returns false.
     */
    private boolean addRoles(List<Role> roles, List<SearchResult> found, int start, int max) {
        for (int i = start; i < found.size(); i++) {
            if (max > 0 && i - start == max) {
                return true;
            }
            roles.add(new Role(attribute(found.get(i), props.get(ROLENAME_ATTRIBUTE)), attribute(found.get(i), "description")));
        }
        return false;
    }

    private User toUser(SearchResult entry) {
        return entry == null ? null : toUser(entry.getAttributes());
    }

    private User toUser(Attributes attrs) {
        String fullname = attribute(attrs, "displayName");
        return new User(attribute(attrs, props.get(USERNAME_ATTRIBUTE)), fullname != null ? fullname : attribute(attrs, "cn"),
                attribute(attrs, "mail"));
    }

    private static String attribute(SearchResult entry, String name) {
        return attribute(entry.getAttributes(), name);
    }

    private static String attribute(Attributes attrs, String name) {
        try {
            Attribute attr = name == null ? null : attrs.get(name);
            // Returns only the first value of a multi-valued attribute; an absent or empty
            // attribute, a null name or a read failure gives null.
            return attr == null || attr.size() == 0 ? null : String.valueOf(attr.get());
        } catch (NamingException e) {
            return null;
        }
    }

    private SearchResult findOne(String url, String attribute, String value) throws AGSSecurityException {
        if (value == null) {
            return null;
        }
        // The value goes in as filter argument {0}, so JNDI escapes its special characters; the
        // limit of 1 stops the server after the first match.
        List<SearchResult> found = search(url, "(" + attribute + "={0})", new Object[] { value }, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<SearchResult> search(String url, String filter, Object[] args, long limit) throws AGSSecurityException {
        if (url == null) {
            throw new AGSSecurityException("The identity store is not initialized.");
        }
        // Each search binds anew with the service account and closes the context in finally, so no
        // connection is held between calls.
        DirContext ctx = open(url, props.get(USER), props.get(USER_PASSWORD));
        try {
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // A limit of 0 means no count limit. With a positive limit, the server may end the
            // enumeration with SizeLimitExceededException, which is caught below so the entries
            // already read are kept.
            controls.setCountLimit(limit);
            List<SearchResult> found = new ArrayList<SearchResult>();
            NamingEnumeration<SearchResult> results = ctx.search("", filter, args, controls);
            try {
                while (results.hasMore()) {
                    found.add(results.next());
                }
            } catch (javax.naming.SizeLimitExceededException e) {
                // the count limit was reached: what was read is the answer
            }
            return found;
        } catch (NamingException e) {
            throw new AGSSecurityException(e.getMessage(), e);
        } finally {
            close(ctx);
        }
    }

    private static DirContext open(String url, String bindName, String password) throws AGSSecurityException {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url.trim());
        // Without a bind name, the context connects anonymously with no credentials set; with a
        // name, a null password is sent as an empty string.
        if (bindName != null && !bindName.isEmpty()) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, bindName);
            env.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
        }
        try {
            return new InitialDirContext(env);
        } catch (NamingException e) {
            throw new AGSSecurityException(e.getMessage(), e);
        }
    }

    private static void close(DirContext ctx) {
        try {
            ctx.close();
        } catch (NamingException e) {
            // nothing to do: the connection is dropped anyway
        }
    }

    private static String escape(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            // Writes the characters that are special in an LDAP filter as a backslash and two
            // lower-case hex digits, so * becomes \2a and a null character becomes \00; user text
            // then matches literally inside the substring pattern.
            if (c == '*' || c == '(' || c == ')' || c == '\\' || c == 0) {
                sb.append(String.format("\\%02x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static AGSSecurityException readOnly() {
        return new AGSSecurityException("The LDAP identity store is read-only.");
    }
}
