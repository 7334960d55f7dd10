/*
 * Gathers the data for one marketplace email exchange between a purchaser and a provider, and
 * answers each question for either side by a single boolean. Setters return this, so a caller can
 * chain them to fill the object before reading. Each getter that takes isToCustomerEmail picks the
 * purchaser's value when it is true and the provider's when it is false. The reply-to address is
 * the opposite side's address. getTemplateData writes the matching expiration date into the
 * template map it keeps and returns that same map. The static block sets the label and the four
 * key strings once at class load.
 */
package com.esri.gw.data;

import com.esri.gw.notification.EmailManager;
import com.esri.gw.util.GWUtil;

import java.util.HashMap;
import java.util.Map;

public final class GWMarketplaceEmailData {
  /**
   * Set from the decoder's first pass and kept in a static final field.
   */
  private static final String label;
  private String purchaserEmail;
  private String providerAdminAddresses;
  private String purchaserLanguage;
  private String providerOrgLanguage;
  private String purchaserExpirationDate;
  private String providerExpirationDate;
  private String purchaserActId;
  private String providerActId;
  private String purchaserUsername;
  private String providerUsername;
  /**
   * The constructor creates this as a HashMap; setTemplateData swaps it for the caller's map,
   * which later template calls then write into.
   */
  private Map<String,String> templateData;
  private static final String[] keys;
  static {
    // Decodes the masked label and key strings once at class load.
    String[] decoded = new String[4];
    String[] target = decoded;
    int index = 0;
    String encoded = "";
    int step = 3;
    String first = null;
    // Passes run in this order: step 3 produces the label, then steps -1, 0, 1 and 2 fill key
    // indexes 0 to 3, and the step 2 pass assigns keys.
    outer:
    while (true) {
      int current = step;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
      int limit = length;
      char[] buffer = chars;
      int state;
      if (length == 1) {
        state = 0;
      } else {
        state = 1;
      }
      while (true) {
        if (state == 0) {
          char[] work = buffer;
          int offset = position;
          while (true) {
            char ch = work[offset];
            int mask;
            switch (position % 5) {
              case 0:
                mask = 97;
                break;
              case 1:
                mask = 113;
                break;
              case 2:
                mask = 41;
                break;
              case 3:
                mask = 16;
                break;
              default:
                mask = 80;
                break;
            }
            work[offset] = (char) (ch ^ mask);
            position++;
            if (limit != 0) {
              break;
            }
            work = buffer;
            offset = limit;
          }
          state = 1;
          continue;
        }
        if (limit <= position) {
          String value = new String(buffer).intern();
          switch (current) {
            case 0:
              target[index] = value;
              target = decoded;
              index = 2;
              encoded = "";
              step = 1;
              continue outer;
            case 1:
              target[index] = value;
              target = decoded;
              index = 3;
              encoded = "";
              step = 2;
              continue outer;
            case 2:
              target[index] = value;
              keys = decoded;
              break outer;
            case 3:
              first = value;
              encoded = "";
              step = -1;
              continue outer;
            default:
              target[index] = value;
              target = decoded;
              index = 1;
              encoded = "";
              step = 0;
              continue outer;
          }
        }
        state = 0;
      }
    }
    label = first;
  }

  /**
   * Writes into the stored map and returns it, so entries pile up over calls: a customer call
   * followed by a provider call leaves both dates in the map. If a null map was set, the put
   * throws NullPointerException.
   */
  public Map<String,String> getTemplateData(boolean isToCustomerEmail) {
    boolean flag = GWUser.alternateFlow;
    if (isToCustomerEmail) {
      // For customer mail the purchaser's date goes under key 1. Under GWUser.alternateFlow the
      // provider's date is also written under key 0.
      this.templateData.put(keys[1], this.getPurchaserExpirationDate());
      if (flag) {
        this.templateData.put(keys[0], this.getProviderExpirationDate());
      }
    } else {
      this.templateData.put(keys[0], this.getProviderExpirationDate());
    }

    return this.templateData;
  }

