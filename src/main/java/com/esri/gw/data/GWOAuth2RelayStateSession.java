/*
 * Holds only a nested enum of three operations: signin, signup and link.
 */
package com.esri.gw.data;

public class GWOAuth2RelayStateSession {

  public enum GWOAuth2Op {
    signin, signup, link
  }
}
