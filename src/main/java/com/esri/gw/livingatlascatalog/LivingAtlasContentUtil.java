package com.esri.gw.livingatlascatalog;

import com.esri.gw.data.GWAccount;

public class LivingAtlasContentUtil {

  private boolean livingAtlasPublicEnabled;

  public boolean isLivingAtlasPremiumEnabled(GWAccount v0) {
    return false;
  }

  public boolean isLivingAtlasSubscriberEnabled(GWAccount v0) {
    return false;
  }

  public boolean isLivingAtlasPublicEnabled() {
    return livingAtlasPublicEnabled;
  }
}
