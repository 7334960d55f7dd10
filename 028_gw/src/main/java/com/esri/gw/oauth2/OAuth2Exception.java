/*
 * An HTTP exception that also carries an OAuth2 error type. A static block fills the fifteen
 * public error-type strings once, when the class initializes. It decodes each length-prefixed
 * block by XOR into a fifteen-slot array, in decoding order, and then copies the slots into the
 * named fields in a fixed, non-sequential order. Every constructor passes the status, message and
 * optional cause to the parent. Constructors with no status argument use 400, and those that take
 * errorType overwrite the default after the parent call.
 */
package com.esri.gw.oauth2;

import com.esri.gw.HttpException;

public class OAuth2Exception extends HttpException {

	  private static final long serialVersionUID = 1L;

	  /**
	   * These fields are set only by the static block below, but they are not final, so any code
	   * can reassign them after class initialization.
	   */
	  public static String INVALID_REQUEST_ERROR_TYPE;
	  public static String INVALID_REDIRECT_URI_ERROR_TYPE;
	  
	  public static String INVALID_CLIENT_ID_ERROR_TYPE;
	  public static String INVALID_LICENSE_ASSIGNMENT_ERROR_TYPE;
	  
	  public static String INVALID_SESSION_ERROR_TYPE;
	  public static String MAX_SESSIONS_EXCEEDED_ERROR_TYPE;
	  public static String USER_DISCONNECTED_ERROR_TYPE;
	  public static String SESSION_TERMINATED_ERROR_TYPE;
	  public static String DISCONNECTED_UNTIL_DATE_INVALID_ERROR_TYPE;
	  public static String DISCONNECT_SESSION_NOT_ALLOWED;
	  
	  public static String PUBLIC_ACCOUNT_ACCESS_DENIED_ERROR_TYPE;
	  public static String INSUFFICIENT_USER_LEVEL_ERROR_TYPE;
	  public static String SIGNUPS_NOT_ALLOWED_ERROR_TYPE;
	  public static String INVALID_ACTIVATION_CODE;
	  public static String LOCATION_PLATFORM_ACCOUNT_ACCESS_DENIED_ERROR_TYPE;
	  
