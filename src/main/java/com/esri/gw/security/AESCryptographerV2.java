package com.esri.gw.security;

public class AESCryptographerV2 {
}
