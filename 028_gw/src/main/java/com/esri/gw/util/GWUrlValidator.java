/*
 * Decides whether an outbound URL may be contacted. It checks the protocol prefix, matches the
 * host against whitelist or blacklist regexes, and in portal mode asks the trust manager. It then
 * rejects excluded host names, resolves the host to an address, rejects excluded address ranges
 * outside portal mode, and finally matches the address against the same lists. The string overload
 * parses text first, and filterIPsOrDomains runs bare entries through it. Lists, trust manager and
 * portal flag are set by constructor or setters and only read during validation; every literal
 * pattern and message comes from decrypt, which lazily decodes a static table filled at class
 * load.
 */
package com.esri.gw.util;

import com.esri.gw.logging.PortalLogger;
import com.esri.gw.security.GWTrustManager;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GWUrlValidator implements UrlValidator
{
  private static final Log LOG = LogFactory.getLog(GWUrlValidator.class);

  /**
   * Regexes matched against both the host name and the resolved address; when non-empty it takes
   * precedence and the blacklist is ignored.
   */
  private Collection<String> targetHostWhitelist;
  /**
   * Regexes that reject a host or address; consulted only while the whitelist is empty.
   */
  private Collection<String> targetHostBlacklist;
  /**
   * Consulted only when portal is true, so it must be set before portal validation or the call on
   * it throws NullPointerException.
   */
  private GWTrustManager trustManager;
  /**
   * Portal mode adds the trust-manager check, skips the address-range rejections and tolerates
   * hosts that fail to resolve.
   */
  private boolean portal;

  /**
   * Leaves both lists and the trust manager null and portal false; configure through the setters
   * before use.
   */
  public GWUrlValidator()
  {
  }

  /**
   * Lists go through the setters, so empty entries are dropped and an empty input leaves the field
   * unset.
   */
  public GWUrlValidator(Collection<String> targetHostWhitelist, Collection<String> targetHostBlacklist, GWTrustManager trustManager, boolean portal)
  {
    setTargetHostWhitelist(targetHostWhitelist);
    setTargetHostBlacklist(targetHostBlacklist);
    this.trustManager = trustManager;
    this.portal = portal;
  }
  
  /**
   * Checks run in a fixed order and the first failure returns false; true needs every stage to
   * pass. A host whitelist match is only remembered here and counted at the end, so it never skips
   * the trust, host or address exclusions.
   */
  @Override
  public boolean isValid(URL url)
  {
    // The protocol is normalized before the prefix test, so any protocol starting with the table
    // prefix passes.
    if (!StringUtil.normalize(url.getProtocol()).startsWith(decrypt(32116, -25416)))
    {
      LOG.debug(decrypt(32114, 29335));
      PortalLogger.debug(decrypt(32122, 4360));
      return false;
    }

    // String.matches must match the whole host, so a pattern "a\\.com" accepts "a.com" but not
    // "x.a.com".
    String host = url.getHost();
    boolean whitelistedHost = false;

    // With a whitelist present nothing is rejected here; a match only sets whitelistedHost for the
    // final decision.
    if (!GWUtil.isEmptyCollection(targetHostWhitelist))
    {
      // if whitelist not empty, only whitelist targets; they are allowed after the checks below
      for (String regex : targetHostWhitelist)
      {
        if (GWUtil.isEmpty(regex))
        {
          continue; // skip empty strings
        }
        else if (host.matches(regex + ""))
          whitelistedHost = true; // whitelisted host
      }
    }
    else if (!GWUtil.isEmptyCollection(targetHostBlacklist))
    {
      // else, if blacklist not empty, only reject blacklisted targets
      for (Iterator iterator = targetHostBlacklist.iterator(); iterator.hasNext();)
      {
        // Each blacklist pattern is extended with a table suffix before matching, and a hit
        // rejects at once, before any trust check or DNS lookup.
        String regex = (String) iterator.next();
        if (!GWUtil.isEmpty(regex) && host.matches(regex + decrypt(32112, 29695)))
          return false;
      }
    }

    // in portal mode the url must also be trusted by the trust manager
    if (portal)
    {
      // Trust is checked on the whole URL, not only the host, and before name resolution.
      if (!trustManager.isTrustedUrl(url))
      {
        return false;
      }
    }

    //////////////////
    // Check host-based exclusions.
    if (GWUtil.isEmpty(host) ||
        host.matches(decrypt(32127, -3848)) ||
        host.matches(decrypt(32120, -1109)) ||
        host.matches(decrypt(32119, 32608)) ||
        host.equals("") || // no host
        host.equals(decrypt(32098, 5421))
        )
    {
      // Reached when the host is empty, matches one of three table patterns or equals a table
      // string; the host is logged at info level.
      LOG.info(decrypt(32126, 31848) + url.getHost());
      return false;
    }

    // Get host IP
    String ip;
    // A literal address is parsed without lookup; a name is resolved and only the single address
    // returned by getByName is checked.
    try
    {
      InetAddress inetAddress = InetAddress.getByName(url.getHost());
      ip = inetAddress.getHostAddress();
      // The raw bytes serve the second-octet range test, which the textual address can't give
      // directly.
      byte[] ipBytes = inetAddress.getAddress();

      // Applies only outside portal mode. Because && binds tighter than ||, the 16..31 octet range
      // counts only together with the fourth pattern. The mask turns the signed byte into 0..255:
      // byte -80 becomes 176, outside the range, while 20 stays 20 and is inside.
      if (!portal && 
          (ip.matches(decrypt(32096, 15705)) ||
          ip.matches(decrypt(32117, -20390)) ||
          ip.matches(decrypt(32113, 11232)) ||
          inetAddress.isLoopbackAddress() ||
          ip.matches(decrypt(32123, 15302)) && (ipBytes[1] & 0xFF) >= 16 && (ipBytes[1] & 0xFF) <= 31 // second octet in 16..31
          ))
      {
        LOG.info(decrypt(32099, 18996) + url.getHost());
        return false;
      }
    } catch (UnknownHostException e)
    {
      // In portal mode an unresolved host keeps going with the host name standing in for the
      // address, so later comparisons run on the name; otherwise it is rejected.
      LOG.info(decrypt(32103, -18626) + url.getHost() + decrypt(32124, -20419) + e.getMessage());
      if (portal)
        ip = url.getHost();
      else
        return false;
    }

    // Runs in both modes, so portal mode still rejects an empty result or either of the two table
    // values.
    if (GWUtil.isEmpty(ip) 
        || ip.equals(decrypt(32118, -24335))
        || ip.equals(decrypt(32121, -31883))
        )
    {
      return false;
    }

    // Returns true at the first non-empty pattern when the host matched earlier or the address
    // matches now. Example: host matched a pattern but the address matches none, result true;
    // neither matches, loop ends and result false.
    if (!GWUtil.isEmptyCollection(targetHostWhitelist))
    {
      // if whitelist not empty, only allow whitelisted targets
      for (String regex : targetHostWhitelist)
      {
        if (GWUtil.isEmpty(regex))
        {
          // skip empty whitelisted host regex
          continue;
        }
        else if (whitelistedHost || ip.matches(regex + ""))
          return true; // whitelisted host or address
      }
      return false;
    }
    else if (!GWUtil.isEmptyCollection(targetHostBlacklist))
    {
      // else, if blacklist not empty, only reject blacklisted targets
      for (Iterator iterator = targetHostBlacklist.iterator(); iterator.hasNext();)
      {
        String regex = (String) iterator.next();
        // Blacklist patterns are tried again on the address, this time with a different table
        // suffix appended.
        if (!GWUtil.isEmpty(regex) && ip.matches(regex + decrypt(32115, 21784)))
          return false;
      }
    }
    // Reached when neither list is set or nothing in the blacklist matched.
    return true;
  }

  /**
   * Tests if the given string is a well-formed url that passes {@link #isValid(URL)}.
   *
   * @param urlToTest the url to test.
   * @return true if valid else false.
   */
  @Override
  public boolean isValid(String urlToTest)
  {
    // Parsing errors end as false with an info log of the input and the parser message, so callers
    // never see MalformedURLException.
    URL url = null;
    try
    {
      url = new URL(urlToTest);
    } catch (MalformedURLException e1)
    {
      LOG.info(decrypt(32097, -30646) + urlToTest + decrypt(32125, 25675) + e1.getMessage());
      return false;
    }

    return isValid(url);
  }

  @Override
  public List<String> filterIPsOrDomains(List<String> ipsOrDomainsList)
  {
    // Keeps the caller's order and any duplicates; entries are added as given, not in the URL form
    // used for checking.
    List<String> validIoDs = new ArrayList();
    for (String ipOrDomain : ipsOrDomainsList)
    {
      // Each non-empty entry gets a table prefix so the string overload can parse it as a URL with
      // the entry as host; empty entries are dropped without a check.
      if (!GWUtil.isEmpty(ipOrDomain) && isValid(decrypt(32102, 12996) + ipOrDomain))
      {
        validIoDs.add(ipOrDomain);
      }
    }

    return validIoDs;
  }

  /**
   * Needed before portal validation, since isValid calls the manager without a null check.
   */
  public void setTrustManager(GWTrustManager trustManager)
  {
    this.trustManager = trustManager;
  }

  /**
   * A null or empty CSV returns early and keeps the previous whitelist, so this setter can't clear
   * it.
   */
  public void setTargetHostWhitelist(String csvList)
  {
    if (csvList == null || csvList.isEmpty())
      return;

    this.targetHostWhitelist = GWUtil.csvToSet(csvList, true);
  }

  /**
   * An empty input returns early and keeps the current list; otherwise non-empty entries are
   * copied into a new list that replaces the field.
   */
  public void setTargetHostWhitelist(Collection<String> targetHostWhitelist)
  {
    if (GWUtil.isEmptyCollection(targetHostWhitelist))
      return;
    // Building a fresh list means later changes to the caller's collection don't reach the
    // validator.
    Collection<String> tmpTargetHostWhitelist = new ArrayList<>();
    for (String ip : targetHostWhitelist)
    {
      if (!GWUtil.isEmpty(ip))
        tmpTargetHostWhitelist.add(ip);
    }

    this.targetHostWhitelist = tmpTargetHostWhitelist;
  }

  /**
   * Same early return as the whitelist CSV setter: null or empty input leaves the blacklist as it
   * was.
   */
  public void setTargetHostBlacklist(String csvList)
  {
    if (csvList == null || csvList.isEmpty())
      return;

    this.targetHostBlacklist = GWUtil.csvToSet(csvList, true);
  }

  /**
   * Mirrors the whitelist setter: empty input keeps the current blacklist, otherwise non-empty
   * entries are copied into a new list.
   */
  public void setTargetHostBlacklist(Collection<String> targetHostBlacklist)
  {
    if (GWUtil.isEmptyCollection(targetHostBlacklist))
      return;
    Collection<String> tmpTargetHostBlacklist = new ArrayList<>();
    for (String ip : targetHostBlacklist)
    {
      if (!GWUtil.isEmpty(ip))
        tmpTargetHostBlacklist.add(ip);
    }

    this.targetHostBlacklist = tmpTargetHostBlacklist;
  }

  /**
   * Read on every isValid call, so a change applies to the next validation.
   */
  public void setPortal(boolean portal)
  {
    this.portal = portal;
  }
  /**
   * Table of 22 packed entries filled once by the static block and indexed by decrypt.
   */
  private static final String[] encryptedStrings;
  /**
   * Same size as the packed table; each slot is filled with its decoded string on first request.
   */
  private static final String[] decryptedStrings;

  // Unpacks the encoded string table from its two packed pools
  static
  {
    // Each stored chunk takes the next slot in order, starting from slot 0.
    String[] strings = new String[22];
    int count = 0;
    String pool = "";
    int poolLength = pool.length();
    // The char '"' has code 34, so the first chunk of the first pool is 34 characters long.
    char chunkLength = '"';
    int offset = -1;
    int key = 123;
    boolean secondPool = false;
    while (true)
    {
      offset++;
      char[] chars = pool.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      // Each character is XORed with key ^ mask, where mask repeats with a period of 7 positions.
      // Example: position 9 gives 9 % 7 = 2, mask 9, so with key 123 the XOR value is 123 ^ 9 =
      // 114.
      while (index < chars.length) {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 89;
            break;
          case 1:
            mask = 24;
            break;
          case 2:
            mask = 9;
            break;
          case 3:
            mask = 31;
            break;
          case 4:
            mask = 113;
            break;
          case 5:
            mask = 20;
            break;
          default:
            mask = 8;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
      strings[count++] = new String(chars).intern();
      // The char after a chunk holds the next chunk's length, and the offset++ at the top of the
      // loop steps past it. Example: first chunk [0,34), length read at 34, next chunk starts at
      // 35.
      offset += chunkLength;
      if (offset < poolLength)
      {
        chunkLength = pool.charAt(offset);
        continue;
      }
      if (secondPool)
      {
        break;
      }
      // After the first pool ends, the second pool is read once with key 40 and a first chunk of 8
      // chars ('\b'), and the loop ends after it.
      pool = "";
      poolLength = pool.length();
      chunkLength = '\b';
      offset = -1;
      key = 40;
      secondPool = true;
    }
    encryptedStrings = strings;
    decryptedStrings = new String[22];
  }
	/**
	 * Returns the decoded table entry for id, decoding it on the first request and caching it. The
	 * cache is keyed by id alone, so key only matters on the first call for an id; each id in this
	 * class is used with one key only.
	 */
	private static String decrypt(int id, int key)
	{
		// XOR with 0x7d72 maps the ids used here onto slots 0..21. Example: 32116 is 0x7d74, and
		// 0x7d74 ^ 0x7d72 = 6.
		int index = (id ^ 0x7d72) & 0xffff;
		if (decryptedStrings[index] == null)
		{
			char[] chars = encryptedStrings[index].toCharArray();
			// An empty entry returns "" without filling the cache slot.
			if (chars.length == 0) {
				return "";
			}

			// The low byte of the first char is mapped through the switch to a seed that both key
			// bytes are offset by.
			int seed = (chars[0] & 0xff);
			switch (seed)
			{
				case 0:
					seed = 43;
					break;
				case 1:
					seed = 119;
					break;
				case 2:
					seed = 24;
					break;
				case 3:
					seed = 192;
					break;
				case 4:
					seed = 135;
					break;
				case 5:
					seed = 7;
					break;
				case 6:
					seed = 35;
					break;
				case 7:
					seed = 138;
					break;
				case 8:
					seed = 231;
					break;
				case 9:
					seed = 142;
					break;
				case 10:
					seed = 246;
					break;
				case 11:
					seed = 187;
					break;
				case 12:
					seed = 232;
					break;
				case 13:
					seed = 240;
					break;
				case 14:
					seed = 174;
					break;
				case 15:
					seed = 90;
					break;
				case 16:
					seed = 126;
					break;
				case 17:
					seed = 200;
					break;
				case 18:
					seed = 114;
					break;
				case 19:
					seed = 40;
					break;
				case 20:
					seed = 146;
					break;
				case 21:
					seed = 107;
					break;
				case 22:
					seed = 210;
					break;
				case 23:
					seed = 165;
					break;
				case 24:
					seed = 198;
					break;
				case 25:
					seed = 220;
					break;
				case 26:
					seed = 217;
					break;
				case 27:
					seed = 144;
					break;
				case 28:
					seed = 242;
					break;
				case 29:
					seed = 88;
					break;
				case 30:
					seed = 39;
					break;
				case 31:
					seed = 207;
					break;
				case 32:
					seed = 57;
					break;
				case 33:
					seed = 20;
					break;
				case 34:
					seed = 222;
					break;
				case 35:
					seed = 81;
					break;
				case 36:
					seed = 199;
					break;
				case 37:
					seed = 47;
					break;
				case 38:
					seed = 65;
					break;
				case 39:
					seed = 226;
					break;
				case 40:
					seed = 168;
					break;
				case 41:
					seed = 85;
					break;
				case 42:
					seed = 82;
					break;
				case 43:
					seed = 136;
					break;
				case 44:
					seed = 27;
					break;
				case 45:
					seed = 26;
					break;
				case 46:
					seed = 255;
					break;
				case 47:
					seed = 195;
					break;
				case 48:
					seed = 239;
					break;
				case 49:
					seed = 100;
					break;
				case 50:
					seed = 177;
					break;
				case 51:
					seed = 145;
					break;
				case 52:
					seed = 103;
					break;
				case 53:
					seed = 214;
					break;
				case 54:
					seed = 109;
					break;
				case 55:
					seed = 204;
					break;
				case 56:
					seed = 229;
					break;
				case 57:
					seed = 188;
					break;
				case 58:
					seed = 216;
					break;
				case 59:
					seed = 13;
					break;
				case 60:
					seed = 205;
					break;
				case 61:
					seed = 46;
					break;
				case 62:
					seed = 64;
					break;
				case 63:
					seed = 156;
					break;
				case 64:
					seed = 106;
					break;
				case 65:
					seed = 102;
					break;
				case 66:
					seed = 137;
					break;
				case 67:
					seed = 151;
					break;
				case 68:
					seed = 94;
					break;
				case 69:
					seed = 63;
					break;
				case 70:
					seed = 91;
					break;
				case 71:
					seed = 61;
					break;
				case 72:
					seed = 30;
					break;
				case 73:
					seed = 37;
					break;
				case 74:
					seed = 44;
					break;
				case 75:
					seed = 148;
					break;
				case 76:
					seed = 223;
					break;
				case 77:
					seed = 176;
					break;
				case 78:
					seed = 201;
					break;
				case 79:
					seed = 68;
					break;
				case 80:
					seed = 122;
					break;
				case 81:
					seed = 4;
					break;
				case 82:
					seed = 52;
					break;
				case 83:
					seed = 23;
					break;
				case 84:
					seed = 105;
					break;
				case 85:
					seed = 189;
					break;
				case 86:
					seed = 162;
					break;
				case 87:
					seed = 243;
					break;
				case 88:
					seed = 197;
					break;
				case 89:
					seed = 141;
					break;
				case 90:
					seed = 196;
					break;
				case 91:
					seed = 249;
					break;
				case 92:
					seed = 110;
					break;
				case 93:
					seed = 155;
					break;
				case 94:
					seed = 149;
					break;
				case 95:
					seed = 167;
					break;
				case 96:
					seed = 254;
					break;
				case 97:
					seed = 225;
					break;
				case 98:
					seed = 179;
					break;
				case 99:
					seed = 181;
					break;
				case 100:
					seed = 77;
					break;
				case 101:
					seed = 206;
					break;
				case 102:
					seed = 236;
					break;
				case 103:
					seed = 143;
					break;
				case 104:
					seed = 193;
					break;
				case 105:
					seed = 213;
					break;
				case 106:
					seed = 163;
					break;
				case 107:
					seed = 92;
					break;
				case 108:
					seed = 104;
					break;
				case 109:
					seed = 95;
					break;
				case 110:
					seed = 154;
					break;
				case 111:
					seed = 158;
					break;
				case 112:
					seed = 215;
					break;
				case 113:
					seed = 12;
					break;
				case 114:
					seed = 29;
					break;
				case 115:
					seed = 245;
					break;
				case 116:
					seed = 56;
					break;
				case 117:
					seed = 115;
					break;
				case 118:
					seed = 72;
					break;
				case 119:
					seed = 173;
					break;
				case 120:
					seed = 42;
					break;
				case 121:
					seed = 59;
					break;
				case 122:
					seed = 224;
					break;
				case 123:
					seed = 140;
					break;
				case 124:
					seed = 190;
					break;
				case 125:
					seed = 10;
					break;
				case 126:
					seed = 124;
					break;
				case 127:
					seed = 147;
					break;
				case 128:
					seed = 32;
					break;
				case 129:
					seed = 159;
					break;
				case 130:
					seed = 230;
					break;
				case 131:
					seed = 194;
					break;
				case 132:
					seed = 17;
					break;
				case 133:
					seed = 34;
					break;
				case 134:
					seed = 227;
					break;
				case 135:
					seed = 60;
					break;
				case 136:
					seed = 172;
					break;
				case 137:
					seed = 69;
					break;
				case 138:
					seed = 129;
					break;
				case 139:
					seed = 25;
					break;
				case 140:
					seed = 78;
					break;
				case 141:
					seed = 117;
					break;
				case 142:
					seed = 48;
					break;
				case 143:
					seed = 2;
					break;
				case 144:
					seed = 98;
					break;
				case 145:
					seed = 238;
					break;
				case 146:
					seed = 160;
					break;
				case 147:
					seed = 169;
					break;
				case 148:
					seed = 237;
					break;
				case 149:
					seed = 253;
					break;
				case 150:
					seed = 18;
					break;
				case 151:
					seed = 16;
					break;
				case 152:
					seed = 182;
					break;
				case 153:
					seed = 118;
					break;
				case 154:
					seed = 58;
					break;
				case 155:
					seed = 74;
					break;
				case 156:
					seed = 219;
					break;
				case 157:
					seed = 211;
					break;
				case 158:
					seed = 233;
					break;
				case 159:
					seed = 116;
					break;
				case 160:
					seed = 152;
					break;
				case 161:
					seed = 45;
					break;
				case 162:
					seed = 171;
					break;
				case 163:
					seed = 83;
					break;
				case 164:
					seed = 41;
					break;
				case 165:
					seed = 161;
					break;
				case 166:
					seed = 21;
					break;
				case 167:
					seed = 31;
					break;
				case 168:
					seed = 208;
					break;
				case 169:
					seed = 132;
					break;
				case 170:
					seed = 9;
					break;
				case 171:
					seed = 134;
					break;
				case 172:
					seed = 120;
					break;
				case 173:
					seed = 133;
					break;
				case 174:
					seed = 62;
					break;
				case 175:
					seed = 178;
					break;
				case 176:
					seed = 96;
					break;
				case 177:
					seed = 75;
					break;
				case 178:
					seed = 241;
					break;
				case 179:
					seed = 247;
					break;
				case 180:
					seed = 184;
					break;
				case 181:
					seed = 22;
					break;
				case 182:
					seed = 218;
					break;
				case 183:
					seed = 3;
					break;
				case 184:
					seed = 70;
					break;
				case 185:
					seed = 14;
					break;
				case 186:
					seed = 180;
					break;
				case 187:
					seed = 76;
					break;
				case 188:
					seed = 191;
					break;
				case 189:
					seed = 234;
					break;
				case 190:
					seed = 15;
					break;
				case 191:
					seed = 99;
					break;
				case 192:
					seed = 185;
					break;
				case 193:
					seed = 71;
					break;
				case 194:
					seed = 153;
					break;
				case 195:
					seed = 79;
					break;
				case 196:
					seed = 203;
					break;
				case 197:
					seed = 212;
					break;
				case 198:
					seed = 164;
					break;
				case 199:
					seed = 80;
					break;
				case 200:
					seed = 19;
					break;
				case 201:
					seed = 157;
					break;
				case 202:
					seed = 97;
					break;
				case 203:
					seed = 248;
					break;
				case 204:
					seed = 1;
					break;
				case 205:
					seed = 36;
					break;
				case 206:
					seed = 127;
					break;
				case 207:
					seed = 84;
					break;
				case 208:
					seed = 170;
					break;
				case 209:
					seed = 113;
					break;
				case 210:
					seed = 73;
					break;
				case 211:
					seed = 139;
					break;
				case 212:
					seed = 93;
					break;
				case 213:
					seed = 86;
					break;
				case 214:
					seed = 55;
					break;
				case 215:
					seed = 33;
					break;
				case 216:
					seed = 186;
					break;
				case 217:
					seed = 28;
					break;
				case 218:
					seed = 235;
					break;
				case 219:
					seed = 50;
					break;
				case 220:
					seed = 175;
					break;
				case 221:
					seed = 0;
					break;
				case 222:
					seed = 244;
					break;
				case 223:
					seed = 130;
					break;
				case 224:
					seed = 111;
					break;
				case 225:
					seed = 54;
					break;
				case 226:
					seed = 112;
					break;
				case 227:
					seed = 87;
					break;
				case 228:
					seed = 123;
					break;
				case 229:
					seed = 250;
					break;
				case 230:
					seed = 228;
					break;
				case 231:
					seed = 125;
					break;
				case 232:
					seed = 38;
					break;
				case 233:
					seed = 6;
					break;
				case 234:
					seed = 66;
					break;
				case 235:
					seed = 67;
					break;
				case 236:
					seed = 252;
					break;
				case 237:
					seed = 202;
					break;
				case 238:
					seed = 121;
					break;
				case 239:
					seed = 5;
					break;
				case 240:
					seed = 101;
					break;
				case 241:
					seed = 251;
					break;
				case 242:
					seed = 131;
					break;
				case 243:
					seed = 183;
					break;
				case 244:
					seed = 49;
					break;
				case 245:
					seed = 209;
					break;
				case 246:
					seed = 166;
					break;
				case 247:
					seed = 51;
					break;
				case 248:
					seed = 8;
					break;
				case 249:
					seed = 108;
					break;
				case 250:
					seed = 53;
					break;
				case 251:
					seed = 89;
					break;
				case 252:
					seed = 150;
					break;
				case 253:
					seed = 11;
					break;
				case 254:
					seed = 128;
					break;
				// Only a first byte of 255 lands here, because the mask keeps values in 0..255 and
				// the cases cover 0..254.
				default:
					seed = 221;
			}
			// Low byte of key minus seed, wrapped into 0..255. Example: key -25416 is 0x9cb8 as 16
			// bits, low byte 184; with seed 200, 184 - 200 = -16 becomes 240.
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0)
				evenKey += 0x100;
			// Same for the high byte: in the example 0x9c is 156, and 156 - 200 = -44 wraps to
			// 212.
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0)
				oddKey += 0x100;
			// Even and odd positions use separate running keys, so each key steps forward only on
			// its own positions.
			for (int i = 0; i < chars.length; i++)
			{
				if (i % 2 == 0)
				{
					chars[i] = (char) (chars[i] ^ evenKey);
					// The key rotates right by 3 within 8 bits and is XORed with the decoded char,
					// so each output depends on all earlier same-parity chars.
					evenKey = (((evenKey >>> 3) | (evenKey << 5)) ^ chars[i]) & 0xff;
				}
				else
				{
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = (((oddKey >>> 3) | (oddKey << 5)) ^ chars[i]) & 0xff;
				}
			}
			// Interned and cached, so later calls with this id skip decoding and return the same
			// instance.
			decryptedStrings[index] = new String(chars).intern();
		}
		return decryptedStrings[index];
	}
}