	  // Decodes the error type strings from two encoded, length-prefixed blocks
	  static 
	  {
	      // The array holds one string per decoded block, so the two parts together must yield at
	      // most fifteen blocks.
	      String[] strings  = new String[15];
		  int stringsCount = 0;
		  String encodedString = "";
		  // Start begins at -1 because each pass increments it first. The first block therefore
		  // starts at index 0, and later passes step over the length character that precedes each
		  // block.
		  int start = -1;
		  
		  int len = encodedString.length();
		  int blockSize = 15;
		  int cryptMask = 25;
		  boolean secondPart = false;
		  
	      // Each pass decodes blockSize characters from start. For example, with a first block of
	      // 15, start moves to 15 after decoding, the character there gives the next length n, and
	      // the next pass reads characters 16 up to 16+n.
	      main: for (;;) {
	         start++;
	         String cB = encodedString.substring(start, start + blockSize);
	      
	         int index = 0;
	         char[] clearChars = cB.toCharArray();
	         int lenClear = clearChars.length;
	         
	         while (index < lenClear) {
	            int keyPart;
	            // The key repeats every seven characters, so index 9 uses the same keyPart as
	            // index 2.
	            switch (index % 7) {
	               case 0:
	                  keyPart = 2;
	                  break;
	               case 1:
	                  keyPart = 5;
	                  break;
	               case 2:
	                  keyPart = 8;
	                  break;
	               case 3:
	                  keyPart = 114;
	                  break;
	               case 4:
	                  keyPart = 50;
	                  break;
	               case 5:
	                  keyPart = 25;
	                  break;
	               default:
	                  keyPart = 23;
	                  break;
	            }
	            // Each character is XORed with cryptMask ^ keyPart. At index 3 of the first part
	            // this is 25 ^ 114 = 107. Because XOR undoes itself, the same mask both encodes
	            // and decodes a character.
	            clearChars[index] = (char)(clearChars[index] ^ (cryptMask ^ keyPart));
	            index++;
	         }
	         
	         // Interning returns the pooled canonical instance of the decoded text.
	         String clearString = new String(clearChars).intern();
	         strings[stringsCount++] = clearString;
	         // If characters remain, the character right after the block is read as the next
	         // block's length.
	         if ((start += blockSize) < len) {
	            blockSize = (int)encodedString.charAt(start);
	            continue main;
	         }
	         // Once the first part runs out, the state resets for the second part with block size
	         // 18 and mask 46. When the second part runs out, the loop exits.
	         if (secondPart) {
	            break main;
	         }
	         encodedString = "";
	         len = encodedString.length();
	         blockSize = 18;
	         start = -1;
	         cryptMask = 46;
	         secondPart = true;
	      }
	            	    
		  // Slots are assigned out of order. For example, slot 2 becomes the default request
		  // error, and slot 0 becomes the invalid-session error.
		  INVALID_REQUEST_ERROR_TYPE = strings[2];
		  INVALID_REDIRECT_URI_ERROR_TYPE = strings[10];
		  
		  INVALID_CLIENT_ID_ERROR_TYPE = strings[7];
		  INVALID_LICENSE_ASSIGNMENT_ERROR_TYPE = strings[3];
		  
		  INVALID_SESSION_ERROR_TYPE = strings[0];
		  MAX_SESSIONS_EXCEEDED_ERROR_TYPE = strings[1];
		  USER_DISCONNECTED_ERROR_TYPE = strings[4];
		  SESSION_TERMINATED_ERROR_TYPE = strings[13];
		  DISCONNECTED_UNTIL_DATE_INVALID_ERROR_TYPE = strings[14];
		  DISCONNECT_SESSION_NOT_ALLOWED = strings[6];
		  
		  PUBLIC_ACCOUNT_ACCESS_DENIED_ERROR_TYPE = strings[8];
		  INSUFFICIENT_USER_LEVEL_ERROR_TYPE = strings[11];
		  SIGNUPS_NOT_ALLOWED_ERROR_TYPE = strings[5];
		  INVALID_ACTIVATION_CODE = strings[12];
		  LOCATION_PLATFORM_ACCOUNT_ACCESS_DENIED_ERROR_TYPE = strings[9];
	  }

	  /**
	   * This field copies the static field's value when the instance is created. Class
	   * initialization finishes first, so it holds the decoded string.
	   */
	  private String errorType = INVALID_REQUEST_ERROR_TYPE; //default

	  public OAuth2Exception(int status, String messageKey, String message, Throwable cause)
	  {
	    super(status, messageKey, message, cause);
	  }

	  public OAuth2Exception(int status, String message, Throwable cause) {
	    super(status, message, cause);
	  }

	  public OAuth2Exception(int status, String message) {
	    super(status, message);
	  }
	  
	  public OAuth2Exception(int status, String message, String errorType) {
	    super(status, message);
	    // The assignment runs after super, so it replaces the default set by the field
	    // initializer.
	    this.errorType = errorType;
	  }

	  public OAuth2Exception(String message, Throwable cause) {
	    this(400, message, cause);
	  }

	  public OAuth2Exception(String message) {
	    this(400, message);
	  }
	  
	  public OAuth2Exception(String errorType, String message) {
	    this(400, message);
	    this.errorType = errorType;
	  }

	  public OAuth2Exception(String errorType, String messageKey, String message)
	  {
	    // Delegation passes a null cause. The errorType is then assigned after this(...) returns,
	    // overriding the default.
	    this(400, messageKey, message, null);
	    this.errorType = errorType;
	  }


	  public String getErrorType() {
		  return errorType;
	  }
}
