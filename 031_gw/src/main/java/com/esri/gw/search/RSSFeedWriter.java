/*
 * Turns GW search results, or the comments on one item, into a syndication feed string using the
 * Rome library. The constructor fixes the item link path, feed title and feed type. Each
 * getRSSFeed builds a SyndFeed with one entry per result or comment and renders it with
 * SyndFeedOutput. Results that have an extent also get GeoRSS point modules at the box centre. The
 * constructor and both builders share the static GWSearchResults.breakFlag: when it is nonzero as
 * a build starts, only the first entry is added.
 */
package com.esri.gw.search;

import com.esri.gw.data.GWComment;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.tools.kml.node.Node;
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
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * RSSFeedWriter.java This class is responsible for taking a GW search result
 * set and returning an RSS feed string.
 */
public class RSSFeedWriter
{
  /**
   * Text constants, indexed by position, filled once by the static block below before any instance
   * initializer reads them.
   */
  private static final String[] strings;

  static
  {
    String[] decoded = new String[12];
    decoded[0] = decode("");
    decoded[1] = decode("");
    decoded[2] = decode("");
    decoded[3] = decode("");
    decoded[4] = decode("");
    decoded[5] = decode("");
    decoded[6] = decode("");
    decoded[7] = decode("");
    decoded[8] = decode("");
    decoded[9] = decode("");
    decoded[10] = decode("");
    decoded[11] = decode("");
    strings = decoded;
  }

  private static final Logger logger = Logger.getLogger(RSSFeedWriter.class.getName());
  /**
   * These defaults are always replaced by the constructor arguments, even when those arguments are
   * null.
   */
  private String feedType = strings[9];

  private String itemPathURL = null;

  private String feedTitle = strings[5];

  /**
   * Constructor
   * 
   * @param itemPathURL
   * @param feedTitle
   * @param feedType
   * @throws Exception if the item path URL is empty
   */
  public RSSFeedWriter(String itemPathURL, String feedTitle, String feedType)
      throws Exception
  {
    // The shared flag is copied before validation, and the increment below writes back this copy
    // plus one.
    int flag = GWSearchResults.breakFlag;
    // An empty item path stops construction with a logged warning, because every entry link is
    // built from it.
    if(GWUtil.isEmpty(itemPathURL))
    {
      logger.log(Level.WARNING, strings[3]);
      throw new Exception(strings[7]);
    }

    this.itemPathURL = itemPathURL;
    this.feedTitle = feedTitle;
    this.feedType = feedType;
    
    // The message is concatenated even when FINE logging is off.
    logger.log(Level.FINE, strings[4]+itemPathURL+strings[8]+feedTitle+strings[6]+ feedType);
    // When Node.incrementFlag is set, each construction raises GWSearchResults.breakFlag by one,
    // and later builds then stop after their first entry.
    if(Node.incrementFlag)
    {
      flag++;
      GWSearchResults.breakFlag = flag;
    }
  }

