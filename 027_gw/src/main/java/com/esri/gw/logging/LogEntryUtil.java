/*
 * Formats string collections as single-quoted lists for log text and rounds numbers for display.
 * Each entry is wrapped in apostrophes and joined with a separator from the decoded separators
 * table, so ["a","b"] becomes 'a', a separator, then 'b'.
 */
package com.esri.gw.logging;

import com.esri.gw.tools.kml.node.Node;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LogEntryUtil {
   /**
    * Filled once by the static initializer: index 0 joins set entries and index 1 joins list
    * entries.
    */
   private static final String[] separators;

   public static String formatAsQuotedList(List<String> tobeQuotedList) {
      int i = PortalLogger.flowCounter;
      StringBuilder sb = new StringBuilder();
      boolean addSeparator = false;

      // addSeparator only turns true in the loop's update step, so the separator goes before every
      // entry except the first. An empty list yields "" and a null list throws
      // NullPointerException.
      for(Iterator iterator = tobeQuotedList.iterator(); iterator.hasNext(); addSeparator = true) {
         String entry = (String)iterator.next();
         if (addSeparator) {
            sb.append(separators[1]);
         }

         sb.append("'").append(entry).append("'");
         if (i != 0) {
            break;
         }
      }

      return sb.toString();
   }

   public static String quotedStringFromSet(Set<String> stringSet) {
      int i = PortalLogger.flowCounter;
      StringBuilder sb = new StringBuilder();
      Iterator iterator = stringSet.iterator();

      // Checking hasNext before the separator keeps it off the end of the string. Entries come out
      // in the set's iteration order.
      while(iterator.hasNext()) {
         sb.append("'").append((String)iterator.next()).append("'");
         if (!iterator.hasNext()) {
            break;
         }

         sb.append(separators[0]);
         if (i != 0) {
            break;
         }
      }

      return sb.toString();
   }

   public static double round(double number, int digits) {
      int i = PortalLogger.flowCounter;
      // The value is scaled by digits, rounded to a whole number, then scaled back: round(3.14159,
      // 100) gives Math.round(314.159) = 314, then 3.14. With digits 0 the result is 0/0, which is
      // NaN.
      double rounded = (double)Math.round(number * digits) / digits;
      if (Node.flowFlag) {
         i++;
         PortalLogger.flowCounter = i;
      }
      return rounded;
   }

   // Decodes the string constants: each character is XORed with a five-value key.
   static {
      String[] encoded = new String[]{"69", "69"};
      String[] decoded = new String[encoded.length];

      for (int n = 0; n < encoded.length; n++) {
         char[] chars = encoded[n].toCharArray();
         int length = chars.length;
         int index = 0;
         while (index < length) {
            int key;
            switch (index % 5) {
               case 0:
                  key = 26;
                  break;
               case 1:
                  key = 25;
                  break;
               case 2:
                  key = 18;
                  break;
               case 3:
                  key = 48;
                  break;
               default:
                  key = 107;
                  break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
         }

         decoded[n] = (new String(chars)).intern();
      }

      separators = decoded;
   }
}
