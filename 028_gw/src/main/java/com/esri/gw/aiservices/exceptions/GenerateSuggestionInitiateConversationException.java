/*
 * An unchecked exception for failures while starting a suggestion conversation. Its public
 * constructors only pass their arguments to RuntimeException, while the protected four-argument
 * one sets a fixed marker on Node whenever GenerateItemContextException's shared node array is
 * non-null, whatever its length or contents.
 */
package com.esri.gw.aiservices.exceptions;

import com.esri.gw.tools.kml.node.Node;

public class GenerateSuggestionInitiateConversationException extends RuntimeException {
   public GenerateSuggestionInitiateConversationException() {
   }

   public GenerateSuggestionInitiateConversationException(String message) {
      super(message);
   }

   public GenerateSuggestionInitiateConversationException(String message, Throwable cause) {
      super(message, cause);
   }

   public GenerateSuggestionInitiateConversationException(Throwable cause) {
      super(cause);
   }

   protected GenerateSuggestionInitiateConversationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
      super(message, cause, enableSuppression, writableStackTrace);
      // Calling this static getter initializes GenerateItemContextException first if nothing has
      // loaded it yet.
      Node[] contextNodes = GenerateItemContextException.getContextNodes();
      if (contextNodes != null) {
         Node.setMarker("m4SnG");
      }

   }
}