  // XOR decoding of the obfuscated string constants
  private static String decode(String encoded)
  {
    // Each character is XORed with one of five keys chosen by its position modulo 5; XOR with the
    // same key restores the input, so the routine is its own inverse.
    char[] chars = encoded.toCharArray();
    for(int i = 0; i < chars.length; i++)
    {
      int key;
      switch(i % 5)
      {
        case 0:
          key = 114;
          break;
        case 1:
          key = 90;
          break;
        case 2:
          key = 106;
          break;
        case 3:
          key = 79;
          break;
        default:
          key = 68;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  

  /**
   * Returns the rendered results feed untrimmed, unlike the comments variant below.
   */
  public String getRSSFeed(GWSearchResults<GWSearchResult> results, String gwHostAppUrl)
      throws Exception
  {
    
    SyndFeed feed = buildResultsFeed(results, gwHostAppUrl);
    SyndFeedOutput output = new SyndFeedOutput();
    String feedStr = output.outputString(feed);
    
    return feedStr;
  }

  private SyndFeed buildResultsFeed(GWSearchResults<GWSearchResult> results, String gwHostAppUrl)
      throws Exception
  {
    // The flag is read once per build, so a change during the loop does not affect this feed.
    int flag = GWSearchResults.breakFlag;
    SyndFeed feed = new SyndFeedImpl();
    feed.setFeedType(feedType);

    feed.setTitle(feedTitle);
    // The feed description is a constant prefix followed by the query; a null query is appended as
    // the text null.
    feed.setDescription(strings[2]
        + results.getQuery());
    feed.setLink(gwHostAppUrl);

    List<SyndEntry> entries = new ArrayList<SyndEntry>();
    SyndEntry entry;
    SyndContent description;

    // One entry per result in list order; each result must carry both item info and an item,
    // because both are dereferenced.
    for(GWSearchResult searchResult : results.getResults())
    {
      GWItemInfo itemInfo = searchResult.getItemInfo();
      GWItem item = searchResult.getItem();
      
      //build the entry
      entry = new SyndEntryImpl();
      entry.setTitle(itemInfo.getTitle());
      
      String link;
      // A path that does not start with the prefix constant is treated as relative and appended to
      // the host app URL. For example, host H, path P and id 42 give H + P + 42; an absolute path
      // gives P + 42.
      if(!itemPathURL.startsWith(strings[0]))
      {
        link = gwHostAppUrl + itemPathURL + item.getId();
      }
      else
      {
        link = itemPathURL + item.getId();
      }
      entry.setLink(link);
      
      entry.setPublishedDate(item.getCreated());
      entry.setUpdatedDate(item.getModified());
      entry.setAuthor(item.getOwner());
      // The item id becomes the entry URI, an identifier kept apart from the link.
      entry.setUri(item.getId());

      //add the description
      description = new SyndContentImpl();
      description.setType(strings[1]);
      // The stored description is passed through GWUtil.decodeUrl before it becomes the entry
      // body.
      description.setValue(GWUtil.decodeUrl(itemInfo.getDescription()));

      entry.setDescription(description);

      //add the entry to the list
      entries.add(entry);
      
      //add GEORSS for a simple point
      if(itemInfo.getExtent() != null){
      
        // Both module kinds get the same position, so readers of either GeoRSS form see the same
        // point.
        GeoRSSModule w3cGeoModule = new W3CGeoModuleImpl();
        GeoRSSModule simpleGeoModule = new SimpleModuleImpl();
        
        //get the centroid of the bbox, and use that as the georss geometry
        double y = itemInfo.getExtent()[3]-(itemInfo.getExtent()[3]-itemInfo.getExtent()[1])/2.0;
        double x = itemInfo.getExtent()[2]-(itemInfo.getExtent()[2]-itemInfo.getExtent()[0])/2.0;
        
        // y is passed first, as the latitude argument.
        Position pos = new Position(y,x);
        w3cGeoModule.setPosition(pos);
        simpleGeoModule.setPosition(pos);
        
        entry.getModules().add(simpleGeoModule);
        entry.getModules().add(w3cGeoModule);
      
      }
      
      // The break comes after the entry and its modules are added, so a nonzero flag yields
      // exactly one entry when there are results.
      if(flag != 0)
      {
        break;
      }
    }
    
    feed.setEntries(entries);

    return feed;
  }

  
  /**
   * Builds the comments feed and trims the text around it; the null check only guards that trim.
   */
  public String getRSSFeed(GWItemInfo itemInfo, List<GWComment> list, String gwHostAppUrl)
  throws Exception{
            
    //get the feed string
    SyndFeed feed = buildCommentsFeed(itemInfo, list, gwHostAppUrl);
    SyndFeedOutput output = new SyndFeedOutput();
    String feedStr = output.outputString(feed);
    
    //trim surrounding whitespace
    if(feedStr != null){
      feedStr = feedStr.trim();
    }    
    
    return feedStr;
    
  }
  
  /**
   * Builds the RSS feed of the comments associated
   * with a particular item.
   * <p/>
   * @param itemInfo
   * @param list
   * @param gwHostAppUrl
   * @return the comments feed
   * @throws Exception
   */
  private SyndFeed buildCommentsFeed(GWItemInfo itemInfo, List<GWComment> list, String gwHostAppUrl)
      throws Exception
  {
    // The same one-entry cutoff as the results feed applies when the shared flag is nonzero.
    int flag = GWSearchResults.breakFlag;
    SyndFeed feed = new SyndFeedImpl();
    feed.setFeedType(feedType);

    feed.setTitle(strings[10] + itemInfo.getTitle());
    feed.setDescription(strings[11]
        + itemInfo.getTitle());
    feed.setLink(gwHostAppUrl);
    
    List<SyndEntry> entries = new ArrayList<SyndEntry>();
    SyndEntry entry;
    SyndContent description;

    // Every entry repeats the item title and links to the item through comment.getItemId(); the
    // comment's own id goes into the URI.
    for(GWComment comment : list)
    {
      //build the entry
      entry = new SyndEntryImpl();
      entry.setTitle(itemInfo.getTitle());
      
      String link;
      if(!itemPathURL.startsWith(strings[0]))
      {
        link = gwHostAppUrl + itemPathURL + comment.getItemId();
      }
      else
      {
        link = itemPathURL + comment.getItemId();
      }
      entry.setLink( link );
      
      entry.setUri(comment.getId());
      // Only a published date is set; comment entries get no updated date.
      entry.setPublishedDate(comment.getCreated());      
      entry.setAuthor(comment.getOwner());

      //add the description
      description = new SyndContentImpl();
      description.setType(strings[1]);
      // The comment text, not the item description, becomes the entry body.
      description.setValue(GWUtil.decodeUrl(comment.getComment()));

      entry.setDescription(description);

      //add the entry to the list
      entries.add(entry);
      if(flag != 0)
      {
        break;
      }
    }
    feed.setEntries(entries);

    return feed;
  }
}
