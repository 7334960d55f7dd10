package com.esri.gw.account.asm;

import com.esri.gw.data.GWUser;

/**
 * The subscription (activation code) service that online organizations are created from.
 */
public interface AsmService {

    /** Activates the code for the user; returns the id of the organization it created. */
    String activate(String activation, GWUser user);

    boolean validate(String activation);
}
