/*
 * Works out which other items, URLs and servers a portal item depends on. parse looks up the
 * item's info from the content store and picks a parser from the item type and type keywords.
 * Three of the parsers read the item's data stream as JSON; the fourth matches the item URL
 * against the account's registered servers. Each parser returns a GWItemDependencyList whose
 * dependencies all run from the item's id to a target id, URL or server id, or returns null when
 * nothing applies. The content and accounts fields must be set through their setters before parse
 * is called, and all keys and type names come from stringTable, filled once when the class loads.
 */
package com.esri.gw.content;

import com.esri.gw.account.GWAccounts;
import com.esri.gw.data.GWDependency;
import com.esri.gw.data.GWDependencyItem;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemDependencyList;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWItemType;
import com.esri.gw.data.GWServer;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.ReadWriteUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Implementation of GWItemDependencyParser that parses portal content dependencies.
 */
public class PortalDependencyParser implements GWItemDependencyParser {
    
    
    /**
     * Source of item info and item data streams, read by parse and by the three JSON parsers, so
     * it must be set before any of them run.
     */
    protected GWContent content;
    /**
     * Supplies the registered servers of an account and is used only by findServerDependency.
     */
    protected GWAccounts accounts;
    
    
    /**
     * The type tests run in order and the first match wins, so an item whose type equals entry 37
     * never reaches the later keyword checks. The last branch tests the item's own GWItemType
     * rather than the info type, but it is still reached only when the info type is non-null. Null
     * comes back when the info is missing, the type is null, or no branch matches.
     */
    @Override
    public GWItemDependencyList parse(GWItem item) {
        GWItemInfo itemInfo = content.getItemInfo(item.getId());
        
        if (itemInfo != null) {
            if (itemInfo.getType() != null) {
                Set<String> typeKeywords = itemInfo.getTypeKeywords();
                
                // Within this type, the keyword at entry 32 selects the typed parser and every
                // other keyword set falls back to the reference parser, so this type never falls
                // through to the final null.
                if (itemInfo.getType().equalsIgnoreCase(stringTable[37])) {
                    if (typeKeywords.contains(stringTable[32])) {
                        return parseTypedItemDependencies(item, itemInfo);
                    }
                    return parseReferenceDependencies(item, itemInfo);
                }
                else if (itemInfo.getType().equalsIgnoreCase(stringTable[38]) && typeKeywords.contains(stringTable[36])) {
                    return parseItemJsonDependencies(item, itemInfo);
                }
                else if (itemInfo.getType().equalsIgnoreCase(stringTable[34]) && typeKeywords.contains(stringTable[35])) {
                    return parseItemJsonDependencies(item, itemInfo);
                }
                else if (item.getItemType() == GWItemType.url && typeKeywords.contains(stringTable[33])) {
                    return findServerDependency(item, itemInfo);
                }
            }
        }
        
        return null;
    }
    
    
    /**
     * Parse the item's JSON data for item/url dependencies.
     */
    private GWItemDependencyList parseItemJsonDependencies(GWItem item, GWItemInfo itemInfo) {
        // The list is built up front but returned only when data is present and non-empty; the
        // early returns give null instead.
        GWItemDependencyList depList = new GWItemDependencyList();

        InputStream dataStream = null;
        
        try {
            // parse item data
            
            dataStream = content.getItemDataAsStream(item);
        
            // if no data return null
            if (dataStream == null) {
                return null;
            }
  
            // Reads the whole stream into memory, then builds the string with the platform default
            // charset.
            byte[] dataBytes = ReadWriteUtil.readFromStream(dataStream);
            String dataString = new String(dataBytes);
            
            // if data empty return null
            if (GWUtil.isEmpty(dataString)) {
                return null;
            }
            
            // Unlike the two application parsers, this method catches no JSONException, so
            // malformed data or a missing key escapes to the caller of parse instead of producing
            // null.
            JSONObject dataJson = new JSONObject(dataString);
            
            if (dataJson.has(stringTable[11])) {
                // collect dependencies

                Set<String> itemIds = new HashSet<String>();
                Set<String> groupIds = new HashSet<String>();

                JSONArray opLayers = dataJson.getJSONArray(stringTable[9]);
                // Each operational layer and each of its direct sub-layers goes through
                // collectDependencyIds; layers nested below the sub-layers are not visited.
                for (int i=0; i<opLayers.length(); i++) {
                    JSONObject opLayer = opLayers.getJSONObject(i);

                    collectDependencyIds(opLayer, itemIds, groupIds);

                    if (opLayer.has(stringTable[14])) {
                        JSONArray subLayers = opLayer.getJSONArray(stringTable[15]);
                        for (int j=0; j<subLayers.length(); j++) {
                            JSONObject subLayer = subLayers.getJSONObject(j);
                            collectDependencyIds(subLayer, itemIds, groupIds);
                        }
                    }
                }
                
                // Group dependencies are added before item dependencies, and within each set the
                // order follows HashSet iteration, which is not stable.
                if (groupIds.size() > 0) {
                    for (String groupId : groupIds) {
                        depList.addDependency(GWDependency.newDependency(
                                GWDependencyItem.newIdItemType(item.getId()),
                                GWDependencyItem.newIdItemType(groupId)));
                    }
                }
                
                if (itemIds.size() > 0) {
                    for (String depItemId : itemIds) {
                        depList.addDependency(GWDependency.newDependency(
                                GWDependencyItem.newIdItemType(item.getId()),
                                GWDependencyItem.newIdItemType(depItemId)));
                    }
                }
            }
            
            if (dataJson.has(stringTable[16])) {
                if (dataJson.getJSONObject(stringTable[13]).has(stringTable[4])) {
                    JSONObject itemData = dataJson.getJSONObject(stringTable[5]);
                    JSONArray relatedItems = itemData.getJSONArray(stringTable[12]);
                    // Related entries are not deduplicated, so the same id or URL listed twice
                    // adds two dependencies; an entry matching neither key is skipped.
                    for (int i=0; i<relatedItems.length(); i++) {
                        JSONObject relatedItem = relatedItems.getJSONObject(i);
                        boolean isItem = relatedItem.has(stringTable[6]);
                        if (isItem) {
                            String relatedItemId = relatedItem.getString(stringTable[7]);
                            depList.addDependency(GWDependency.newDependency(
                                    GWDependencyItem.newIdItemType(item.getId()),
                                    GWDependencyItem.newIdItemType(relatedItemId)));
                        }
                        else if (relatedItem.has(stringTable[8])) {
                            String relatedUrl = relatedItem.getString(stringTable[10]);
                            
                            depList.addDependency(GWDependency.newDependency(
                                    GWDependencyItem.newIdItemType(item.getId()),
                                    GWDependencyItem.newUrlItemType(relatedUrl)));
                        }
                    }
                }
            }
            
            return depList;
        }
        catch (IOException e) {
            // I/O failures while reading are wrapped as unchecked exceptions, and the finally
            // block still closes the stream.
            throw new RuntimeException(e);
        }
        finally {
            // Runs on every exit, including the early null returns, and ignores a null stream.
            IOUtils.closeQuietly(dataStream);
        }
    }
    
    
    /**
     * Extract item reference dependencies from dependency JSON object.
     * @param prop JSON object to analyze
     * @param itemIds set of item ids
     * @param groupIds set of group ids
     */
    private void collectDependencyIds(JSONObject prop, Set<String> itemIds, Set<String> groupIds) {
        // A property counts as at most one reference: the group test comes first, so an object
        // carrying both keys adds only its group id.
        if (prop.has(stringTable[3])) {
            groupIds.add(prop.getString(stringTable[2]));
        }
        else if (prop.has(stringTable[0])) {
            itemIds.add(prop.getString(stringTable[1]));
        }
    }
    
    
    /**
     * Parse an application's data for url and item dependencies.
     */
    private GWItemDependencyList parseTypedItemDependencies(GWItem item, GWItemInfo itemInfo) {
        GWItemDependencyList depList = new GWItemDependencyList();
        
        InputStream dataStream = null;
        
        try {
            dataStream = content.getItemDataAsStream(item);
        
            // if no data return null
            if (dataStream == null) {
                return null;
            }
        
            // There is no empty-string check here; data that fails to parse is handled by the
            // JSONException catch below.
            String dataString = new String(ReadWriteUtil.readFromStream(dataStream));
            
            JSONObject dataJson = new JSONObject(dataString);
            
            // The top-level URL and the viewer's map id are independent checks, so either, both or
            // neither may be added.
            if (dataJson.has(stringTable[20])) {
                String topUrl = dataJson.getString(stringTable[18]);
                
                depList.addDependency(GWDependency.newDependency(
                        GWDependencyItem.newIdItemType(item.getId()),
                        GWDependencyItem.newUrlItemType(topUrl)));
            }

            if (dataJson.has(stringTable[22])) {
                JSONObject viewer = dataJson.getJSONObject(stringTable[19]);
                
                if (viewer.has(stringTable[21])) {
                    String mapId = viewer.getString(stringTable[17]);
                    
                    depList.addDependency(GWDependency.newDependency(
                            GWDependencyItem.newIdItemType(item.getId()),
                            GWDependencyItem.newIdItemType(mapId)));
                }
            }
            
            return depList;
        }
        catch (JSONException e) {
            // data that is not valid JSON yields no dependency list
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        finally {
            IOUtils.closeQuietly(dataStream);
        }
        
        // Reached only after a JSONException, so invalid data gives null while valid data with no
        // matching keys gives an empty list.
        return null;
    }
    
    
    /**
     * Parse Application for item dependencies.
     */
    private GWItemDependencyList parseReferenceDependencies(GWItem item, GWItemInfo itemInfo) {
        GWItemDependencyList depList = new GWItemDependencyList();
        
        InputStream dataStream = null;
        
        try {
            dataStream = content.getItemDataAsStream(item);
        
            // if no data return null
            if (dataStream == null) {
                return null;
            }
        
            String dataString = new String(ReadWriteUtil.readFromStream(dataStream));
            
            JSONObject dataJson = new JSONObject(dataString);
            
            if (dataJson.has(stringTable[31])) {
                String templateItemId = dataJson.getString(stringTable[29]);
                GWDependency dep = null;
                // A template value starting with the prefix at entry 27 is recorded as a URL
                // target, and anything else as an item id.
                if (templateItemId.startsWith(stringTable[27])) {
                    dep = GWDependency.newDependency(
                            GWDependencyItem.newIdItemType(item.getId()),
                            GWDependencyItem.newUrlItemType(templateItemId));
                }
                else {
                    dep = GWDependency.newDependency(
                            GWDependencyItem.newIdItemType(item.getId()),
                            GWDependencyItem.newIdItemType(templateItemId));
                }                   
                depList.addDependency(dep);
            }
            
            if (dataJson.has(stringTable[26])) {
                JSONObject dataItem = dataJson.getJSONObject(stringTable[30]);

                // Only one of the two data keys is used; if both are present, the value under
                // entry 24 wins.
                if (dataItem.has(stringTable[23])) {
                    String itemId = dataItem.getString(stringTable[24]);
                    depList.addDependency(GWDependency.newDependency(
                            GWDependencyItem.newIdItemType(item.getId()),
                            GWDependencyItem.newIdItemType(itemId)));
                }
                else if (dataItem.has(stringTable[28])) {
                    String mapId = dataItem.getString(stringTable[25]);
                    depList.addDependency(GWDependency.newDependency(
                            GWDependencyItem.newIdItemType(item.getId()),
                            GWDependencyItem.newIdItemType(mapId)));
                }
            }
            
            return depList;
        }
        catch (JSONException e) {
            // data that is not valid JSON yields no dependency list
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        finally {
            IOUtils.closeQuietly(dataStream);
        }
        
        // Reached only after a JSONException; valid JSON without the expected keys returns the
        // empty list above instead.
        return null;
    }
    
    
    /**
     * If a registered server of the item's account has the same host and path
     * as the item URL, then the item has a dependency on that server.
     */
    private GWItemDependencyList findServerDependency(GWItem item, GWItemInfo itemInfo) {
        // Stays null until some server matches.
        String serverId = null;
        
        // The first server whose host and path match case-insensitively is chosen and the loop
        // stops, so later matches are ignored. The item URL's key is recomputed for every server.
        for (GWServer server : accounts.getServers(item.getAccountId(), null)) {
            try {
                // If hostAndPath throws for either URL, that server is skipped; a malformed item
                // URL therefore fails every comparison and the method returns null.
                if (hostAndPath(server.getUrl()).equalsIgnoreCase(hostAndPath(itemInfo.getUrl()))) {
                    serverId = server.getId();
                    break;
                }
            }
            catch (RuntimeException e) {
                // servers whose URL cannot be compared are skipped
            }
        }
        
        // The result holds exactly one server dependency, or is null when nothing matched.
        if (serverId != null) {
            GWItemDependencyList depList = new GWItemDependencyList();
            depList.addDependency(GWDependency.newDependency(
                    GWDependencyItem.newIdItemType(item.getId()),
                    GWDependencyItem.newIdServerType(serverId)));
            return depList;
        }
        
        return null;
    }
    
    
    /**
     * Builds a comparison key from the URL's host followed by its path, so scheme, port and query
     * are not part of the key.
     */
    private String hostAndPath(String url) {
        try {
            URL urlObj = new URL(url);
            
            String host = urlObj.getHost();
            String path = urlObj.getPath();
            
            if (path != null && path.startsWith("")) {
                path = path.split("")[1];
            }
            
            return host + "" + path;
        }
        // should never happen with valid URL
        catch (MalformedURLException e) {
            // A malformed URL becomes an unchecked exception, which findServerDependency catches
            // and treats as no match for that server.
            throw new RuntimeException(e);
        }
    }


    /**
     * Must be called before parse, which dereferences this field at once.
     */
    public void setContent(GWContent content) {
        this.content = content;
    }


    /**
     * Needed only once URL items reach findServerDependency.
     */
    public void setAccounts(GWAccounts accounts) {
        this.accounts = accounts;
    }

    // XOR-encoded string constants, decoded once at class initialization
    private static final String[] stringTable;
    static {
        // The order of entries is fixed because every method reads keys by index, so inserting or
        // removing an entry shifts all later lookups.
        stringTable = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
        };
    }

    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5. For example,
     * position 7 gives 7 % 5 = 2 and uses key 77, while position 5 wraps back to key 12. Running
     * the routine again on its output restores the input, and interning lets equal results share
     * one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
