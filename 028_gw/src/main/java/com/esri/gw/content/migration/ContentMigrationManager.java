package com.esri.gw.content.migration;

import com.esri.gw.logging.LogCode;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.GWException;
import com.esri.gw.async.messages.ContentMigrationExportPackageMessage;
import com.esri.gw.async.messages.ContentMigrationImportPackageMessage;
import com.esri.gw.async.messages.RequestInfo;
import com.esri.gw.collaboration.common.BaseManager;
import com.esri.gw.collaboration.common.PackageLimits;
import com.esri.gw.collaboration.common.PortalInfo;
import com.esri.gw.content.GWFileItem;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWRelationship;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserFolder;
import com.esri.gw.jobs.GWJob;
import com.esri.gw.jobs.GWJobStatus;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.search.GWSearchResults;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * ContentMigrationManager is the API to the Content Migration framework
 */
public class ContentMigrationManager extends BaseManager
{
	private static final Log logger = LogFactory.getLog(ContentMigrationManager.class.getName());
	
	//Encoded string table and the cache of its decoded entries
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
	
	static
	{
		//
		//Unpack the encoded strings from two packed parts; each segment is followed by the length of the next one
		String[] table = new String[22];
		int count = 0;
		String packed = "";
		int segmentLength = 11;
		int key = 23;
		boolean lastPart = false;
		int position = -1;
		while( true )
		{
			position++;
			table[count++] = unpackSegment(packed.substring(Math.min(position, packed.length()), Math.min(position + segmentLength, packed.length())), key);
			position += segmentLength;
			if( position < packed.length() )
			{
				segmentLength = packed.charAt(position);
			}
			else if( !lastPart )
			{
				//continue with the second packed part
				lastPart = true;
				packed = "";
				segmentLength = 6;
				key = 40;
				position = -1;
			}
			else
			{
				break;
			}
		}
		encodedStrings = table;
		decodedStrings = new String[22];
	}
	
	
    public ExportContentMigrationPackageResponse exportContentMigrationPackage( GWAccount gwa, GWGroup gwg, Map<String,String> referenceIds, boolean excludeSourceData, List<String> itemIdsToExport, GWJob job ) 
    {
		if( job == null )
		{
	    	return exportContentMigrationPackageInternal(gwa.getId(), gwg.getGroupId() , referenceIds, excludeSourceData, itemIdsToExport, null);
		}	   		
        //
        // building the async message    	
		ContentMigrationExportPackageMessage msg = ContentMigrationExportPackageMessage.newMessage(gwa.getId(), gwg.getGroupId() , referenceIds, job.getId(), excludeSourceData, itemIdsToExport, RequestInfo.fromThreadContext());
    	//
    	//schedule the job	    	
        exportJobMessageBroadcaster.broadcastMessage(msg.toJobMessage());
        //
        //return
        ExportContentMigrationPackageResponse resp = new ExportContentMigrationPackageResponse();
        resp.setJob(job);
        return resp;        
    }	
	
    
    /**
     * Exports the items of the given GWGroup, or only those listed in itemIdsToExport, into a content migration package.
     * With a job the package is published as an item and the job is updated; without one the response is returned.
     * @param accountId - id of the GWAccount
     * @param groupId - id of GWGroup containing the items that should be exported
	 * @param referenceIds - internal map of temporary portalIds and groupIds that should be used as a reference for the migration process
	 * @param excludeSoureData - passed on to the export request
	 * @param itemIdsToExport - optional list of item ids to limit the export to
	 * @param jobId - optional id of the job
	 * 
     * @return ExportContentMigrationPackageResponse, or null if nothing was exported
     */
    public ExportContentMigrationPackageResponse exportContentMigrationPackageInternal( String accountId, String groupId, Map<String,String> referenceIds, final boolean excludeSoureData, List<String> itemIdsToExport, String jobId ) 
    {
 	   	
    	GWAccount gwa_ = null;    						//the GWAccount that submitted the job
    	GWJob job_ = null;                   			//the job that triggered this 
        GWGroup gWGroup_ = null;						//Source Group that contains the items to be exported.
        
        //
        //Prepare the accounts
        try
        {
        	gwa_ = database.getAccount( accountId );
        	job_ = database.getJob( jobId, accountId );
        	gWGroup_ = database.getGroup( groupId );
            //
            //update the job status
            log(Level.INFO, GWLogCode.CONTENT_MIGRATION_EXPORT_GROUP_STARTED.params(gWGroup_.getTitle(), groupId), job_, gwa_);
        	if( job_ != null )
        	{
        		jobManager.updateJobStatus(GWJobStatus.processing, job_.getId(), gwa_);
        	}
        }
        catch(Exception ex)
        {
            // Could not load the account, job or group.
            throw new GWException(decodeString(-29004, -25283));
        }
        //
        // Rebuild the list of items to be exported
        //
        GWSearchResults searchResults = null; 
        List<String> targets = new ArrayList<String>();
        int nextStart = 1;
        int batchSize = 100;
              
        do
        {
            // 
        	// Fetch the next batch of group items
        	searchResults  = content.getGroupItems(gWGroup_.getGroupId(), nextStart, batchSize);
        	nextStart = searchResults.getNextStart();
            for (GWItem _gwitem : (List<GWItem>) searchResults.getResults())
            {
            	 //check if limiting to only the items supplied in the list
            	if( itemIdsToExport != null && itemIdsToExport.isEmpty() == false )
            	{
	            	//check if it is in the list
	            	if( itemIdsToExport.contains( _gwitem.getId() ) )
	            	{
            			// update target item list
            			targets.add(_gwitem.getId());
	            	}
            	}
            	else
            	{
        			// update target item list
        			targets.add(_gwitem.getId());
            	}

            }        	
        }
        while( nextStart > 1 );	
        
        //
        //Start the main part
        if( targets.isEmpty() == false )
        {
	        //
	        //Export the file
    		ExportContentMigrationPackageResponse ecmpResponse = null;
        	ecmpResponse = exportContentMigrationPackage(gwa_, 
        										gWGroup_, 
        										targets,  
        										true, //Include data. 
        										null, //no destinationPortalId
        										null, 
        										getMaxItemSizeInMB(), 
        										getMaxPackageSizeInMB(), 
        										referenceIds,
        										excludeSoureData);
        	

            if( job_ != null )
            {
				return publishExportedPackage( ecmpResponse, gwa_, gWGroup_, job_, referenceIds);           	
            }
            else
            {
            	if( ecmpResponse.getItemsExported().size() > 0 || ecmpResponse.getItemsSkipped().size() > 0 ||  ecmpResponse.getItemsFailedExport().size() > 0 ) 
            	{
            		return ecmpResponse;
            	}
            }		        	

        }
        return null;
    } 	
    
    
    private ExportContentMigrationPackageResponse publishExportedPackage( ExportContentMigrationPackageResponse ecmpResponse, GWAccount gwa, GWGroup gwg, GWJob job, Map<String, String> referenceIds)
    {
		if( ecmpResponse.getExportTaskResult() != null )
		{
			if( ecmpResponse.getExportTaskResult().exportedCount > 0 || ecmpResponse.getItemsExported().size() > 0 )
			{
				//
				//New item properties
				GWItemInfo itemInfo = new GWItemInfo();
				itemInfo.setName(ecmpResponse.getFileName());
				itemInfo.setType(decodeString(-29015, 14181));
				itemInfo.setTitle(ecmpResponse.getFileName());
				String sourceId = referenceIds.get(decodeString(-28999, -16236));
				itemInfo.setTags( new String[] {decodeString(-28996, 13127) , decodeString(-29007, 20798)+sourceId });
				//
				//JSON doc containing all the exported info
		        JSONObject jsonDesc = new JSONObject();
		        jsonDesc.put(decodeString(-29005, -29628), ecmpResponse.toJson());
		        String description = jsonDesc.toString();
		        itemInfo.setDescription( description );
		        		
				//
				//the input stream for the content
				InputStream is = ecmpResponse.getInputStream();
				try
				{
					GWFileItem fileItem = new GWFileItem(decodeString(-29008, -17798),ecmpResponse.getFileName() ,ecmpResponse.getContentType(), is.available(), is);
					List<GWFileItem> resList = new ArrayList<GWFileItem>();
					resList.add(fileItem);						
					//
					//create the user target folder if necessary
					GWUser owner = database.getUser( gwg.getOwner() );						
					GWUserFolder folder = createUserFolder(decodeString(-29012, -12087), owner);				
					//
					//add the item to the group owner's folder  
			    	GWItem item = addItem(gwg.getOwner(), folder.getFolderId(), true, ecmpResponse.getFileName(), resList, itemInfo, false );
					//
					//Prepare the response
				    JSONObject retVal = new JSONObject();
				    retVal.put(decodeString(-29014, 8594), item.getId() );
				    retVal.put(decodeString(-28998, 32510), System.currentTimeMillis() );
				    
				    jobManager.addJobMessage( description, job.getId(), gwa);
		            jobManager.updateJobResult( retVal.toString(), job.getId(), gwa );			    	
			    	jobManager.updateJobStatus(GWJobStatus.completed, job.getId(), gwa );
			    	log(Level.INFO, GWLogCode.CONTENT_MIGRATION_EXPORT_PACKAGE_ITEM_ADDED.params(item.getId(), gwg.getGroupId()), job, gwa);			    		   			    	
			        ecmpResponse.setJob(job);
	
			        return ecmpResponse;
				}
			    catch( Exception ex)
			    {   
			    	if( job != null )
			    	{
						logger.info(ex.getMessage(),ex);  
						log(Level.SEVERE, GWLogCode.CONTENT_MIGRATION_EXPORT_PACKAGE_FAILED.params(gwg.getGroupId(), ex.getMessage()), job, gwa);
						jobManager.updateJobStatus(GWJobStatus.failed, job.getId(), gwa);
						return null;
			    	}
				}		
				finally
				{
					IOUtils.closeQuietly(is);
					if( ecmpResponse != null )
					{
						ecmpResponse.cleanup(); 
					}
				}	
			}
			
			///Skipped or failed items
			if( ecmpResponse.getItemsSkipped().size() > 0 || ecmpResponse.getItemsFailedExport().size() > 0 ) 
			{
				//
				//Prepare the response
			    JSONObject retVal = new JSONObject();
			    retVal.put(decodeString(-29011, 1399), ecmpResponse.toJson() );
			    String msg = retVal.toString();
		        
			    jobManager.updateJobResult( msg, job.getId(), gwa);			    	
		    	jobManager.updateJobStatus(GWJobStatus.completed, job.getId(), gwa );
		    	return null;
			}
			//error messages
			else if( ecmpResponse.getErrorCode() != null && ecmpResponse.getMessages().size() > 0 )
			{
		    	jobManager.updateJobStatus(GWJobStatus.failed, job.getId(), gwa );
		    	return null;
			}
		}

		//nothing could be exported so we should fail the job
		log(Level.INFO, GWLogCode.CONTENT_MIGRATION_EXPORT_PACKAGE_COMPLETED.params(gwg.getGroupId()), job, gwa);
		jobManager.updateJobStatus(GWJobStatus.failed, job.getId(), gwa);
    	
    	return null;
    }
    
	
    /**
     * Exports the items from selected GWGroup into a content migration package
     * @param gwa - GWAccount
     * @param gwg - GWGroup containing the items that should be exported.
     * @param itemsToAdd - list of item IDs that should be exported.
     * @param doCopyData - true if we should export the item data, else false
     * @param destinationPortalId - the destination portalID.
     * @param job - GWJob
	 * @param maxItemSizeInMB - Max size of the item that can be exported in MB. 
	 * @param maxContentMigrationPackageSizeInMB - Max size of the ContentMigrationPackage that can be exported in MB. 
	 * @param referenceIds - internal map of temporary portalIds and groupIds that should be used as a reference for the migration process
     * 
     * @param excludeSoureData - passed on to the export request as excludeSourceData.
	 * 
	 * @return ExportContentMigrationPackageResponse
     */
	public ExportContentMigrationPackageResponse exportContentMigrationPackage(GWAccount gwa, GWGroup gwg,  List<String> itemsToAdd, boolean doCopyData,  String destinationPortalId, GWJob job, long maxItemSizeInMB, long maxContentMigrationPackageSizeInMB, Map<String, String> referenceIds, boolean excludeSoureData ) 
	{
		String myportalId = obtainMyPortalId( gwa );
		ExportContentMigrationPackageRequest req = new ExportContentMigrationPackageRequest();
		req.setOperationType(decodeString(-29006, -12628));
		req.setIncludeData(doCopyData);
		
		///Source instance parameters
		PortalInfo portalInfo = new PortalInfo();
		portalInfo.setPortalVersion( environment.getVersion( ) );
		portalInfo.setHttpsUrl(obtainMyUrl(gwa,true));
		portalInfo.setHttpUrl(obtainMyUrl(gwa,false));
		portalInfo.setPortalId(myportalId);
      	portalInfo.setIsPortal(isPortal);		
	
		req.setSourcePortalInfo(portalInfo);
		req.setSourcePortalGroup(gwg);
		req.setListOfItemsToAdd(itemsToAdd); 
		
		//Destination instance parameters
		PortalInfo destPortalInfo = new PortalInfo();
		destPortalInfo.setPortalId(destinationPortalId);
		req.setDestinationPortalInfo(destPortalInfo);
		
		req.setJob(job);
		req.setExcludeSourceData( excludeSoureData );
		//
		//Options/Limits
		PackageLimits limits = new PackageLimits();
        limits.setMaxItemSizeInMB(maxItemSizeInMB);
        limits.setMaxPackageSizeInMB(maxContentMigrationPackageSizeInMB);
		req.setPackageLimits(limits);
		//
		//Internal map of references
		req.setReferenceIds(referenceIds);
		
		ContentMigrationExporterImpl exporter = new ContentMigrationExporterImpl(content, itemFileResourceManager, database, gwa, 
				                                                                 jobManager, serverServicesExportImportAgent, tempDir, this, 
				                                                                 isPortal, securityPermissions, accounts, limits);
		return exporter.exportPackage(req);
	}    
	
    
    
    
	/**
	 * Imports the contentMigrationPackage from source GWGroup and stores the data in destination GWGroup
	 * @param sourceItemId - id of the ContentMigrationPackageItem
	 * @param destGroupId - id of the GWGroup that will keep the data.
	 * @param gwa - GWAccount representing the owner of the destGroup.
	 * @param operationType - type of operation.
	 * @param referenceIds - internal map of temporary portalIds and groupIds that should be used as a reference for the migration process
	 * @param peerPortalId - id of the source portal from migrate is done
	 * @param job - optional job that is used to handle the import in an asynchronous way. The job will be used internally to communicate the status of the process (fail/success)
	 * @param importOptions - provided import options
	 * @param importIdList - list of IDs to import. The rest will be skipped.
	 *  
   	 * @return ImportContentMigrationPackageResponse
	 */
    public ImportContentMigrationPackageResponse importContentMigrationPackage( String sourceItemId, String destGroupId, GWAccount gwa, String operationType, Map<String,String> referenceIds, String peerPortalId, GWJob job, Map<String,String> importOptions, List<String> importIdList ) 
    {    	
        	
        ////
        //make sure we have the reference ID
        String contentMigrationJobId_ = GWUtil.getUniqueId(decodeString(-29003, -27858)); 
        if( referenceIds == null )
        {
        	referenceIds = new  HashMap<String, String>();
        }
        referenceIds.put(decodeString(-29002, 30183), contentMigrationJobId_);
    
        
        boolean synchronousImport = Boolean.valueOf(importOptions.get(decodeString(-28997, 4031)));
        
        /////////////////////
        //
        //Handle Async mode if necessary.
        if( job == null || synchronousImport )
        {
            // 
            //defer processing to the synchronous method
        	return importContentMigrationPackageInternal(sourceItemId, destGroupId, gwa.getId(), operationType, referenceIds, peerPortalId, null, importOptions, importIdList);
        }
        else
        {
            //
            //build the async message.
            ContentMigrationImportPackageMessage msg = ContentMigrationImportPackageMessage.newMessage(sourceItemId, destGroupId, gwa.getId(), referenceIds, peerPortalId, job.getId(), RequestInfo.fromThreadContext(), importOptions, importIdList);
            //
            //schedule the job
            importJobMessageBroadcaster.broadcastMessage(msg.toJobMessage());
                        
        }
        
        //done
        return null;
    } 	


