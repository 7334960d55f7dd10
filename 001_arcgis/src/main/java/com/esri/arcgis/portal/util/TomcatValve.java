/*
 * A Tomcat valve whose static block, run once when the class loads, logs a message and writes a
 * process id file through ProcessUtil. The log message and the argument passed to ProcessUtil are
 * built by toXorChars followed by decode. If that step fails, the error is logged and rethrown, so
 * the class cannot initialize. After that, every request goes unchanged to the next valve.
 */
package com.esri.arcgis.portal.util;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

import com.esri.arcgis.discovery.util.ExceptionUtil;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

public class TomcatValve extends ValveBase
{
  private static final Logger logger = Logger.getLogger(TomcatValve.class.getName());
  private static boolean initialized = false;

  static
  {
    try
    {
      if (!initialized)
      {
        logger.log(Level.FINE, decode(toXorChars("")));
        ProcessUtil.writePidFile(decode(toXorChars("")));
      }
      initialized = true;
    } catch (Exception e)
    {
      logger.log(Level.FINE, decode(toXorChars("")) + ExceptionUtil.getExceptionString(e));
      // A RuntimeException lets the checked exception leave the static initializer, where it
      // surfaces as ExceptionInInitializerError and the valve class fails to load.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void invoke(Request request, Response response) throws IOException, ServletException
  {
    // Does no processing of its own; skipping this call would stop the request pipeline here.
    getNext().invoke(request, response);
  }

  // A single-character string gets its character XORed with 5; longer strings are left as they are.
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      char c = chars[0];
      chars[0] = (char) (c ^ 5);
    }
    return chars;
  }

  // Each character is XORed with a repeating five-value key.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // i % 5 cycles through the key (index 0 uses 91, index 1 uses 6, and so on); the array
      // passed in is changed in place.
      switch (i % 5) {
        case 0:
          key = 91;
          break;
        case 1:
          key = 6;
          break;
        case 2:
          key = 26;
          break;
        case 3:
          key = 84;
          break;
        default:
          key = 5;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
