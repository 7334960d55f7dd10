package com.esri.gw.config;

import com.esri.gw.GWException;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWRelationshipRule;
import com.esri.gw.util.GWUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This class is responsible for validating types of relationships and list of
 * source/target item types allowed for each relationship type.
 */
public final class RelationshipConfig {

    private static final String TEXT;

    private static final String[] configKeys;

    private final Map<String, RelationshipRuleSet> relationshipsByType;

    public RelationshipConfig(Properties config) {

        try {
            Map<String, RelationshipRuleSet> relationshipMap = new HashMap<String, RelationshipRuleSet>();
            int relationshipCount = 0;
            relationshipCount = Integer.parseInt(config.getProperty(configKeys[6]));

            for (int i = 0; i < relationshipCount; i++) {
                String relType = null;

                relType = config.getProperty(configKeys[9] + i + configKeys[3]);
                List<String> originTypes = Arrays.asList(config.getProperty(configKeys[4] + i + configKeys[1]).split(""));
                List<String> destinationTypes = Arrays.asList(config.getProperty(configKeys[0] + i + configKeys[7]).split(""));
                List<GWRelationshipRule> ruleList = new ArrayList<GWRelationshipRule>();
                String rules = config.getProperty(configKeys[5] + i + configKeys[8]);
                if (!GWUtil.isEmpty(rules)) {
                    for (String rule : Arrays.asList(rules.split(""))) {
                        GWRelationshipRule relRule = GWRelationshipRule.valueOf(rule);
                        ruleList.add(relRule);
                    }
                }
                RelationshipRuleSet ruleSet = new RelationshipRuleSet(originTypes, destinationTypes, ruleList);

                relationshipMap.put(relType, ruleSet);
            }
            relationshipsByType = Collections.unmodifiableMap(relationshipMap);
        } catch (Exception ie) {
            throw new GWException(configKeys[2], ie);
        }
    }

    /**
     * Check the specified Relationship type is valid.
     *
     * @param relType the Relationship type to validate.
     */
    public boolean isValidRelationshipType(String relType) {
        return relationshipsByType.containsKey(relType);
    }

    /**
     * Check whether specified Relationship types are valid. If no Relationship
     * types are provided, this method returns 'false'.
     *
     * @param relTypes Relationship types to validate.
     */
    public boolean isValidRelationshipTypes(String[] relTypes) {
        if (relTypes == null || relTypes.length == 0) {
            return false;
        }
        for (String relType : relTypes) {
            if (!isValidRelationshipType(relType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether the specified items are valid for the specified
     * Relationship. If the Relationship type is invalid, this method returns
     * 'false'.
     *
     * @param relType Relationship type between the items.
     * @param from the source item for the Relationship.
     * @param to the destination item for the Relationship.
     */
    public boolean validateRelationshipItems(String relType, GWItemInfo from, GWItemInfo to) {
        RelationshipRuleSet ruleSet = relationshipsByType.get(relType);

        if (ruleSet == null) {
            return false;
        }

        if (!ruleSet.getOriginTypes().contains("") && !ruleSet.getOriginTypes().contains(from.getType())) {
            return false;
        }

        if (!ruleSet.getDestinationTypes().contains("") && !ruleSet.getDestinationTypes().contains(to.getType())) {
            return false;
        }

        return true;
    }

    public boolean isValidOriginItem(String relType, GWItemInfo from) {
        RelationshipRuleSet ruleSet = relationshipsByType.get(relType);
        return ruleSet.getOriginTypes().contains(from.getType());
    }

    public boolean isValidDestinationItem(String relType, GWItemInfo to) {
        RelationshipRuleSet ruleSet = relationshipsByType.get(relType);
        return ruleSet.getDestinationTypes().contains(to.getType());
    }

    /**
     * Return the list of rules for the specified Relationship type, or null if
     * the type is unknown.
     *
     * @param relType Relationship type to look up.
     */
    public List<GWRelationshipRule> getRelationshipRules(String relType) {
        RelationshipRuleSet ruleSet = relationshipsByType.get(relType);
        return ruleSet != null ? ruleSet.getRules() : null;
    }

    private static class RelationshipRuleSet {

        private final List<String> originTypes;
        private final List<String> destinationTypes;
        private final List<GWRelationshipRule> rules;

        public RelationshipRuleSet(List<String> originTypes, List<String> destinationTypes, List<GWRelationshipRule> rules) {
            this.originTypes = Collections.unmodifiableList(originTypes);
            this.destinationTypes = Collections.unmodifiableList(destinationTypes);
            this.rules = Collections.unmodifiableList(rules);
        }

        public List<String> getOriginTypes() {
            return originTypes;
        }

        public List<String> getDestinationTypes() {
            return destinationTypes;
        }

        public List<GWRelationshipRule> getRules() {
            return rules;
        }
    }

    static {
        TEXT = decode("");
        configKeys = new String[]{
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode("")
        };
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
