package com.esri.agol.acc.common;

/**
 * Stand-in for the maker's account service client: a call's status code and message.
 */
public class Response {
    private final int code;
    private final String msg;

    public Response(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
