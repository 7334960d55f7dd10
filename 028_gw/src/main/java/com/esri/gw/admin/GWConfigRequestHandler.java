/*
 * Serves the index administration pages and actions over HTTP: service consumes the request's URI
 * tokens to pick a branch, and each branch validates the format, reads request parameters, calls
 * the injected IndexerItf and forwards to a view path. All literal text, including parameter
 * names, view paths, breadcrumbs and messages, comes from decryptString. decryptString reads
 * tables that the static initializer fills when the class loads. The indexer and the access-key
 * properties are set through setters, and init runs before requests are served. Results reach the
 * views as request attributes, except upgradePortalIndices, which writes its JSON reply directly.
 */
package com.esri.gw.admin;

import com.esri.gw.GWException;
import com.esri.gw.GWFormat;
import com.esri.gw.GWRequest;
import com.esri.gw.GWRequestHandler;
import com.esri.gw.HttpException;
import com.esri.gw.index.reindex.IndexerItf;
import com.esri.gw.index.reindex.util.IndexOptions;
import com.esri.gw.index.reindex.util.IndexStatus;
import com.esri.gw.security.AESCryptographer;
import com.esri.gw.security.AESCryptographerV2;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Request handler for the index administration actions
 * (reindexing, index status, index mismatch and portal index upgrade).
 */

public class GWConfigRequestHandler implements GWRequestHandler 
{
	/**
	 * Shared by all instances; used only by the two handlers that catch and rethrow exceptions.
	 */
	private static final  Log log =
			LogFactory.getLog(GWConfigRequestHandler.class);
	
	/**
	 * Injected through setIndexer; every action branch dereferences it, so it must be set before
	 * service handles any action request.
	 */
	protected IndexerItf indexer;
	
	/**
	 * Raw key as configured; when accessKeyEncrypted is true, init decrypts it into
	 * decryptedAccessKey.
	 */
	private String accessKey;
    /**
     * Chooses in init whether accessKey is decrypted; it must be set before init runs to have any
     * effect.
     */
    private boolean accessKeyEncrypted = false;
    
	/**
	 * Stays null unless init decrypted an encrypted key or a caller set it directly.
	 */
	private String decryptedAccessKey = null;

	/*
	 *  Decrypts the access key when it is stored encrypted.
	 */	
	@Override
	public void init()
	{
        // An unencrypted key leaves decryptedAccessKey untouched, so it stays null unless set
        // through the setter.
        if(isAccessKeyEncrypted()){
            try {
                // The cipher class is chosen by the deployment type: AESCryptographerV2 on portal
                // and AESCryptographer otherwise, so a key encrypted with one cannot be read by
                // the other.
                if (GWUtil.isPortal()) {
                    setDecryptedAccessKey(new AESCryptographerV2().decrypt(accessKey));
                } else {
                    setDecryptedAccessKey(new AESCryptographer().decrypt(accessKey));
                }
            }
            catch (HttpException he) {
                // An HttpException already carries an HTTP status, so it is rethrown unchanged
                // rather than wrapped.
                throw he; // pass through
            }
            catch (UnsupportedEncodingException e) {
                // The checked encoding failure is wrapped in GWException so init keeps its
                // throws-free signature.
                throw new GWException(e.getMessage(), e);
            }
        }
	}
	
    /**
     * Routes on up to three URI tokens; each matched branch adds a breadcrumb and delegates, and
     * the token comparisons ignore case.
     */
    @Override
    public void service(HttpServletRequest req,
                        HttpServletResponse res, 
                        GWRequest greq)
        throws ServletException, IOException
        {
            // The tokens are removed from this list as routing proceeds, so each later remove(0)
            // reads the next path segment.
            List<String> uriTokens = greq.getUriTokens();
            
            // Routing continues only if GWMacros.throwInvalidUrlHE returns for the negated
            // isPortal result.
            GWMacros.throwInvalidUrlHE(!GWUtil.isPortal());
            // With no tokens at all, the success view is shown instead of running any index
            // action.
            if( uriTokens == null || (uriTokens != null && uriTokens.isEmpty())) {
                greq.addBreadcrumb(decryptString(8990, -31843));
                forwardSuccessView(req, res, greq);
                return;
            }
            
           
            // Consumes the first segment; a segment that does not match the expected one returns
            // without writing any response.
            String token1 = uriTokens.remove(0);
            if(!decryptString(9040, 26894).equalsIgnoreCase(token1)){
                return;
            }
            // With only the first segment present, control skips to the default view at the end of
            // the method.
            if( !uriTokens.isEmpty()) {
                String token2 = uriTokens.remove(0);
                if(decryptString(8991, -25633).equalsIgnoreCase(token2)  ){
                    // The HTTP method decides the branch: one method shows the form view and
                    // another runs the reindex; any other method returns with no response written.
                    if(req.getMethod().equalsIgnoreCase(decryptString(8982, 14166)))
                    {   
                        greq.addBreadcrumb(decryptString(9040, 26894));
                        forwardFormatView(req, res, greq);
                        return;
                    }
                    else if(req.getMethod().equalsIgnoreCase(decryptString(9053, 4882))){
                        handleReindex(req, res, greq);
                        return;        
                    }
                    else return;
                }
                else if(decryptString(9083, -22524).equalsIgnoreCase(token2)){
                    // With no third segment this branch shows the overall index status; with a
                    // third segment it can only show the mismatch report.
                    if( uriTokens.isEmpty()) {
                    greq.addBreadcrumb(decryptString(9040, 26894));
                    handleIndicesStatus(req, res, greq);
                    return;
                    }
                    String token3 = uriTokens.remove(0);
                    // A third segment that is not recognised returns without forwarding, so the
                    // client gets an empty response.
                    if(decryptString(9030, 7525).equalsIgnoreCase(token3)){
                        greq.addBreadcrumb(decryptString(9061, 9405));
                        handleIndexMismatch(req, res, greq);
                        return;
                    }
                    else {
                        return; 
                    }
                    }
                    else if(decryptString(8977, 19153).equalsIgnoreCase(token2) ){
                        greq.addBreadcrumb(decryptString(9056, -12788));
                        upgradePortalIndices(req, res, greq);
                        return; 
                    }              
            }
            // Reached when there is exactly one segment or when the second segment matches none of
            // the three branches.
            greq.addBreadcrumb(decryptString(9040, 26894));
            forwardDefaultView(req, res, greq);
            return;
        
    }
	/**
	 * Shows the input form for the reindex action in the requested format.
	 */
	private void forwardFormatView(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, GWRequest gwRequest)
		throws ServletException, IOException
	{
		// Only html and json pass the check, so the view path below is built from one of those two
		// names.
		GWFormat format = gwRequest.getFormat();
		GWMacros.throwInvalidFormatHE(format,GWFormat.html,
				GWFormat.json);     
		// The JSON form of this view additionally requires the request to satisfy
		// throwHEIfNotPost.
		if (format.equals(GWFormat.json))
		{
            GWMacros.throwHEIfNotPost(httpRequest.getMethod());
		}
		
		String formatStr = format.toString();
		// The view path is a fixed prefix, then the format name, then a fixed suffix; the same
		// pattern is repeated by every forwarding method here.
		RequestDispatcher dispatcher = httpRequest.getRequestDispatcher
				(decryptString(8981, -17112)+ formatStr + decryptString(9034, 25550));

		dispatcher.forward(httpRequest, httpResponse);	
	}

