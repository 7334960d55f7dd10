/*
 * Gathers a set of settings: a release version, federated-server and social-media-link flags, a
 * basemap group id, sample web map and map server item ids and a URL, portal config properties,
 * external and Living Atlas content flags, three map API URLs and three string-to-Boolean Living
 * Atlas maps. Setters return this for chaining, and toJson turns the whole set into a JSONObject.
 * releaseVersion, sampleMapServerItemUrl and the three maps have setters but no getter, so toJson
 * is the only way their values leave the object. Boolean fields stay false until they are set.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;
import java.util.Map;

public class GWDisconnectedModePreSettings {

  private String releaseVersion;
  private boolean hasFederatedServers;
  private boolean socialMediaLinksEnabled;
  private String basemapGroupId;
  private String sampleWebMapItemId;
  private String sampleMapServerItemId;
  private String sampleMapServerItemUrl;
  /**
   * setPortalConfigProperties stores the caller's JSONObject reference, not a copy, and
   * getPortalConfigProperties returns that same reference.
   */
  private JSONObject portalConfigProperties;
  private boolean externalContentEnabled;
  private boolean livingAtlasContentEnabled;
  private String jsMapsAPIUrl;
  private String jsMapsSDKCSSUrl;
  private String arcgisDotComUrl;
  /**
   * The setters keep the caller's map reference, and toJson reads the field only when it runs, so
   * changes the caller makes to a map after setting it still show up in later toJson output.
   */
  private Map<String,Boolean> livingAtlasPremiumEnabledMap;
  private Map<String,Boolean> livingAtlasSubscriberEnabledMap;
  private Map<String,Boolean> livingAtlasPublicEnabledMap;

  public GWDisconnectedModePreSettings setReleaseVersion(String releaseVersion) {
    this.releaseVersion = releaseVersion;
    return this;
  }

  public GWDisconnectedModePreSettings setHasFederatedServers(boolean hasFederatedServers) {
    this.hasFederatedServers = hasFederatedServers;
    return this;
  }

  public GWDisconnectedModePreSettings setSocialMediaLinksEnabled(boolean socialMediaLinksEnabled) {
    this.socialMediaLinksEnabled = socialMediaLinksEnabled;
    return this;
  }

  public boolean isHasFederatedServers() {
    return hasFederatedServers;
  }

  public GWDisconnectedModePreSettings setBasemapGroupId(String basemapGroupId) {
    this.basemapGroupId = basemapGroupId;
    return this;
  }

  public GWDisconnectedModePreSettings setSampleWebMapItemId(String sampleWebMapItemId) {
    this.sampleWebMapItemId = sampleWebMapItemId;
    return this;
  }

  public GWDisconnectedModePreSettings setSampleMapServerItemId(String sampleMapServerItemId) {
    this.sampleMapServerItemId = sampleMapServerItemId;
    return this;
  }

  public GWDisconnectedModePreSettings setSampleMapServerItemUrl(String sampleMapServerItemUrl) {
    this.sampleMapServerItemUrl = sampleMapServerItemUrl;
    return this;
  }

  public GWDisconnectedModePreSettings setPortalConfigProperties(JSONObject portalConfigProperties) {
    this.portalConfigProperties = portalConfigProperties;
    return this;
  }

  public boolean isExternalContentEnabled() {
    return externalContentEnabled;
  }

  public boolean isLivingAtlasContentEnabled() {
    return livingAtlasContentEnabled;
  }

  public GWDisconnectedModePreSettings setJsMapsAPIUrl(String jsMapsAPIUrl) {
    this.jsMapsAPIUrl = jsMapsAPIUrl;
    return this;
  }

  public GWDisconnectedModePreSettings setJsMapsSDKCSSUrl(String jsMapsSDKCSSUrl) {
    this.jsMapsSDKCSSUrl = jsMapsSDKCSSUrl;
    return this;
  }

  public GWDisconnectedModePreSettings setArcgisDotComUrl(String arcgisDotComUrl) {
    this.arcgisDotComUrl = arcgisDotComUrl;
    return this;
  }

  public String getJsMapsAPIUrl() {
    return jsMapsAPIUrl;
  }

  public String getJsMapsSDKCSSUrl() {
    return jsMapsSDKCSSUrl;
  }

  public String getArcgisDotComUrl() {
    return arcgisDotComUrl;
  }

  public boolean isSocialMediaLinksEnabled() {
    return socialMediaLinksEnabled;
  }

  public GWDisconnectedModePreSettings setLivingAtlasPremiumEnabledMap(Map<String,Boolean> livingAtlasPremiumEnabledMap) {
    this.livingAtlasPremiumEnabledMap = livingAtlasPremiumEnabledMap;
    return this;
  }

  public GWDisconnectedModePreSettings setLivingAtlasSubscriberEnabledMap(Map<String,Boolean> livingAtlasSubscriberEnabledMap) {
    this.livingAtlasSubscriberEnabledMap = livingAtlasSubscriberEnabledMap;
    return this;
  }

  public GWDisconnectedModePreSettings setLivingAtlasPublicEnabledMap(Map<String,Boolean> livingAtlasPublicEnabledMap) {
    this.livingAtlasPublicEnabledMap = livingAtlasPublicEnabledMap;
    return this;
  }

  public JSONObject getPortalConfigProperties() {
    return portalConfigProperties;
  }

  public String getSampleMapServerItemId() {
    return sampleMapServerItemId;
  }

  public String getSampleWebMapItemId() {
    return sampleWebMapItemId;
  }

  public String getBasemapGroupId() {
    return basemapGroupId;
  }

  /**
   * Writes all sixteen fields under keys equal to their field names, reading current values at
   * call time, so the output reflects every setter call made before it.
   */
  public JSONObject toJson() {
    JSONObject obj = new JSONObject();
    obj.put("releaseVersion", releaseVersion);
    // Boolean flags that were never set are written with their field default, false.
    obj.put("hasFederatedServers", hasFederatedServers);
    obj.put("socialMediaLinksEnabled", socialMediaLinksEnabled);
    obj.put("basemapGroupId", basemapGroupId);
    obj.put("sampleWebMapItemId", sampleWebMapItemId);
    obj.put("sampleMapServerItemId", sampleMapServerItemId);
    obj.put("sampleMapServerItemUrl", sampleMapServerItemUrl);
    obj.put("portalConfigProperties", portalConfigProperties);
    obj.put("externalContentEnabled", externalContentEnabled);
    obj.put("livingAtlasContentEnabled", livingAtlasContentEnabled);
    obj.put("jsMapsAPIUrl", jsMapsAPIUrl);
    obj.put("jsMapsSDKCSSUrl", jsMapsSDKCSSUrl);
    obj.put("arcgisDotComUrl", arcgisDotComUrl);
    // Each map is stored as its String.valueOf text, not as nested JSON. For example, a map
    // holding key a mapped to true becomes the string {a=true}. A null map stays null instead of
    // becoming the four-letter text "null" that String.valueOf would give.
    obj.put("livingAtlasPremiumEnabledMap", livingAtlasPremiumEnabledMap == null ? null : String.valueOf(livingAtlasPremiumEnabledMap));
    obj.put("livingAtlasSubscriberEnabledMap", livingAtlasSubscriberEnabledMap == null ? null : String.valueOf(livingAtlasSubscriberEnabledMap));
    obj.put("livingAtlasPublicEnabledMap", livingAtlasPublicEnabledMap == null ? null : String.valueOf(livingAtlasPublicEnabledMap));
    return obj;
  }

  public static GWDisconnectedModePreSettings fromJson(JSONObject jsonObj) {
    throw new UnsupportedOperationException("fromJson");
  }

  public GWDisconnectedModePreSettings setExternalContentEnabled(boolean externalContentEnabled) {
    this.externalContentEnabled = externalContentEnabled;
    return this;
  }

  public GWDisconnectedModePreSettings setLivingAtlasContentEnabled(boolean livingAtlasContentEnabled) {
    this.livingAtlasContentEnabled = livingAtlasContentEnabled;
    return this;
  }
}
