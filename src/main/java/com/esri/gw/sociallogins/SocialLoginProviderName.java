package com.esri.gw.sociallogins;

public enum SocialLoginProviderName {
    ;
}
