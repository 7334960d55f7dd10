/*
 * Decides whether a log message matches a query filter given as JSON text, for either server or
 * portal queries. The constructor parses the text into the inherited JSON object and builds the
 * code set at once. The other criteria (components, services, admin components, process ids,
 * users, machine names) are read on first use and cached in fields. doesMessagePass chains these
 * checks, and an empty criterion set lets every value through. Lookup keys and component names
 * come from a string table that the static initializer decodes once.
 */
package com.esri.arcgis.discovery.logging.query;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.impl.LogMessage;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.arcgis.discovery.util.StringUtil;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A class that contains the logic for filtering log messages that do not match the filter.
 *
 */
public class LogQueryFilter extends JSONObject {
    private static final String SERVER_KEY;
    private static final String ADMIN_KEY;
    private static final String PORTAL_KEY;
    public static final  String CODES_KEY = "";
    public static final  String PIDS_KEY = "";
    public static final  String USERS_KEY = "";
    private static final String MACHINE_KEY;
    /**
     * Upper-cased component names joined into one string. Membership is tested with
     * String.contains, so this is a substring test, not an exact-name test.
     */
    public final static String VALID_SERVER_ADMIN_COMPONENTS;
    public final static String VALID_PORTAL_ADMIN_COMPONENTS;
    /**
     * Lazily filled caches: null means the JSON has not been read yet, and once filled each set is
     * reused for every later message.
     */
    private Set<String> machineNames;
    private Set<String> componentNames;
    private Set<String> serviceNames;
    private Set<String> adminComponents;
    private Set<Integer> codes;
    private Set<Integer> processIds;
    private Set<String> users;
    /**
     * Picks the branch in each check; a value other than SERVER or PORTAL makes every message
     * fail.
     */
    private LogQueryType type;
    private static final String[] STRINGS;

    public LogQueryFilter(String serverLogFilter, LogQueryType type) {
        // A null filter is replaced by a table string, so the JSON parse always gets input.
        super(serverLogFilter != null ? serverLogFilter : STRINGS[16]);
        this.type = type;
        // Builds the code set here, so a reversed code range throws from the constructor rather
        // than midway through filtering.
        this.getCodes();
    }

    /**
     * For SERVER, the source must pass as a normal component or as an admin component, then the
     * code and the process are checked. For PORTAL, only admin components count, then the code and
     * the user are checked. Each check short-circuits, so later criteria are read lazily only when
     * earlier ones pass.
     */
    public boolean doesMessagePass(LogMessage msg) {
        String source = msg.getSource();
        switch(this.type) {
            case SERVER:
                if(!this.isComponentAllowed(source) && !this.isAdminComponentAllowed(source)) {
                    return false;
                } else if(!this.isCodeAllowed(msg.getCode())) {
                    return false;
                } else {
                    return this.isProcessAllowed(msg.getProcess());
                }
            case PORTAL:
                if(!this.isAdminComponentAllowed(source)) {
                    return false;
                } else if(!this.isCodeAllowed(msg.getCode())) {
                    return false;
                } else if(!this.isUserAllowed(msg.getUser())) {
                    return false;
                } else {
                    return true;
                }
            default:
                return false;
        }
    }

    private boolean isCodeAllowed(long c) {
        Set codes = this.getCodes();
        // The long code is narrowed by an int cast before lookup, so values outside int range
        // wrap.
        return codes.isEmpty() || codes.contains(Integer.valueOf((int) c));
    }

    private boolean isProcessAllowed(String p) {
        if(this.processIds == null) {
            this.processIds = this.readIntSet(STRINGS[4]);
        }

        if(this.processIds.isEmpty()) {
            return true;
        } else {
            try {
                // Once a pid list exists, a process field that is not numeric rejects the message.
                int pid = Integer.parseInt(p);
                return this.processIds.contains(Integer.valueOf(pid));
            } catch (NumberFormatException ex) {
                return false;
            }
        }
    }

