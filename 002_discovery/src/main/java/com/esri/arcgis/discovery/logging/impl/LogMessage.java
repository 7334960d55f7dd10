package com.esri.arcgis.discovery.logging.impl;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONException;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.util.ConcurrentDateFormat;
import com.esri.arcgis.discovery.util.IPUtil;
import com.esri.arcgis.discovery.util.OSUtil;
import com.esri.arcgis.discovery.util.PathUtil;
import com.esri.arcgis.discovery.util.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides a way of storing and publishing log messages.
 * 
 */
public class LogMessage implements Serializable, Comparable<LogMessage>
{
  private static final long serialVersionUID = 1L;

  public static final ConcurrentDateFormat DATE_FORMATTER;
  public static final Pattern DATE_PATTERN;
  private static final Pattern attributePattern;
  private static final Pattern messagePattern;
  private static final Pattern pathPattern;

  public static final String OPEN_MESSAGE = "<Msg ";
  public static final String CLOSE_ELEMENT = ">";
  public static final String CLOSE_MESSAGE = "</Msg>";
  public static final String ATTR_TIME = "time";
  public static final String ATTR_TYPE = "type";
  public static final String ATTR_CODE = "code";
  public static final String ATTR_SOURCE = "source";
  public static final String ATTR_TARGET = "target";
  public static final String ATTR_PROCESS = "process";
  public static final String ATTR_THREAD = "thread";
  public static final String ATTR_METHOD = "methodName";
  public static final String ATTR_MACHINE = "machine";
  public static final String ATTR_USER = "user";
  public static final String ATTR_ELAPSED = "elapsed";
  public static final String ATTR_MESSAGE = "message";
  public static final String ATTR_REQ_ID = "requestID";
  public String messageStr = null;

  private String formattedTime = null;

  private long millis = 0;
  private String level;
  private long code = 0;
  private String source = "";
  private String thread = "";
  private String process = "";
  private String machine = "";
  private String methodName = "";
  private String user = "";
  private String elapsed = "";
  private String message = "";
  private String requestID = "";

  // Encoded string constants and the cache of their decoded values.
  private static final String[] STRING_TABLE;
  private static final String[] STRING_CACHE;

  static
  {
    String[] table = new String[50]; java.util.Arrays.fill(table, "");
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char partLength = '\u0006';
    int position = -1;
    int xorKey = 5;
    boolean secondPart = false;

    while (dataLength > 0)
    {
      position++;
      char[] chars = data.substring(position, position + partLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0: mask = 83; break;
          case 1: mask = 117; break;
          case 2: mask = 43; break;
          case 3: mask = 109; break;
          case 4: mask = 3; break;
          case 5: mask = 7; break;
          default: mask = 4; break;
        }
        chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
        index++;
      }
      while (index < chars.length);

      table[count++] = new String(chars).intern();
      if ((position += partLength) < dataLength)
      {
        partLength = data.charAt(position);
        continue;
      }

      if (secondPart)
        break;

      data = "";
      dataLength = data.length();
      partLength = '\u0006';
      position = -1;
      xorKey = 86;
      secondPart = true;
    }

