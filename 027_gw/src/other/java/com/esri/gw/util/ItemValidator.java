/*
 * Enforces item type and type keyword rules from an accepted-types spec given to the constructor,
 * along with fixed lists of reserved keywords and org-only types taken from the decoded STRINGS
 * table. validateItem rejects unaccepted types with HTTP 400 and rewrites the item's type keywords
 * in place. Other methods check listing properties and blocked file extensions and answer type
 * lookups. With a null spec, acceptedTypes and typeKeywordsByType stay null and validateItem does
 * nothing, and validateFilename uses whatever set setBlockedExtensions last supplied.
 */
package com.esri.gw.util;

import com.esri.gw.HttpException;
import com.esri.gw.content.ContentUtil;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.resource.Messages;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Validator that checks that the type keywords and required properties are
 * present and valid.
 * 
 */
public final class ItemValidator {

	private static final Log log = LogFactory.getLog(ItemValidator.class);
	
	public static final String SERVICE_PROXY_TYPE_KEYWORD = "Service Proxy";
	public static final String APP_PROXY_TYPE_KEYWORD = "App Proxy";
	public static final String REGISTERED_APP_TYPE_KEYWORD = "Registered App";
	public static final String HOSTED_SERVICE_TYPE_KEYWORD = "Hosted Service";
	public static final String FEDERATED_SERVICE_TYPE_KEYWORD = "Federated Service";
	
	public static final String SERVICE_VIEW = "View Service";
	public static final String LOCATION_TRACKING_SERVICE = "Location Tracking Service";
	public static final String SERVER_ADMINISTRATORS = "Server Administrators";
	public static final String SERVER_PUBLISHERS = "Server Publishers";
	
	/** String constant representing a Mobile Map Package. */
    public static final String TYPE_MOBILE_MAP_PACKAGE = "Mobile Map Package";

    public static final String TYPE_KEYWORD_MOBILE_MAP_PACKAGE = "Mobile Map Package" ;
	
	/**
	 * Null when the constructor got no spec, which turns validateItem into a no-op.
	 */
	private final Set<String> acceptedTypes;
	/**
	 * Maps a type, or a type joined with a file extension, to keywords added to every item of it;
	 * null exactly when acceptedTypes is null.
	 */
	private final Map<String,List<String>> typeKeywordsByType;
	/**
	 * Removed from every keyword list validateItem writes, whether the keyword came from the
	 * request or from configuration.
	 */
	private final List<String> reservedTypeKeywords;
	private final Set<String> orgUserOnlyTypes;
	/**
	 * Not final and null until setBlockedExtensions is called.
	 */
	private Set<String> blockedExtensions;
	/**
	 * Built empty by the constructor and never reassigned.
	 */
	private final Set<String> publicSharingDisallowedTypes;
	private static final String[] STRINGS;

