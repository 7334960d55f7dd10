package com.esri.gw.async.processors;

import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobProcessor;
import com.esri.gw.async.messages.EsriIdSyncMessage;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.community.dp.DpStatus;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWBool;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAccess;
import com.esri.gw.data.GWUserProvider;
import com.esri.gw.data.GWUserType;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.logging.ThreadContext;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.LocaleResolver;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This job processor applies Esri ID synchronization messages to the
 * matching local user accounts.
 */
public class EsriIdSyncProcessor implements JobProcessor{
    
    private final static Log log;
    private GWCommunity community;
    private GWDatabase database;
    private GWContent content;

    // Encoded string table and the cache of decoded strings.
    private static final String[] encryptedStrings;
    private static final String[] decodedStrings;

    // Decodes the string table used by decode(int, int).
    static {
        String[] decoded = new String[33];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '-';
        int position = -1;
        int key = 50;
        boolean secondBlock = false;
        while (true) {
            String chunk = data.substring(++position, Math.min(position + chunkLength, dataLength));
            char[] chars = chunk.toCharArray();
            int index = 0;
            while (index < chars.length) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 33;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 47;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 117;
            secondBlock = true;
        }
        encryptedStrings = decoded;
        decodedStrings = new String[33];
        log = LogFactory.getLog(EsriIdSyncProcessor.class);
    }

    
    /**
     * Handles user synchronize message processing.
     *
     * EsriIdSyncMessage.Type.create_user is only logged.
     *
     * EsriIdSyncMessage.Type.update_user updates the pre-existing user account
     * that has the same username as the provided value.
     *
     * EsriIdSyncMessage.Type.delete_user either converts the pre-existing user
     * account to an ArcGIS only account or deletes it.
     * 
     * EsriIdSyncMessage.Type.reset_user resets the password of the pre-existing
     * user account by email.
     * 
     * EsriIdSyncMessage.Type.hard_delete_user is only logged.
     *
     * @param message payload.
     */
    @Override
    public void execute(JobMessage message) {
         try {
            EsriIdSyncMessage esriIdSyncMessage = EsriIdSyncMessage.fromJobMessage(message);
            ThreadContext.put(decode(-3326, -3155), decode(-3287, 12047));
            ThreadContext.put(decode(-3305, 23324), decode(-3307, 31965));
            ThreadContext.put(decode(-3312, 26532), GWUtil.getUniqueId());
            ThreadContext.put(decode(-3306, -16047), decode(-3310, 7567));
            ThreadContext.put(decode(-3322, -12696), "");
            switch (esriIdSyncMessage.getSyncType()) {
               case create_user: {
                  log.warn(decode(-3300, 17147) + esriIdSyncMessage.getUsername());
                  break;
               }
               
               case update_user: {
                  log.info(decode(-3313, 27894) + esriIdSyncMessage.getUsername());
                  GWUser esriUser = community.getUser(esriIdSyncMessage.getUsername());
                  if (null != esriUser) {
                     GWUser userUpdate = new GWUser();
                     userUpdate.setUsername(esriUser.getUsername()).setAccess(esriUser.getAccess()).setDisabled(esriUser.isDisabled()).setAccountAdminDisabled(esriUser.isAccountAdminDisabled()).setCustomerServiceDisabled(esriUser.isCustomerServiceDisabled());
                     userUpdate.setUsername(esriIdSyncMessage.getUsername());
                     boolean doUpdateUser = false;
                     if (esriUser.getUserType()== GWUserType.both) {
                        if (!GWUtil.isEmpty(esriIdSyncMessage.getFullname())) {
                           userUpdate.setFullName(esriIdSyncMessage.getFullname());
                           doUpdateUser = true;
                        }
                        if (!GWUtil.isEmpty(esriIdSyncMessage.getFirstname())) {
                           userUpdate.setFirstName(esriIdSyncMessage.getFirstname());
                           doUpdateUser = true;
                        }
                        if (!GWUtil.isEmpty(esriIdSyncMessage.getLastname())) {
                           userUpdate.setLastName(esriIdSyncMessage.getLastname());
                           doUpdateUser = true;
                        }
                        // Build the full name from first and last name when no full name is given.
                        if (GWUtil.isEmpty(esriIdSyncMessage.getFullname()) && (!GWUtil.isEmpty(esriIdSyncMessage.getFirstname()) && !GWUtil.isEmpty(esriIdSyncMessage.getLastname()))) {
                           String fullname = "";
                           if (!GWUtil.isEmpty(esriIdSyncMessage.getFirstname())) {
                              fullname = fullname + esriIdSyncMessage.getFirstname();
                           }
                           if (!GWUtil.isEmpty(esriIdSyncMessage.getLastname())) {
                              fullname += ' ';
                              fullname += esriIdSyncMessage.getLastname();
                           }
                           userUpdate.setFullName(fullname);
                           doUpdateUser = true;
                        }
                        if (!GWUtil.isEmpty(esriIdSyncMessage.getEmail()) && (esriUser.getAccountId() == null && !esriIdSyncMessage.getEmail().equalsIgnoreCase(esriUser.getEmail()))) {
                           userUpdate.setEmail(esriIdSyncMessage.getEmail());
                           doUpdateUser = true;
                        }
                        
                        String culture = null;
                        if (null != esriIdSyncMessage.getCulture()) {
                           culture = LocaleResolver.fixCulture(esriIdSyncMessage.getCulture());
                           if (null != culture) {
                              userUpdate.setCulture(culture);
                              doUpdateUser = true;
                           }
                        }
                        
                        GWUserProvider provider = GWUserProvider.fromString(esriIdSyncMessage.getProvider());
                        if (provider == GWUserProvider.FORGOTTEN) { 
                           if (GWUtil.isEmpty(esriUser.getAccountId())) {
                              log.info(decode(-3301, -8949) + esriUser.getUsername() + decode(-3303, 22584));
                              boolean contentDeleted = deleteUserData(esriUser.getUsername());
                              if (contentDeleted) {
                                 userUpdate.setProvider(GWUserProvider.FORGOTTEN.toString());
                                 userUpdate.setAccess(GWUserAccess.Private);
                                 doUpdateUser = true;
                              } else {
                                 log.info(decode(-3297, -354) + esriUser.getUsername() + decode(-3308, 4407));
                              }
                           } else {
                              log.info(decode(-3299, 16306) + esriUser.getUsername() + decode(-3309, 14084));
                           }
                        }
                     }
                     if (null != esriIdSyncMessage.getDpDate()) {
                        userUpdate.setDeniedPartyDate(esriIdSyncMessage.getDpDate());
                        doUpdateUser = true;
                     }
                     if (null != esriIdSyncMessage.isCsBlocked()) {
                        userUpdate.setCustomerServiceDisabled(esriIdSyncMessage.isCsBlocked());
                        doUpdateUser = true;
                        if (esriIdSyncMessage.isCsBlocked()) {
                           community.invalidateUserSessions(userUpdate.getUsername());
                        }
                     }

                     if (doUpdateUser) {
                        community.updateUser(userUpdate, false);
                     }
                     if (null != esriIdSyncMessage.getDpStatus()) {
                        userUpdate.setDeniedPartyStatus(esriIdSyncMessage.getDpStatus());
                        // Invalidate sessions only when the user newly becomes suspect or denied.
                        if ((esriUser.getDeniedPartyStatus() !=  DpStatus.Suspect && esriUser.getDeniedPartyStatus() !=  DpStatus.Denied) && (userUpdate.getDeniedPartyStatus() ==  DpStatus.Suspect || userUpdate.getDeniedPartyStatus() ==  DpStatus.Denied)) {
                           community.invalidateUserSessions(userUpdate.getUsername());
                        }
                        community.updateUserDpStatus(userUpdate, esriIdSyncMessage.getDpStatus(), esriIdSyncMessage.getDpDate());
                     }
                  } else {
                     log.warn(decode(-3321, 29808));
                  }
                  break;
               }              
               
               case delete_user: {
                  log.info(decode(-3325, 16828) + esriIdSyncMessage.getUsername());
                  GWUser esriUser = community.getUser(esriIdSyncMessage.getUsername());
                  if (null != esriUser) {
                     if (esriUser.getUserType()== GWUserType.both && esriUser.getAccountId() != null) {
                        esriUser.setUserType(GWUserType.arcgisonly);
                        community.updateUser(esriUser, false);
                     } else if (esriUser.getUserType()== GWUserType.both) {
                        community.deleteUser(esriUser.getUsername(), false);
                     } else {
                        log.warn(decode(-3320, -15931));
                     }                     
                  }
                  break;
               }
               
               case reset_user: {
                  log.info(decode(-3315, -29006) + esriIdSyncMessage.getUsername());
                  GWUser esriUser = community.getUser(esriIdSyncMessage.getUsername());
                  if (null != esriUser) {
                     if (esriUser.getUserType()== GWUserType.both && null == esriUser.getAccountId() && decode(-3311, 25747).equalsIgnoreCase(esriUser.getProvider())) {
                        community.resetPasswordByEmail(esriUser, null, null);
                     } else {
                        log.warn(decode(-3327, 21581));
                     }
                  }
                  break;
               }

               case hard_delete_user:{
                  log.warn(decode(-3302, -11214) + esriIdSyncMessage.getUsername());
                  break;
               }
               default: {
                  break;
               }
            }
         } catch(Exception ex){
             log.error(decode(-3314, -2797), ex);
         } finally {
            ThreadContext.clearMap();
         }
    }
    
