package com.esri.gw.security.hmacsign;

public class SecurityEntries {
}
