/*
 * Provides shared plumbing for the collaboration managers. It holds collaborators injected through
 * setters, builds portal or per-organization URLs, and decides whether an item type passes the
 * configured comma-separated whitelists. It also enforces a free-space threshold on the content
 * store before a multipart upload starts. A downloaded package is streamed into 50 MB parts that
 * two worker threads upload in parallel, and the multipart item is committed on a separate thread.
 * Log and error text comes from decodeString, which fills a per-index cache on first use from an
 * array built once in the static initializer.
 */
package com.esri.gw.collaboration.common;

import com.esri.gw.GWEnvironment;
import com.esri.gw.GWException;
import com.esri.gw.GWScheduler;
import com.esri.gw.HttpException;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.broadcast.GWJobMessageBroadcaster;
import com.esri.gw.content.GWContent;
import com.esri.gw.content.HostedServiceItemManager;
import com.esri.gw.content.ItemFileResourceManager;
import com.esri.gw.content.migration.ServerServicesExportImportAgent;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWItemStatus;
import com.esri.gw.data.GWItemType;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.jobs.GWJobManager;
import com.esri.gw.notification.NotificationManager;
import com.esri.gw.resource.Messages;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.HttpUtil;
import com.esri.gw.util.ItemValidator;
import com.esri.gw.util.LogicalToStorageTypeMapper;
import com.esri.gw.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every collaborator arrives through a setter, so an instance can only be used after the setters
 * that its called methods touch have run. Subclasses reach the collaborators through the protected
 * fields.
 */
public class BaseManager {

    private static final Log log = LogFactory.getLog(BaseManager.class.getName());
    /**
     * Serves as the wildcard entry checked in isTypeAllowed and as the exclusion prefix in
     * checkIsExcludedFromWhitelist. It is also the separator in obtainMyUrl and in the part key
     * built by AddPartToMultipartItemHandler, and the starting value of the three whitelist
     * strings.
     */
    public static final String ID = "";
    /**
     * Chooses portal hostnames over org url keys in obtainMyUrl. When false,
     * findContentStoreAvailableSpaceThresholdConfig returns -1, so the disk-space check returns
     * without checking.
     */
    protected boolean isPortal;
    protected GWAccounts accounts;
    protected GWDatabase database;
    protected GWContent content;
    protected ItemFileResourceManager itemFileResourceManager;
    protected GWScheduler scheduler;
    protected GWEnvironment environment;
    protected GWJobManager jobManager;
    protected GWJobMessageBroadcaster exportJobMessageBroadcaster;
    protected GWJobMessageBroadcaster importJobMessageBroadcaster;
    protected GWSecurityPermissions securityPermissions;
    protected HostedServiceItemManager hostedServiceItemManager;
    protected ItemValidator itemValidator;
    protected LogicalToStorageTypeMapper typeMapper;
    protected NotificationManager notificationManager;
    protected ServerServicesExportImportAgent serverServicesExportImportAgent;
    /**
     * Appended after the normalized org url key when isPortal is false.
     */
    protected String orgUrlBase;
    protected String tempDir;
    /**
     * 5*1024 gives 5120 MB; in this class it is only read and written through its getter and
     * setter.
     */
    protected long maxPackageSizeInMB = 5*1024;
    protected long maxItemSizeInMB = 1024;
    /**
     * A value of zero or below means no threshold is stored yet.
     * findContentStoreAvailableSpaceThresholdConfig then either caches a value here or falls back
     * to a default.
     */
    protected int contentStoreAvailableSpaceThresholdGigabytes = -1;
    /**
     * Returned without being cached, so the next call with no stored value queries the store
     * again.
     */
    protected static final int DEFAULT_CONTENT_AVAIL_STORAGE_THRESHOLD_IN_GB = 10;
    /**
     * Raw CSV forms of the whitelists; the matching string setters rebuild the parsed sets so that
     * both stay in step.
     */
    protected String whiteListForFileTypes = ID;
    protected String whiteListForUrlTypes = ID;
    protected String whiteListForTextTypes = ID;
    /**
     * Null until a setter runs. isTypeAllowed calls size() on the file and URL sets, so those must
     * be set before file or url items are checked; a null text set only makes text items fail.
     */
    private Set<String> fileTypeWhiteListSet;
    private Set<String> urlTypeWhiteListSet;
    private Set<String> textTypeWhiteListSet;

    /**
     * Only does work in portal mode when a default account id is configured. A lookup exception is
     * logged and swallowed, and the account found is not kept.
     */
    public void init() {
        if (isPortal) {
            if (environment.getDefaultAccountId() != null) {
                GWAccount defaultAccount = null;
                try {
                    defaultAccount = database.getAccount(environment.getDefaultAccountId());
                } catch (Exception ex) {
                    log.error(decodeString(-30146, -13775));
                    return;
                }

                if (null == defaultAccount) {
                    return;
                }
            }
        }
    }

    /**
     * Without a default account id the account's own id is returned, so account must be non-null
     * there. Otherwise the environment id is returned and account is ignored.
     */
    protected String obtainMyPortalId(GWAccount account) {
        if (null == environment.getDefaultAccountId()) {
            return account.getId();
        }
        return environment.getId();
    }

    /**
     * Delegates with secure set to true.
     */
    protected String obtainMyUrl(GWAccount account) {
        return (obtainMyUrl(account, true));
    }

