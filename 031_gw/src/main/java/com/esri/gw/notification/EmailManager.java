/*
 * Renders user emails from Velocity templates and hands them to the notification manager for
 * delivery over the registered email channels. Each public send method fills a VelocityContext and
 * calls loadTemplate, which merges a per-language template whose output must parse as a JSON
 * object. sendEmail then wraps three fields of that object in a GWEmail. A template missing for
 * the requested language falls back to the default language, and the public send methods catch and
 * log any failure instead of propagating it. The notification manager, Velocity engine and
 * template path must be set before any send.
 */
package com.esri.gw.notification;

import com.esri.gw.GWException;
import com.esri.gw.data.GWUser;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ResourceNotFoundException;

public class EmailManager {
	private static final Log log;

	/**
	 * Lookup table of the messages, context keys and template names this class uses; it is filled
	 * once by the static block and then read only by index.
	 */
	private static final String[] STRINGS;

	// Decodes the class's string table and creates the logger.
	static {
		// Fills all sixteen slots in order. The first pass, entered through the default case,
		// stores slot 0, and each later case stores the next slot and sets up the following pass.
		// Case 14 stores slot 15, publishes the table and creates the logger, so both exist before
		// any instance is built.
		String[] strings = new String[16];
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
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						// Each character is XORed with a key chosen by its position modulo 5.
						char c = work[at];
						int key;
						switch (pos % 5) {
						case 0:
							key = 27;
							break;
						case 1:
							key = 84;
							break;
						case 2:
							key = 6;
							break;
						case 3:
							key = 109;
							break;
						default:
							key = 127;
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
						target = strings;
						index = 4;
						encoded = "";
						next = 3;
						continue decode;
					case 3:
						target[index] = decoded;
						target = strings;
						index = 5;
						encoded = "";
						next = 4;
						continue decode;
					case 4:
						target[index] = decoded;
						target = strings;
						index = 6;
						encoded = "";
						next = 5;
						continue decode;
					case 5:
						target[index] = decoded;
						target = strings;
						index = 7;
						encoded = "";
						next = 6;
						continue decode;
					case 6:
						target[index] = decoded;
						target = strings;
						index = 8;
						encoded = "";
						next = 7;
						continue decode;
					case 7:
						target[index] = decoded;
						target = strings;
						index = 9;
						encoded = "";
						next = 8;
						continue decode;
					case 8:
						target[index] = decoded;
						target = strings;
						index = 10;
						encoded = "";
						next = 9;
						continue decode;
					case 9:
						target[index] = decoded;
						target = strings;
						index = 11;
						encoded = "";
						next = 10;
						continue decode;
					case 10:
						target[index] = decoded;
						target = strings;
						index = 12;
						encoded = "";
						next = 11;
						continue decode;
					case 11:
						target[index] = decoded;
						target = strings;
						index = 13;
						encoded = "";
						next = 12;
						continue decode;
					case 12:
						target[index] = decoded;
						target = strings;
						index = 14;
						encoded = "";
						next = 13;
						continue decode;
					case 13:
						target[index] = decoded;
						target = strings;
						index = 15;
						encoded = "";
						next = 14;
						continue decode;
					case 14:
						target[index] = decoded;
						STRINGS = strings;
						log = LogFactory.getLog(EmailManager.class);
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
	 * Taken from the decoded table; it names the folder or prefix that loadTemplate falls back to
	 * when the requested language has no template.
	 */
	protected String defaultLanguage = STRINGS[8];
	protected NotificationManager notificationManager;
	/**
	 * loadTemplate dereferences this engine, so it must be set before any send.
	 */
	protected VelocityEngine velocityEngine;
	protected String templatePath;

	/**
	 * Joins the usernames with a separator from the table, renders the matching template and sends
	 * it with a null sender, so sendEmail supplies its default sender. Any failure, including a
	 * template missing in both languages, is logged and swallowed, so the caller gets no signal
	 * that nothing was sent.
	 */
	public void sendForgotUsername(String toAddresses, List<String> usernames,
			String language) {
		try {
			VelocityContext context = new VelocityContext();
			context.put(STRINGS[3],
					GWUtil.join(usernames, STRINGS[2]));

			JSONObject object = loadTemplate(
					STRINGS[6], context,
					language);

			// Entries 4, 1 and 5 of the table name the JSON fields used as subject, plain text and
			// HTML, in that order.
			sendEmail(null, toAddresses, object.getString(STRINGS[4]),
					object.getString(STRINGS[1]), object
							.getString(STRINGS[5]));
		} catch (Exception e) {
			log.error(STRINGS[7], e);
		}
	}

	/**
	 * Same flow as sendForgotUsername, but it puts the single username into the context and uses
	 * its own template name and error message.
	 */
	public void sendUpdateUser(String toAddresses, String username,
			String language) {
		try {
			VelocityContext context = new VelocityContext();
			context.put(STRINGS[11],
					username);

			JSONObject object = loadTemplate(
					STRINGS[10], context,
					language);

			sendEmail(null, toAddresses, object.getString(STRINGS[4]),
					object.getString(STRINGS[1]), object
							.getString(STRINGS[5]));
		} catch (Exception e) {
			log.error(STRINGS[9], e);
		}
	}

	/**
	 * The template path is templatePath + language + templateName with nothing inserted between
	 * the parts, so templatePath must end in a separator. For example, a path of "mail/" and a
	 * language of "fr" give "mail/fr" directly followed by the template name.
	 */
	private JSONObject loadTemplate(String templateName,
			VelocityContext context, String language) {
		Template template = null;
		try {
			// Only ResourceNotFoundException is caught here; other Velocity errors, such as a
			// parse failure, propagate to the caller at once.
			template = this.velocityEngine.getTemplate(this.templatePath
					+ language + "" + templateName);
		} catch (ResourceNotFoundException e) {
			log.error(STRINGS[13] + templateName + STRINGS[15]
					+ language, e);
		}

		// Retries with defaultLanguage. When the requested language equals the default, this
		// repeats the same lookup.
		if (template == null) {
			try {
				template = this.velocityEngine
						.getTemplate(this.templatePath + this.defaultLanguage
								+ "" + templateName);
			} catch (Exception e) {
				log.error(STRINGS[13] + templateName
						+ STRINGS[14], e);

				// Wraps the failure, and the public send methods, which catch Exception, log it.
				throw new GWException(STRINGS[12],
						e);
			}
		}

		// Merges the context into a string and parses it as JSON, so a template whose output is
		// not a valid JSON object fails at this point.
		StringWriter writer = new StringWriter();
		template.merge(context, writer);

		return new JSONObject(writer.toString());
	}

	/**
	 * Builds a GWEmail and delivers it only through channels whose type is email, by passing their
	 * names to the notification manager.
	 */
	public void sendEmail(GWUser fromUser, String toAddresses,
			String subject, String text, String html) {
		int flag = NotificationException.flag;

		GWEmail email = new GWEmail();
		email.setUser(fromUser);
		email.setToAddresses(toAddresses);
		email.setSubject(subject);
		email.setMessageText(text);
		email.setMessageHtml(html);
		// With no sender given, a new user holding a fixed address from the table is attached.
		// Channels that read the sender's email, such as the AWS channel for its reply-to, then
		// get a value.
		if (fromUser == null) {
			GWUser user = new GWUser();
			user.setEmail(STRINGS[0]);

			email.setUser(user);
		}

		// Raw list of channel names. It stays empty when no email channel is registered, and it is
		// still passed on.
		List list = new ArrayList();

		for (NotificationChannel channel : this.notificationManager
				.getNotificationChannels()) {
			if (channel.getType() == NotificationChannelType.email) {
				list.add(channel.getChannelName());
			}
			if (flag != 0) {
				Node.sharedFlag = !Node.sharedFlag;

				break;
			}

		}

		this.notificationManager.sendNotificationToChannels(email,
				list);
	}

	public NotificationManager getNotificationManager() {
		return this.notificationManager;
	}

	public void setNotificationManager(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	public VelocityEngine getVelocityEngine() {
		return this.velocityEngine;
	}

	public void setVelocityEngine(VelocityEngine velocityEngine) {
		this.velocityEngine = velocityEngine;
	}

	public String getTemplatePath() {
		return this.templatePath;
	}

	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}

	public String getDefaultLanguage() {
		return this.defaultLanguage;
	}

	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

  /** Whom a marketplace email goes to. */
  public enum NotificationUserType {
    marketplaceProvider, marketplaceCustomer
  }
}
