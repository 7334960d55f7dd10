/*
 * Rebuilds the user, group, relation and item indexes. Each rebuild drops and recreates its
 * Elasticsearch index, then refills it from a table of the portal database, and finally logs the
 * document count. User and group documents are written by GWUserSearch, GWGroupSearch and
 * GWRelationSearch, one id at a time, while item documents are built here from GWItem rows. The
 * status methods compare each index's document count with the row count of its table. All
 * collaborators arrive through the setters and must be set before any call, since none is checked
 * for null.
 */
package com.esri.gw.index.reindex;

import com.esri.gw.data.GWItem;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.index.common.GwIndexDocument;
import com.esri.gw.index.common.GwIndexField;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.elasticsearch.ElasticSearchClient;
import com.esri.gw.index.reindex.util.IndexStatus;
import com.esri.gw.search.GWGroupSearch;
import com.esri.gw.search.GWRelationSearch;
import com.esri.gw.search.GWSearch;
import com.esri.gw.search.GWUserSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Rebuilds the user, group (with its membership index) and item indexes from the portal database,
 * and tells how many documents each index holds beside the rows of its table. The arguments no
 * index here uses (languages, analyzers, providers, log handlers, versions) are left unused, and
 * every call runs before it returns.
 */
public class Indexer implements IndexerItf {

  private static final Log log = LogFactory.getLog(Indexer.class);

  private GWDatabase database;
  private GWUserSearch userSearch;
  private GWGroupSearch groupSearch;
  private GWRelationSearch relationSearch;
  private ElasticSearchClient itemsIndex;
  private ElasticSearchClient usersIndex;
  private ElasticSearchClient groupsIndex;
  private ElasticSearchClient relationsIndex;

  @Override
  public void recreateUserIndex(Set<String> indexNames, boolean async, boolean upgrade, boolean log) {
    // The index is emptied before the loop, so users are missing from search until the loop has
    // added them all again.
    recreate(usersIndex);
    for (String username : database.queryDatabase("gw_users", null, null, false, "username")) {
      userSearch.addUser(username);
    }
    logDone(usersIndex, log);
  }

  @Override
  public void recreateGroupIndex(Set<String> indexNames, boolean async, boolean upgrade, boolean log) {
    // Both indexes are emptied before the loop, because each group id feeds both the group index
    // and the relation index.
    recreate(groupsIndex);
    recreate(relationsIndex);
    for (String groupId : database.queryDatabase("gw_groups", null, null, false, "id")) {
      groupSearch.addGroup(groupId);
      relationSearch.addGroup(groupId);
    }
    logDone(groupsIndex, log);
  }

  @Override
  public void removeSearchIndex(Set<String> indexNames, boolean async, boolean log) {
    // Only empties the item index: it is dropped and created again, with no refill.
    recreate(itemsIndex);
    logDone(itemsIndex, log);
  }

  @Override
  public void recreateSearchIndex(boolean setNonDiscoverableRecords, Set<String> indexNames, boolean async,
      boolean upgrade, boolean log, String logHandlerName, boolean overwriteNewIndex, String inputLanguages,
      String inputLanguageParserClasses, String outputLanguage, String analyzers, String providers) {
    recreate(itemsIndex);
    for (String itemId : database.queryDatabase("gw_items", null, null, false, "id")) {
      GWItem item = database.getItem(itemId);
      // Ids whose item can no longer be loaded are skipped, so the index can end up with fewer
      // documents than the table has rows.
      if (item != null) {
        GwIndexDocument doc = new GwIndexDocument();
        doc.add(new GwIndexField(GWSearch.ID, item.getId()));
        doc.add(new GwIndexField(GWSearch.OWNER, item.getOwner()));
        // The account field is added only when the item has an account, so unaffiliated items
        // carry no account field.
        if (item.getAccountId() != null) {
          doc.add(new GwIndexField(GWSearch.ACCOUNT, item.getAccountId()));
        }
        // The listed flag is stored as the text "true" or "false".
        doc.add(new GwIndexField(GWSearch.LISTED, String.valueOf(item.isListed())));
        // This updateDocument overload uses createOk and autocommit both true, so each item is
        // created if missing and refreshed at once; the id comes from the term, which holds the
        // same value as the key.
        itemsIndex.updateDocument(item.getId(), doc, new IndexTerm(GWSearch.ID, item.getId()), null);
      }
    }
    logDone(itemsIndex, log);
  }