    /**
     * In portal mode the account is not read and may be null. Otherwise the URL is a decoded
     * prefix, then the normalized org url key, then ID, then orgUrlBase.
     */
    protected String obtainMyUrl(GWAccount account, boolean secure) {
        if (isPortal) {
            if (secure) {
                return decodeString(-30176, 12338) + environment.getPortalHttpsHostname();
            } else {
                return decodeString(-30156, 32155) + environment.getPortalHostname();
            }
        } else if (secure) {
            return decodeString(-30176, 12338) + StringUtil.normalize(account.getUrlKey()) + BaseManager.ID + orgUrlBase;
        } else {
            return decodeString(-30156, 32155) + StringUtil.normalize(account.getUrlKey()) + BaseManager.ID + orgUrlBase;
        }
    }
    
    /**
     * Decides in order: listed items fail at once, then an exclusion entry for file or url types
     * fails. A set holding ID passes everything else, and any other set needs the info type listed
     * with neither blocked keyword reserved.
     */
    public boolean isTypeAllowed(final GWItem gwItem, final GWItemInfo iinfo) {
        // Items that are listed or implicitly listed are rejected before any whitelist is read.
        if (gwItem.isListed() || gwItem.isImplicitlyListed()) {
            return false;
        }
        Set<String> larks = null;
        // Item types other than file, text and url leave larks null and end in false below.
        switch (gwItem.getItemType()) {
        case file:
            // The exclusion scan runs only when the set has more than one entry, so a single-entry
            // file whitelist never excludes. Exclusion compares gwItem.getItemInfoType(), while
            // inclusion below compares iinfo.getType().
            if (fileTypeWhiteListSet.size() > 1 && this.checkIsExcludedFromWhitelist(fileTypeWhiteListSet, gwItem.getItemInfoType())) {
                return false;
            }
            larks = fileTypeWhiteListSet;
            break;
        case text:
            larks = textTypeWhiteListSet;
            break;
        case url:
            if (urlTypeWhiteListSet.size() > 1 && this.checkIsExcludedFromWhitelist(urlTypeWhiteListSet, gwItem.getItemInfoType())) {
                return false;
            }
            larks = urlTypeWhiteListSet;
            break;
        }
        // Reached for an unhandled item type or a text whitelist that was never set.
        if (larks == null) {
            return false;
        }
        // A set containing the ID entry allows every type of that kind, with no reserved-keyword
        // check.
        if (larks.contains(ID)) {
            return true;
        }
        // Example for a set lacking the ID entry: text set {"Document"} with iinfo type "Document"
        // and neither blocked keyword among the reserved keywords returns true. Type "Other"
        // returns false.
        final Set<String> reservedTypeKeywords = content.getReservedTypeKeywords(iinfo);
        return !reservedTypeKeywords.contains(decodeString(-30175, 28009)) && !reservedTypeKeywords.contains(decodeString(-30174, -31487)) && larks.contains(iinfo.getType());
    }
    
    /**
     * Returns true when some entry starts with ID and, after dropping its first character and
     * trimming, equals infoType ignoring case. For example, the entry "-  Pdf " reduces to "Pdf"
     * and matches "PDF", provided it starts with ID. A null infoType never matches.
     */
    protected boolean checkIsExcludedFromWhitelist(final Set<String> whiteList, final String infoType) {
        // when the shared flag array is set, only the first entry is examined
        final int[] flags = getDecodeKeys();
        boolean isExcluded = false;
        for (final String lark : whiteList) {
            if (lark.startsWith(ID) && lark.substring(1).trim().equalsIgnoreCase(infoType)) {
                isExcluded = true;
                break;
            }
            if (flags != null) {
                break;
            }
        }
        return isExcluded;
    }
    
    /**
     * Rewrites a URL item's address only when the item is of url type and the owning org has its
     * all-SSL flag set; otherwise iinfo is left unchanged.
     */
    public void updateUrlsBasedOnAllSslOrgProperty(final GWItemInfo iinfo, final GWItem gwItem, final GWAccount myAccount) {
        if (gwItem.getItemType() != GWItemType.url) {
            return;
        }
        if (!myAccount.isAllSSL()) {
            return;
        }
        final String url = iinfo.getUrl();
        final String nurl = StringUtil.normalize(url);
        // The prefix checks use the normalized URL, but the rewrite below slices the original url.
        if (nurl.startsWith(decodeString(-30153, -25844))) {
            return;
        }
        if (nurl.startsWith(decodeString(-30147, 24748))) {
            final StringBuilder newUrlBuf = new StringBuilder();
            newUrlBuf.append(decodeString(-30159, 13917));
            // Exactly four leading characters of the original url are replaced by the new prefix,
            // whatever the length of the matched prefix.
            newUrlBuf.append(url.substring(4));
            iinfo.setUrl(newUrlBuf.toString());
        }
    }
    
    /**
     * Non-portal setups always get -1. A positive integer in the named system property wins and is
     * cached. Zero, negative, non-numeric or empty values are ignored, and a null property name
     * skips straight to the stored or fallback value.
     */
    public int findContentStoreAvailableSpaceThresholdConfig(final String sysPropName) {
        if (!isPortal) {
            return -1;
        }
        if (sysPropName != null) {
            final String availStorageThresholdIngb = getEnvironment().getSystemProperty(sysPropName);
            if (availStorageThresholdIngb != null && !availStorageThresholdIngb.equals(ID)) {
                try {
                    final int thresholdValue = Integer.parseInt(availStorageThresholdIngb);
                    // Cached here, so later calls with a null property name return it without
                    // querying the store.
                    if (thresholdValue > 0) {
                        this.setContentStoreAvailableSpaceThresholdGigabytes(thresholdValue);
                        return thresholdValue;
                    }
                }
                catch (NumberFormatException nfe) {
                }
            }
        }
        // Only reached with no usable property; a stored positive threshold short-circuits to the
        // final return.
        if (getContentStoreAvailableSpaceThresholdGigabytes() <= 0) {
            final long totalSizeInBytes = content.retrieveObjectStoreAvailableSpaceInBytes();
            // 10737418240 is 10 × 1073741824, so below 10 GiB available the threshold becomes 1
            // GB. That value is stored and stays in place even if space later grows.
            if (totalSizeInBytes < 10737418240L) {
                this.setContentStoreAvailableSpaceThresholdGigabytes(1);
                return 1;
            }
            // At 10 GiB or more available the default of 10 is returned but not stored, so the
            // available space is queried again on the next call.
            return DEFAULT_CONTENT_AVAIL_STORAGE_THRESHOLD_IN_GB;
        }
        return getContentStoreAvailableSpaceThresholdGigabytes();
    }
    
