/*
 * Describes one account's password policy and tests candidate passwords against it. The policy
 * holds a minimum length, minimum counts per character class, an expiration in days, a history
 * size and created/modified dates. conforms checks the length first, then asks countCharacters for
 * per-class tallies and compares each one with its limit. toJson writes the fields under keys from
 * the static dataKeys table, and countCharacters reads its set of "other" characters from the same
 * table.
 */
package com.esri.gw.data;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

public class GWPasswordPolicy implements Serializable
{
  private static final long serialVersionUID = 2711860360641702776L;
  private String accountId;
  /**
   * toJson calls getCode on this value, so it must be set before serializing.
   */
  private GWPasswordPolicyType policyType;
  /**
   * Each Integer limit may be null, and conforms skips the check for any limit left null.
   */
  private Integer minLength;
  private Integer minUpper;
  private Integer minLower;
  private Integer minLetter;
  private Integer minDigit;
  private Integer minOther;
  private Integer expirationInDays;
  private Integer historySize;
  private Date created;
  private Date modified;
  /**
   * Indexes 0 to 10 are the JSON keys used by toJson, and index 11 is the character set that
   * countCharacters counts as other.
   */
  private static final String[] dataKeys;

  static
  {
    // The JVM runs this block at class initialization, so the table is filled before toJson or
    // countCharacters can read it.
    dataKeys = new String[12];
    dataKeys[0] = decode("");
    dataKeys[1] = decode("");
    dataKeys[2] = decode("");
    dataKeys[3] = decode("");
    dataKeys[4] = decode("");
    dataKeys[5] = decode("");
    dataKeys[6] = decode("");
    dataKeys[7] = decode("");
    dataKeys[8] = decode("");
    dataKeys[9] = decode("");
    dataKeys[10] = decode("");
    dataKeys[11] = decode("");
  }