    /**
     * Delete username's content.
     *
     * @param username username
     * @return true if the user's data was deleted, false if deleting any portion of the data failed
     */
    private boolean deleteUserData(String username) {
        boolean contentDeleted = true;
        try {
           log.info(decode(-3328, 30314) + username);
           log.info(decode(-3317, 4238) + username);
           List<GWItem> items = database.getAllUserContent(username);
           for (GWItem item : items) {
              GWItem nspItem = content.getItem(item.getId());
              if (nspItem != null) {
                 log.info(decode(-3318, -9502) + item.getId());
                 content.unprotectItem(item);
                 item.setProtected(false);
                 content.deleteItem(username, item);
              }
           }
           log.info(decode(-3298, -9972) + username);
           List<GWGroup> groups = database.getUserGroups(username);
           List<String> usernames = Arrays.asList(username);
           if (!GWUtil.isEmptyCollection(groups)) {
              for (GWGroup group : groups) {
                 if (username.equals(group.getOwner())) {
                    log.info(decode(-3323, -19362) + group.getGroupId());
                    community.unprotectGroup(group);
                    group.setProtectedGrp(GWBool.FALSE);
                    community.deleteGroup(group);
                 } else {
                    log.info(decode(-3324, -31780) + group.getGroupId());
                    // Remove the user from the group.
                    community.removeUsers(group, usernames);
                 }
              }
           }
           log.info(decode(-3316, -2468) + username);
           database.updateUserLinkId(username, null);
           log.info(decode(-3319, -18525) + username);
       } catch (Exception e) {
           log.warn(decode(-3304, -29910) + username, e);
           contentDeleted = false;
       }
       return contentDeleted;
   }

