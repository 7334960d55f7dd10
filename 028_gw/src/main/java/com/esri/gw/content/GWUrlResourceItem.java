/*
 * Downloads a resource named by a URL into a temporary folder, checks it against size limits, and
 * stores it as a file item through GWContent, recording progress in an item status and, when the
 * user has an account, in a job event. downloadAndAddItem runs the whole pipeline, and
 * downloadAndAddItemAsync starts it on its own thread. Before the URL is fetched,
 * resolveUtilityUrl and getQueryStringMap may rewrite it and pick out request headers. The setters
 * supply the collaborators: content, environment, job events, accounts, proxy manager, trust
 * manager and URL validator. The pipeline dereferences most of them without null checks, so they
 * must be set first. Fixed text comes from a string table that decodeString decodes on first use
 * and caches.
 */
package com.esri.gw.content;

import com.esri.gw.GWEnvironment;
import com.esri.gw.GWRequest;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWItemStatus;
import com.esri.gw.data.GWItemStatusType;
import com.esri.gw.data.GWItemType;
import com.esri.gw.data.GWProxyAccess;
import com.esri.gw.data.GWRelationship;
import com.esri.gw.data.GWUser;
import com.esri.gw.jobevents.GWJobEvent;
import com.esri.gw.jobevents.GWJobEventsManager;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.proxy.GWProxyParams;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.StringUtil;
import com.esri.gw.util.UrlValidator;
import com.esri.gw.util.download.URLDownloader;
import com.esri.gw.util.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Content related helper functionality
 * 
 */
public class GWUrlResourceItem implements Serializable {

	private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(GWUrlResourceItem.class);

    // Encoded string table and the cache of its decoded entries
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        // Fills the 32-slot table in two passes over a data string. Each pass has its own starting
        // key and first segment length. After the first segment, each segment is preceded by one
        // char that holds its length.
        String[] strings = new String[32];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first segment of the pass. Later lengths are read from the data at the
        // position just past each segment.
        int segmentLength = 'D';
        int position = -1;
        int key = 94;
        boolean secondPart = false;
        // Starting at -1 and incrementing at the top of the loop means that after a length char is
        // read, the next substring begins just past it. The length char is skipped, not decoded.
        while (true) {
            position++;
            char[] chars = data.substring(Math.min(position, data.length()), Math.min(position + segmentLength, data.length())).toCharArray();
            int charIndex = 0;
            while (charIndex < chars.length) {
                int mask;
                // Each char is XORed with the pass key combined with one of seven masks, chosen by
                // the char's index modulo 7. So chars 0 and 7 of a segment share a mask.
                switch (charIndex % 7) {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            }
            // Slots are filled in the order the segments appear, first pass then second. count
            // must stay below 32 or the store overflows the array.
            strings[count++] = new String(chars).intern();
            // More data remains after this segment, so the char at the new position gives the next
            // segment's length and the loop continues.
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // The loop ends once the second pass runs out of data. The end of the first pass
            // instead resets the state below for the second pass.
            if (secondPart) {
                break;
            }
            // Second pass: new data, a new first segment length and a new key. The same seven-mask
            // cycle applies.
            data = "";
            dataLength = data.length();
            segmentLength = '\'';
            position = -1;
            key = 36;
            secondPart = true;
        }
        encodedStrings = strings;
        // Decoded entries start as null. decodeString fills a slot the first time that slot is
        // asked for.
        decodedStrings = new String[32];
    }

    /**
     * Size in bytes. If the file length exceeds it and the server accepts ranges, the download is
     * split into byte ranges. setFileChunkSize takes kilobytes and multiplies them by 1024.
     */
    protected int fileChunkSize = URLDownloader.FILE_CHUNK_SIZE;
    protected String downloadFolder = null;
    /**
     * Limit in megabytes. Both instance limits copy the static defaults below, which already hold
     * their values when an instance is built, because static initialisation runs first.
     */
    protected int maxFilesizeAllowed = defaultMaxFilesizeAllowed;
    /**
     * Limit in megabytes for servers that do not accept range requests. Such files are fetched in
     * one request.
     */
    protected int maxFilesizeAllowedWithoutRanges = defaultMaxFilesizeAllowedWithoutRanges;
    protected GWTrustManager trustManager;
    protected GWContent content;
    private UrlValidator urlValidator;
    protected ServiceProxyManager serviceProxyManager = null;
    protected GWEnvironment environment;
    private GWJobEventsManager jobEventsManager = null;
    
    protected GWAccounts accounts;
    
    /**
     * Default of 1024 MB. checkDownloadSizeLimits uses it on non-portal installs, and on portal
     * installs when the account sets no positive limit.
     */
    private static int defaultMaxFilesizeAllowed = 1024;
    private static int defaultMaxFilesizeAllowedWithoutRanges = 50;    //50 mb

