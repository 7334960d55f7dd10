/*
 * Manages child processes for the running JVM. The static block fills a table of string constants
 * and resolves a directory for files named after process ids; every file-path and kill command
 * below reads from that table by fixed index. Launch methods build a ProcessBuilder whose stderr
 * is merged into stdout and hand that stream to a Pipe that copies it to an OutputStream. Kill
 * methods collect ids from the directory's files or take a name or id, then run a helper
 * executable under the framework directory on Windows or a command built from table entries
 * elsewhere, returning its exit code.
 */
package com.esri.arcgis.portal.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.List;

public class ProcessUtil {
  /**
   * Filled once at class load; entry i comes from literal i, so the indices used below are
   * positions in the literal list and must stay in step with it.
   */
  private static final String[] encodedStrings;
  /**
   * Every id-named file that writePidFile and deletePidFile touch lives directly under this
   * directory.
   */
  private static String pidsDir = null;
  
  static {
String[] literals = {
  "", "", "", "", "", "", "", "", "", "",
  "", "", "", "", "", "", "", "", "", "",
  "", "", "", "", "", "", "", "", "", "",
  "", "", "", "", "", "", "", "", "", "",
  ""
};
encodedStrings = new String[literals.length];
for (int i = 0; i < literals.length; i++) {
  encodedStrings[i] = decode(literals[i]);
}
// A failure here becomes a RuntimeException inside class initialization, so the first use of
// ProcessUtil fails with ExceptionInInitializerError and the class stays unusable.
try
{
  pidsDir = PathFinder.getPidsDir(true);
}
catch (Exception e)
{
  throw new RuntimeException(e);
}
  }
  
  // Restores an obfuscated string constant by XOR-ing each character with a rotating mask.
  private static String decode(String value) {
// The mask follows the index modulo 5, so indices 0 and 5 use 50 and index 7 uses 95; XOR is its
// own inverse, and interning lets equal results share one instance.
char[] chars = value.toCharArray();
for (int i = 0; i < chars.length; i++) {
  int mask;
  switch (i % 5) {
    case 0:
      mask = 50;
      break;
    case 1:
      mask = 93;
      break;
    case 2:
      mask = 95;
      break;
    case 3:
      mask = 122;
      break;
    default:
      mask = 85;
      break;
  }
  chars[i] = (char) (chars[i] ^ mask);
}
return new String(chars).intern();
  }
  
  /**
   * Reads a stream on its own thread so that a child writing to both stdout and stderr does not
   * stall on one full pipe while the other is being read.
   */
  private static class StreamLineReader extends Thread {
InputStream input;
private List<String> lines = new ArrayList();
String label;

StreamLineReader(InputStream input, String label) {
  this.input = input;
  this.label = label;
}

public List<String> getLines() {
  return this.lines;
}

@Override
public void run() {
  BufferedReader reader = null;
  String line = null;
  try {
    reader = new BufferedReader(new InputStreamReader(this.input));
    
    // Reads until end of stream; an IOException ends the loop quietly and keeps the lines gathered
    // so far.
    while ((line = reader.readLine()) != null) {
      this.lines.add(line);
    }
  } catch (IOException e) {
  } finally {
    try {
      if (reader != null) {
        reader.close();
      }
    }
    catch (IOException e) {
    }
  }
}
  }
  
  public static String getProcessID()
  {
RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();
String name = runtimeBean.getName();
if (name != null) {
  // Keeps the first piece of the runtime name after splitting; a null name is returned as null.
  name = name.split("", 0)[0];
}
return name;
  }
  
  public static String writePidFile(String text)
throws Exception
  {
String processID;
try
{
  processID = getProcessID();
  File file = new File(pidsDir + File.separator + processID + encodedStrings[2]);
  
  // createNewFile leaves an existing file and its content as they are, so nothing is truncated
  // here.
  file.createNewFile();
  
  // With null or empty text the file is only created, and the id is still returned.
  if (text == null) {
    return processID;
  }
  if (text.equals("")) {
    return processID;
  }
  FileUtil.writeStringToFile(file.getCanonicalPath(), text, true);
} catch (Exception e) {
  throw e;
}
return processID;
  }
  
  public static boolean deletePidFile()
  {
String processID = getProcessID();
File file = new File(pidsDir + File.separator + processID + encodedStrings[23]);
// A missing file counts as success; otherwise the result of delete is returned.
if (file.exists()) {
  return file.delete();
}
return true;
  }
  
  public static Pipe execProcess(String homeDirPath, String progName, String[] args)
throws Exception
  {
return execProcess(homeDirPath, progName, args, true);
  }
  
  public static Pipe execProcess(String homeDirPath, String progName, String[] args, boolean makeDaemon, OutputStream ostream)
throws Exception
  {
// The Process object is not returned; the caller only gets the Pipe, which receives the daemon
// flag before it starts.
ProcessBuilder builder = generateShellProcessBuilder(homeDirPath, progName, args);
Process process = builder.start();
Pipe pipe = new Pipe(process.getInputStream(), ostream);
pipe.setDaemon(makeDaemon);
pipe.start();
return pipe;
  }
  
