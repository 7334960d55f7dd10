package com.esri.gw.index.common;

import java.io.Serializable;

/**
 * What an index service answers to a document call: its type, a description and the id of
 * the call.
 */
public class ReturnCode implements Serializable {
	private static final long serialVersionUID = 1L;

	private ReturnCodeType type;
	private String description;
	private String callId;

	public ReturnCode(ReturnCodeType type, String description, String callId) {
		this.type = type;
		this.description = description;
		this.callId = callId;
	}

	public ReturnCodeType getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getCallId() {
		return callId;
	}
}