    /**
     * Runs the reindex chosen by the mode parameter, then forwards to a result view; any exception
     * is logged and surfaces as an HttpException.
     */
    private void handleReindex(HttpServletRequest httpRequest,
        HttpServletResponse httpResponse,GWRequest gwRequest)
    throws ServletException
    {
        try {
        	// Format and method checks come before any parameter is read, so a rejected request
        	// never reaches the indexer.
        	GWFormat format = gwRequest.getFormat();
        	GWMacros.throwInvalidFormatHE(format,GWFormat.html,
        	        GWFormat.json);
        	
        	GWMacros.throwHEIfNotPost(httpRequest.getMethod());
        	
        	// The mode must exactly match an IndexOptions constant name, since Enum.valueOf is
        	// case-sensitive.
        	String IndexingMode = GWUtil.getParamIgnoreCase(decryptString(8978, -24398), httpRequest);
        
        	String componentName = GWUtil.getParamIgnoreCase(decryptString(9033, -20789), httpRequest);
        	String logHandlerName = GWUtil.getParamIgnoreCase(decryptString(9081, 25725), httpRequest);
            // Boolean parameters fall back to the default given as the last argument when absent;
            // overwriteNewIndex defaults to false here.
            boolean overwriteNewIndex = GWUtil.getBooleanParam(httpRequest, decryptString(9065, -22879), false);
        	
        	String inputLanguages = GWUtil.getParamIgnoreCase(decryptString(9086, 25509), httpRequest);
        	String inputLanguageParserClasses = GWUtil.getParamIgnoreCase(decryptString(9049, 26745), httpRequest);
        	String outputLanguage = GWUtil.getParamIgnoreCase(decryptString(9062, 26872), httpRequest);
        	
        	String analyzers = GWUtil.getParamIgnoreCase(decryptString(9057, -26493), httpRequest);
        	
        	String providers = GWUtil.getParamIgnoreCase(decryptString(9077, 29047), httpRequest);
        	// Defaults to true, unlike the other boolean flags; the FILE_MODE search rebuild
        	// ignores it and passes false.
        	boolean setNonDiscoverableRecordsInSearchIndex = GWUtil.getBooleanParam(httpRequest, decryptString(9072, 14881), true);
        	// Null means no name filter was given and is passed to the indexer as is; an empty
        	// componentName never produces an empty set here.
        	Set<String> indexNames = null;
        	if( !GWUtil.isEmpty(componentName) )
        	{
        		indexNames = parseIndexNames(componentName);
        	}
        	
        	// Read for every mode but used only by SEARCH_MODE and FILE_MODE to remove the search
        	// index instead of rebuilding it.
        	boolean removeSearchIndex = GWUtil.getBooleanParam(httpRequest, decryptString(9044, 29618), false);  
        	
        	// without a mode nothing is reindexed
        	if( IndexingMode != null){
	        	// An unknown mode name makes valueOf throw IllegalArgumentException, which the
	        	// catch below logs and wraps in an HttpException.
	        	switch (IndexOptions.valueOf(IndexingMode)){
                case USER_MODE:
                    // User and group rebuilds take only the name filter; the three boolean flags
                    // are fixed per call site and not taken from the request.
                    indexer.recreateUserIndex(indexNames, false, false, true);
                    break;
                case GROUP_MODE:     
                    indexer.recreateGroupIndex(indexNames, false, false, true);
                    break;
            	case SEARCH_MODE:
                    
                    // Removal replaces the rebuild in this mode; the two options never run
                    // together.
                    if(removeSearchIndex){
                        indexer.removeSearchIndex(indexNames, false, false);
                    }
                    else {
                        indexer.recreateSearchIndex(setNonDiscoverableRecordsInSearchIndex, indexNames, 
                                false, false, true, logHandlerName, overwriteNewIndex, inputLanguages,
                                inputLanguageParserClasses, outputLanguage,
                                analyzers, providers);
                    }
            		break;
	            	// A full rebuild receives all language, analyzer and provider parameters in
	            	// one call.
	            	case FULL_MODE:   
	            	    indexer.recreateAllIndices(setNonDiscoverableRecordsInSearchIndex, indexNames, 
                            logHandlerName, overwriteNewIndex, inputLanguages, 
                            inputLanguageParserClasses, 
                            outputLanguage, analyzers, providers);
	            		break;
	            	// File mode runs up to three indexer calls in a fixed order: remove or rebuild
	            	// the search index, configure languages only after a rebuild, then rebuild all
	            	// indices.
	            	case FILE_MODE:
	            	    
	            	       if(removeSearchIndex){
	            	            indexer.removeSearchIndex(indexNames, false, false);
	            	       }
	            	       else {
                            indexer.recreateSearchIndex(false, indexNames, 
                                    false, false, true, 
                                    logHandlerName, overwriteNewIndex, inputLanguages, 
                                    inputLanguageParserClasses, 
                                    outputLanguage, analyzers, providers);
                            // Runs only on the rebuild path, after recreateSearchIndex, so a
                            // removal request never reconfigures languages.
                            indexer.configureLanguaguesForFileModeReindex(inputLanguages, inputLanguageParserClasses);
	            	       }
                        // Outside the if/else, so a full rebuild follows both removal and rebuild
                        // in file mode.
                        indexer.recreateAllIndices(setNonDiscoverableRecordsInSearchIndex, indexNames, 
                                logHandlerName, overwriteNewIndex, inputLanguages, 
                                inputLanguageParserClasses, 
                                outputLanguage, analyzers, providers);
                            break;
	            	// Reached only by IndexOptions constants not listed above; the thrown
	            	// Exception is caught below like any other failure.
	            	default:
                        throw new Exception(decryptString(9085, 19899));
             }
        	}
        	// A missing mode skips the switch and still forwards to a result view, so the response
        	// does not show that nothing ran.
        	if ( format.equals(GWFormat.json) ){
        			
        			// The JSON view gets an extra boolean attribute set to true; the html view
        			// gets none.
        			httpRequest.setAttribute(decryptString(9038, -16576), true);
        			String formatStr = format.toString();
        			RequestDispatcher dispatcher = httpRequest.getRequestDispatcher
        					(decryptString(9060, -411)+ formatStr + decryptString(9034, 25550));

        			dispatcher.forward(httpRequest, httpResponse);
        	}
            else {
                String formatStr = format.toString();
                RequestDispatcher dispatcher = httpRequest.getRequestDispatcher
                        (decryptString(9059, 26136) + formatStr + decryptString(9034, 25550));
                dispatcher.forward(httpRequest, httpResponse);  
            }
        	
    }
    catch(Exception e){
        // Each failure is logged before conversion, including the HttpExceptions that throwIfHE
        // rethrows.
        log.warn(decryptString(8979, -23356), e);
        // Rethrows an HttpException unchanged so its status survives; other exceptions,
        // ServletException from forward included, fall through to be wrapped.
        GWMacros.throwIfHE(e);
        throw new HttpException(decryptString(9039, -14185), e);
    }
       
        
    }