    private boolean isUserAllowed(String user) {
        if(this.users == null) {
            this.users = this.readStringSet(STRINGS[21]);
        }

        if(this.users.isEmpty()) {
            return true;
        }

        try {
            return this.users.contains(user);
        } catch (Exception ex) {
            // a null user cannot be looked up in the sorted set
            return false;
        }
    }

    /**
     * Passes only if the component set holds a particular marker. With no service names, any
     * source not recognised as an admin component of the current type passes. Otherwise an exact
     * service-name match passes first. Failing that, both parts of the split names must match,
     * ignoring case.
     */
    private boolean isComponentAllowed(String source) {
        if(!this.getComponentNames().contains(STRINGS[19])) {
            return false;
        }

        if(this.getServiceNames().isEmpty()) {
            if(this.type == LogQueryType.SERVER && VALID_SERVER_ADMIN_COMPONENTS.contains(StringUtil.normalize(source, StringUtil.UPPER))) {
                return false;
            }

            return !(this.type == LogQueryType.PORTAL && VALID_PORTAL_ADMIN_COMPONENTS.contains(StringUtil.normalize(source, StringUtil.UPPER)));
        }

        if(this.getServiceNames().contains(source)) {
            return true;
        } else {
            // Each configured name is split the same way. A part matches when both sides are null
            // or they are equal ignoring case, so a null part never matches a non-null one.
            String[] parts = ServiceNameBuilder.splitClassicFQServiceName(source);
            boolean found = false;
            Iterator iterator = this.getServiceNames().iterator();

            while(iterator.hasNext()) {
                String n = (String)iterator.next();
                String[] params = ServiceNameBuilder.splitClassicFQServiceName(n);
                boolean firstSame = false;
                if(params[0] == null && parts[0] == null) {
                    firstSame = true;
                } else if(params[0] != null && params[0].equalsIgnoreCase(parts[0])) {
                    firstSame = true;
                }

                boolean secondSame = false;
                if(params[1] == null && parts[1] == null) {
                    secondSame = true;
                } else if(params[1] != null && params[1].equalsIgnoreCase(parts[1])) {
                    secondSame = true;
                }

                if(firstSame && secondSame) {
                    found = true;
                    break;
                }

                // This and the similar checks in other loops end the loop early whenever
                // LogQuery.controlFlag is nonzero.
                if(LogQuery.controlFlag != 0) {
                    break;
                }
            }

            return found;
        }
    }

    /**
     * Needs a type-specific marker in the component set. With no explicit admin list, any
     * upper-cased name contained in the valid-component string passes. Otherwise the upper-cased
     * name must be in the explicit list.
     */
    private boolean isAdminComponentAllowed(String component) {
        switch(this.type) {
            case SERVER:
                if(!this.getComponentNames().contains(STRINGS[17])) {
                    return false;
                } else if(this.getAdminComponents().isEmpty()) {
                    return VALID_SERVER_ADMIN_COMPONENTS.contains(StringUtil.normalize(component, StringUtil.UPPER));
                } else {
                    return this.getAdminComponents().contains(StringUtil.normalize(component, StringUtil.UPPER));
                }
            case PORTAL:
                if(!this.getComponentNames().contains(STRINGS[18])) {
                    return false;
                } else if(this.getAdminComponents().isEmpty()) {
                    return VALID_PORTAL_ADMIN_COMPONENTS.contains(StringUtil.normalize(component, StringUtil.UPPER));
                } else {
                    return this.getAdminComponents().contains(StringUtil.normalize(component, StringUtil.UPPER));
                }
            default:
                return false;
        }
    }

    public Set<String> getMachineNames() {
        if(this.machineNames == null) {
            this.machineNames = this.readStringSet(STRINGS[20]);
        }

        return this.machineNames;
    }

