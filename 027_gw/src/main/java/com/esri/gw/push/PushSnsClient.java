/*
 * Wraps an AWS SNS client to manage mobile push. It creates, updates and deletes platform
 * applications, and the device endpoints registered under them, and it publishes notifications to
 * one endpoint. createPlatformApplication returns the application ARN that
 * createPlatformDeviceEndpoint takes, which in turn returns the endpoint ARN that publish reads
 * from the notification. Every operation catches any exception and rethrows it as a GWException
 * whose message is looked up in STRINGS. Attribute keys, data types and log texts are also taken
 * from STRINGS by fixed index.
 */
package com.esri.gw.push;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformApplicationRequest;
import com.amazonaws.services.sns.model.CreatePlatformApplicationResult;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.DeleteEndpointRequest;
import com.amazonaws.services.sns.model.DeletePlatformApplicationRequest;
import com.amazonaws.services.sns.model.MessageAttributeValue;
import com.amazonaws.services.sns.model.PublishRequest;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SetPlatformApplicationAttributesRequest;
import com.esri.gw.GWException;
import com.esri.gw.notification.GWPushNotification;
import com.esri.gw.util.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PushSnsClient implements PushClient {

	private static final Log log = LogFactory.getLog(PushSnsClient.class);

	/**
	 * Created in the constructor and set to null by shutdown.
	 */
	private AmazonSNSClient snsClient;

	/**
	 * Lookup table for all texts the client sends or logs, read by fixed index, so reordering it
	 * changes which key or message each call uses.
	 */
	private static final String[] STRINGS;

	static {
		// 27 entries, and every index from 0 to 26 is used below.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			STRINGS[index] = decode(encoded[index]);
		}
	}

	// Restores an encoded string by XOR-ing each char with a rotating five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			// As in the other decode, the key is picked by pos % 5, so position 6 takes the second
			// case.
			switch (pos % 5) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 4;
				break;
			case 2:
				key = 89;
				break;
			case 3:
				key = 50;
				break;
			default:
				key = 51;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}

	public PushSnsClient(AWSCredentialsProvider credentialsProvider) {
	    // The client is built from the given credentials provider with the SDK's default client
	    // settings.
	    snsClient = new AmazonSNSClient(credentialsProvider);
	};

	@Override
	public String createPlatformApplication(String applicationName, PushNotificationAppPlatform notificationPlatform, String principal,
			String credential) {

		// The principal and credential go in under two attribute keys, and the platform name comes
		// from the enum's toString. A null platform fails at toString and is wrapped like any SNS
		// error.
		try {
			CreatePlatformApplicationRequest platformApplicationRequest = new CreatePlatformApplicationRequest();
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put(STRINGS[24], principal);
			attributes.put(STRINGS[26], credential);
			platformApplicationRequest.setAttributes(attributes);
			platformApplicationRequest.setName(applicationName);
			platformApplicationRequest.setPlatform(notificationPlatform.toString());
			CreatePlatformApplicationResult platformApplicationResult = snsClient.createPlatformApplication(platformApplicationRequest);
			// This ARN is what the other methods take as platformApplicationEndPoint.
			return platformApplicationResult.getPlatformApplicationArn();
		} catch (Exception e) {
			throw new GWException(STRINGS[25], e);
		}
	}

	@Override
	public String createPlatformDeviceEndpoint(String platformApplicationEndPoint, String deviceToken, String user) {

		try {
			CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
			// The user value is stored on the endpoint as SNS custom user data.
			platformEndpointRequest.setCustomUserData(user);
			platformEndpointRequest.setToken(deviceToken);
			platformEndpointRequest.setPlatformApplicationArn(platformApplicationEndPoint);
			CreatePlatformEndpointResult platformEndpointResult = snsClient.createPlatformEndpoint(platformEndpointRequest);

			// The endpoint ARN returned here is the target that publish sends to.
			return platformEndpointResult.getEndpointArn();
		} catch (Exception e) {
			throw new GWException(STRINGS[0], e);
		}
	}

	@Override
	public void updatePlatformApplicationAttributes(String platformApplicationEndPoint, String principal, String credential) {

		try {
			SetPlatformApplicationAttributesRequest setPlatformApplicationAttributesRequest = new SetPlatformApplicationAttributesRequest();
			setPlatformApplicationAttributesRequest.setPlatformApplicationArn(platformApplicationEndPoint);
			Map<String, String> attributes = new HashMap<String, String>();
			// Replaces the principal and credential attributes of an application that already
			// exists.
			attributes.put(STRINGS[11], principal);
			attributes.put(STRINGS[9], credential);
			setPlatformApplicationAttributesRequest.setAttributes(attributes);

			snsClient.setPlatformApplicationAttributes(setPlatformApplicationAttributesRequest);
		} catch (Exception e) {
			throw new GWException(STRINGS[10], e);
		}
	}

	@Override
	public void updatePlatformDeviceEndpointAttributes(String platformDeviceEndPoint, String alternativeDeviceToken) {

		try {
			SetEndpointAttributesRequest endPointAttributesRequest = new SetEndpointAttributesRequest();
			endPointAttributesRequest.setEndpointArn(platformDeviceEndPoint);
			Map<String, String> attributes = new HashMap<String, String>();
			// Sends one fixed key and value pair from STRINGS together with the new device token.
			attributes.put(STRINGS[6], STRINGS[4]);
			attributes.put(STRINGS[7], alternativeDeviceToken);
			endPointAttributesRequest.setAttributes(attributes);

			snsClient.setEndpointAttributes(endPointAttributesRequest);
		} catch (Exception e) {
			throw new GWException(STRINGS[5], e);
		}
	}

	@Override
	public void deletePlatformApplication(String platformApplicationEndPoint) {

		try {
			DeletePlatformApplicationRequest deletePlatformApplicationRequest = new DeletePlatformApplicationRequest();
			deletePlatformApplicationRequest.setPlatformApplicationArn(platformApplicationEndPoint);
			// Takes the application ARN; what happens to its endpoints is left to SNS.
			snsClient.deletePlatformApplication(deletePlatformApplicationRequest);

		} catch (Exception e) {
			throw new GWException(STRINGS[8], e);
		}

	}

	@Override
	public void deletePlatformDeviceEndpoint(String platformDeviceEndPoint) {

		try {
			DeleteEndpointRequest deleteEndpointRequest = new DeleteEndpointRequest();
			deleteEndpointRequest.setEndpointArn(platformDeviceEndPoint);
			// Takes an endpoint ARN as returned by createPlatformDeviceEndpoint.
			snsClient.deleteEndpoint(deleteEndpointRequest);

		} catch (Exception e) {
			throw new GWException(STRINGS[2], e);
		}

	}

	@Override
	public void publish(GWPushNotification pushNotification) {

	    try {
            PublishRequest publishRequest = new PublishRequest();
            publishRequest.setMessageStructure(STRINGS[20]);
            Map<String, MessageAttributeValue> messageAttributes = new HashMap<String, MessageAttributeValue>();

            // Each supported platform adds exactly one message attribute, and any other platform
            // adds none.
            switch (pushNotification.getPushAppPlatform()) {
            case APNS_SANDBOX:
                messageAttributes.put(STRINGS[16], new MessageAttributeValue().withDataType(STRINGS[23]).withStringValue(
                        STRINGS[22]));
                break;
            case APNS:
                messageAttributes.put(STRINGS[13], new MessageAttributeValue().withDataType(STRINGS[17]).withStringValue(
                        STRINGS[14]));
                break;
            case GCM:
                messageAttributes.put(STRINGS[19], new MessageAttributeValue().withDataType(STRINGS[12]).withStringValue(STRINGS[15]));
                break;
            default:
                break;
            }
            publishRequest.setMessageAttributes(messageAttributes);
            // Message to send
            JSONObject msg = new JSONObject();
            // For a platform outside GCM, APNS and APNS_SANDBOX, buildMessage throws a
            // GWException. That exception is caught below and wrapped again, so the caller sees it
            // as the cause.
            String platformMsg = buildMessage(pushNotification);
            // The payload is keyed by the platform enum's toString, the same name
            // createPlatformApplication sent to SNS.
            msg.put(pushNotification.getPushAppPlatform().toString(), platformMsg);

            publishRequest.setTargetArn(pushNotification.getPlatformDeviceEndpoint());
            // The complete message body is logged at info level before it is sent.
            log.info(STRINGS[21] + msg.toString() + "");
            publishRequest.setMessage(msg.toString());
            snsClient.publish(publishRequest);
        } catch (Exception e) {
            throw new GWException(STRINGS[18], e);
        }
	}



    private String buildMessage(GWPushNotification pushNotification) {
        String platformMsg = null;
        // Both APNS variants share one payload builder, and only GCM uses the other.
        switch (pushNotification.getPushAppPlatform()) {
        case GCM:
            platformMsg = PushUtils.getGCMMessage(pushNotification).toString();
            break;
        case APNS_SANDBOX:
        case APNS:
            platformMsg = PushUtils.getAPNSMessage(pushNotification).toString();
            break;
        default:
            throw new GWException(STRINGS[1]);
        }
        return platformMsg;
    }

	public void shutdown() {
		// The null check makes a second shutdown call do nothing.
		try {
			if (snsClient != null) {
				log.info(STRINGS[3]);
				snsClient.shutdown();
			}
		} finally {
			// The finally block clears the field even if the SDK shutdown throws. After that,
			// every operation hits a null client inside its try and ends in a GWException.
			snsClient = null;
		}

	}

}
