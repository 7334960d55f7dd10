package com.esri.agol.acc.client;

/** Stand-in for the maker's account service client (not served by any registry). */
public class AccountInfoException extends Exception {
    private static final long serialVersionUID = 1L;
}
