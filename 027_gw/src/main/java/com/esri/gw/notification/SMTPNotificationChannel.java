package com.esri.gw.notification;

import com.esri.gw.data.GWNotification;
import com.esri.gw.util.GWUtil;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SMTPNotificationChannel implements NotificationChannel {

  private static final Log log = LogFactory.getLog(SMTPNotificationChannel.class);

  @Override
  public NotificationChannelType getType() {
    return NotificationChannelType.email;
  }

  private static final String[] STRINGS;
  static {
    // each entry is stored XOR-encoded and decoded once when the class is loaded
    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", ""
    };
    STRINGS = new String[encoded.length];
    for( int i = 0; i < encoded.length; i++) {
      STRINGS[i] = decode(encoded[i]);
    }
  }

  private static String decode( String encoded ) {
    char[] chars = encoded.toCharArray();
    for( int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 117;
          break;
        case 1:
          key = 85;
          break;
        case 2:
          key = 17;
          break;
        case 3:
          key = 85;
          break;
        default:
          key = 63;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  public void generateNotification(GWNotification gwNotification) throws NotificationException  {
    
    if( gwNotification instanceof GWNotificationWrapper ) {
      GWNotificationWrapper gwNotificationWrapper = (GWNotificationWrapper)gwNotification;
      String senderAddress = gwNotificationWrapper.getGroupOwner().getEmail();
      String toAddresses = gwNotificationWrapper.getUser().getEmail();
      String messageText = gwNotification.getData().toString();
      String ccAddresses = null;
      String subject = null;
      String messageHtml = null;
      
      sendMessage( senderAddress, toAddresses, ccAddresses, subject, messageText, messageHtml );
    }
    else if( gwNotification instanceof GWEmail ) {
      GWEmail gwEmail = (GWEmail)gwNotification;
      String senderAddress = gwEmail.getUser().getEmail();
      String toAddresses = gwEmail.getToAddresses();
      String ccAddresses = gwEmail.getCcAddresses();
      String subject = gwEmail.getSubject();
      String messageText = gwEmail.getMessageText();
      String messageHtml = gwEmail.getMessageHtml();
     
      sendMessage( senderAddress, toAddresses, ccAddresses, subject, messageText, messageHtml );
    }
    else {
      // do nothing
    }    
  }
  
  public static final String TRANSPORT_SECURITY_NONE = "";
  public static final String TRANSPORT_SECURITY_SSL = "SSL";
  public static final String TRANSPORT_SECURITY_TLS = "TLS";
  
  protected String host = null;
  protected int port = 25;
  protected String username = null;
  protected String password = null;
  protected String transportSecurity = STRINGS[29];
  protected String defaultSubject = null;  
  protected String fromAddress = null;
  protected String fromAddressLabel = null;
  protected String channelName = STRINGS[28];
  
  /**
   * Send the email message to the SMTP server and allow the server to deliver the message.
   * 
   * If the subject is null, the default subject set on the notification channel instance is used.
   * 
   * @param senderAddress address of the notifying user (not used)
   * @param toAddresses addresses in the to field
   * @param ccAddresses addresses in the CC field
   * @param subject subject of the email
   * @param messageText text version of the message
   * @param messageHtml HTML version of the message
   *  
   * @throws NotificationException failed to send the message
   */
  private void sendMessage( String senderAddress, String toAddresses, String ccAddresses, String subject, String messageText, String messageHtml )  {
    
    // fail if host is null
    if( GWUtil.isEmpty(this.host) ) {
      String errorDescription = STRINGS[20] + this.channelName;
      throw new NotificationException( errorDescription );
    }
    
    // fail if from address is null
    if( GWUtil.isEmpty(this.fromAddress) ) {
      String errorDescription = STRINGS[19] + this.channelName;
      throw new NotificationException( errorDescription );
    }
    
    // a username requires a password
    if( !GWUtil.isEmpty(this.username) ) {
      if( GWUtil.isEmpty(this.password) ) {
        String errorDescription = STRINGS[18] + this.channelName;
        throw new NotificationException( errorDescription );
      }      
    }
    
    // fail if we have no message text or message html
    if( GWUtil.isEmpty(messageText) && GWUtil.isEmpty(messageHtml) ) {
      throw new NotificationException( STRINGS[24] );
    }
          
    // send the email
    try {
      Message msg = new MimeMessage(createSession());
      
      // to addresses
      String[] toAdressArray = toAddresses.split("");
      for( int i = 0; i < toAdressArray.length; i++) {
        msg.addRecipient(Message.RecipientType.TO, new InternetAddress(toAdressArray[i]));
      }
      
      // CC addresses
      if( ccAddresses != null ) {
        String[] ccAddressArray = ccAddresses.split("");
        for( int i = 0; i < ccAddressArray.length; i++) {
          msg.addRecipient(Message.RecipientType.CC, new InternetAddress(ccAddressArray[i]));
        }
      }
      
      // from address and label
      msg.addFrom(new InternetAddress[] { new InternetAddress(this.fromAddress, this.fromAddressLabel) });
      
      // subject
      String sendingSubject = (subject != null) ? subject : this.defaultSubject;
      msg.setSubject(sendingSubject);
      
      // set the body content, if we have it
      if( !GWUtil.isEmpty(messageText) ) {
        msg.setContent(messageText, STRINGS[25]);
      }
      
      // set the html content, if we have it
      if( !GWUtil.isEmpty(messageHtml) ) {
        msg.setContent(messageHtml, STRINGS[27]);
      }
      
      log.debug(STRINGS[26] + ((subject != null) ? subject : this.defaultSubject) + STRINGS[22] + STRINGS[23] + toAddresses);
      
      // send the message itself
      Transport.send(msg);
    }
    catch (Exception e) {
      throw new NotificationException( STRINGS[21], e);
    }
  }
  
private Session createSession() {
    
    Properties properties = new Properties();

    try {
      properties.setProperty(STRINGS[17], this.host);
      properties.setProperty(STRINGS[10], Integer.toString(this.port));

      if (this.transportSecurity.equalsIgnoreCase(STRINGS[2])) {
        
        log.debug(STRINGS[12]);
        
        properties.setProperty(STRINGS[11], Integer.toString(this.port));
        properties.setProperty(STRINGS[8], STRINGS[14]);
      }      
      else if (this.transportSecurity.equalsIgnoreCase(STRINGS[16])) {
        
        log.debug(STRINGS[7]);
        
        properties.setProperty(STRINGS[9], STRINGS[5]);
      }
      else if (GWUtil.isEmpty(this.transportSecurity)) {
      }
      else if (this.transportSecurity.equalsIgnoreCase(STRINGS[6])) {
      }
      else {
        log.warn(STRINGS[0] + this.transportSecurity + STRINGS[1] + STRINGS[3]);
      }
      
    } catch( NotificationException e ) {
      throw e;
    }
        
    // authentication?
    Session session = null;
    if (!GWUtil.isEmpty(this.username) && !GWUtil.isEmpty(this.password) ) {
    
      PasswordAuthenticator authenticator = new PasswordAuthenticator(this.username, this.password);

      properties.setProperty(STRINGS[15], authenticator.getPasswordAuthentication().getUserName());
      properties.setProperty(STRINGS[13], STRINGS[4]);

      session = Session.getInstance(properties, authenticator);
    }
    else {
      session = Session.getInstance(properties);
    }
    
    // return
    return session;
  }

  private class PasswordAuthenticator extends Authenticator {
    
    private PasswordAuthentication authentication;

    public PasswordAuthenticator(String username, String password) {
      this.authentication = new PasswordAuthentication(username, password);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
      return this.authentication;
    }
  }

  /**
    * @return the host
    */
  public String getHost() {
    return this.host;
  }

  /**
    * @param host the host to set
    */
  public void setHost(String host) {
    this.host = host;
  }

  /**
    * @return the port
    */
  public int getPort() {
    return this.port;
  }

  /**
    * @param port the port to set
    */
  public void setPort(int port) {
    this.port = port;
  }

  /**
    * @return the username
    */
  public String getUsername() {
    return this.username;
  }

  /**
    * @param username the username to set
    */
  public void setUsername(String username) {
    this.username = username;
  }

  /**
    * @return the password
    */
  public String getPassword() {
    return this.password;
  }

  /**
    * @param password the password to set
    */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
    * @return the channelName
    */
  @Override
  public String getChannelName() {
    return this.channelName;
  }

  /**
    * @param channelName the channelName to set
    */
  public void setChannelName(String channelName) {
    this.channelName = channelName;
  }

  /**
    * @return the defaultSubject
    */
  public String getDefaultSubject() {
    return this.defaultSubject;
  }

  /**
    * @param defaultSubject the defaultSubject to set
    */
  public void setDefaultSubject(String defaultSubject) {
    this.defaultSubject = defaultSubject;
  }

  /**
    * @return the fromAddress
    */
  public String getFromAddress() {
    return this.fromAddress;
  }

  /**
    * @param fromAddress the fromAddress to set
    */
  public void setFromAddress(String fromAddress) {
    this.fromAddress = fromAddress;
  }

  /**
    * @param fromAddressLabel the fromAddressLabel to set
    */
  public void setFromAddressLabel(String fromAddressLabel) {
    this.fromAddressLabel = fromAddressLabel;
  }

  /**
    * @return the transportSecurity
    */
  public String getTransportSecurity() {
    return this.transportSecurity;
  }

  /**
    * @param transportSecurity the transportSecurity to set
    */
  public void setTransportSecurity(String transportSecurity) {
    this.transportSecurity = transportSecurity;
  }
}