	/**
	 * Reports where index and database counts differ, filtered by request parameters, and forwards
	 * the list with an overall match flag.
	 */
	private void handleIndexMismatch(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse,GWRequest gwRequest)
			throws ServletException, IOException {
		try {
			GWFormat format = gwRequest.getFormat();
			GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
	
			// Every filter starts as null, so an absent parameter reaches getIndexMismatchInfo as
			// null rather than an empty string.
			String componentName = null;
			String componentType = null;
			String componentStatus = null;
			String isSynchronized = null;
			String isIndexAndRegistryInSync = null;
			String recordMinCount = null;
			String recordMaxCount = null;
			String logHandlerName = null;
            String outputLanguage = null;
            String analyzers = null;
            
			componentName = GWUtil.getParamIgnoreCase(decryptString(9048, -22017), httpRequest);
			componentType = GWUtil.getParamIgnoreCase(decryptString(9043, -15600), httpRequest);
			componentStatus = GWUtil.getParamIgnoreCase(decryptString(9082, -11615), httpRequest);
			isSynchronized = GWUtil.getParamIgnoreCase(decryptString(9071, 14748), httpRequest);
			isIndexAndRegistryInSync = GWUtil.getParamIgnoreCase(decryptString(9065, -22879), httpRequest);
			recordMinCount = GWUtil.getParamIgnoreCase(decryptString(9074, 4496), httpRequest);
			recordMaxCount = GWUtil.getParamIgnoreCase(decryptString(9029, 14286), httpRequest);
			logHandlerName =  GWUtil.getParamIgnoreCase(decryptString(9067, -19671), httpRequest);
			outputLanguage =  GWUtil.getParamIgnoreCase(decryptString(9024, -578), httpRequest);
			analyzers =  GWUtil.getParamIgnoreCase(decryptString(8989, 32709), httpRequest);
			
			// Boolean.parseBoolean is true only for the text true in any case; any other non-empty
			// value and an absent parameter both give false.
			boolean isSynAsBool = false;
			if (!GWUtil.isEmpty(isSynchronized)) {
				isSynAsBool = Boolean.parseBoolean(isSynchronized);	
			}
			boolean isIndexRegInSyncBool = false;
			if (!GWUtil.isEmpty(isIndexAndRegistryInSync)) {
				isIndexRegInSyncBool = Boolean.parseBoolean(isIndexAndRegistryInSync);
			}
			// An absent count becomes 0; a non-numeric one makes parseLong throw
			// NumberFormatException, which the catch wraps in an HttpException.
			long minCount = 0;
			if (!GWUtil.isEmpty(recordMinCount)) {
				minCount = Long.parseLong(recordMinCount);	
			}
			long maxCount = 0;
			if (!GWUtil.isEmpty(recordMaxCount)) {
				maxCount = Long.parseLong(recordMaxCount);	
			}
			
			// The eighth argument is fixed to false rather than read from the request.
			List<IndexStatus> indexMismatchList = indexer.getIndexMismatchInfo(
					componentName, componentType, componentStatus, isSynAsBool, isIndexRegInSyncBool,
					minCount, maxCount, false, logHandlerName, outputLanguage, analyzers);
			
			// Computed here from the returned list; a null or empty list counts as in sync.
			boolean allDocsMatching = indexesInSync(indexMismatchList);
			
			// The view reads the list and the flag from these two request attributes.
			httpRequest.setAttribute(decryptString(9070, 19607), indexMismatchList);
			httpRequest.setAttribute(decryptString(9079, 16387), allDocsMatching);
			String formatStr = format.toString();
			RequestDispatcher dispatcher = httpRequest.getRequestDispatcher
					(decryptString(9025, 21556) + formatStr + decryptString(9034, 25550));
	
			dispatcher.forward(httpRequest, httpResponse);
		} catch (Exception e) {
			log.warn(decryptString(9064, -4975), e);
		    GWMacros.throwIfHE(e);
			throw new HttpException(decryptString(9028, -30784), e);
		}

	}