  /**
   * True picks the purchaser's account id and false picks the provider's.
   */
  public String getAccoutId(boolean isToCustomerEmail) {
    return isToCustomerEmail ? this.purchaserActId : this.providerActId;
  }

  public GWMarketplaceEmailData setPurchaserActId(String purchaserActId) {
    this.purchaserActId = purchaserActId;
    return this;
  }

  public GWMarketplaceEmailData setProviderActId(String providerActId) {
    this.providerActId = providerActId;
    return this;
  }

  /**
   * Only a template equal to key 2, ignoring case, gives customer mail the purchaser's own
   * username. Every other case gives a notification user type name, and provider mail always gets
   * the provider type. A null or empty template takes the type-name branch.
   */
  public String getUserName(boolean isToCustomerEmail, String template) {
    if (!GWUtil.isEmpty(template) && template.equalsIgnoreCase(keys[2])) {
      return isToCustomerEmail ? this.purchaserUsername : EmailManager.NotificationUserType.marketplaceProvider.toString();
    } else {
      return isToCustomerEmail ? EmailManager.NotificationUserType.marketplaceCustomer.toString() : EmailManager.NotificationUserType.marketplaceProvider.toString();
    }
  }

  public GWMarketplaceEmailData setPurchaserUsername(String purchaserUsername) {
    this.purchaserUsername = purchaserUsername;
    return this;
  }

  public GWMarketplaceEmailData setProviderUsername(String providerUsername) {
    this.providerUsername = providerUsername;
    return this;
  }

  /**
   * Keeps the caller's map by reference, so later getTemplateData calls write into that map.
   */
  public GWMarketplaceEmailData setTemplateData(Map<String,String> templateData) {
    this.templateData = templateData;
    return this;
  }

  /**
   * Customer mail goes to the purchaser's email; provider mail goes to the provider admin
   * addresses.
   */
  public String getToAddresses(boolean isToCustomerEmail) {
    return isToCustomerEmail ? this.purchaserEmail : this.providerAdminAddresses;
  }

  /**
   * Replies go to the other side: customer mail replies to the provider admins and provider mail
   * replies to the purchaser.
   */
  public String getReplyToAddresses(boolean isToCustomerEmail) {
    return isToCustomerEmail ? this.providerAdminAddresses : this.purchaserEmail;
  }

  /**
   * Falls back to key 3 only when the chosen language is null; an empty string is returned as it
   * is.
   */
  public String getLanguage(boolean isToCustomerEmail) {
    String language = isToCustomerEmail ? this.purchaserLanguage : this.providerOrgLanguage;
    if (language != null) {
      return language;
    } else {
      return keys[3];
    }
  }

  public GWMarketplaceEmailData setPurchaserEmail(String purchaserEmail) {
    this.purchaserEmail = purchaserEmail;
    return this;
  }

  public GWMarketplaceEmailData setProviderAdminAddresses(String providerAdminAddresses) {
    this.providerAdminAddresses = providerAdminAddresses;
    return this;
  }

  public GWMarketplaceEmailData setPurchaserLanguage(String purchaserLang) {
    this.purchaserLanguage = purchaserLang;
    return this;
  }

  public GWMarketplaceEmailData setProviderOrgLanguage(String providerLang) {
    this.providerOrgLanguage = providerLang;
    return this;
  }

  public String getPurchaserExpirationDate() {
    return this.purchaserExpirationDate;
  }

  public GWMarketplaceEmailData setPurchaserExpirationDate(String purchaserExpirationDate) {
    this.purchaserExpirationDate = purchaserExpirationDate;
    return this;
  }

  public String getProviderExpirationDate() {
    return this.providerExpirationDate;
  }

  public GWMarketplaceEmailData setProviderExpirationDate(String providerExpirationDate) {
    this.providerExpirationDate = providerExpirationDate;
    return this;
  }

  /**
   * Starts with an empty, writable template map, so getTemplateData works before any
   * setTemplateData call.
   */
  public GWMarketplaceEmailData() {
    this.templateData = new HashMap();
  }
}
