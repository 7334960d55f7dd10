package com.esri.gw.security;

public interface GWTrustManager {
}
