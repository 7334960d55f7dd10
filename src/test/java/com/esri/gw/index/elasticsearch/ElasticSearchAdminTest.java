/*
 * Creates a throwaway index whose name is made unique by the nano clock. It then asks
 * ElasticSearchAdmin to run an update script on an id the index does not hold, and expects false.
 * The finally block deletes the index and closes the transport client even when the assertion
 * fails.
 */
package com.esri.gw.index.elasticsearch;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.esri.gw.config.IndexType;

import java.util.List;
import java.util.Map;

import org.apache.lucene.util.Version;
import org.junit.jupiter.api.Test;

/** Runs against the index server that ElasticSearchClientTest uses. */
class ElasticSearchAdminTest {

  @Test
  void bulkUpdateOfMissingItemFails() throws Exception {
    ElasticSearchUtil util = new ElasticSearchUtil(Version.LATEST, "", null, new ElasticSearchSecurity());
    ElasticSearchClient client = new ElasticSearchClient("gwadmintest" + System.nanoTime(), IndexType.SEARCH,
        System.getProperty("es.transport", "localhost:9300"), "elasticsearch", util);
    ElasticSearchAdmin admin = new ElasticSearchAdmin();
    admin.setElasticSearchUtil(util);
    try {
      assertFalse(admin.bulkUpdateByIds(client.getName(), "_doc", List.of("missing").iterator(),
          "ctx._source.numViews = 1", Map.of()));
    } finally {
      client.deleteIndex();
      client.getClient().close();
    }
  }
}