    /**
     * Imports the contentMigrationPackage from source GWGroup and stores the data in destination GWGroup
     * @param sourceItemId - id of the ContentMigrationPackageItem
     * @param destGroupId - id of the GWGroup that will keep the data.
     * @param destGroupOwnerId - account ID of the GWGroup owner
     * @param operationType - type of operation.
     * @param referenceIds - internal map of temporary portalIds and groupIds that should be used as a reference for the migration process
     * @param peerPortalId - id of the source portal from migrate is done
     * @param jobId - optional field referencing the job that requested the import
     * @param importOptions - provided import options
     * @param importIdList - list of IDs to import. The rest will be skipped.
     *  
     * @return ImportContentMigrationPackageResponse
     */
    public ImportContentMigrationPackageResponse importContentMigrationPackageInternal( String sourceItemId, String destGroupId, String destGroupOwnerId, String operationType, Map<String,String> referenceIds, String peerPortalId, String jobId, Map<String,String> importOptions, List<String> importIdList ) 
    {
        
        //
        //Prepare the accounts
        GWItem sourceItem = null;
        GWGroup gWGroup_ = null;
        
        GWAccount gwa = null;
        
        //Import options
        boolean keepSourceItem = false;
        //Job associated   
        GWJob job = null;
        //
        //Prepare the accounts
        try
        {
            gwa = database.getAccount( destGroupOwnerId );
            job = database.getJob( jobId, destGroupOwnerId );
            sourceItem = database.getItem( sourceItemId );
            //
            //Try to get the destination group
            gWGroup_ = database.getGroup( destGroupId );
            
            
            //update the job status
            log(Level.INFO, GWLogCode.CONTENT_MIGRATION_IMPORT_GROUP_STARTED.params(sourceItemId, gWGroup_.getTitle()), job, gwa);

            //--Update the job detail to processing
            if( job != null )
            {
                  jobManager.updateJobStatus(GWJobStatus.processing, job.getId(), gwa);
            }           
            
        }
        catch(Exception ex)
        {
            // Could not load the account, job, source item or destination group.
            throw new GWException(decodeString(-29013, 31848));
        }           
        //
        //Now process items
        try
        {
            //
            //Import package.
            ImportContentMigrationPackageRequest importRequest = new ImportContentMigrationPackageRequest();
            importRequest.setOperationType(operationType);
            importRequest.setItemId(sourceItemId);
            importRequest.setGroup(gWGroup_);                            
            //
            //The destination portal instance parameters
            importRequest.setPortalHttpsUrl( obtainMyUrl(gwa, true) );
            importRequest.setPortalHttpUrl( obtainMyUrl(gwa, false) );
            importRequest.setSelfPortalId( obtainMyPortalId(gwa) );
            //
            //Internal map of references
            String jobReferenceId = referenceIds.get( decodeString(-29002, 30183) );
            if( jobReferenceId == null )
            {
                jobReferenceId = GWUtil.getUniqueId();
                importRequest.getReferenceIds().put( decodeString(-29002, 30183), jobReferenceId );
            }
            else
            {
                importRequest.getReferenceIds().put( decodeString(-29002, 30183), jobReferenceId );
            }            
            //
            //Set the import options
            importRequest.setImportOptions(importOptions);
            if( importRequest.getImportOptions().isEmpty() == false )
            {
                keepSourceItem = Boolean.parseBoolean( (String) importRequest.getImportOptions().get(decodeString(-28994, -10496)) );
            }
            //            
            //parameters associated to the peer portal instance
            importRequest.setJob(job);
            importRequest.setPeerPortalId(peerPortalId);
            //
            //Identifiy the proper execution:
            if( operationType.equalsIgnoreCase(decodeString(-29000, 30001)) )
            {
            }
            else
            {
                throw new GWException(decodeString(-29016, -21835)+operationType+decodeString(-28993, -24811));
            }                  
            //
            //Pass the importIdList
            importRequest.setImportIdList(importIdList);
            //
            //do the real processing
            ContentMigrationImporterImpl importer = new ContentMigrationImporterImpl(content, itemFileResourceManager, database, gwa, 
                                                                                             jobManager, tempDir, isPortal, this,
                                                                                             serverServicesExportImportAgent, securityPermissions, 
                                                                                             accounts);
            ImportContentMigrationPackageResponse importResponse = importer.importPackage(importRequest);
            //
            //update the job with the result
            if( job != null )
            {
                 jobManager.updateJobResult( importResponse.toJson().toString(), job.getId(), gwa );                           
                 jobManager.updateJobStatus(GWJobStatus.completed, job.getId(), gwa );
            }   
            //
            // Delete the content migration package item
            if (!keepSourceItem)
            {
                   deleteItem(sourceItem);
            }             
            return importResponse;
        
        }
        catch( GWException gwe )
        {   

            // Delete the content migration package item
            if (!keepSourceItem)
                deleteItem(sourceItem);
            
            if( job != null )
            {
                jobManager.updateJobStatus(GWJobStatus.failed, job.getId(), gwa );
                return null;
            }
            else
            {
                throw gwe;
            }           
        }
        catch( Exception ex )
        {   
            // Delete the content migration package item
            if (!keepSourceItem)
                deleteItem(sourceItem);
            
            if( job != null )
            {
                jobManager.updateJobStatus(GWJobStatus.failed, job.getId(), gwa );
                return null;
            }
            else
            {
                throw new GWException( ex.getMessage(), ex );
            }           
        }
        
    } 	    
   
