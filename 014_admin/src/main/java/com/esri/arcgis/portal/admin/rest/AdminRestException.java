/*
 * Defines an authorization error that carries a numeric status, a message and an optional list of
 * details, plus one prebuilt instance for missing privileges. Its static block builds that
 * instance's message text from a character array before creating it with status 403.
 */
package com.esri.arcgis.portal.admin.rest;

import com.esri.arcgis.discovery.logging.LogCode;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.commons.web.rest.NotAuthorizedException;

import java.util.ArrayList;
import java.util.List;

public class AdminRestException extends NotAuthorizedException {

   private static final long serialVersionUID = 1;

   /**
    * Created once at class load, so every throw of it reuses the same object and the stack trace
    * recorded at that moment.
    */
   public static final AdminRestException INSUFFICENT_PRIVILEGES_EXCEPTION;

   static {
      if (getDecodedStrings() == null) {
         String[] ds = new String[2];
         setDecodedStrings(ds);
      }
      char[] data = "".toCharArray();
      int key = 0;
      // XOR-decode the message text
      for (int i=0, length=data.length; i < length; i++) {
         set25: {
            // Indices with remainder 0 to 5 take their case key and leave the labeled block;
            // remainder 6 falls through to the assignment of 25.
            switch (i % 7) {
               case 0:
                  key = 62;
                  break set25;
               case 1:
                  key = 65;
                  break set25;
               case 2:
                  key = 104;
                  break set25;
               case 3:
                  key = 13;
                  break set25;
               case 4:
                  key = 93;
                  break set25;
               case 5:
                  key = 56;
                  break set25;
               default:
                  break;
            }
            key = 25; // default case action
         }
         data[i] ^= 91 ^ key;
      }
      INSUFFICENT_PRIVILEGES_EXCEPTION = new AdminRestException(403, (new String(data)).intern(), null, AdminLogCode.INSUFFICENT_PRIVILEGES_EXCEPTION.message());
   }

   public AdminRestException(int errorCode, LogCode messageCode) {
      // A null message code yields a null message, and no details are passed.
      this(errorCode, messageCode == null ? null : messageCode.message(), null, (String[]) null);
   }

   private AdminRestException(int errorCode, String message, Throwable cause, String... details) {
      super(cause);
      if (this.errorCode > 0) {
         this.errorCode = errorCode;
      } else {
         this.errorCode = 401;
      }
      List<String> dl = null;
      // Null entries are skipped, and the details field is set only when at least one non-null
      // entry remains, so an all-null array leaves it as it was.
      if (details != null && details.length > 0) {
         dl = new ArrayList<String>(details.length);
         for (String detail : details) {
            if (detail == null) {
               continue;
            }
            dl.add(detail);
         }
      }
      if (dl != null && !dl.isEmpty()) {
         this.details = dl;
      }
      this.message = message;
   }

   public static void setDecodedStrings(String[] decodedStrings) {
      AdminRestException.decodedStrings = decodedStrings;
   }

   public static String[] getDecodedStrings() {
      return decodedStrings;
   }

   private static String[] decodedStrings;

}
