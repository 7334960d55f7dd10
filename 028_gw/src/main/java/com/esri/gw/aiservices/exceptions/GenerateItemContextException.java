/*
 * An unchecked exception for failures while generating item context that also holds one class-wide
 * Node array. The other exception classes read and replace that array through the static getter
 * and setter, while the constructors here only pass their arguments to RuntimeException.
 */
package com.esri.gw.aiservices.exceptions;

import com.esri.gw.tools.kml.node.Node;

public class GenerateItemContextException extends RuntimeException {
   /**
    * Stays null until setContextNodes runs, and the setter keeps the caller's own array reference.
    */
   private static Node[] contextNodes;

   public GenerateItemContextException() {
   }

   public GenerateItemContextException(String message) {
      super(message);
   }

   public GenerateItemContextException(String message, Throwable cause) {
      super(message, cause);
   }

   public GenerateItemContextException(Throwable cause) {
      super(cause);
   }

   protected GenerateItemContextException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
      super(message, cause, enableSuppression, writableStackTrace);
   }

   public static void setContextNodes(Node[] contextNodes) {
      GenerateItemContextException.contextNodes = contextNodes;
   }

   public static Node[] getContextNodes() {
      return contextNodes;
   }

   static {
      if (getContextNodes() != null) {
         setContextNodes(new Node[5]);
      }

   }
}
