package com.esri.gw.search;

import com.esri.gw.data.GWComment;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.util.GWUtil;
import com.sun.syndication.feed.module.georss.GeoRSSModule;
import com.sun.syndication.feed.module.georss.SimpleModuleImpl;
import com.sun.syndication.feed.module.georss.W3CGeoModuleImpl;
import com.sun.syndication.feed.module.georss.geometries.Position;
import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndContentImpl;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndFeedImpl;
import com.sun.syndication.io.SyndFeedOutput;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates RSS feed(s) from search result(s) or comment(s)
 *
 */
public class RSSFeedWriter {
  
  // RSS feed type
  private String feedType = DEFAULT_FEED_TYPE;
  // absolute or relative path to the a single item
  private String itemPath = null;
  // title to use for fixed RSS feeds
  private String feedTitle = TITLE_TO_USE;
  
  // encoded text used by this class, decoded once at class load
  private static final String[] STRINGS = {
    decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode("")
  };
  
  // default feed type
  private static final String DEFAULT_FEED_TYPE = STRINGS[0];
  // title to use for fixed feeds
  private static final String TITLE_TO_USE = STRINGS[3];
  
  private static final Log log =
		 LogFactory.getLog(RSSFeedWriter.class);
  
  /**
   * Decodes a string by XOR-ing each character with a repeating five-value key.
   * @param encoded the encoded string
   * @return the decoded, interned string
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 74;
          break;
        case 1:
          key = 38;
          break;
        case 2:
          key = 94;
          break;
        case 3:
          key = 83;
          break;
        default:
          key = 101;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  
  /**
   * Creates a new RSSFeedWriter
   * @param itemPathURL absolute or relative location for the item
   * @param feedTitle the title to use
   * @param feedType the rss format to use
   * @throws java.lang.Exception if there are unexpected errors
   */
  public RSSFeedWriter(String itemPathURL, String feedTitle, String feedType) throws Exception {
    if (GWUtil.isEmpty(itemPathURL)) {
      log.warn(STRINGS[4]);
      throw new Exception(STRINGS[1]);
    }
    this.itemPath = itemPathURL;
    this.feedTitle = feedTitle;
    this.feedType = feedType;
    log.debug(STRINGS[5]+itemPathURL+STRINGS[2]+feedTitle+STRINGS[6]+feedType);
  }
  
  /**
   * Turns search results into an RSS feed
   * @param results search results
   * @param appPath absolute path to the webapp
   * @return feed as XML
   * @throws java.lang.Exception if there are unexpected errors
   */
  public String getRSSFeed(GWSearchResults<GWSearchResult> results, String appPath) throws Exception {
    SyndFeed feed = buildFeed(results,appPath);
    return new SyndFeedOutput().outputString(feed);
  }
  
  /**
   * Builds an RSS feed from a search result
   * @param rs search results
   * @param appPath absolute path to the webapp
   * @return the feed
   * @throws java.lang.Exception if there are unexpected errors
   */
  private SyndFeed buildFeed(GWSearchResults<GWSearchResult> rs, String appPath) throws Exception {
    boolean singlePass = GWSearchResults.singlePass;
    SyndFeed feed = new SyndFeedImpl();
    feed.setFeedType(feedType);
    feed.setTitle(feedTitle);
    feed.setDescription(STRINGS[7]+rs.getQuery());
    feed.setLink(appPath);
    List<SyndEntry> entries = new ArrayList<SyndEntry>();
    SyndEntry entry = null;
    SyndContent description = null;
    String link = null;
    for (GWSearchResult ri: rs.getResults()) {
      GWItemInfo info = ri.getItemInfo();
      GWItem item = ri.getItem();
      entry = new SyndEntryImpl();
      entry.setTitle(info.getTitle());
      link = null;
      if (!itemPath.startsWith(STRINGS[8])) {
        link = appPath+itemPath+item.getId();
      } else {
        link = itemPath+item.getId();
      } 
      entry.setLink(link);
      entry.setPublishedDate(item.getCreated());
      entry.setUpdatedDate(item.getModified());
      entry.setAuthor(item.getOwner());
      entry.setUri(item.getId());
       
      description = new SyndContentImpl();
      description.setType(STRINGS[9]);
      description.setValue(GWUtil.decodeUrl(info.getDescription()));
      entry.setDescription(description);
      entries.add(entry);
      
      if (info.getExtent()!=null) {
        GeoRSSModule w3cmod = new W3CGeoModuleImpl();
        GeoRSSModule simplemod = new SimpleModuleImpl();
        
        // center of the extent
        double lat = info.getExtent()[3]-((info.getExtent()[3]-info.getExtent()[1])/2);
        double lon = info.getExtent()[2]-((info.getExtent()[2]-info.getExtent()[0])/2);
        
        Position point = new Position(lat, lon);
        
        w3cmod.setPosition(point);
        simplemod.setPosition(point);
        
        entry.getModules().add(simplemod);
        entry.getModules().add(w3cmod);
      } 
      if (singlePass) break;
    }
    feed.setEntries(entries);
    return feed;
  }
  
  
  /**
   * Turns a list of comments into an RSS feed
   * @param itemInfo the item info being associated with the comments
   * @param comments comments for the item
   * @param appPath absolute path to the webapp
   * @return feed as XML
   * @throws java.lang.Exception if there are unexpected errors
   */
  public String getRSSFeed(GWItemInfo itemInfo, List<GWComment> comments, String appPath) throws Exception {
    SyndFeed feed = buildCommentFeed(itemInfo,comments,appPath);
    String feedXml = new SyndFeedOutput().outputString(feed);
    if (feedXml != null)  feedXml = feedXml.trim();
    return feedXml;
  }
  
  /**
   * Builds an RSS feed from comments
   * @param itemInfo the item info being associated with the comments
   * @param comments comments for the item
   * @param appPath absolute path to the webapp
   * @return the feed
   * @throws java.lang.Exception if there are unexpected errors
   */
  private SyndFeed buildCommentFeed(GWItemInfo itemInfo, List<GWComment> comments, String appPath) throws Exception {
    boolean singlePass = GWSearchResults.singlePass;
    String str = null;
    SyndFeed feed = new SyndFeedImpl();
    feed.setFeedType(feedType);
    feed.setTitle(STRINGS[10]+itemInfo.getTitle());
    feed.setDescription(STRINGS[11]+itemInfo.getTitle());
    feed.setLink(appPath);
    List<SyndEntry> entries = new ArrayList<SyndEntry>();
    SyndEntry entry;
    SyndContent description;
    for (GWComment c: comments) {
      entry = new SyndEntryImpl();
      entry.setTitle(itemInfo.getTitle());
      str = null;
      if (!itemPath.startsWith(STRINGS[12])) {
        str = appPath+itemPath+c.getItemId();
      } else {
        str = itemPath+c.getItemId();
      } 
      entry.setLink(str);
      entry.setUri(c.getId());
      entry.setPublishedDate(c.getCreated());
      entry.setAuthor(c.getOwner());
      
      
      description = new SyndContentImpl();
      description.setType(STRINGS[13]);
      description.setValue(GWUtil.decodeUrl(c.getComment()));
      entry.setDescription(description);
      
      entries.add(entry);
      if (singlePass) break;
    }
    feed.setEntries(entries);
    return feed;
  }
}