    /**
     * Integer array entries are added directly. An entry for which optInt gives -1 is treated as
     * range text instead, so a literal code of -1 goes down that path too. If the array adds
     * nothing, a single range string under another key is used.
     */
    public Set<Integer> getCodes() {
        if(this.codes == null) {
            this.codes = new TreeSet();
            JSONArray codesArray = this.optJSONArray(STRINGS[5]);
            if(codesArray != null) {
                for(int di = 0; di < codesArray.length(); ++di) {
                    int code = codesArray.optInt(di, -1);
                    if(code != -1) {
                        this.codes.add(Integer.valueOf(code));
                        if(LogQuery.controlFlag == 0) {
                            continue;
                        }
                    }

                    String c = codesArray.optString(di);
                    this.addCodeRange(c, this.codes);

                    if(LogQuery.controlFlag != 0) {
                        break;
                    }
                }
            }

            if(this.codes.isEmpty()) {
                String codesText = this.optString(STRINGS[6]);
                this.addCodeRange(codesText, this.codes);
            }
        }

        return this.codes;
    }

    /**
     * Only a split giving exactly two parts is used. For example, parts "3" and "5" add 3, 4 and
     * 5. High below low throws a RuntimeException with the RANGE_INVAILD message. Non-numeric
     * parts are ignored silently.
     */
    private void addCodeRange(String c, Set<Integer> codes) {
        if(c != null) {
            String[] rangeStr = c.split("");
            if(rangeStr.length == 2) {
                try {
                    int low = Integer.valueOf(rangeStr[0]).intValue();
                    int high = Integer.valueOf(rangeStr[1]).intValue();
                    if(high < low) {
                        throw new RuntimeException(CommonLogCode.RANGE_INVAILD.params(STRINGS[3]).message());
                    }

                    for(int i = low; i <= high; ++i) {
                        codes.add(Integer.valueOf(i));
                        if(LogQuery.controlFlag != 0) {
                            break;
                        }
                    }
                } catch (NumberFormatException ex) {
                    // not a numeric range; ignored
                }
            }
        }

    }

    public Set<String> getServiceNames() {
        if(this.serviceNames == null) {
            this.serviceNames = this.readStringSet(STRINGS[0]);
        }

        return this.serviceNames;
    }

    /**
     * Builds marker strings from which JSON keys are present. isComponentAllowed and
     * isAdminComponentAllowed look for these markers. The portal marker is added only for PORTAL.
     * Two default markers are added when one key is absent and another key is also absent. When
     * the services key is present, its marker and every service name are added.
     */
    public Set<String> getComponentNames() {
        if(this.componentNames == null) {
            this.componentNames = new TreeSet();
            if(this.type == LogQueryType.PORTAL && this.opt(STRINGS[8]) != null) {
                this.componentNames.add(STRINGS[9]);
            }

            Object value = this.opt(STRINGS[15]);
            if(value != null) {
                this.componentNames.add(STRINGS[10]);
            }

            if((value == null || LogQuery.controlFlag != 0) && this.opt(STRINGS[14]) == null) {
                this.componentNames.add(STRINGS[11]);
                this.componentNames.add(STRINGS[12]);
            }

            if(this.opt(STRINGS[13]) != null) {
                Set names = this.getServiceNames();
                this.componentNames.add(STRINGS[7]);
                this.componentNames.addAll(names);
            }
        }

        return this.componentNames;
    }

    /**
     * The SERVER case has no break and falls into PORTAL. The field is already set by then, so the
     * portal branch is skipped. Only names whose upper-cased form occurs in the matching valid
     * string are kept, stored upper-cased. For any other type the field stays null and null is
     * returned.
     */
    public Set<String> getAdminComponents() {
        switch(this.type) {
            case SERVER:
                if(this.adminComponents == null) {
                    this.adminComponents = new TreeSet();
                    Set serverNames = this.readStringSet(STRINGS[1]);
                    Iterator iterator = serverNames.iterator();

                    while(iterator.hasNext()) {
                        String x = (String)iterator.next();
                        if(VALID_SERVER_ADMIN_COMPONENTS.contains(StringUtil.normalize(x, StringUtil.UPPER))) {
                            this.adminComponents.add(StringUtil.normalize(x, StringUtil.UPPER));
                        }

                        if(0 != LogQuery.controlFlag) {
                            break;
                        }
                    }
                }
            case PORTAL:
                if(this.adminComponents == null) {
                    this.adminComponents = new TreeSet();
                    Set portalNames = this.readStringSet(STRINGS[2]);
                    Iterator iterator = portalNames.iterator();

                    while(iterator.hasNext()) {
                        String name = (String)iterator.next();
                        if(VALID_PORTAL_ADMIN_COMPONENTS.contains(StringUtil.normalize(name, StringUtil.UPPER))) {
                            this.adminComponents.add(StringUtil.normalize(name, StringUtil.UPPER));
                        }

                        if(0 != LogQuery.controlFlag) {
                            break;
                        }
                    }
                }
        }

        return this.adminComponents;
    }