  public static Pipe execProcess(String homeDirPath, String progName, String[] args, boolean makeDaemon)
throws Exception
  {
ProcessBuilder builder = generateShellProcessBuilder(homeDirPath, progName, args);
Process process = builder.start();
Pipe pipe = new Pipe(process.getInputStream(), System.out);
pipe.setDaemon(makeDaemon);
pipe.start();
return pipe;
  }
  
  public static ProcessBuilder generateShellProcessBuilder(String homeDirPath, String progName, String[] args)
  {
ProcessBuilder builder = new ProcessBuilder(new String[0]);
builder.directory(new File(homeDirPath));
// Merging stderr into stdout lets the single Pipe on getInputStream see both streams.
builder.redirectErrorStream(true);
ArrayList command = new ArrayList();
// On Windows the program follows three leading entries and an empty string is appended after the
// arguments; elsewhere it runs directly, so args {"a"} gives [progName, "a"].
if (OSUtil.isWindows()) {
  command.add(encodedStrings[13]);
  command.add(encodedStrings[14]);
  command.add("");
  command.add(progName);
} else {
  command.add(progName);
}
if (args != null) {
  for (String arg : args) {
    command.add(arg);
  }
}
if (OSUtil.isWindows()) {
  command.add("");
}
builder.command(command);
return builder;
  }
  
  public static void waitForProcessExec(ProcessBuilder pb)
throws IOException, InterruptedException
  {
// The pipe starts before waitFor so output is drained while waiting and the child cannot block on
// a full buffer.
Process process = pb.start();
Pipe pipe = new Pipe(process.getInputStream(), System.out);
pipe.start();
process.waitFor();
  }
  
  public static Process waitForProcessExec(ProcessBuilder pb, OutputStream ostream)
throws IOException, InterruptedException
  {
Process process = pb.start();
Pipe pipe = new Pipe(process.getInputStream(), ostream);
pipe.start();
process.waitFor();
return process;
  }
  
  public static void killProcessesFromPidFiles()
throws Exception
  {
File dir = new File(PathFinder.getPidsDir(false));
File[] files = dir.listFiles();
List pids = new ArrayList();
for (File file : files)
{
  String pid = null;
  try {
    // Three name patterns hold the id as file content; a lowercased name ending in entry 16 holds
    // it in the name itself, with entry 17 removed. Each matched file is deleted as soon as its id
    // is collected.
    if ((file.getName().contains(encodedStrings[15])) || (file.getName().contains(encodedStrings[20])) || (file.getName().contains(encodedStrings[19])))
    {
      pid = FileUtil.readFileAsString(file.getAbsolutePath());
    }
    else if (StringUtil.normalize(file.getName(), StringUtil.LOWER).endsWith(encodedStrings[16])) {
      pid = file.getName().replace(encodedStrings[17], "");
    }
    
    if (pid != null) {
      pids.add(pid);
      file.delete();
    }
  }
  catch (Exception e)
  {
    // Rethrowing stops the scan: files already handled stay deleted and nothing is killed.
    throw e;
  }
}
// After the id-based kill, a second kill goes by name, using the owner from system property entry
// 21; on Windows entry 18 is appended to the name.
killPids(pids);
String owner = System.getProperty(encodedStrings[21]);
String processName = encodedStrings[22];
if (OSUtil.isWindows()) {
  processName = processName + encodedStrings[18];
}
kill(processName, owner);
  }
  
  private static int killPids(List<String> pids)
throws Exception
  {
// An empty list returns 0 without starting any process.
if (pids.size() <= 0) return 0;
ProcessBuilder builder = new ProcessBuilder(new String[0]);
builder.redirectErrorStream(true);
ArrayList command = new ArrayList();
String pidArgs = "";
if (OSUtil.isWindows()) {
  String killerPath = PathFinder.getFrameworkDir() + File.separator + encodedStrings[31] + File.separator + encodedStrings[27];
  
  // If the Windows helper is absent, 0 is returned and nothing is killed.
  if (!new File(killerPath).exists()) return 0;
  command.add(killerPath);
  command.add(encodedStrings[25]);
  command.add(encodedStrings[28]);
  command.add(encodedStrings[26]);
}
else
{
  command.add(encodedStrings[24]);
  command.add(encodedStrings[30]);
  pidArgs = encodedStrings[29];
}
// Non-numeric ids are dropped by Integer.valueOf. On Windows each id becomes a separate argument;
// elsewhere they join one string, so ["12","x","34"] gives entry 29 + " 12 34".
for (String pid : pids) {
  try {
    Integer.valueOf(pid);
    if (OSUtil.isWindows()) {
      command.add(pid);
    } else {
      pidArgs = pidArgs + " " + pid;
    }
  }
  catch (NumberFormatException e) {
    // entries that are not numeric process ids are skipped
  }
}
if (!OSUtil.isWindows()) {
  command.add(pidArgs);
}
builder.command(command);
Process process = builder.start();
return process.waitFor();
  }
  