    /**
     * Set the community backend implementation. 
     * 
     * @param community  community 
     */
    public void setCommunity(GWCommunity community) {
        this.community = community;
    }

    /**
     * Set the database implementation. 
     * @param database database
     */
    public void setDatabase(GWDatabase database) {
        this.database = database;
    }

    /**
     * Set the content implementation. 
     * @param content content
     */
    public void setContent(GWContent content) {
        this.content = content;
    }

    // Decodes and caches an entry of the string table.
    private static String decode(int id, int seed) {
        int index = (id ^ 0xfffff309) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = (encryptedStrings[index] == null ? "" : encryptedStrings[index]).toCharArray();
            if (chars.length == 0) {
                return "";
            }
            int mask;
            switch (chars[0] & 0xff) {
                case 0: mask = 219; break; case 1: mask = 174; break; case 2: mask = 38; break; case 3: mask = 249; break;
                case 4: mask = 23; break; case 5: mask = 102; break; case 6: mask = 139; break; case 7: mask = 221; break;
                case 8: mask = 7; break; case 9: mask = 69; break; case 10: mask = 161; break; case 11: mask = 55; break;
                case 12: mask = 166; break; case 13: mask = 37; break; case 14: mask = 110; break; case 15: mask = 9; break;
                case 16: mask = 118; break; case 17: mask = 31; break; case 18: mask = 114; break; case 19: mask = 187; break;
                case 20: mask = 41; break; case 21: mask = 156; break; case 22: mask = 235; break; case 23: mask = 143; break;
                case 24: mask = 22; break; case 25: mask = 202; break; case 26: mask = 6; break; case 27: mask = 216; break;
                case 28: mask = 238; break; case 29: mask = 215; break; case 30: mask = 248; break; case 31: mask = 4; break;
                case 32: mask = 165; break; case 33: mask = 205; break; case 34: mask = 79; break; case 35: mask = 125; break;
                case 36: mask = 192; break; case 37: mask = 52; break; case 38: mask = 70; break; case 39: mask = 66; break;
                case 40: mask = 112; break; case 41: mask = 193; break; case 42: mask = 42; break; case 43: mask = 169; break;
                case 44: mask = 242; break; case 45: mask = 191; break; case 46: mask = 75; break; case 47: mask = 40; break;
                case 48: mask = 170; break; case 49: mask = 211; break; case 50: mask = 71; break; case 51: mask = 157; break;
                case 52: mask = 251; break; case 53: mask = 201; break; case 54: mask = 111; break; case 55: mask = 234; break;
                case 56: mask = 180; break; case 57: mask = 1; break; case 58: mask = 95; break; case 59: mask = 33; break;
                case 60: mask = 212; break; case 61: mask = 246; break; case 62: mask = 228; break; case 63: mask = 93; break;
                case 64: mask = 91; break; case 65: mask = 130; break; case 66: mask = 250; break; case 67: mask = 206; break;
                case 68: mask = 196; break; case 69: mask = 45; break; case 70: mask = 226; break; case 71: mask = 2; break;
                case 72: mask = 194; break; case 73: mask = 88; break; case 74: mask = 28; break; case 75: mask = 24; break;
                case 76: mask = 152; break; case 77: mask = 126; break; case 78: mask = 49; break; case 79: mask = 123; break;
                case 80: mask = 21; break; case 81: mask = 82; break; case 82: mask = 236; break; case 83: mask = 247; break;
                case 84: mask = 255; break; case 85: mask = 14; break; case 86: mask = 74; break; case 87: mask = 184; break;
                case 88: mask = 101; break; case 89: mask = 63; break; case 90: mask = 72; break; case 91: mask = 208; break;
                case 92: mask = 116; break; case 93: mask = 99; break; case 94: mask = 58; break; case 95: mask = 253; break;
                case 96: mask = 90; break; case 97: mask = 172; break; case 98: mask = 73; break; case 99: mask = 117; break;
                case 100: mask = 54; break; case 101: mask = 3; break; case 102: mask = 50; break; case 103: mask = 15; break;
                case 104: mask = 84; break; case 105: mask = 65; break; case 106: mask = 131; break; case 107: mask = 18; break;
                case 108: mask = 203; break; case 109: mask = 57; break; case 110: mask = 176; break; case 111: mask = 105; break;
                case 112: mask = 16; break; case 113: mask = 186; break; case 114: mask = 108; break; case 115: mask = 68; break;
                case 116: mask = 218; break; case 117: mask = 243; break; case 118: mask = 113; break; case 119: mask = 27; break;
                case 120: mask = 107; break; case 121: mask = 48; break; case 122: mask = 92; break; case 123: mask = 78; break;
                case 124: mask = 132; break; case 125: mask = 153; break; case 126: mask = 229; break; case 127: mask = 20; break;
                case 128: mask = 135; break; case 129: mask = 104; break; case 130: mask = 12; break; case 131: mask = 39; break;
                case 132: mask = 144; break; case 133: mask = 35; break; case 134: mask = 148; break; case 135: mask = 53; break;
                case 136: mask = 223; break; case 137: mask = 155; break; case 138: mask = 96; break; case 139: mask = 138; break;
                case 140: mask = 8; break; case 141: mask = 76; break; case 142: mask = 97; break; case 143: mask = 254; break;
                case 144: mask = 142; break; case 145: mask = 19; break; case 146: mask = 198; break; case 147: mask = 168; break;
                case 148: mask = 237; break; case 149: mask = 175; break; case 150: mask = 17; break; case 151: mask = 158; break;
                case 152: mask = 61; break; case 153: mask = 145; break; case 154: mask = 129; break; case 155: mask = 46; break;
                case 156: mask = 225; break; case 157: mask = 230; break; case 158: mask = 204; break; case 159: mask = 162; break;
                case 160: mask = 122; break; case 161: mask = 241; break; case 162: mask = 127; break; case 163: mask = 214; break;
                case 164: mask = 159; break; case 165: mask = 137; break; case 166: mask = 60; break; case 167: mask = 120; break;
                case 168: mask = 199; break; case 169: mask = 0; break; case 170: mask = 185; break; case 171: mask = 188; break;
                case 172: mask = 164; break; case 173: mask = 62; break; case 174: mask = 83; break; case 175: mask = 115; break;
                case 176: mask = 134; break; case 177: mask = 81; break; case 178: mask = 94; break; case 179: mask = 43; break;
                case 180: mask = 171; break; case 181: mask = 179; break; case 182: mask = 141; break; case 183: mask = 149; break;
                case 184: mask = 160; break; case 185: mask = 121; break; case 186: mask = 197; break; case 187: mask = 151; break;
                case 188: mask = 177; break; case 189: mask = 103; break; case 190: mask = 163; break; case 191: mask = 227; break;
                case 192: mask = 47; break; case 193: mask = 146; break; case 194: mask = 220; break; case 195: mask = 190; break;
                case 196: mask = 77; break; case 197: mask = 89; break; case 198: mask = 98; break; case 199: mask = 233; break;
                case 200: mask = 245; break; case 201: mask = 213; break; case 202: mask = 189; break; case 203: mask = 51; break;
                case 204: mask = 119; break; case 205: mask = 44; break; case 206: mask = 29; break; case 207: mask = 200; break;
                case 208: mask = 183; break; case 209: mask = 209; break; case 210: mask = 13; break; case 211: mask = 181; break;
                case 212: mask = 100; break; case 213: mask = 178; break; case 214: mask = 124; break; case 215: mask = 232; break;
                case 216: mask = 25; break; case 217: mask = 26; break; case 218: mask = 5; break; case 219: mask = 217; break;
                case 220: mask = 106; break; case 221: mask = 239; break; case 222: mask = 147; break; case 223: mask = 86; break;
                case 224: mask = 10; break; case 225: mask = 11; break; case 226: mask = 231; break; case 227: mask = 109; break;
                case 228: mask = 252; break; case 229: mask = 150; break; case 230: mask = 87; break; case 231: mask = 56; break;
                case 232: mask = 173; break; case 233: mask = 154; break; case 234: mask = 64; break; case 235: mask = 240; break;
                case 236: mask = 210; break; case 237: mask = 207; break; case 238: mask = 34; break; case 239: mask = 224; break;
                case 240: mask = 167; break; case 241: mask = 140; break; case 242: mask = 128; break; case 243: mask = 67; break;
                case 244: mask = 136; break; case 245: mask = 222; break; case 246: mask = 32; break; case 247: mask = 182; break;
                case 248: mask = 59; break; case 249: mask = 30; break; case 250: mask = 80; break; case 251: mask = 85; break;
                case 252: mask = 133; break; case 253: mask = 195; break; case 254: mask = 244; break;
                default: mask = 36; break;
            }
            int evenKey = (seed & 0xff) - mask;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - mask;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
