/*
 * Holds no fields and defines no behaviour beyond the default constructor.
 */
package com.esri.gw.account.modules.data;

public class GWProjectInfo {
}
