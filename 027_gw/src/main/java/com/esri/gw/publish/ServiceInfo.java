/*
 * Holds the publishing details of one service: its name, a server type and service type kept in
 * step with each other, an item type, several flags and a growing set of type keywords. Setting
 * either the server type or the service type recomputes the other through a static converter, so
 * whichever setter runs last decides both. The tile and feature flags can only be read or written
 * while fromSD is true, so setFromSD(true) has to come before any of those four calls. Keywords
 * are collected one by one and handed back as the live set.
 */
package com.esri.gw.publish;

import java.util.HashSet;
import java.util.Set;

public class ServiceInfo {
    public String serviceName;
    private ServerType serverType;
    private ServiceType serviceType;
    private boolean tileService;
    private boolean featureService;
    public ItemType itemType;
    private boolean fromSD;
    private boolean tpk;
    private Set<String> typeKeywords;
    /**
     * Error texts for the four fromSD guards, where index 0 to 3 belong to isTileService,
     * setTileService, isFeatureService and setFeatureService.
     */
    private static final String[] MESSAGES;

    static {
        // Each entry is decoded once at class load and stored at the same index, so the guards
        // below depend on this order.
        String[] encoded = { "", "", "", "" };
        MESSAGES = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            MESSAGES[index] = decode(encoded[index]);
        }
    }

    // Restores an encoded message by XOR-ing each char with a rotating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // The key depends only on pos % 5, so position 7 takes the third case and position 10
            // starts the cycle again.
            switch (pos % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * serviceType is not set here and stays null until one of the two type setters runs.
     */
    public ServiceInfo() {
        tileService = false;
        featureService = false;
        fromSD = false;
        serverType = null;
        tpk = false;
        typeKeywords = new HashSet<String>();
    }
    
    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public ServerType getAgsServerType() {
        return serverType;
    }

    public void setAgsServerType(ServerType serverType) {
        this.serverType = serverType;
        // Keeps serviceType derived from the new server type, and a later setServiceType call
        // replaces both values.
        this.serviceType = ServiceType.getServiceType(serverType);
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
        // Mirror of setAgsServerType, where the server type is derived from the given service
        // type.
        this.serverType = ServerType.getServerType(serviceType);
    }

    public boolean isTileService() {
        // This also throws after a later setFromSD(false), even if the flag was set earlier.
        if (fromSD == false)
            throw new RuntimeException(MESSAGES[0]);
    
        return tileService;
    }

    public void setTileService(boolean tileService) {
        if (fromSD == false)
            throw new RuntimeException(MESSAGES[1]);

        this.tileService = tileService;
    }

    public boolean isFeatureService() {
        if (fromSD == false)
            throw new RuntimeException(MESSAGES[2]);

        return featureService;
    }

    public void setFeatureService(boolean featureService) {
        if (fromSD == false)
            throw new RuntimeException(MESSAGES[3]);

        this.featureService = featureService;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public boolean isFromSD() {
        return fromSD;
    }

    public void setFromSD(boolean fromSD) {
        this.fromSD = fromSD;
    }

    public boolean isTpk() {
        return tpk;
    }

    public void setIsTpk(boolean tpk) {
        this.tpk = tpk;
    }
    
    public void addTypeKeyword(String typeKeyword) {
    	// Backed by a HashSet, so adding the same keyword twice keeps one copy.
    	this.typeKeywords.add(typeKeyword);
    }
    
    /**
     * Returns the internal set itself, so a caller's changes to it change this object.
     */
    public Set<String> getTypeKeywordsToAdd() {
    	return this.typeKeywords;
    }
}