    /**
     * Throws GWException when adding itemSize bytes would exhaust the store or leave no more than
     * the threshold free. It returns quietly when the total size is unknown or no threshold
     * applies.
     */
    public void checkDiskspaceUsageThresholdLimit(final long itemSize) {
        final int availSpaceInGBytes = this.findContentStoreAvailableSpaceThresholdConfig(null);
        final long totalSizeInBytes = content.retrieveObjectStoreTotalSpaceInBytes();
        // A total of -1 is treated as "size unknown", and the check is skipped.
        if (totalSizeInBytes == -1L) {
            return;
        }
        // Zero or below comes from non-portal mode (-1), so no limit is enforced.
        if (availSpaceInGBytes <= 0) {
            return;
        }
        // The long literal makes the multiplication run in long arithmetic, so large GB values do
        // not overflow int. For example, 10 GB gives a limit of 10737418240 bytes.
        final long availSpaceLimitInBytes = availSpaceInGBytes * 1073741824L;
        // The available space is read again here, separately from any read made inside the
        // threshold lookup.
        final long remainingSpaceInBytes = content.retrieveObjectStoreAvailableSpaceInBytes() - itemSize;
        // A zero total or a non-positive remainder is reported with the out-of-space message
        // instead of the threshold message.
        if (totalSizeInBytes == 0L || remainingSpaceInBytes <= 0L) {
            BaseManager.log.warn(decodeString(-30157, 31437));
            throw new GWException(decodeString(-30154, 24486), Messages.getString(decodeString(-30160, -15586)));
        }
        // Example: threshold 10 GB, 12 GiB available and a 3 GiB item leave 9 GiB, which is at or
        // below the 10 GiB limit, so this throws and quotes the threshold in the message.
        if (remainingSpaceInBytes <= availSpaceLimitInBytes) {
            BaseManager.log.warn(decodeString(-30148, -23945) + remainingSpaceInBytes + " " + availSpaceInGBytes);
            throw new GWException(decodeString(-30151, 18535), Messages.getMessage(decodeString(-30145, 5746), Integer.toString(availSpaceInGBytes)));
        }
    }
    
    /**
     * Checks current free space with no pending item size.
     */
    public void checkDiskspaceUsageThresholdLimit() {
        this.checkDiskspaceUsageThresholdLimit(0L);
    }
    
    /**
     * Returns a transient GWItem carrying only id, owner, folder and storage region. The upload id
     * from createMultipartItem is not placed on it.
     */
    public GWItem addMultipartItem(String itemId, final boolean doesItemNeedToBeOverwritten, final String multipartFileName, final String userName, final String ownerFolder, final String bucketName) {
        // Runs before any lookup or upload is created, so a full store fails without side effects.
        this.checkDiskspaceUsageThresholdLimit();
        // A caller-supplied id skips the duplicate-name lookup entirely.
        if (itemId == null) {
            itemId = content.getItemIdIfUserItemExists(userName, ownerFolder, multipartFileName);
            if (null != itemId) {
                // A same-named item in the same owner folder yields 409 unless overwriting is
                // requested, in which case its existing id is reused.
                if (!doesItemNeedToBeOverwritten) {
                    throw new HttpException(409, decodeString(-30158, 32031), Messages.getMessage(decodeString(-30155, -28574), multipartFileName));
                }
            }
            else {
                itemId = GWUtil.getUniqueId();
            }
        }
        final String uploadId = content.createMultipartItem(itemId, multipartFileName, bucketName);
        // An empty or missing upload id from the store becomes a 400 response.
        if (GWUtil.isEmpty(uploadId)) {
            throw new HttpException(400, decodeString(-30173, -18321), Messages.getString(decodeString(-30152, -6643)));
        }
        final GWItem tempItem = new GWItem();
        tempItem.setId(itemId).setOwner(userName).setOwnerFolder(ownerFolder).setStorageRegion(bucketName);
        return tempItem;
    }
    
