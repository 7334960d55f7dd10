package com.esri.gw.search;

import com.esri.gw.config.IndexType;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.common.ReturnCode;
import com.esri.gw.index.common.SearchResults;
import com.esri.gw.index.service.IndexService;
import com.esri.gw.index.service.IndexServiceSecurity;

import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Proxy class for communicating with the remote IndexService.
 * 
 */
public class GwRemoteIndexProxy implements GwIndexItf, GwIndexSecurityItf {

	static final String instanceId = UUID.randomUUID().toString();
	private static final Log log = LogFactory
			.getLog(GwRemoteIndexProxy.class.getName());
	
	String indexDir;
	IndexType indexType;

	IndexService indexService;
	IndexServiceSecurity indexServiceSecurity;

	private static final String[] STRINGS;

	// decodes the XOR-masked string table
	static {
		String[] table = new String[12];
		String[] target = table;
		int slot = 0;
		String encoded = "";
		int nextState = -1;
		outer: while (true) {
			int state = nextState;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int phase;
			if (length == 1) {
				phase = 0;
			} else {
				phase = 1;
			}
			while (true) {
				if (phase == 0) {
					char[] work = buffer;
					int index = pos;
					while (true) {
						char ch = work[index];
						int key;
						switch (pos % 5) {
							case 0:
								key = 65;
								break;
							case 1:
								key = 41;
								break;
							case 2:
								key = 10;
								break;
							case 3:
								key = 114;
								break;
							default:
								key = 31;
								break;
						}
						work[index] = (char) (ch ^ key);
						pos++;
						if ((limit = limit) != 0) {
							break;
						}
						work = buffer;
						index = limit;
					}
					phase = 1;
					continue;
				}
				if ((limit = limit) <= pos) {
					String decoded = new String(buffer).intern();
					int end = limit;
					switch (state) {
						case 0:
							target[slot] = decoded;
							target = table;
							slot = 2;
							encoded = "";
							nextState = 1;
							continue outer;
						case 1:
							target[slot] = decoded;
							target = table;
							slot = 3;
							encoded = "";
							nextState = 2;
							continue outer;
						case 2:
							target[slot] = decoded;
							target = table;
							slot = 4;
							encoded = "";
							nextState = 3;
							continue outer;
						case 3:
							target[slot] = decoded;
							target = table;
							slot = 5;
							encoded = "";
							nextState = 4;
							continue outer;
						case 4:
							target[slot] = decoded;
							target = table;
							slot = 6;
							encoded = "";
							nextState = 5;
							continue outer;
						case 5:
							target[slot] = decoded;
							target = table;
							slot = 7;
							encoded = "";
							nextState = 6;
							continue outer;
						case 6:
							target[slot] = decoded;
							target = table;
							slot = 8;
							encoded = "";
							nextState = 7;
							continue outer;
						case 7:
							target[slot] = decoded;
							target = table;
							slot = 9;
							encoded = "";
							nextState = 8;
							continue outer;
						case 8:
							target[slot] = decoded;
							target = table;
							slot = 10;
							encoded = "";
							nextState = 9;
							continue outer;
						case 9:
							target[slot] = decoded;
							target = table;
							slot = 11;
							encoded = "";
							nextState = 10;
							continue outer;
						case 10:
							target[slot] = decoded;
							STRINGS = table;
							break outer;
						default:
							target[slot] = decoded;
							target = table;
							slot = 1;
							encoded = "";
							nextState = 0;
							continue outer;
					}
				}
				phase = 0;
			}
		}
	}

	public GwRemoteIndexProxy(IndexService indexService,
			IndexServiceSecurity indexServiceSecurity) {
		this.indexService = indexService;
		this.indexType = indexService.getIndexType();
		this.indexServiceSecurity = indexServiceSecurity;
	}

	/**
	 * Update the document. This includes deleting an existing document,
	 * creating a new document and adding that to the Index.
	 * 
	 * @param docName The name associated with the GwIndexDocument.
         * 
	 * @param doc
	 *            the document to update
	 * @param delTerm
	 *            the key and value used to delete the existing document
	 */
        @Override
	public void index(String docName, GwIndexDocument doc, IndexTerm delTerm) {

		ReturnCode callbackCodeUpdate;
		if (delTerm != null) {
			callbackCodeUpdate = indexService.updateDocument(docName, doc, delTerm,
					instanceId);
			log.info(STRINGS[3] + callbackCodeUpdate.getType()
					+ STRINGS[8] + callbackCodeUpdate.getDescription() + STRINGS[6]
					+ callbackCodeUpdate.getCallId());
			return;
		}

		ReturnCode callbackCodeDelete = indexService.deleteDocument(docName,
				instanceId);
		log.info(STRINGS[7] + callbackCodeDelete.getType() + STRINGS[0]
				+ callbackCodeDelete.getDescription() + STRINGS[5]
				+ callbackCodeDelete.getCallId());

		ReturnCode callbackCodeAdd = indexService.createDocument(docName, doc,
				instanceId);
		log.info(STRINGS[2] + callbackCodeAdd.getType() + STRINGS[1]
				+ callbackCodeAdd.getDescription() + STRINGS[4]
				+ callbackCodeAdd.getCallId());

	}

