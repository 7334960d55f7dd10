/*
 * Holds the settings for one reindex or enrichment run and derives the rest from the chosen enrich
 * option. The constructor stores the option, thread count and num, then calls prepare. Prepare
 * clamps the thread count, maps token-less options to their normal form with a testing flag, and
 * sets the service type, the search-index flag and the index type. The predicate methods read the
 * option after that mapping.
 */
package com.esri.gw.admin.reIndex;

import com.esri.gw.admin.reIndex.ReIndexManager.EnrichOptions;
import com.esri.gw.data.GWBool;
import com.esri.gw.data.GWIndexType;
import com.esri.gw.publish.ServiceType;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReIndexConfig 
{
  private static final Log LOG = LogFactory.getLog(ReIndexConfig.class);
  
  /**
   * Used by prepare whenever the requested thread count falls outside 1 to 200.
   */
  private static final int DEFAULT_NUM_THREADS = 10;
  

  
  private int num = 200;
  private int numThreads;
  private GWIndexType indexType;

  private ServiceType serviceType;
  
  /**
   * enrichOptions: options doing harvest service info or not
   */
  protected EnrichOptions enrichOptions;
  
  /**
   * isHarvestNullEnrichItems: convert null service type items or not 
   */
  protected GWBool isHarvestNullEnrichItems;
  
  /**
   * boolean value for if update search index or not
   */
  protected boolean updateSearchIndex;
  
  /**
   * Account Id filter
   */
  protected String accountId;
  
  /**
   * Prepare sets this when it maps a token-less option to its normal form and never clears it;
   * when true, items are indexed to AGO_ITEMS_TEST instead of AGO_ITEMS.
   */
  protected boolean isTesting;
  
  /**
   *  is Portal reindex
   */
  protected boolean isPortal = false;
  
  /**
   * Optional values set through the chaining setters below; each stays null until its setter is
   * called.
   */
  List<String> userLicenseTypeIds;
  List<String> subscriptionTypes;
  Date modified;
  String updatedUserLicenseTypeId;
  
  /**
   * Runs prepare at once, so the service type, index type and search-index flag are ready after
   * construction; enrichOptions must not be null, since the switch in prepare would throw
   * NullPointerException.
   */
  public ReIndexConfig(EnrichOptions enrichOptions, GWBool isHarvestNullEnrichItems, int numThreads, int num) 
  {
    this.enrichOptions = enrichOptions;
    this.isHarvestNullEnrichItems = isHarvestNullEnrichItems;
    this.numThreads = numThreads;
    this.num = num;
    
    this.prepare();
  }
  
  /**
   * Normalizes the thread count and derives the service type and index type from the enrich options.
   */
  public ReIndexConfig prepare()
  {
    // Only whether the log ids are null matters here: null turns sublayer options into
    // IMAGESERVICE and stops group and user options from returning early.
    int[] logIds = BulkItemEnrichServiceLog.getLogIds();
    
    // Example: 0 or 250 becomes 10, while 50 stays 50.
    this.numThreads = (this.numThreads >= 1 && this.numThreads <= 200) ? this.numThreads : DEFAULT_NUM_THREADS;

    // Both token-less options are rewritten before the switch, so later checks, including
    // updateSearchIndex and the predicates, see only the normal option.
    if (this.enrichOptions == EnrichOptions.HARVEST_SUBLAYERS_WITH_REINDEX_WO_TOKEN)
    {
      this.enrichOptions = EnrichOptions.HARVEST_SUBLAYERS_WITH_REINDEX;
      this.isTesting = true;
    }

    if (this.enrichOptions == EnrichOptions.HARVEST_IMAGESRV_WITH_REINDEX_WO_TOKEN)
    {
      this.enrichOptions = EnrichOptions.HARVEST_IMAGESRV_WITH_REINDEX;
      this.isTesting = true;
    }

    this.serviceType = null;
    switch (this.enrichOptions)
    {
    case HARVEST_SUBLAYERS_WITH_REINDEX:
    case HARVEST_SUBLAYERS_WITH_REINDEX_WO_TOKEN:
    case HARVEST_SUBLAYERS_UPDATE_DB_ONLY:
      this.serviceType = ServiceType.FEATURESERVICE;
      if (logIds==null)
      {
        this.serviceType = ServiceType.IMAGESERVICE;
      }
      break;
      
    case HARVEST_IMAGESRV_WITH_REINDEX:
    case HARVEST_IMAGESRV_WITH_REINDEX_WO_TOKEN:
      this.serviceType = ServiceType.IMAGESERVICE;
      break;
      
    default:
      break;
    }

    /* check if update index */

    this.updateSearchIndex = updateSearchIndex();
    // For group or user options with null log ids there is no early return, so the index type
    // falls through and is replaced by AGO_ITEMS or AGO_ITEMS_TEST.
    if (this.updateSearchIndex)
    {
      if (this.enrichOptions == EnrichOptions.UPDATE_GROUPS_INDEX_ONLY)
      {
        this.indexType = GWIndexType.AGO_GROUPS;
        if(logIds!=null)
        {
          return this;
        }
      }
      else if (this.enrichOptions == EnrichOptions.UPDATE_USERS_TYPE_WITH_INDEX)
      {
        this.indexType = GWIndexType.AGO_USERS;
        if(logIds!=null)
        {
          return this;
        }
      }
      
      if (!this.isTesting)
      {
        this.indexType = GWIndexType.AGO_ITEMS;
      } 
      else
      {
        this.indexType = GWIndexType.AGO_ITEMS_TEST;
      }
      
      
    }

    // Options that do not update the index leave indexType at whatever it held before, which is
    // null on the first call.
    return this;
  }

  /**
   * 
   * @return true if the enrich options require updating the search index
   */
  public boolean updateSearchIndex()
  {
    // Prepare calls this to set updateSearchIndex, after token-less options have already been
    // mapped to their normal form.
    return (this.enrichOptions == EnrichOptions.HARVEST_SUBLAYERS_WITH_REINDEX || 
            this.enrichOptions == EnrichOptions.HARVEST_IMAGESRV_WITH_REINDEX||
            this.enrichOptions == EnrichOptions.UPDATE_GROUPS_INDEX_ONLY ||
            this.enrichOptions == EnrichOptions.UPDATE_USERS_TYPE_WITH_INDEX 
            )  ? true : false;
  }

  /**
   * 
   * @return true if so
   */
  public boolean isCollectServiceInfo()
  {
    // True for sublayer harvesting with or without reindex and for image service harvesting with
    // reindex.
    return (this.enrichOptions == EnrichOptions.HARVEST_SUBLAYERS_WITH_REINDEX
        || this.enrichOptions == EnrichOptions.HARVEST_SUBLAYERS_UPDATE_DB_ONLY 
        || this.enrichOptions == EnrichOptions.HARVEST_IMAGESRV_WITH_REINDEX
        ) ? true : false;
  }


  public boolean isHarvestSublayers()
  {
    return (this.enrichOptions == EnrichOptions.HARVEST_SUBLAYERS_UPDATE_DB_ONLY 
        || this.enrichOptions == EnrichOptions.HARVEST_SUBLAYERS_WITH_REINDEX);
  }
  
  public boolean isHarvestImageServiceInfo()
  {
    return (this.enrichOptions == EnrichOptions.HARVEST_IMAGESRV_WITH_REINDEX) ? true: false;
  }
  
  public EnrichOptions getEnrichOptions()
  {
    return enrichOptions;
  }

  public boolean isUpdateSearchIndex()
  {
    return updateSearchIndex;
  }

  public void setUpdateSearchIndex(boolean updateSearchIndex)
  {
    this.updateSearchIndex = updateSearchIndex;
  }

  public int getNumThreads()
  {
    return numThreads;
  }

  /**
   * Stores the value as given; the 1 to 200 range is enforced only when prepare runs again.
   */
  public void setNumThreads(int numThreads)
  {
    this.numThreads = numThreads;
  }

  public GWBool isHarvestNullEnrichItems()
  {
    return isHarvestNullEnrichItems;
  }
  
  
  public boolean isTesting()
  {
    return isTesting;
  }

  /**
   * Changing this does not change indexType until prepare is called again.
   */
  public void setTesting(boolean isTesting)
  {
    this.isTesting = isTesting;
  }

  public GWIndexType getIndexType()
  {
    return indexType;
  }

  public String getAccountId()
  {
    return accountId;
  }

  public ReIndexConfig setAccountId(String accountId)
  {
    this.accountId = accountId;
    return this;
  }

  public ServiceType getServiceType()
  {
    return serviceType;
  }

  public int getNum()
  {
    return num;
  }

  public List<String> getUserLicenseTypeIds()
  {
    return userLicenseTypeIds;
  }

  public ReIndexConfig setUserLicenseTypeIds(List<String> userLicenseTypeIds)
  {
    this.userLicenseTypeIds = userLicenseTypeIds;
    return this;
  }

  public List<String> getSubscriptionTypes()
  {
    return subscriptionTypes;
  }

  public ReIndexConfig setSubscriptionTypes(List<String> subscriptionTypes)
  {
    this.subscriptionTypes = subscriptionTypes;
    return this;
  }

  public Date getModified()
  {
    return modified;
  }

  public ReIndexConfig setModified(Date modified)
  {
    this.modified = modified;
    return this;
  }

  public String getUpdatedUserLicenseTypeId()
  {
    return updatedUserLicenseTypeId;
  }

  public ReIndexConfig setUpdatedUserLicenseTypeId(String updatedUserLicenseTypeId)
  {
    this.updatedUserLicenseTypeId = updatedUserLicenseTypeId;
    return this;
  }

  public void setPortal(boolean isPortal)
  {
    // Defaults to false and plays no part in prepare, so service type and index type do not depend
    // on it.
    this.isPortal  = isPortal;
  }

  public boolean isPortal()
  {
    return isPortal;
  }



}
