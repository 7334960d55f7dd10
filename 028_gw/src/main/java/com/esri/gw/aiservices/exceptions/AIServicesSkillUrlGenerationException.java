/*
 * An unchecked exception for failures while generating a skill URL. The public constructors only
 * hand their arguments to RuntimeException, while the protected four-argument one also replaces
 * GenerateItemContextException's shared node array with a new three-element array whenever
 * Node.getMarker() returns null.
 */
package com.esri.gw.aiservices.exceptions;

import com.esri.gw.tools.kml.node.Node;

public class AIServicesSkillUrlGenerationException extends RuntimeException {
   public AIServicesSkillUrlGenerationException() {
   }

   public AIServicesSkillUrlGenerationException(String message) {
      super(message);
   }

   public AIServicesSkillUrlGenerationException(String message, Throwable cause) {
      super(message, cause);
   }

   public AIServicesSkillUrlGenerationException(Throwable cause) {
      super(cause);
   }

   protected AIServicesSkillUrlGenerationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
      super(message, cause, enableSuppression, writableStackTrace);
      if (Node.getMarker() == null) {
         GenerateItemContextException.setContextNodes(new Node[3]);
      }

   }
}
