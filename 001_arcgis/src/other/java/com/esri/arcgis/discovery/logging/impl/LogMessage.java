/*
 * LogMessage holds one log record and converts it between three forms: an object with getters and
 * setters, one text line built by toString and read back by fromString, and a JSON object via
 * toJSON, fromJSON and fromJSONArray. The time is kept both as a formatted string and as epoch
 * milliseconds; the setters clear the other form and the getters rebuild it lazily through the
 * shared DATE_FORMATTER. The static block must fill stringTable and compile the patterns before
 * anything else runs, since the constructors, the formatting and the parsing all read them.
 */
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

public class LogMessage implements Serializable, Comparable<LogMessage> {

  private static final long serialVersionUID = 1L;
  public static final ConcurrentDateFormat DATE_FORMATTER;
  public static final Pattern DATE_PATTERN;
  private static final Pattern attributePattern;
  private static final Pattern linePattern;
  private static final Pattern pathPattern;
  public static final String OPEN_MESSAGE = "";
  public static final String CLOSE_ELEMENT = "";
  public static final String CLOSE_MESSAGE = "";
  public static final String ATTR_TIME = "";
  public static final String ATTR_TYPE = "";
  public static final String ATTR_CODE = "";
  public static final String ATTR_SOURCE = "";
  public static final String ATTR_TARGET = "";
  public static final String ATTR_PROCESS = "";
  public static final String ATTR_THREAD = "";
  public static final String ATTR_METHOD = "";
  public static final String ATTR_MACHINE = "";
  public static final String ATTR_USER = "";
  public static final String ATTR_ELAPSED = "";
  public static final String ATTR_MESSAGE = "";
  public String messageStr = null;
  private String timeString = null;
  /**
   * Zero means no millisecond value is known yet, so getMillis parses timeString again on each
   * call while this stays zero.
   */
  private long millis = 0L;
  private String levelName;
  private long code;
  private String source;
  private String thread;
  private String process;
  private String machine;
  private String methodName;
  private String user;
  private String elapsed;
  private String message;
  /**
   * Holds the decoded tag, attribute and key texts; every access is by a fixed index into this
   * table.
   */
  private static final String[] stringTable;

  /**
   * Stamps the record with the current time in both forms, so getTime and getMillis never need a
   * conversion for a new message.
   */
  public LogMessage() {
    this.levelName = stringTable[34];
    this.code = 0L;
    this.source = "";
    this.thread = "";
    this.process = "";
    this.machine = "";
    this.methodName = "";
    this.user = "";
    this.elapsed = "";
    this.message = "";
    this.timeString = DATE_FORMATTER.format(new Date());
    this.millis = System.currentTimeMillis();
  }

  /**
   * Leaves timeString null so getTime formats these millis on first use; with 0L, as fromString
   * passes, getTime returns "" until setTime is called.
   */
  public LogMessage(long timeInMillis) {
    this.levelName = stringTable[11];
    this.code = 0L;
    this.source = "";
    this.thread = "";
    this.process = "";
    this.machine = "";
    this.methodName = "";
    this.user = "";
    this.elapsed = "";
    this.message = "";
    this.millis = timeInMillis;
  }

  /**
   * The formatted text is cached on the first call, so later setMillis calls must clear it, which
   * they do.
   */
  public String getTime() {
    if (this.timeString == null && this.millis != 0L) {
      this.timeString = DATE_FORMATTER.format(this.millis);
    }

    return this.timeString != null ? this.timeString : "";
  }

  /**
   * Clearing millis makes getMillis parse this text on its next call instead of returning a stale
   * value.
   */
  public void setTime(String timeString) {
    this.timeString = timeString;
    this.millis = 0L;
  }

  public long getMillis() {
    if (this.millis == 0L && this.timeString != null) {
      this.millis = timeFromFormattedString(this.timeString);
    }

    return this.millis;
  }

  public void setMillis(long millisFromEpoch) {
    this.millis = millisFromEpoch;
    this.timeString = null;
  }

  public Level getLevel() {
    return Level.valueOf(this.levelName);
  }

  public void setLevel(Level level) {
    this.levelName = level.toString();
  }

  public long getCode() {
    return this.code;
  }

  public void setCode(long code) {
    this.code = code;
  }