    /**
     * Imports the content migration package item and stores the data in destination GWGroup
     * @param sourceItemId - id of the content migration package item
     * @param destGroupId - id of the GWGroup that will keep the data.
     * @param gwa - GWAccount of destGroup
     * @param operationType - type of operation.
     * @param referenceIds - internal map of temporary portalIds and groupIds that should be used as a reference for the migration process
     * @param importOptions - provided import options
     * @param importIdList - list of IDs to import. The rest will be skipped.
     *  
     * @return ImportContentMigrationPackageResponse
     */
    public ImportContentMigrationPackageResponse importContentMigrationPackage( String sourceItemId, String destGroupId, GWAccount gwa, String operationType, Map<String,String> referenceIds,Map<String,String> importOptions, List<String> importIdList) 
    {
        GWGroup gWGroup;
        //Get the destination group
        try 
        {

            ImportContentMigrationPackageRequest importRequest = new ImportContentMigrationPackageRequest();
            importRequest.setOperationType(operationType);
            importRequest.setItemId(sourceItemId);
            //Fetch the destination group
            gWGroup = database.getGroup( destGroupId );
            importRequest.setGroup(gWGroup);                            
            //
            //The destination portal instance parameters
            importRequest.setPortalHttpsUrl( obtainMyUrl(gwa, true) );
            importRequest.setPortalHttpUrl( obtainMyUrl(gwa, false) );
            importRequest.setSelfPortalId( obtainMyPortalId(gwa) );
            //
            //Internal map of references
            importRequest.setReferenceIds(referenceIds);
            
            importRequest.setImportOptions(importOptions);
            
            //Pass the importIdList
            importRequest.setImportIdList(importIdList);    
            //
            //do the real processing
            ContentMigrationImporterImpl importer = new ContentMigrationImporterImpl(content, itemFileResourceManager, database, gwa, 
                                                                                             jobManager, tempDir, isPortal, this,
                                                                                             serverServicesExportImportAgent, securityPermissions, 
                                                                                             accounts);
            return importer.importPackage(importRequest);
        }
        catch (Exception ex) 
        {
            GWException ex2 = new GWException( ex.getMessage(), ex );
            throw ex2;
        }         
    }     
	
