/*
 * Unchecked exception carrying a message, an optional cause and an optional message code. It also
 * holds a class-wide int array, which the static initializer creates with three elements when
 * unset.
 */
package com.esri.gw;

public class GWException extends RuntimeException
{

  private static final long serialVersionUID = 1L;
  /**
   * Stays null when the exception is built by a constructor that takes no code.
   */
  String messageCode = null;
  private static int[] slots;
  
  static
  {
    if (GWException.getSlots() == null)
    {
      GWException.setSlots(new int[3]);
    }
  }

  public GWException(String msg)
  {
    super(msg);
  }

  public GWException(String messageCode, String message)
  {
    // Delegates with a null cause, so getCause returns null.
    this(messageCode, message, null);
  }

  public GWException(String msg, Throwable e)
  {
    super(msg, e);
  }

  public GWException(String messageCode, String msg, Throwable e)
  {
    super(msg, e);
    this.messageCode = messageCode;
  }

  public String getMessageCode()
  {
    return messageCode;
  }
  
  public static void setSlots(int[] slots)
  {
    GWException.slots = slots;
  }

  public static int[] getSlots()
  {
    return slots;
  }
}
