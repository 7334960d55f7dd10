package com.esri.gw.livingatlascatalog;

import com.esri.gw.GWEnvironment;
import com.esri.gw.GWException;
import com.esri.gw.GWRequest;
import com.esri.gw.GWScheduler;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.async.messages.DownloadLAMessage;
import com.esri.gw.broadcast.GWJobMessageBroadcaster;
import com.esri.gw.collaboration.CollaborationManager;
import com.esri.gw.collaboration.common.ChecksumUtil;
import com.esri.gw.collaboration.common.FileUtil;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.content.GWContent;
import com.esri.gw.content.GWFileItem;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWContentStatus;
import com.esri.gw.data.GWExportPackageInfo;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWImportedPackageInfo;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.jobs.GWJob;
import com.esri.gw.jobs.GWJobManager;
import com.esri.gw.jobs.GWJobStatus;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.LogCode;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.notification.EmailManager;
import com.esri.gw.notification.NotificationManager;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.HttpUtil;
import com.esri.gw.util.UrlValidator;
import com.esri.gw.util.download.URLDownloader;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LivingAtlasCatalogManager {
	private static final Log LOGGER;
	protected boolean portal;
	protected GWAccounts accounts;
	protected GWDatabase database;
	protected GWContent content;
	protected GWEnvironment environment;
	protected String tempDir;
	protected GWJobManager jobManager;
	protected EmailManager emailManager;
	protected NotificationManager notificationManager;
	protected GWSecurityPermissions securityPermissions;
	protected GWCommunity community;
	protected GWTrustManager trustManager;
	protected UrlValidator urlValidator;
	protected GWJobMessageBroadcaster downloadLAPackageJobMessageBroadcaster;
	protected CollaborationManager collaborationManager;
	protected GWScheduler scheduler;
	private String groupId;
	private GWUser adminUser;

	private int chunkSize = URLDownloader.FILE_CHUNK_SIZE;
	private static int defaultMaxFilesizeAllowedWithoutRanges;
	protected int maxFilesizeAllowedWithoutRanges = defaultMaxFilesizeAllowedWithoutRanges;
	protected String downloadServerBaseUrl = decodeString(-30899, 18911);
	protected String LIVING_ATLAS_PACKAGE_DIR_JSON_FILE = decodeString(-30860, 9990);

	public static final String ARCGIS_ENTERPRISE_LIVING_ATLAS_ANALYSIS_GROUP_ID = "";
	public static final String ARCGIS_ENTERPRISE_LIVING_ATLAS_GROUP_ID = "";
	public static final String ARCGIS_ENTERPRISE_LIVING_ATLAS_MATURE_GROUP_ID = "";

	public static String LA_ITEM_SUMMARY;

	public static String LA_ITEM_TYPE;

	public static String LA_ITEM_TITLE;

	public void init()
	{
	}

	protected String downloadPackageDirectory(String fileToDownload)
	{
		Object folderInfoObj = null;
		try
		{
			String redirectedServerBaseUrl = resolveRedirects(downloadServerBaseUrl);
			try
			{
				downloadServerBaseUrl = redirectedServerBaseUrl.split(decodeString(-30875, 4172))[0];
				if (downloadServerBaseUrl.charAt(downloadServerBaseUrl.length() - 1) != '/')
				{
					downloadServerBaseUrl += "/";
				}
			}
			catch (Exception ex)
			{
				throw checked(ex);
			}
			PortalLogger.log(Level.INFO, GWLogCode.LIVING_ATLAS_REDIRECTED_URL.paramsSupplier(downloadServerBaseUrl));

			if (fileToDownload == null)
			{
				fileToDownload = LIVING_ATLAS_PACKAGE_DIR_JSON_FILE;
			}

			String url = downloadServerBaseUrl + fileToDownload;
			return HttpUtil.getFromURL(url, null, null);
		}
		catch (Exception ex)
		{
			throw new GWException(decodeString(-30850, 16708), ex);
		}
	}

	protected boolean isValidGroupId(String groupId)
	{
		try
		{
			if (database.getGroup(groupId) == null)
			{
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			throw new GWException(ex.getMessage());
		}
	}

	public void updateStatusOfStalledImports(String accountId)
	{
		try
		{
			int restartFlag = getRestartFlag();
			List<String> stalledImportsStatuses = new ArrayList<>();
			for (LivingAtlasCatalogInstallStatusType status : LivingAtlasCatalogInstallStatusType.values())
			{
				try
				{
					if (status.getValue().contains(decodeString(-30941, 15599)))
					{
						stalledImportsStatuses.add(status.getValue());
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				if (restartFlag != 0)
				{
					break;
				}
			}
			database.updateStatusOfStalledImports(accountId, stalledImportsStatuses, LivingAtlasCatalogInstallStatusType.IMPORT_INTERRUPTED_RETRY.getValue());
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	public void cleanupAndRemovePackageItemIdForStalledImports(String accountId, GWRequest greq)
	{
		try
		{
			int mode = getMode();
			List<GWImportedPackageInfo> importedPackageInfos = database.getImportedPackageInfosByStatus(accountId, LivingAtlasCatalogInstallStatusType.IMPORT_INTERRUPTED_RETRY.getValue());

			for (GWImportedPackageInfo importPackage : importedPackageInfos)
			{
				database.updateImportedPackageItemId(accountId, importPackage.getPackageId(), null);
				if (mode == 0)
				{
					break;
				}
			}

			for (GWImportedPackageInfo importPackage : importedPackageInfos)
			{
				String packageItemId = importPackage.getPackageItemId();
				if (packageItemId != null)
				{
					GWItem working = content.getItem(packageItemId);
					if (working != null)
					{
						try
						{
							boolean deleteSuccessful = content.deleteItem(working, greq);
							if (deleteSuccessful)
							{
								PortalLogger.debug(() -> decodeString(-30861, 11256) + packageItemId + decodeString(-30865, -10960));
							}
							if (!deleteSuccessful || mode == 0)
							{
								PortalLogger.debug(() -> decodeString(-30944, 16300) + packageItemId);
							}
						}
						catch (GWException ex)
						{
							throw checked(ex);
						}
					}
				}
				if (mode == 0)
				{
					break;
				}
			}
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	protected LivingAtlasDownloadPackageDirectory validatePackageDirectoryJson(String json)
	{
		int restartFlag = getRestartFlag();
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			LivingAtlasDownloadPackageDirectory result = LivingAtlasDownloadPackageDirectory.fromJson(jsonObject);
			Date updatedDate = result.getUpdatedDate();
			Date now = new Date();
			try
			{
				if (updatedDate.after(now))
				{
					throw new GWException(decodeString(-30895, 2263));
				}
			}
			catch (JSONException ex)
			{
				throw checked(ex);
			}

			for (GWExportPackageInfo packageInfo : result.getPackageInfoList())
			{
				try
				{
					if (packageInfo.getPackageId().isEmpty())
					{
						throw new GWException(decodeString(-30889, -14437));
					}
				}
				catch (JSONException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (packageInfo.getPackageName().isEmpty())
					{
						throw new GWException(decodeString(-30889, -14437));
					}
				}
				catch (JSONException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (packageInfo.getExporterVersion().isEmpty())
					{
						throw new GWException(decodeString(-30889, -14437));
					}
				}
				catch (JSONException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (packageInfo.getPackageSizeInBytes() < 0L)
					{
						throw new GWException(decodeString(-30889, -14437));
					}
				}
				catch (JSONException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (packageInfo.getRegion().isEmpty())
					{
						throw new GWException(decodeString(-30889, -14437));
					}
				}
				catch (JSONException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (packageInfo.getSourceGroup().isEmpty())
					{
						throw new GWException(decodeString(-30889, -14437));
					}
				}
				catch (JSONException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (packageInfo.getRelease().isEmpty())
					{
						throw new GWException(decodeString(-30889, -14437));
					}
				}
				catch (JSONException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (packageInfo.getPackageChecksum().isEmpty())
					{
						throw new GWException(decodeString(-30889, -14437));
					}
				}
				catch (JSONException ex)
				{
					throw checked(ex);
				}
				if (restartFlag != 0)
				{
					break;
				}
			}
			return result;
		}
		catch (JSONException ex)
		{
			throw new LivingAtlasPackageDirectoryException(ex);
		}
		catch (Exception ex)
		{
			throw new GWException(ex.getMessage());
		}
	}

	public GWExportPackageInfo getLatestExportPackageInfo(LivingAtlasDownloadPackageDirectory directory)
	{
		int restartFlag = getRestartFlag();
		List<GWExportPackageInfo> packageInfos = directory.getPackageInfoList();

		GWExportPackageInfo result = null;
		for (GWExportPackageInfo info : packageInfos)
		{
			if (result == null)
			{
				result = info;
			}
			else
			{
				Date infoExportDateTime = info.getExportDateTime();
				Date resultExportDateTime = result.getExportDateTime();
				if (infoExportDateTime.after(resultExportDateTime))
				{
					result = info;
				}
			}
			if (restartFlag != 0)
			{
				break;
			}
		}
		return result;
	}

	protected List<GWImportedPackageInfo> getImportedPackageInfos(String accountId)
	{
		return refreshImportedPackageStatuses(database.getImportedPackageInfos(accountId, 0, 100, decodeString(-30876, -21916), true));
	}

	private List<GWImportedPackageInfo> refreshImportedPackageStatuses(List<GWImportedPackageInfo> gwPackageInfos)
	{
		try
		{
			List<GWImportedPackageInfo> newGwPackageInfos = new ArrayList<>();
			int mode = getMode();
			for (GWImportedPackageInfo info : gwPackageInfos)
			{
				if (!info.getStatus().equals(LivingAtlasCatalogInstallStatusType.COMPLETED))
				{
					String jobId = info.getJobId();
					if (jobId != null)
					{
						GWJob job = jobManager.getJob(jobId, info.getAccountId());
						try
						{
							if (job != null)
							{
								updateStatusFromJob(job, info);
							}
						}
						catch (GWException ex)
						{
							throw checked(ex);
						}
					}
				}
				newGwPackageInfos.add(info);
				if (mode == 0)
				{
					break;
				}
			}
			return newGwPackageInfos;
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	private void updateStatusFromJob(GWJob job, GWImportedPackageInfo info)
	{
		try
		{
			int mode = getMode();
			try
			{
				if (job.getStatus().equals(GWJobStatus.failed))
				{
					if (!info.getStatus().equals(LivingAtlasCatalogInstallStatusType.FAILED.getValue()))
					{
						updateImportedPackageStatus(info.getAccountId(), info.getPackageId(), LivingAtlasCatalogInstallStatusType.FAILED.getValue());
						info.setStatus(LivingAtlasCatalogInstallStatusType.FAILED.getValue());
						if (mode != 0)
						{
							return;
						}
					}
				}
				else
				{
					try
					{
						if (job.getStatus().equals(GWJobStatus.succeeded) || job.getStatus().equals(GWJobStatus.completed))
						{
							if (info.getStatus().equals(LivingAtlasCatalogInstallStatusType.COMPLETED.getValue()))
							{
								return;
							}
							updateImportedPackageStatus(info.getAccountId(), info.getPackageId(), LivingAtlasCatalogInstallStatusType.COMPLETED.getValue());
							info.setStatus(LivingAtlasCatalogInstallStatusType.COMPLETED.getValue());
						}
					}
					catch (GWException ex)
					{
						throw checked(ex);
					}
				}
			}
			catch (GWException ex)
			{
				throw checked(ex);
			}
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	public void downloadLAPackage(String accountId, String packageDirectoryJson, String packageId, GWJob job) throws IOException
	{
		try
		{
			int restartFlag = getRestartFlag();
			PortalLogger.debug(() -> decodeString(-30877, -21000) + packageId);
			try
			{
				if (job == null)
				{
					downloadAndInstallLAPackageInternal(accountId, packageDirectoryJson, packageId, null);
					if (restartFlag == 0)
					{
						return;
					}
				}
			}
			catch (IOException ex)
			{
				throw checked(ex);
			}

			if (downloadLAPackageJobMessageBroadcaster == null)
			{
				return;
			}
			DownloadLAMessage message = DownloadLAMessage.newMessage(accountId, packageDirectoryJson, packageId, job.getId());
			downloadLAPackageJobMessageBroadcaster.broadcastMessage(message.toJobMessage());

			GWAccount account = accounts.getAccount(accountId);
			jobManager.updateJobStatus(GWJobStatus.submitted, job.getId(), account);
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	private String getAccountTempDir(String accountId)
	{
		return tempDir + File.separator + accountId + File.separator + decodeString(-30900, 7060);
	}

	protected String downloadPackageInfo(String packageName)
	{
		String url = downloadServerBaseUrl + LIVING_ATLAS_PACKAGE_DIR_JSON_FILE + packageName;
		url = url.replace(decodeString(-30867, -9737), decodeString(-30898, 29205));

		String strPkgInfo = null;
		Object result = null;
		try
		{
			strPkgInfo = HttpUtil.getFromURL(url, null, null);
		}
		catch (Exception e)
		{
			throw new GWException(decodeString(-30871, -9601) + packageName, e);
		}
		return strPkgInfo;
	}

	private void updateJobProgress(GWAccount account, GWJob job, String progressMessage, GWJobStatus jobStatus, long durationInNanos)
	{
		try
		{
			if (job != null)
			{
				JSONObject jsonObj = new JSONObject();
				try
				{
					if (progressMessage != null)
					{
						jsonObj.putOpt(decodeString(-30886, -1576), progressMessage);
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (durationInNanos > 0L)
					{
						jsonObj.putOpt(decodeString(-30904, -24195), durationInNanos);
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				jobManager.updateJobResult(jsonObj.toString(), job.getId(), account);
				jobManager.updateJobStatus(jobStatus, job.getId(), account);
			}
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	private void updateImportProgress(GWAccount account, String packageId, GWJob job, String progressMsg, GWJobStatus status, long durationInNanos)
	{
		updateJobProgress(account, job, progressMsg, status, durationInNanos);
		updateImportedPackageStatus(account.getId(), packageId, progressMsg);
	}

	private void updateImportedPackageStatus(String accountId, String packageId, String progress)
	{
		database.updateImportedPackageStatus(accountId, packageId, progress);
	}

	private void updateImportedPackageStatusForJob(String accountId, String jobId, String progress)
	{
		database.updateImportedPackageStatusForAcctJobId(accountId, jobId, progress);
	}

	public GWItem addItem(String username, String filename, long size, GWExportPackageInfo exportPackageInfo)
	{
		GWItemInfo dataItemInfo = new GWItemInfo();
		dataItemInfo.setTitle(String.format(LA_ITEM_TITLE, exportPackageInfo.getRelease()));
		dataItemInfo.setType(LA_ITEM_TYPE);
		LocalDate currentDate = LocalDate.now();
		SimpleDateFormat sdf = new SimpleDateFormat(decodeString(-30888, 12248));
		String installedDate = sdf.format(exportPackageInfo.getExportDateTime());
		dataItemInfo.setSnippet(String.format(LA_ITEM_SUMMARY, installedDate, currentDate));
		PortalLogger.debug(() -> decodeString(-30866, 2442) + username);

		List<GWFileItem> filesToUpload = new ArrayList<>();
		try
		{
			FileInputStream fis = new FileInputStream(filename);
			filesToUpload.add(new GWFileItem(decodeString(-30873, 804), filename, decodeString(-30864, -5479), size, fis));
		}
		catch (Exception ex)
		{
			throw new LivingAtlasPackageAddItemException(ex);
		}
		return collaborationManager.addItem(username, true, null, filesToUpload, dataItemInfo, false, null);
	}

	private void importReplicationPackage(GWAccount account, GWItem item, GWGroup group, GWJob job)
	{
		try
		{
			collaborationManager.setLivingAtlasCatalogManager(this);
			collaborationManager.importReplicationPackage(item.getId(), group.getGroupId(), account.getId(), true, job, false);
		}
		catch (Exception e)
		{
			throw new LivingAtlasPackageImportException(e);
		}
	}

	private GWExportPackageInfo findPackageInfoInList(List<GWExportPackageInfo> packageInfos, String packageId)
	{
		try
		{
			int mode = getMode();
			GWExportPackageInfo packageInfo = null;
			for (GWExportPackageInfo info : packageInfos)
			{
				try
				{
					if (info.getPackageId().equals(packageId))
					{
						packageInfo = info;
						break;
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				if (mode == 0)
				{
					break;
				}
			}
			return packageInfo;
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	protected GWExportPackageInfo getExportPackageInfoById(String packageId)
	{
		return database.getExportPackageInfoById(packageId);
	}

	private GWExportPackageInfo saveExportPackageInfo(GWExportPackageInfo packageInfo)
	{
		try
		{
			GWExportPackageInfo existingInfo = getExportPackageInfoById(packageInfo.getPackageId());
			try
			{
				if (existingInfo == null)
				{
					database.addExportPackageInfo(packageInfo);
					return packageInfo;
				}
			}
			catch (GWException ex)
			{
				throw checked(ex);
			}
			return existingInfo;
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	private GWImportedPackageInfo persistImportedPackageInfo(String accountId, String scheduleId, String jobId, GWExportPackageInfo packageInfo, String status)
	{
		try
		{
			GWImportedPackageInfo importedPackageInfo = database.getImportedPackageInfoById(accountId, packageInfo.getPackageId());
			try
			{
				if (importedPackageInfo == null)
				{
					Date now = new Date();
					importedPackageInfo = new GWImportedPackageInfo();
					importedPackageInfo.setAccountId(accountId);
					importedPackageInfo.setPackageId(packageInfo.getPackageId());
					importedPackageInfo.setScheduleId(scheduleId);
					importedPackageInfo.setJobId(jobId);
					importedPackageInfo.setImportDateTime(now);
					importedPackageInfo.setStatus(status);
					importedPackageInfo.setModified(now);
					importedPackageInfo.setCreated(now);
					database.addImportedPackageInfo(importedPackageInfo);
				}
				else
				{
					database.updateImportedPackageStatus(accountId, importedPackageInfo.getPackageId(), status);
					if (scheduleId != null)
					{
						database.updateImportedPackageScheduleId(accountId, packageInfo.getPackageId(), scheduleId);
						importedPackageInfo.setScheduleId(scheduleId);
					}
					if (jobId != null)
					{
						database.updateImportedPackageJobId(accountId, packageInfo.getPackageId(), jobId);
						importedPackageInfo.setJobId(jobId);
					}
				}
			}
			catch (GWException ex)
			{
				throw checked(ex);
			}
			return importedPackageInfo;
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	private String downloadPackage(GWAccount account, GWExportPackageInfo packageInfo, String url)
	{
		try
		{
			return downloadPackageFromUrl(account.getId(), packageInfo, url);
		}
		catch (Exception ex)
		{
			throw new LivingAtlasPackageImportException(ex);
		}
	}

	private void verifyPackageChecksum(GWExportPackageInfo packageInfo, String filepath)
	{
		try
		{
			boolean isChecksumValid = validateChecksum(Paths.get(filepath), packageInfo.getPackageChecksum());
			if (!isChecksumValid)
			{
				String packageName = packageInfo.getPackageName();
				throw new LivingAtlasPackageChecksumException(decodeString(-30854, -886) + packageName + decodeString(-30897, -23667));
			}
		}
		catch (Exception ex)
		{
			throw new LivingAtlasPackageChecksumException(ex);
		}
	}

	protected boolean validateChecksum(Path filepath, String packageChecksum)
	{
		try
		{
			InputStream is = null;
			try
			{
				is = new FileInputStream(filepath.toFile());
				String checksum = ChecksumUtil.generateChecksum(is);
				return checksum.equals(packageChecksum);
			}
			catch (IOException ex)
			{
				throw new GWException(ex.getMessage(), ex);
			}
			finally
			{
				try
				{
					try
					{
						if (is != null)
						{
							is.close();
						}
					}
					catch (GWException ex)
					{
						throw checked(ex);
					}
				}
				catch (IOException closeEx)
				{
				}
			}
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	private GWItem addPackageItem(GWExportPackageInfo packageInfo, String filepath)
	{
		try
		{
			long filelength = packageInfo.getPackageSizeInBytes();
			GWItem item = addItem(decodeString(-30906, 19436), filepath, filelength, packageInfo);
			try
			{
				if (item == null)
				{
					String packageId = packageInfo.getPackageId();
					throw new LivingAtlasPackageAddItemException(decodeString(-30859, -21835) + packageId);
				}
			}
			catch (GWException ex)
			{
				throw checked(ex);
			}
			return item;
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	protected GWImportedPackageInfo persistExportPackageAndTrackDownload(GWExportPackageInfo packageInfo, String accountId, String scheduleId, String jobId, String status)
	{
		try
		{
			try
			{
				if (packageInfo != null)
				{
					saveExportPackageInfo(packageInfo);
				}
			}
			catch (GWException ex)
			{
				throw checked(ex);
			}

			return persistImportedPackageInfo(accountId, scheduleId, jobId, packageInfo, status);
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	protected GWExportPackageInfo findExportPackageInfoFromDirectory(String packageDirectoryJson, String packageId)
	{
		return findPackageInfoInList(parseExportPackageInfos(packageDirectoryJson), packageId);
	}

	protected void processMatureItems(GWRequest request, JSONObject json)
	{
		int mode = getMode();
		try
		{
			LivingAtlasMatureItems matureItems = LivingAtlasMatureItems.fromJson(json);
			List<String> exceptionGroups = List.of(decodeString(-30878, -1799), decodeString(-30891, -20763));
			List<GWItem> gwItems = new ArrayList<>();

			for (LivingAtlasMatureItem item : matureItems.getItems())
			{
				String matureItemId = item.getItemId();

				try
				{
					GWItem gwItem = content.getItem(matureItemId);
					if (gwItem != null)
					{
						content.unshareItem(matureItemId, gwItem.getOwner(), exceptionGroups, request);
						gwItems.add(gwItem);
					}
					if (gwItem == null || mode == 0)
					{
						PortalLogger.log(Level.INFO, GWLogCode.LIVING_ATLAS_MATURE_ITEM_NOT_FOUND.paramsSupplier(matureItemId));
					}
				}
				catch (Exception e)
				{
					PortalLogger.debug(() -> String.format(decodeString(-30851, -12043), matureItemId), () -> e);
					throw e;
				}
				if (mode == 0)
				{
					break;
				}
			}

			exceptionGroups = List.of(decodeString(-30937, 2657));

			for (GWItem gwItem : gwItems)
			{
				try
				{
					content.shareItem(gwItem, gwItem.getOwner(), exceptionGroups, true, true, request);
				}
				catch (Exception e)
				{
					PortalLogger.debug(() -> String.format(decodeString(-30901, -30451), gwItem.getId()), () -> e);
					throw e;
				}
				if (mode == 0)
				{
					break;
				}
			}

			deprecateItems(gwItems);
			Set<String> deletedItems = retireExpiredItems(matureItems, gwItems);
			Set<String> newItems = new HashSet<>();

			for (LivingAtlasMatureItem item : matureItems.getItems())
			{
				newItems.add(item.getItemId());
				if (mode == 0)
				{
					break;
				}
			}

			updateLivingAtlasGroupItems(newItems, deletedItems);
		}
		catch (Exception e)
		{
			PortalLogger.debug(() -> decodeString(-30908, -1336));
			throw new LivingAtlasProcessMatureItemsException(e);
		}
	}

	private void updateLivingAtlasGroupItems(Set<String> newItemIds, Set<String> expiredItemIds)
	{
		collaborationManager.updateLivingAtlasItemsByGroupCollection(newItemIds, expiredItemIds);
	}

	private void deprecateItems(List<GWItem> gwItems)
	{
		try
		{
			int mode = getMode();
			try
			{
				for (GWItem item : gwItems)
				{
					GWItemInfo itemInfo = content.getItemInfo(item.getId());
					List<String> tags = new ArrayList<>(Arrays.asList(itemInfo.getTags()));

					try
					{
						if (!tags.contains(decodeString(-30857, 21020)))
						{
							tags.add(decodeString(-30858, 30662));
						}
					}
					catch (Exception ex)
					{
						throw checked(ex);
					}

					try
					{
						if (!tags.contains(decodeString(-30849, 8781)))
						{
							tags.add(decodeString(-30862, 4032));
						}
					}
					catch (Exception ex)
					{
						throw checked(ex);
					}

					itemInfo.setTags((String[]) tags.toArray(new String[0]));
					content.updateItemInfo(true, item, itemInfo, null);
					content.updateContentStatus(item, GWContentStatus.DEPRECATED);
					if (mode == 0)
					{
						break;
					}
				}
			}
			catch (Exception e)
			{
				PortalLogger.debug(() -> {
					String message = e.getMessage();
					return decodeString(-30940, 17656) + message;
				});
				throw e;
			}
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	private Set<String> retireExpiredItems(LivingAtlasMatureItems json, List<GWItem> gwItems)
	{
		try
		{
			int restartFlag = getRestartFlag();
			Set<String> newItems = new HashSet<>();
			try
			{
				Date now = new Date();

				for (LivingAtlasMatureItem item : json.getItems())
				{
					long retireDate = item.getRetireDate();
					try
					{
						if (retireDate == Long.MAX_VALUE)
						{
							PortalLogger.log(Level.INFO, GWLogCode.LIVING_ATLAS_MATURE_ITEM_INVALID_RETIRE_DATE.paramsSupplier(item.getItemId()));
							if (restartFlag == 0)
							{
								continue;
							}
						}
					}
					catch (Exception ex)
					{
						throw checked(ex);
					}

					if (now.getTime() > retireDate)
					{
						for (GWItem gwItem : gwItems)
						{
							if (gwItem.getId().equals(item.getItemId()))
							{
								gwItem.setProtected(false);

								try
								{
									content.deleteItem(gwItem, null);
									newItems.add(gwItem.getId());
								}
								catch (Exception e)
								{
									PortalLogger.log(Level.WARNING, GWLogCode.LIVING_ATLAS_DELETE_RETIRED_ITEM_FAILED.paramsSupplier(gwItem.getId(), e.getMessage()));
								}
							}
							if (restartFlag != 0)
							{
								break;
							}
						}
					}

					if (restartFlag != 0)
					{
						break;
					}
				}

				collaborationManager.updateTokenizedItemFileTemplatesRetired(newItems);
				return newItems;
			}
			catch (GWException ex)
			{
				PortalLogger.debug(() -> {
					String message = ex.getMessage();
					return decodeString(-30907, 30343) + message;
				});
				throw ex;
			}
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	public void downloadAndInstallLAPackageInternal(String accountId, String packageDirectoryJson, String packageId, String jobId) throws IOException
	{
		try
		{
			int mode = getMode();
			GWAccount account = accounts.getAccount(accountId);
			GWJob job = null;

			if (jobId != null)
			{
				job = database.getJob(jobId, accountId);
				database.updateImportedPackageJobId(accountId, packageId, jobId);
				PortalLogger.log(Level.INFO, GWLogCode.LIVING_ATLAS_PACKAGE_DOWNLOAD_AND_INSTALL_JOB_STARTED.paramsSupplier(jobId, packageId));
			}
			else
			{
				PortalLogger.log(Level.INFO, GWLogCode.LIVING_ATLAS_PACKAGE_DOWNLOAD_AND_INSTALL_STARTED.paramsSupplier(packageId));
			}

			long endTime = 0L;
			GWExportPackageInfo packageInfo;
			String packageName;
			String url;

			try
			{
				packageInfo = findExportPackageInfoFromDirectory(packageDirectoryJson, packageId);
				try
				{
					if (packageInfo == null)
					{
						throw new GWException(decodeString(-30883, 29539));
					}
				}
				catch (JSONException ex)
				{
					throw checked(ex);
				}

				packageName = packageInfo.getPackageName();
				url = downloadServerBaseUrl + packageName;
				PortalLogger.debug(() -> decodeString(-30880, 5835) + url);
			}
			catch (JSONException ex)
			{
				PortalLogger.log(Level.WARNING, GWLogCode.LIVING_ATLAS_PACKAGE_DOWNLOAD_FAILED.paramsSupplier(ex.getMessage()));
				String message = ex.getMessage();
				throw new GWException(decodeString(-30910, -12381) + message);
			}
			catch (Exception ex)
			{
				PortalLogger.log(Level.WARNING, GWLogCode.LIVING_ATLAS_PACKAGE_DOWNLOAD_FAILED.paramsSupplier(ex.getMessage()));
				throw new GWException(decodeString(-30893, 26232), ex);
			}

			if (packageName == null)
			{
				LogCode logCode = GWLogCode.LIVING_ATLAS_PACKAGE_DOWNLOAD_PACKAGE_NAME_FAILURE;
				PortalLogger.log(Level.WARNING, () -> logCode);
				throw new GWException(logCode.message());
			}
			GWImportedPackageInfo importedPackageInfo = persistExportPackageAndTrackDownload(packageInfo, accountId, null, jobId, LivingAtlasCatalogInstallStatusType.STARTED.getValue());
			long startTime = System.nanoTime();
			try
			{
				try
				{
					try
					{
						if (job != null)
						{
							updateImportedPackageStatus(account.getId(), packageId, LivingAtlasCatalogInstallStatusType.SUBMITTED.getValue());
						}
					}
					catch (JSONException ex)
					{
						throw checked(ex);
					}

					String progressStatus = LivingAtlasCatalogInstallStatusType.IN_PROGRESS_DOWNLOAD.getValue();
					updateImportedPackageStatus(account.getId(), packageId, progressStatus);
					startTime = System.nanoTime();
					String pathToDownloadedPackage = downloadPackage(account, packageInfo, url);
					endTime = System.nanoTime();
					updateImportProgress(account, packageId, job, LivingAtlasCatalogInstallStatusType.IN_PROGRESS_DOWNLOAD_COMPLETED.getValue(), GWJobStatus.processing, endTime - startTime);
					PortalLogger.log(Level.INFO, GWLogCode.LIVING_ATLAS_PACKAGE_PACKAGE_DOWNLOADED.paramsSupplier(pathToDownloadedPackage));
					progressStatus = LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PKG_VALIDATION.getValue();
					updateImportedPackageStatus(account.getId(), packageId, progressStatus);
					startTime = System.nanoTime();
					verifyPackageChecksum(packageInfo, pathToDownloadedPackage);
					endTime = System.nanoTime();
					updateImportProgress(account, packageId, job, LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PKG_VALIDATION_COMPLETED.getValue(), GWJobStatus.processing, endTime - startTime);
					PortalLogger.debug(() -> {
						String checkedPackageName = packageInfo.getPackageName();
						return decodeString(-30872, -26263) + checkedPackageName;
					});
					updateImportedPackageStatus(accountId, packageId, LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PKG_ADD_ITEM.getValue());
					PortalLogger.debug(() -> decodeString(-30874, 8627) + pathToDownloadedPackage + decodeString(-30894, -24914));
					startTime = System.nanoTime();
					GWItem packageItem = addPackageItem(packageInfo, pathToDownloadedPackage);
					endTime = System.nanoTime();
					updateImportProgress(account, packageId, job, LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PKG_ADD_ITEM_COMPLETED.getValue(), GWJobStatus.processing, endTime - startTime);
					PortalLogger.log(Level.INFO, GWLogCode.LIVING_ATLAS_PACKAGE_DOWNLOADED_AND_ADDED_ITEM.paramsSupplier(pathToDownloadedPackage, packageItem.getId()));
					database.updateImportedPackageItemId(accountId, packageId, packageItem.getId());
					updateImportedPackageStatus(accountId, packageId, LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PKG_IMPORT.getValue());
					groupId = decodeString(-30855, -27690);
					GWGroup group = database.getGroup(groupId);

					startTime = System.nanoTime();
					importReplicationPackage(account, packageItem, group, job);
					if (job != null)
					{
						PortalLogger.log(Level.INFO, GWLogCode.LIVING_ATLAS_PACKAGE_IMPORT_PACKAGE_JOB_SUBMITTED.paramsSupplier(jobId, packageId));
					}
					else
					{
						updateStatusFromJob(job, importedPackageInfo);
						PortalLogger.log(Level.INFO, GWLogCode.LIVING_ATLAS_PACKAGE_DOWNLOAD_AND_INSTALL_COMPLETED.paramsSupplier(packageId));
						if (mode == 0)
						{
							Node.setFlag("");
							PortalLogger.log(Level.INFO, GWLogCode.LIVING_ATLAS_PACKAGE_IMPORT_PACKAGE_JOB_SUBMITTED.paramsSupplier(jobId, packageId));
						}
					}

					Date importedDate = new Date();
					database.updateImportedPackageImportDate(accountId, packageId, importedDate.getTime());
				}
				catch (Exception ex)
				{
					String status = LivingAtlasCatalogInstallStatusType.FAILED.getValue();
					endTime = System.nanoTime();
					updateImportProgress(account, packageId, job, status, GWJobStatus.failed, endTime - startTime);
					Date importedDate = new Date();
					database.updateImportedPackageImportDate(accountId, packageId, importedDate.getTime());
					database.updateImportedPackageJobId(accountId, packageId, jobId);
					throw ex;
				}
			}
			finally
			{
				deleteAccountTempDir(accountId);
			}
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	public void initiateProcessingMatureItems(GWAccount account, String jobId)
	{
		int mode = getMode();
		try
		{
			String matureItemsPackageInfo = downloadPackageDirectory(decodeString(-30909, 10423));
			if (matureItemsPackageInfo != null)
			{
				JSONObject json = new JSONObject(matureItemsPackageInfo);
				String progress = LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PROCESS_MATURE_ITEMS.getValue();
				updateImportedPackageStatusForJob(account.getId(), jobId, progress);
				processMatureItems(null, json);
				progress = LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PROCESS_MATURE_ITEMS_COMPLETED.getValue();

				try
				{
					updateImportedPackageStatusForJob(account.getId(), jobId, progress);
					PortalLogger.log(Level.INFO, () -> GWLogCode.LIVING_ATLAS_PACKAGE_PROCESS_MATURE_LIST_COMPLETED);
					if (mode != 0)
					{
						return;
					}
				}
				catch (Exception ex)
				{
					throw checked(ex);
				}
			}
			PortalLogger.log(Level.WARNING, () -> GWLogCode.LIVING_ATLAS_PACKAGE_MATURE_LIST_NOT_FOUND);
		}
		catch (Exception e)
		{
			PortalLogger.log(Level.WARNING, GWLogCode.LIVING_ATLAS_PACKAGE_PROCESS_MATURE_LIST_ERROR.paramsSupplier(e.getMessage()));
		}
	}

	private void deleteAccountTempDir(String accountId)
	{
		try
		{
			FileUtil.deleteDir(getAccountTempDir(accountId));
			PortalLogger.debug(() -> decodeString(-30905, 9821));
		}
		catch (Exception ex)
		{
			PortalLogger.debug(() -> decodeString(-30896, 1816));
		}
	}

	protected boolean isAnyInstallInProgress(String accountId)
	{
		try
		{
			int mode = getMode();
			List<GWImportedPackageInfo> gwPackageInfos = getImportedPackageInfos(accountId);

			for (GWImportedPackageInfo info : gwPackageInfos)
			{
				try
				{
					if (isInstallPackageInProgress(info))
					{
						return true;
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				if (mode == 0)
				{
					break;
				}
			}
			return false;
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	protected boolean isInstallPackageInProgress(String accountId, String packageId)
	{
		try
		{
			GWImportedPackageInfo info = database.getImportedPackageInfoById(accountId, packageId);
			try
			{
				if (info == null)
				{
					return false;
				}
			}
			catch (GWException ex)
			{
				throw checked(ex);
			}
			return isInstallPackageInProgress(info);
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	protected boolean isInstallPackageInProgress(GWImportedPackageInfo importedPackageInfo)
	{
		try
		{
			try
			{
				try
				{
					if (importedPackageInfo.getStatus().equals(LivingAtlasCatalogInstallStatusType.IN_PROGRESS_DOWNLOAD.getValue()))
					{
						return true;
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (importedPackageInfo.getStatus().equals(LivingAtlasCatalogInstallStatusType.IN_PROGRESS_DOWNLOAD_COMPLETED.getValue()))
					{
						return true;
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (importedPackageInfo.getStatus().equals(LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PKG_VALIDATION.getValue()))
					{
						return true;
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (importedPackageInfo.getStatus().equals(LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PKG_VALIDATION_COMPLETED.getValue()))
					{
						return true;
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (importedPackageInfo.getStatus().equals(LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PKG_ADD_ITEM.getValue()))
					{
						return true;
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (importedPackageInfo.getStatus().equals(LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PKG_ADD_ITEM_COMPLETED.getValue()))
					{
						return true;
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (importedPackageInfo.getStatus().equals(LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PKG_IMPORT.getValue()))
					{
						return true;
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (importedPackageInfo.getStatus().equals(LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PKG_IMPORT_COMPLETED.getValue()))
					{
						return true;
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				try
				{
					if (importedPackageInfo.getStatus().equals(LivingAtlasCatalogInstallStatusType.IN_PROGRESS_PROCESS_MATURE_ITEMS.getValue()))
					{
						return true;
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
			}
			catch (GWException ex)
			{
				throw checked(ex);
			}
			return false;
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	protected boolean isInstallPackageScheduled(GWImportedPackageInfo importedPackageInfo)
	{
		try
		{
			try
			{
				if (importedPackageInfo.getStatus().equals(LivingAtlasCatalogInstallStatusType.SCHEDULED.getValue()))
				{
					return true;
				}
			}
			catch (GWException ex)
			{
				throw checked(ex);
			}
			return false;
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	private List<GWExportPackageInfo> parseExportPackageInfos(String json)
	{
		int restartFlag = getRestartFlag();
		List<GWExportPackageInfo> result = new ArrayList<>();

		JSONObject packageJsonObj = new JSONObject(json);
		JSONObject jsonPackagesObj = packageJsonObj.optJSONObject(decodeString(-30881, -18347));
		if (jsonPackagesObj != null)
		{
			JSONArray jsonPackages = jsonPackagesObj.getJSONArray(decodeString(-30863, 2257));
			if (jsonPackages != null)
			{
				for (int i = 0; i < jsonPackages.length(); ++i)
				{
					GWExportPackageInfo packageInfo = GWExportPackageInfo.fromJSON(jsonPackages.getJSONObject(i));
					result.add(packageInfo);
					if (restartFlag != 0)
					{
						break;
					}
				}
			}
		}

		return result;
	}

	protected GWExportPackageInfo readExportPackageInfoFromJson(String json)
	{
		JSONObject jsonObject = new JSONObject(json);
		GWExportPackageInfo packageInfo = GWExportPackageInfo.fromJSON(jsonObject);
		return packageInfo;
	}

	public String downloadPackageFromUrl(String accountId, GWExportPackageInfo exportPackageInfo, String downloadUrl) throws IOException
	{
		String packageName = exportPackageInfo.getPackageName();
		String packageId = exportPackageInfo.getPackageId();
		Map<String, String> requestHeaders = new HashMap<>();
		int restartFlag = getRestartFlag();
		requestHeaders.put(decodeString(-30939, -4630), decodeString(-30887, -13025));
		String pathToDownloadedPackage;
		try
		{
			String downloadFileDir = Paths.get(getAccountTempDir(accountId) + File.separator + packageId).toString() + File.separator;
			URLDownloader downloader = new URLDownloader(downloadUrl, requestHeaders, urlValidator);
			downloader.setFilePath(downloadFileDir);
			String filename = packageName;
			if (GWUtil.isEmpty(filename))
			{
				filename = downloader.getFilename();
			}

			downloader.setFilename(filename);
			downloader.setChunksize(chunkSize);
			downloader.setTrustManager(trustManager);
			downloader.setMaxFilesizeAllowedWithoutRanges(maxFilesizeAllowedWithoutRanges);
			downloader.checkResponse();

			if (!downloader.isTransferEncodingChunked() && downloader.getFileLength() == -1L)
			{
				throw new IOException(decodeString(-30902, 1193));
			}

			if (!downloader.isAcceptRanges() && downloader.getFileLength() / 1048576L > (long) maxFilesizeAllowedWithoutRanges)
			{
				throw new IOException(decodeString(-30890, -10615));
			}

			try
			{
				boolean finished = false;
				if (downloader.isAcceptRanges())
				{
					if (downloader.getFileLength() > (long) chunkSize)
					{
						downloader.getByteRanges();
						finished = restartFlag == 0;
					}
					if (!finished)
					{
						downloader.downloadFileFromURL();
						finished = restartFlag == 0;
					}
				}
				// without range support the file is fetched in one request if it is small enough
				if (!finished && downloader.getFileLength() / 1048576L < (long) maxFilesizeAllowedWithoutRanges)
				{
					downloader.downloadFileFromURL();
				}
			}
			catch (Exception ex)
			{
				throw new IOException(ex);
			}

			long downloadAmount = downloader.getFileLength();
			pathToDownloadedPackage = downloadFileDir + filename;
			try
			{
				if (downloader.isTransferEncodingChunked())
				{
					File downloadedFile = new File(pathToDownloadedPackage);
					if (downloadedFile != null && downloadedFile.exists())
					{
						downloadAmount = downloadedFile.length();
					}
				}
			}
			catch (Exception ex)
			{
				PortalLogger.debug(() -> ex);
				PortalLogger.log(Level.SEVERE, GWLogCode.ERROR_DOWNLOADING_INFORMATION.paramsSupplier(downloadUrl, ex.getLocalizedMessage()));
				String message = ex.getMessage();
				throw new IOException(decodeString(-30869, 20316) + message);
			}
		}
		catch (IOException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new IOException(ex);
		}

		if (Node.getFlag() == null)
		{
			restartFlag++;
			setMode(restartFlag);
		}
		return pathToDownloadedPackage;
	}

	private JSONObject getScheduledJobInfo(String scheduleId, String packageId)
	{
		try
		{
			return scheduler.getJobInfo(scheduleId, packageId);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public LivingAtlasPackageUpdates checkForUpdates(String accountId, LivingAtlasDownloadPackageDirectory downloadDirectory)
	{
		try
		{
			LivingAtlasPackageUpdates livingAtlasPackageUpdates = new LivingAtlasPackageUpdates();
			boolean newPackagesAvailable = false;
			List<GWImportedPackageInfo> installedPackages = getImportedPackageInfos(accountId);
			int restartFlag = getRestartFlag();
			List<GWImportedPackageInfo> completedInstalledPackages = (List) installedPackages.stream().filter((info) -> {
				try
				{
					try
					{
						return !info.getStatus().equals(LivingAtlasCatalogInstallStatusType.IMPORT_INTERRUPTED_RETRY.getValue());
					}
					catch (GWException ex)
					{
						throw checked(ex);
					}
				}
				catch (Throwable throwable)
				{
					throw sneakyThrow(throwable);
				}
			}).filter((info) -> {
				try
				{
					try
					{
						return !info.getStatus().equals(LivingAtlasCatalogInstallStatusType.FAILED.getValue());
					}
					catch (GWException ex)
					{
						throw checked(ex);
					}
				}
				catch (Throwable throwable)
				{
					throw sneakyThrow(throwable);
				}
			}).collect(Collectors.toList());
			livingAtlasPackageUpdates.setInstalledPackages(completedInstalledPackages);

			JSONObject scheduleInfo = null;
			boolean installInProgress = false;
			boolean installScheduled = false;

			for (GWImportedPackageInfo info : completedInstalledPackages)
			{
				if (isInstallPackageInProgress(info))
				{
					installInProgress = true;
					if (restartFlag == 0)
					{
						continue;
					}
				}

				try
				{
					if (isInstallPackageScheduled(info))
					{
						installScheduled = true;
						scheduleInfo = getScheduledJobInfo(info.getScheduleId(), info.getPackageId());
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
				if (restartFlag != 0)
				{
					break;
				}
			}

			List<GWExportPackageInfo> packageInfos = database.getExportPackageInfos(0, 100, decodeString(-30882, 14097), true);
			List<GWExportPackageInfo> result = new ArrayList<>();

			for (GWImportedPackageInfo info : completedInstalledPackages)
			{
				for (GWExportPackageInfo packageInfo : packageInfos)
				{
					try
					{
						if (packageInfo.getPackageId().equals(info.getPackageId()))
						{
							result.add(packageInfo);
						}
					}
					catch (GWException ex)
					{
						throw checked(ex);
					}
					if (restartFlag != 0)
					{
						break;
					}
				}
				if (restartFlag != 0)
				{
					break;
				}
			}

			livingAtlasPackageUpdates.setInstalledExportPackageInfos(result);
			List<GWExportPackageInfo> availableExportPackageInfos = new ArrayList<>();

			try
			{
				LivingAtlasDownloadPackageDirectory directory;
				if (downloadDirectory != null)
				{
					directory = downloadDirectory;
				}
				else
				{
					directory = null;
				}

				if (directory != null)
				{
					List<GWExportPackageInfo> downloadPackages = directory.getPackageInfoList();

					for (GWExportPackageInfo packageInfo : downloadPackages)
					{
						if (!hasCompletedPackage(completedInstalledPackages, packageInfo.getPackageId()))
						{
							availableExportPackageInfos.add(packageInfo);
							newPackagesAvailable = true;
						}
						if (restartFlag != 0)
						{
							break;
						}
					}
				}
				if (directory == null || restartFlag != 0)
				{
					livingAtlasPackageUpdates.setConnectServer(false);
				}

				livingAtlasPackageUpdates.setAvailablePackages(availableExportPackageInfos);
				livingAtlasPackageUpdates.setNewContentAvailable(newPackagesAvailable);
				livingAtlasPackageUpdates.setInstallInProgress(installInProgress);
				livingAtlasPackageUpdates.setInstallScheduled(installScheduled);
				if (scheduleInfo != null)
				{
					livingAtlasPackageUpdates.setScheduleInfo(scheduleInfo);
				}

				return livingAtlasPackageUpdates;
			}
			catch (GWException ex)
			{
				throw checked(ex);
			}
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	private boolean hasCompletedPackage(List<GWImportedPackageInfo> completedPackageInfos, String packageId)
	{
		try
		{
			int restartFlag = getRestartFlag();
			Iterator<GWImportedPackageInfo> iterator = completedPackageInfos.iterator();

			GWImportedPackageInfo info;
			do
			{
				if (!iterator.hasNext())
				{
					return false;
				}

				info = iterator.next();

				try
				{
					if (info.getPackageId().equalsIgnoreCase(packageId) && info.getStatus().equalsIgnoreCase(LivingAtlasCatalogInstallStatusType.COMPLETED.getValue()))
					{
						return true;
					}
				}
				catch (GWException ex)
				{
					throw checked(ex);
				}
			}
			while (restartFlag == 0);

			return false;
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	protected String scheduleInstall(String accountId, String packageId, String packageDirectoryJson, long startTime) throws Exception
	{
		try
		{
			if (scheduler == null)
			{
				return null;
			}
		}
		catch (Exception ex)
		{
			throw checked(ex);
		}
		String scheduleId = GWUtil.getUniqueId();
		Map<String, String> params = new HashMap<>();
		params.put(decodeString(-30868, 24143), accountId);
		params.put(decodeString(-30870, -9590), packageId);
		params.put(decodeString(-30892, -27968), packageDirectoryJson);
		params.put(decodeString(-30911, 2451), scheduleId);
		Date runDate = new Date(startTime);
		long delay = startTime - (new Date()).getTime();
		boolean isJobAllowedToRun = false;
		int endTime = 0;
		PortalLogger.debug(() -> {
			String runDateText = String.valueOf(runDate);
			return decodeString(-30879, 24911) + packageId + decodeString(-30852, -23227) + delay + decodeString(-30903, -2017) + runDateText;
		});
		GWExportPackageInfo packageInfo = findExportPackageInfoFromDirectory(packageDirectoryJson, packageId);
		persistExportPackageAndTrackDownload(packageInfo, accountId, scheduleId, null, LivingAtlasCatalogInstallStatusType.SCHEDULED.getValue());
		scheduler.schedule(GWScheduler.GWJobType.LivingAtlasCatalogUpdate, scheduleId, packageId, params, isJobAllowedToRun, runDate, 0, endTime);
		database.updateImportedPackageImportDate(accountId, packageId, startTime);
		PortalLogger.debug(() -> decodeString(-30938, 20892) + scheduleId);
		return scheduleId;
	}

	protected GWImportedPackageInfo findScheduledImportedPackageInfo(String accountId, String packageId, String scheduleId)
	{
		GWImportedPackageInfo importedPackageInfo = null;
		try
		{
			importedPackageInfo = database.getImportedPackageInfoById(accountId, packageId);
			JSONObject jobInfo = scheduler.getJobInfo(scheduleId, packageId);
			if (jobInfo != null)
			{
				return importedPackageInfo;
			}
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	protected JSONObject cancelScheduledInstall(GWImportedPackageInfo importedPackageInfo)
	{
		try
		{
			JSONObject jobInfo = scheduler.getJobInfo(importedPackageInfo.getScheduleId(), importedPackageInfo.getPackageId());
			scheduler.deleteJob(importedPackageInfo.getScheduleId(), importedPackageInfo.getPackageId());
			database.deleteImportedPackageInfo(importedPackageInfo.getAccountId(), importedPackageInfo.getPackageId());
			return jobInfo;
		}
		catch (Exception ex)
		{
			String message = ex.getMessage();
			throw new LivingAtlasPackageSchedulingException(decodeString(-30856, 14699) + message);
		}
	}

	private String resolveRedirects(String urlString)
	{
		try
		{
			HttpsURLConnection conn = null;
			try
			{
				URL url = new URL(urlString);
				conn = (HttpsURLConnection) url.openConnection();
				conn.setInstanceFollowRedirects(false);
				conn.connect();

				int responseCode = conn.getResponseCode();

				try
				{
					if (responseCode >= 300 && responseCode < 400)
					{
						String location = conn.getHeaderField(decodeString(-30943, -1681));
						if (location != null)
						{
							String redirected = resolveRedirects(location);
							return redirected;
						}
					}
				}
				catch (Exception ex)
				{
					throw checked(ex);
				}

				String resolved = urlString;
				return resolved;
			}
			catch (Exception ex)
			{
				PortalLogger.log(Level.WARNING, () -> GWLogCode.LIVING_ATLAS_UNABLE_TO_RESOLVE_REDIRECTS);
			}
			finally
			{
				try
				{
					if (conn != null)
					{
						conn.disconnect();
					}
				}
				catch (Exception e)
				{
					throw checked(e);
				}
			}

			return urlString;
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	public void setAccounts(GWAccounts accounts)
	{
		this.accounts = accounts;
	}

	public void setDatabase(GWDatabase database)
	{
		this.database = database;
	}

	public void setContent(GWContent content)
	{
		this.content = content;
	}

	public void setEnvironment(GWEnvironment environment)
	{
		this.environment = environment;
	}

	public void setJobManager(GWJobManager jobManager)
	{
		this.jobManager = jobManager;
	}

	public void setPortal(boolean portal)
	{
		this.portal = portal;
	}

	public void setEmailManager(EmailManager emailManager)
	{
		this.emailManager = emailManager;
	}

	public void setNotificationManager(NotificationManager notificationManager)
	{
		this.notificationManager = notificationManager;
	}

	public void setSecurityPermissions(GWSecurityPermissions securityPermissions)
	{
		this.securityPermissions = securityPermissions;
	}

	public void setCommunity(GWCommunity community)
	{
		this.community = community;
	}

	public void setDownloadLAPackageJobMessageBroadcaster(GWJobMessageBroadcaster downloadLAPackageJobMessageBroadcaster)
	{
		this.downloadLAPackageJobMessageBroadcaster = downloadLAPackageJobMessageBroadcaster;
	}

	public void setTrustManager(GWTrustManager trustManager)
	{
		this.trustManager = trustManager;
	}

	public void setUrlValidator(UrlValidator urlValidator)
	{
		this.urlValidator = urlValidator;
	}

	public void setTempDir(String tempDir)
	{
		this.tempDir = tempDir;
	}

	public void setCollaborationManager(CollaborationManager collaborationManager)
	{
		this.collaborationManager = collaborationManager;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	public void setDownloadServerBaseUrl(String downloadServerBaseUrl)
	{
		this.downloadServerBaseUrl = downloadServerBaseUrl;
	}

	protected void setAdminUser(GWUser adminUser)
	{
		this.adminUser = adminUser;
	}

	public void setScheduler(GWScheduler scheduler)
	{
		this.scheduler = scheduler;
	}

	private static int mode;

	public static void setMode(int mode)
	{
		LivingAtlasCatalogManager.mode = mode;
	}

	public static int getMode()
	{
		return mode;
	}

	public static int getRestartFlag()
	{
		try
		{
			int currentMode = getMode();
			try
			{
				if ((currentMode == 0))
				{
					return 27;
				}
				else
				{
					return 0;
				}
			}
			catch (GWException ex)
			{
				throw checked(ex);
			}
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}

	private static Exception checked(Exception exception)
	{
		return exception;
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T
	{
		throw (T) exception;
	}

	private static final String[] encodedStrings;

	private static final String[] decodedStringCache;

	private static final String decodedConstant;

	private static String decodeString(int keyIndex, int caesarShift)
	{
		int cacheIndex = (keyIndex ^ 34661) & 65535;

		if (decodedStringCache[cacheIndex] == null)
		{
			char[] chars = (encodedStrings[cacheIndex] == null ? "" : encodedStrings[cacheIndex]).toCharArray();
			int substitutionIndex;

			switch ((chars.length == 0 ? 0 : chars[0] & 255))
			{
				case 0:
					substitutionIndex = 196;
					break;
				case 1:
					substitutionIndex = 191;
					break;
				case 2:
					substitutionIndex = 106;
					break;
				case 3:
					substitutionIndex = 79;
					break;
				case 4:
					substitutionIndex = 70;
					break;
				case 5:
					substitutionIndex = 45;
					break;
				case 6:
					substitutionIndex = 62;
					break;
				case 7:
					substitutionIndex = 117;
					break;
				case 8:
					substitutionIndex = 204;
					break;
				case 9:
					substitutionIndex = 146;
					break;
				case 10:
					substitutionIndex = 184;
					break;
				case 11:
					substitutionIndex = 11;
					break;
				case 12:
					substitutionIndex = 104;
					break;
				case 13:
					substitutionIndex = 249;
					break;
				case 14:
					substitutionIndex = 46;
					break;
				case 15:
					substitutionIndex = 18;
					break;
				case 16:
					substitutionIndex = 129;
					break;
				case 17:
					substitutionIndex = 58;
					break;
				case 18:
					substitutionIndex = 126;
					break;
				case 19:
					substitutionIndex = 66;
					break;
				case 20:
					substitutionIndex = 122;
					break;
				case 21:
					substitutionIndex = 233;
					break;
				case 22:
					substitutionIndex = 32;
					break;
				case 23:
					substitutionIndex = 59;
					break;
				case 24:
					substitutionIndex = 13;
					break;
				case 25:
					substitutionIndex = 161;
					break;
				case 26:
					substitutionIndex = 152;
					break;
				case 27:
					substitutionIndex = 225;
					break;
				case 28:
					substitutionIndex = 154;
					break;
				case 29:
					substitutionIndex = 162;
					break;
				case 30:
					substitutionIndex = 68;
					break;
				case 31:
					substitutionIndex = 203;
					break;
				case 32:
					substitutionIndex = 182;
					break;
				case 33:
					substitutionIndex = 15;
					break;
				case 34:
					substitutionIndex = 35;
					break;
				case 35:
					substitutionIndex = 85;
					break;
				case 36:
					substitutionIndex = 148;
					break;
				case 37:
					substitutionIndex = 51;
					break;
				case 38:
					substitutionIndex = 140;
					break;
				case 39:
					substitutionIndex = 209;
					break;
				case 40:
					substitutionIndex = 135;
					break;
				case 41:
					substitutionIndex = 22;
					break;
				case 42:
					substitutionIndex = 76;
					break;
				case 43:
					substitutionIndex = 195;
					break;
				case 44:
					substitutionIndex = 30;
					break;
				case 45:
					substitutionIndex = 74;
					break;
				case 46:
					substitutionIndex = 150;
					break;
				case 47:
					substitutionIndex = 141;
					break;
				case 48:
					substitutionIndex = 9;
					break;
				case 49:
					substitutionIndex = 243;
					break;
				case 50:
					substitutionIndex = 246;
					break;
				case 51:
					substitutionIndex = 48;
					break;
				case 52:
					substitutionIndex = 39;
					break;
				case 53:
					substitutionIndex = 80;
					break;
				case 54:
					substitutionIndex = 17;
					break;
				case 55:
					substitutionIndex = 234;
					break;
				case 56:
					substitutionIndex = 83;
					break;
				case 57:
					substitutionIndex = 87;
					break;
				case 58:
					substitutionIndex = 25;
					break;
				case 59:
					substitutionIndex = 181;
					break;
				case 60:
					substitutionIndex = 227;
					break;
				case 61:
					substitutionIndex = 187;
					break;
				case 62:
					substitutionIndex = 52;
					break;
				case 63:
					substitutionIndex = 136;
					break;
				case 64:
					substitutionIndex = 56;
					break;
				case 65:
					substitutionIndex = 232;
					break;
				case 66:
					substitutionIndex = 116;
					break;
				case 67:
					substitutionIndex = 145;
					break;
				case 68:
					substitutionIndex = 21;
					break;
				case 69:
					substitutionIndex = 4;
					break;
				case 70:
					substitutionIndex = 16;
					break;
				case 71:
					substitutionIndex = 47;
					break;
				case 72:
					substitutionIndex = 251;
					break;
				case 73:
					substitutionIndex = 101;
					break;
				case 74:
					substitutionIndex = 105;
					break;
				case 75:
					substitutionIndex = 112;
					break;
				case 76:
					substitutionIndex = 43;
					break;
				case 77:
					substitutionIndex = 198;
					break;
				case 78:
					substitutionIndex = 67;
					break;
				case 79:
					substitutionIndex = 172;
					break;
				case 80:
					substitutionIndex = 19;
					break;
				case 81:
					substitutionIndex = 1;
					break;
				case 82:
					substitutionIndex = 26;
					break;
				case 83:
					substitutionIndex = 84;
					break;
				case 84:
					substitutionIndex = 114;
					break;
				case 85:
					substitutionIndex = 124;
					break;
				case 86:
					substitutionIndex = 73;
					break;
				case 87:
					substitutionIndex = 226;
					break;
				case 88:
					substitutionIndex = 44;
					break;
				case 89:
					substitutionIndex = 230;
					break;
				case 90:
					substitutionIndex = 20;
					break;
				case 91:
					substitutionIndex = 121;
					break;
				case 92:
					substitutionIndex = 125;
					break;
				case 93:
					substitutionIndex = 100;
					break;
				case 94:
					substitutionIndex = 231;
					break;
				case 95:
					substitutionIndex = 149;
					break;
				case 96:
					substitutionIndex = 103;
					break;
				case 97:
					substitutionIndex = 119;
					break;
				case 98:
					substitutionIndex = 120;
					break;
				case 99:
					substitutionIndex = 219;
					break;
				case 100:
					substitutionIndex = 0;
					break;
				case 101:
					substitutionIndex = 123;
					break;
				case 102:
					substitutionIndex = 55;
					break;
				case 103:
					substitutionIndex = 12;
					break;
				case 104:
					substitutionIndex = 97;
					break;
				case 105:
					substitutionIndex = 224;
					break;
				case 106:
					substitutionIndex = 88;
					break;
				case 107:
					substitutionIndex = 207;
					break;
				case 108:
					substitutionIndex = 7;
					break;
				case 109:
					substitutionIndex = 228;
					break;
				case 110:
					substitutionIndex = 27;
					break;
				case 111:
					substitutionIndex = 210;
					break;
				case 112:
					substitutionIndex = 118;
					break;
				case 113:
					substitutionIndex = 255;
					break;
				case 114:
					substitutionIndex = 216;
					break;
				case 115:
					substitutionIndex = 77;
					break;
				case 116:
					substitutionIndex = 108;
					break;
				case 117:
					substitutionIndex = 168;
					break;
				case 118:
					substitutionIndex = 188;
					break;
				case 119:
					substitutionIndex = 72;
					break;
				case 120:
					substitutionIndex = 201;
					break;
				case 121:
					substitutionIndex = 75;
					break;
				case 122:
					substitutionIndex = 138;
					break;
				case 123:
					substitutionIndex = 24;
					break;
				case 124:
					substitutionIndex = 169;
					break;
				case 125:
					substitutionIndex = 229;
					break;
				case 126:
					substitutionIndex = 53;
					break;
				case 127:
					substitutionIndex = 60;
					break;
				case 128:
					substitutionIndex = 164;
					break;
				case 129:
					substitutionIndex = 144;
					break;
				case 130:
					substitutionIndex = 183;
					break;
				case 131:
					substitutionIndex = 205;
					break;
				case 132:
					substitutionIndex = 220;
					break;
				case 133:
					substitutionIndex = 194;
					break;
				case 134:
					substitutionIndex = 147;
					break;
				case 135:
					substitutionIndex = 34;
					break;
				case 136:
					substitutionIndex = 28;
					break;
				case 137:
					substitutionIndex = 137;
					break;
				case 138:
					substitutionIndex = 253;
					break;
				case 139:
					substitutionIndex = 223;
					break;
				case 140:
					substitutionIndex = 132;
					break;
				case 141:
					substitutionIndex = 57;
					break;
				case 142:
					substitutionIndex = 159;
					break;
				case 143:
					substitutionIndex = 248;
					break;
				case 144:
					substitutionIndex = 102;
					break;
				case 145:
					substitutionIndex = 40;
					break;
				case 146:
					substitutionIndex = 202;
					break;
				case 147:
					substitutionIndex = 197;
					break;
				case 148:
					substitutionIndex = 6;
					break;
				case 149:
					substitutionIndex = 171;
					break;
				case 150:
					substitutionIndex = 215;
					break;
				case 151:
					substitutionIndex = 128;
					break;
				case 152:
					substitutionIndex = 213;
					break;
				case 153:
					substitutionIndex = 93;
					break;
				case 154:
					substitutionIndex = 244;
					break;
				case 155:
					substitutionIndex = 115;
					break;
				case 156:
					substitutionIndex = 217;
					break;
				case 157:
					substitutionIndex = 91;
					break;
				case 158:
					substitutionIndex = 221;
					break;
				case 159:
					substitutionIndex = 33;
					break;
				case 160:
					substitutionIndex = 139;
					break;
				case 161:
					substitutionIndex = 156;
					break;
				case 162:
					substitutionIndex = 107;
					break;
				case 163:
					substitutionIndex = 254;
					break;
				case 164:
					substitutionIndex = 190;
					break;
				case 165:
					substitutionIndex = 250;
					break;
				case 166:
					substitutionIndex = 175;
					break;
				case 167:
					substitutionIndex = 37;
					break;
				case 168:
					substitutionIndex = 94;
					break;
				case 169:
					substitutionIndex = 247;
					break;
				case 170:
					substitutionIndex = 41;
					break;
				case 171:
					substitutionIndex = 240;
					break;
				case 172:
					substitutionIndex = 131;
					break;
				case 173:
					substitutionIndex = 110;
					break;
				case 174:
					substitutionIndex = 193;
					break;
				case 175:
					substitutionIndex = 14;
					break;
				case 176:
					substitutionIndex = 211;
					break;
				case 177:
					substitutionIndex = 180;
					break;
				case 178:
					substitutionIndex = 179;
					break;
				case 179:
					substitutionIndex = 63;
					break;
				case 180:
					substitutionIndex = 142;
					break;
				case 181:
					substitutionIndex = 222;
					break;
				case 182:
					substitutionIndex = 89;
					break;
				case 183:
					substitutionIndex = 99;
					break;
				case 184:
					substitutionIndex = 236;
					break;
				case 185:
					substitutionIndex = 71;
					break;
				case 186:
					substitutionIndex = 54;
					break;
				case 187:
					substitutionIndex = 90;
					break;
				case 188:
					substitutionIndex = 133;
					break;
				case 189:
					substitutionIndex = 143;
					break;
				case 190:
					substitutionIndex = 10;
					break;
				case 191:
					substitutionIndex = 64;
					break;
				case 192:
					substitutionIndex = 186;
					break;
				case 193:
					substitutionIndex = 177;
					break;
				case 194:
					substitutionIndex = 50;
					break;
				case 195:
					substitutionIndex = 166;
					break;
				case 196:
					substitutionIndex = 176;
					break;
				case 197:
					substitutionIndex = 134;
					break;
				case 198:
					substitutionIndex = 98;
					break;
				case 199:
					substitutionIndex = 173;
					break;
				case 200:
					substitutionIndex = 130;
					break;
				case 201:
					substitutionIndex = 38;
					break;
				case 202:
					substitutionIndex = 31;
					break;
				case 203:
					substitutionIndex = 239;
					break;
				case 204:
					substitutionIndex = 178;
					break;
				case 205:
					substitutionIndex = 200;
					break;
				case 206:
					substitutionIndex = 160;
					break;
				case 207:
					substitutionIndex = 109;
					break;
				case 208:
					substitutionIndex = 3;
					break;
				case 209:
					substitutionIndex = 5;
					break;
				case 210:
					substitutionIndex = 86;
					break;
				case 211:
					substitutionIndex = 241;
					break;
				case 212:
					substitutionIndex = 218;
					break;
				case 213:
					substitutionIndex = 185;
					break;
				case 214:
					substitutionIndex = 96;
					break;
				case 215:
					substitutionIndex = 36;
					break;
				case 216:
					substitutionIndex = 158;
					break;
				case 217:
					substitutionIndex = 235;
					break;
				case 218:
					substitutionIndex = 212;
					break;
				case 219:
					substitutionIndex = 189;
					break;
				case 220:
					substitutionIndex = 29;
					break;
				case 221:
					substitutionIndex = 111;
					break;
				case 222:
					substitutionIndex = 42;
					break;
				case 223:
					substitutionIndex = 127;
					break;
				case 224:
					substitutionIndex = 81;
					break;
				case 225:
					substitutionIndex = 163;
					break;
				case 226:
					substitutionIndex = 95;
					break;
				case 227:
					substitutionIndex = 206;
					break;
				case 228:
					substitutionIndex = 69;
					break;
				case 229:
					substitutionIndex = 245;
					break;
				case 230:
					substitutionIndex = 199;
					break;
				case 231:
					substitutionIndex = 167;
					break;
				case 232:
					substitutionIndex = 174;
					break;
				case 233:
					substitutionIndex = 151;
					break;
				case 234:
					substitutionIndex = 61;
					break;
				case 235:
					substitutionIndex = 8;
					break;
				case 236:
					substitutionIndex = 82;
					break;
				case 237:
					substitutionIndex = 252;
					break;
				case 238:
					substitutionIndex = 242;
					break;
				case 239:
					substitutionIndex = 214;
					break;
				case 240:
					substitutionIndex = 49;
					break;
				case 241:
					substitutionIndex = 65;
					break;
				case 242:
					substitutionIndex = 78;
					break;
				case 243:
					substitutionIndex = 155;
					break;
				case 244:
					substitutionIndex = 208;
					break;
				case 245:
					substitutionIndex = 237;
					break;
				case 246:
					substitutionIndex = 170;
					break;
				case 247:
					substitutionIndex = 165;
					break;
				case 248:
					substitutionIndex = 2;
					break;
				case 249:
					substitutionIndex = 192;
					break;
				case 250:
					substitutionIndex = 92;
					break;
				case 251:
					substitutionIndex = 23;
					break;
				case 252:
					substitutionIndex = 153;
					break;
				case 253:
					substitutionIndex = 238;
					break;
				case 254:
					substitutionIndex = 157;
					break;
				default:
					substitutionIndex = 113;
					break;
			}

			int firstByteOffset = caesarShift & 255;
			int firstOffset = (firstByteOffset - substitutionIndex) & 255;
			if (firstOffset < 0)
			{
				firstOffset += 256;
			}

			int secondByteOffset = (caesarShift & 65535) >>> 8;
			int secondOffset = (secondByteOffset - substitutionIndex) & 255;
			if (secondOffset < 0)
			{
				secondOffset += 256;
			}

			for (int charIndex = 0; charIndex < chars.length; charIndex++)
			{
				if (charIndex % 2 == 0)
				{
					chars[charIndex] = (char) (chars[charIndex] ^ firstOffset);
					firstOffset = ((firstOffset >>> 3) | (firstOffset << 5)) ^ chars[charIndex];
					firstOffset &= 255;
				}
				else
				{
					chars[charIndex] = (char) (chars[charIndex] ^ secondOffset);
					secondOffset = ((secondOffset >>> 3) | (secondOffset << 5)) ^ chars[charIndex];
					secondOffset &= 255;
				}
			}

			decodedStringCache[cacheIndex] = new String(chars).intern();
		}

		return decodedStringCache[cacheIndex];
	}

	static
	{
		setMode(120);

		// Unpacks the length-prefixed string table read by decodeString.
		String[] strings = new String[71];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u0002';
		int position = -1;
		int salt = 2;
		boolean lastPart = false;
		while (true)
		{
			position++;
			char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + segmentLength, packed.length())).toCharArray();
			int charIndex = 0;
			while (charIndex < chars.length) {
				int key;
				switch (charIndex % 7)
				{
					case 0:
						key = 100;
						break;
					case 1:
						key = 47;
						break;
					case 2:
						key = 111;
						break;
					case 3:
						key = 24;
						break;
					case 4:
						key = 90;
						break;
					case 5:
						key = 98;
						break;
					default:
						key = 22;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (salt ^ key));
				charIndex++;
			}
			strings[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength)
			{
				segmentLength = packed.charAt(position);
			}
			else if (!lastPart)
			{
				lastPart = true;
				packed = "";
				packedLength = packed.length();
				segmentLength = '\u001f';
				position = -1;
				salt = 3;
			}
			else
			{
				break;
			}
		}
		encodedStrings = strings;

		decodedStringCache = new String[71];

		decodedConstant = decodeString(-30885, 15083);

		LOGGER = LogFactory.getLog(LivingAtlasCatalogManager.class);

		LivingAtlasCatalogManager.defaultMaxFilesizeAllowedWithoutRanges = 50;

		LA_ITEM_SUMMARY = decodeString(-30884, -12636);

		LA_ITEM_TYPE = decodeString(-30912, 12300);

		LA_ITEM_TITLE = decodeString(-30853, 14246);
	}
}