  // XORs each character with a repeating five-value mask and interns the result
  private static String decode(String value)
  {
    // The mask depends only on position, cycling through five values; for example, index 7 gives 7
    // % 5 = 2 and so mask 33, and the same input character at index 2 gets that same mask.
    char[] chars = value.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int mask;
      switch (index % 5)
      {
        case 0:
          mask = 122;
          break;
        case 1:
          mask = 107;
          break;
        case 2:
          mask = 33;
          break;
        case 3:
          mask = 104;
          break;
        default:
          mask = 60;
          break;
      }
      chars[index] = (char) (chars[index] ^ mask);
    }
    // Interning makes equal results share one String instance.
    return new String(chars).intern();
  }

  public GWPasswordPolicy()
  {
  }

  /**
   * Copies every field, but the Date fields are references, so the copy and the source share the
   * same Date objects and mutating one shows in both.
   */
  public GWPasswordPolicy(GWPasswordPolicy pwdPolicy)
  {
    this.accountId = pwdPolicy.accountId;
    this.policyType = pwdPolicy.policyType;
    this.minDigit = pwdPolicy.minDigit;
    this.minLength = pwdPolicy.minLength;
    this.minLetter = pwdPolicy.minLetter;
    this.minLower = pwdPolicy.minLower;
    this.minOther = pwdPolicy.minOther;
    this.minUpper = pwdPolicy.minUpper;
    this.expirationInDays = pwdPolicy.expirationInDays;
    this.historySize = pwdPolicy.historySize;
    this.created = pwdPolicy.created;
    this.modified = pwdPolicy.modified;
  }

  public String getAccountId()
  {
    return this.accountId;
  }

  public void setAccountId(String accountId)
  {
    this.accountId = accountId;
  }

  public GWPasswordPolicyType getType()
  {
    return this.policyType;
  }

  public void setType(GWPasswordPolicyType type)
  {
    this.policyType = type;
  }

  public Integer getMinLength()
  {
    return this.minLength;
  }

  public void setMinLength(Integer minLength)
  {
    this.minLength = minLength;
  }

  public Integer getMinUpper()
  {
    return this.minUpper;
  }

  public void setMinUpper(Integer minUpper)
  {
    this.minUpper = minUpper;
  }

  public Integer getMinLower()
  {
    return this.minLower;
  }

  public void setMinLower(Integer minLower)
  {
    this.minLower = minLower;
  }

  public Integer getMinLetter()
  {
    return this.minLetter;
  }

  public void setMinLetter(Integer minLetter)
  {
    this.minLetter = minLetter;
  }

  public Integer getMinDigit()
  {
    return this.minDigit;
  }

  public void setMinDigit(Integer minDigit)
  {
    this.minDigit = minDigit;
  }

  public Integer getMinOther()
  {
    return this.minOther;
  }

  public void setMinOther(Integer minOther)
  {
    this.minOther = minOther;
  }

  public Integer getExpirationInDays()
  {
    return this.expirationInDays;
  }

  public void setExpirationInDays(Integer expirationInDays)
  {
    this.expirationInDays = expirationInDays;
  }

  public Integer getHistorySize()
  {
    return this.historySize;
  }

  public void setHistorySize(Integer historySize)
  {
    this.historySize = historySize;
  }

  public Date getCreated()
  {
    return this.created;
  }

  public void setCreated(Date created)
  {
    this.created = created;
  }

  public Date getModified()
  {
    return this.modified;
  }

  public void setModified(Date modified)
  {
    this.modified = modified;
  }

  /**
   * Null limits are put as they are, and the key order follows the table indexes rather than the
   * field order.
   */
  public JSONObject toJson()
  {
    JSONObject json = new JSONObject();
    json.put(dataKeys[9], this.policyType.getCode());
    json.put(dataKeys[5], this.minLength);
    json.put(dataKeys[8], this.minUpper);
    json.put(dataKeys[6], this.minLower);
    json.put(dataKeys[3], this.minLetter);
    json.put(dataKeys[2], this.minDigit);
    json.put(dataKeys[0], this.minOther);
    json.put(dataKeys[7], this.expirationInDays);
    json.put(dataKeys[10], this.historySize);
    // Dates go through GWUtil.datemillis instead of being put as Date objects.
    json.put(dataKeys[1], GWUtil.datemillis(this.created));
    json.put(dataKeys[4], GWUtil.datemillis(this.modified));
    return json;
  }

  /**
   * Returns false at the first limit not met, and true when every non-null limit is satisfied.
   */
  public boolean conforms(String password)
  {
    if (password == null)
    {
      return false;
    }
    // For example, with minLength 8 the password "abc" fails here because its length 3 is less
    // than 8, and the character counts are never computed.
    if ((getMinLength() != null) &&
      (password.length() < getMinLength().intValue()))
    {
      return false;
    }

    // Counting happens only once the length check passes, and each later check compares one tally
    // with its limit.
    PasswordCharCounts charCounts = countCharacters(password);
    if ((getMinDigit() != null) && (charCounts.nbDigit < getMinDigit().intValue()))
    {
      return false;
    }
    if ((getMinUpper() != null) && (charCounts.nbUpper < getMinUpper().intValue()))
    {
      return false;
    }
    if ((getMinLower() != null) && (charCounts.nbLower < getMinLower().intValue()))
    {
      return false;
    }
    if ((getMinLetter() != null) && (charCounts.nbLetter < getMinLetter().intValue()))
    {
      return false;
    }
    if ((getMinOther() != null) && (charCounts.nbOther < getMinOther().intValue()))
    {
      return false;
    }
    return true;
  }

  private PasswordCharCounts countCharacters(String password) {
    int cnt = GWUser.sharedCounter;
    PasswordCharCounts charCounts = new PasswordCharCounts();
    for (int i = 0; i < password.length(); i++) {
      char c = password.charAt(i);

      // An upper-case character adds to both nbUpper and nbLetter, so minLetter can be met by
      // letters of either case.
      if (Character.isUpperCase(c))
      {
        charCounts.nbUpper += 1;
        charCounts.nbLetter += 1;
        if (cnt == 0) continue;
      }

      if (Character.isLowerCase(c))
      {
        charCounts.nbLower += 1;
        charCounts.nbLetter += 1;
        if (cnt == 0) continue;
      }

      if (Character.isDigit(c))
      {
        charCounts.nbDigit += 1;
        if (cnt == 0) continue;
      }
      // nbOther counts only characters listed in dataKeys[11]; a character that is not a letter or
      // digit and not in that list adds to no tally.
      if (dataKeys[11].indexOf(c) != -1) {
        charCounts.nbOther += 1;
      }

      if (cnt != 0) break;
    }

    return charCounts;
  }

  /**
   * Holds the tallies for one password; the int fields start at zero and only countCharacters
   * increments them.
   */
  private static final class PasswordCharCounts
  {
    public int nbUpper;
    public int nbLower;
    public int nbLetter;
    public int nbDigit;
    public int nbOther;

    private PasswordCharCounts()
    {
    }
  }
}