	static {
		// Decoded once at class load; every STRINGS index used below refers to a position in this
		// array, so its order must be kept.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"" };
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			STRINGS[i] = decode(encoded[i]);
		}
	}

	// Restores a string stored in encoded form
	private static String decode(String value) {
		// Each character is XORed with one of five keys chosen by its position modulo 5, so
		// decoding twice restores the input; intern makes equal results share one instance.
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 124;
				break;
			case 1:
				key = 63;
				break;
			case 2:
				key = 95;
				break;
			case 3:
				key = 34;
				break;
			default:
				key = 123;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Parses the accepted types specification.
	 * 
	 * @param acceptedTypesStr
	 *            type specification
	 */
	public ItemValidator(String acceptedTypesStr) {
		// Unmodifiable, so getReservedTypeKeywords can hand it out without callers changing it.
		reservedTypeKeywords = Collections.unmodifiableList(Arrays.asList(
			STRINGS[13], STRINGS[17], STRINGS[4], 
			STRINGS[14], STRINGS[10], STRINGS[11], 
			STRINGS[5]));
		
		// Types that are allowed for org users only
		orgUserOnlyTypes = new TreeSet<String>(Arrays.asList(
			STRINGS[18], STRINGS[8], STRINGS[16], STRINGS[6], 
			STRINGS[7], STRINGS[9], STRINGS[15]));
		
		publicSharingDisallowedTypes = Collections.emptySet();
		
		Set<String> acceptedTypes = null;
		Map<String,List<String>> typeKeywordsByType = null;
		
		if (acceptedTypesStr != null) {
			acceptedTypes = new TreeSet<String>();
			typeKeywordsByType = new HashMap<String,List<String>>();
			log.info(STRINGS[12]);
			
			// Each entry adds its first option as an accepted type; only an entry with exactly
			// three options stores keywords, taken from its third option and passed through
			// GWUtil.cleanStringArray, and the second option is never read.
			String[] values = acceptedTypesStr.split("");
			for (String value : values) {
				String[] options = value.split("");
				acceptedTypes.add(options[0]);
				log.info(options[0]);
				
				// Keywords
				if (options.length == 3) {
					typeKeywordsByType.put(options[0], Arrays.asList(
						GWUtil.cleanStringArray(options[2].split(""))));
				}
			}
		}

		// Both are wrapped as unmodifiable views, so getAcceptedTypes callers cannot change the
		// accepted set.
		this.acceptedTypes = acceptedTypes != null ? Collections.unmodifiableSet(acceptedTypes) : null;
		this.typeKeywordsByType = typeKeywordsByType != null ? Collections.unmodifiableMap(typeKeywordsByType) : null;
	}
	
	public void validateItem(GWItem item, GWItemInfo iinfo) {
		// A validator made without a spec accepts every item unchanged.
		if (acceptedTypes == null) {
			return;
		}
		
		if (iinfo.getType() != null) {
			// An unaccepted type stops validation with HTTP 400 before any keywords are touched.
			if (!acceptedTypes.contains(iinfo.getType())) {
				String msg = Messages.getString(STRINGS[20]);
				throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST, STRINGS[19], msg);
			}
	      
			// Determine the type property value
			String type = iinfo.getType();
			if (item.getItem() != null) {
				// Example: type T with item "map.zip" looks up keywords under T joined with "zip",
				// but only if that combined key is itself accepted; otherwise plain T is used.
				String extension = FilenameUtils.getExtension(item.getItem());
				if (!GWUtil.isEmpty(extension) && acceptedTypes.contains(type + "" + extension)) {
					type += "" + extension;
		        }
			}
			
			// Build set of type keywords to be enforced
			Set<String> typeKeywords = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

			// Add the type keywords configured for the type
			List<String> configuredKeywords = typeKeywordsByType.get(type);
			// typeKeywordsByType is non-null here because it is built together with acceptedTypes;
			// a type without a three-option entry simply has no configured keywords.
			if (configuredKeywords != null) {
				typeKeywords.addAll(configuredKeywords);
			}
	     
			// Add type keywords sent on the request
			if (iinfo.getTypeKeywords() != null) {
				// Reserved keywords are dropped from the request's list before merging, so a
				// client cannot add them this way.
				Set<String> typeKeywords2 = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
				typeKeywords2.addAll(iinfo.getTypeKeywords());
				reservedTypeKeywords.forEach(typeKeywords2::remove);
				typeKeywords.addAll(typeKeywords2);
			}
			
			// Reserved type keywords are never set on the item from here
			reservedTypeKeywords.forEach(typeKeywords::remove);
			// The item's keywords are replaced by the merged set, sorted case-insensitively.
			iinfo.setTypeKeywords(typeKeywords.toArray(new String[0]));
		} else if (iinfo.getTypeKeywords() != null) {
			// Enforce the type keywords sent on the request
			Set<String> typeKeywords = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
			typeKeywords.addAll(iinfo.getTypeKeywords());
			reservedTypeKeywords.forEach(typeKeywords::remove);
			iinfo.setTypeKeywords(typeKeywords.toArray(new String[0]));
		}
	}
	
	public void validateListingProperties(GWItem item, GWItemInfo iinfo, String origUrl, GWContent content) {
		if (iinfo.getListing() != null) {
			ArrayList<String> missingProperties = new ArrayList<String>();
			// The content object fills missingProperties, whose names are joined into the error
			// text when validation fails.
			boolean valid = content.validateListingProperties(item, iinfo, origUrl, missingProperties);
			if (!valid) {
				throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST, STRINGS[0], String.format(Messages.getString(STRINGS[2]) +
					STRINGS[3], GWUtil.join(missingProperties, STRINGS[1])));
			}
		}
	}
	
	/**
	 * True only for a non-null type that matches an entry exactly, case included.
	 */
	public boolean isTypeAllowedForOrgUserOnly(GWItemInfo iinfo) {
		if (orgUserOnlyTypes == null) {
			return false;
		}

		if (iinfo.getType() == null) {
			return false;
		}
		
		if (!orgUserOnlyTypes.contains(iinfo.getType())) {
			return false;
		}
		
		return true;
	}
	
	public void validateFilename(String filename) {
		if (GWUtil.isEmpty(filename)) {
			return;
		}
		// Checks the filename's extension against the set given by setBlockedExtensions and
		// rejects a blocked one with HTTP 400.
		if (ContentUtil.isMultipartItemExtensionIn(filename, blockedExtensions)) {
			throw new HttpException(HttpURLConnection.HTTP_BAD_REQUEST, STRINGS[21], Messages.getString(STRINGS[22]));
		}
	}
	
	/**
	 * The disallowed set is empty as built by the constructor, so this returns false for every
	 * item.
	 */
	public boolean isPublicSharingDisallowed(GWItem item) {
		if (publicSharingDisallowedTypes == null || item == null) {
			return false;
		}

		if (item.getItemInfoType() == null) {
			return false;
		}
		
		if (!publicSharingDisallowedTypes.contains(item.getItemInfoType())) {
			return false;
		}
		
		return true;
	}
	
	public List<String> getReservedTypeKeywords() {
		return reservedTypeKeywords;
	}
	
	/**
	 * May be null when the validator was built without a spec.
	 */
	public Set<String> getAcceptedTypes() {
		return acceptedTypes;
	}
  
	public void setBlockedExtensions(Set<String> blockedExtensions) {
		// The unmodifiable view still reflects later changes the caller makes to the set it passed
		// in; a null argument throws NullPointerException.
		this.blockedExtensions = Collections.unmodifiableSet(blockedExtensions);
	}
}
