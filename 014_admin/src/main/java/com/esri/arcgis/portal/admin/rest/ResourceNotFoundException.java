/*
 * Unchecked exception for a requested resource that does not exist. Its no-argument form uses a
 * default message built in the static block, while the other constructors pass their arguments
 * straight to RuntimeException.
 */
package com.esri.arcgis.portal.admin.rest;

public class ResourceNotFoundException extends RuntimeException {

   static {
      char[] data = "".toCharArray();
      int key = 0;
      // XOR-decode the default message text
      for (int i=0, length=data.length; i < length; i++) {
         set25: {
            // Same per-position key scheme: remainders 0 to 5 pick a case key, remainder 6 gets
            // 101, and each character is flipped with 12 XOR that key.
            switch (i % 7) {
               case 0:
                  key = 124;
                  break set25;
               case 1:
                  key = 78;
                  break set25;
               case 2:
                  key = 60;
                  break set25;
               case 3:
                  key = 88;
                  break set25;
               case 4:
                  key = 49;
                  break set25;
               case 5:
                  key = 48;
                  break set25;
               default:
                  break;
            }
            key = 101; // default case action
         }
         data[i] ^= 12 ^ key;
      }
      defaultMessage = (new String(data)).intern();
   }

   public ResourceNotFoundException() {
      super(defaultMessage);
   }

   public ResourceNotFoundException(String message) {
      super(message);
   }

   public ResourceNotFoundException(String message, Throwable throwable) {
      super(message, throwable);
   }

   public ResourceNotFoundException(Throwable throwable) {
      super(throwable);
   }

   public ResourceNotFoundException(String message, Throwable throwable, boolean suppressionState, boolean stackState) {
      super(message, throwable, suppressionState, stackState);
   }

   /**
    * Assigned in the static block, which runs before any constructor, so the no-argument
    * constructor never sees it unset.
    */
   private static final String defaultMessage;

}
