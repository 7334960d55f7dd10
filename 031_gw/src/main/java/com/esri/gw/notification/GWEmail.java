/*
 * Email notification payload holding a sender user, a recipient string, a subject, and plain-text
 * and HTML bodies. EmailManager fills it and the AWS channel reads it.
 */
package com.esri.gw.notification;

import com.esri.gw.data.GWNotification;
import com.esri.gw.data.GWUser;

public class GWEmail extends GWNotification {
	private static final long serialVersionUID = 1L;
	/**
	 * Sender; the AWS channel reads its email as the reply-to address, so it must be non-null when
	 * that channel handles this email.
	 */
	private GWUser user = null;
	private String subject = null;
	/**
	 * Kept as one string and passed on unchanged; the AWS channel sends it as a single destination
	 * entry.
	 */
	private String toAddresses = null;
	private String messageText = null;
	private String messageHtml = null;

	public GWUser getUser() {
		return this.user;
	}
	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getToAddresses() {
		return this.toAddresses;
	}

	public void setToAddresses(String toAddresses) {
		this.toAddresses = toAddresses;
	}

	public String getMessageText() {
		return this.messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getMessageHtml() {
		return this.messageHtml;
	}

	public void setMessageHtml(String messageHtml) {
		this.messageHtml = messageHtml;
	}

	public void setUser(GWUser user) {
		this.user = user;
	}

  /**
   * No method in this class assigns these four, so they keep their initial null within it.
   */
  private String ccAddresses;
  private String replyToAddresses;
  private String awsBounceTraceInfo;
  private String fromAddressLabel;

  public String getCcAddresses() {
    return ccAddresses;
  }

  public String getReplyToAddresses() {
    return replyToAddresses;
  }

  public String getAwsBounceTraceInfo() {
    return awsBounceTraceInfo;
  }

  public String getFromAddressLabel() {
    return fromAddressLabel;
  }
}
