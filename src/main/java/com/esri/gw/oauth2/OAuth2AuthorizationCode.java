package com.esri.gw.oauth2;

public class OAuth2AuthorizationCode {
}