  @Override
  public void recreateAllIndices(boolean setNonDiscoverableRecords, Set<String> indexNames, String logHandlerName,
      boolean overwriteNewIndex, String inputLanguages, String inputLanguageParserClasses, String outputLanguage,
      String analyzers, String providers) {
    // Runs in the order users, groups, items, each one synchronous and with logging on.
    recreateUserIndex(indexNames, false, false, true);
    recreateGroupIndex(indexNames, false, false, true);
    recreateSearchIndex(setNonDiscoverableRecords, indexNames, false, false, true, logHandlerName, overwriteNewIndex,
        inputLanguages, inputLanguageParserClasses, outputLanguage, analyzers, providers);
  }

  /** The indexes here analyze every language alike: nothing to configure. */
  @Override
  public void configureLanguaguesForFileModeReindex(String inputLanguages, String inputLanguageParserClasses) {
  }

  /** The statuses of getIndicesStatus whose index and table counts differ. */
  @Override
  public List<IndexStatus> getIndexMismatchInfo(String componentName, String componentType, String componentStatus,
      boolean isSynchronized, boolean isIndexAndRegistryInSync, long minCount, long maxCount, boolean async,
      String logHandlerName, String outputLanguage, String analyzers) {
    List<IndexStatus> mismatches = new ArrayList<IndexStatus>();
    for (IndexStatus status : getIndicesStatus(componentName, componentType, componentStatus, isSynchronized,
        isIndexAndRegistryInSync, minCount, maxCount)) {
      // A table with 120 rows and an index of 118 documents is listed; equal counts are not.
      if (status.getDatabaseCount() != status.getIndexCount()) {
        mismatches.add(status);
      }
    }
    return mismatches;
  }

  /** The table and document counts of each index, or of the one named componentName. */
  @Override
  public List<IndexStatus> getIndicesStatus(String componentName, String componentType, String componentStatus,
      boolean isSynchronized, boolean isIndexAndRegistryInSync, long minCount, long maxCount) {
    List<IndexStatus> statuses = new ArrayList<IndexStatus>();
    addStatus(statuses, componentName, usersIndex, "gw_users");
    addStatus(statuses, componentName, groupsIndex, "gw_groups");
    // The relation index is compared with the group table, the same table the group index uses.
    addStatus(statuses, componentName, relationsIndex, "gw_groups");
    addStatus(statuses, componentName, itemsIndex, "gw_items");
    return statuses;
  }

  private void addStatus(List<IndexStatus> statuses, String componentName, ElasticSearchClient index, String table) {
    // A null or empty componentName selects all four indexes; otherwise only the index whose name
    // matches, ignoring case, is reported.
    if (componentName == null || componentName.isEmpty() || componentName.equalsIgnoreCase(index.getName())) {
      // Both counts are cast to int, so counts above Integer.MAX_VALUE wrap around.
      statuses.add(new IndexStatus(index.getName(), (int) database.countRowsInDatabase(table, null, null),
          (int) index.count()));
    }
  }

  /** Drops the portal's indexes. */
  @Override
  public void deletePortalIndicesWithVersion(String version) {
    // Drops the indexes in the order users, groups, relations, items; each one is dropped only if
    // it exists.
    for (ElasticSearchClient index : indexes()) {
      index.deleteIndex();
    }
  }

  /** Creates the portal's indexes, empty where they were dropped. */
  @Override
  public void recreatePortalIndicesWithVersion(String version) {
    for (ElasticSearchClient index : indexes()) {
      index.createIndex();
    }
  }

  private ElasticSearchClient[] indexes() {
    return new ElasticSearchClient[] { usersIndex, groupsIndex, relationsIndex, itemsIndex };
  }

  private static void recreate(ElasticSearchClient index) {
    // Dropping comes first, so the old documents are gone even if the refill that follows fails
    // partway.
    index.deleteIndex();
    index.createIndex();
  }

  private static void logDone(ElasticSearchClient index, boolean logIt) {
    if (logIt) {
      // The count is a fresh search taken after the refill; any write made without a refresh may
      // not be counted yet.
      log.info("reindexed " + index.getName() + ": " + index.count() + " documents");
    }
  }

  public void setDatabase(GWDatabase database) {
    this.database = database;
  }

  public void setUserSearch(GWUserSearch userSearch) {
    this.userSearch = userSearch;
  }

  public void setGroupSearch(GWGroupSearch groupSearch) {
    this.groupSearch = groupSearch;
  }

  public void setRelationSearch(GWRelationSearch relationSearch) {
    this.relationSearch = relationSearch;
  }

  public void setItemsIndex(ElasticSearchClient itemsIndex) {
    this.itemsIndex = itemsIndex;
  }

  public void setUsersIndex(ElasticSearchClient usersIndex) {
    this.usersIndex = usersIndex;
  }

  public void setGroupsIndex(ElasticSearchClient groupsIndex) {
    this.groupsIndex = groupsIndex;
  }

  public void setRelationsIndex(ElasticSearchClient relationsIndex) {
    this.relationsIndex = relationsIndex;
  }
}
