package com.esri.gw.index.elasticsearch;

import com.esri.gw.util.GWUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.Client;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;

public class ElasticSearchAdmin {

    // Variables
    private static final Log log = LogFactory.getLog(ElasticSearchAdmin.class);
    private ElasticSearchUtil elasticSearchUtil;

    // Encoded texts, decoded once at class load
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Decodes an encoded text.
     * 
     * @param text the encoded text
     * @return the decoded text
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Finds an ElasticSearch client.
     * 
     * @param indexName the index name
     * @return the client for the index
     */
    private ElasticSearchClient findClient(String indexName) {
        return this.elasticSearchUtil.getElasticSearchClient(indexName);
    }

    /**
     * Executes a bulk update by identifiers
     * 
     * @param indexName the index name
     * @param typeName the type name
     * @param ids the identifiers
     * @param script the script to execute
     * @param parameters the parameters to inject
     * @return booleaan if the information items were successfully updated
     */
    public boolean bulkUpdateByIds(String indexName, String typeName,
            Iterator<String> ids, final String script,
            Map<String, Object> parameters) {
        final int threshold = 1000;

        // Validate
        if (GWUtil.isEmpty(indexName) || ids == null || script == null) {
            return false;
        }

        // Initialize
        boolean ok = false;
        int count = 0;
        try {
            Client c = this.findClient(indexName).getClient();
            BulkRequestBuilder brb = c.prepareBulk();
            List<String> failedIds = new ArrayList<String>();
            while (ids.hasNext()) {
                brb.add(buildUpdateRequest(ids.next(), indexName, typeName,
                        script, parameters));
                if (brb.numberOfActions() >= threshold) {
                    count += brb.numberOfActions();
                    BulkResponse br = brb.execute().actionGet();
                    collectFailedIds(br, failedIds);
                    brb = c.prepareBulk();
                }
            }
            if (brb.numberOfActions() > 0) {
                count += brb.numberOfActions();
                BulkResponse br = brb.execute().actionGet();
                collectFailedIds(br, failedIds);
            }
            ok = failedIds.isEmpty();
            log.info(strings[1] + count + strings[0] + indexName);
        } catch (final Exception e) {
            log.warn(strings[2], e);
        }
        return ok;
    }

    /**
     * Logs and collects failures.
     * 
     * @param br the bulk response
     * @param failedIds a list of identifiers
     */
    private void collectFailedIds(BulkResponse br, List<String> failedIds) {
        if (br.hasFailures()) {
            log.warn(strings[6]
                    + br.buildFailureMessage() + strings[5]
                    + br.getTook().seconds() + strings[7]);
            for (BulkItemResponse b : br.getItems()) {
                if (b.isFailed()) {
                    failedIds.add(b.getId());
                }
            }
        } else {
            log.info(strings[4] + br.getTook().seconds());
        }
    }

    /**
     * Builds an updated request
     * 
     * @param id the identifier
     * @param indexName the index name
     * @param typeName the type name
     * @param script the script
     * @param parameters the parameters to inject
     * @return the updated request
     */
    private UpdateRequest buildUpdateRequest(String id, String indexName,
            String typeName, String script, Map<String, Object> parameters) {
        UpdateRequest ur = new UpdateRequest();
        ur.index(indexName);
        ur.type(typeName);
        ur.id(id);
        ur.script(new Script(ScriptType.INLINE, strings[3], script, parameters)).retryOnConflict(2);
        return ur;
    }

    /**
     * Sets the ElasticSearchUtil utilities
     * 
     * @param elasticSearchUtil the ElasticSearchUtil
     */
    public void setElasticSearchUtil(ElasticSearchUtil elasticSearchUtil) {
        this.elasticSearchUtil = elasticSearchUtil;
    }

}
