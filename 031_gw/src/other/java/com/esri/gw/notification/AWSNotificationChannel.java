/*
 * Email notification channel that delivers through Amazon Simple Email Service using a stored
 * access key and secret key. generateNotification maps two notification kinds onto one send
 * routine. A GWNotificationWrapper is sent to the target user, with the group owner as reply-to
 * and the raw data JSON as the text. A GWEmail is sent with its own fields and its sender as
 * reply-to. The send routine checks credentials and content, builds the request and wraps any
 * client failure in a NotificationException; notifications of any other type send nothing.
 */
package com.esri.gw.notification;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClient;
import com.amazonaws.services.simpleemail.model.Body;
import com.amazonaws.services.simpleemail.model.Content;
import com.amazonaws.services.simpleemail.model.Destination;
import com.amazonaws.services.simpleemail.model.Message;
import com.amazonaws.services.simpleemail.model.SendEmailRequest;
import com.esri.gw.data.GWNotification;
import com.esri.gw.util.GWUtil;

import java.util.Arrays;

public class AWSNotificationChannel implements NotificationChannel {
	private static final String[] STRINGS;

	// Decodes the class's string table.
	static {
		// Fills four slots. The first pass, through the default case, stores slot 0, and each
		// later case stores the next slot. Case 2 stores slot 3 and publishes the table.
		String[] strings = new String[4];
		String[] target = strings;
		int index = 0;
		String encoded = "";
		int next = -1;
		decode: while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int state;
			if (length <= 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char c = work[at];
						int key;
						switch (pos % 5) {
						case 0:
							key = 81;
							break;
						case 1:
							key = 127;
							break;
						case 2:
							key = 127;
							break;
						case 3:
							key = 114;
							break;
						default:
							key = 116;
							break;
						}
						work[at] = (char) (c ^ key);
						pos++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						at = limit;
					}
					state = 1;
					continue;
				}
				if (limit <= pos) {
					String decoded = new String(buffer).intern();
					switch (current) {
					case 0:
						target[index] = decoded;
						target = strings;
						index = 2;
						encoded = "";
						next = 1;
						continue decode;
					case 1:
						target[index] = decoded;
						target = strings;
						index = 3;
						encoded = "";
						next = 2;
						continue decode;
					case 2:
						target[index] = decoded;
						STRINGS = strings;
						break decode;
					default:
						target[index] = decoded;
						target = strings;
						index = 1;
						encoded = "";
						next = 0;
						continue decode;
					}
				}
				state = 0;
			}
		}
	}

	/**
	 * Both keys must be set before sending; sendAwsEmail otherwise throws with a message naming
	 * this channel.
	 */
	protected String accesskey = null;
	protected String secretkey = null;
	/**
	 * Used as the subject whenever a notification supplies none, which is always the case for
	 * wrapped notifications.
	 */
	protected String defaultSubject = null;
	/**
	 * Sender address on every request; replies go to the per-message reply-to address instead.
	 */
	protected String fromAddress = null;
	/**
	 * Defaults to the last decoded table entry; EmailManager collects this name to route emails to
	 * this channel.
	 */
	protected String channelName = STRINGS[3];

	@Override
	public NotificationChannelType getType() {
		return NotificationChannelType.email;
	}

	@Override
	public String getChannelName() {
		return this.channelName;
	}

	@Override
	public void generateNotification(GWNotification gwNotification)
			throws NotificationException {
		// For a wrapper, the target user's address is the recipient and the group owner's address
		// the reply-to. No subject is passed, so defaultSubject applies, and both users must have
		// been resolved when the wrapper was built.
		if ((gwNotification instanceof GWNotificationWrapper)) {
			GWNotificationWrapper wrapper = (GWNotificationWrapper) gwNotification;
			sendAwsEmail(wrapper.getGroupOwner().getEmail(), wrapper
					.getUser().getEmail(), null, gwNotification.getData()
					.toString(), null);
			if (NotificationException.flag == 0)
				return;
		}

		// A GWEmail supplies its own recipient, subject and bodies, with its sender's address as
		// reply-to.
		if ((gwNotification instanceof GWEmail)) {
			GWEmail email = (GWEmail) gwNotification;
			sendAwsEmail(email.getUser().getEmail(), email
					.getToAddresses(), email.getSubject(), email
					.getMessageText(), email.getMessageHtml());
		}
	}

	private void sendAwsEmail(String replyToAddress, String toAddress,
			String subject, String text, String html) {
		// Credentials are checked before content, so a channel with missing keys fails first, with
		// a message naming the channel.
		if ((this.accesskey == null) || (this.secretkey == null)) {
			throw new NotificationException(STRINGS[1]
					+ this.channelName);
		}

		// At least one body must be non-empty; a message with only a subject is rejected.
		if ((GWUtil.isEmpty(text)) && (GWUtil.isEmpty(html))) {
			throw new NotificationException(STRINGS[2]);
		}
		try {
			// The whole recipient string becomes one destination entry, so several addresses in
			// one string are not split here.
			Destination destination = new Destination(Arrays
					.asList(new String[] { toAddress }));

			Content subjectContent = new Content(
					subject != null ? subject : this.defaultSubject);

			// Only non-empty parts are set, so a text-only message carries no HTML part and the
			// reverse.
			Body body = new Body();
			if (!GWUtil.isEmpty(text)) {
				body.setText(new Content(text));
			}
			if (!GWUtil.isEmpty(html)) {
				body.setHtml(new Content(html));
			}
			Message message = new Message(subjectContent, body);

			// A new client is created for each email from the stored keys.
			AmazonSimpleEmailServiceClient client = new AmazonSimpleEmailServiceClient(
					new BasicAWSCredentials(this.accesskey, this.secretkey));

			SendEmailRequest request = new SendEmailRequest(
					this.fromAddress, destination, message);

			// Every request gets a reply-to list holding exactly the one address passed in.
			request.setReplyToAddresses(Arrays
					.asList(new String[] { replyToAddress }));

			client.sendEmail(request);
		} catch (Exception e) {
			// Any failure from building or sending the request is rethrown with a fixed message
			// and the original cause attached.
			throw new NotificationException(STRINGS[0], e);
		}
	}

	public String getAccesskey() {
		return this.accesskey;
	}

	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}

	public String getSecretkey() {
		return this.secretkey;
	}

	public void setSecretkey(String secretkey) {
		this.secretkey = secretkey;
	}

	public String getSubject() {
		return this.defaultSubject;
	}

	public void setSubject(String subject) {
		this.defaultSubject = subject;
	}

	public String getFromAddress() {
		return this.fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

}