	/**
	 * Delete the document.
	 * 
	 * @param indexType IndexType
	 * @param delTerm
	 *            the key and value used to delete the existing document
	 */
        @Override
	public void delete(String indexType, IndexTerm delTerm) {
		ReturnCode callbackCodeDelete = indexService.deleteDocument(indexType,
				delTerm, instanceId);
		log.info(STRINGS[11] + callbackCodeDelete.getType() + STRINGS[10]
				+ callbackCodeDelete.getDescription() + STRINGS[9]
				+ callbackCodeDelete.getCallId());
	}

	/**
	 * Set the index directory. Not used for the remote service.
	 * 
	 * @param indexDir the index directory
	 */
	public void setIndexDir(String indexDir) {
		this.indexDir = indexDir;
	}

	/**
	 * Search for the query description. 
	 * 
	 * @param queryDescription the query description to use in the search.
         * 
	 * @return SearchResults that matched the search.
	 */
        @Override
	public SearchResults search(QueryDescription queryDescription) {
		return indexService.search(queryDescription);
	}

	/**
	 * Search for the query description and return the specified fields.
	 * 
	 * @param qd The query description to use in the search.
	 * 
	 * @param returnFields The field names to return in the search results.
         * 
	 * @return SearchResults that matched the search.
	 */
        @Override
	public SearchResults search(QueryDescription qd, List<String> returnFields) {
		return indexService.search(qd, returnFields);
	}

	/**
	 * Search for the query description with paging.
	 * 
	 * @param qd The query description to use in the search.
	 * 
	 * @param offset The offset used for starting where the search results will
	 *               start.
	 *               
	 * @param maxResults The maximum number of matches to return.
	 * 
         * @return SearchResults that matched the search.
	 */
        @Override
	public SearchResults search(QueryDescription qd, int offset, int maxResults) {
		return indexService.search(qd, offset, maxResults);
	}

	/**
	 * Search for the query description with paging and the return fields.
	 * 
	 * @param qd The query description used for the search.
	 * 
	 * @param offset The offset used for starting where the search results will
	 *               start.
	 *               
	 * @param maxResults The maximum number of matches to return.
	 * 
	 * @param returnFields The fields to return in the search results.
	 * 
	 * @return SearchResults that matched the search.
	 */
        
        @Override
	public SearchResults search(QueryDescription qd, int offset, int maxResults,
			List<String> returnFields) {
		return indexService.search(qd, offset, maxResults, returnFields);
	}

	/**
	 * @param queryDesc The query description to use in the search
         * 
	 * @param offset The offset used for starting where the search results will
	 *               start.
         * 
	 * @param maxResults The maximum number of matches to return.
         * 
	 * @param returnFields The fields to return in the search results.
	 * @param sort  Sort the results according to sort field in ascending or descending order.
         * 
	 * @return SearchResults that matched the search
	 * 
	 */
        
        @Override
	public SearchResults search(QueryDescription queryDesc, int offset,
			int maxResults, List<String> returnFields, ResultsSort sort) {
		return indexService
				.search(queryDesc, offset, maxResults, returnFields, sort);
	}

	/**
	 * Get the index type.
	 * 
	 * @return the index type
	 */
        @Override
	public IndexType getIndexType() {
		return this.indexType;
	}

	/**
	 * Set the index type.
	 * 
	 * @param indexType The index type.
	 */
        @Override
	public void setIndexType(IndexType indexType) {
		this.indexType = indexType;

	}

	/**
	 * Close the index.
         * 
         * Intentional no-op for remote index.
	 */
        @Override
	public void close() {

	}

	/**
	 * Pause the index.
	 */
	@Override
	public void pause() {
		indexService.pause();
	}

	/**
	 * Resume the index.
	 */
        @Override
	public void resume() {
		indexService.resume();
	}

	/**
	 * Get the document count.
         * @return A count of documents.
	 */
        @Override
	public long count() {
		return indexService.count();
	}

	/**
	 * Update the security for this user using the userId.
	 * 
	 * @param userId The user id.
	 */
        @Override
	public void updateSecurity(String userId) {
		indexServiceSecurity.updateSecurity(userId);
	}

	/**
	 * Update the security for this user and also whether this is be a delete.
         * 
	 * @param userId  The user id.
	 * @param deleteUser Whether this is a delete user.
	 */
        @Override
	public void updateSecurity(String userId, boolean deleteUser) {
		indexServiceSecurity.updateSecurity(userId, deleteUser);
	}

	/**
	 * Determine the count fo the entries for this index type.
         * 
	 * @param indexType The index type.
         * 
	 * @return The count of documents.
	 */
        @Override
	public long count(String indexType) {
		return indexService.count(indexType);
	}

	
}
