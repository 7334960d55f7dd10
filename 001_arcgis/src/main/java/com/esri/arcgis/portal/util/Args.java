/*
 * Guards method arguments by throwing NullPointerException, with messages assembled from a fixed
 * table and, where given, the parameter name.
 */
package com.esri.arcgis.portal.util;

public class Args
{
  private static final String[] messages =
      new String[] {
        "",
        "",
        "",
        "",
        "",
        ""
      };

  /**
   * Stops at the first null, so the message does not say which argument failed. A String followed
   * by one other value binds to the two-argument overload below, not to this one.
   */
  public static void checkForNull(Object... objects) throws java.lang.NullPointerException
  {
    for (Object object: objects)
    {
      if (object == null)
      {
        throw new NullPointerException(messages[0]);
      }
    }
  }

  public static void checkForNull(String paramName, Object object) throws java.lang.NullPointerException
  {
    if (object == null)
    {
      throw new NullPointerException(messages[2] + paramName + messages[1]);
    }
  }

  public static void checkForNullAndEmpty(String string) throws java.lang.NullPointerException
  {
    if (string == null || string.isEmpty())
    {
      // An empty string is reported with NullPointerException as well, not with a different
      // exception type.
      throw new NullPointerException(messages[5]);
    }
  }

  public static void checkForNullAndEmpty(String paramName, String string) throws java.lang.NullPointerException
  {
    if (string == null || string.isEmpty())
    {
      throw new NullPointerException(messages[4] + paramName + messages[3]);
    }
  }
}