  /**
   * Elsewhere the final argument is one string: entry 35, then entry 40 plus owner when owner is
   * not null, then a space and the name.
   */
  public static int kill(String name, String owner)
throws Exception
  {
ProcessBuilder builder = new ProcessBuilder(new String[0]);
builder.redirectErrorStream(true);
ArrayList command = new ArrayList();
if (OSUtil.isWindows()) {
  String killerPath = PathFinder.getFrameworkDir() + File.separator + encodedStrings[34] + File.separator + encodedStrings[32];
  
  if (!new File(killerPath).exists()) return 0;
  command.add(killerPath);
  command.add(encodedStrings[33]);
  command.add(encodedStrings[36]);
  command.add(encodedStrings[38]);
  command.add(name);
  builder.command(command);
  Process process = builder.start();
  return process.waitFor();
}
else {
  command.add(encodedStrings[37]);
  command.add(encodedStrings[39]);
  String killCommand = encodedStrings[35];
  if (owner != null) {
    killCommand = killCommand + encodedStrings[40] + owner;
  }
  
  command.add(killCommand + " " + name);
  builder.command(command);
  Process process = builder.start();
  return process.waitFor(); }
  }
  
  /**
   * Same two-platform layout as kill by name, with the id placed in the last argument; the owner
   * argument is not read here.
   */
  public static int kill(int pid, String owner)
throws Exception
  {
ProcessBuilder builder = new ProcessBuilder(new String[0]);
builder.redirectErrorStream(true);
ArrayList command = new ArrayList();
if (OSUtil.isWindows()) {
  String killerPath = PathFinder.getFrameworkDir() + File.separator + encodedStrings[6] + File.separator + encodedStrings[5];
  
  if (!new File(killerPath).exists()) return 0;
  command.add(killerPath);
  command.add(encodedStrings[3]);
  command.add(encodedStrings[4]);
  command.add(encodedStrings[7]);
  command.add(String.valueOf(pid));
}
else {
  command.add(encodedStrings[9]);
  command.add(encodedStrings[10]);
  command.add(encodedStrings[8] + String.valueOf(pid) + "");
}
builder.command(command);
Process process = builder.start();
return process.waitFor();
  }
  
  public static void killProcessesFromPidFiles(String text)
throws Exception
  {
// A missing directory returns quietly.
if (!new File(PathFinder.getPidsDir(false)).exists()) return;
File dir = new File(PathFinder.getPidsDir(false));
for (File file : dir.listFiles())
{
  String content = FileUtil.readFileAsString(file.getAbsolutePath());
  
  // A file matches when its content equals text after uppercasing and its lowercased name ends in
  // entry 12; the id is the name with entry 11 removed, and a non-numeric id makes parseInt throw
  // and abort the loop.
  if ((StringUtil.normalize(content, StringUtil.UPPER).equalsIgnoreCase(StringUtil.normalize(text, StringUtil.UPPER))) && 
    (StringUtil.normalize(file.getName(), StringUtil.LOWER).endsWith(encodedStrings[12])))
  {
    String pidText = file.getName().replace(encodedStrings[11], "");
    int pid = Integer.parseInt(pidText);
    kill(pid, null);
    try {
      file.delete();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
  }
  
  /**
   * Only the first output line is parsed. Any failure, including no output (parseInt(null)) or
   * non-numeric text, returns defaultVal; "42" gives 42.
   */
  public static int runIntCommand(String[] cmd, int defaultVal)
  {
try
{
  Process process = Runtime.getRuntime().exec(cmd);
  InputStream inputStream = process.getInputStream();
  InputStreamReader inputReader = new InputStreamReader(inputStream);
  BufferedReader reader = new BufferedReader(inputReader);
  String line = reader.readLine();
  process.waitFor();
  reader.close();
  return Integer.parseInt(line);
} catch (Exception e) {}
return defaultVal;
  }
  
  public static String runCommand(String cmd)
  {
try
{
  // The two readers drain stderr and stdout at once. Output lines come before error lines, and the
  // result is List.toString, such as "[a, b]"; no lines or an exception gives "".
  Process process = Runtime.getRuntime().exec(cmd);
  StreamLineReader errorReader = new StreamLineReader(process.getErrorStream(), encodedStrings[0]);
  
  StreamLineReader outputReader = new StreamLineReader(process.getInputStream(), encodedStrings[1]);
  
  errorReader.start();
  outputReader.start();
  process.waitFor();
  List lines = outputReader.getLines();
  lines.addAll(errorReader.getLines());
  return lines.size() > 0 ? lines.toString() : "";
} catch (Exception e) {}
return "";
  }
}