	/**
	 * Builds a set of trimmed names, so duplicates after trimming collapse to one entry; the
	 * declared Exception is never thrown by the body.
	 */
	private Set<String> parseIndexNames(String componentName) throws Exception 
	{
		Set<String> indexNames = new HashSet<String>();
	    // A null argument yields an empty set, not null.
	    if( componentName != null )
	    {
		    String[] newIndexNamesList = componentName.split("");
		    if( newIndexNamesList != null && newIndexNamesList.length > 0 )
		    {
		    	for( String indexName: newIndexNamesList )
		    	{
		    		indexNames.add(indexName.trim());
		    	}
		    }
	    }
	    return indexNames;
	}
	
	/**
	 * Shows status for the indices that match the filters, with the same parameter parsing as
	 * handleIndexMismatch but no try/catch.
	 */
	private void handleIndicesStatus(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, GWRequest gwRequest)
			throws ServletException, IOException 
	{
		GWFormat format = gwRequest.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html,
				GWFormat.json);

		// Unlike handleIndexMismatch, this method reads no log handler, language or analyzer
		// parameter.
		String componentName = null;
		String componentType = null;
		String componentStatus = null;
        String isSynchronized = null;
        String isIndexAndRegistryInSync = null;
        String recordMinCount = null;
        String recordMaxCount = null;
        
		componentName = GWUtil.getParamIgnoreCase(decryptString(9050, -29315), httpRequest);
		componentType = GWUtil.getParamIgnoreCase(decryptString(9052, 4845), httpRequest);
		componentStatus = GWUtil.getParamIgnoreCase(decryptString(9066, -6093), httpRequest);
		isSynchronized = GWUtil.getParamIgnoreCase(decryptString(9058, 15824), httpRequest);
		isIndexAndRegistryInSync = GWUtil.getParamIgnoreCase(decryptString(9069, -22483), httpRequest);
		recordMinCount = GWUtil.getParamIgnoreCase(decryptString(9046, 29006), httpRequest);
		recordMaxCount = GWUtil.getParamIgnoreCase(decryptString(9054, 16044), httpRequest);
		
		boolean isSynAsBool = false;
		if (!GWUtil.isEmpty(isSynchronized)) {
			isSynAsBool = Boolean.parseBoolean(isSynchronized);	
		}
		boolean isIndexRegInSyncBool = false;
		if (!GWUtil.isEmpty(isIndexAndRegistryInSync)) {
			isIndexRegInSyncBool = Boolean.parseBoolean(isIndexAndRegistryInSync);
		}
		// A non-numeric count throws NumberFormatException straight out of service here, since
		// this method does not catch it.
		long minCount = 0;
		if (!GWUtil.isEmpty(recordMinCount)) {
			minCount = Long.parseLong(recordMinCount);	
		}
		long maxCount = 0;
		if (!GWUtil.isEmpty(recordMaxCount)) {
			maxCount = Long.parseLong(recordMaxCount);	
		}
		
		// The filters are passed in the same order as to getIndexMismatchInfo, without the extra
		// trailing arguments.
		List<IndexStatus> indexStatusList = indexer.getIndicesStatus(componentName, 
				componentType, componentStatus, isSynAsBool, isIndexRegInSyncBool,
				minCount, maxCount);
		
		// Same rule as the mismatch report: true unless some entry's database and index counts
		// differ.
		boolean allDocsMatching = indexesInSync(indexStatusList);
		
		httpRequest.setAttribute(decryptString(8983, 13766), indexStatusList);
		httpRequest.setAttribute(decryptString(9078, -19237), allDocsMatching);
		String formatStr = format.toString();
		RequestDispatcher dispatcher = httpRequest.getRequestDispatcher
				(decryptString(9027, 1657) + formatStr + decryptString(9034, 25550));