	/**
	 * Shares the item to the provided group unless it has destination relationships and none of them is of one of the two checked types
	 * @param item - the item to share
	 * @param group - the group to share the item with
	 */
	public void shareItemToGroup( GWItem item, GWGroup group )
	{
		//
		//Check the relationships where the item is the destination
		boolean shareIt = true;
		List<GWRelationship> relList = database.getDestinationItemRelationships(item.getId());
		if( relList != null )
		{
			for( GWRelationship _rel : relList )
			{
				if( _rel.getRelationshipType().equalsIgnoreCase(decodeString(-29001, 28287)) ||
					_rel.getRelationshipType().equalsIgnoreCase(decodeString(-28995, 28833)) )
				{
					shareIt = true;
					break;
				}
				shareIt = false;
			}
		}
		//
		//Share it if allowed	
		if( shareIt )
		{
			shareItem(item, item.getOwner(), group.getGroupId(), null, null);
		}
	}   	

	/**
	 * Return the JSONObject that describes a preview for the content migration payload
	 * @param gwa
	 * @param itemId
	 * @return JSONObject
	 */
	public JSONObject retrievePreviewJsonForItem( GWAccount gwa, String itemId ) 
	{
		ContentMigrationImporterImpl importer = new ContentMigrationImporterImpl(content, itemFileResourceManager, database, gwa, 
                jobManager, tempDir, isPortal, this,
                serverServicesExportImportAgent, securityPermissions, 
                accounts);
		return importer.getPreviewJsonForItem( itemId );
	}
	
