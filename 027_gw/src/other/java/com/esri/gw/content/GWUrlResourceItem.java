package com.esri.gw.content;

import com.esri.gw.GWRequest;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWItemStatus;
import com.esri.gw.data.GWItemStatusType;
import com.esri.gw.data.GWItemType;
import com.esri.gw.data.GWRelationship;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.download.URLDownloader;
import com.esri.gw.util.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * GWUrlResourceItem is responsible to add item data from an URL. It sets the status of the item to processing and it supports HTTP byte ranges to download binary data.
 *
 */
public class GWUrlResourceItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(GWUrlResourceItem.class);
    
    /**
     * GWUrlResourceItem delegates add item operations to a GWContent implementation.
     */
    protected GWContent content;
    
    /**
     * Default size of the buffer used in downloading binary data
     */
    protected int fileChunkSize;
    
    /**
     * Location where temporary items will be downloaded before added to the portal.
     */
    protected String downloadFolder = null;
    
    /**
     * Maximum file size allowed for items downloaded from an URL. 
     */
    public static int MAX_FILE_SIZE_ALLOWED = 256*1000;
    
    /**
     * ExecutorService used to initiate a process to add an item from an URL. 
     */
    ExecutorService executor = Executors.newFixedThreadPool(10);

    /**
     * GWTrustManager used to validate SSL certificates when downloading binary data from an URL.
     */
    protected GWTrustManager trustManager;
    
    /**
     * Download data from an GWUrlResourceItem and created a portal item.<br>
     * This method is executed in a new Thread to avoid delays to create an item with URL based data.
     * First set the status of the item to processing and then it downloads the data.
     * @param greq - GWRequest calling this method 
     * @param httpRequest - HttpServletRequest used to obtain the headers
     * @param uname - Name of the user who owns the item.
     * @param fname - Folder where the item will be located.
     * @param fileName - Name of the resource.
     * @param overwrite - Overwrite the item if exists?
     * @param iparams - GWItemParams containing the resource data.
     * @param iinfo - GWItemInfo containing the item meta data.
     * @param dataUrl - URL to obtain the a resource file.
     * @param rel - Relationship of the item.
     * @param relationshipType - Type of relationship to apply.
     * @param originItemId - Item ID of the origin relationship.
     * @param destinationItemId - Item ID of the destination relationship.
     */
    public void downloadAndAddItemAsync(final GWRequest greq,
                                        final HttpServletRequest httpRequest, 
                                        final String uname,
                                        final String fname,
                                        final String fileName, 
                                        final boolean overwrite,
                                        final GWItemParams iparams,
                                        final GWItemInfo iinfo,
                                        final String dataUrl,
                                        final GWRelationship rel,
                                        final String relationshipType,
                                        final String originItemId,
                                        final String destinationItemId) {
        
        Runnable task = new Runnable() {
                private static final String[] strings;

                static {
                    // Decodes the string table with a repeating XOR key.
                    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
                    String[] decoded = new String[encoded.length];
                    for (int index = 0; index < encoded.length; index++) {
                        char[] chars = encoded[index].toCharArray();
                        int pos = 0;
                        do {
                            int key;
                            switch (pos % 5) {
                                case 0:
                                    key = 26;
                                    break;
                                case 1:
                                    key = 74;
                                    break;
                                case 2:
                                    key = 45;
                                    break;
                                case 3:
                                    key = 9;
                                    break;
                                default:
                                    key = 71;
                                    break;
                            }
                            chars[pos] = (char) (chars[pos] ^ key);
                            pos++;
                        } while (pos < chars.length);
                        decoded[index] = new String(chars).intern();
                    }
                    strings = decoded;
                }

                @SuppressWarnings("unused")
                @Override
                public void run() {
                    String url = dataUrl;
                    try {
                        // Status of the item is processing
                        if(content.getItemStatus(iparams.h) != null) {
                            content.updateItemStatus(new GWItemStatus(iparams.h, GWItemStatusType.processing, GWItemStatusType.processing.toString(), null, null));
                        } else {
                            content.createItemStatus(new GWItemStatus(iparams.h, GWItemStatusType.processing, GWItemStatusType.processing.toString(), null, null));
                        }
                        
                        // A new Thread is initiated to execution the process of download data and add the item.
                        Map<String, String> headers = new HashMap<String, String>();
                        
                        // If the request contains the header, forward it in the URL request.
                        String requestHeader = httpRequest.getHeader(strings[0]);
                        if(!GWUtil.isEmpty(requestHeader)) {
                            headers.put(strings[7], requestHeader);
                        }
                        
                        // If the URL contains connection parameters, copy them into the headers
                        // and strip them from the URL.
                        String fileRequestStartSep = "";
                        if(url.toLowerCase().contains(strings[8]) && url.contains(fileRequestStartSep)) {
                            String bytesChunk = url.substring(url.indexOf(fileRequestStartSep)+1);
                            Map<String, String> paramsMap = getQueryStringMap(bytesChunk);
                            String paramsValue = paramsMap.get(strings[11]);
                            if(!GWUtil.isEmpty(paramsValue)) {
                                Map<String, Object> params = JSONUtil.toMap(new JSONObject(paramsValue));
                                String firstHeaderValue = (String)params.get(strings[9]);
                                if(!GWUtil.isEmpty(firstHeaderValue)) {
                                    headers.put(strings[9], firstHeaderValue);
                                }
                                
                                String secondHeaderValue = (String) params.get(strings[10]);
                                if(!GWUtil.isEmpty(secondHeaderValue)) {
                                    headers.put(strings[10], secondHeaderValue);    
                                }
                                
                            }
                            url = url.substring(0, url.toLowerCase().indexOf(strings[12]));
                        }
                        
                        // Create the downloader for the URL source, configured with headers.
                        URLDownloader downloader = new URLDownloader(url, executor, headers);
                        String temp = downloadFolder + "" +
                                uname + "" +
                                url.hashCode() + "";
                        downloader.setFilePath(temp);
                        
                        // If the user does not send the name of the resource, obtains it from the downloader using the filename.
                        String fn = fileName;
                        if(GWUtil.isEmpty(fn)) {
                            fn = downloader.getFilename();    
                        }
                        if(!isPlainFileName(fn)) {
                            throw new Exception("Invalid file name: " + fn);
                        }
                        downloader.setFilename(fn);
                        
                        /* Configure the downloader as follows:
                         * - Set the size of the buffer used to download binary data.
                         * - Check the HTTP response of the URL.
                         * - Validate the size of the file does not exceed MAX_FILE_SIZE_ALLOWED.
                         */
                        downloader.setChunksize(fileChunkSize);
                        downloader.setTrustManager(trustManager);
                        downloader.checkResponse();
                        
                        if(downloader.getFileLength() == -1) {
                            throw new Exception(strings[3]);
                        }
                        
                        if(((downloader.getFileLength()/(1024*1024)) > MAX_FILE_SIZE_ALLOWED)) {
                            throw new Exception(strings[4]);
                        }
                        
                        /* If the URL supports download files using byte ranges and the file is larger than the buffer,
                         * the process to download the file is as follows:
                         * - Generate a list of bytes ranges to partition the file in multiple small chunks (files).
                         * - Merge the files to generate the final file.
                         * Otherwise, download the file as a normal file from the URL.
                         */
                        if(downloader.isAcceptRanges() && (downloader.getFileLength()> fileChunkSize)) {
                            downloader.getByteRanges();
                            downloader.mergeFiles();
                        } else {
                            downloader.downloadFileFromURL();    
                        }
                        
                        // Creates a GWFileItem to register in the persistent store.
                        String filePath = temp + fn;
                        
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(filePath);
                        } catch (Exception we) {
                             log.error(strings[5] + url, we);
                             PortalLogger.debug(we);
                             PortalLogger.log(Level.SEVERE, GWLogCode.ERROR_DOWNLOADING_INFORMATION.params(url, we.getLocalizedMessage()));
                             throw new Exception(strings[2] + url);
                        }
                        
                        // If the meta data does not have a title or name, use the filename.
                        if(iinfo != null) {
                            if (GWUtil.isEmpty(iinfo.getTitle())) {
                                iinfo.setTitle(fn);
                            }
                            if (GWUtil.isEmpty(iinfo.getName())) {
                                iinfo.setName(fn);
                            }
                        }
                        
                        GWFileItem fileItem = new GWFileItem(fn,
                                fn, 
                                downloader.getContentType(), 
                                fis.available(),
                                fis,
                                null,
                                false,
                                downloader.getFilePath());
                        GWItemParams ip = new GWItemParams(GWItemType.file,
                                fileItem,
                                fn,
                                downloader.getFileLength(),
                                null, null, null, 
                                iparams.h, null, null,
                                null,
                                null,
                                null);
                        GWItem item = content.addItem(ip, uname, fname, overwrite, iinfo, false);
                        
                        // Clean up the directory
                        downloader.cleanDiretory();
                        
                        // If the item is not null, it has been created successfully, we add a relationship if any and set the status to completed
                        if(item != null) {
                            if(rel != null) {
                                content.createItemRelationship(item, rel, relationshipType, originItemId, destinationItemId);
                            }
                               content.updateItemStatus(new GWItemStatus(iparams.h, GWItemStatusType.completed, GWItemStatusType.completed.toString(), null, null));
                           }
                    } catch (Exception e) {
                        PortalLogger.debug(e);
                        PortalLogger.log(Level.SEVERE, GWLogCode.FAILED_TO_ADD_ITEM_FROM_URL.params(iparams.h, url, e.getLocalizedMessage()));
                        log.error(strings[6], e);
                        content.updateItemStatus(new GWItemStatus(iparams.h, GWItemStatusType.failed, strings[1], null, null));
                    }
                }
            };
            
            new Thread(task).start();
        }
    
    /**
     * Returns a Map of strings containing each URL parameter and value.
     * @param query - The query string of the URL
     * @return A Map of string to string containing each parameter (key) and its value.
     */
    public static Map<String,String> getQueryStringMap(String query) { 
        String[] params = query.split(""); 
        Map<String,String> map = new HashMap<String,String>(); 

        for (String param : params) { 
          String name = param.split("")[0]; 
          String value = param.split("")[1]; 
          if (name != null) {
              map.put(name.toLowerCase(), value); 
          }
      } 
      return map; 
    }
    
    /**
     * Returns true if the name denotes a single file name without any directory components.
     */
    private static boolean isPlainFileName(String name) {
        if (GWUtil.isEmpty(name) || name.equals(".") || name.equals("..")) {
            return false;
        }
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf('\0') >= 0) {
            return false;
        }
        return new File(name).getName().equals(name);
    }

    public int getFileChunkSize() {
        return fileChunkSize;
    }

    public void setFileChunkSize(int fileChunkSize) {
        if(fileChunkSize > 0) {
            this.fileChunkSize = (fileChunkSize * 1024);
        } else {
            this.fileChunkSize = (URLDownloader.FILE_CHUNK_SIZE);
        }
    }
    
    public String getDownloadFolder() {
        return downloadFolder;
    }

    public void setDownloadFolder(String tempResourceFolder) {
        this.downloadFolder = tempResourceFolder;
    }

    /**
     * GWUrlResourceItem delegates add item operations to a GWContent implementation.
     * @param content - GWContentImpl controlling item operations.
     */
    public void setContent(GWContent content) {
        this.content = content;
    }
    
    /**
     * GWTrustManager used to validate SSL certificates when downloading data from an HTTP URL request.
     * @param trustManager GWTrustManager.
     */
    public void setTrustManager(GWTrustManager trustManager) {
        this.trustManager = trustManager;
    }

    /**
     * This method is responsible to shutdown the ExecutorService threads used to add an item asynchronously.
     * 
     */
    public void shutdown() {
        if(executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