		dispatcher.forward(httpRequest, httpResponse);
	}

	/**
	 * Shows the landing view for the index section; JSON responses get two fixed attributes that
	 * the html view does not.
	 */
	private void forwardDefaultView(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse,GWRequest gwRequest)
		throws ServletException, IOException
	{
		GWFormat format = gwRequest.getFormat();
		GWMacros.throwInvalidFormatHE(format,GWFormat.html,
				GWFormat.json);
		if (format.equals(GWFormat.json))
		{
			// Both attribute names and values come from the string table, so the JSON view
			// receives the same pair on every request.
			httpRequest.setAttribute(decryptString(9068, -17705), decryptString(9037, -20010));
			httpRequest.setAttribute(decryptString(9076, 25239), decryptString(9080, -32376));
		}
		String formatStr = format.toString();
		RequestDispatcher dispatcher = httpRequest.getRequestDispatcher
				(decryptString(9063, 16578)+ formatStr + decryptString(9034, 25550));

		dispatcher.forward(httpRequest, httpResponse);	
	}
	
	/**
	 * Returns true when the list is null or empty, or when every entry's database count equals its
	 * index count. Example: counts (5, 5) then (3, 4) give false at the second entry, and the loop
	 * stops there.
	 */
	public boolean indexesInSync(List<IndexStatus> indexStatusList) 
	{
		boolean isInSync = true;
		int docInDatabase = -1;
		int docInLuceneIndex = -1;
		if( indexStatusList != null && indexStatusList.size() > 0 )
		{
			for( IndexStatus indexStatus : indexStatusList )
			{
				docInDatabase = indexStatus.getDatabaseCount();
				docInLuceneIndex = indexStatus.getIndexCount();
				// Counts are compared as ints; the first mismatch ends the scan, so later entries
				// are never read.
				if( docInDatabase != docInLuceneIndex )
				{
					isInSync = false;
					break;
				}
			}
		}
		return isInSync;
	}
	
    /**
     * Shows the view used when service receives no path tokens; its path ends in a different
     * suffix entry from the other views.
     */
    private void forwardSuccessView(HttpServletRequest httpRequest,
            HttpServletResponse httpResponse,GWRequest gwRequest)
    throws ServletException, IOException
{
GWFormat format = gwRequest.getFormat();
GWMacros.throwInvalidFormatHE(format,GWFormat.html,
            GWFormat.json);
 // Only JSON responses get the extra attribute; the if has no braces and covers that single
 // statement.
 if (format.equals(GWFormat.json))
        httpRequest.setAttribute(decryptString(9087, -9648), decryptString(9032, 17002));

String formatStr = format.toString();
RequestDispatcher dispatcher = httpRequest.getRequestDispatcher
            (decryptString(9073, -10089)+ formatStr + decryptString(8976, -25142));

dispatcher.forward(httpRequest, httpResponse);    
}

	/**
	 * Replaces the versioned portal indices and rebuilds user, group and search indices, reporting
	 * the outcome as JSON.
	 */
	public void upgradePortalIndices( HttpServletRequest req,
			HttpServletResponse res,GWRequest greq)throws IOException,ServletException {
		try{
			GWFormat format = greq.getFormat();
			GWMacros.throwInvalidFormatHE(format,GWFormat.html,GWFormat.json);
			// Checks run inside the try, so an invalid format or method is caught below and
			// answered as a JSON failure instead of propagating.
			GWMacros.throwHEIfNotPost(req.getMethod());
			String oldVersion = GWUtil.getParamIgnoreCase(decryptString(9035, -27249), req);
			String newVersion = GWUtil.getParamIgnoreCase(decryptString(9045, 15031), req);
			String outputLanguage = GWUtil.getParamIgnoreCase(decryptString(9026, 794), req);
			// Both version parameters are required; the thrown message joins them around a fixed
			// separator, so a missing one shows up as null.
			if(GWUtil.isEmpty(oldVersion) || GWUtil.isEmpty(newVersion)){
				throw new GWException(decryptString(9042, -23986) + oldVersion
						+ decryptString(9047, -22074) + newVersion);
			}		
			// Order matters: the old version is deleted before the new one is created, and the
			// three rebuilds run only after both succeed.
			indexer.deletePortalIndicesWithVersion(oldVersion);
			indexer.recreatePortalIndicesWithVersion(newVersion);
			// A null name filter and fixed flags make these calls independent of any request
			// parameter except outputLanguage.
			indexer.recreateUserIndex(null, false, true, false);
			indexer.recreateGroupIndex(null, false, true, false);
			indexer.recreateSearchIndex(false, null, false, true, false, outputLanguage,
					false, null, null, null, null, null);
			// A successful html request writes nothing here, because only the JSON format gets a
			// reply on success.
			if ( format == GWFormat.json ){				
				JSONUtil.jsonObjectResponse(GWUtil.successJson(true, null),req, res);
			}
		}
		catch(Exception e){	
			String message  = e.getMessage();
			JSONUtil.jsonObjectResponse(GWUtil.successJson(false, decryptString(9031, 6625)
					+ message), req, res);
		}
	}

	
	/**
	 * Exposes the injected indexer.
	 */
	public IndexerItf getIndexer() {
		return indexer;
	}

	/**
	 * Must be called before service handles any action request, since the handlers dereference
	 * indexer without a null check.
	 */
	public void setIndexer(IndexerItf indexer) {
		this.indexer = indexer;
	}


	public String getAccessKey() {
        return accessKey;
    }


    /**
     * Set before init so init can decrypt it when the encrypted flag is true.
     */
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }


    public boolean isAccessKeyEncrypted() {
        return accessKeyEncrypted;
    }


    /**
     * Set before init; the setter name differs from the usual bean pattern for the boolean
     * property.
     */
    public void setIsAccessKeyEncrypted(boolean accessKeyEncrypted) {
        this.accessKeyEncrypted = accessKeyEncrypted;
    }

    public String getDecryptedAccessKey() {
        return decryptedAccessKey;
    }


    /**
     * Also written by init after a successful decryption, which overwrites any value set here
     * earlier.
     */
    public void setDecryptedAccessKey(String decryptedAccessKey) {
        this.decryptedAccessKey = decryptedAccessKey;
    }

    // decoded once when the class is loaded; not referenced elsewhere
    private static final String     TEXT_8980;
    /**
     * Like the other TEXT fields, assigned only at the end of the static initializer, after both
     * arrays exist.
     */
    private static final String     TEXT_9051;
    private static final String     TEXT_9084;
    private static final String     TEXT_9075;
    private static final String     TEXT_9041;
    private static final String     TEXT_9055;
    private static final String     TEXT_9036;
    /**
     * Holds the 75 unmasked entries from the static initializer; decryptString reads it by slot.
     */
    private static final String [] stringTable;
    /**
     * One slot per table entry; a slot stays null until decryptString first computes it, and later
     * calls return the stored string.
     */
    private final static String decryptedStringCache[];
                                                                                    
    static {
    // Fixed capacity of 75 entries; if the packed text held more parts, count would overrun and
    // class loading would fail.
    String [] strings = new String[75];
    int count = 0;
    String str =
"";
    int len = "".length();
    // The first part's length is fixed here; each later part's length is read from the character
    // just before that part.
    int wordLen = 14;
    int startIdx = -1;
    // Each block has its own salt, which is combined with the seven-step mask at every position.
    int salt = 46;
    boolean lastBlock = false;
    // the packed text holds length-prefixed parts; each part is unmasked with a salt and a 7-step key
    while (true) {
        // Skips the length character, or on the first pass moves from -1 to index 0.
        startIdx++;
        // Math.min clamps the final part to the end of the text so substring never goes past len.
        char[] tempstr = str.substring(startIdx, Math.min(startIdx + wordLen, len)).toCharArray();
        int pos = 0;
        while (pos < tempstr.length) {
            int mask;
            // The mask repeats every seven characters; for example, positions 0 and 7 both use 17.
            switch (pos % 7) {
              case 0: mask = 17; break;
              case 1: mask = 84; break;
              case 2: mask = 105; break;
              case 3: mask = 18; break;
              case 4: mask = 6; break;
              case 5: mask = 119; break;
              default: mask = 73; break;
            }
            // Each character is XORed with the salt XORed with the mask. Example: salt 46 and mask
            // 17 give 63 at position 0.
            tempstr[pos] = (char) (tempstr[pos] ^ (salt ^ mask));
            pos++;
        }
        // Entries are interned and stored in read order, so an entry's slot is its position across
        // both blocks.
        strings[count++] = new String(tempstr).intern();
        // Moves past the part just read; if text remains, the next character gives the next part's
        // length.
        if ((startIdx += wordLen) < len) {
            wordLen = str.charAt(startIdx);
            continue;
        }
        // The loop ends after the second block; the first block instead falls through to load the
        // second.
        if (lastBlock) {
            break;
        }
        // The second block starts with its own fixed first length and salt and sets lastBlock so
        // the loop stops after it.
        str =
"";
        len = "".length();
        wordLen = 6;
        startIdx = -1;
        salt = 38;
        lastBlock = true;
    }
    stringTable = strings;
    // Must be created before the TEXT assignments below, because decryptString reads it and would
    // throw NullPointerException if it were still null.
    decryptedStringCache = new String[75];
    TEXT_9075 = decryptString(9075, -10915);
    TEXT_9055 = decryptString(9055, -31035);
    TEXT_8980 = decryptString(8980, 9747);
    TEXT_9041 = decryptString(9041, 8075);
    TEXT_9036 = decryptString(9036, -27688);
    TEXT_9051 = decryptString(9051, -17452);
    TEXT_9084 = decryptString(9084, 32210);
    }

    /**
     * Maps an id to a table slot, returns the cached text if present, and otherwise unmasks the
     * entry with two rolling keys derived from key and caches the result.
     */
    private static String decryptString (int id, int key) {
       // XOR with 0x2357 turns an id into a slot. Example: 9047 gives slot 0 and 9048 gives slot
       // 15; a slot of 75 or more throws ArrayIndexOutOfBoundsException.
       int slot = (id^0x2357)&0xffff;
       // Cache hit: each slot is computed at most once per key, so a later call with the same id
       // and a different key still gets the first result.
       if (decryptedStringCache[slot] !=  null) return decryptedStringCache[slot];
       else {
    		   // Objects.toString turns a null entry into an empty array, which the next line
    		   // answers without touching the cache.
    		   char[] t = java.util.Objects.toString(stringTable[slot], "").toCharArray();
    		   if (t.length == 0) return "";
               int keyIdx;
               // The low byte of the first character selects a key offset from a fixed table of
               // 256 values; the default covers 255.
               switch (t[0] & 0xff) {
                 case 0: keyIdx = 189; break;
                 case 1: keyIdx = 146; break;
                 case 2: keyIdx = 33; break;
                 case 3: keyIdx = 195; break;
                 case 4: keyIdx = 248; break;
                 case 5: keyIdx = 134; break;
                 case 6: keyIdx = 9; break;
                 case 7: keyIdx = 66; break;
                 case 8: keyIdx = 5; break;
                 case 9: keyIdx = 116; break;
                 case 10: keyIdx = 74; break;
                 case 11: keyIdx = 3; break;
                 case 12: keyIdx = 81; break;
                 case 13: keyIdx = 217; break;
                 case 14: keyIdx = 210; break;
                 case 15: keyIdx = 19; break;
                 case 16: keyIdx = 89; break;
                 case 17: keyIdx = 255; break;
                 case 18: keyIdx = 188; break;
                 case 19: keyIdx = 252; break;
                 case 20: keyIdx = 219; break;
                 case 21: keyIdx = 43; break;
                 case 22: keyIdx = 221; break;
                 case 23: keyIdx = 159; break;
                 case 24: keyIdx = 215; break;
                 case 25: keyIdx = 25; break;
                 case 26: keyIdx = 254; break;
                 case 27: keyIdx = 11; break;
                 case 28: keyIdx = 104; break;
                 case 29: keyIdx = 62; break;
                 case 30: keyIdx = 131; break;
                 case 31: keyIdx = 85; break;
                 case 32: keyIdx = 83; break;
                 case 33: keyIdx = 175; break;
                 case 34: keyIdx = 138; break;
                 case 35: keyIdx = 126; break;
                 case 36: keyIdx = 77; break;
                 case 37: keyIdx = 178; break;
                 case 38: keyIdx = 16; break;
                 case 39: keyIdx = 198; break;
                 case 40: keyIdx = 93; break;
                 case 41: keyIdx = 161; break;
                 case 42: keyIdx = 52; break;
                 case 43: keyIdx = 125; break;
                 case 44: keyIdx = 251; break;
                 case 45: keyIdx = 0; break;
                 case 46: keyIdx = 84; break;
                 case 47: keyIdx = 79; break;
                 case 48: keyIdx = 218; break;
                 case 49: keyIdx = 192; break;
                 case 50: keyIdx = 244; break;
                 case 51: keyIdx = 60; break;
                 case 52: keyIdx = 102; break;
                 case 53: keyIdx = 207; break;
                 case 54: keyIdx = 227; break;
                 case 55: keyIdx = 232; break;
                 case 56: keyIdx = 115; break;
                 case 57: keyIdx = 80; break;
                 case 58: keyIdx = 224; break;
                 case 59: keyIdx = 55; break;
                 case 60: keyIdx = 212; break;
                 case 61: keyIdx = 54; break;
                 case 62: keyIdx = 64; break;
                 case 63: keyIdx = 29; break;
                 case 64: keyIdx = 225; break;
                 case 65: keyIdx = 4; break;
                 case 66: keyIdx = 128; break;
                 case 67: keyIdx = 53; break;
                 case 68: keyIdx = 164; break;
                 case 69: keyIdx = 24; break;
                 case 70: keyIdx = 222; break;
                 case 71: keyIdx = 162; break;
                 case 72: keyIdx = 144; break;
                 case 73: keyIdx = 156; break;
                 case 74: keyIdx = 68; break;
                 case 75: keyIdx = 118; break;
                 case 76: keyIdx = 238; break;
                 case 77: keyIdx = 147; break;
                 case 78: keyIdx = 101; break;
                 case 79: keyIdx = 127; break;
                 case 80: keyIdx = 174; break;
                 case 81: keyIdx = 108; break;
                 case 82: keyIdx = 6; break;
                 case 83: keyIdx = 123; break;
                 case 84: keyIdx = 34; break;
                 case 85: keyIdx = 113; break;
                 case 86: keyIdx = 191; break;
                 case 87: keyIdx = 59; break;
                 case 88: keyIdx = 71; break;
                 case 89: keyIdx = 230; break;
                 case 90: keyIdx = 205; break;
                 case 91: keyIdx = 105; break;
                 case 92: keyIdx = 171; break;
                 case 93: keyIdx = 110; break;
                 case 94: keyIdx = 20; break;
                 case 95: keyIdx = 70; break;
                 case 96: keyIdx = 166; break;
                 case 97: keyIdx = 65; break;
                 case 98: keyIdx = 241; break;
                 case 99: keyIdx = 114; break;
                 case 100: keyIdx = 14; break;
                 case 101: keyIdx = 49; break;
                 case 102: keyIdx = 121; break;
                 case 103: keyIdx = 117; break;
                 case 104: keyIdx = 75; break;
                 case 105: keyIdx = 155; break;
                 case 106: keyIdx = 200; break;
                 case 107: keyIdx = 12; break;
                 case 108: keyIdx = 229; break;
                 case 109: keyIdx = 39; break;
                 case 110: keyIdx = 182; break;
                 case 111: keyIdx = 50; break;
                 case 112: keyIdx = 213; break;
                 case 113: keyIdx = 203; break;
                 case 114: keyIdx = 172; break;
                 case 115: keyIdx = 145; break;
                 case 116: keyIdx = 249; break;
                 case 117: keyIdx = 231; break;
                 case 118: keyIdx = 245; break;
                 case 119: keyIdx = 158; break;
                 case 120: keyIdx = 10; break;
                 case 121: keyIdx = 97; break;
                 case 122: keyIdx = 187; break;
                 case 123: keyIdx = 67; break;
                 case 124: keyIdx = 111; break;
                 case 125: keyIdx = 122; break;
                 case 126: keyIdx = 139; break;
                 case 127: keyIdx = 98; break;
                 case 128: keyIdx = 202; break;
                 case 129: keyIdx = 214; break;
                 case 130: keyIdx = 119; break;
                 case 131: keyIdx = 88; break;
                 case 132: keyIdx = 36; break;
                 case 133: keyIdx = 169; break;
                 case 134: keyIdx = 99; break;
                 case 135: keyIdx = 46; break;
                 case 136: keyIdx = 96; break;
                 case 137: keyIdx = 48; break;
                 case 138: keyIdx = 228; break;
                 case 139: keyIdx = 220; break;
                 case 140: keyIdx = 211; break;
                 case 141: keyIdx = 38; break;
                 case 142: keyIdx = 112; break;
                 case 143: keyIdx = 32; break;
                 case 144: keyIdx = 201; break;
                 case 145: keyIdx = 18; break;
                 case 146: keyIdx = 253; break;
                 case 147: keyIdx = 154; break;
                 case 148: keyIdx = 57; break;
                 case 149: keyIdx = 179; break;
                 case 150: keyIdx = 47; break;
                 case 151: keyIdx = 181; break;
                 case 152: keyIdx = 163; break;
                 case 153: keyIdx = 37; break;
                 case 154: keyIdx = 208; break;
                 case 155: keyIdx = 15; break;
                 case 156: keyIdx = 184; break;
                 case 157: keyIdx = 22; break;
                 case 158: keyIdx = 23; break;
                 case 159: keyIdx = 90; break;
                 case 160: keyIdx = 82; break;
                 case 161: keyIdx = 56; break;
                 case 162: keyIdx = 86; break;
                 case 163: keyIdx = 136; break;
                 case 164: keyIdx = 167; break;
                 case 165: keyIdx = 132; break;
                 case 166: keyIdx = 242; break;
                 case 167: keyIdx = 45; break;
                 case 168: keyIdx = 63; break;
                 case 169: keyIdx = 72; break;
                 case 170: keyIdx = 129; break;
                 case 171: keyIdx = 13; break;
                 case 172: keyIdx = 107; break;
                 case 173: keyIdx = 94; break;
                 case 174: keyIdx = 239; break;
                 case 175: keyIdx = 103; break;
                 case 176: keyIdx = 28; break;
                 case 177: keyIdx = 243; break;
                 case 178: keyIdx = 250; break;
                 case 179: keyIdx = 124; break;
                 case 180: keyIdx = 141; break;
                 case 181: keyIdx = 135; break;
                 case 182: keyIdx = 186; break;
                 case 183: keyIdx = 153; break;
                 case 184: keyIdx = 95; break;
                 case 185: keyIdx = 40; break;
                 case 186: keyIdx = 87; break;
                 case 187: keyIdx = 150; break;
                 case 188: keyIdx = 170; break;
                 case 189: keyIdx = 143; break;
                 case 190: keyIdx = 180; break;
                 case 191: keyIdx = 149; break;
                 case 192: keyIdx = 193; break;
                 case 193: keyIdx = 73; break;
                 case 194: keyIdx = 223; break;
                 case 195: keyIdx = 1; break;
                 case 196: keyIdx = 100; break;
                 case 197: keyIdx = 194; break;
                 case 198: keyIdx = 130; break;
                 case 199: keyIdx = 42; break;
                 case 200: keyIdx = 247; break;
                 case 201: keyIdx = 204; break;
                 case 202: keyIdx = 177; break;
                 case 203: keyIdx = 151; break;
                 case 204: keyIdx = 196; break;
                 case 205: keyIdx = 168; break;
                 case 206: keyIdx = 185; break;
                 case 207: keyIdx = 233; break;
                 case 208: keyIdx = 106; break;
                 case 209: keyIdx = 160; break;
                 case 210: keyIdx = 58; break;
                 case 211: keyIdx = 137; break;
                 case 212: keyIdx = 109; break;
                 case 213: keyIdx = 133; break;
                 case 214: keyIdx = 35; break;
                 case 215: keyIdx = 226; break;
                 case 216: keyIdx = 176; break;
                 case 217: keyIdx = 240; break;
                 case 218: keyIdx = 206; break;
                 case 219: keyIdx = 2; break;
                 case 220: keyIdx = 17; break;
                 case 221: keyIdx = 148; break;
                 case 222: keyIdx = 69; break;
                 case 223: keyIdx = 235; break;
                 case 224: keyIdx = 173; break;
                 case 225: keyIdx = 27; break;
                 case 226: keyIdx = 120; break;
                 case 227: keyIdx = 237; break;
                 case 228: keyIdx = 31; break;
                 case 229: keyIdx = 61; break;
                 case 230: keyIdx = 152; break;
                 case 231: keyIdx = 91; break;
                 case 232: keyIdx = 51; break;
                 case 233: keyIdx = 21; break;
                 case 234: keyIdx = 140; break;
                 case 235: keyIdx = 190; break;
                 case 236: keyIdx = 92; break;
                 case 237: keyIdx = 234; break;
                 case 238: keyIdx = 216; break;
                 case 239: keyIdx = 209; break;
                 case 240: keyIdx = 8; break;
                 case 241: keyIdx = 199; break;
                 case 242: keyIdx = 30; break;
                 case 243: keyIdx = 246; break;
                 case 244: keyIdx = 44; break;
                 case 245: keyIdx = 197; break;
                 case 246: keyIdx = 183; break;
                 case 247: keyIdx = 76; break;
                 case 248: keyIdx = 142; break;
                 case 249: keyIdx = 41; break;
                 case 250: keyIdx = 78; break;
                 case 251: keyIdx = 26; break;
                 case 252: keyIdx = 7; break;
                 case 253: keyIdx = 236; break;
                 case 254: keyIdx = 157; break;
                 default: keyIdx = 165;
               }
               // The low byte of key minus the offset, wrapped into 0 to 255, seeds the key for
               // even positions. Example: low byte 52 and offset 66 give -14, then 242.
               int evenKey = (key&0xff)-keyIdx;
               if (evenKey < 0) evenKey += 256;
               // Bits 8 to 15 of key, minus the same offset and wrapped the same way, seed the key
               // for odd positions.
               int oddKey=((key&0xffff)>>>8)-keyIdx;
               if (oddKey < 0) oddKey += 256;
               for (int i = 0;  i < t.length; i++) {   
                	 switch (i % 2) {
                     case 0: t[i] = (char)(t[i] ^ evenKey);
                             // Each key rotates right by three bits within eight and is XORed with
                             // the character just produced, so every output depends on all earlier
                             // ones at the same parity.
                             evenKey = (((evenKey>>>3)|(evenKey<<5)) ^ t[i]) & 0xff;
                             break;
                     case 1: t[i] = (char)(t[i] ^ oddKey);
                     		 oddKey = (((oddKey>>>3)|(oddKey<<5)) ^ t[i]) & 0xff;
                     		 break;
                   };
               }
       
      // The result is interned and stored in the slot, so later calls skip the loop and return the
      // same instance.
      decryptedStringCache[slot] =  new String(t).intern();
       }
       return  decryptedStringCache[slot];
    }
}
