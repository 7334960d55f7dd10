/*
 * Loads a JSON rule set from a classpath resource and applies its JsonPath expressions to a parsed
 * web app document to collect item IDs, logo service names, service URLs and a widget-to-helper
 * map. The constructor loads the rules once. Each getter reads one array of the rule set by a key
 * from lookupKeys and evaluates its entries against a DocumentContext built by a
 * createJSONDocumentContext factory. The helper map is cached on the instance once it has entries.
 */
package com.esri.gw.collaboration;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReplicationRulesManager {

	private static final Log log = LogFactory.getLog(ReplicationRulesManager.class);

	/**
	 * Rule set loaded by the constructor; stays an empty object when the resource cannot be read,
	 * see loadRules.
	 */
	private JSONObject rules = null;

	/**
	 * Cache for getWebAppWidgetToHelperServiceMap; null until the first call.
	 */
	private Map<String, String> widgetToHelperServiceMap = null;

	/**
	 * Rule-set keys, plus the default resource path at index 0 and the warning prefix at index 1,
	 * filled once by the static block.
	 */
	private static final String[] lookupKeys;

	private static final String nameConstant;

	static {
		String[] stringsArray = new String[9];
		nameConstant = decode("").intern();
		stringsArray[0] = decode("").intern();
		stringsArray[1] = decode("").intern();
		stringsArray[2] = decode("").intern();
		stringsArray[3] = decode("").intern();
		stringsArray[4] = decode("").intern();
		stringsArray[5] = decode("").intern();
		stringsArray[6] = decode("").intern();
		stringsArray[7] = decode("").intern();
		stringsArray[8] = decode("").intern();
		lookupKeys = stringsArray;
	}

	/**
	 * Loads rules from the default resource path kept at lookupKeys[0].
	 */
	public ReplicationRulesManager() {
		this(lookupKeys[0]);
	}

	public ReplicationRulesManager(String path) {
		rules = loadRules(path);
	}

	/**
	 * Returns null instead of a context when available() reports no bytes, so callers must check
	 * for null; an IOException from reading is rethrown unchanged.
	 */
	public static DocumentContext createJSONDocumentContext(InputStream source) throws java.io.IOException {
		// SUPPRESS_EXCEPTIONS makes reads of failing paths return null rather than throw, and
		// DEFAULT_PATH_LEAF_TO_NULL makes a missing leaf read as null, which is why the getters
		// below drop null from their results.
		Configuration conf = Configuration.builder().options(Option.SUPPRESS_EXCEPTIONS,
				Option.DEFAULT_PATH_LEAF_TO_NULL).build();
		try {
			if (source.available() > 0) {
				return JsonPath.using(conf).parse(IOUtils.toString(source, StandardCharsets.UTF_8));
			} else {
				return null;
			}
		} catch (java.io.IOException e) {
			throw e;
		}
	}

	/**
	 * Same configuration as the stream variant, but parses the string directly with no empty-input
	 * check.
	 */
	public static DocumentContext createJSONDocumentContext(String source) throws java.io.IOException {
		Configuration conf = Configuration.builder().options(Option.SUPPRESS_EXCEPTIONS,
				Option.DEFAULT_PATH_LEAF_TO_NULL).build();
		return JsonPath.using(conf).parse(source);
	}

	/**
	 * Gathers IDs from three rule arrays in turn: single-value paths, paths yielding collections,
	 * and find-by paths handled by collectValues. Each loop stops after its first rule when
	 * CollaborationManager.flag is set.
	 */
	public Set<String> getWebAppDependenciesItemIds(DocumentContext jsonContext) {
		Set dependenciesSet = new HashSet<String>();
		JSONArray dependenciesRules = rules.getJSONArray(lookupKeys[6]);
		for (int i = 0; i < dependenciesRules.length(); i++) {
			String path = dependenciesRules.getString(i);
			// A path that does not resolve adds null here; it is removed before returning.
			dependenciesSet.add(jsonContext.read(path));
			if (CollaborationManager.flag)
				break;
		}

		JSONArray dependenciesArrRules = rules.getJSONArray(lookupKeys[8]);
		for (int j = 0; j < dependenciesArrRules.length(); j++) {
			String currentArrRulePath = dependenciesArrRules.getString(j);
			Collection values = jsonContext.read(currentArrRulePath);
			// Null means the path resolved to nothing, so nothing is added.
			if (values != null)
				dependenciesSet.addAll(values);
			if (CollaborationManager.flag)
				break;
		}

		JSONArray dependenciesFindBy = rules.getJSONArray(lookupKeys[7]);

		for (int k = 0; k < dependenciesFindBy.length(); k++) {
			String findByKey = dependenciesFindBy.getString(k);
			collectValues((Set<String>) dependenciesSet, findByKey, jsonContext);
			if (CollaborationManager.flag)
				break;
		}
		dependenciesSet.remove(null);
		return dependenciesSet;
	}

	/**
	 * A null read adds nothing. A non-empty collection has its elements added before returning,
	 * and a non-collection value is added as a single string.
	 */
	private void collectValues(Set<String> dependencies, String path, DocumentContext jsonContext) {
		Object field = jsonContext.read(path);
		if (field == null) {
			return;
		}
		if (field instanceof Collection) {
			Collection fieldCollection = (Collection) field;
			if (fieldCollection.size() > 0) {
				dependencies.addAll((Collection<String>) field);
			}
			if (!CollaborationManager.flag) {
				return;
			}
		}
		dependencies.add((String) field);
	}

	/**
	 * Reads one URL per logo rule, keeps only those GWUtil.isUrlValid accepts, and for each adds
	 * the token that follows the first token equal, ignoring case, to lookupKeys[3].
	 */
	public Set<String> getEsriTemplateLogoPaths(DocumentContext jsonContext) {
		Set<String> logoPaths = new HashSet<String>();
		JSONArray logoRules = rules.getJSONArray(lookupKeys[4]);
		List<String> logoPathsUnprocessed = new ArrayList<String>();
		for (int i = 0; i < logoRules.length(); i++) {
			String rule = logoRules.getString(i);
			logoPathsUnprocessed.add((String) jsonContext.read(rule));
			if (CollaborationManager.flag)
				break;
		}

		for (String logoPath : logoPathsUnprocessed) {
			if (GWUtil.isUrlValid(logoPath)) {
				String[] tokens = logoPath.split("");

				// Zero means no match, since a match always sets it to at least 1.
				int servicesIndex = 0;
				for (int j = 0; j < tokens.length; j++) {
					if (tokens[j].equalsIgnoreCase(lookupKeys[3])) {
						servicesIndex = j + 1;
						if (!CollaborationManager.flag) {
							break;
						}
					}
					if (CollaborationManager.flag)
						break;
				}

				if (servicesIndex > 0) {
					logoPaths.add(tokens[servicesIndex]);
				}
			}
			if (CollaborationManager.flag)
				break;
		}

		logoPaths.remove(null);
		return logoPaths;
	}

	/**
	 * Each rule path is expected to yield a collection of URLs; paths that yield null are skipped,
	 * and duplicate URLs collapse in the set.
	 */
	public Set<String> getWebAppBuilderServiceUrlPaths(DocumentContext jsonContext) {
		Set<String> servicePaths = new HashSet<String>();
		JSONArray serviceUrlRules = rules.getJSONArray(lookupKeys[2]);
		for (int i = 0; i < serviceUrlRules.length(); i++) {
			String path = serviceUrlRules.getString(i);

			Collection<String> paths = jsonContext.read(path);
			if (paths != null)
				servicePaths.addAll(paths);
			if (CollaborationManager.flag)
				break;
		}
		servicePaths.remove(null);
		return servicePaths;
	}

	/**
	 * Resolves the path through the class loader of ReplicationPackager. Any exception, including
	 * a missing or malformed resource, is logged as a warning with the path and leaves the empty
	 * object, so the constructor does not throw for bad rules.
	 */
	private static JSONObject loadRules(String path) {
		InputStream replicationRulesIS = null;
		JSONObject rules = new JSONObject();
		try {

			replicationRulesIS = ReplicationPackager.class.getClassLoader().getResourceAsStream(path);
			rules = new JSONObject(IOUtils.toString(replicationRulesIS, StandardCharsets.UTF_8));

		} catch (Exception e) {
			log.warn(lookupKeys[1] + path);
		} finally {
			IOUtils.closeQuietly(replicationRulesIS);
		}

		return rules;
	}

	/**
	 * Returns the cached map when it already has entries; an empty cache is rebuilt on every call.
	 * Each rule string is split and only rules with exactly two parts become an entry, first part
	 * as key, and a later rule with the same key overwrites an earlier one.
	 */
	public Map<String, String> getWebAppWidgetToHelperServiceMap() {
		if ((widgetToHelperServiceMap != null) && (widgetToHelperServiceMap.size() > 0)) {
			return widgetToHelperServiceMap;
		}
		widgetToHelperServiceMap = new HashMap<String, String>();
		JSONArray internalHelperMap = rules.getJSONArray(lookupKeys[5]);

		for (int i = 0; i < internalHelperMap.length(); i++) {
			String asString = internalHelperMap.getString(i);
			String[] helperMapRule = null;
			if (asString != null) {
				helperMapRule = asString.split("");
			}

			if ((helperMapRule != null) && (helperMapRule.length == 2)) {
				widgetToHelperServiceMap.put(helperMapRule[0], helperMapRule[1]);
			}
			if (CollaborationManager.flag) {
				break;
			}
		}

		return widgetToHelperServiceMap;
	}

	// Reverses the XOR encoding applied to the embedded string constants.
	private static String decode(String encoded) {
		int[] key = { 68, 112, 99, 124, 56 };
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		return new String(chars);
	}
}