    /**
     * Downloads a file from a given URL and adds the content as a file item to the content 
     */
    public void downloadAndAddItem(String requestReferer, String uname, String fname, String fileName,
            boolean overwrite, GWItemParams iparams, GWItemInfo iinfo, String dataUrl, GWRelationship rel,
            String relationshipType, String originItemId, String destinationItemId, GWRequest greq) {
    	
    	String url = dataUrl;
    	String jobId = null;
    	List<String> messages = new ArrayList<String>();
        GWJobEvent gwJobEvent = null;
        
        //If caught exception, will update itemStatus to failed
        try {
        	// The status is created or updated before anything else. The catch block below can
        	// then mark it failed even when the very first step throws.
        	if (content.getItemStatus(iparams.id) != null) {
        		content.updateItemStatus(new GWItemStatus(iparams.id, GWItemStatusType.processing, GWItemStatusType.processing.toString(), null, null));
        	}
        	else {
        		content.createItemStatus(new GWItemStatus(iparams.id, GWItemStatusType.processing, GWItemStatusType.processing.toString(), null, null));
        	}

            // The job id ties together the registered event, the messages added at the end and the
            // read-back of the event.
            jobId = GWUtil.getUniqueId();
            String description = decodeString(1832, -28277);
            
            GWUser gwuser = content.database.getUser(uname);

            // A job event is recorded only for users with an account id. Every later use of
            // gwJobEvent is guarded by a null check for this reason.
            if (gwuser.getAccountId() != null) {
            	gwJobEvent = new GWJobEvent(jobId, uname, gwuser.getAccountId(), GWJobEvent.JobEventType.AddItem, GWJobEvent.JobEventStatus.Submitted, description);
            	jobEventsManager.registerJobEvent(gwJobEvent);
            }

        	URLDownloader downloader = null;
        	Map<String, String> headers = new HashMap<String, String>();

        	// A non-empty referer from the incoming request is passed on to the download as a
        	// header.
        	if (!GWUtil.isEmpty(requestReferer)) {
        		headers.put(decodeString(1829, 17838), requestReferer);
        	}

        	// For URLs that carry a JSON query parameter, two named header values are copied out
        	// of that JSON into the request headers. Empty values are skipped. The URL is then cut
        	// short before the parameter.
        	if (url.toLowerCase().contains(decodeString(1848, -20217)) && url.contains("")) {
        		// Copy selected header values from the json query parameter
        		String jsonParams = getQueryStringMap(url.substring(url.indexOf("") + 1)).get(decodeString(1840, -11290));
        			
        		if (!GWUtil.isEmpty(jsonParams)) {
        			// The parameter value is parsed as a JSON object. The two header values are
        			// cast to String, so a non-string JSON value throws a ClassCastException,
        			// which ends up in the catch block below.
        			Map<String, Object> params = JSONUtil.toMap(new JSONObject(jsonParams));
        			String headerName = decodeString(1843, -30613);
        			String otherHeaderName = decodeString(1835, -7922);
        			String headerValue = (String)params.get(headerName);
        				
        			if (!GWUtil.isEmpty(headerValue)) {
        				headers.put(headerName, headerValue);
        			}
        				
        			String otherHeaderValue = (String)params.get(otherHeaderName);
        				
        			if (!GWUtil.isEmpty(otherHeaderValue)) {
        				headers.put(otherHeaderName, otherHeaderValue);
        			}
        		}
        		// The cut uses the position of the parameter name in the lower-cased URL, so a
        		// parameter written in any letter case is removed.
        		url = url.substring(0, url.toLowerCase().indexOf(decodeString(1840, -11290)));
        	}
        	
        	// On portal installs the environment may swap the URL for a private one, and all later
        	// steps use the swapped URL.
        	url = GWUtil.isPortal() ? environment.replaceWithPrivateUrl(url) : url;
        	
        	log.info(String.format(decodeString(1844, 17442), url, iparams.id, uname));
        	messages.add(String.format(decodeString(1836, -19541), url));
        	messages.add(decodeString(1850, 31050));
        	
        	// Resolve a proxied utility url to the url it actually requests
        	String resolvedUrl = resolveUtilityUrl(url);
        	
        	// A null or empty result from resolveUtilityUrl leaves the URL unchanged. Otherwise
        	// the proxied target URL is downloaded instead.
        	if (!GWUtil.isEmpty(resolvedUrl)) {
        		url = resolvedUrl;
        		log.info(String.format(decodeString(1827, -25172), url, iparams.id, uname));
        	}
        	
            // The validator passed here goes to the downloader together with the URL and the
            // collected headers.
            downloader = new URLDownloader(url, headers, urlValidator);
            // The temporary path combines the download folder, the user name and the URL's hash
            // code. Downloads by different users, or of different URLs, therefore land in
            // different locations.
            String filePath = this.downloadFolder + "" + uname + "" + url.hashCode() + "";
            downloader.setFilePath(filePath);

            // A caller-supplied name takes priority. Otherwise the downloader supplies the name it
            // derives for the resource.
            String filename = fileName;
            if (GWUtil.isEmpty(filename)) {
            	filename = downloader.getFilename();
            }
            // Only the last path element is kept, and the stored name and the temporary file name
            // are both that element.
            filename = toBaseFilename(filename);
            downloader.setFilename(filename);

            downloader.setChunksize(this.fileChunkSize);
            downloader.setTrustManager(this.trustManager);
            downloader.setMaxFilesizeAllowedWithoutRanges(this.maxFilesizeAllowedWithoutRanges);

            // The response is checked before any length or range flags are read. Those flags come
            // from the downloader.
            downloader.checkResponse();

            // Integer division rounds down to whole megabytes. A 1,572,864-byte file counts as 1
            // MB. A length of -1 (unknown) becomes 0, which checkDownloadSizeLimits accepts
            // without checking.
            long filesize = downloader.getFileLength() / (1024 * 1024);
            checkDownloadSizeLimits(gwuser.getAccountId(), filesize);

            // A missing content length is only accepted for chunked transfers
            if (!downloader.isTransferEncodingChunked()) {
                // A length of -1 is accepted only when the transfer is chunked. In that case the
                // real size is measured on disk after the download.
                if (downloader.getFileLength() == -1) {
                    throw new Exception(decodeString(1851, -8743));
                }
            }

            // Without range support the whole file arrives in one request, so files over the
            // smaller no-ranges limit are rejected. With a 50 MB limit, a 60 MB file throws here.
            if (!downloader.isAcceptRanges()) {
            	//Throw error if file size > maxFileSizeAllowedWithoutRanges
            	if (downloader.getFileLength() / (1024 * 1024) > this.maxFilesizeAllowedWithoutRanges) {
                    throw new Exception(decodeString(1830, 12135));
               }
            }
            
            log.info(String.format(decodeString(1854, 26027), url, iparams.id, uname));
            messages.add(decodeString(1853, -27362));

	        // With range support, files longer than the chunk size are fetched in byte ranges.
	        // Shorter files are fetched in a single request.
	        if (downloader.isAcceptRanges()) {
	            // If the file size is greater than the chunk byte size get the byte ranges
	            if (downloader.getFileLength() > this.fileChunkSize) {
	                downloader.getByteRanges();
	            } else {
	                downloader.downloadFileFromURL();
	            }
	        } else {
	            // Check if size of file > Max File size. If less, download the file in one go.
	            if (downloader.getFileLength()/(1024 * 1024) < this.maxFilesizeAllowedWithoutRanges) {
	                // Reached only without range support. Files that passed the check above and
	                // are under the no-ranges limit are fetched in one request.
	                downloader.downloadFileFromURL();
	            }
	        }

            // The header length is the default size. It is replaced below when the transfer was
            // chunked.
            long size = downloader.getFileLength();
            String partialFile = filePath + filename;

            // Special case where the "Content-Length" header is missing (and we have a chunked
            // transfer encoding) - we don't know how big the file is until the download is complete
            try {
	            // A chunked response gives no length up front, so the size of the file written to
	            // disk is used instead. If that file is missing, the header length is kept.
	            if (downloader.isTransferEncodingChunked()) {
	            	File finalfile = new File(partialFile);
	                if (finalfile != null && finalfile.exists()) {
	                    size = finalfile.length();
	                }
	            }
            } catch (Exception e) {
            	PortalLogger.debug(() -> e);
                PortalLogger.log(Level.SEVERE,
                    GWLogCode.ERROR_DOWNLOADING_INFORMATION.paramsSupplier(url, e.getLocalizedMessage()));

            	String msg = e.getMessage();
                // An error while measuring the file is logged and rethrown with a prefix. The
                // outer catch then marks the item failed.
                throw new Exception(decodeString(1831, -8366) + msg);
            }

            // Default the title and name to the file name
	        if ((iinfo != null)) {
	          // Empty titles and names default to the stored file name. Values the caller supplied
	          // are kept.
	          if(GWUtil.isEmpty(iinfo.getTitle())) {
	        	  iinfo.setTitle(filename); 
	          }
	          if(GWUtil.isEmpty(iinfo.getName())) {
	        	  iinfo.setName(filename); 
	          } 
	        }
            
	        log.info(String.format(decodeString(1846, -10429), url, iparams.id, uname));
	        messages.add(decodeString(1841, 29814));
	            
            // The file item reads the downloaded data from the temporary file. Its size is the
            // header length or, for chunked transfers, the measured length.
            GWFileItem fileItem = new GWFileItem(filename, filename, downloader.getContentType(), size,
                    GWUtil.newFileInputStream(new File(partialFile)), null, false);
            // The new item params reuse iparams.id, so the stored item and its status share one
            // id.
            GWItemParams newItemParams = new GWItemParams(GWItemType.file, fileItem, filename, size, null, null, null, iparams.id, null, null, null, null);
                
            // The temporary directory is cleared only after addItem returns. If addItem throws,
            // the cleanup below is skipped and the outer catch runs.
            GWItem gwItem = this.content.addItem(newItemParams, uname, fname, overwrite, iinfo, false, false, true, greq);
                
            //Delete temp download folder
            downloader.cleanDirectory();
                
            //If item after adding file is not null. Can infer that 
            //it was successful and can update itemStatus to completed
            if (gwItem != null) {
            	// A relationship is created only when the item was stored and a relationship was
            	// supplied.
            	if (rel != null) {
            		this.content.createItemRelationship(gwItem, rel, relationshipType, originItemId, destinationItemId, greq);
            	}
                	
	            // The status becomes completed only after the item, and any relationship, were
	            // stored.
	            content.updateItemStatus(new GWItemStatus(iparams.id, GWItemStatusType.completed,  GWItemStatusType.completed.toString(), null, null));
	        	log.info(String.format(decodeString(1825, 9665), iparams.id, uname));
	        	messages.add(String.format(decodeString(1849, -20253), iparams.id));

	        	// The event records the stored item's id together with the completed status.
	        	// updateJobEvent writes both after the try block.
	        	if (gwJobEvent != null) {
	        		gwJobEvent.setItemId(gwItem.getId());
	        		gwJobEvent.setStatus(GWJobEvent.JobEventStatus.Completed);
	        	}
            }
            else {
	        	// A null item from addItem is treated as a failure: the status and event are
	        	// marked failed, but nothing is thrown.
	        	log.info(String.format(decodeString(1833, -31966), url, iparams.id, uname));
	        	messages.add(decodeString(1842, 11933));
            	// The failed status carries a fixed message, unlike the catch block below, which
            	// appends the exception message.
            	content.updateItemStatus(new GWItemStatus(iparams.id, GWItemStatusType.failed,  decodeString(1847, 20866), null, null));
                if (gwJobEvent != null) {
                	gwJobEvent.setStatus(GWJobEvent.JobEventStatus.Failed);
                }
            }
        } catch (Exception e) {
            // Every exception from the steps above lands here. The error is logged with the URL
            // stripped of its query, and the item status is marked failed with the exception
            // message appended.
            PortalLogger.debug(() -> e);
            PortalLogger.log(Level.SEVERE,
                GWLogCode.FAILED_TO_ADD_ITEM_FROM_URL.paramsSupplier(iparams.id, GWUtil.getURLWithoutQueryParams(url), e.getLocalizedMessage()));

	            	log.info(String.format(decodeString(1845, -3493), iparams.id, uname, url, e.getMessage()), e);
	            	messages.add(decodeString(1839, 7017) + e.getMessage());
	            	// The status id is iparams.id, so a null iparams would throw again here and
	            	// escape the method.
	            	this.content.updateItemStatus(new GWItemStatus(iparams.id, GWItemStatusType.failed,  decodeString(1834, -9366) + e.getMessage(), null, null));
	            	
            //Update job event to failed if exception caught
            if (gwJobEvent != null) {
            	gwJobEvent.setStatus(GWJobEvent.JobEventStatus.Failed);
            }
        }
        
        // This runs after both the success path and the catch block. It stores the final event
        // state and the collected messages, then reads the event back and logs it as JSON.
        if (gwJobEvent != null) {
        	jobEventsManager.updateJobEvent(gwJobEvent);
        	jobEventsManager.addMessagesToJobEvent(jobId, messages);
        	// The event is looked up by its account id and job id. getJobEvent is expected to
        	// return the event registered earlier, because its result is used without a null
        	// check.
        	GWJobEvent testJobEvent = jobEventsManager.getJobEvent(gwJobEvent.getAccountId(), jobId);
        	log.info(testJobEvent.toJson().toString());
        }
    }
    
