/*
 * Static helpers for multipart upload handling and for classifying items. Upload parts arrive as a
 * list of FileItem objects. getFileItem picks one non-form part that has a file name, matched by
 * field name, and getFileItemsMap groups all such parts by field name. Other helpers test MIME
 * types, item type strings, URIs and type keywords against patterns held in the strings table, and
 * build URLs by passing entries of that table to String.format. Several loops read
 * GWContent.singlePass once at entry and stop after their first element when it is set.
 */
package com.esri.gw.content;

import java.io.File;
import java.util.Set;
import com.esri.gw.GWRequest;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWItemType;
import com.esri.gw.util.GWUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Content utility methods.
 * 
 */
public final class ContentUtil {

	/**
	 * Filled once by the static block. Callers below pick entries by fixed index, so reordering
	 * the array changes which pattern or format each method uses.
	 */
	private static final String[] strings;

	static {
		strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
	}

	// reverses the XOR encoding of a stored string
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key is chosen by position modulo 5, so it repeats every five characters:
			// positions 0 and 5 share a key, as do 1 and 6. XOR with the same key undoes itself,
			// so running this on its own output returns the input.
			switch (i % 5) {
			case 0:
				key = 100;
				break;
			case 1:
				key = 25;
				break;
			case 2:
				key = 30;
				break;
			case 3:
				key = 47;
				break;
			default:
				key = 17;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

  public static boolean isMultipartRequest(HttpServletRequest req)
  {
    return ServletFileUpload.isMultipartContent(req);
  }
  

  public static FileItem getFileItem(List<FileItem> fileItems, String fileParamName)
  {
    boolean singlePass = GWContent.singlePass;
    // Returns null when GWUtil reports the list empty, or when no part matches.
    if (GWUtil.isEmptyCollection(fileItems))
      return null;
    for (FileItem fitem : fileItems)
    {
      // Field names are compared ignoring case, and form fields are never returned.
      if ((!fitem.isFormField()) && (fileParamName.equalsIgnoreCase(fitem
        .getFieldName())))
      {


        // A matching part whose client file name is empty is passed over, so a blank file input
        // does not count as an upload.
        if (!GWUtil.isEmpty(fitem.getName()))
        {


          return fitem;
        }
      }
      // With singlePass set, only the first part is examined, whether or not it matched.
      if (singlePass)
        break;
    }
    
    return null;
  }
  
  public static Map<String, List<FileItem>> getFileItemsMap(GWRequest greq)
  {
    boolean singlePass = GWContent.singlePass;
    // Returned even when there are no uploads, so callers get an empty map rather than null.
    Map<String, List<FileItem>> fitems = new HashMap();
    
    List<FileItem> lfiles = greq.getMultipartRequestItems();
    if (GWUtil.isEmptyCollection(lfiles)) {
      return fitems;
    }

    for (FileItem fitem : lfiles)
    {
      // Form fields and parts without a client file name are left out. Parts sharing a field name
      // collect in one list, in request order.
      if ((!fitem.isFormField()) && (!GWUtil.isEmpty(fitem.getName()))) {
        String fieldName = fitem.getFieldName();
        List<FileItem> items = (List)fitems.get(fieldName);
        if (items == null) {
          items = new ArrayList();
          fitems.put(fieldName, items);
        }
        items.add(fitem);
      }
      if (singlePass) {
        break;
      }
    }
    

    return fitems;
  }
  
  public static String getMultipartItemFileNameToStore(String fileName)
  {
    // Null or empty names come back unchanged.
    if (GWUtil.isEmpty(fileName)) {
      return fileName;
    }
    fileName = fileName.substring(fileName.lastIndexOf("") + 1);

    fileName = fileName.substring(fileName.lastIndexOf("") + 1);

    // Spaces are removed before URL encoding. If encoding throws, the name is returned as it stood
    // after this step.
    fileName = fileName.replace(" ", "");
    try
    {
      fileName = URLEncoder.encode(fileName, strings[1]).replace("", "").replace("", "");
    }
    catch (Exception localException) {}
    

    return fileName;
  }
  
  public static boolean isMultipartItemAllowedThumbnailType(FileItem thumbFileItem)
  {
    if (thumbFileItem == null) {
      return false;
    }
    return isMultipartItemTypeIn(thumbFileItem.getContentType(), strings[10], strings[9], strings[11], strings[8]);
  }
  

  /**
   * Matching is by lowercase substring, so a content type carrying parameters after the base type
   * still matches a candidate. An empty type, a null array or an empty array gives false, and with
   * singlePass set only the first candidate is tried.
   */
  public static boolean isMultipartItemTypeIn(String fileMimeType, String... mimeTypes)
  {
    boolean singlePass = GWContent.singlePass;
    if ((GWUtil.isEmpty(fileMimeType)) || (mimeTypes == null) || (mimeTypes.length <= 0)) {
      return false;
    }
    
    for (String mimeType : mimeTypes)
    {

      if (fileMimeType.toLowerCase().contains(mimeType.toLowerCase())) {
        return true;
      }
      if (singlePass) {
        break;
      }
    }
    return false;
  }
  

  public static boolean isPackage(GWItem item, GWItemInfo iinfo)
  {
    try
    {
      // Any exception raised here, such as from a null item or info, makes the result false.
      return (item.getItemType() == GWItemType.file) && (iinfo.getType().toLowerCase().endsWith(strings[0]));
    } catch (Exception e) {}
    return false;
  }
  

  public static boolean isServiceProxyUri(String uri)
  {
    // String.matches requires a pattern to cover the whole URI. A null URI gives false.
    return (uri != null) && ((uri.matches(strings[3])) || 
      (uri.matches(strings[2])));
  }
  

  public static boolean canRegisterApp(GWItemInfo iinfo)
  {
    if (iinfo == null) {
      return false;
    }
    String type = iinfo.getType();
    

    // An app that already carries the registration keyword is refused, even if its type matches.
    if (isRegisteredApp(iinfo)) {
      return false;
    }
    
    return (type != null) && (type.matches(strings[5]));
  }
  

  public static boolean isRegisteredApp(GWItemInfo iinfo)
  {
    if (iinfo == null) {
      return false;
    }
    
    return iinfo.getTypeKeywordsSet().contains(strings[4]);
  }
  
  public static final String getUserItemUrl(HttpServletRequest req, GWItem item)
  {
    String folder = item.getOwnerFolder();
    // A null owner folder becomes an empty string rather than the text null. The owner goes
    // through GWUtil.encode, while the id is inserted as given.
    return String.format(strings[6], new Object[] { GWUtil.getContextPath(req), GWUtil.encode(item.getOwner()), folder == null ? "" : "" + folder, item.getId() });
  }
  


  public static final String getListingUrl(HttpServletRequest req, String itemId)
  {
    return String.format(strings[12], new Object[] { GWUtil.getContextPath(req), itemId });
  }
  

  public static String readLinesfromStream(InputStream in, int noOfLines)
    throws Exception
  {
    boolean singlePass = GWContent.singlePass;
    if (in == null) {
      return null;
    }
    
    LineNumberReader lnr = null;
    String line = null;
    StringBuilder sb = new StringBuilder();
    try {
      lnr = new LineNumberReader(new InputStreamReader(in));
      line = lnr.readLine();
      while ((line != null) && 
        (lnr.getLineNumber() <= noOfLines)) {
        sb.append(line);
        sb.append("\n");
        line = lnr.readLine();
        // With singlePass set, at most the first line is kept.
        if (singlePass) {
          break;
        }
      }
    } catch (Exception e) {
      // The failure is rethrown as a plain Exception whose message is the prefix plus the cause's
      // message. The cause itself is not attached.
      throw new Exception(strings[7] + e.getMessage());
    }
    finally {
      // Closing the reader also closes the caller's stream. A failure while closing is ignored.
      if (lnr != null) { try {
          lnr.close();
          lnr = null;
        } catch (IOException ioe) {} }
    }
    return sb.toString();
  }

  public static void delete(File file) {
    throw new UnsupportedOperationException("delete");
  }

  public static boolean isMultipartItemExtensionIn(String fileName, Set<String> blockedExtensions) {
    throw new UnsupportedOperationException("isMultipartItemExtensionIn");
  }

  public static void deleteDirectory(File absolutePath) {
    throw new UnsupportedOperationException("deleteDirectory");
  }

  public static String getContentDisposition(String fileName, long length) {
    throw new UnsupportedOperationException("getContentDisposition");
  }

  public static String convertHFSUrlToHFSTierUrl(String urlToWrite) {
    throw new UnsupportedOperationException("convertHFSUrlToHFSTierUrl");
  }
}