	/**
	 * Unpacks one segment of the encoded string table
	 */
	private static String unpackSegment( String segment, int key )
	{
		char[] chars = segment.toCharArray();
		for( int n = 0; n < chars.length; n++ )
		{
			chars[n] = (char) (chars[n] ^ (key ^ segmentMask(n % 7)));
		}
		return new String(chars).intern();
	}
	
	private static int segmentMask( int position )
	{
		switch( position )
		{
			case 0: return 110;
			case 1: return 24;
			case 2: return 74;
			case 3: return 53;
			case 4: return 4;
			case 5: return 102;
			default: return 44;
		}
	}
	
	/**
	 * Decodes and caches the entry of the encoded string table selected by id
	 */
	private static String decodeString( int id, int seed )
	{
		int index = (id ^ 0xffff8eb9) & 0xffff;
		if( decodedStrings[index] == null )
		{
			char[] chars = (encodedStrings[index] == null ? "" : encodedStrings[index]).toCharArray();
			int offset = substitute((chars.length == 0 ? 0 : chars[0] & 0xff));
			int evenKey = (seed & 0xff) - offset;
			if( evenKey < 0 )
			{
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - offset;
			if( oddKey < 0 )
			{
				oddKey += 256;
			}
			for( int n = 0; n < chars.length; n++ )
			{
				if( n % 2 == 0 )
				{
					chars[n] = (char) (chars[n] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[n]) & 0xff;
				}
				else
				{
					chars[n] = (char) (chars[n] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[n]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
	
	private static int substitute( int value )
	{
		switch( value )
		{
			case 0: return 25;
			case 1: return 206;
			case 2: return 246;
			case 3: return 130;
			case 4: return 110;
			case 5: return 148;
			case 6: return 43;
			case 7: return 142;
			case 8: return 210;
			case 9: return 176;
			case 10: return 19;
			case 11: return 27;
			case 12: return 83;
			case 13: return 244;
			case 14: return 7;
			case 15: return 50;
			case 16: return 84;
			case 17: return 169;
			case 18: return 251;
			case 19: return 182;
			case 20: return 164;
			case 21: return 154;
			case 22: return 39;
			case 23: return 98;
			case 24: return 197;
			case 25: return 115;
			case 26: return 161;
			case 27: return 189;
			case 28: return 106;
			case 29: return 32;
			case 30: return 152;
			case 31: return 91;
			case 32: return 42;
			case 33: return 239;
			case 34: return 144;
			case 35: return 207;
			case 36: return 250;
			case 37: return 55;
			case 38: return 49;
			case 39: return 175;
			case 40: return 136;
			case 41: return 92;
			case 42: return 38;
			case 43: return 95;
			case 44: return 138;
			case 45: return 217;
			case 46: return 236;
			case 47: return 225;
			case 48: return 74;
			case 49: return 168;
			case 50: return 205;
			case 51: return 80;
			case 52: return 248;
			case 53: return 14;
			case 54: return 203;
			case 55: return 2;
			case 56: return 241;
			case 57: return 114;
			case 58: return 117;
			case 59: return 81;
			case 60: return 47;
			case 61: return 215;
			case 62: return 36;
			case 63: return 177;
			case 64: return 26;
			case 65: return 155;
			case 66: return 109;
			case 67: return 15;
			case 68: return 10;
			case 69: return 133;
			case 70: return 140;
			case 71: return 135;
			case 72: return 249;
			case 73: return 195;
			case 74: return 219;
			case 75: return 149;
			case 76: return 196;
			case 77: return 186;
			case 78: return 170;
			case 79: return 255;
			case 80: return 66;
			case 81: return 0;
			case 82: return 8;
			case 83: return 5;
			case 84: return 183;
			case 85: return 211;
			case 86: return 163;
			case 87: return 235;
			case 88: return 228;
			case 89: return 72;
			case 90: return 68;
			case 91: return 253;
			case 92: return 33;
			case 93: return 245;
			case 94: return 100;
			case 95: return 41;
			case 96: return 64;
			case 97: return 101;
			case 98: return 61;
			case 99: return 188;
			case 100: return 70;
			case 101: return 200;
			case 102: return 37;
			case 103: return 21;
			case 104: return 223;
			case 105: return 69;
			case 106: return 123;
			case 107: return 125;
			case 108: return 122;
			case 109: return 162;
			case 110: return 102;
			case 111: return 18;
			case 112: return 242;
			case 113: return 28;
			case 114: return 75;
			case 115: return 158;
			case 116: return 184;
			case 117: return 31;
			case 118: return 254;
			case 119: return 221;
			case 120: return 90;
			case 121: return 13;
			case 122: return 54;
			case 123: return 87;
			case 124: return 97;
			case 125: return 79;
			case 126: return 105;
			case 127: return 1;
			case 128: return 185;
			case 129: return 192;
			case 130: return 65;
			case 131: return 147;
			case 132: return 58;
			case 133: return 88;
			case 134: return 23;
			case 135: return 77;
			case 136: return 3;
			case 137: return 22;
			case 138: return 116;
			case 139: return 119;
			case 140: return 240;
			case 141: return 216;
			case 142: return 30;
			case 143: return 232;
			case 144: return 172;
			case 145: return 4;
			case 146: return 78;
			case 147: return 166;
			case 148: return 96;
			case 149: return 12;
			case 150: return 209;
			case 151: return 238;
			case 152: return 118;
			case 153: return 82;
			case 154: return 124;
			case 155: return 231;
			case 156: return 145;
			case 157: return 17;
			case 158: return 139;
			case 159: return 156;
			case 160: return 111;
			case 161: return 243;
			case 162: return 174;
			case 163: return 24;
			case 164: return 29;
			case 165: return 56;
			case 166: return 202;
			case 167: return 237;
			case 168: return 51;
			case 169: return 178;
			case 170: return 226;
			case 171: return 94;
			case 172: return 220;
			case 173: return 201;
			case 174: return 104;
			case 175: return 107;
			case 176: return 159;
			case 177: return 191;
			case 178: return 53;
			case 179: return 187;
			case 180: return 45;
			case 181: return 171;
			case 182: return 112;
			case 183: return 9;
			case 184: return 57;
			case 185: return 141;
			case 186: return 252;
			case 187: return 224;
			case 188: return 234;
			case 189: return 233;
			case 190: return 180;
			case 191: return 214;
			case 192: return 222;
			case 193: return 48;
			case 194: return 76;
			case 195: return 179;
			case 196: return 181;
			case 197: return 67;
			case 198: return 229;
			case 199: return 198;
			case 200: return 208;
			case 201: return 89;
			case 202: return 247;
			case 203: return 230;
			case 204: return 127;
			case 205: return 151;
			case 206: return 129;
			case 207: return 194;
			case 208: return 213;
			case 209: return 165;
			case 210: return 108;
			case 211: return 193;
			case 212: return 204;
			case 213: return 46;
			case 214: return 85;
			case 215: return 143;
			case 216: return 34;
			case 217: return 99;
			case 218: return 86;
			case 219: return 59;
			case 220: return 212;
			case 221: return 137;
			case 222: return 103;
			case 223: return 93;
			case 224: return 132;
			case 225: return 6;
			case 226: return 227;
			case 227: return 40;
			case 228: return 131;
			case 229: return 128;
			case 230: return 199;
			case 231: return 153;
			case 232: return 71;
			case 233: return 218;
			case 234: return 20;
			case 235: return 73;
			case 236: return 190;
			case 237: return 134;
			case 238: return 167;
			case 239: return 113;
			case 240: return 16;
			case 241: return 11;
			case 242: return 150;
			case 243: return 63;
			case 244: return 157;
			case 245: return 121;
			case 246: return 62;
			case 247: return 60;
			case 248: return 126;
			case 249: return 44;
			case 250: return 120;
			case 251: return 52;
			case 252: return 35;
			case 253: return 160;
			case 254: return 173;
			default: return 146;
		}
	}


  public static void log(Level level, LogCode logCode, GWJob job, GWAccount account) {
    PortalLogger.log(level, logCode);
    if (job != null) {
      job.addMessage(logCode.message());
    }
  }

  public static GWUserFolder createUserFolder(String folderName, GWUser owner) {
    throw new UnsupportedOperationException("createUserFolder");
  }

  public static GWItem addItem(String owner, String folderId, boolean flag1, String fileName, List<GWFileItem> resList, GWItemInfo itemInfo, boolean flag2) {
    throw new UnsupportedOperationException("addItem");
  }

  public static Object deleteItem(GWItem collaborationParticipantGroupItem) {
    throw new UnsupportedOperationException("deleteItem");
  }

  public static Object shareItem(GWItem item, String owner, String groupId, Object argument1, Object argument2) {
    throw new UnsupportedOperationException("shareItem");
  }
}
