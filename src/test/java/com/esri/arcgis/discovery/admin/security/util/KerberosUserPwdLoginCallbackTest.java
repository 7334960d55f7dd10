package com.esri.arcgis.discovery.admin.security.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.junit.jupiter.api.Test;

/** The JAAS login of a Windows user store asks for the name, then the password. */
class KerberosUserPwdLoginCallbackTest {

    @Test
    void answersNameAndPasswordWithTheNameInRealmForm() throws Exception {
        NameCallback name = new NameCallback("name");
        PasswordCallback password = new PasswordCallback("password", false);
        new KerberosUserPwdLoginCallback("corp\\bob", "secret", Map.of("CORP", "corp.example.com"))
                .handle(new Callback[] { name, password });
        assertEquals("bob@CORP.EXAMPLE.COM", name.getName());
        assertArrayEquals("secret".toCharArray(), password.getPassword());
    }
}
