package com.esri.gw.account.asm;

public interface AsmService {
}
