/*
 * Edits a text file by loading the contents of a template copy, applying token replacements in
 * memory, and writing the result back over the target file. The one-argument constructor keeps a
 * backup at path plus backupSuffix, creating it only if absent and loading from it, so edits start
 * from the text as it was when the backup was made. The two-argument constructor loads from a
 * separately given template instead. The replace calls change the shared data field under the
 * object's lock, and write must come last to persist them. If the target or template is missing,
 * data stays null.
 */
package com.esri.arcgis.portal.util;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A class that tries to simplify and enforce the working with the class on the templates
 */
public class TemplateEditor
{
  protected String path = null;
  protected String templatePath = null;
  protected boolean isBackupAvailable = false;
  protected String data = null;

  public TemplateEditor()
  {

  }

  public TemplateEditor(String path) throws Exception
  {
    this.path = path;

    if (new File(path).exists() == false)
      return;

    String backupPath = path + backupSuffix;

    try
    {
      isBackupAvailable = new File(backupPath).exists();

      // The copy is made only when no backup exists, so an existing backup is never overwritten by
      // already-edited output.
      if (isBackupAvailable == false)
        FileUtil.copyFile(path, backupPath, true);
    }
    catch (Exception e)
    {
      throw e;
    }

    data = FileUtil.readFileAsString(backupPath);

    templatePath = backupPath;
  }

  /**
   * Both paths are normalized first; if the template is missing, templatePath is still set but
   * data stays null.
   */
  public TemplateEditor(String filePath, String fileTemplatePath) throws Exception
  {
    this.path = FileUtil.getNormalizedPath(filePath);

    if (new File(this.path).exists() == false)
      return;

    try
    {
      this.templatePath = FileUtil.getNormalizedPath(fileTemplatePath);

      if (new File(this.templatePath).exists() == false)
        return;
    }
    catch (Exception e)
    {
      throw e;
    }

    data = FileUtil.readFileAsString(this.templatePath);
  }

  /**
   * Replaces every literal occurrence (not a regex) and returns this, so calls can be chained.
   */
  public synchronized TemplateEditor replace(String token, String value)
  {
    data = data.replace(token, value);

    return this;
  }

  /**
   * replaceEach substitutes all tokens in one pass, so a replacement is not searched again; for
   * example, {A→B, B→C} turns "AB" into "BC", not "CC".
   */
  public synchronized String replace(Map<String, String> tokens)
  {
    String searchList[] = new String[tokens.size()], replacementList[] = new String[tokens.size()];
    int index = 0;

    for (Map.Entry<String, String> value : tokens.entrySet())
    {
      searchList[index] = value.getKey();
      replacementList[index] = value.getValue();
      index++;
    }

    data = StringUtils.replaceEach(data, searchList, replacementList);

    return data;
  }

  public void write() throws Exception
  {
    // Writes to the target path, never to the template or backup, so the template stays intact for
    // the next run.
    FileUtil.writeStringToFile(path, data, true);
  }

  // Each character is XORed with a repeating five-value key.
  private static String decode(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 32;
          break;
        case 1:
          key = 57;
          break;
        case 2:
          key = 54;
          break;
        case 3:
          key = 42;
          break;
        default:
          key = 103;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Appended to the target path to name the backup file.
   */
  private static final String backupSuffix = decode("");
}