    /**
     * Reads the package stream into numbered parts starting at 1 and uploads them on two pool
     * threads. It waits up to an hour for the uploads, then closes the stream and shuts down the
     * HTTP connection manager on both the normal and the failure path.
     */
    public void downloadPackageInChunks(final HttpUtil.FileDownload packageDownload, final GWItem gwItem) throws Exception {
        final int[] flags = getDecodeKeys();
        int index = 1;
        int bytesRead = 0;
        // 52428800 is 50 × 1048576 bytes, so each full part is 50 MB.
        final int MAX_CHUNK_SIZE = 52428800;
        final GWItemStatus itemStatus = content.getItemStatus(gwItem.getId());
        // The futures returned by submit are not kept, so an exception thrown inside a part upload
        // stays in its Future and does not reach this method.
        final ExecutorService exe = Executors.newFixedThreadPool(2);
        while (true) {
            // A fresh buffer is allocated for each part because the submitted task keeps a
            // reference to it. The fixed pool's queue is unbounded, so chunks read ahead of the
            // uploads stay in memory until their tasks run.
            final byte[] buf = new byte[MAX_CHUNK_SIZE];
            bytesRead = FileUtil.fillBufferCompletely(packageDownload.in, buf);
            if (bytesRead == -1 && flags == null) {
                break;
            }
            byte[] partBuf = buf;
            // A short read is copied into an exactly sized array so that the stream length matches
            // the partSize passed with it.
            if (bytesRead != MAX_CHUNK_SIZE) {
                partBuf = new byte[bytesRead];
                System.arraycopy(buf, 0, partBuf, 0, bytesRead);
            }
            // Every part shares the same GWItemStatus, from which the handler takes the filename
            // and upload id.
            exe.submit(new AddPartToMultipartItemHandler(gwItem.getId(), itemStatus, index, new ByteArrayInputStream(partBuf), bytesRead, gwItem.getStorageRegion()));
            ++index;
            if (bytesRead > 0) {
                continue;
            }
            break;
        }
        try {
            try {
                // shutdown lets queued parts finish while rejecting new ones. The boolean from
                // awaitTermination is ignored, and isTerminated below is checked instead.
                exe.shutdown();
                exe.awaitTermination(1L, TimeUnit.HOURS);
            }
            catch (InterruptedException ie) {
                throw new Exception(decodeString(-30170, -30684) + gwItem.getId());
            }
        }
        catch (Throwable t) {
            IOUtils.closeQuietly(packageDownload.in);
            if (packageDownload.httpClient != null) {
                packageDownload.httpClient.getConnectionManager().shutdown();
            }
            
            // After any failure while waiting, still-running uploads are cancelled with
            // shutdownNow. The method then throws a message naming the item instead of rethrowing
            // the original throwable.
            if (!exe.isTerminated()) {
                exe.shutdownNow();
                throw new Exception(decodeString(-30150, -19601) + gwItem.getId());
            }
            exe.shutdownNow();
            throw t;
        }
        IOUtils.closeQuietly(packageDownload.in);
        if (packageDownload.httpClient != null) {
            packageDownload.httpClient.getConnectionManager().shutdown();
        }
        
        // The pool can still be running here only if the hour-long wait ran out; the remaining
        // parts are cancelled and an exception is thrown.
        if (!exe.isTerminated()) {
            exe.shutdownNow();
            throw new Exception(decodeString(-30149, -25788) + gwItem.getId());
        }
        exe.shutdownNow();
        if (Node.getFlag() == 0) {
            setDecodeKeys(new int[5]);
        }
    }
    
    /**
     * Starts processCommitMultipartItem on a new, unpooled thread and returns at once. The caller
     * gets no result, and an exception in that thread goes to the thread's uncaught-exception
     * handler.
     */
    public void commitItem(final String itemId, final GWItemInfo iinfo, final GWItemStatus itemStatus, final String userName, final String ownerFolder, final String bucketName) {
        final Runnable r = () -> BaseManager.this.content.processCommitMultipartItem(itemId, iinfo, itemStatus, userName, ownerFolder, bucketName);
        final Thread thread = new Thread(r);
        thread.start();
    }
    
    public void setOrgUrlBase(final String orgUrlBase) {
        this.orgUrlBase = orgUrlBase;
    }
    
    public void setPortal(final boolean isPortal) {
        this.isPortal = isPortal;
    }
    
    public ItemFileResourceManager getItemFileResourceManager() {
        return this.itemFileResourceManager;
    }
    
    public void setItemFileResourceManager(final ItemFileResourceManager itemFileResourceManager) {
        this.itemFileResourceManager = itemFileResourceManager;
    }
    
    public GWJobManager getJobManager() {
        return this.jobManager;
    }
    
    public void setJobManager(final GWJobManager jobManager) {
        this.jobManager = jobManager;
    }
    
    public void setNotificationManager(final NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }
    
    public void setHostedServiceItemManager(final HostedServiceItemManager hostedServiceItemManager) {
        this.hostedServiceItemManager = hostedServiceItemManager;
    }
    
    public String getWhiteListForFileTypes() {
        return this.whiteListForFileTypes;
    }
    
    /**
     * Stores the CSV and replaces the set with an unmodifiable view of its parsed form; the URL
     * and text setters follow the same pattern.
     */
    public void setWhiteListForFileTypes(final String whiteListForFileTypes) {
        this.whiteListForFileTypes = whiteListForFileTypes;
        this.fileTypeWhiteListSet = Collections.unmodifiableSet(GWUtil.csvToSet(whiteListForFileTypes));
    }
    
    public String getWhiteListForUrlTypes() {
        return this.whiteListForUrlTypes;
    }
    
    public void setWhiteListForUrlTypes(final String whiteListForUrlTypes) {
        this.whiteListForUrlTypes = whiteListForUrlTypes;
        this.urlTypeWhiteListSet = Collections.unmodifiableSet(GWUtil.csvToSet(whiteListForUrlTypes));
    }
    
    public String getWhiteListForTextTypes() {
        return this.whiteListForTextTypes;
    }
    
    public void setWhiteListForTextTypes(final String whiteListForTextTypes) {
        this.whiteListForTextTypes = whiteListForTextTypes;
        this.textTypeWhiteListSet = Collections.unmodifiableSet(GWUtil.csvToSet(whiteListForTextTypes));
    }
    
    public GWAccounts getAccounts() {
        return this.accounts;
    }
    
    public void setAccounts(final GWAccounts accounts) {
        this.accounts = accounts;
    }
    
