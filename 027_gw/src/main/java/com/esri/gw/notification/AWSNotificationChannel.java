/*
 * Turns notifications into MIME email messages and hands them to Amazon SES as raw messages,
 * retrying failed sends. generateNotification takes the addresses and body from the notification's
 * type. sendEmail checks the inputs, then builds and serializes the message, and sendWithRetry
 * makes the SES call. The SES client, sender address, sender label and default subject come in
 * through setters and are read on each send, and a send fails while no client is set.
 */
package com.esri.gw.notification;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailService;
import com.amazonaws.services.simpleemail.model.RawMessage;
import com.amazonaws.services.simpleemail.model.SendRawEmailRequest;
import com.esri.gw.data.GWNotification;
import com.esri.gw.util.GWUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.Address;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AWSNotificationChannel implements NotificationChannel {
   private static final Log logger;
   protected String defaultSubject = null;
   protected String fromAddress = null;
   protected String fromAddressLabel = null;
   protected String channelName;
   protected AmazonSimpleEmailService client;
   /**
    * Number of SES calls allowed per message, counting the first; each message gets a fresh
    * counter built from it.
    */
   protected int maxRetries;
   /**
    * Applied to the sender label in sendEmail; set to 128 in the constructor, with no setter.
    */
   private int maxSubjectLength;
   private static final String[] messages;

   public AWSNotificationChannel() {
      this.channelName = messages[3];
      // The default of 6 allows one call plus five retries.
      this.maxRetries = 6;
      this.maxSubjectLength = 128;
   }

   public NotificationChannelType getType() {
      return NotificationChannelType.email;
   }

   public String getChannelName() {
      return this.channelName;
   }

   public void generateNotification(GWNotification notification) throws NotificationException {
      if (notification instanceof GWNotificationWrapper) {
         // For a wrapper, the group owner's address becomes the reply-to and the user's address
         // the only To address, and the data's string form is the plain-text body. Subject, CC and
         // label are null, so the channel defaults apply.
         String emails = ((GWNotificationWrapper)notification).getGroupOwner().getEmail();
         String userEmail = ((GWNotificationWrapper)notification).getUser().getEmail();
         String body = notification.getData().toString();
         this.sendEmail(emails, userEmail, (String)null, (String)null, body, (String)null, (String)null, (String)null);
         if (!NotificationChannelType.flowFlag) {
            return;
         }
      }

      // A GWEmail supplies every message field itself, but a null subject or label still falls
      // back to the channel defaults.
      if (notification instanceof GWEmail) {
         GWEmail email = (GWEmail)notification;
         this.sendEmail(email.getReplyToAddresses(), email.getToAddresses(), email.getCcAddresses(), email.getSubject(), email.getMessageText(), email.getMessageHtml(), email.getAwsBounceTraceInfo(), email.getFromAddressLabel());
      }

   }

   private List<String> splitAddresses(String aliasAddresses) {
      boolean flowFlag = NotificationChannelType.flowFlag;
      // A null string gives an empty list, which sendEmail rejects for To but accepts for CC.
      if (aliasAddresses == null) {
         return new ArrayList();
      }

      List<String> addressList = new ArrayList();
      String[] candidates = aliasAddresses.split("");
      int count = candidates.length;

      for (int index = 0; index < count; index++) {
         String email = candidates[index];
         // Pieces that fail GWUtil.isValidEmail are logged with the sender address and dropped
         // rather than raising an error, so input with no valid piece returns an empty list.
         if (GWUtil.isValidEmail(email)) {
            addressList.add(email);
            if (!flowFlag) {
               continue;
            }
         }

         logger.warn(messages[6] + this.fromAddress + messages[5] + email);
         if (flowFlag) {
            break;
         }
      }

      return addressList;
   }

   private void sendEmail(String replyTo, String toAddresses, String ccAddresses, String subject, String bodyText, String bodyHtml, String bounceInfo, String fromAddressLabel) throws NotificationException {
      boolean flowFlag = NotificationChannelType.flowFlag;
      // These checks run before the try block, in this order: no client, no text and no HTML body,
      // then no valid To address. Each throws its own NotificationException unwrapped.
      if (this.client == null) {
         throw new NotificationException(messages[16]);
      }

      if (GWUtil.isEmpty(bodyText) && GWUtil.isEmpty(bodyHtml)) {
         throw new NotificationException(messages[11]);
      }

      List<String> toEmailList = this.splitAddresses(toAddresses);
      if (GWUtil.isEmptyCollection(toEmailList)) {
         throw new NotificationException(messages[8]);
      }

      try {
         Properties props = new Properties();
         MimeMessage message = new MimeMessage(Session.getInstance(props));
         for (int j = 0; j < toEmailList.size(); j++) {
            message.addRecipient(MimeMessage.RecipientType.TO, new InternetAddress((String)toEmailList.get(j)));
            if (flowFlag) {
               break;
            }
         }

         List<String> ccEmailList = this.splitAddresses(ccAddresses);
         for (int j = 0; j < ccEmailList.size(); j++) {
            message.addRecipient(MimeMessage.RecipientType.CC, new InternetAddress((String)ccEmailList.get(j)));
            if (flowFlag) {
               break;
            }
         }

         if (!GWUtil.isEmpty(replyTo)) {
            String[] replay = StringUtils.split(replyTo, "");
            Address[] replyToList = new Address[replay.length];
            for (int j = 0; j < replay.length; j++) {
               replyToList[j] = new InternetAddress(replay[j]);
               if (flowFlag) {
                  break;
               }
            }

            message.setReplyTo(replyToList);
         }

         // An empty label falls back to the configured one. If that is null too, length() throws
         // and the catch below reports it as a send failure.
         if (GWUtil.isEmpty(fromAddressLabel)) {
            fromAddressLabel = this.fromAddressLabel;
         }

         // Longer labels are cut and given a suffix: a 200-character label keeps its first 128
         // characters and then gets messages[17] appended.
         if (fromAddressLabel.length() > this.maxSubjectLength) {
            fromAddressLabel = fromAddressLabel.substring(0, this.maxSubjectLength) + messages[17];
         }

         message.addFrom(new InternetAddress[]{new InternetAddress(this.fromAddress, fromAddressLabel)});

         // Only a null subject uses defaultSubject; an empty subject is kept as given.
         String messageSubject = subject != null ? subject : this.defaultSubject;
         message.setSubject(messageSubject, messages[10]);
         if (!GWUtil.isEmpty(bodyText)) {
            message.setContent(bodyText, messages[18]);
         }

         // setContent replaces the earlier content, so when both bodies are given only the HTML
         // body is sent.
         if (!GWUtil.isEmpty(bodyHtml)) {
            message.setContent(bodyHtml, messages[12]);
         }

         message.addHeader(messages[9], bounceInfo);
         // The message is serialized to bytes so SES gets the full MIME text, headers included,
         // through SendRawEmailRequest.
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         message.writeTo(stream);
         RawMessage rawMessage = new RawMessage(ByteBuffer.wrap(stream.toByteArray()));
         SendRawEmailRequest rawEmailRequest = new SendRawEmailRequest();

         rawEmailRequest.setRawMessage(rawMessage);
         String subjectLog = messages[13] + (subject != null ? subject : this.defaultSubject) + messages[14] + messages[15] + toAddresses;
         logger.info(subjectLog);
         // Each message builds its own retry counter from maxRetries, so sends share no retry
         // state.
         sendWithRetry(() -> {
            this.client.sendRawEmail(rawEmailRequest);
         }, new AtomicInteger(this.maxRetries), toAddresses);
      } catch (Exception e) {
         throw new NotificationException(messages[7], e);
      }
   }

   /**
    * Doubles the minimum delay on each try and caps it, and negative tries count as zero. With 15
    * and 5000 ms, tries 0, 1 and 8 give 15, 30 and 3840 ms. Try 9 would give 7680 ms, so it is
    * capped to 5000.
    */
   public static long getSleepDuration(int currentTry, long minSleepMillis, long maxSleepMillis) {
      int retries = Math.max(0, currentTry);
      double waitTime = (double)minSleepMillis * Math.pow(2.0D, (double)retries);
      return Math.min((long)waitTime, maxSleepMillis);
   }

   // Retries the request on any service error; only throttling errors wait with a growing delay.
   private static void sendWithRetry(Runnable runnable, AtomicInteger maxRetries, Object context) throws AmazonClientException {
      int retry = 0;

      do {
         try {
            // Any exception other than AmazonServiceException leaves the loop at once and reaches
            // the caller.
            runnable.run();
            break;
         } catch (AmazonServiceException e) {
            // Waiting needs the error code to equal messages[0], status 400 and another try still
            // left. With maxRetries 6, a run of such errors makes six calls with waits of 15, 30,
            // 60, 120 and 240 ms between them.
            if (messages[0].equals(e.getErrorCode()) && e.getStatusCode() == 400 && retry + 1 < maxRetries.get()) {
               long sleepTime = getSleepDuration(retry, 15L, 5000L);
               try {
                  logger.warn(messages[1] + context + messages[2] + sleepTime);
                  Thread.sleep(sleepTime);
               } catch (InterruptedException interrupted) {
                  // The thread's interrupt flag is restored and sending stops without an
                  // exception.
                  Thread.currentThread().interrupt();
                  return;
               }
            }

            ++retry;
         }
      } while(retry < maxRetries.get());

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

   public void setFromAddressLabel(String fromAddressLabel) {
      this.fromAddressLabel = fromAddressLabel;
   }

   public void setChannelName(String channelName) {
      this.channelName = channelName;
   }

   public void setClient(AmazonSimpleEmailService client) {
      this.client = client;
   }

   public void shutdown() {
      logger.info(messages[4]);
      // Throws NullPointerException if no client was set.
      this.client.shutdown();
   }

   public void setMaxRetries(int maxRetries) {
      this.maxRetries = maxRetries;
   }

   // Decodes the string constants: each character is XORed with a five-value key.
   static {
      String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
      String[] decoded = new String[encoded.length];

      for (int n = 0; n < encoded.length; n++) {
         char[] chars = (encoded[n] == null ? "" : encoded[n]).toCharArray();
         int length = chars.length;
         int index = 0;
         while (index < length) {
            int key;
            switch (index % 5) {
               case 0:
                  key = 65;
                  break;
               case 1:
                  key = 37;
                  break;
               case 2:
                  key = 122;
                  break;
               case 3:
                  key = 100;
                  break;
               default:
                  key = 40;
                  break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
         }

         decoded[n] = (new String(chars)).intern();
      }

      messages = decoded;
      logger = LogFactory.getLog(AWSNotificationChannel.class);
   }
}
