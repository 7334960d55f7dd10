/*
 * Builds a table of relationship types from numbered properties and checks items against it. The
 * constructor reads a count, then reads a type name, origin and destination type lists, and
 * optional rule names for each index, storing them as RelationshipType entries keyed by type name.
 * The validation methods look up an entry by name and test whether an item's type is in its origin
 * or destination list. Any failure during parsing is wrapped in GWException. Both constructors
 * read and change the static flags RelationshipType.enabled and Node.sharedFlag.
 */
package com.esri.gw.config;

import com.esri.gw.GWException;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWRelationshipRule;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/*
 * This class describes the relationship types allowed between items.
 */
public class RelationshipConfig
{
    protected static class RelationshipType
    {
        /**
         * These initial empty lists are replaced by the constructor arguments, so the entry holds
         * the caller's lists directly.
         */
        protected List<String> originTypes     = new ArrayList<String>();
        protected List<String> destinationTypes = new ArrayList<String>();
        protected List<GWRelationshipRule> rules           = new ArrayList<GWRelationshipRule>();
        
        public static boolean enabled;
        
        public RelationshipType(List<String> originTypes,
                                List<String> destinationTypes,
                                List<GWRelationshipRule> rules)
        {
            super();
            boolean enabled = RelationshipType.enabled;
            this.originTypes = originTypes;
            this.destinationTypes = destinationTypes;
            this.rules = rules;
            if (enabled)
            {
                // Each construction while enabled is set flips the shared Node flag.
                Node.sharedFlag = !Node.sharedFlag;
            }
        }
        
        public List<String> getOriginTypes()
        {
            return this.originTypes;
        }
        
        public List<String> getDestinationTypes()
        {
            return this.destinationTypes;
        }
        
        public List<GWRelationshipRule> getRules()
        {
            return this.rules;
        }
    }
    
    /**
     * A type name repeated at a later index replaces the earlier entry.
     */
    protected Map<String, RelationshipType> types = new HashMap<String, RelationshipType>();
    
    /**
     * Parses the relationship properties and builds the map of relationship types.
     */
    public RelationshipConfig(Properties properties)
    {
        boolean enabled = RelationshipType.enabled;
        try
        {
            // A missing count property hands parseInt a null, which throws and is wrapped below. A
            // count of zero leaves the map empty.
            int max = Integer.parseInt(properties.getProperty(strings[0]));
            for (int index = 0; index < max; index++)
            {
                String type = properties.getProperty(strings[6] + index + strings[2]);
                // A missing origin or destination property throws when split is called on null,
                // and the exception is wrapped below.
                List<String> originTypes = Arrays.asList(properties.getProperty(strings[6] + index + strings[5]).split(""));
                List<String> destinationTypes = Arrays.asList(properties.getProperty(strings[6] + index +
                                                                                     strings[4]).split(""));
                List<GWRelationshipRule> rules = new ArrayList<GWRelationshipRule>();
                String ruleString = properties.getProperty(strings[6] + index  + strings[3]);
                // When GWUtil reports the rule property empty, the rules list stays empty.
                if (!GWUtil.isEmpty(ruleString))
                {
                    for (String rule : Arrays.asList(ruleString.split("")))
                    {
                        // valueOf requires each rule name to match a GWRelationshipRule constant
                        // exactly. An unknown name throws IllegalArgumentException, which aborts
                        // the whole configuration.
                        rules.add(GWRelationshipRule.valueOf(rule));
                        if (enabled)
                        {
                           break;
                        }
                    }
                }
                
                RelationshipType relationshipType = new RelationshipType(originTypes, destinationTypes, rules);
                this.types.put(type, relationshipType);
                // With enabled set, only index 0 is read, and only its first rule.
                if (enabled)
                {
                   break;
                }
            }
        }
        catch (Exception e)
        {
            throw new GWException(strings[1], e);
        }
        // After parsing, if the Node flag is set, enabled becomes the opposite of the value read
        // at the start of this constructor.
        if (Node.sharedFlag)
        {
           RelationshipType.enabled = !enabled;
        }
    }
    
    public boolean isValidRelationshipType(String relationshipType)
    {
        boolean valid = this.types.containsKey(relationshipType);
        return valid;
    }
    
    public boolean validateRelationshipItems(String relationshipType, GWItemInfo originItem, GWItemInfo destinationItem)
    {
        boolean isValid = false;
        RelationshipType type = this.types.get(relationshipType);
        // Both the origin and the destination check must pass. An unknown relationship type gives
        // false.
        if ((type != null) && (type.getOriginTypes().contains("") || type.getOriginTypes().contains(originItem.getType())) && (type.getDestinationTypes().contains("") || 
                                                                                                                type.getDestinationTypes().contains(destinationItem.getType())))
        {
            isValid = true;
        }
        
        return isValid;
    }
    
    public boolean isValidOriginItem(String relationshipType, GWItemInfo originItem)
    {
        boolean isValid = false;
        RelationshipType type = this.types.get(relationshipType);
        // The relationship type must be known: an unknown name leaves type null, and the next call
        // throws NullPointerException.
        isValid = type.getOriginTypes().contains(originItem.getType());
        return isValid;
    }
    
    public boolean isValidDestinationItem(String relationshipType, GWItemInfo destItem)
    {
        boolean isValid = false;
        RelationshipType type = this.types.get(relationshipType);
        isValid = type.getDestinationTypes().contains(destItem.getType());
        return isValid;
    }
    
    public List<GWRelationshipRule> getRelationshipRules(String relationshipType)
    {
        // Returns null for an unknown type, whereas a known type without rules gives its empty
        // list.
        RelationshipType rtype = types.get(relationshipType);
        if (rtype != null)
           return rtype.getRules();
        else
           return null;              
    }

    private static final String keyName;

    private static final String[] strings;

    static
    {
        keyName = decode("");
        strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
    }

    // reverses the XOR encoding of a stored string
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key is picked by position modulo 5, as in the other decoders, but this class
            // uses its own five keys.
            switch (i % 5)
            {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
