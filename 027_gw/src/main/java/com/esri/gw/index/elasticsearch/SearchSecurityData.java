package com.esri.gw.index.elasticsearch;

import com.esri.gw.config.IndexType;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.index.common.IndexTerm;
import com.esri.gw.index.common.UserRoleType;
import com.esri.gw.util.GWUtil;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.TermQueryBuilder;

public class SearchSecurityData implements Serializable  {
  private static final long serialVersionUID = 1L;

  // Term on the public access level field of the index; when set, documents matching it are allowed
  private IndexTerm publicAccessTerm;
  
  private String accountId;
  
  // Username
  private String userName;
  
  // User Role in organization
  private GWUserRole userRole;
  
  private List <String> groupIds;
  
  private List <String> licensedItemIds;
  
  private IndexType indexType;
  
  private String securityGroupDiscriminator;
  private String securityLicensedItemDiscriminator;  
  
  
  
  // stored XOR-encoded and decoded once when the class loads
  private static final String securityFieldNames[];

  static {
    String[] encoded = new String[] { "", "", "", "", "" };
    securityFieldNames = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      securityFieldNames[n] = decode(encoded[n]);
    }
  }

  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int k = 0; k < chars.length; k++) {
      int key;
      switch (k % 5) {
        case 0:
          key = 30;
          break;
        case 1:
          key = 121;
          break;
        case 2:
          key = 126;
          break;
        case 3:
          key = 97;
          break;
        default:
          key = 81;
          break;
      }
      chars[k] = (char) (chars[k] ^ key);
    }
    return new String(chars).intern();
  }

  
  public SearchSecurityData() {
    
  }
  
  public BoolQueryBuilder toSecurityFilter(UserRoleType userRoleType) {
    // Any of the following clauses allows access to a document:
    // a) the public access term
    // b) the account id (restricted by public access level unless the user is an account admin)
    // c) the user name
    // d) one of the user's group ids
    // e) one of the user's licensed item ids
    BoolQueryBuilder filterBuilder = new BoolQueryBuilder();

    if (getPublicAccessTerm()!=null) {
      TermQueryBuilder terms = new TermQueryBuilder(getPublicAccessTerm().getFieldName(), getPublicAccessTerm().getFieldValue());
      filterBuilder.should(terms);
    }
    
    
    // only look for the account id if the user is logged in
    
    if (StringUtils.isNotEmpty(accountId)) {  
      
      BoolQueryBuilder andFilter = new BoolQueryBuilder(); 
      
      filterBuilder.should(andFilter);
      TermQueryBuilder accountIdTerm = new TermQueryBuilder(securityFieldNames[0], accountId);      
      andFilter.must(accountIdTerm);
      
      // users that are not account admins only see account documents of the allowed public access levels
      if (getPublicAccessTerm()!=null && !GWUserRole.account_admin.equals(userRole) && (userRoleType != UserRoleType.ACCOUNT_ADMIN)) {
        BoolQueryBuilder orFilter = new BoolQueryBuilder();
        if ((userRoleType != UserRoleType.NONE)) {
          TermQueryBuilder publicTerm = new TermQueryBuilder(getPublicAccessTerm().getFieldName(), securityFieldNames[2]);
          orFilter.should(publicTerm);
        }
        TermQueryBuilder publicTerm = new TermQueryBuilder(getPublicAccessTerm().getFieldName(), securityFieldNames[3]);
          orFilter.should(publicTerm);
          
          
          // and this construct with the account id match
          andFilter.must(orFilter);
      }   
     
    }
    
    // user specific security
    if (getUserName() !=null) {
      if (getIndexType() != IndexType.USERS) {
        TermQueryBuilder ownerNameTerm = new TermQueryBuilder(securityFieldNames[1], getUserName());      

        filterBuilder.should(ownerNameTerm);
      } 
      if (getIndexType() == IndexType.USERS || ElasticSearchClient.flowFlag) {
        TermQueryBuilder userNameTerm = new TermQueryBuilder(securityFieldNames[4], getUserName());      
        
        filterBuilder.should(userNameTerm);
      }
    }

    // group specific security
    if ((groupIds != null) && (groupIds.size() > 0)) {
      if ((getSecurityGroupDiscriminator() != null) && (getSecurityGroupDiscriminator().compareTo("") != 0)) {
        BoolQueryBuilder termsFilter = new BoolQueryBuilder(); 
        for (String groupID : groupIds) {
          TermQueryBuilder tags = new TermQueryBuilder(getSecurityGroupDiscriminator(), groupID);      
          termsFilter.should(tags);
          if (ElasticSearchClient.flowFlag) {
            break;
          }
        }
        filterBuilder.should(termsFilter);     
      }
    }
    
    // licensed item specific security
    if (!GWUtil.isEmptyCollection(licensedItemIds) && !GWUtil.isEmpty(getSecurityLicensedItemDiscriminator())) {
      
      BoolQueryBuilder termsFilter = new BoolQueryBuilder(); 
      for (String itemId : licensedItemIds) {
        TermQueryBuilder tags = new TermQueryBuilder(getSecurityLicensedItemDiscriminator(), itemId);      
        termsFilter.should(tags);
        if (ElasticSearchClient.flowFlag) {
          break;
        }
      }
      filterBuilder.should(termsFilter);         
    }
    
    
    return filterBuilder;
  }
  
  
  /**
   * 
   *@return the accountId
   */
  public String getAccountId() {
    return accountId;
  }

  /**
   * Set accountId
   * @param accountId the accountId to set
   */
  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }
  
  
  public GWUserRole getUserRole() {
    return userRole;
  }

  public void setUserRole(GWUserRole userRole) {
    this.userRole = userRole;
  }

  
  /**
   * @return the groupIds
   */
  public List<String> getGroupIds() {
    return groupIds;
  }

  /**
   * @param groupIds the groupIds to set
   */
  public void setGroupIds(List<String> groupIds) {
    this.groupIds = groupIds;
  }

  /**
   * @return the licensedItemIds
   */
  public List<String> getLicensedItemIds() {
    return licensedItemIds;
  }

  /**
   * @param licensedItemIds the licensedItemIds to set
   */
  public void setLicensedItemIds(List<String> licensedItemIds) {
    this.licensedItemIds = licensedItemIds;
  }

  /**
   * 
   *@return the publicAccessTerm
   */
  public IndexTerm getPublicAccessTerm() {
    return publicAccessTerm;
  }

  /**
   * Set publicAccessTerm
   * @param publicAccessTerm the publicAccessTerm to set
   */
  public void setPublicAccessTerm(IndexTerm publicAccessTerm) {
    this.publicAccessTerm = publicAccessTerm;
  }

  /**
   * 
   *@return the userName
   */
  public String getUserName() {
    return userName;
  }

  /**
   * Set userName
   * @param userName the userName to set
   */
  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * @return the indexType
   */
  public IndexType getIndexType() {
    return indexType;
  }

  /**
   * @param indexType the indexType to set
   */
  public void setIndexType(IndexType indexType) {
    this.indexType = indexType;
  }

  /**
   * 
   *@return the securityGroupDiscriminator
   */
  public String getSecurityGroupDiscriminator() {
    return securityGroupDiscriminator;
  }

  /**
   * Set securityGroupDiscriminator
   * @param securityStringDiscriminator the securityGroupDiscriminator to set
   */
  public void setSecurityGroupDiscriminator(String securityStringDiscriminator) {
    this.securityGroupDiscriminator = securityStringDiscriminator;
  }

  /**
   * 
   *@return the securityLicensedItemDiscriminator
   */
  public String getSecurityLicensedItemDiscriminator() {
    return securityLicensedItemDiscriminator;
  }

  /**
   * Set securityLicensedItemDiscriminator
   * @param securityStringDiscriminator the securityLicensedItemDiscriminator to set
   */
  public void setSecurityLicensedItemDiscriminator(String securityStringDiscriminator) {
    this.securityLicensedItemDiscriminator = securityStringDiscriminator;
  }
}