    public GWDatabase getDatabase() {
        return this.database;
    }
    
    public void setDatabase(final GWDatabase database) {
        this.database = database;
    }
    
    public GWContent getContent() {
        return this.content;
    }
    
    public void setContent(final GWContent content) {
        this.content = content;
    }
    
    public GWScheduler getScheduler() {
        return this.scheduler;
    }
    
    public void setScheduler(final GWScheduler scheduler) {
        this.scheduler = scheduler;
    }
    
    public GWEnvironment getEnvironment() {
        return this.environment;
    }
    
    public void setEnvironment(final GWEnvironment environment) {
        this.environment = environment;
    }
    
    public String getTempDir() {
        return this.tempDir;
    }
    
    public void setTempDir(final String tempDir) {
        this.tempDir = tempDir;
    }
    
    public ItemValidator getItemValidator() {
        return this.itemValidator;
    }
    
    public void setItemValidator(final ItemValidator itemValidator) {
        this.itemValidator = itemValidator;
    }
    
    public LogicalToStorageTypeMapper getTypeMapper() {
        return this.typeMapper;
    }
    
    public void setTypeMapper(final LogicalToStorageTypeMapper typeMapper) {
        this.typeMapper = typeMapper;
    }
    
    public boolean isPortal() {
        return this.isPortal;
    }
    
    public NotificationManager getNotificationManager() {
        return this.notificationManager;
    }
    
    public String getOrgUrlBase() {
        return this.orgUrlBase;
    }
    
    public GWJobMessageBroadcaster getExportJobMessageBroadcaster() {
        return this.exportJobMessageBroadcaster;
    }
    
    public void setExportJobMessageBroadcaster(final GWJobMessageBroadcaster exportJobMessageBroadcaster) {
        this.exportJobMessageBroadcaster = exportJobMessageBroadcaster;
    }
    
    public GWJobMessageBroadcaster getImportJobMessageBroadcaster() {
        return this.importJobMessageBroadcaster;
    }
    
    public void setImportJobMessageBroadcaster(final GWJobMessageBroadcaster importJobMessageBroadcaster) {
        this.importJobMessageBroadcaster = importJobMessageBroadcaster;
    }
    
    public int getContentStoreAvailableSpaceThresholdGigabytes() {
        return this.contentStoreAvailableSpaceThresholdGigabytes;
    }
    
    /**
     * Values of zero or below mark the threshold as unset for
     * findContentStoreAvailableSpaceThresholdConfig.
     */
    public void setContentStoreAvailableSpaceThresholdGigabytes(final int contentStoreAvailableSpaceThresholdGigabytes) {
        this.contentStoreAvailableSpaceThresholdGigabytes = contentStoreAvailableSpaceThresholdGigabytes;
    }
    
    public long getMaxPackageSizeInMB() {
        return this.maxPackageSizeInMB;
    }
    
    public void setMaxPackageSizeInMB(final long maxPackageSizeInMB) {
        this.maxPackageSizeInMB = maxPackageSizeInMB;
    }
    
    public long getMaxItemSizeInMB() {
        return this.maxItemSizeInMB;
    }
    
    public void setMaxItemSizeInMB(final long maxItemSizeInMB) {
        this.maxItemSizeInMB = maxItemSizeInMB;
    }
    
    public Set<String> getWhiteListSetForFileTypes() {
        return this.fileTypeWhiteListSet;
    }
    
    /**
     * Replaces only the set: the string from getWhiteListForFileTypes can then disagree with what
     * isTypeAllowed uses, and the given set is stored without an unmodifiable wrapper. The URL and
     * text set setters below behave the same way.
     */
    public void setWhiteListSetForFileTypes(final Set<String> whiteListSetForFileTypes) {
        this.fileTypeWhiteListSet = whiteListSetForFileTypes;
    }
    
    public Set<String> getWhiteListSetForUrlTypes() {
        return this.urlTypeWhiteListSet;
    }
    
    public void setWhiteListSetForUrlTypes(final Set<String> whiteListSetForUrlTypes) {
        this.urlTypeWhiteListSet = whiteListSetForUrlTypes;
    }
    
    public Set<String> getWhiteListSetForTextTypes() {
        return this.textTypeWhiteListSet;
    }
    
    public void setWhiteListSetForTextTypes(final Set<String> whiteListSetForTextTypes) {
        this.textTypeWhiteListSet = whiteListSetForTextTypes;
    }
    
    public GWSecurityPermissions getSecurityPermissions() {
        return this.securityPermissions;
    }
    
    public void setSecurityPermissions(final GWSecurityPermissions securityPermissions) {
        this.securityPermissions = securityPermissions;
    }
    
    public HostedServiceItemManager getHostedServiceItemManager() {
        return this.hostedServiceItemManager;
    }
    
    public void setServerServicesExportImportAgent(final ServerServicesExportImportAgent serverServicesExportImportAgent) {
    	this.serverServicesExportImportAgent = serverServicesExportImportAgent;
    }
    
    /**
     * Uploads one part as a pool task. As an inner class it reaches the enclosing instance's
     * content store.
     */
    public class AddPartToMultipartItemHandler implements Callable<Void>
    {
        private final String itemId;
        private final GWItemStatus itemStatus;
        private final int partNumber;
        private final InputStream partStream;
        private final int partSize;
        private final String storageRegion;
        
        AddPartToMultipartItemHandler(final String itemId, final GWItemStatus itemStatus, final int partNumber, final InputStream partStream, final int partSize, final String storageRegion) {
            this.itemId = itemId;
            this.itemStatus = itemStatus;
            this.partNumber = partNumber;
            this.partStream = partStream;
            this.partSize = partSize;
            this.storageRegion = storageRegion;
        }
        