    STRING_TABLE = table;
    STRING_CACHE = new String[50];
    DATE_FORMATTER = new ConcurrentDateFormat();
    DATE_PATTERN = Pattern.compile(decryptString(-21808, -6891));
    attributePattern = Pattern.compile(decryptString(-21771, -18346));
    messagePattern = Pattern.compile(decryptString(-21807, -13450), Pattern.DOTALL | Pattern.MULTILINE);
    pathPattern = Pattern.compile(decryptString(-21763, -11043));
  }

  /**
   * The default constructor. Creates a new time stamped message
   */
  public LogMessage()
  {
    level = decryptString(-21773, 30708);
    formattedTime = DATE_FORMATTER.format(new Date());
    millis = System.currentTimeMillis();
  }

  /**
   * Constructor.
   *
   * @param messageTime The time that the message was created.
   */
  public LogMessage(long messageTime)
  {
    level = decryptString(-21772, 9987);
    this.millis = messageTime;
  }

  /**
   * Gets the time that the log message object was created.
   *
   * @return The time that the log message object was created.
   */
  public String getTime()
  {
    if (formattedTime == null && this.millis != 0)
      formattedTime = DATE_FORMATTER.format(this.millis);
    else if (formattedTime == null && this.millis == 0)
      return "";

    return formattedTime;
  }

  /**
   * Sets the time that the log message was created.
   *
   * @param dateTime The time that the log message was created.
   */
  public void setTime(String dateTime)
  {
    formattedTime = dateTime;
    millis = 0;
  }

  /**
   * Gets the time that the log message object was created, in milliseconds.
   *
   * @return The time that the log message object was created.
   */
  public long getMillis()
  {
    if (millis != 0)
      return millis;

    if (formattedTime != null)
      millis = timeFromFormattedString(formattedTime);
    else
      millis = 0;

    return millis;
  }

  /**
   * Sets the time that the log message was created.
   *
   * @param time The time that the log message was created.
   */
  public void setMillis(long time)
  {
    this.millis = time;
    formattedTime = null;
  }

  /**
   * Gets the type of the log message.
   *
   * @return the type of the log message object.
   */
  public Level getLevel()
  {
    return Level.valueOf(level);
  }

  /**
   * Sets the type of the log message.
   *
   * @param level The type of the log message.
   */
  public void setLevel(Level level)
  {
    this.level = level.toString();
  }

  /**
   * Returns the code for this log message.
   *
   * @return The code for this log message.
   */
  public long getCode()
  {
    return code;
  }

  /**
   * Sets the code for this log message.
   *
   * @param code The code for this log message.
   */
  public void setCode(long code)
  {
    this.code = code;
  }

  /**
   * Gets the source that generated this log message object.
   *
   * @return The source that generated this log message object.
   */
  public String getSource()
  {
    return source;
  }

  /**
   * Sets the source that generated this log message object.
   *
   * @param source The source that generated this log message object.
   */
  public void setSource(String source)
  {
    this.source = source;
  }

  /**
   * Gets the thread that generated this log message object.
   *
   * @return Thread that generated this log message object.
   */
  public String getThread()
  {
    return thread;
  }

  /**
   * Sets the thread that generated this log message object.
   *
   * @param thread Thread that generated this log message object.
   */
  public void setThread(String thread)
  {
    this.thread = thread;
  }

  /**
   * Gets the process that generated this log message object.
   *
   * @return The process that generated this log message object.
   */
  public String getProcess()
  {
    return process;
  }

  /**
   * Sets the process that generated this log message object.
   *
   * @param process The process that generated this log message object.
   */
  public void setProcess(String process)
  {
    this.process = process;
  }

  /**
   * Gets the machine on which this log message object was generated.
   *
   * @return The name of the machine that generated this log message
   * object.
   */
  public String getMachine()
  {
    return machine;
  }

  /**
   * Sets the machine on which this log message object was generated.
   *
   * @param machine The machine on which this log message object was
   * generated.
   */
  public void setMachine(String machine)
  {
    this.machine = StringUtil.normalize(machine, StringUtil.UPPER);
  }

  /**
   * Gets the method that generated the message.
   *
   * @return The method that generated this log message object.
   */
  public String getMethodName()
  {
    return methodName;
  }

  /**
   * Sets the method that generated the message.
   *
   * @param name The method that generated this log message object.
   */
  public void setMethodName(String name)
  {
    methodName = name;
  }

  /**
   * Gets the user account that generated the message.
   *
   * @return The user account that generated the message.
   */
  public String getUser()
  {
    return user;
  }

  /**
   * Sets the user account that generated the message.
   *
   * @param user The user account that generated the message.
   */
  public void setUser(String user)
  {
    this.user = user;
  }

  /**
   * Gets the time elapsed for a specific task.
   *
   * @return The time elapsed for a specific task.
   */
  public String getElapsed()
  {
    return elapsed;
  }

  /**
   * Sets the time elapsed for a specific task.
   *
   * @param elapsed The time elapsed for a specific task.
   */
  public void setElapsed(String elapsed)
  {
    this.elapsed = elapsed;
  }

  /**
   * Returns the web service request ID.
   *
   * @return The web service request ID.
   */
  public String getRequestID()
  {
    return requestID;
  }

  /**
   * Sets the web service request ID.
   *
   * @param requestID The web service request ID.
   */
  public void setRequestID(String requestID)
  {
    this.requestID = requestID;
  }

  /**
   * Returns just the first line of the full message.
   *
   * @return The first line of the full message.
   */
  public String shortMessage()
  {
    String msg = getMessage();
    int index = msg.indexOf("\n");
    if (index > 0)
      return msg.substring(0, index);
    else
      return msg;
  }

  /**
   * Gets the full message. On non-Windows systems the first path found in
   * the message is converted to its native form and stored back.
   *
   * @return The full message.
   */
  public String getMessage()
  {
    if (!OSUtil.isWindows())
    {
      Matcher pathMatcher = pathPattern.matcher(message);
      if (pathMatcher.find())
      {
        String path = pathMatcher.group(1);
        int leadingPathIndex = message.indexOf(path);
        StringBuilder buf = new StringBuilder(message.substring(0, leadingPathIndex));

        buf.append(PathUtil.toNativePath(path));
        if (message.length() > (leadingPathIndex + path.length()))
          buf.append(message.substring(leadingPathIndex + path.length()));

        message = buf.toString();
      }
    }

    return message;
  }

  /**
   * Sets the full message.
   *
   * @param message The full message.
   */
  public void setMessage(String message)
  {
    this.message = message;
  }

  /**
   * Construct an XML representation of the log message: a Msg element whose
   * attributes hold the message fields and whose text is the escaped message.
   *
   * @return XML representation of the log message
   */
  public String toString()
  {
    StringBuilder buf = new StringBuilder(decryptString(-21819, 4672));
    buf.append(decryptString(-21824, 16318) + getTime() + decryptString(-21809, 2045));
    buf.append(decryptString(-21812, 9584) + level + decryptString(-21814, 12648));
    buf.append(decryptString(-21769, 20769) + code + decryptString(-21814, 12648));
    buf.append(decryptString(-21800, 18623) + source + decryptString(-21814, 12648));
    buf.append(decryptString(-21811, 19755) + process + decryptString(-21814, 12648));
    buf.append(decryptString(-21774, 16152) + thread + decryptString(-21814, 12648));
    buf.append(decryptString(-21821, 11619) + methodName + decryptString(-21814, 12648));
    buf.append(decryptString(-21765, 3511) + machine + decryptString(-21814, 12648));
    buf.append(decryptString(-21802, 18814) + user + decryptString(-21814, 12648));
    buf.append(decryptString(-21815, -16755) + elapsed + decryptString(-21814, 12648));
    buf.append(decryptString(-21761, 2924) + requestID + "\"");
    buf.append(">");
    buf.append(escapeXml(message));
    buf.append(decryptString(-21804, -15163));
    buf.append("\n");

    return buf.toString();
  }

  private static String escapeXml(String str)
  {
    return str.replaceAll("&", decryptString(-21823, 3503)).replaceAll(">", decryptString(-21813, 1320)).replaceAll("<", decryptString(-21775, -6240));
  }

  /**
   * Returns a LogMessage object by parsing an XML representation of a log
   * message.
   *
   * @param messageStr The XML representation of a log message.
   * @return LogMessage object or null if the text is null, is not a message
   *         or has no attributes.
   */
  public static LogMessage fromString(String messageStr)
  {
    if (messageStr == null)
      return null;

    messageStr = messageStr.trim();
    Matcher messageMatcher = messagePattern.matcher(messageStr);
    if (!messageMatcher.find())
      return null;

    LogMessage logMessage = new LogMessage(0L);
    logMessage.setMessage(messageMatcher.group(2));

    String tokensStr = messageMatcher.group(1);
    Matcher attributeMatcher = attributePattern.matcher(tokensStr);
    if (attributeMatcher.find())
    {
      do
      {
        String name = attributeMatcher.group(1);
        if (name.equalsIgnoreCase(decryptString(-21798, -15211)))
          logMessage.setTime(attributeMatcher.group(2));
        else if (name.equalsIgnoreCase(decryptString(-21795, 6948)))
          logMessage.setLevel(Level.parse(attributeMatcher.group(2)));
        else if (name.equalsIgnoreCase(decryptString(-21785, -27868)))
          logMessage.setThread(attributeMatcher.group(2));
        else if (name.equalsIgnoreCase(decryptString(-21796, 27658)))
          logMessage.setMethodName(attributeMatcher.group(2));
        else if (name.equalsIgnoreCase(decryptString(-21770, 18465)))
          logMessage.setCode(Integer.parseInt(attributeMatcher.group(2)));
        else if (name.equalsIgnoreCase(decryptString(-21793, -10724)))
          logMessage.setMachine(attributeMatcher.group(2));
        else if (name.equalsIgnoreCase(decryptString(-21762, 3391)))
          logMessage.setProcess(attributeMatcher.group(2));
        else if (name.equalsIgnoreCase(decryptString(-21801, -22118)))
          logMessage.setElapsed(attributeMatcher.group(2));
        else if (name.equalsIgnoreCase(decryptString(-21805, 30496)))
          logMessage.setUser(attributeMatcher.group(2));
        else if (name.equalsIgnoreCase(decryptString(-21816, 28080)) || name.equalsIgnoreCase(decryptString(-21822, 25636)))
          logMessage.setSource(attributeMatcher.group(2));
        else if (name.equalsIgnoreCase(decryptString(-21817, 7887)))
          logMessage.setRequestID(attributeMatcher.group(2));
      }
      while (attributeMatcher.find());

      if (logMessage.getMachine() == null || logMessage.getMachine().isEmpty())
        try
        {
          logMessage.setMachine(IPUtil.getFQLocalHost());
        }
        catch (Exception e)
        {
          // For some odd reason, we could not get the FQ host name
        }

      return logMessage;
    }
    else
      return null;
  }

  /**
   * Creates a JSONObject based on the log message contained with a LogMessage.
   *
   * @param logMessage The log message
   * @return The JSONObject representation of a log message.
   */
  public static JSONObject toJSON(LogMessage logMessage)
  {
    JSONObject json = new JSONObject();
    json.put(decryptString(-21795, 6948), logMessage.getLevel());
    json.put(decryptString(-21767, -11390), logMessage.getMessage());
    json.put(decryptString(-21798, -15211), logMessage.getMillis());
    json.put(decryptString(-21816, 28080), logMessage.getSource());
    json.put(decryptString(-21793, -10724), logMessage.getMachine());
    json.put(decryptString(-21805, 30496), logMessage.getUser());
    json.put(decryptString(-21770, 18465), logMessage.getCode());
    json.put(decryptString(-21801, -22118), logMessage.getElapsed());
    json.put(decryptString(-21762, 3391), logMessage.getProcess());
    json.put(decryptString(-21785, -27868), logMessage.getThread());
    json.put(decryptString(-21796, 27658), logMessage.getMethodName());
    json.put(decryptString(-21817, 7887), logMessage.getRequestID());
    return json;
  }

  /**
   * Parses the JSONObject and creates a LogMessage object.
   *
   * @param json The LogMessage JSON object
   * @return The LogMessage object created from the JSON object.
   */
  public static LogMessage fromJSON(JSONObject json)
  {
    LogMessage logMessage = new LogMessage();
    logMessage.setMillis(json.getLong(decryptString(-21768, 16553)));
    logMessage.setMessage(json.getString(decryptString(-21803, 26831)));
    logMessage.setLevel(Level.parse(json.getString(decryptString(-21766, -29196))));
    logMessage.setSource(json.getString(decryptString(-21786, 27050)));
    logMessage.setMachine(json.getString(decryptString(-21776, 1200)));
    logMessage.setUser(json.getString(decryptString(-21794, -27741)));

    try
    {
      logMessage.setCode(json.getInt(decryptString(-21818, -6932)));
    }
    catch (JSONException e)
    {
      logMessage.setCode(9999);
    }

    logMessage.setElapsed(json.getString(decryptString(-21810, 8555)));
    logMessage.setProcess(json.getString(decryptString(-21806, -20792)));
    logMessage.setThread(json.getString(decryptString(-21764, 19641)));
    logMessage.setMethodName(json.getString(decryptString(-21820, -2430)));
    logMessage.setRequestID(json.optString(decryptString(-21799, 28898), ""));
    return logMessage;
  }

  /**
   * Parses the JSONArray and creates a list of LogMessage objects.
   *
   * @param jsonArray The LogMessage JSONArray
   * @return The list of LogMessage objects.
   */
  public static List<LogMessage> fromJSONArray(JSONArray jsonArray)
  {
    List<LogMessage> list = new ArrayList<LogMessage>();
    for (int index = 0; index < jsonArray.length(); index++)
      list.add(fromJSON(jsonArray.getJSONObject(index)));

    return list;
  }

  /**
   * Given a formatted date string, returns the time in milliseconds.
   *
   * @param formatedTime The formatted date string
   * @return The time in milliseconds, or 0 if the string cannot be parsed
   */
  public static long timeFromFormattedString(String formatedTime)
  {
    try {
      if (!formatedTime.contains(","))
        formatedTime += decryptString(-21797, 15519);

      return DATE_FORMATTER.parseToMillis(formatedTime);
    } catch (ParseException e) {
      return 0L;
    }
  }

  /**
   * Compares the formatted times of the two messages in reverse order, so
   * that later messages sort first.
   *
   * @param logMessage The LogMessage to be compared.
   * @return A negative integer, zero, or a positive integer as the specified
   *         {@code LogMessage}'s time is less than, equal to, or greater than
   *         this {@code LogMessage}'s time.
   */
  @Override
  public int compareTo(LogMessage logMessage)
  {
    return logMessage.getTime().compareTo(getTime());
  }

  // Decodes the string constant with the given id using the given key and caches it.
  private static String decryptString(int id, int key)
  {
    int index = (id ^ 0xffffaad6) & 0xffff;
    if (STRING_CACHE[index] == null)
    {
      char[] chars = STRING_TABLE[index].toCharArray();
      int seed;
      switch (chars.length == 0 ? 0 : chars[0] & 0xff)
      {
        case 0: seed = 191; break;
        case 1: seed = 172; break;
        case 2: seed = 218; break;
        case 3: seed = 66; break;
        case 4: seed = 203; break;
        case 5: seed = 171; break;
        case 6: seed = 31; break;
        case 7: seed = 126; break;
        case 8: seed = 221; break;
        case 9: seed = 176; break;
        case 10: seed = 159; break;
        case 11: seed = 239; break;
        case 12: seed = 134; break;
        case 13: seed = 187; break;
        case 14: seed = 3; break;
        case 15: seed = 47; break;
        case 16: seed = 137; break;
        case 17: seed = 87; break;
        case 18: seed = 41; break;
        case 19: seed = 123; break;
        case 20: seed = 38; break;
        case 21: seed = 23; break;
        case 22: seed = 131; break;
        case 23: seed = 133; break;
        case 24: seed = 82; break;
        case 25: seed = 213; break;
        case 26: seed = 150; break;
        case 27: seed = 201; break;
        case 28: seed = 70; break;
        case 29: seed = 18; break;
        case 30: seed = 43; break;
        case 31: seed = 144; break;
        case 32: seed = 207; break;
        case 33: seed = 25; break;
        case 34: seed = 190; break;
        case 35: seed = 193; break;
        case 36: seed = 127; break;
        case 37: seed = 170; break;
        case 38: seed = 101; break;
        case 39: seed = 106; break;
        case 40: seed = 107; break;
        case 41: seed = 163; break;
        case 42: seed = 219; break;
        case 43: seed = 29; break;
        case 44: seed = 156; break;
        case 45: seed = 118; break;
        case 46: seed = 63; break;
        case 47: seed = 211; break;
        case 48: seed = 62; break;
        case 49: seed = 145; break;
        case 50: seed = 236; break;
        case 51: seed = 253; break;
        case 52: seed = 60; break;
        case 53: seed = 81; break;
        case 54: seed = 139; break;
        case 55: seed = 34; break;
        case 56: seed = 48; break;
        case 57: seed = 6; break;
        case 58: seed = 76; break;
        case 59: seed = 141; break;
        case 60: seed = 84; break;
        case 61: seed = 50; break;
        case 62: seed = 16; break;
        case 63: seed = 151; break;
        case 64: seed = 40; break;
        case 65: seed = 77; break;
        case 66: seed = 228; break;
        case 67: seed = 135; break;
        case 68: seed = 98; break;
        case 69: seed = 251; break;
        case 70: seed = 161; break;
        case 71: seed = 238; break;
        case 72: seed = 125; break;
        case 73: seed = 61; break;
        case 74: seed = 27; break;
        case 75: seed = 142; break;
        case 76: seed = 19; break;
        case 77: seed = 198; break;
        case 78: seed = 206; break;
        case 79: seed = 49; break;
        case 80: seed = 2; break;
        case 81: seed = 132; break;
        case 82: seed = 233; break;
        case 83: seed = 164; break;
        case 84: seed = 188; break;
        case 85: seed = 122; break;
        case 86: seed = 11; break;
        case 87: seed = 32; break;
        case 88: seed = 248; break;
        case 89: seed = 59; break;
        case 90: seed = 205; break;
        case 91: seed = 67; break;
        case 92: seed = 85; break;
        case 93: seed = 189; break;
        case 94: seed = 200; break;
        case 95: seed = 117; break;
        case 96: seed = 108; break;
        case 97: seed = 166; break;
        case 98: seed = 44; break;
        case 99: seed = 46; break;
        case 100: seed = 147; break;
        case 101: seed = 196; break;
        case 102: seed = 199; break;
        case 103: seed = 58; break;
        case 104: seed = 113; break;
        case 105: seed = 15; break;
        case 106: seed = 130; break;
        case 107: seed = 180; break;
        case 108: seed = 247; break;
        case 109: seed = 162; break;
        case 110: seed = 143; break;
        case 111: seed = 54; break;
        case 112: seed = 89; break;
        case 113: seed = 216; break;
        case 114: seed = 24; break;
        case 115: seed = 45; break;
        case 116: seed = 4; break;
        case 117: seed = 244; break;
        case 118: seed = 111; break;
        case 119: seed = 136; break;
        case 120: seed = 185; break;
        case 121: seed = 28; break;
        case 122: seed = 152; break;
        case 123: seed = 186; break;
        case 124: seed = 79; break;
        case 125: seed = 93; break;
        case 126: seed = 197; break;
        case 127: seed = 36; break;
        case 128: seed = 37; break;
        case 129: seed = 10; break;
        case 130: seed = 103; break;
        case 131: seed = 0; break;
        case 132: seed = 52; break;
        case 133: seed = 223; break;
        case 134: seed = 173; break;
        case 135: seed = 224; break;
        case 136: seed = 246; break;
        case 137: seed = 100; break;
        case 138: seed = 222; break;
        case 139: seed = 35; break;
        case 140: seed = 204; break;
        case 141: seed = 119; break;
        case 142: seed = 39; break;
        case 143: seed = 175; break;
        case 144: seed = 181; break;
        case 145: seed = 116; break;
        case 146: seed = 227; break;
        case 147: seed = 1; break;
        case 148: seed = 230; break;
        case 149: seed = 215; break;
        case 150: seed = 75; break;
        case 151: seed = 140; break;
        case 152: seed = 208; break;
        case 153: seed = 96; break;
        case 154: seed = 178; break;
        case 155: seed = 97; break;
        case 156: seed = 102; break;
        case 157: seed = 115; break;
        case 158: seed = 226; break;
        case 159: seed = 80; break;
        case 160: seed = 55; break;
        case 161: seed = 68; break;
        case 162: seed = 120; break;
        case 163: seed = 78; break;
        case 164: seed = 20; break;
        case 165: seed = 155; break;
        case 166: seed = 91; break;
        case 167: seed = 74; break;
        case 168: seed = 217; break;
        case 169: seed = 254; break;
        case 170: seed = 160; break;
        case 171: seed = 71; break;
        case 172: seed = 53; break;
        case 173: seed = 30; break;
        case 174: seed = 121; break;
        case 175: seed = 177; break;
        case 176: seed = 5; break;
        case 177: seed = 65; break;
        case 178: seed = 232; break;
        case 179: seed = 51; break;
        case 180: seed = 184; break;
        case 181: seed = 252; break;
        case 182: seed = 21; break;
        case 183: seed = 99; break;
        case 184: seed = 174; break;
        case 185: seed = 158; break;
        case 186: seed = 220; break;
        case 187: seed = 104; break;
        case 188: seed = 250; break;
        case 189: seed = 240; break;
        case 190: seed = 33; break;
        case 191: seed = 92; break;
        case 192: seed = 112; break;
        case 193: seed = 210; break;
        case 194: seed = 110; break;
        case 195: seed = 72; break;
        case 196: seed = 105; break;
        case 197: seed = 57; break;
        case 198: seed = 26; break;
        case 199: seed = 14; break;
        case 200: seed = 9; break;
        case 201: seed = 22; break;
        case 202: seed = 73; break;
        case 203: seed = 194; break;
        case 204: seed = 241; break;
        case 205: seed = 146; break;
        case 206: seed = 249; break;
        case 207: seed = 183; break;
        case 208: seed = 129; break;
        case 209: seed = 195; break;
        case 210: seed = 95; break;
        case 211: seed = 90; break;
        case 212: seed = 165; break;
        case 213: seed = 13; break;
        case 214: seed = 12; break;
        case 215: seed = 169; break;
        case 216: seed = 86; break;
        case 217: seed = 124; break;
        case 218: seed = 237; break;
        case 219: seed = 245; break;
        case 220: seed = 88; break;
        case 221: seed = 7; break;
        case 222: seed = 83; break;
        case 223: seed = 229; break;
        case 224: seed = 202; break;
        case 225: seed = 154; break;
        case 226: seed = 168; break;
        case 227: seed = 94; break;
        case 228: seed = 179; break;
        case 229: seed = 242; break;
        case 230: seed = 42; break;
        case 231: seed = 255; break;
        case 232: seed = 153; break;
        case 233: seed = 148; break;
        case 234: seed = 212; break;
        case 235: seed = 231; break;
        case 236: seed = 17; break;
        case 237: seed = 138; break;
        case 238: seed = 167; break;
        case 239: seed = 234; break;
        case 240: seed = 149; break;
        case 241: seed = 225; break;
        case 242: seed = 64; break;
        case 243: seed = 69; break;
        case 244: seed = 109; break;
        case 245: seed = 128; break;
        case 246: seed = 243; break;
        case 247: seed = 114; break;
        case 248: seed = 182; break;
        case 249: seed = 209; break;
        case 250: seed = 235; break;
        case 251: seed = 8; break;
        case 252: seed = 56; break;
        case 253: seed = 214; break;
        case 254: seed = 192; break;
        default: seed = 157; break;
      }

      int evenKey = (key & 0xff) - seed;
      if (evenKey < 0)
        evenKey += 256;
      int oddKey = ((key & 0xffff) >>> 8) - seed;
      if (oddKey < 0)
        oddKey += 256;

      for (int i = 0; i < chars.length; i++)
      {
        if (i % 2 == 0)
        {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else
        {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      STRING_CACHE[index] = new String(chars).intern();
    }
    return STRING_CACHE[index];
  }
}
