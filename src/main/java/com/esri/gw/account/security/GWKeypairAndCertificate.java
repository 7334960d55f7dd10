package com.esri.gw.account.security;

public class GWKeypairAndCertificate {
}