    /**
     * Limits are in megabytes. Non-positive sizes, meaning empty or unknown lengths, pass
     * unchecked. On portal installs a positive per-account setting replaces maxFilesizeAllowed.
     * With a setting of 200, 150 MB passes and 250 MB throws. With no settings, or a setting of 0,
     * the 1024 MB default applies.
     */
    protected void checkDownloadSizeLimits(String accountId, long fileLengthMB) throws Exception {
    	
    	if (fileLengthMB <= 0) {
    		return;
    	}
    	
        if (GWUtil.isPortal()) {
        	long accountSizeLimit = -1;
	        // Missing settings leave the limit at -1. A missing key reads as 0. Either way the
	        // limit is non-positive, so the second condition below applies the instance maximum.
	        JSONObject settingsJson = accounts.getAccountSettings(accountId);
	        if (settingsJson != null) {
	        	accountSizeLimit = settingsJson.optLong(decodeString(1837, -23061), 0);
	        }
		        
          if ((accountSizeLimit > 0 && fileLengthMB > accountSizeLimit) || 
            	(accountSizeLimit <= 0 && fileLengthMB > maxFilesizeAllowed)) {
                throw new Exception(decodeString(1826, 26922));
            }
        }
        else if (fileLengthMB > maxFilesizeAllowed) {
            	throw new Exception(decodeString(1852, -8309));
        }
    }
    
