package com.esri.gw.oauth2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A sign-in request kept in the relay state across a social login and turned back into a request.
 */
class OAuth2RelayStateTest {

  @Test
  void socialLoginRequestSurvivesTheRelayState() {
    OAuth2Request request = new OAuth2Request();
    request.setClientId("mapviewer");
    request.setSocialLogin(true);
    request.setSocialUserId("u42");
    request.setAutoCreateAccountForSocial(true);

    OAuth2Request back = OAuth2RelayState.fromOAuth2Request(request).toOAuth2Request();

    assertEquals("mapviewer", back.getClientId());
    assertEquals("u42", back.getSocialUserId());
    assertTrue(back.isAutoAccountCreateForSocial());
  }
}
