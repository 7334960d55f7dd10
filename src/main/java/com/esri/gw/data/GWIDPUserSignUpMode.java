/*
 * Declares an enum with two constants, Automatic and Invitation.
 */
package com.esri.gw.data;

public enum GWIDPUserSignUpMode {

  Automatic, Invitation;
}