    /**
     * A missing array yields an empty set. Entries that are not integers, or equal -1, are
     * skipped. TreeSet sorts the values and drops duplicates.
     */
    private Set<Integer> readIntSet(String jsonKey) {
        JSONArray array = this.optJSONArray(jsonKey);
        TreeSet codes = new TreeSet();
        if(array == null) {
            return codes;
        } else {
            for(int i = 0; i < array.length(); ++i) {
                int code = array.optInt(i, -1);
                if(code != -1) {
                    codes.add(Integer.valueOf(code));
                }

                if(LogQuery.controlFlag != 0) {
                    break;
                }
            }

            return codes;
        }
    }

    /**
     * A missing array yields an empty set. Each entry is stored in its optString form, and
     * repeated names collapse into one.
     */
    private Set<String> readStringSet(String jsonKey) {
        JSONArray array = this.optJSONArray(jsonKey);
        TreeSet names = new TreeSet();
        if(array == null) {
            return names;
        } else {
            for(int i = 0; i < array.length(); ++i) {
                String s = array.optString(i);
                names.add(s);
                if(0 != LogQuery.controlFlag) {
                    break;
                }
            }

            return names;
        }
    }

    static {
        // encoded string table: four private keys, the lookup strings, then the server and portal component names
        String[] encoded = new String[] {
            "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "",
            "", "", ""
        };
        // Each character is XORed with a mask picked by its position modulo 5. The decoded strings
        // are interned.
        String[] decoded = new String[encoded.length];

        for(int index = 0; index < encoded.length; ++index) {
            char[] chars = encoded[index].toCharArray();

            for(int pos = 0; pos < chars.length; ++pos) {
                int mask;
                // Masks repeat every five characters. For example, position 7 gives 7 % 5 = 2, so
                // mask 117.
                switch(pos % 5) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 41;
                    break;
                default:
                    mask = 8;
                    break;
                }

                chars[pos] = (char)(chars[pos] ^ mask);
            }

            decoded[index] = (new String(chars)).intern();
        }

        // The first four decoded entries are keys. PORTAL_KEY takes entry 1 and ADMIN_KEY takes
        // entry 2.
        SERVER_KEY = decoded[0];
        PORTAL_KEY = decoded[1];
        ADMIN_KEY = decoded[2];
        MACHINE_KEY = decoded[3];

        STRINGS = new String[22];
        // Entries 4 to 25 become STRINGS[0] to STRINGS[21], the lookup keys and markers used by
        // the getters.
        System.arraycopy(decoded, 4, STRINGS, 0, 22);

        StringBuilder buffer = new StringBuilder();
        // Entries 26 to 29 are appended, each followed by a separator. Entry 30 closes the string
        // without a trailing separator.
        for(int index = 26; index < 30; ++index) {
            buffer = buffer.append(StringUtil.normalize(decoded[index], StringUtil.UPPER)).append("");
        }
        VALID_SERVER_ADMIN_COMPONENTS = buffer.append(StringUtil.normalize(decoded[30], StringUtil.UPPER)).toString();

        buffer = new StringBuilder();
        // Same join for the portal names: entries 31 and 32 with separators, then entry 33 last.
        for(int index = 31; index < 33; ++index) {
            buffer = buffer.append(StringUtil.normalize(decoded[index], StringUtil.UPPER)).append("");
        }
        VALID_PORTAL_ADMIN_COMPONENTS = buffer.append(StringUtil.normalize(decoded[33], StringUtil.UPPER)).toString();
    }
}
