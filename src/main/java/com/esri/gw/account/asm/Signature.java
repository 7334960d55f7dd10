package com.esri.gw.account.asm;

public class Signature {
}
