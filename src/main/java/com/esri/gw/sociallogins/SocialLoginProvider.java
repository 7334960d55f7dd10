package com.esri.gw.sociallogins;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Signs a user in through a social provider: sends the browser to the provider, then reads the
 * user's profile once the provider sends it back.
 */
public interface SocialLoginProvider {

    void sendClientAuthorizeRequest(HttpServletRequest req, HttpServletResponse res, String state)
            throws IOException, ServletException;

    String fetchUserProfile(HttpServletRequest req, HttpServletResponse res, String... additionalParams) throws Exception;

    int getSocialLoginProviderOAuthVersion();

    SocialLoginProviderName getProviderName();
}