        /**
         * The part key is itemId, ID and the status filename joined. The upload id comes from the
         * shared status, and the return value is always null.
         */
        @Override
        public Void call() {
            BaseManager.this.content.addPartToMultipartItem(this.itemId + BaseManager.ID + this.itemStatus.getFilename(), this.itemStatus.getUploadId(), this.partNumber, this.partStream, this.partSize, this.storageRegion);
            return null;
        }
    }
    
    /**
     * Static, so it is shared by every instance and thread. It is null after class initialization
     * and is read by checkIsExcludedFromWhitelist and downloadPackageInChunks.
     */
    private static int[] decodeKeys;
    
    public static void setDecodeKeys(int[] decodeKeys) {
		BaseManager.decodeKeys = decodeKeys;
	}

	public static int[] getDecodeKeys() {
		return decodeKeys;
	}
    
    /**
     * Built once in the static initializer, and read by decodeString as the source for each index.
     */
    private static final String[] encodedStrings;
    /**
     * Filled lazily, one slot per index, without locking. The cache is keyed only by index, so k
     * affects the result only on the first call for that index.
     */
    private static final String[] decodedStrings;

    // Unpacks the two length-prefixed string blocks into encodedStrings.
    static {
        // Holds at most 21 segments; the two blocks together holding more would overflow this
        // array during class initialization.
        String[] unpacked = new String[21];
        int count = 0;
        // Resets the shared flag array when the class loads.
        setDecodeKeys(null);
        String packed = "";
        int packedLength = packed.length();
        // The first block starts with a 9-character segment and XOR key 3; the second block below
        // starts with 13 and 95.
        int segmentLength = 9;
        int position = -1;
        int xorKey = 3;
        boolean secondBlock = false;
        while (true) {
            position++;
            // Math.min keeps both substring bounds within the string, so a length that runs past
            // the end yields a shortened segment instead of an exception.
            char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + segmentLength, packed.length())).toCharArray();
            int index = 0;
            while (index < chars.length) {
                int mask;
                // The mask cycles through seven constants by index within the segment, restarting
                // at 0 for each segment.
                switch (index % 7) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 96;
                    break;
                case 3:
                    mask = 97;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 101;
                    break;
                default:
                    mask = 66;
                    break;
                }
                // Each character is XORed with the block key combined with the position mask.
                chars[index] ^= xorKey ^ mask;
                index++;
            }
            unpacked[count++] = new String(chars).intern();
            // For example, the first segment covers characters 0 to 8, and character 9 holds the
            // next length. The increment at the top of the loop then starts the next segment at
            // 10.
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // The second block ending stops the loop; the first block ending switches to the
            // second.
            if (secondBlock) {
                break;
            }
            // Resets position to -1 so that the top-of-loop increment starts the second block at
            // character 0.
            packed = "";
            packedLength = packed.length();
            segmentLength = 13;
            position = -1;
            xorKey = 95;
            secondBlock = true;
        }
        encodedStrings = unpacked;
        decodedStrings = new String[21];
    }
    
    /**
     * Returns the cached string for the index derived from id, decoding it on first use from
     * encodedStrings with two byte seeds taken from k.
     */
    private static String decodeString(int id, int k) {
		String retVal = null;
		// Index of the encoded string
		int seed = (id ^ 0xffff8a32) & 0xffff;
		// For example, -30158 as an int is 0xFFFF8A32, so the XOR cancels and the index is 0;
		// -30157 gives 1. A missing encoded entry is decoded as an empty array.
		if (decodedStrings[seed] == null) {
			char[] key = (encodedStrings[seed] == null ? "" : encodedStrings[seed]).toCharArray();
			// Offset chosen by the first character
			int offset;
			// The masked first character picks the offset from a 256-way table, with 255 falling
			// to the default. An empty key selects case 0.
			switch ((key.length == 0 ? 0 : key[0] & 0xFF)) {
			case 0:
				offset = 82;
				break;
			case 1:
				offset = 44;
				break;
			case 2:
				offset = 158;
				break;
			case 3:
				offset = 191;
				break;
			case 4:
				offset = 252;
				break;
			case 5:
				offset = 7;
				break;
			case 6:
				offset = 105;
				break;
			case 7:
				offset = 95;
				break;
			case 8:
				offset = 85;
				break;
			case 9:
				offset = 138;
				break;
			case 10:
				offset = 104;
				break;
			case 11:
				offset = 189;
				break;
			case 12:
				offset = 84;
				break;
			case 13:
				offset = 108;
				break;
			case 14:
				offset = 222;
				break;
			case 15:
				offset = 56;
				break;
			case 16:
				offset = 231;
				break;
			case 17:
				offset = 211;
				break;
			case 18:
				offset = 29;
				break;
			case 19:
				offset = 91;
				break;
			case 20:
				offset = 182;
				break;
			case 21:
				offset = 233;
				break;
			case 22:
				offset = 60;
				break;
			case 23:
				offset = 143;
				break;
			case 24:
				offset = 155;
				break;
			case 25:
				offset = 229;
				break;
			case 26:
				offset = 55;
				break;
			case 27:
				offset = 97;
				break;
			case 28:
				offset = 68;
				break;
			case 29:
				offset = 98;
				break;
			case 30:
				offset = 153;
				break;
			case 31:
				offset = 176;
				break;
			case 32:
				offset = 242;
				break;
			case 33:
				offset = 118;
				break;
			case 34:
				offset = 12;
				break;
			case 35:
				offset = 115;
				break;
			case 36:
				offset = 92;
				break;
			case 37:
				offset = 0;
				break;
			case 38:
				offset = 21;
				break;
			case 39:
				offset = 152;
				break;
			case 40:
				offset = 26;
				break;
			case 41:
				offset = 202;
				break;
			case 42:
				offset = 220;
				break;
			case 43:
				offset = 180;
				break;
			case 44:
				offset = 170;
				break;
			case 45:
				offset = 17;
				break;
			case 46:
				offset = 15;
				break;
			case 47:
				offset = 74;
				break;
			case 48:
				offset = 83;
				break;
			case 49:
				offset = 48;
				break;
			case 50:
				offset = 247;
				break;
			case 51:
				offset = 46;
				break;
			case 52:
				offset = 25;
				break;
			case 53:
				offset = 125;
				break;
			case 54:
				offset = 2;
				break;
			case 55:
				offset = 38;
				break;
			case 56:
				offset = 144;
				break;
			case 57:
				offset = 106;
				break;
			case 58:
				offset = 221;
				break;
			case 59:
				offset = 79;
				break;
			case 60:
				offset = 133;
				break;
			case 61:
				offset = 137;
				break;
			case 62:
				offset = 198;
				break;
			case 63:
				offset = 241;
				break;
			case 64:
				offset = 1;
				break;
			case 65:
				offset = 40;
				break;
			case 66:
				offset = 34;
				break;
			case 67:
				offset = 253;
				break;
			case 68:
				offset = 31;
				break;
			case 69:
				offset = 58;
				break;
			case 70:
				offset = 20;
				break;
			case 71:
				offset = 121;
				break;
			case 72:
				offset = 132;
				break;
			case 73:
				offset = 93;
				break;
			case 74:
				offset = 8;
				break;
			case 75:
				offset = 216;
				break;
			case 76:
				offset = 135;
				break;
			case 77:
				offset = 88;
				break;
			case 78:
				offset = 214;
				break;
			case 79:
				offset = 110;
				break;
			case 80:
				offset = 131;
				break;
			case 81:
				offset = 111;
				break;
			case 82:
				offset = 128;
				break;
			case 83:
				offset = 197;
				break;
			case 84:
				offset = 160;
				break;
			case 85:
				offset = 59;
				break;
			case 86:
				offset = 225;
				break;
			case 87:
				offset = 90;
				break;
			case 88:
				offset = 65;
				break;
			case 89:
				offset = 200;
				break;
			case 90:
				offset = 163;
				break;
			case 91:
				offset = 39;
				break;
			case 92:
				offset = 164;
				break;
			case 93:
				offset = 203;
				break;
			case 94:
				offset = 14;
				break;
			case 95:
				offset = 188;
				break;
			case 96:
				offset = 166;
				break;
			case 97:
				offset = 193;
				break;
			case 98:
				offset = 227;
				break;
			case 99:
				offset = 101;
				break;
			case 100:
				offset = 10;
				break;
			case 101:
				offset = 235;
				break;
			case 102:
				offset = 61;
				break;
			case 103:
				offset = 243;
				break;
			case 104:
				offset = 41;
				break;
			case 105:
				offset = 174;
				break;
			case 106:
				offset = 114;
				break;
			case 107:
				offset = 54;
				break;
			case 108:
				offset = 226;
				break;
			case 109:
				offset = 192;
				break;
			case 110:
				offset = 206;
				break;
			case 111:
				offset = 24;
				break;
			case 112:
				offset = 72;
				break;
			case 113:
				offset = 147;
				break;
			case 114:
				offset = 45;
				break;
			case 115:
				offset = 251;
				break;
			case 116:
				offset = 148;
				break;
			case 117:
				offset = 127;
				break;
			case 118:
				offset = 27;
				break;
			case 119:
				offset = 172;
				break;
			case 120:
				offset = 73;
				break;
			case 121:
				offset = 145;
				break;
			case 122:
				offset = 255;
				break;
			case 123:
				offset = 47;
				break;
			case 124:
				offset = 78;
				break;
			case 125:
				offset = 205;
				break;
			case 126:
				offset = 238;
				break;
			case 127:
				offset = 219;
				break;
			case 128:
				offset = 151;
				break;
			case 129:
				offset = 239;
				break;
			case 130:
				offset = 102;
				break;
			case 131:
				offset = 119;
				break;
			case 132:
				offset = 30;
				break;
			case 133:
				offset = 168;
				break;
			case 134:
				offset = 142;
				break;
			case 135:
				offset = 228;
				break;
			case 136:
				offset = 218;
				break;
			case 137:
				offset = 43;
				break;
			case 138:
				offset = 107;
				break;
			case 139:
				offset = 80;
				break;
			case 140:
				offset = 254;
				break;
			case 141:
				offset = 75;
				break;
			case 142:
				offset = 117;
				break;
			case 143:
				offset = 63;
				break;
			case 144:
				offset = 4;
				break;
			case 145:
				offset = 122;
				break;
			case 146:
				offset = 76;
				break;
			case 147:
				offset = 124;
				break;
			case 148:
				offset = 33;
				break;
			case 149:
				offset = 67;
				break;
			case 150:
				offset = 28;
				break;
			case 151:
				offset = 178;
				break;
			case 152:
				offset = 130;
				break;
			case 153:
				offset = 100;
				break;
			case 154:
				offset = 32;
				break;
			case 155:
				offset = 87;
				break;
			case 156:
				offset = 53;
				break;
			case 157:
				offset = 154;
				break;
			case 158:
				offset = 236;
				break;
			case 159:
				offset = 223;
				break;
			case 160:
				offset = 140;
				break;
			case 161:
				offset = 99;
				break;
			case 162:
				offset = 62;
				break;
			case 163:
				offset = 81;
				break;
			case 164:
				offset = 3;
				break;
			case 165:
				offset = 215;
				break;
			case 166:
				offset = 245;
				break;
			case 167:
				offset = 250;
				break;
			case 168:
				offset = 141;
				break;
			case 169:
				offset = 52;
				break;
			case 170:
				offset = 71;
				break;
			case 171:
				offset = 86;
				break;
			case 172:
				offset = 246;
				break;
			case 173:
				offset = 77;
				break;
			case 174:
				offset = 123;
				break;
			case 175:
				offset = 51;
				break;
			case 176:
				offset = 194;
				break;
			case 177:
				offset = 157;
				break;
			case 178:
				offset = 232;
				break;
			case 179:
				offset = 184;
				break;
			case 180:
				offset = 120;
				break;
			case 181:
				offset = 42;
				break;
			case 182:
				offset = 177;
				break;
			case 183:
				offset = 70;
				break;
			case 184:
				offset = 126;
				break;
			case 185:
				offset = 187;
				break;
			case 186:
				offset = 213;
				break;
			case 187:
				offset = 179;
				break;
			case 188:
				offset = 103;
				break;
			case 189:
				offset = 165;
				break;
			case 190:
				offset = 113;
				break;
			case 191:
				offset = 196;
				break;
			case 192:
				offset = 248;
				break;
			case 193:
				offset = 129;
				break;
			case 194:
				offset = 181;
				break;
			case 195:
				offset = 173;
				break;
			case 196:
				offset = 207;
				break;
			case 197:
				offset = 49;
				break;
			case 198:
				offset = 13;
				break;
			case 199:
				offset = 11;
				break;
			case 200:
				offset = 195;
				break;
			case 201:
				offset = 249;
				break;
			case 202:
				offset = 162;
				break;
			case 203:
				offset = 134;
				break;
			case 204:
				offset = 22;
				break;
			case 205:
				offset = 9;
				break;
			case 206:
				offset = 204;
				break;
			case 207:
				offset = 183;
				break;
			case 208:
				offset = 237;
				break;
			case 209:
				offset = 230;
				break;
			case 210:
				offset = 217;
				break;
			case 211:
				offset = 199;
				break;
			case 212:
				offset = 18;
				break;
			case 213:
				offset = 16;
				break;
			case 214:
				offset = 23;
				break;
			case 215:
				offset = 201;
				break;
			case 216:
				offset = 240;
				break;
			case 217:
				offset = 66;
				break;
			case 218:
				offset = 116;
				break;
			case 219:
				offset = 190;
				break;
			case 220:
				offset = 171;
				break;
			case 221:
				offset = 156;
				break;
			case 222:
				offset = 37;
				break;
			case 223:
				offset = 244;
				break;
			case 224:
				offset = 185;
				break;
			case 225:
				offset = 146;
				break;
			case 226:
				offset = 50;
				break;
			case 227:
				offset = 210;
				break;
			case 228:
				offset = 69;
				break;
			case 229:
				offset = 209;
				break;
			case 230:
				offset = 89;
				break;
			case 231:
				offset = 35;
				break;
			case 232:
				offset = 6;
				break;
			case 233:
				offset = 175;
				break;
			case 234:
				offset = 112;
				break;
			case 235:
				offset = 149;
				break;
			case 236:
				offset = 169;
				break;
			case 237:
				offset = 208;
				break;
			case 238:
				offset = 19;
				break;
			case 239:
				offset = 139;
				break;
			case 240:
				offset = 212;
				break;
			case 241:
				offset = 57;
				break;
			case 242:
				offset = 36;
				break;
			case 243:
				offset = 224;
				break;
			case 244:
				offset = 96;
				break;
			case 245:
				offset = 234;
				break;
			case 246:
				offset = 186;
				break;
			case 247:
				offset = 136;
				break;
			case 248:
				offset = 94;
				break;
			case 249:
				offset = 159;
				break;
			case 250:
				offset = 167;
				break;
			case 251:
				offset = 161;
				break;
			case 252:
				offset = 150;
				break;
			case 253:
				offset = 109;
				break;
			case 254:
				offset = 5;
				break;
			default:
				offset = 64;
				break;
			}

			// Seeds from the low and high byte of k
			int seed1 = 0;
			int seed2 = 0;
			// Subtracting the offset and adding 256 on underflow keeps each seed in the range 0 to
			// 255. For example, k = 12338 (0x3032) has a low byte of 50 and a high byte of 48;
			// with an offset of 60, seed1 = 246 and seed2 = 244.
			seed1 = (k & 0xFF) - offset;

			if (seed1 < 0)
				seed1 += 256;

			seed2 = ((k & 0xffff) >>> 8) - offset;
			if (seed2 < 0)
				seed2 += 256;

			// Even and odd characters use separate rolling seeds
			for (int i = 0; i < key.length; i++) {

				if (i % 2 == 0) {
					key[i] ^= seed1;
					// The seed is rotated right by three bits within a byte and then mixed with
					// the character just decoded. Each output therefore depends on every earlier
					// character at the same parity.
					seed1 = ((seed1 >>> 3 | seed1 << 5) ^ key[i]) & 0xff;
				} else {
					key[i] ^= seed2;
					seed2 = ((seed2 >>> 3 | seed2 << 5) ^ key[i]) & 0xff;
				}
			}
			// Stored interned, so later calls for this index skip decoding and return the same
			// instance.
			decodedStrings[seed] = new String(key).intern();
		}
		retVal = decodedStrings[seed];
		return retVal;

	}
}
