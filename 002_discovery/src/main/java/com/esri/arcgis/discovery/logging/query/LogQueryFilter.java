package com.esri.arcgis.discovery.logging.query;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.impl.LogMessage;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.arcgis.discovery.util.StringUtil;

import java.util.Set;
import java.util.TreeSet;

public class LogQueryFilter extends JSONObject {

    private final static String serverKey;
    private final static String componentKey;
    private final static String portalKey;
    public static final String CODES_KEY = "codes";
    public static final String PIDS_KEY = "processIds";
    public static final String REQUEST_IDS_KEY = "requestIds";
    public static final String USERS_KEY = "users";
    private final static String adminKey;
    public static final String VALID_SERVER_ADMIN_COMPONENTS;
    public static final String VALID_PORTAL_ADMIN_COMPONENTS;
    private Set<String> machineNames;
    private Set<String> componentNames;
    private Set<String> serviceNames;
    private Set<String> adminComponents;
    private Set<Integer> codes;
    private Set<Integer> processIds;
    private Set<String> requestIds;
    private Set<String> users;
    private LogQueryType type;
    private static final String[] decodeTable;
    private static final String[] decodeCache;
    static {
        String[] table = new String[25]; java.util.Arrays.fill(table, "");
        int index = 0;
        String data = "";
        int length = data.length();
        char partLength = '\u0005';
        int position = -1;
        int key = 73;
        boolean lastPart = false;
        while (length > 0) {
            char[] chars = data.substring(++position, position + partLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0: mask = 7; break;
                    case 1: mask = 105; break;
                    case 2: mask = 15; break;
                    case 3: mask = 11; break;
                    case 4: mask = 118; break;
                    case 5: mask = 119; break;
                    default: mask = 9; break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            table[index++] = new String(chars).intern();
            if ((position += partLength) < length) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // second block of packed strings, read with its own key
            data = "";
            length = data.length();
            partLength = '\b';
            position = -1;
            key = 5;
            lastPart = true;
        }
        decodeTable = table;
        decodeCache = new String[decodeTable.length];
        serverKey = decodeString(-17350, 2895);
        componentKey = decodeString(-17351, 18278);
        adminKey = decodeString(-17355, -31828);
        portalKey = decodeString(-17370, 2125);
        VALID_SERVER_ADMIN_COMPONENTS = 
                StringUtil.normalize(decodeString(-17365, -5040), StringUtil.UPPER)+""+
                StringUtil.normalize(decodeString(-17348, 28702), StringUtil.UPPER)+""+
                StringUtil.normalize(decodeString(-17376, 11089), StringUtil.UPPER)+""+
                StringUtil.normalize(decodeString(-17367, 7511), StringUtil.UPPER)+""+
                StringUtil.normalize(decodeString(-17345, -22396), StringUtil.UPPER);
        VALID_PORTAL_ADMIN_COMPONENTS = StringUtil.normalize(decodeString(-17375, 28910), StringUtil.UPPER)+""+
                StringUtil.normalize(decodeString(-17364, -4451), StringUtil.UPPER)+""+
                StringUtil.normalize(decodeString(-17373, 17029), StringUtil.UPPER);
    }
    public LogQueryFilter(String serverLog, LogQueryType type) {
        super(serverLog!=null?serverLog:decodeString(-17374, -5948));
        this.type = type;
        getCodes();
    }

    public boolean doesMessagePass(LogMessage m) {
        String msgComponent = m.getSource();
        switch (type){
            case SERVER:
                if(! isServerComponentAllowed(msgComponent) && ! isAdminComponentAllowed(msgComponent)) return false;
                if(! isCodeAllowed(m.getCode())) return false;
                if(! isProcessAllowed(m.getProcess())) return false;
                if(! isRequestIdAllowed(m.getRequestID())) return false;
                break;
            case PORTAL:
                if(! isAdminComponentAllowed(msgComponent)) return false;
                if(! isCodeAllowed(m.getCode())) return false;
                if(! isUserAllowed(m.getUser())) return false;
                break;
            default:
                return false;
        }
        return true;
    }

    private boolean isCodeAllowed(long msgCode) {
        Set<Integer> allowedCodes = getCodes();
        if(!allowedCodes.isEmpty() && ! allowedCodes.contains((int) msgCode)){
            return false;
        }
        return true;
    }

    private boolean isProcessAllowed(String msgProcess) {
        if(processIds == null){
            processIds = parseIntSet(decodeString(-17362, 28555));
        }
        if(processIds.isEmpty()){
            return true;
        }
        try{
            int processid = Integer.parseInt(msgProcess);
            return processIds.contains(processid);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private boolean isRequestIdAllowed(String msgRequestId) {
        if(requestIds == null){
            requestIds = parseStringSet(decodeString(-17371, 18247));
        }
        if(requestIds.isEmpty()) return true;
        return requestIds.contains(msgRequestId);
    }

    private boolean isUserAllowed(String msgUser){
        if(users == null){
            users = parseStringSet(decodeString(-17369, 11016));
        }
        if(users.isEmpty()) return true;
        try{
            return users.contains(msgUser);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isServerComponentAllowed(String msgComponent) {
        boolean breakEarly = LogQuery.breakEarly();
        if (! getComponentNames().contains(decodeString(-17349, -11798))) {
            return false;
        }
        if (getServiceNames().isEmpty()) {
            if(type == LogQueryType.SERVER && 
                    VALID_SERVER_ADMIN_COMPONENTS.contains(StringUtil.normalize(msgComponent, StringUtil.UPPER))){
                return false;
            }
            if(type == LogQueryType.PORTAL &&
                    VALID_PORTAL_ADMIN_COMPONENTS.contains(StringUtil.normalize(msgComponent, StringUtil.UPPER))){
                return false;
            }
            return true;
        }
        if (getServiceNames().contains(msgComponent)) {
            return true;
        } else {
            String[] fullMsgComponent = ServiceNameBuilder.splitClassicFQServiceName(msgComponent);
            boolean foundMatch = false;
            for (String allowedComponent : getServiceNames()) {
                String[] fullAllowedComponent = ServiceNameBuilder.splitClassicFQServiceName(allowedComponent);
                boolean folderNameMatch = (fullMsgComponent[0] == null && fullAllowedComponent[0] == null) ||
                        (fullAllowedComponent[0] != null && fullAllowedComponent[0].equalsIgnoreCase(fullMsgComponent[0]));
                boolean serviceNameMatch = (fullMsgComponent[1] == null && fullAllowedComponent[1] == null) ||
                        (fullAllowedComponent[1] != null && fullAllowedComponent[1].equalsIgnoreCase(fullMsgComponent[1]));
                if (folderNameMatch && serviceNameMatch) {
                    foundMatch = true;
                    break;
                }
                if(breakEarly) break;
            }
            if (! foundMatch) {
                return false;
            }
        }
        return true;
    }
    
    private boolean isAdminComponentAllowed(String msgComponent) {
        switch (type){
        case SERVER:
            if(!getComponentNames().contains(decodeString(-17372, 21057))) return false;
            if(getAdminComponents().isEmpty()) {
                return VALID_SERVER_ADMIN_COMPONENTS.contains(StringUtil.normalize(msgComponent, StringUtil.UPPER));
            }
            return (getAdminComponents().contains(StringUtil.normalize(msgComponent, StringUtil.UPPER))) ? true : false;
            
        case PORTAL:
            if(!getComponentNames().contains(decodeString(-17352, -24294))) return false;
            if(getAdminComponents().isEmpty()) {
                return VALID_PORTAL_ADMIN_COMPONENTS.contains(StringUtil.normalize(msgComponent, StringUtil.UPPER));
            }
            return (getAdminComponents().contains(StringUtil.normalize(msgComponent, StringUtil.UPPER))) ? true : false;
    
        default:
            return false;
        }

    }

    public Set<String> getMachineNames() {
        if (machineNames == null) {
            machineNames = parseStringSet(decodeString(-17347, -13645));
        }
        return machineNames;
    }

    public Set<Integer> getCodes() {
        boolean keepLooping = LogQuery.keepLooping();
        if (codes == null) {
            codes = new TreeSet<>();
            JSONArray codesArray = this.optJSONArray(decodeString(-17363, -10469));
            if (codesArray != null) {
                for (int i = 0; i < codesArray.length(); i++) {
                    int code = codesArray.optInt(i, -1);
                    if (code != -1) {
                        codes.add(code);
                        if (keepLooping) continue;
                    }
                    // not a single code: read the entry as a range
                    addCodeRange(codesArray.optString(i), codes);
                    if(!keepLooping) break;
                }
            }
            if (codes.isEmpty()) {
                addCodeRange(this.optString(decodeString(-17363, -10469)), codes );
            }
        }
        return codes;
    }

    private void addCodeRange(String range, Set<Integer> target){
        boolean keepLooping = LogQuery.keepLooping();

        if(range == null) return;
        String[] rang = range.split("");
        if(rang.length == 2){
            try {
                int lowCode = Integer.valueOf(rang[0]);
                int highCode = Integer.valueOf(rang[1]);
                if(highCode < lowCode) throw new RuntimeException(CommonLogCode.RANGE_INVAILD.params(decodeString(-17361, -14229)).message());
                for(int i = lowCode; i <= highCode; i++) {
                    target.add(i);
                    if(!keepLooping) break;
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    public Set<String> getServiceNames() {
        if (serviceNames == null) {
            serviceNames = parseStringSet(decodeString(-17349, -11798));
        }
        return serviceNames;
    }

    public Set<String> getComponentNames() {
        boolean keepLooping = LogQuery.keepLooping();
        if (componentNames == null) {
            componentNames = new TreeSet<>();
            if (type == LogQueryType.PORTAL) {
                if (opt(decodeString(-17346, 11737)) != null) {
                    componentNames.add(decodeString(-17346, 11737));
                }
            }
            boolean adminListed = false;
            if (opt(decodeString(-17366, -2687)) != null) {
                componentNames.add(decodeString(-17366, -2687));
                adminListed = keepLooping;
            }
            if (!adminListed && opt(decodeString(-17368, -29061)) == null) {
                componentNames.add(decodeString(-17366, -2687));
                componentNames.add(decodeString(-17349, -11798));
            }
            if (opt(decodeString(-17349, -11798)) != null) {
                Set<String> temp = getServiceNames();
                componentNames.add(decodeString(-17349, -11798));
                componentNames.addAll(temp);
            }
        }
        return componentNames;
    }

    public Set<String> getAdminComponents(){
        boolean breakEarly = LogQuery.breakEarly();

        switch (type) {
        case SERVER:
            if(adminComponents == null) {
                adminComponents = new TreeSet<String>();
                Set<String> tempAdminComponentSet = parseStringSet(decodeString(-17366, -2687));
                for(String component : tempAdminComponentSet) {
                    if(VALID_SERVER_ADMIN_COMPONENTS.contains(StringUtil.normalize(component, StringUtil.UPPER))) {
                        adminComponents.add(StringUtil.normalize(component, StringUtil.UPPER));
                    }
                    if(breakEarly) break;
                }
            }
    
        case PORTAL:
            if(adminComponents == null) {
                adminComponents = new TreeSet<String>();
                Set<String> tempComponentSet = parseStringSet(decodeString(-17346, 11737));
                for(String component : tempComponentSet) {
                    if(VALID_PORTAL_ADMIN_COMPONENTS.contains(StringUtil.normalize(component, StringUtil.UPPER))) {
                        adminComponents.add(StringUtil.normalize(component, StringUtil.UPPER));
                    }
                    if(breakEarly) break;
                }
            }
        }
        return adminComponents;
    }

    private Set<Integer> parseIntSet(String key) {
        boolean keepLooping = LogQuery.keepLooping();
        JSONArray arr = this.optJSONArray(key);
        Set<Integer> set = new TreeSet<Integer>();
        if (arr == null)
            return set;
        for (int i = 0; i < arr.length(); i++) {
            int val = arr.optInt(i, -1);
            if(val != -1) set.add(val);
            if(!keepLooping) break;
        }
        return set;
    }

    private Set<String> parseStringSet(String key) {
        boolean breakEarly = LogQuery.breakEarly();

        JSONArray arr = this.optJSONArray(key);
        Set<String> set = new TreeSet<String>();
        if (arr == null)
            return set;
        for (int i = 0; i < arr.length(); i++) {
            String val = arr.optString(i).trim();
            if(!val.isEmpty()) set.add(val);
            if(breakEarly) break;
        }
        return set;
    }
    
    // decodes the packed string picked by id once and caches it
    private static String decodeString(int id, int seed){
        int j = (id^0x0000bc2d)&0xffff;
        if(decodeCache[j]==null){
            char[] chars=decodeTable[j].toCharArray();
            int k;
            switch (chars.length == 0 ? 0 : chars[0]&0xff){
                case  0: k=197;break;
                case  1: k=42;break;
                case  2: k=233;break;
                case  3: k=231;break;
                case  4: k=144;break;
                case  5: k=48;break;
                case  6: k=93;break;
                case  7: k=248;break;
                case  8: k=192;break;
                case  9: k=186;break;
                case 10: k=168;break;
                case 11: k=177;break;
                case 12: k=79;break;
                case 13: k=150;break;
                case 14: k=145;break;
                case 15: k=57;break;
                case 16: k=216;break;
                case 17: k=53;break;
                case 18: k=108;break;
                case 19: k=78;break;
                case 20: k=102;break;
                case 21: k=187;break;
                case 22: k=73;break;
                case 23: k=252;break;
                case 24: k=8;break;
                case 25: k=165;break;
                case 26: k=18;break;
                case 27: k=217;break;
                case 28: k=84;break;
                case 29: k=228;break;
                case 30: k=63;break;
                case 31: k=118;break;
                case 32: k=109;break;
                case 33: k=92;break;
                case 34: k=207;break;
                case 35: k=154;break;
                case 36: k=30;break;
                case 37: k=41;break;
                case 38: k=164;break;
                case 39: k=33;break;
                case 40: k=174;break;
                case 41: k=212;break;
                case 42: k=241;break;
                case 43: k=50;break;
                case 44: k=204;break;
                case 45: k=119;break;
                case 46: k=239;break;
                case 47: k=66;break;
                case 48: k=23;break;
                case 49: k=36;break;
                case 50: k=156;break;
                case 51: k=190;break;
                case 52: k=247;break;
                case 53: k=151;break;
                case 54: k=60;break;
                case 55: k=100;break;
                case 56: k=235;break;
                case 57: k=86;break;
                case 58: k=206;break;
                case 59: k=65;break;
                case 60: k=117;break;
                case 61: k=21;break;
                case 62: k=91;break;
                case 63: k=250;break;
                case 64: k=155;break;
                case 65: k=242;break;
                case 66: k=159;break;
                case 67: k=219;break;
                case 68: k=202;break;
                case 69: k=227;break;
                case 70: k=240;break;
                case 71: k=198;break;
                case 72: k=180;break;
                case 73: k=244;break;
                case 74: k=110;break;
                case 75: k=97;break;
                case 76: k=139;break;
                case 77: k=153;break;
                case 78: k=58;break;
                case 79: k=115;break;
                case 80: k=107;break;
                case 81: k=77;break;
                case 82: k=249;break;
                case 83: k=211;break;
                case 84: k=178;break;
                case 85: k=116;break;
                case 86: k=35;break;
                case 87: k=199;break;
                case 88: k=7;break;
                case 89: k=31;break;
                case 90: k=26;break;
                case 91: k=90;break;
                case 92: k=95;break;
                case 93: k=98;break;
                case 94: k=193;break;
                case 95: k=191;break;
                case 96: k=47;break;
                case 97: k=160;break;
                case 98: k=138;break;
                case 99: k=221;break;
                case 100: k=122;break;
                case 101: k=171;break;
                case 102: k=182;break;
                case 103: k=189;break;
                case 104: k=208;break;
                case 105: k=245;break;
                case 106: k=140;break;
                case 107: k=44;break;
                case 108: k=179;break;
                case 109: k=51;break;
                case 110: k=226;break;
                case 111: k=238;break;
                case 112: k=46;break;
                case 113: k=146;break;
                case 114: k=40;break;
                case 115: k=125;break;
                case 116: k=170;break;
                case 117: k=88;break;
                case 118: k=11;break;
                case 119: k=172;break;
                case 120: k=96;break;
                case 121: k=61;break;
                case 122: k=22;break;
                case 123: k=120;break;
                case 124: k=12;break;
                case 125: k=255;break;
                case 126: k=5;break;
                case 127: k=112;break;
                case 128: k=25;break;
                case 129: k=82;break;
                case 130: k=200;break;
                case 131: k=223;break;
                case 132: k=220;break;
                case 133: k=141;break;
                case 134: k=34;break;
                case 135: k=124;break;
                case 136: k=104;break;
                case 137: k=10;break;
                case 138: k=142;break;
                case 139: k=81;break;
                case 140: k=74;break;
                case 141: k=251;break;
                case 142: k=56;break;
                case 143: k=38;break;
                case 144: k=225;break;
                case 145: k=13;break;
                case 146: k=80;break;
                case 147: k=89;break;
                case 148: k=111;break;
                case 149: k=184;break;
                case 150: k=166;break;
                case 151: k=254;break;
                case 152: k=6;break;
                case 153: k=99;break;
                case 154: k=253;break;
                case 155: k=37;break;
                case 156: k=246;break;
                case 157: k=213;break;
                case 158: k=121;break;
                case 159: k=128;break;
                case 160: k=167;break;
                case 161: k=137;break;
                case 162: k=176;break;
                case 163: k=161;break;
                case 164: k=234;break;
                case 165: k=55;break;
                case 166: k=185;break;
                case 167: k=218;break;
                case 168: k=4;break;
                case 169: k=243;break;
                case 170: k=39;break;
                case 171: k=222;break;
                case 172: k=229;break;
                case 173: k=188;break;
                case 174: k=173;break;
                case 175: k=9;break;
                case 176: k=28;break;
                case 177: k=214;break;
                case 178: k=105;break;
                case 179: k=16;break;
                case 180: k=157;break;
                case 181: k=149;break;
                case 182: k=148;break;
                case 183: k=130;break;
                case 184: k=136;break;
                case 185: k=103;break;
                case 186: k=127;break;
                case 187: k=131;break;
                case 188: k=29;break;
                case 189: k=83;break;
                case 190: k=129;break;
                case 191: k=143;break;
                case 192: k=76;break;
                case 193: k=201;break;
                case 194: k=1;break;
                case 195: k=205;break;
                case 196: k=163;break;
                case 197: k=135;break;
                case 198: k=237;break;
                case 199: k=52;break;
                case 200: k=224;break;
                case 201: k=196;break;
                case 202: k=64;break;
                case 203: k=24;break;
                case 204: k=183;break;
                case 205: k=17;break;
                case 206: k=203;break;
                case 207: k=75;break;
                case 208: k=68;break;
                case 209: k=72;break;
                case 210: k=3;break;
                case 211: k=209;break;
                case 212: k=230;break;
                case 213: k=106;break;
                case 214: k=15;break;
                case 215: k=126;break;
                case 216: k=45;break;
                case 217: k=2;break;
                case 218: k=162;break;
                case 219: k=27;break;
                case 220: k=210;break;
                case 221: k=71;break;
                case 222: k=133;break;
                case 223: k=59;break;
                case 224: k=152;break;
                case 225: k=94;break;
                case 226: k=236;break;
                case 227: k=14;break;
                case 228: k=70;break;
                case 229: k=62;break;
                case 230: k=43;break;
                case 231: k=134;break;
                case 232: k=195;break;
                case 233: k=181;break;
                case 234: k=113;break;
                case 235: k=158;break;
                case 236: k=169;break;
                case 237: k=49;break;
                case 238: k=147;break;
                case 239: k=20;break;
                case 240: k=175;break;
                case 241: k=123;break;
                case 242: k=215;break;
                case 243: k=232;break;
                case 244: k=85;break;
                case 245: k=54;break;
                case 246: k=0;break;
                case 247: k=114;break;
                case 248: k=194;break;
                case 249: k=19;break;
                case 250: k=32;break;
                case 251: k=101;break;
                case 252: k=87;break;
                case 253: k=67;break;
                case 254: k=132;break;
                default: k=69;
            }
            int evenKey = (seed & 0xff) - k;
            if (evenKey < 0) evenKey += 256;
            int oddKey = ((seed & 0xffff) >>> 8) - k;
            if (oddKey < 0) oddKey += 256;
            for(int z=0;z<chars.length;z++){
                if (z % 2 == 0) {
                    chars[z] = (char) (chars[z] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[z]) & 0xff;
                } else {
                    chars[z] = (char) (chars[z] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[z]) & 0xff;
                }
            }
            decodeCache[j]=
                    new String(chars)
                    .intern();
        }
        return decodeCache[j];
    }
}
