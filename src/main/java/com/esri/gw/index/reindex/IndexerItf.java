/*
 * Rebuilds the user, group and search indexes from the database and reports how each index
 * compares with its table. Indexer drops and refills each index on the calling thread, and in its
 * status calls a null or empty componentName selects every index. The boolean log asks for the
 * resulting document count to be written to the log. getIndexMismatchInfo narrows getIndicesStatus
 * to the indexes whose counts differ from their tables. deletePortalIndicesWithVersion and
 * recreatePortalIndicesWithVersion drop and create the whole set together.
 */
package com.esri.gw.index.reindex;

import com.esri.gw.index.reindex.util.IndexStatus;

import java.util.List;
import java.util.Set;

/**
 * Rebuilds the user, group and search indices from the database and reports how the
 * indices compare with it (the reindex and index status pages of the config handler).
 */
public interface IndexerItf {

  void recreateUserIndex(Set<String> indexNames, boolean async, boolean upgrade, boolean log);

  void recreateGroupIndex(Set<String> indexNames, boolean async, boolean upgrade, boolean log);

  /**
   * Indexer empties the search index here without refilling it.
   */
  void removeSearchIndex(Set<String> indexNames, boolean async, boolean log);

  void recreateSearchIndex(boolean setNonDiscoverableRecords, Set<String> indexNames, boolean async,
      boolean upgrade, boolean log, String logHandlerName, boolean overwriteNewIndex, String inputLanguages,
      String inputLanguageParserClasses, String outputLanguage, String analyzers, String providers);

  /**
   * Indexer runs this as user, group and search rebuilds in that order.
   */
  void recreateAllIndices(boolean setNonDiscoverableRecords, Set<String> indexNames, String logHandlerName,
      boolean overwriteNewIndex, String inputLanguages, String inputLanguageParserClasses,
      String outputLanguage, String analyzers, String providers);

  void configureLanguaguesForFileModeReindex(String inputLanguages, String inputLanguageParserClasses);

  /**
   * The result holds those statuses of getIndicesStatus whose database and index counts differ.
   */
  List<IndexStatus> getIndexMismatchInfo(String componentName, String componentType, String componentStatus,
      boolean isSynchronized, boolean isIndexAndRegistryInSync, long minCount, long maxCount, boolean async,
      String logHandlerName, String outputLanguage, String analyzers);

  List<IndexStatus> getIndicesStatus(String componentName, String componentType, String componentStatus,
      boolean isSynchronized, boolean isIndexAndRegistryInSync, long minCount, long maxCount);

  void deletePortalIndicesWithVersion(String version);

  void recreatePortalIndicesWithVersion(String version);
}