  public String getSource() {
    return this.source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public String getThread() {
    return this.thread;
  }

  public void setThread(String thread) {
    this.thread = thread;
  }

  public String getProcess() {
    return this.process;
  }

  public void setProcess(String process) {
    this.process = process;
  }

  public String getMachine() {
    return this.machine;
  }

  public void setMachine(String machine) {
    // The machine name is stored after StringUtil normalization with the UPPER option, so
    // getMachine returns that form rather than the raw argument.
    this.machine = StringUtil.normalize(machine, StringUtil.UPPER);
  }

  public String getMethodName() {
    return this.methodName;
  }

  public void setMethodName(String methodName) {
    this.methodName = methodName;
  }

  public String getUser() {
    return this.user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getElapsed() {
    return this.elapsed;
  }

  public void setElapsed(String elapsed) {
    this.elapsed = elapsed;
  }

  /**
   * Cuts at the first newline only when it is past index 0: "a\nb" gives "a", but "\nb" is
   * returned whole.
   */
  public String shortMessage() {
    String shortMsg = this.getMessage();
    int idx = shortMsg.indexOf("\n");
    if (idx > 0) {
      shortMsg = shortMsg.substring(0, idx);
    }

    return shortMsg;
  }

  /**
   * Outside Windows, the first path found by pathPattern is converted with PathUtil.toNativePath
   * and written back into the field, so the rewrite is kept and later calls see it.
   */
  public String getMessage() {
    if (!OSUtil.isWindows()) {
      Matcher m = pathPattern.matcher(this.message);
      if (m.find()) {
        String path = m.group(1);
        // The splice uses the first occurrence of the captured text, then appends any tail that
        // follows it.
        int idx = this.message.indexOf(path);
        StringBuilder msg = new StringBuilder(this.message.substring(0, idx));
        msg.append(PathUtil.toNativePath(path));
        if (this.message.length() > idx + path.length()) {
          msg.append(this.message.substring(idx + path.length()));
        }

        this.message = msg.toString();
      }
    }

    return this.message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public String toString() {
    // Each attribute is wrapped between its own stored prefix and suffix, and the line ends with a
    // newline. The raw message field is used here, so no path rewrite happens, while getTime may
    // fill in the cached time text.
    StringBuilder logMessage = new StringBuilder(stringTable[46]);
    logMessage.append(stringTable[50] + this.getTime() + stringTable[48]);
    logMessage.append(stringTable[39] + this.levelName + stringTable[44]);
    logMessage.append(stringTable[56] + this.code + stringTable[41]);
    logMessage.append(stringTable[52] + this.source + stringTable[54]);
    logMessage.append(stringTable[49] + this.process + stringTable[42]);
    logMessage.append(stringTable[58] + this.thread + stringTable[55]);
    logMessage.append(stringTable[47] + this.methodName + stringTable[43]);
    logMessage.append(stringTable[59] + this.machine + stringTable[53]);
    logMessage.append(stringTable[51] + this.user + stringTable[40]);
    logMessage.append(stringTable[57] + this.elapsed + "");
    logMessage.append("");
    logMessage.append(sanitize(message));
    logMessage.append(stringTable[45]);
    logMessage.append("\n");
    return logMessage.toString();
  }

  private static String sanitize(String in) {
    return in.replaceAll("", stringTable[37]).replaceAll("", stringTable[36]).replaceAll("", stringTable[35]);
  }

  /**
   * Returns null for null input, for text the line pattern does not match, or when no attribute is
   * found. Group 2 of the line match is the message and group 1 holds the attributes, which are
   * scanned one match at a time.
   */
  public static LogMessage fromString(String s) {
    if (s == null) {
      return null;
    } else {
      s = s.trim();
      Matcher m = linePattern.matcher(s);
      if (!m.find()) {
        return null;
      } else {
        LogMessage logMessage = new LogMessage(0L);
        logMessage.setMessage(m.group(2));
        String mess = m.group(1);
        m = attributePattern.matcher(mess);
        if (m.find()) {
          do {
            String attrName = m.group(1);
            if (attrName.equalsIgnoreCase(stringTable[23])) {
              logMessage.setTime(m.group(2));
              continue;
            }

            if (attrName.equalsIgnoreCase(stringTable[29])) {
              logMessage.setLevel(Level.parse(m.group(2)));
              continue;
            }

            if (attrName.equalsIgnoreCase(stringTable[30])) {
              logMessage.setThread(m.group(2));
              continue;
            }

            if (attrName.equalsIgnoreCase(stringTable[32])) {
              logMessage.setMethodName(m.group(2));
              continue;
            }

            if (attrName.equalsIgnoreCase(stringTable[33])) {
              // Integer.parseInt throws NumberFormatException for a non-numeric code, and nothing
              // here catches it.
              logMessage.setCode(Integer.parseInt(m.group(2)));
              continue;
            }

            if (attrName.equalsIgnoreCase(stringTable[24])) {
              logMessage.setMachine(m.group(2));
              continue;
            }

            if (attrName.equalsIgnoreCase(stringTable[26])) {
              logMessage.setProcess(m.group(2));
              continue;
            }

            if (attrName.equalsIgnoreCase(stringTable[31])) {
              logMessage.setElapsed(m.group(2));
              continue;
            }

            if (attrName.equalsIgnoreCase(stringTable[25])) {
              logMessage.setUser(m.group(2));
              continue;
            }

            // Unknown attribute names are skipped; two different names both set the source.
            if (!attrName.equalsIgnoreCase(stringTable[27]) && !attrName.equalsIgnoreCase(stringTable[28])) {
              continue;
            }

            logMessage.setSource(m.group(2));
          } while(m.find());

          // When the line carries no machine, the fully qualified local host name is used; if that
          // lookup throws, the machine stays empty.
          String mach = logMessage.getMachine();
          if (mach == null || mach.isEmpty()) {
            try {
              logMessage.setMachine(IPUtil.getFQLocalHost());
            } catch (Exception e) {
              // the local host name is optional here
            }
          }

          return logMessage;
        } else {
          return null;
        }
      }
    }
  }

  /**
   * Calling getMessage and getMillis here may rewrite the stored message path or parse the time
   * text as a side effect.
   */
  public static JSONObject toJSON(LogMessage m) {
    JSONObject obj = new JSONObject();
    obj.put(stringTable[0], m.getLevel());
    obj.put(stringTable[6], m.getMessage());
    obj.put(stringTable[7], m.getMillis());
    obj.put(stringTable[4], m.getSource());
    obj.put(stringTable[9], m.getMachine());
    obj.put(stringTable[8], m.getUser());
    obj.put(stringTable[3], m.getCode());
    obj.put(stringTable[10], m.getElapsed());
    obj.put(stringTable[1], m.getProcess());
    obj.put(stringTable[5], m.getThread());
    obj.put(stringTable[2], m.getMethodName());
    return obj;
  }

  public static LogMessage fromJSON(JSONObject json) {
    // The no-arg constructor stamps the current time, which setMillis then replaces with the
    // stored value.
    LogMessage msg = new LogMessage();
    msg.setMillis(json.getLong(stringTable[15]));
    msg.setMessage(json.getString(stringTable[16]));
    msg.setLevel(Level.parse(json.getString(stringTable[12])));
    msg.setSource(json.getString(stringTable[13]));
    msg.setMachine(json.getString(stringTable[14]));
    msg.setUser(json.getString(stringTable[21]));

    try {
      msg.setCode(json.getInt(stringTable[20]));
    } catch (JSONException e) {
      // A code that is absent or cannot be read as an int becomes 9999 instead of failing the
      // whole record.
      msg.setCode(9999L);
    }

    msg.setElapsed(json.getString(stringTable[17]));
    msg.setProcess(json.getString(stringTable[18]));
    msg.setThread(json.getString(stringTable[22]));
    msg.setMethodName(json.getString(stringTable[19]));
    return msg;
  }

  /**
   * Output order follows array order; an element that fails to convert stops the whole conversion.
   */
  public static List<LogMessage> fromJSONArray(JSONArray messages) {
    List<LogMessage> result = new ArrayList<>();

    for (int count = 0; count < messages.length(); count++) {
      JSONObject curMsg = messages.getJSONObject(count);
      result.add(fromJSON(curMsg));
    }

    return result;
  }

  /**
   * If the marker is absent, a stored suffix is appended before parsing. A ParseException yields
   * 0, which getMillis treats as unknown, so it will try to parse again later.
   */
  public static long timeFromFormattedString(String formattedTime) {
    try {
      if (!formattedTime.contains("")) {
        formattedTime = formattedTime + stringTable[38];
      }

      return DATE_FORMATTER.parseToMillis(formattedTime);
    } catch (ParseException e) {
      return 0L;
    }
  }

  @Override
  public int compareTo(LogMessage o) {
    return o.getTime().compareTo(this.getTime());
  }

  // Stored strings are masked by XOR with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      // The key repeats every five characters: index 7 uses 7 % 5 = 2, so key 85. Applying the
      // same XOR again gives back the input.
      switch (index % 5) {
      case 0:
        key = 102;
        break;
      case 1:
        key = 12;
        break;
      case 2:
        key = 85;
        break;
      case 3:
        key = 89;
        break;
      default:
        key = 49;
        break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    // Interning makes repeated decoded texts share one String instance.
    return new String(chars).intern();
  }

  static {
    // This must run before DATE_FORMATTER, the patterns and any constructor are used, because all
    // of them depend on stringTable or on decode.
    String[] encoded = new String[] {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", ""
    };
    String[] table = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      table[index] = decode(encoded[index]);
    }
    stringTable = table;
    DATE_FORMATTER = new ConcurrentDateFormat();
    DATE_PATTERN = Pattern.compile(decode(""));
    attributePattern = Pattern.compile(decode(""));
    // Flag 40 is Pattern.MULTILINE (8) plus Pattern.DOTALL (32), so the message group can span
    // several lines.
    linePattern = Pattern.compile(decode(""), 40);
    pathPattern = Pattern.compile(decode(""));
  }
}
