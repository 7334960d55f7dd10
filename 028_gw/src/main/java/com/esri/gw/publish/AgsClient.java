package com.esri.gw.publish;

import com.esri.gw.cache.MemoryCache;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemStatus;
import com.esri.gw.data.GWItemStatusType;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWUserFolder;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgsClient extends AgsBaseClient {
    private static final String jsonParamName;
    private static final String itemsParamName;
    private static final String itemsKey;
    private static final String exportKeyName;
    private static final String statusParamName;
    private static final String jobsPathSuffix;
    private static final String elementSuffix;
    private static final String folderPathSegment;
    private static final int shortJobWaitSeconds = 20;
    private static final int longJobWaitSeconds = 300;
    private static final String datastoreUrlSuffix;
    private String servicesUrl = null;
    private String authToken = null;
    private String gpServiceUrl = null;
    private String restInfoUrl = null;
    private String reachabilityUrl = null;
    private MemoryCache memoryCache = null;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        String[] encoded = new String[142];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = ' ';
        int pos = -1;
        outer: while (true) {
            int seed = 7;
            pos++;
            String chunk = source.substring(Math.min(pos, source.length()), Math.min(pos + chunkLength, source.length()));
            int phase = -1;
            while (true) {
                int mode = phase;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int key = seed;
                int ready;
                if (charCount == 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        if (limit <= index) {
                            String decoded = new String(buffer).intern();
                            switch (mode) {
                                case 0:
                                    encoded[count++] = decoded;
                                    if ((pos += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(pos);
                                        break;
                                    }
                                    encodedStrings = encoded;
                                    decodedStrings = new String[142];
                                    exportKeyName = decodeString(29912, -7723);
                                    jobsPathSuffix = decodeString(29872, -8056);
                                    datastoreUrlSuffix = decodeString(29924, 14230);
                                    folderPathSegment = decodeString(29896, 28037);
                                    itemsParamName = decodeString(29904, -3326);
                                    itemsKey = decodeString(29878, 782);
                                    statusParamName = decodeString(29876, 7955);
                                    jsonParamName = decodeString(29838, 4481);
                                    elementSuffix = decodeString(29918, 18089);
                                    break outer;
                                default:
                                    encoded[count++] = decoded;
                                    if ((pos += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(pos);
                                        continue outer;
                                    }
                                    source = "";
                                    sourceLength = ""
                                            .length();
                                    chunkLength = '\b';
                                    pos = -1;
                                    break;
                            }
                            seed = 62;
                            pos++;
                            chunk = source.substring(Math.min(pos, source.length()), Math.min(pos + chunkLength, source.length()));
                            phase = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int keyCopy = key;
                    char[] target = buffer;
                    int slot = index;
                    while (true) {
                        char c = target[slot];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 29;
                                break;
                            case 1:
                                mask = 34;
                                break;
                            case 2:
                                mask = 40;
                                break;
                            case 3:
                                mask = 75;
                                break;
                            case 4:
                                mask = 126;
                                break;
                            case 5:
                                mask = 115;
                                break;
                            default:
                                mask = 118;
                                break;
                        }
                        target[slot] = (char) (c ^ (keyCopy ^ mask));
                        index++;
                        if (key != 0) {
                            ready = 1;
                            break;
                        }
                        keyCopy = key;
                        target = buffer;
                        slot = key;
                    }
                }
            }
        }
    }

    public AgsClient(GWServer server, String token) {
        String adminUrl = server.getAdminUrl();
        this.servicesUrl = adminUrl + decodeString(29868, -13172);
        this.gpServiceUrl = adminUrl + decodeString(29940, -23532);
        this.restInfoUrl = adminUrl + decodeString(29935, 25150);
        this.reachabilityUrl = adminUrl + decodeString(29782, -17276);
        this.authToken = token;
    }

    public AgsClient(GWServer server, String token, MemoryCache cache) {
        this(server, token);
        this.memoryCache = cache;
    }

    public boolean serverIsReachable() {
        try {
            this.sendRequest(this.reachabilityUrl, (Map) null, (String) null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public JSONObject getRestInfo() {
        try {
            JSONObject resp = this.sendRequest(this.restInfoUrl, (Map) null, this.authToken);
            this.checkResponse(resp);
            return resp;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public double getVersion(JSONObject restInfoJO) {
        return restInfoJO.getDouble(decodeString(29944, -24840));
    }

    public void setCache(MemoryCache cache) {
        this.memoryCache = cache;
    }

    public JSONObject getService(AgsServiceInfo svcInfo) {
        return this.getService(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
    }

    public boolean canCreateService(String svcType) {
        String url = this.servicesUrl + decodeString(29787, -10298);
        Map<String, String> params = new HashMap<>();
        params.put(decodeString(29780, -9353), svcType);
        JSONObject resp = this.sendRequest(url, params, this.authToken);
        return resp.getString(decodeString(29836, -21403)).equalsIgnoreCase(decodeString(29856, 8010));
    }

    public JSONObject getService(String svcFolder, String svcName, String svcType) {
        try {
            JSONObject resp = this.sendRequest(this.buildServiceUrl(svcFolder, svcName, svcType), (Map) null, this.authToken);
            this.checkResponse(resp);
            return resp;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void editService(String svcFolder, JSONObject svcConfig) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(29898, -28059), svcConfig.toString());
            String svcName = svcConfig.getString(decodeString(29941, 25137));
            String svcType = svcConfig.getString(decodeString(29828, 2645));
            JSONObject resp = this.sendRequest(this.buildServiceUrl(svcFolder, svcName, svcType) + decodeString(29942, -297), params, this.authToken);
            this.checkResponse(resp);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stopService(AgsServiceInfo svcInfo) {
        this.stopService(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
    }

    public void stopService(String svcFolder, String svcName, String svcType) {
        try {
            JSONObject resp = this.sendRequest(this.buildServiceUrl(svcFolder, svcName, svcType) + decodeString(29913, -12286), (Map) null, this.authToken);
            this.checkResponse(resp);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void startService(AgsServiceInfo svcInfo) {
        this.startService(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
    }

    public void startService(String svcFolder, String svcName, String svcType) {
        try {
            JSONObject resp = this.sendRequest(this.buildServiceUrl(svcFolder, svcName, svcType) + decodeString(29860, 12312), (Map) null, this.authToken);
            this.checkResponse(resp);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void deleteService(AgsServiceInfo svcInfo) {
        this.deleteService(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
    }

    public void deleteService(String svcFolder, String svcName, String svcType) {
        try {
            JSONObject resp = this.sendRequest(this.buildServiceUrl(svcFolder, svcName, svcType) + decodeString(29885, 12418), (Map) null, this.authToken);
            this.checkResponse(resp);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String deleteServices(List<AgsServiceInfo> svcInfos, boolean runAsync) {
        JSONObject servicesObj = new JSONObject();
        JSONArray services = new JSONArray();
        servicesObj.put(decodeString(29917, 17724), services);
        String[] markers = ServerType.getMarkers();

        for (AgsServiceInfo info : svcInfos) {
            JSONObject entry = new JSONObject();
            entry.put(decodeString(29941, 25137), info.svcName);
            entry.put(decodeString(29828, 2645), info.svcType);
            entry.put(decodeString(29945, -4915), info.svcFolder);
            services.put(entry);
            if (markers == null) {
                break;
            }
        }

        return this.deleteServices(servicesObj, runAsync);
    }

    public String deleteServices(JSONObject servicesToDelete, boolean runAsync) {
        try {
            String url = this.servicesUrl + decodeString(29824, -19954);
            Map<String, String> params = new HashMap<>();

            JSONObject resp;
            try {
                params.put(decodeString(29917, 17724), servicesToDelete.toString());
                params.put(decodeString(29933, 17049), runAsync ? decodeString(29906, 16824) : decodeString(29892, 6237));
                resp = this.sendRequest(url, params, this.authToken);
                this.checkResponse(resp);
            } catch (RuntimeException e) {
                throw unwrapException(e);
            }

            return !runAsync ? null : resp.getString(decodeString(29893, -24200));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean serviceExists(AgsServiceInfo svcInfo) {
        return this.serviceExists(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
    }

    public boolean serviceExists(String svcFolder, String svcName, String svcType) {
        try {
            String url = this.servicesUrl + decodeString(29826, -7905);
            Map<String, String> params = new HashMap<>();

            try {
                if (!GWUtil.isEmpty(svcFolder)) {
                    params.put(decodeString(29825, 5576), svcFolder);
                }
            } catch (RuntimeException e) {
                throw unwrapException(e);
            }

            params.put(decodeString(29939, 6355), svcName);
            params.put(decodeString(29828, 2645), svcType);
            JSONObject resp = this.sendRequest(url, params, this.authToken);
            this.checkResponse(resp);
            return resp.getBoolean(decodeString(29867, 5970));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean folderExists(String svcFolder) {
        try {
            String url = this.servicesUrl + decodeString(29923, 30943);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(29945, -4915), svcFolder);
            JSONObject resp = this.sendRequest(url, params, this.authToken);
            this.checkResponse(resp);
            return resp.getBoolean(decodeString(29894, 2442));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject getFolder(String svcFolder) {
        try {
            JSONObject resp = this.sendRequest(this.servicesUrl + decodeString(29854, 5350) + svcFolder, (Map) null, this.authToken);
            this.checkResponse(resp);
            return resp;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isFolderEmpty(String svcFolder) {
        JSONObject folder = this.getFolder(svcFolder);
        JSONArray services = folder.getJSONArray(decodeString(29897, 27655));
        return services.length() == 0;
    }

    public void registerDataItem(JSONObject dataItem) {
        try {
            String url = this.servicesUrl + decodeString(29886, -12117);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(29839, 12817), dataItem.toString());
            JSONObject resp = this.sendRequest(url, params, this.authToken);
            this.checkResponse(resp);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void unregisterPortalDataItem(String path) {
        try {
            String url = this.servicesUrl + decodeString(29901, 28346);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(29788, 10590), path);
            params.put(decodeString(29926, -17483), decodeString(29906, 16824));
            params.put(decodeString(29947, -5906), decodeString(29906, 16824));
            JSONObject resp = this.sendRequest(url, params, this.authToken);
            this.checkResponse(resp);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject validateDataItem(JSONObject dataItem) {
        try {
            String url = this.servicesUrl + decodeString(29857, -22545);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(29839, 12817), dataItem.toString());
            JSONObject resp = this.sendRequest(url, params, this.authToken);
            this.checkResponse(resp);
            return resp;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void editPortalDataItem(JSONObject dataItem) {
        try {
            String itemPath = dataItem.getString(decodeString(29910, 31280));
            String url = this.servicesUrl + decodeString(29865, -17828) + itemPath + decodeString(29863, 29510);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(29934, -21864), dataItem.toString());
            params.put(decodeString(29881, 5522), decodeString(29866, 22729));
            JSONObject resp = this.sendRequest(url, params, this.authToken);
            this.checkResponse(resp);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject findDataItem(String id) {
        try {
            String url = this.servicesUrl + decodeString(29899, -12074);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(29880, 22628), id);
            JSONObject resp = this.sendRequest(url, params, this.authToken);
            this.checkResponse(resp);
            JSONArray items = resp.getJSONArray(decodeString(29877, 20630));
            return items.length() <= 0 ? null : items.getJSONObject(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject findPortalDatastoreItem(String dsItemId, JSONObject datastoreDef) {
        String[] markers = ServerType.getMarkers();

        //first try to find using known item id
        JSONObject searchRes = findDataItem(dsItemId);
        if (searchRes!=null){
            return searchRes;
        }

        //otherwise search for other items of the same type
        List<String> itemTypes= new ArrayList<String>();
        itemTypes.add(datastoreDef.getString(decodeString(29828, 2645)));
        JSONObject searchRespObj = findDataItems(null,null,itemTypes, null,decodeString(29892, 6237));
        JSONArray jar = searchRespObj.getJSONArray(decodeString(29914, -26422));
        for (int i = 0; i < jar.length(); i++) {
            JSONObject dataItem = jar.getJSONObject(i);
            JSONObject providerInfo = dataItem.getJSONObject(decodeString(29844, -14352)).optJSONObject(decodeString(29841, -1854));
            if (providerInfo==null && markers != null){
                continue;
            }

            String itemId = providerInfo.getString(decodeString(29830, 28279));
            if (itemId.equalsIgnoreCase(dsItemId)) {
                return dataItem;
            }

            if (markers == null) {
                break;
            }
        }
        return null;
    }

    public JSONObject findDataItemByTypeAndPath(JSONObject datastoreDef) {

        //search for other items of the same type
        List<String> itemTypes= new ArrayList<String>();
        String[] markers = ServerType.getMarkers();
        itemTypes.add(datastoreDef.getString(decodeString(29828, 2645)));

        JSONObject searchRespObj = findDataItems(null,null,itemTypes, null,decodeString(29892, 6237));
        JSONArray jar = searchRespObj.getJSONArray(decodeString(29877, 20630));
        String dsPath = datastoreDef.getString(decodeString(29883, -17929));
        for (int i = 0; i < jar.length(); i++) {
            JSONObject dataItem = jar.getJSONObject(i);
            String path = dataItem.getString(decodeString(29883, -17929));
            if (dsPath.equalsIgnoreCase(path)) {
                return dataItem;
            }

            if (markers == null) {
                break;
            }
        }
        return null;
    }

    public JSONObject findDataItems(String parentPath, String ancestorPath, List<String> types, String id, String managed) {
        try {
            String url = this.servicesUrl + decodeString(29949, -23830);
            Map<String, String> params = new HashMap<>();

            try {
                if (!GWUtil.isEmpty(parentPath)) {
                    params.put(decodeString(29908, 30845), parentPath);
                }
            } catch (RuntimeException e) {
                throw unwrapException(e);
            }

            try {
                if (!GWUtil.isEmpty(ancestorPath)) {
                    params.put(decodeString(29925, 21488), ancestorPath);
                }
            } catch (RuntimeException e) {
                throw unwrapException(e);
            }

            try {
                if (types != null && types.size() > 0) {
                    String typesCsv = GWUtil.convertToCSV(types);
                    params.put(decodeString(29900, -23623), typesCsv);
                }
            } catch (RuntimeException e) {
                throw unwrapException(e);
            }

            try {
                if (!GWUtil.isEmpty(id)) {
                    params.put(decodeString(29920, -18058), id);
                }
            } catch (RuntimeException e) {
                throw unwrapException(e);
            }

            try {
                if (!GWUtil.isEmpty(managed)) {
                    params.put(decodeString(29849, 25485), managed);
                }
            } catch (RuntimeException e) {
                throw unwrapException(e);
            }

            JSONObject resp = this.sendRequest(url, params, this.authToken);
            this.checkResponse(resp);
            return resp;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject removeSOEFromConfiguration(JSONObject svcConfig, String soeType) {
        JSONArray extensions = svcConfig.getJSONArray(decodeString(29829, 7728));
        String[] markers = ServerType.getMarkers();
        boolean found = false;

        for (int i = 0; i < extensions.length(); ++i) {
            JSONObject extension = extensions.getJSONObject(i);
            if (extension.getString(decodeString(29927, -12677)).equalsIgnoreCase(soeType)) {
                extension.put(decodeString(29779, 14897), decodeString(29902, -29114));
                found = true;
                if (markers != null) {
                    break;
                }
            }

            if (markers == null) {
                break;
            }
        }

        if (!found) {
            throw new RuntimeException(decodeString(29843, 31807) + soeType);
        }

        this.removeNamedEntry(svcConfig, soeType);
        return svcConfig;
    }

    private void removeNamedEntry(JSONObject parentSection, String entryName) {
        JSONObject extensionConfig = parentSection.getJSONObject(decodeString(29852, -28364));
        String[] markers = ServerType.getMarkers();
        JSONArray dataExtensions = extensionConfig.getJSONArray(decodeString(29905, 3005));
        int indexToDelete = -1;

        for (int i = 0; i < dataExtensions.length(); ++i) {
            JSONObject dataExt = dataExtensions.getJSONObject(i);
            if (dataExt.getString(decodeString(29847, 23085)).equalsIgnoreCase(entryName)) {
                indexToDelete = i;
                if (markers != null) {
                    break;
                }
            }

            if (markers == null) {
                break;
            }
        }

        if (indexToDelete > -1) {
            dataExtensions.remove(indexToDelete);
        }
    }

    private String getServicePath(AgsServiceInfo svcInfo) {
        return this.buildServiceUrl(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
    }

    private String buildServiceUrl(String svcFolder, String svcName, String svcType) {
        if (GWUtil.isEmpty(svcFolder)) {
            return this.servicesUrl + decodeString(29854, 5350) + svcName + "" + svcType;
        }

        return this.servicesUrl + decodeString(29854, 5350) + svcFolder + "" + svcName + "" + svcType;
    }

    public JSONObject get11xServiceTypes() {
        try {
            JSONObject resp = this.sendRequest(this.servicesUrl + decodeString(29882, -361), (Map) null, this.authToken);
            this.checkResponse(resp);
            return resp;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject get10xServiceTypes() {
        try {
            JSONObject resp = this.sendRequest(this.servicesUrl + decodeString(29873, -29766), (Map) null, this.authToken);
            this.checkResponse(resp);
            return resp;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject getOldServiceTypes() {
        try {
            JSONObject resp = this.sendRequest(this.servicesUrl + decodeString(29785, 8991), (Map) null, this.authToken);
            this.checkResponse(resp);
            return resp;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public AgsServiceInfo parseServiceUrl(String url) {
        String[] markers = ServerType.getMarkers();

        try {
            AgsServiceInfo info = new AgsServiceInfo();
            info.restUrl = url;
            String path = new URL(url).getPath();
            int start = -1;
            int index = path.indexOf(decodeString(29874, 1813));
            if (index > -1) {
                start = index + decodeString(29848, -12100).length();
            }
            if (index <= -1 || markers == null) {
                int folderIndex = path.indexOf(decodeString(29781, -1592));
                if (folderIndex > -1) {
                    start = folderIndex + decodeString(29854, 5350).length();
                }
            }

            if (start == -1) {
                throw new RuntimeException(decodeString(29862, 19720) + url);
            }

            String[] parts = path.substring(start).split("");

            if (parts.length < 2 || parts.length > 4) {
                throw new RuntimeException(decodeString(29907, -3816) + url);
            }

            if (parts.length == 4) {
                info.svcFolder = parts[0];
                info.svcName = parts[1];
                info.svcType = parts[2];
                info.soeType = parts[3];
                return info;
            }

            Set<String> knownTypes = null;
            String cacheKey = decodeString(29858, 10377) + this.servicesUrl;
            Object cached = this.memoryCache == null ? null : this.memoryCache.get(cacheKey);
            if (cached != null) {
                knownTypes = (Set<String>) cached;
            }

            if (knownTypes == null) {
                knownTypes = this.loadKnownServiceTypes();
                if (this.memoryCache != null) {
                    this.memoryCache.set(cacheKey, knownTypes);
                }
            }

            if (parts.length == 2) {
                info.svcName = parts[0];
                String last = parts[1];

                if (!knownTypes.contains(last)) {
                    info.svcType = decodeString(29846, 59);
                    info.soeType = last;
                    if (markers != null) {
                        return info;
                    }
                }

                if (!last.equalsIgnoreCase(decodeString(29948, 574))) {
                    info.svcType = last;
                    if (markers != null) {
                        return info;
                    }
                }

                if (this.serviceOfTypeExists(null, info.svcName)) {
                    info.svcType = decodeString(29834, 14795);
                    if (markers != null) {
                        return info;
                    }
                }

                info.svcType = decodeString(29946, -30942);
                info.soeType = decodeString(29834, 14795);
                return info;
            }

            if (!knownTypes.contains(parts[2])) {
                info.svcName = parts[0];
                info.svcType = parts[1];
                info.soeType = parts[2];
                if (markers != null) {
                    return info;
                }
            }

            if (decodeString(29834, 14795).equalsIgnoreCase(parts[2])) {
                if (this.serviceOfTypeExists(parts[0], parts[1])) {
                    info.svcFolder = parts[0];
                    info.svcName = parts[1];
                    info.svcType = parts[2];
                    if (markers != null) {
                        return info;
                    }
                }

                info.svcFolder = parts[0];
                info.svcName = parts[1];
                info.svcType = decodeString(29946, -30942);
                info.soeType = parts[2];
                if (markers != null) {
                    return info;
                }
            }

            info.svcFolder = parts[0];
            info.svcName = parts[1];
            info.svcType = parts[2];
            return info;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean serviceOfTypeExists(String svcFolder, String svcName) {
        return this.serviceExists(svcFolder, svcName, decodeString(29834, 14795));
    }

    private void addServiceTypeNames(Set<String> typeNames, JSONObject typesResp) {
        String[] markers = ServerType.getMarkers();
        JSONArray types = typesResp.getJSONArray(decodeString(29783, 5117));

        for (int i = 0; i < types.length(); ++i) {
            typeNames.add(types.getJSONObject(i).getString(decodeString(29842, -12790)));
            if (markers == null) {
                break;
            }
        }
    }

    private Set<String> loadKnownServiceTypes() {
        HashSet<String> typeNames = new HashSet<>();
        try {
            JSONObject types10x = this.get10xServiceTypes();
            JSONObject types11x = this.get11xServiceTypes();
            this.addServiceTypeNames(typeNames, types10x);
            this.addServiceTypeNames(typeNames, types11x);
        } catch (Exception e) {
            PortalLogger.debug(decodeString(29903, -10460), e);
            this.addServiceTypeNames(typeNames, this.getOldServiceTypes());
        }

        return typeNames;
    }

    public class AgsServiceInfo {
        public String restUrl;
        public String svcName;
        public String svcType;
        public String svcFolder;
        public String soeType;
        private static final String[] encodedStrings;
        private static final String[] decodedStrings;

        static {
            String[] encoded = new String[6];
            int count = 0;
            String source = "";
            int sourceLength = ""
                    .length();
            char chunkLength = '\u0007';
            int pos = -1;
            outer: while (true) {
                int seed = 68;
                pos++;
                String chunk = source.substring(Math.min(pos, source.length()), Math.min(pos + chunkLength, source.length()));
                int phase = -1;
                while (true) {
                    int mode = phase;
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    int index = 0;
                    int limit = charCount;
                    char[] buffer = chars;
                    int key = seed;
                    int ready;
                    if (charCount == 1) {
                        ready = 0;
                    } else {
                        ready = 1;
                    }
                    while (true) {
                        if (ready != 0) {
                            if (limit <= index) {
                                String decoded = new String(buffer).intern();
                                switch (mode) {
                                    case 0:
                                        encoded[count++] = decoded;
                                        if ((pos += chunkLength) < sourceLength) {
                                            chunkLength = source.charAt(pos);
                                            break;
                                        }
                                        encodedStrings = encoded;
                                        decodedStrings = new String[6];
                                        break outer;
                                    default:
                                        encoded[count++] = decoded;
                                        if ((pos += chunkLength) < sourceLength) {
                                            chunkLength = source.charAt(pos);
                                            continue outer;
                                        }
                                        source = "";
                                        sourceLength = "".length();
                                        chunkLength = '\u0007';
                                        pos = -1;
                                        break;
                                }
                                seed = 76;
                                pos++;
                                chunk = source.substring(Math.min(pos, source.length()), Math.min(pos + chunkLength, source.length()));
                                phase = 0;
                                break;
                            }
                            ready = 0;
                            continue;
                        }
                        int keyCopy = key;
                        char[] target = buffer;
                        int slot = index;
                        while (true) {
                            char c = target[slot];
                            int mask;
                            switch (index % 7) {
                                case 0:
                                    mask = 58;
                                    break;
                                case 1:
                                    mask = 120;
                                    break;
                                case 2:
                                    mask = 118;
                                    break;
                                case 3:
                                    mask = 36;
                                    break;
                                case 4:
                                    mask = 92;
                                    break;
                                case 5:
                                    mask = 59;
                                    break;
                                default:
                                    mask = 14;
                                    break;
                            }
                            target[slot] = (char) (c ^ (keyCopy ^ mask));
                            index++;
                            if (key != 0) {
                                ready = 1;
                                break;
                            }
                            keyCopy = key;
                            target = buffer;
                            slot = key;
                        }
                    }
                }
            }
        }

        public boolean getIsSOE() {
            return !GWUtil.isEmpty(soeType);
        }

        public boolean getIsSO() {
            return GWUtil.isEmpty(soeType);
        }

        private JSONObject toJson() {
            JSONObject json = new JSONObject();
            json.put(decodeString(-28444, -27082), svcFolder);
            json.put(decodeString(-28446, -21543), svcName);
            json.put(decodeString(-28442, 96), svcType);
            json.put(decodeString(-28443, 20263), GWUtil.isEmpty(decodeString(-28445, 22281)) ? soeType : null);
            json.put(decodeString(-28441, -27335), restUrl);
            return json;
        }

        @Override
        public String toString() {
            return toJson().toString();
        }

        private static String decodeString(int id, int salt) {
            int slot = (id ^ 0xffff90e6) & 0xffff;
            if (decodedStrings[slot] == null) {
                char[] chars = (encodedStrings[slot] == null ? "" : encodedStrings[slot]).toCharArray();
                int base;
                switch ((chars.length == 0 ? 0 : chars[0] & 0xff)) {
                    case 0: base = 80; break;
                    case 1: base = 143; break;
                    case 2: base = 38; break;
                    case 3: base = 44; break;
                    case 4: base = 20; break;
                    case 5: base = 198; break;
                    case 6: base = 192; break;
                    case 7: base = 114; break;
                    case 8: base = 245; break;
                    case 9: base = 13; break;
                    case 10: base = 135; break;
                    case 11: base = 204; break;
                    case 12: base = 227; break;
                    case 13: base = 186; break;
                    case 14: base = 58; break;
                    case 15: base = 11; break;
                    case 16: base = 179; break;
                    case 17: base = 127; break;
                    case 18: base = 244; break;
                    case 19: base = 111; break;
                    case 20: base = 76; break;
                    case 21: base = 94; break;
                    case 22: base = 83; break;
                    case 23: base = 221; break;
                    case 24: base = 178; break;
                    case 25: base = 147; break;
                    case 26: base = 154; break;
                    case 27: base = 207; break;
                    case 28: base = 93; break;
                    case 29: base = 90; break;
                    case 30: base = 146; break;
                    case 31: base = 151; break;
                    case 32: base = 217; break;
                    case 33: base = 168; break;
                    case 34: base = 215; break;
                    case 35: base = 40; break;
                    case 36: base = 53; break;
                    case 37: base = 247; break;
                    case 38: base = 255; break;
                    case 39: base = 139; break;
                    case 40: base = 85; break;
                    case 41: base = 145; break;
                    case 42: base = 9; break;
                    case 43: base = 39; break;
                    case 44: base = 249; break;
                    case 45: base = 35; break;
                    case 46: base = 0; break;
                    case 47: base = 232; break;
                    case 48: base = 99; break;
                    case 49: base = 152; break;
                    case 50: base = 82; break;
                    case 51: base = 108; break;
                    case 52: base = 84; break;
                    case 53: base = 60; break;
                    case 54: base = 22; break;
                    case 55: base = 113; break;
                    case 56: base = 235; break;
                    case 57: base = 196; break;
                    case 58: base = 166; break;
                    case 59: base = 208; break;
                    case 60: base = 118; break;
                    case 61: base = 189; break;
                    case 62: base = 25; break;
                    case 63: base = 97; break;
                    case 64: base = 156; break;
                    case 65: base = 223; break;
                    case 66: base = 96; break;
                    case 67: base = 188; break;
                    case 68: base = 54; break;
                    case 69: base = 199; break;
                    case 70: base = 119; break;
                    case 71: base = 242; break;
                    case 72: base = 131; break;
                    case 73: base = 161; break;
                    case 74: base = 160; break;
                    case 75: base = 121; break;
                    case 76: base = 140; break;
                    case 77: base = 129; break;
                    case 78: base = 137; break;
                    case 79: base = 36; break;
                    case 80: base = 240; break;
                    case 81: base = 88; break;
                    case 82: base = 50; break;
                    case 83: base = 218; break;
                    case 84: base = 63; break;
                    case 85: base = 75; break;
                    case 86: base = 91; break;
                    case 87: base = 86; break;
                    case 88: base = 124; break;
                    case 89: base = 171; break;
                    case 90: base = 170; break;
                    case 91: base = 185; break;
                    case 92: base = 89; break;
                    case 93: base = 155; break;
                    case 94: base = 31; break;
                    case 95: base = 17; break;
                    case 96: base = 236; break;
                    case 97: base = 78; break;
                    case 98: base = 248; break;
                    case 99: base = 3; break;
                    case 100: base = 18; break;
                    case 101: base = 42; break;
                    case 102: base = 237; break;
                    case 103: base = 5; break;
                    case 104: base = 197; break;
                    case 105: base = 211; break;
                    case 106: base = 150; break;
                    case 107: base = 167; break;
                    case 108: base = 122; break;
                    case 109: base = 243; break;
                    case 110: base = 173; break;
                    case 111: base = 74; break;
                    case 112: base = 46; break;
                    case 113: base = 219; break;
                    case 114: base = 10; break;
                    case 115: base = 226; break;
                    case 116: base = 153; break;
                    case 117: base = 72; break;
                    case 118: base = 32; break;
                    case 119: base = 214; break;
                    case 120: base = 24; break;
                    case 121: base = 16; break;
                    case 122: base = 61; break;
                    case 123: base = 2; break;
                    case 124: base = 136; break;
                    case 125: base = 251; break;
                    case 126: base = 57; break;
                    case 127: base = 162; break;
                    case 128: base = 105; break;
                    case 129: base = 110; break;
                    case 130: base = 23; break;
                    case 131: base = 47; break;
                    case 132: base = 130; break;
                    case 133: base = 77; break;
                    case 134: base = 29; break;
                    case 135: base = 133; break;
                    case 136: base = 253; break;
                    case 137: base = 222; break;
                    case 138: base = 21; break;
                    case 139: base = 181; break;
                    case 140: base = 51; break;
                    case 141: base = 175; break;
                    case 142: base = 132; break;
                    case 143: base = 194; break;
                    case 144: base = 158; break;
                    case 145: base = 125; break;
                    case 146: base = 138; break;
                    case 147: base = 28; break;
                    case 148: base = 201; break;
                    case 149: base = 65; break;
                    case 150: base = 81; break;
                    case 151: base = 229; break;
                    case 152: base = 191; break;
                    case 153: base = 230; break;
                    case 154: base = 27; break;
                    case 155: base = 49; break;
                    case 156: base = 45; break;
                    case 157: base = 8; break;
                    case 158: base = 64; break;
                    case 159: base = 210; break;
                    case 160: base = 220; break;
                    case 161: base = 172; break;
                    case 162: base = 69; break;
                    case 163: base = 30; break;
                    case 164: base = 200; break;
                    case 165: base = 106; break;
                    case 166: base = 183; break;
                    case 167: base = 107; break;
                    case 168: base = 59; break;
                    case 169: base = 182; break;
                    case 170: base = 254; break;
                    case 171: base = 190; break;
                    case 172: base = 163; break;
                    case 173: base = 128; break;
                    case 174: base = 148; break;
                    case 175: base = 101; break;
                    case 176: base = 15; break;
                    case 177: base = 14; break;
                    case 178: base = 73; break;
                    case 179: base = 195; break;
                    case 180: base = 234; break;
                    case 181: base = 126; break;
                    case 182: base = 116; break;
                    case 183: base = 228; break;
                    case 184: base = 209; break;
                    case 185: base = 41; break;
                    case 186: base = 109; break;
                    case 187: base = 103; break;
                    case 188: base = 177; break;
                    case 189: base = 123; break;
                    case 190: base = 112; break;
                    case 191: base = 26; break;
                    case 192: base = 34; break;
                    case 193: base = 216; break;
                    case 194: base = 79; break;
                    case 195: base = 19; break;
                    case 196: base = 176; break;
                    case 197: base = 246; break;
                    case 198: base = 104; break;
                    case 199: base = 184; break;
                    case 200: base = 56; break;
                    case 201: base = 115; break;
                    case 202: base = 6; break;
                    case 203: base = 169; break;
                    case 204: base = 144; break;
                    case 205: base = 174; break;
                    case 206: base = 241; break;
                    case 207: base = 37; break;
                    case 208: base = 95; break;
                    case 209: base = 212; break;
                    case 210: base = 187; break;
                    case 211: base = 250; break;
                    case 212: base = 233; break;
                    case 213: base = 252; break;
                    case 214: base = 33; break;
                    case 215: base = 206; break;
                    case 216: base = 180; break;
                    case 217: base = 159; break;
                    case 218: base = 202; break;
                    case 219: base = 213; break;
                    case 220: base = 67; break;
                    case 221: base = 203; break;
                    case 222: base = 7; break;
                    case 223: base = 87; break;
                    case 224: base = 141; break;
                    case 225: base = 55; break;
                    case 226: base = 4; break;
                    case 227: base = 117; break;
                    case 228: base = 225; break;
                    case 229: base = 224; break;
                    case 230: base = 12; break;
                    case 231: base = 120; break;
                    case 232: base = 52; break;
                    case 233: base = 100; break;
                    case 234: base = 142; break;
                    case 235: base = 68; break;
                    case 236: base = 102; break;
                    case 237: base = 66; break;
                    case 238: base = 71; break;
                    case 239: base = 48; break;
                    case 240: base = 134; break;
                    case 241: base = 70; break;
                    case 242: base = 43; break;
                    case 243: base = 1; break;
                    case 244: base = 193; break;
                    case 245: base = 98; break;
                    case 246: base = 62; break;
                    case 247: base = 205; break;
                    case 248: base = 92; break;
                    case 249: base = 149; break;
                    case 250: base = 231; break;
                    case 251: base = 165; break;
                    case 252: base = 157; break;
                    case 253: base = 164; break;
                    case 254: base = 239; break;
                    default: base = 238; break;
                }
                int evenKey = (salt & 0xff) - base;
                if (evenKey < 0) {
                    evenKey += 256;
                }
                int oddKey = ((salt & 0xffff) >>> 8) - base;
                if (oddKey < 0) {
                    oddKey += 256;
                }
                for (int pos = 0; pos < chars.length; pos++) {
                    char c = chars[pos];
                    if (pos % 2 == 0) {
                        chars[pos] = (char) (c ^ evenKey);
                        evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                    } else {
                        chars[pos] = (char) (c ^ oddKey);
                        oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                    }
                }
                decodedStrings[slot] = new String(chars).intern();
            }
            return decodedStrings[slot];
        }
    }

    public void deleteTileCache(AgsServiceInfo svcInfo) {
        deleteTileCache(svcInfo.svcFolder, svcInfo.svcName, svcInfo.svcType);
    }

    public void deleteTileCache(String svcFolder, String svcName, String svcType) {
        ServerType.getMarkers();

        try {
            boolean shortWait = true;
            String servicePath = GWUtil.isEmpty(svcFolder) ? svcName : svcFolder + ""
                    + svcName;
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(29789, -1726), servicePath + "" + svcType);
            String gpUrl = this.gpServiceUrl + decodeString(29871, 3967);
            AgsGPService gpService = new AgsGPService(gpUrl, this.authToken);
            String taskName = decodeString(29776, -21404);
            JSONObject resp = gpService.submitJob(taskName, params);

            if (!resp.has(decodeString(29875, 11627)) || !resp.has(decodeString(29936, -6258))) {
                throw new RuntimeException(decodeString(29895, -24130) + resp.toString());
            }

            JSONObject job = AgsGPService.waitForAsyncGPJob(gpService, taskName,
                    resp.getString(decodeString(29875, 11627)), shortWait ? shortJobWaitSeconds : longJobWaitSeconds);
            if (AgsGPService.jobFailed(job)) {
                throw new RuntimeException(
                        decodeString(29850, -9038) + AgsGPService.getJobErrorDescription(job));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if (Node.getMarker() != null) {
            ServerType.setMarkers(new String[1]);
        }
    }

    public JSONObject getJob(String jobId) {
        try {
            JSONObject resp = this.sendRequest(this.servicesUrl + decodeString(29845, 10894) + jobId, (Map) null, this.authToken);
            this.checkResponse(resp);
            return resp;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject getGPServiceJobs(AgsGPService gpService) {
        try {
            AgsServiceInfo info = this.parseServiceUrl(gpService.getServiceURL());
            JSONObject resp = this.sendRequest(this.getServicePath(info) + decodeString(29889, -22534), (Map) null, this.authToken);
            this.checkResponse(resp);
            return resp;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean jobExists(JSONObject jobsResp, String jobID) {
        String[] markers = ServerType.getMarkers();

        try {
            JSONArray jobs = jobsResp.optJSONArray(decodeString(29931, 8054));
            if (jobs == null) {
                return false;
            }

            for (int i = 0; i < jobs.length(); ++i) {
                String jobName = jobs.getJSONObject(i).names().getString(0);
                if (jobName.equalsIgnoreCase(jobID)) {
                    return true;
                }

                if (markers == null) {
                    break;
                }
            }

            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject getDeleteAllLayersResults(String jobId) {
        String prefix = decodeString(29786, 3737);

        try {
            return this.getJob(jobId);
        } catch (Exception e) {
            PortalLogger.debug(prefix + decodeString(29778, 17250) + jobId + decodeString(29864, -17838), e);
            return new JSONObject();
        }
    }

    private GWItemStatusType toItemStatusType(JSONObject job) {
        String status = job.getString(decodeString(29861, -14810));
        String[] markers = ServerType.getMarkers();
        GWItemStatusType type = GWItemStatusType.failed;

        if (status.equalsIgnoreCase(decodeString(29911, -1219))) {
            type = GWItemStatusType.partial;
            if (markers != null) {
                return type;
            }
        }

        if (status.equalsIgnoreCase(decodeString(29835, -27777))) {
            type = GWItemStatusType.partial;
            if (markers != null) {
                return type;
            }
        }

        if (status.equalsIgnoreCase(decodeString(29890, -23767))) {
            type = GWItemStatusType.failed;
            if (markers != null) {
                return type;
            }
        }

        if (status.equalsIgnoreCase(decodeString(29831, 23971))) {
            type = GWItemStatusType.failed;
            if (markers != null) {
                return type;
            }
        }

        if (status.equalsIgnoreCase(decodeString(29938, -8465))) {
            type = GWItemStatusType.completed;
            if (markers != null) {
                return type;
            }
        }

        if (status.equalsIgnoreCase(decodeString(29853, 16092))) {
            type = GWItemStatusType.failed;
            if (markers != null) {
                return type;
            }
        }

        PortalLogger.debug(decodeString(29859, 4861) + status + decodeString(29879, -28890));
        return type;
    }

    private GWItemStatus getItemStatusFromJob(GWItem item, String jobId) {
        String prefix = decodeString(29915, -8292);
        JSONObject job;
        try {
            job = this.getJob(jobId);
        } catch (Exception e) {
            PortalLogger.debug(prefix + decodeString(29827, -10283) + jobId + decodeString(29870, -4637), e);
            return new GWItemStatus(item.getId(), null, decodeString(29832, 2344), null, null);
        }

        String status = job.getString(decodeString(29861, -14810));

        if (status.equalsIgnoreCase(decodeString(29888, 28999))) {
            return new GWItemStatus(item.getId(), null, decodeString(29833, -685), null, null);
        }

        GWItemStatus itemStatus = new GWItemStatus();
        GWItemStatusType type = this.toItemStatusType(job);
        itemStatus.setStatus(type);
        itemStatus.setItemId(item.getId());
        itemStatus.setStatusMessage(type.toString());
        return itemStatus;
    }

    public GWItemStatus getJobStatus(GWItem item, JobType jobType, String jobId) {
        String[] markers = ServerType.getMarkers();

        if (jobType == JobType.DELETEALLBPLAYERS) {
            return this.getItemStatusFromJob(item, jobId);
        }

        String gpUrl = this.gpServiceUrl + decodeString(29943, -14115);
        AgsGPService gpService = new AgsGPService(gpUrl, this.authToken);
        String taskName;
        switch (jobType) {
            case BUILDDATASTORECACHE:
                taskName = decodeString(29840, 2272);
                break;
            case PUBLISHALLDATASETS:
                taskName = decodeString(29951, 674);
                break;
            default:
                throw new RuntimeException(decodeString(29916, 15768));
        }
        if (markers == null) {
            throw new RuntimeException(decodeString(29916, 15768));
        }

        JSONObject job;
        try {
            job = gpService.getJob(taskName, jobId);
        } catch (RuntimeException e) {
            return new GWItemStatus(item.getId(), null, decodeString(29833, -685), null, null);
        }

        GWItemStatus itemStatus = new GWItemStatus();
        itemStatus.setItemId(item.getId());
        GWItemStatusType type = AgsGPService.toGWItemStatus(job);
        itemStatus.setStatus(type);
        itemStatus.setStatusMessage(type.toString());
        itemStatus.setJobProgress(this.extractJobResult(jobType, job));
        if (AgsGPService.jobFailed(job)) {
            itemStatus.setStatusMessage(AgsGPService.getJobErrorDescription(job));
        }

        return itemStatus;
    }

    private JSONObject parseJsonFromMessages(JSONObject job) {
        String json = null;
        JSONArray messages = job.getJSONArray(decodeString(29919, 26311));

        for (int i = messages.length() - 1; i >= 0; --i) {
            String text = messages.getJSONObject(i).getString(decodeString(29909, -26992)).replaceAll(decodeString(29851, -8878), "");
            int start = text.indexOf(decodeString(29930, 306));
            if (start == -1) {
                continue;
            }
            if (text.endsWith("")) {
                text = text.substring(0, text.length() - 1);
            }

            json = text.substring(start);
            break;
        }

        if (GWUtil.isEmpty(json)) {
            return null;
        }

        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject extractJobResult(JobType jobType, JSONObject jobStatusObj) {
        JSONObject jobResult = null;

        try {
            if (jobType == JobType.PUBLISHALLDATASETS) {
                jobResult = parseJsonFromMessages(jobStatusObj);
            }
        } catch (Exception e) {
            // no progress details available
        }

        return jobResult;
    }

    public String describeDatastore(GWItem dsItem) {
        try {
            String gpUrl = this.gpServiceUrl + decodeString(29891, -4875);
            AgsGPService gpServiceClient = new AgsGPService(gpUrl, this.authToken);
            JSONObject opt = new JSONObject();
            opt.put(decodeString(29884, 5809), true);
            opt.put(decodeString(29837, -6198), true);

            Map<String, String> params = new HashMap<>();
            params.put(decodeString(29869, 14554), dsItem.getId());
            params.put(decodeString(29883, -17929), "");
            params.put(decodeString(29828, 2645), decodeString(29887, -6603));
            params.put(decodeString(29929, -1685), opt.toString());
            JSONObject resp = gpServiceClient.submitJob(decodeString(29784, -29157), params);

            try {
                if (resp.has(decodeString(29875, 11627)) && resp.has(decodeString(29936, -6258))) {
                    return resp.getString(decodeString(29875, 11627));
                } else {
                    throw new RuntimeException(decodeString(29895, -24130) + resp.toString());
                }
            } catch (Exception e) {
                throw unwrapException(e);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String publishDatasetsInDataStore(GWItem dsItem, JSONObject templateSvcConfig, GWUserFolder portalFolder, String serverFolder) {
        try {
            String portalDsItemId = dsItem.getId();
            String gpUrl = this.gpServiceUrl + decodeString(29891, -4875);
            AgsGPService gpServiceClient = new AgsGPService(gpUrl, this.authToken);
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(29921, -11525), portalDsItemId);
            params.put(decodeString(29932, 25045), templateSvcConfig.toString());
            params.put(decodeString(29855, -25226), portalFolder.getFolderId());
            params.put(decodeString(29922, 4929), serverFolder);
            JSONObject resp = gpServiceClient.submitJob(decodeString(29928, 1336), params);

            try {
                if (resp.has(decodeString(29937, -3826)) && resp.has(decodeString(29950, 19003))) {
                    return resp.getString(decodeString(29875, 11627));
                } else {
                    throw new RuntimeException(decodeString(29777, -17046) + resp.toString());
                }
            } catch (Exception e) {
                throw unwrapException(e);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Exception unwrapException(Exception e) {
        return e;
    }

    private static String decodeString(int id, int salt) {
        int slot = (id ^ 0x74d0) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = (encodedStrings[slot] == null ? "" : encodedStrings[slot]).toCharArray();
            int base;
            switch ((chars.length == 0 ? 0 : chars[0] & 0xff)) {
                case 0: base = 57; break;
                case 1: base = 162; break;
                case 2: base = 241; break;
                case 3: base = 78; break;
                case 4: base = 203; break;
                case 5: base = 242; break;
                case 6: base = 211; break;
                case 7: base = 228; break;
                case 8: base = 121; break;
                case 9: base = 60; break;
                case 10: base = 224; break;
                case 11: base = 54; break;
                case 12: base = 132; break;
                case 13: base = 105; break;
                case 14: base = 107; break;
                case 15: base = 195; break;
                case 16: base = 151; break;
                case 17: base = 240; break;
                case 18: base = 104; break;
                case 19: base = 12; break;
                case 20: base = 171; break;
                case 21: base = 220; break;
                case 22: base = 197; break;
                case 23: base = 183; break;
                case 24: base = 72; break;
                case 25: base = 7; break;
                case 26: base = 198; break;
                case 27: base = 179; break;
                case 28: base = 19; break;
                case 29: base = 47; break;
                case 30: base = 83; break;
                case 31: base = 138; break;
                case 32: base = 216; break;
                case 33: base = 110; break;
                case 34: base = 201; break;
                case 35: base = 196; break;
                case 36: base = 187; break;
                case 37: base = 77; break;
                case 38: base = 169; break;
                case 39: base = 8; break;
                case 40: base = 184; break;
                case 41: base = 14; break;
                case 42: base = 59; break;
                case 43: base = 193; break;
                case 44: base = 118; break;
                case 45: base = 243; break;
                case 46: base = 233; break;
                case 47: base = 218; break;
                case 48: base = 40; break;
                case 49: base = 129; break;
                case 50: base = 31; break;
                case 51: base = 34; break;
                case 52: base = 50; break;
                case 53: base = 117; break;
                case 54: base = 52; break;
                case 55: base = 56; break;
                case 56: base = 200; break;
                case 57: base = 55; break;
                case 58: base = 209; break;
                case 59: base = 20; break;
                case 60: base = 115; break;
                case 61: base = 165; break;
                case 62: base = 22; break;
                case 63: base = 177; break;
                case 64: base = 120; break;
                case 65: base = 66; break;
                case 66: base = 188; break;
                case 67: base = 44; break;
                case 68: base = 226; break;
                case 69: base = 65; break;
                case 70: base = 208; break;
                case 71: base = 166; break;
                case 72: base = 225; break;
                case 73: base = 46; break;
                case 74: base = 18; break;
                case 75: base = 231; break;
                case 76: base = 28; break;
                case 77: base = 131; break;
                case 78: base = 254; break;
                case 79: base = 92; break;
                case 80: base = 149; break;
                case 81: base = 16; break;
                case 82: base = 145; break;
                case 83: base = 71; break;
                case 84: base = 156; break;
                case 85: base = 128; break;
                case 86: base = 87; break;
                case 87: base = 123; break;
                case 88: base = 147; break;
                case 89: base = 249; break;
                case 90: base = 134; break;
                case 91: base = 164; break;
                case 92: base = 39; break;
                case 93: base = 186; break;
                case 94: base = 68; break;
                case 95: base = 181; break;
                case 96: base = 219; break;
                case 97: base = 144; break;
                case 98: base = 79; break;
                case 99: base = 80; break;
                case 100: base = 185; break;
                case 101: base = 133; break;
                case 102: base = 84; break;
                case 103: base = 95; break;
                case 104: base = 206; break;
                case 105: base = 51; break;
                case 106: base = 139; break;
                case 107: base = 88; break;
                case 108: base = 30; break;
                case 109: base = 24; break;
                case 110: base = 116; break;
                case 111: base = 213; break;
                case 112: base = 42; break;
                case 113: base = 221; break;
                case 114: base = 6; break;
                case 115: base = 167; break;
                case 116: base = 67; break;
                case 117: base = 89; break;
                case 118: base = 210; break;
                case 119: base = 41; break;
                case 120: base = 0; break;
                case 121: base = 69; break;
                case 122: base = 137; break;
                case 123: base = 125; break;
                case 124: base = 37; break;
                case 125: base = 49; break;
                case 126: base = 93; break;
                case 127: base = 173; break;
                case 128: base = 170; break;
                case 129: base = 97; break;
                case 130: base = 5; break;
                case 131: base = 176; break;
                case 132: base = 217; break;
                case 133: base = 235; break;
                case 134: base = 11; break;
                case 135: base = 32; break;
                case 136: base = 106; break;
                case 137: base = 85; break;
                case 138: base = 10; break;
                case 139: base = 199; break;
                case 140: base = 168; break;
                case 141: base = 113; break;
                case 142: base = 63; break;
                case 143: base = 35; break;
                case 144: base = 136; break;
                case 145: base = 234; break;
                case 146: base = 98; break;
                case 147: base = 124; break;
                case 148: base = 247; break;
                case 149: base = 94; break;
                case 150: base = 244; break;
                case 151: base = 236; break;
                case 152: base = 140; break;
                case 153: base = 108; break;
                case 154: base = 248; break;
                case 155: base = 62; break;
                case 156: base = 160; break;
                case 157: base = 229; break;
                case 158: base = 3; break;
                case 159: base = 58; break;
                case 160: base = 142; break;
                case 161: base = 38; break;
                case 162: base = 172; break;
                case 163: base = 103; break;
                case 164: base = 180; break;
                case 165: base = 245; break;
                case 166: base = 61; break;
                case 167: base = 2; break;
                case 168: base = 158; break;
                case 169: base = 81; break;
                case 170: base = 153; break;
                case 171: base = 90; break;
                case 172: base = 122; break;
                case 173: base = 130; break;
                case 174: base = 157; break;
                case 175: base = 148; break;
                case 176: base = 17; break;
                case 177: base = 154; break;
                case 178: base = 232; break;
                case 179: base = 53; break;
                case 180: base = 9; break;
                case 181: base = 101; break;
                case 182: base = 192; break;
                case 183: base = 70; break;
                case 184: base = 96; break;
                case 185: base = 238; break;
                case 186: base = 126; break;
                case 187: base = 175; break;
                case 188: base = 212; break;
                case 189: base = 82; break;
                case 190: base = 100; break;
                case 191: base = 114; break;
                case 192: base = 230; break;
                case 193: base = 239; break;
                case 194: base = 36; break;
                case 195: base = 111; break;
                case 196: base = 76; break;
                case 197: base = 15; break;
                case 198: base = 75; break;
                case 199: base = 102; break;
                case 200: base = 255; break;
                case 201: base = 215; break;
                case 202: base = 13; break;
                case 203: base = 253; break;
                case 204: base = 161; break;
                case 205: base = 26; break;
                case 206: base = 25; break;
                case 207: base = 150; break;
                case 208: base = 252; break;
                case 209: base = 159; break;
                case 210: base = 214; break;
                case 211: base = 43; break;
                case 212: base = 112; break;
                case 213: base = 143; break;
                case 214: base = 127; break;
                case 215: base = 223; break;
                case 216: base = 86; break;
                case 217: base = 4; break;
                case 218: base = 155; break;
                case 219: base = 174; break;
                case 220: base = 191; break;
                case 221: base = 1; break;
                case 222: base = 202; break;
                case 223: base = 152; break;
                case 224: base = 146; break;
                case 225: base = 237; break;
                case 226: base = 23; break;
                case 227: base = 73; break;
                case 228: base = 163; break;
                case 229: base = 194; break;
                case 230: base = 207; break;
                case 231: base = 222; break;
                case 232: base = 91; break;
                case 233: base = 135; break;
                case 234: base = 21; break;
                case 235: base = 205; break;
                case 236: base = 33; break;
                case 237: base = 189; break;
                case 238: base = 109; break;
                case 239: base = 250; break;
                case 240: base = 64; break;
                case 241: base = 227; break;
                case 242: base = 99; break;
                case 243: base = 182; break;
                case 244: base = 246; break;
                case 245: base = 141; break;
                case 246: base = 204; break;
                case 247: base = 45; break;
                case 248: base = 29; break;
                case 249: base = 74; break;
                case 250: base = 48; break;
                case 251: base = 27; break;
                case 252: base = 190; break;
                case 253: base = 119; break;
                case 254: base = 251; break;
                default: base = 178; break;
            }
            int evenKey = (salt & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((salt & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                char c = chars[pos];
                if (pos % 2 == 0) {
                    chars[pos] = (char) (c ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

  public JSONObject parseEgdbConnString(String sdeString, boolean flag) {
    throw new UnsupportedOperationException("parseEgdbConnString");
  }

  public JSONObject getServiceExportInfo(String serviceName, String type, String folder, Object argument) {
    throw new UnsupportedOperationException("getServiceExportInfo");
  }

  public JSONObject getServiceDatastoreInfo(String serviceName, String type, String folder, Object argument, JSONObject params) {
    throw new UnsupportedOperationException("getServiceDatastoreInfo");
  }
}