    /**
     * Asynchronous call to add content from a url string.
     */
    public void downloadAndAddItemAsync(final String requestReferer, final String uname, final String fname,
    		final String fileName, final boolean overwrite,
            final GWItemParams iparams, final GWItemInfo iinfo, final String dataUrl,
            final GWRelationship rel, final String relationshipType, final String originItemId, final String destinationItemId, final GWRequest greq) {
    	
        // Each call starts a new thread and returns at once without joining it. Results are
        // reported only through the item status and job event that downloadAndAddItem writes.
        Thread thread = new Thread(() -> {
                downloadAndAddItem(requestReferer, uname, fname, fileName, overwrite, iparams, iinfo, dataUrl, rel, relationshipType, originItemId, destinationItemId, greq);
            });

        thread.start();
    }
    
    /**
     * Gets the query string parameters from a url string
     */
    public static Map<String, String> getQueryStringMap(String query) {
    	// The string is split into parameters, and each parameter into a name and a value. Names
    	// are lower-cased before storing, so lookups must use lower-case keys. A repeated name
    	// keeps the last value.
    	String[] params = query.split("");
    	Map<String, String> map = new HashMap<String, String>();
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
     * Static fields initialise in textual order. The static block above has already filled
     * encodedStrings and decodedStrings, so decodeString can run here.
     */
    private static String utilityUrlRegex = decodeString(1824, 25651);
    /**
     * The compiled pattern is shared by all callers of isUtilityUrl. Pattern instances can be used
     * from several threads.
     */
    private static final Pattern utilityUrlPattern = Pattern.compile(utilityUrlRegex);
    
    /**
     * Resolves a utility url to the request url of its configured proxy access.
     * @param url
     * @return the resolved url, or null if it cannot be resolved
     */
    private String resolveUtilityUrl(String url) {
    	// Anything empty, or not matching the utility pattern, returns null, which tells the
    	// caller to keep its URL.
    	if (GWUtil.isEmpty(url) || !isUtilityUrl(url)) {
    		return null;
    	}
    	
    	String referenceName = null;
    	String referenceUrl = null;
    	String referenceReserve = null;
    	
    	// Two markers bound the reference name. Both must be present, or the method returns null.
    	int referenceNameIdx = url.indexOf(decodeString(1855, -22868));
    	int referenceUrlIdx = url.indexOf(decodeString(1838, 11172));
    	// The position of the third separator, when positive, splits the rest of the URL into a
    	// reserve part and a reference URL.
    	int referenceReserveIdx = url.indexOf("");
    	
    	if (referenceNameIdx != -1 && referenceUrlIdx != -1) {
    		if (referenceNameIdx != -1 && referenceUrlIdx != -1) {
    			// The name runs from just past the first marker up to the start of the second
    			// marker.
    			referenceName = url.substring(referenceNameIdx + decodeString(1828, -13260).length(), referenceUrlIdx);
    		}
    	} else {
    		return null;
    	}
    	
		// Names with no configured proxy access return null, leaving the URL unchanged.
		GWProxyAccess access = serviceProxyManager.getProxyAccess(referenceName);
		if (access == null) {
			return null;
		}
		
		// With a third separator, the reserve part lies between the second marker and that
		// separator, and the reference URL is everything after it. Without one, the reserve part
		// runs to the end and the reference URL stays null.
		if (referenceReserveIdx > 0) {
			referenceReserve = url.substring(referenceUrlIdx+1, referenceReserveIdx);
			referenceUrl = url.substring(referenceReserveIdx+1);
		} else {
			referenceReserve = url.substring(referenceUrlIdx+1);
		}
		
		// The proxy access builds the request parameters from the two parts. Only the request URL
		// of the result is returned.
		GWProxyParams params = access.toServerProxyParams(referenceReserve, referenceUrl);
		if (params == null) {
			return null;
		}
		
		return params.getRequestUrl();
    }
    
    /**
     * Reduces a file name to its last path element so that it names an entry of the download folder
     */
    private static String toBaseFilename(String filename) throws Exception {
        // Empty or null names are returned unchanged. The caller then passes them on to the
        // downloader as they are.
        if (GWUtil.isEmpty(filename)) {
            return filename;
        }
        // File.getName keeps only the last path element. For example, "a/b/report.csv" becomes
        // "report.csv", and "../" becomes "..", which is rejected below.
        String name = new File(filename).getName();
        if (GWUtil.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            throw new Exception("Invalid file name: " + filename);
        }
        return name;
    }
    
    public static boolean isUtilityUrl(String url) {
    	// The whole lower-cased URL must match the pattern. matches() requires a full match, not
    	// just a matching substring.
    	String normalizedUrl = StringUtil.normalize(url, StringUtil.LOWER);
    	if (utilityUrlPattern.matcher(normalizedUrl).matches()) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Sets the chunk size for websource file download
     */
    public void setFileChunkSize(int fileChunkSize) {
        // Non-positive values are ignored and the previous size stays. The value is in kilobytes,
        // so 512 gives 524,288 bytes.
        if (fileChunkSize > 0) {
            this.fileChunkSize = fileChunkSize * 1024;
        }
    }

    /**
     * Sets the max file size allowed for upload
     */
    public void setMaxFilesizeAllowed(int maxFilesizeAllowed) {
        // Non-positive values are ignored. The limit is in megabytes and is compared with
        // whole-megabyte sizes.
        if (maxFilesizeAllowed > 0) {
            this.maxFilesizeAllowed = maxFilesizeAllowed;
        }
    }

    /**
     * Sets the max file size allowed for upload when byte ranges not returned
     */
    public void setMaxFilesizeAllowedWithoutRanges(int maxFilesizeAllowedWithoutRanges) {
        // Non-positive values are ignored. The limit is in megabytes and is used both to reject
        // and to choose a single-request download.
        if (maxFilesizeAllowedWithoutRanges > 0) {
        	this.maxFilesizeAllowedWithoutRanges = maxFilesizeAllowedWithoutRanges;
        }
    }

    /**
     * Sets the temporary location to download content from url
     */
    public void setDownloadFolder(String downloadFolder) {
        // The folder is stored as an absolute path. The download method appends the user name and
        // URL hash to it directly.
        this.downloadFolder = new File(downloadFolder).getAbsolutePath();
    }

	/**
	 * Sets the content repository
	 */
	public void setContent(GWContent content) {
		this.content = content;
	}

    public void setTrustManager(GWTrustManager trustManager) {
        this.trustManager = trustManager;
    }

    public void setUrlValidator(UrlValidator urlValidator) {
        this.urlValidator = urlValidator;
    }

    /**
     * Hook into the proxy to have access to configured rest endpoints
     */
    public void setServiceProxyManager(ServiceProxyManager serviceProxyManager) {
    	this.serviceProxyManager = serviceProxyManager;
    }
    
    /**
     * Hook into the environment to resolve private urls
     */
    public void setEnvironment(GWEnvironment environment) {
    	this.environment = environment;
    }
    
    public void setJobEventsManager(GWJobEventsManager jobEventsManager) {
    	this.jobEventsManager = jobEventsManager;
    }
    
    /**
     * Hook into the accounts for the account settings
     */
    public void setAccounts(GWAccounts accounts) {
    	this.accounts = accounts;
    }

    // Decodes an entry of the string table on first use and caches it
    private static String decodeString(int id, int seed) {
        // The XOR maps each id from 1824 to 1855 onto a slot from 0 to 31, matching the 32-entry
        // tables. For example, 1832 ^ 0x729 = 1 and 1824 ^ 0x729 = 9.
        int index = (id ^ 0x729) & 0xffff;
        // Each slot is decoded once and then served from the cache. A repeated decode of a slot
        // produces the same string, since decoding depends only on the table entry and the seed.
        if (decodedStrings[index] == null) {
            char[] chars = (encodedStrings[index] == null ? "" : encodedStrings[index]).toCharArray();
            int shift;
            // The low byte of the entry's first char picks a shift from a fixed 256-entry table.
            // An empty entry uses the case for 0.
            switch ((chars.length == 0 ? 0 : chars[0] & 0xff)) {
                case 0: shift = 218; break;
                case 1: shift = 215; break;
                case 2: shift = 211; break;
                case 3: shift = 54; break;
                case 4: shift = 122; break;
                case 5: shift = 191; break;
                case 6: shift = 101; break;
                case 7: shift = 242; break;
                case 8: shift = 153; break;
                case 9: shift = 182; break;
                case 10: shift = 234; break;
                case 11: shift = 40; break;
                case 12: shift = 9; break;
                case 13: shift = 123; break;
                case 14: shift = 95; break;
                case 15: shift = 237; break;
                case 16: shift = 181; break;
                case 17: shift = 80; break;
                case 18: shift = 32; break;
                case 19: shift = 240; break;
                case 20: shift = 119; break;
                case 21: shift = 170; break;
                case 22: shift = 125; break;
                case 23: shift = 220; break;
                case 24: shift = 164; break;
                case 25: shift = 71; break;
                case 26: shift = 99; break;
                case 27: shift = 76; break;
                case 28: shift = 93; break;
                case 29: shift = 59; break;
                case 30: shift = 231; break;
                case 31: shift = 28; break;
                case 32: shift = 194; break;
                case 33: shift = 107; break;
                case 34: shift = 85; break;
                case 35: shift = 226; break;
                case 36: shift = 255; break;
                case 37: shift = 8; break;
                case 38: shift = 21; break;
                case 39: shift = 208; break;
                case 40: shift = 209; break;
                case 41: shift = 236; break;
                case 42: shift = 195; break;
                case 43: shift = 177; break;
                case 44: shift = 217; break;
                case 45: shift = 86; break;
                case 46: shift = 166; break;
                case 47: shift = 30; break;
                case 48: shift = 147; break;
                case 49: shift = 156; break;
                case 50: shift = 223; break;
                case 51: shift = 229; break;
                case 52: shift = 115; break;
                case 53: shift = 68; break;
                case 54: shift = 113; break;
                case 55: shift = 67; break;
                case 56: shift = 15; break;
                case 57: shift = 48; break;
                case 58: shift = 43; break;
                case 59: shift = 105; break;
                case 60: shift = 96; break;
                case 61: shift = 158; break;
                case 62: shift = 87; break;
                case 63: shift = 4; break;
                case 64: shift = 179; break;
                case 65: shift = 219; break;
                case 66: shift = 140; break;
                case 67: shift = 200; break;
                case 68: shift = 65; break;
                case 69: shift = 41; break;
                case 70: shift = 72; break;
                case 71: shift = 252; break;
                case 72: shift = 241; break;
                case 73: shift = 141; break;
                case 74: shift = 63; break;
                case 75: shift = 247; break;
                case 76: shift = 49; break;
                case 77: shift = 97; break;
                case 78: shift = 155; break;
                case 79: shift = 26; break;
                case 80: shift = 142; break;
                case 81: shift = 230; break;
                case 82: shift = 111; break;
                case 83: shift = 199; break;
                case 84: shift = 186; break;
                case 85: shift = 238; break;
                case 86: shift = 134; break;
                case 87: shift = 204; break;
                case 88: shift = 138; break;
                case 89: shift = 66; break;
                case 90: shift = 47; break;
                case 91: shift = 117; break;
                case 92: shift = 16; break;
                case 93: shift = 131; break;
                case 94: shift = 45; break;
                case 95: shift = 109; break;
                case 96: shift = 224; break;
                case 97: shift = 2; break;
                case 98: shift = 235; break;
                case 99: shift = 70; break;
                case 100: shift = 192; break;
                case 101: shift = 221; break;
                case 102: shift = 225; break;
                case 103: shift = 214; break;
                case 104: shift = 46; break;
                case 105: shift = 73; break;
                case 106: shift = 60; break;
                case 107: shift = 5; break;
                case 108: shift = 253; break;
                case 109: shift = 249; break;
                case 110: shift = 228; break;
                case 111: shift = 189; break;
                case 112: shift = 74; break;
                case 113: shift = 210; break;
                case 114: shift = 180; break;
                case 115: shift = 18; break;
                case 116: shift = 90; break;
                case 117: shift = 37; break;
                case 118: shift = 1; break;
                case 119: shift = 36; break;
                case 120: shift = 39; break;
                case 121: shift = 139; break;
                case 122: shift = 114; break;
                case 123: shift = 12; break;
                case 124: shift = 13; break;
                case 125: shift = 128; break;
                case 126: shift = 233; break;
                case 127: shift = 202; break;
                case 128: shift = 190; break;
                case 129: shift = 198; break;
                case 130: shift = 176; break;
                case 131: shift = 136; break;
                case 132: shift = 75; break;
                case 133: shift = 55; break;
                case 134: shift = 50; break;
                case 135: shift = 78; break;
                case 136: shift = 151; break;
                case 137: shift = 34; break;
                case 138: shift = 250; break;
                case 139: shift = 152; break;
                case 140: shift = 149; break;
                case 141: shift = 62; break;
                case 142: shift = 162; break;
                case 143: shift = 38; break;
                case 144: shift = 108; break;
                case 145: shift = 61; break;
                case 146: shift = 213; break;
                case 147: shift = 106; break;
                case 148: shift = 251; break;
                case 149: shift = 196; break;
                case 150: shift = 184; break;
                case 151: shift = 121; break;
                case 152: shift = 14; break;
                case 153: shift = 171; break;
                case 154: shift = 144; break;
                case 155: shift = 7; break;
                case 156: shift = 124; break;
                case 157: shift = 127; break;
                case 158: shift = 222; break;
                case 159: shift = 102; break;
                case 160: shift = 187; break;
                case 161: shift = 206; break;
                case 162: shift = 83; break;
                case 163: shift = 27; break;
                case 164: shift = 203; break;
                case 165: shift = 52; break;
                case 166: shift = 116; break;
                case 167: shift = 143; break;
                case 168: shift = 207; break;
                case 169: shift = 216; break;
                case 170: shift = 244; break;
                case 171: shift = 104; break;
                case 172: shift = 212; break;
                case 173: shift = 130; break;
                case 174: shift = 82; break;
                case 175: shift = 201; break;
                case 176: shift = 146; break;
                case 177: shift = 193; break;
                case 178: shift = 64; break;
                case 179: shift = 20; break;
                case 180: shift = 188; break;
                case 181: shift = 135; break;
                case 182: shift = 17; break;
                case 183: shift = 169; break;
                case 184: shift = 22; break;
                case 185: shift = 31; break;
                case 186: shift = 112; break;
                case 187: shift = 132; break;
                case 188: shift = 103; break;
                case 189: shift = 137; break;
                case 190: shift = 56; break;
                case 191: shift = 161; break;
                case 192: shift = 163; break;
                case 193: shift = 24; break;
                case 194: shift = 77; break;
                case 195: shift = 254; break;
                case 196: shift = 53; break;
                case 197: shift = 172; break;
                case 198: shift = 58; break;
                case 199: shift = 248; break;
                case 200: shift = 183; break;
                case 201: shift = 118; break;
                case 202: shift = 3; break;
                case 203: shift = 167; break;
                case 204: shift = 0; break;
                case 205: shift = 173; break;
                case 206: shift = 94; break;
                case 207: shift = 239; break;
                case 208: shift = 159; break;
                case 209: shift = 178; break;
                case 210: shift = 145; break;
                case 211: shift = 246; break;
                case 212: shift = 133; break;
                case 213: shift = 100; break;
                case 214: shift = 19; break;
                case 215: shift = 98; break;
                case 216: shift = 88; break;
                case 217: shift = 42; break;
                case 218: shift = 23; break;
                case 219: shift = 227; break;
                case 220: shift = 185; break;
                case 221: shift = 129; break;
                case 222: shift = 81; break;
                case 223: shift = 243; break;
                case 224: shift = 89; break;
                case 225: shift = 6; break;
                case 226: shift = 120; break;
                case 227: shift = 91; break;
                case 228: shift = 57; break;
                case 229: shift = 11; break;
                case 230: shift = 69; break;
                case 231: shift = 25; break;
                case 232: shift = 110; break;
                case 233: shift = 33; break;
                case 234: shift = 10; break;
                case 235: shift = 148; break;
                case 236: shift = 205; break;
                case 237: shift = 51; break;
                case 238: shift = 79; break;
                case 239: shift = 175; break;
                case 240: shift = 29; break;
                case 241: shift = 35; break;
                case 242: shift = 126; break;
                case 243: shift = 232; break;
                case 244: shift = 44; break;
                case 245: shift = 197; break;
                case 246: shift = 174; break;
                case 247: shift = 245; break;
                case 248: shift = 84; break;
                case 249: shift = 160; break;
                case 250: shift = 157; break;
                case 251: shift = 150; break;
                case 252: shift = 168; break;
                case 253: shift = 92; break;
                case 254: shift = 154; break;
                default: shift = 165; break;
            }
            // The low byte of the seed minus the shift, wrapped into 0 to 255, keys the chars at
            // even positions. For seed 0x1234 and shift 0x10, evenKey is 0x24.
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The second byte of the seed minus the shift, wrapped the same way, keys the chars at
            // odd positions. For seed 0x1234 and shift 0x10, oddKey is 0x02.
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    // After each char, its key is rotated right by 3 bits within one byte, then
                    // XORed with the decoded char. Each output char therefore depends on every
                    // earlier char in the same even or odd position class.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // The interned result is cached in its slot. Later calls with any id that maps to the
            // same slot return it without decoding again.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
