package com.esri.agol.acc.client;

/**
 * Stand-in for the maker's account service client: its error.
 */
public class AccountInfoException extends Exception {
    private static final long serialVersionUID = 1L;

    public AccountInfoException(String message) {
        super(message);
    }
}
