/*
 * Implements the index contract by forwarding each call to an IndexServiceProxy. Writes also send
 * a random instance id and the password, and searches send the password. Each write logs the
 * remote ReturnCode's type, description and call id at info level. Indexing with a delete term is
 * one update call; without a term it sends a term-less delete for the context and then a create.
 * The password is null until setPassword runs.
 */
package com.esri.gw.search;

import com.esri.arcgis.portal.util.Cryptographer;
import com.esri.gw.config.IndexType;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.QueryDescription;
import com.esri.gw.index.common.ResultsSort;
import com.esri.gw.index.common.ReturnCode;
import com.esri.gw.index.common.SearchResults;
import com.esri.gw.index.service.IndexServiceProxy;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GwRemoteIndexProxy implements GwIndexItf{
	
	private static final String[] strings;
	
	static {
		String[] decoded = new String[4];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		strings = decoded;
	}
	
	/**
	 * A single random id for each load of this class, shared by all proxies and sent with every
	 * write.
	 */
	static final String instanceId = UUID.randomUUID().toString();
	private static final Cryptographer cryptographer = new Cryptographer();
	private static final Log log = LogFactory.getLog(GwRemoteIndexProxy.class.getName());
	
	
	String password;
	
	String indexDir;
	IndexType indexType;
	
	IndexServiceProxy serviceProxy;

	
	/**
	 * The index type is copied from the service proxy once; setIndexType later changes only this
	 * local copy.
	 */
	public GwRemoteIndexProxy(IndexServiceProxy indexServiceProxy){
		
		serviceProxy = indexServiceProxy;
		indexType = indexServiceProxy.getIndexType();
	}
	
	// XOR decoding of the obfuscated string constants
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 60;
					break;
				case 1:
					key = 80;
					break;
				case 2:
					key = 108;
					break;
				case 3:
					key = 66;
					break;
				default:
					key = 102;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	@Override
	public void index(String indexCtx, GwIndexDocument document, IndexTerm term) {
		
		//when updating do an update call on the remote client,
		//with the delete term
		ReturnCode rc;
		
		// A non-null term sends one updateDocument call carrying it and returns, skipping the
		// delete-then-create path.
		if(term != null){
			
			rc = serviceProxy.updateDocument(indexCtx, document, term, instanceId, password);
						
			log.info(strings[0]+rc.getType()+strings[2]+rc.getDescription()+strings[1]+rc.getCallId());
			
			return;
			
		}
		
		//if there isn't a delete term (meaning this is new index
		//or new doc) index it
		
		//do a delete on the remote client, followed by a create
		rc = serviceProxy.deleteDocument(indexCtx, instanceId, password);
				
		// The delete's return code is logged but not checked, so the create is sent whatever it
		// reports.
		log.info(strings[0]+rc.getType()+strings[2]+rc.getDescription()+strings[1]+rc.getCallId());
		
		rc = serviceProxy.createDocument(indexCtx,document,instanceId, password);
		
		log.info(strings[0]+rc.getType()+strings[2]+rc.getDescription()+strings[1]+rc.getCallId());
				
	}

	@Override
	public void delete(String indexCtx, IndexTerm term) {
		
		//make a remote call
		
		ReturnCode rc = serviceProxy.deleteDocument(indexCtx, term, instanceId, password);
		
		// This deleteDocument overload carries the term, unlike the term-less one that index uses.
		log.info(strings[0]+rc.getType()+strings[2]+rc.getDescription()+strings[1]+rc.getCallId());
		
		
	}
	
	public void setIndexDir(String dir) {
		
		indexDir = dir;
		
	}

	@Override
	public SearchResults search(QueryDescription query) {
		
		// Searches send the password but not the instance id.
		return serviceProxy.search(query, password);
		
	}

	@Override
	public SearchResults search(QueryDescription searchQuery, List<String> returnFlds) {
		
		return serviceProxy.search(searchQuery, returnFlds, password);		
				
	}
	
	
	@Override
	public SearchResults search(QueryDescription searchQuery, int start, int num) {
		
		return serviceProxy.search(searchQuery,start,num, password);
	}

	@Override
	public SearchResults search(QueryDescription searchQuery, int start, int num, List<String> returnFlds) {
		
		return serviceProxy.search(searchQuery, start, num, returnFlds, password);
		
	}


	@Override
	public SearchResults search(QueryDescription searchQuery, int start, int num, List<String> returnFlds, ResultsSort sort) {
		
		return serviceProxy.search(searchQuery, start, num, returnFlds, sort, password);
	}

	

	@Override
	public IndexType getIndexType() {
		return indexType;
	}

	@Override
	public void setIndexType(IndexType type) {
		this.indexType = type;
		
	}
	
	/**
	 * Sets the password; a value with the encrypted prefix is decrypted,
	 * falling back to the raw value if decryption fails.
	 */
	public void setPassword(String password) {
		// A value starting with the marker constant has its first seven characters dropped and the
		// rest decrypted; a null argument throws NullPointerException here.
		if(password.startsWith(strings[3])){
			try{
				this.password = cryptographer.decrypt(password.substring(7));
				return;
			}catch(UnsupportedEncodingException e){}			
		}
		// Reached for unmarked values, and also when decryption throws
		// UnsupportedEncodingException, in which case the marked value is stored unchanged, prefix
		// included.
		this.password = password;
	}

	@Override
	public void close() {
		//there's nothing to do here
		
	}
	
	@Override
	public void pause() {
		
		serviceProxy.pause();
		
	}
	
	@Override
	public void resume() {
		
		serviceProxy.resume();
		
	}	
	

	@Override
	public long count() {
		
		// Delegates directly and, like pause and resume, sends no credentials.
		return serviceProxy.count();
	}
	

}
