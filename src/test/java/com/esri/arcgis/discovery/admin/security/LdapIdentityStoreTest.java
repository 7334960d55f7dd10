package com.esri.arcgis.discovery.admin.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.admin.security.impl.LdapIdentityStore;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The LDAP user and group stores, configured as the admin API receives them, on an in-memory directory. */
class LdapIdentityStoreTest {
    private static InMemoryDirectoryServer server;
    private static String url;

    @BeforeAll
    static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=admin", "adminpw");
        server = new InMemoryDirectoryServer(config);
        server.startListening();
        url = "ldap://localhost:" + server.getListenPort();
        server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        server.add("dn: ou=users,dc=example,dc=com", "objectClass: organizationalUnit", "ou: users");
        server.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
        server.add("dn: uid=bob,ou=users,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: bob", "cn: Bob Smith",
                "sn: Smith", "mail: bob@example.com", "userPassword: secret");
        server.add("dn: cn=gis,ou=groups,dc=example,dc=com", "objectClass: groupOfNames", "cn: gis",
                "member: uid=bob,ou=users,dc=example,dc=com");
    }

    @AfterAll
    static void stopDirectory() {
        server.shutDown(true);
    }

    private static IdentityStoreConfig config(String password) {
        return IdentityStoreConfig.fromJSONString("{\"type\":\"LDAP\",\"properties\":{"
                + "\"ldapURL\":\"" + url + "/ou=users,dc=example,dc=com\","
                + "\"ldapURLForUsers\":\"" + url + "/ou=users,dc=example,dc=com\","
                + "\"ldapURLForRoles\":\"" + url + "/ou=groups,dc=example,dc=com\","
                + "\"usernameAttribute\":\"uid\",\"rolenameAttribute\":\"cn\",\"memberAttributeInRoles\":\"member\","
                + "\"user\":\"cn=admin\",\"userPassword\":\"" + password + "\"}}");
    }

    @Test
    void groupStoreAnswersMembership() throws Exception {
        RoleStore roles = IdentityStoreFactory.getRoleStore(config("adminpw"));
        assertTrue(roles.isUserInRole("bob", "gis"));
        assertFalse(roles.isUserInRole("bob", "other"));
        assertFalse(roles.isUserInRole("nobody", "gis"));
        List<String> names = new ArrayList<String>();
        roles.getRolesForUser("bob", names, null, 10);
        assertEquals(List.of("gis"), names);
        List<String> members = new ArrayList<String>();
        roles.getUsersWithinRole("gis", members, null, 10);
        assertEquals(List.of("bob"), members);

        assertNull(IdentityStoreFactory.getRoleStore(new IdentityStoreConfig(IdentityStoreType.BUILTIN, null, null)));
        assertThrows(AGSSecurityException.class, () -> IdentityStoreFactory.getRoleStore(config("wrong")));
    }

    @Test
    void userStoreChecksPasswordsAndDescribesUsers() throws Exception {
        UserStore users = new LdapIdentityStore();
        Map<String, String> props = users.decrypt(config("adminpw").getAllProperties());
        users.testConnection(props);
        users.initialize(props);

        assertTrue(users.validateUser("bob", "secret"));
        assertFalse(users.validateUser("bob", "wrong"));
        assertFalse(users.validateUser("nobody", "secret"));
        User bob = users.getUser("bob");
        assertEquals("Bob Smith", bob.getFullname());
        assertEquals("bob@example.com", bob.getEmail());
        assertNull(users.getUser("nobody"));
    }
}
