/*
 * Unchecked exception for legend failures, with an optional wrapped cause.
 */
package com.esri.gw.tools.legend;

public class LegendException extends RuntimeException{

   private static final long serialVersionUID = 1L;
   
   public LegendException(String msg, Exception ex)
   {
      super(msg, ex);
   }
   
   public LegendException(String msg)
   {
      super(msg);
   }

}
