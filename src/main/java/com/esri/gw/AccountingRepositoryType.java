/*
 * Declares no constants, so only null can be held in this type.
 */
package com.esri.gw;

public enum AccountingRepositoryType {
    ;
}
