package com.esri.gw.sociallogins;

public interface SocialLoginProvider {
}
