package com.esri.gw.security;

import com.esri.gw.GWRequest;
import com.esri.gw.HttpException;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountLight;
import com.esri.gw.data.GWAccountSubscriptionState;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserType;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.resource.Messages;
import com.esri.gw.security.hmacsign.Signature;
import com.esri.gw.util.GWRequestHelper;
import com.esri.gw.util.GWUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Arrays;
import java.util.List;

public class GWSecurityBlocker {
  protected GWDatabase database;
  protected GWAccounts accounts;
  protected GWRequestHelper requestHelper;
  protected Signature signature;

  private static List<String> restrictedAccountKeys;

  private static List<String> disabledAccountKeys;

  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Unpacks the encoded string table: two packed literals, each split into
  // length-prefixed chunks that are XOR-masked with a per-literal key.
  static {
    String[] strings = new String[35];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0007';
    int pos = -1;
    int xorKey = 127;
    boolean secondPart = false;
    while (true) {
      pos++;
      char[] chars = packed.substring( pos, pos + chunkLength ).toCharArray();
      int k = 0;
      while (k < chars.length) {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 25;
            break;
          case 1:
            mask = 72;
            break;
          case 2:
            mask = 92;
            break;
          case 3:
            mask = 55;
            break;
          case 4:
            mask = 119;
            break;
          case 5:
            mask = 83;
            break;
          default:
            mask = 93;
            break;
        }
        chars[k] = (char)(chars[k] ^ (xorKey ^ mask));
        k++;
      }
      strings[count++] = new String( chars ).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt( pos );
        continue;
      }
      if (secondPart) break;
      secondPart = true;
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u001c';
      pos = -1;
      xorKey = 40;
    }
    encodedStrings = strings;
    decodedStrings = new String[35];

    restrictedAccountKeys = Arrays.asList(
        decodeString( 24271, 6178 ),
        decodeString( 24270, 18588 ),
        decodeString( 24312, -7646 ),
        decodeString( 24296, -19341 ),
        decodeString( 24299, 14511 ),
        decodeString( 24300, 30511 ),
        decodeString( 24305, -24123 ) );

    disabledAccountKeys = Arrays.asList(
        decodeString( 24293, 5320 ),
        decodeString( 24314, -17931 ),
        decodeString( 24268, -5964 ),
        decodeString( 24311, -29440 ),
        decodeString( 24307, -6000 ) );
  }

  public void throwHEIfCancelledOrDeleted( HttpServletRequest req, GWRequest greq ) {
    GWUser u = requestHelper.getRequestUser( req, greq );
    if ((u != null) && u.isAnyDisabled()) {
      throw new HttpException( HttpServletResponse.SC_FORBIDDEN,
          decodeString( 24289, -9794 ),
          Messages.getString( decodeString( 24289, -9794 ) ) );
    }
    GWAccount act = requestHelper.getRequestUserAccount( req, greq );
    if (act != null) {
      throwHEIfCancelledOrDeleted( act );
    }
  }

  public void throwHEIfActCancelledOrDeletedAndEsriDisabled( GWAccount account, GWUser u ) {
    if ((account == null) || (u == null)) return;
    if (account.isCancelled() || account.isDeleted()) {
      if (!isEsriUser( u )) {
        throwForAccountSubscriptionState( account );
      }
    }
  }

  public void throwHEIfDisabledOrRestricted( GWItem item ) {
    if (item.getAccountId() != null) {
      GWAccountLight act = database.getAccountLight( item.getAccountId() );
      if (act == null) return;
      if (act.isDisabled() || act.isRestricted()) {
        throwForLightSubscriptionState( act );
      }
    }
  }

  public void throwHEIfCancelledOrDeleted( GWItem item ) {
    if (item.getAccountId() != null) {
      GWAccountLight act = database.getAccountLight( item.getAccountId() );
      if (act == null) return;
      if (act.isCancelled() || act.isDeleted()) {
        throwForLightSubscriptionState( act );
      }
    }
  }

  public void throwHEIfDisabled( GWItem item ) {
    boolean blockTrialDisabled = (GWSecurityPermissions.getItemCheckFlag() != 0);
    GWAccountLight act = null;
    String accountId = item.getAccountId();
    if (!GWUtil.isEmpty( accountId )) {
      act = database.getAccountLight( accountId );
    }
    if (act == null) return;
    if (accounts.isTrialAccountType( act.getSubscriptionType() )) {
      throwHEIfDisabledOrRestricted( item );
      if (!blockTrialDisabled) return;
    }
    if ((act != null) && act.isDisabled()) {
      throwForLightSubscriptionState( act );
    }
  }

  public void throwHEIfDisabled( HttpServletRequest req, GWRequest greq ) {
    boolean blockTrialDisabled = (GWSecurityPermissions.getAccountCheckFlag() != 0);
    GWUser u = requestHelper.getRequestUser( req, greq );
    if ((u != null) && u.isAnyDisabled()) {
      throw new HttpException( HttpServletResponse.SC_FORBIDDEN,
          decodeString( 24294, -20146 ),
          Messages.getString( decodeString( 24289, -9794 ) ) );
    }
    GWAccount act = requestHelper.getRequestUserAccount( req, greq );
    if (act == null) return;
    if (accounts.isTrialAccount( act )) {
      if ((act != null) && (act.isDisabled() || act.isRestricted())) {
        throwForAccountSubscriptionState( act );
        if (blockTrialDisabled) return;
      } else {
        return;
      }
    }
    if ((act != null) && act.isDisabled()) {
      throwForAccountSubscriptionState( act );
    }
  }

  public void throwHEIfRestricted( HttpServletRequest req, GWRequest greq ) {
    GWAccount act = requestHelper.getRequestUserAccount( req, greq );
    if ((act != null) && act.isRestricted()) {
      throwForAccountSubscriptionState( act );
    }
  }

  public void throwHEIfCancelledOrDeleted( GWAccount act ) {
    if (act == null) return;
    if (act.isCancelled() || act.isDeleted()) {
      throwForAccountSubscriptionState( act );
    }
  }

  private boolean isEsriUser( GWUser u ) {
    return (u.getUserType() == GWUserType.both) || (u.getUserType() == GWUserType.esrionly);
  }

  public void throwHEIfActDisabledOrRestricted( GWAccount act ) {
    if (act == null) return;
    if (act.isDisabled() || act.isRestricted()) {
      throwForAccountSubscriptionState( act );
    }
  }

  private void throwForAccountSubscriptionState( GWAccount act ) {
    boolean isTrialDisabled = (GWSecurityPermissions.getAccountCheckFlag() != 0);
    String errorMsg = Messages.getString( decodeString( 24306, 13592 ) );
    String errorName = decodeString( 24309, 12851 );
    GWAccountSubscriptionState state = act.getSubscriptionState();
    if (state != null) {
      switch (state) {
        case RESTRICTED:
          errorMsg = Messages.getString( decodeString( 24309, 12851 ) );
          errorName = decodeString( 24309, 12851 );
          if (isTrialDisabled) break;
        case SUSPENDED:
          errorMsg = Messages.getString( decodeString( 24309, 12851 ) );
          errorName = decodeString( 24309, 12851 );
          if (isTrialDisabled) break;
        case CANCELLED:
          errorMsg = Messages.getString( decodeString( 24295, -2388 ) );
          errorName = decodeString( 24316, 940 );
          if (isTrialDisabled) break;
        case EXPIRED:
          errorMsg = Messages.getString( decodeString( 24308, 32065 ) );
          errorName = decodeString( 24288, -9123 );
          if (isTrialDisabled) break;
        default:
          errorMsg = Messages.getString( decodeString( 24309, 12851 ) );
          errorName = decodeString( 24309, 12851 );
      }
    }
    throw new HttpException( HttpServletResponse.SC_FORBIDDEN, errorName, errorMsg );
  }

  private void throwForLightSubscriptionState( GWAccountLight act ) {
    String errorMsg = Messages.getString( decodeString( 24298, 28977 ) );
    String errorName = decodeString( 24318, -15861 );
    boolean isTrialDisabled = (GWSecurityPermissions.getItemCheckFlag() != 0);
    GWAccountSubscriptionState state = act.getSubscriptionState();
    if (state != null) {
      switch (state) {
        case RESTRICTED:
          errorMsg = Messages.getString( decodeString( 24318, -15861 ) );
          errorName = decodeString( 24318, -15861 );
          if (!isTrialDisabled) break;
        case SUSPENDED:
          errorMsg = Messages.getString( decodeString( 24318, -15861 ) );
          errorName = decodeString( 24318, -15861 );
          if (!isTrialDisabled) break;
        case CANCELLED:
          errorMsg = Messages.getString( decodeString( 24319, -25347 ) );
          errorName = decodeString( 24302, -29133 );
          if (!isTrialDisabled) break;
        case EXPIRED:
          errorMsg = Messages.getString( decodeString( 24297, -25032 ) );
          errorName = decodeString( 24313, 26992 );
          if (!isTrialDisabled) break;
        default:
          errorMsg = Messages.getString( decodeString( 24318, -15861 ) );
          errorName = decodeString( 24318, -15861 );
      }
    }
    throw new HttpException( HttpServletResponse.SC_FORBIDDEN, errorName, errorMsg );
  }

  public GWDatabase getDatabase() {
    return database;
  }

  public void setDatabase( GWDatabase database ) {
    this.database = database;
  }

  public GWAccounts getAccounts() {
    return accounts;
  }

  public void setAccounts( GWAccounts accounts ) {
    this.accounts = accounts;
  }

  public void setRequestHelper( GWRequestHelper requestHelper ) {
    this.requestHelper = requestHelper;
  }

  public void setSignature( Signature signature ) {
    this.signature = signature;
  }

  public void throwHEIfInvalidEnterpriseGroupOperation( HttpServletRequest req, GWRequest greq, GWGroup group ) {
    if (group.getProvider() == null) return;
    if (group.getProvider().equalsIgnoreCase( decodeString( 24290, 10643 ) )) {
      String errorMessage = (Messages.getMessage( decodeString( 24304, -22980 ), group.getTitle() ));
      String errorName = decodeString( 24317, -15626 ).toString();
      throw new HttpException( HttpServletResponse.SC_METHOD_NOT_ALLOWED, errorName, errorMessage );
    }
  }

  public void throwHEIfRequestNotFromRegisteredServer( HttpServletRequest req, GWRequest greq ) {
    try {
      if (!greq.isServerToken()) {
        throw new HttpException( decodeString( 24315, 26073 ), Messages.getString( decodeString( 24301, 13293 ) ) );
      }
    } catch (Exception ex) {
      throw new HttpException( decodeString( 24301, 13293 ), Messages.getString( decodeString( 24301, 13293 ) ), ex );
    }
  }

  public void throwHEIfSignatureNotPresentOrValid( HttpServletRequest req, GWRequest greq ) {
    try {
      if (!signature.checkSignature( req )) {
        throw new HttpException( decodeString( 24303, 21067 ), Messages.getString( decodeString( 24310, -5967 ) ) );
      }
    } catch (Exception ex) {
      throw new HttpException( decodeString( 24310, -5967 ), Messages.getString( decodeString( 24310, -5967 ) ), ex );
    }
  }

  public void throwHEIfRequestNotFromRegisteredServerOrSignatureNotPresent( HttpServletRequest req, GWRequest greq ) {
    try {
      if (!greq.isServerToken()) {
        if (!signature.checkSignature( req )) {
          throw new HttpException( decodeString( 24292, 30169 ), Messages.getString( decodeString( 24291, 4038 ) ) );
        }
      }
    } catch (Exception ex) {
      throw new HttpException( decodeString( 24291, 4038 ), Messages.getString( decodeString( 24291, 4038 ) ), ex );
    }
  }

  // Decodes and caches one entry of the string table.
  private static String decodeString( int idx, int key ) {
    int i = idx ^ 24302; i = i & 0xffff;
    if (decodedStrings[i] == null) {
      char[] chars = encodedStrings[i].toCharArray();
      if (chars.length == 0) {
          return "";
      }
      int coef = 95;
      switch (chars[0] & 255) {
        case 0:
          coef = 134;
          break;
        case 1:
          coef = 170;
          break;
        case 2:
          coef = 135;
          break;
        case 3:
          coef = 179;
          break;
        case 4:
          coef = 16;
          break;
        case 5:
          coef = 130;
          break;
        case 6:
          coef = 253;
          break;
        case 7:
          coef = 75;
          break;
        case 8:
          coef = 27;
          break;
        case 9:
          coef = 209;
          break;
        case 10:
          coef = 106;
          break;
        case 11:
          coef = 185;
          break;
        case 12:
          coef = 177;
          break;
        case 13:
          coef = 222;
          break;
        case 14:
          coef = 167;
          break;
        case 15:
          coef = 32;
          break;
        case 16:
          coef = 242;
          break;
        case 17:
          coef = 230;
          break;
        case 18:
          coef = 41;
          break;
        case 19:
          coef = 160;
          break;
        case 20:
          coef = 63;
          break;
        case 21:
          coef = 92;
          break;
        case 22:
          coef = 147;
          break;
        case 23:
          coef = 97;
          break;
        case 24:
          coef = 144;
          break;
        case 25:
          coef = 154;
          break;
        case 26:
          coef = 21;
          break;
        case 27:
          coef = 235;
          break;
        case 28:
          coef = 120;
          break;
        case 29:
          coef = 234;
          break;
        case 30:
          coef = 173;
          break;
        case 31:
          coef = 176;
          break;
        case 32:
          coef = 115;
          break;
        case 33:
          coef = 196;
          break;
        case 34:
          coef = 214;
          break;
        case 35:
          coef = 251;
          break;
        case 36:
          coef = 146;
          break;
        case 37:
          coef = 86;
          break;
        case 38:
          coef = 77;
          break;
        case 39:
          coef = 127;
          break;
        case 40:
          coef = 172;
          break;
        case 41:
          coef = 247;
          break;
        case 42:
          coef = 239;
          break;
        case 43:
          coef = 229;
          break;
        case 44:
          coef = 221;
          break;
        case 45:
          coef = 70;
          break;
        case 46:
          coef = 141;
          break;
        case 47:
          coef = 199;
          break;
        case 48:
          coef = 114;
          break;
        case 49:
          coef = 166;
          break;
        case 50:
          coef = 150;
          break;
        case 51:
          coef = 212;
          break;
        case 52:
          coef = 30;
          break;
        case 53:
          coef = 22;
          break;
        case 54:
          coef = 4;
          break;
        case 55:
          coef = 126;
          break;
        case 56:
          coef = 111;
          break;
        case 57:
          coef = 117;
          break;
        case 58:
          coef = 90;
          break;
        case 59:
          coef = 3;
          break;
        case 60:
          coef = 184;
          break;
        case 61:
          coef = 57;
          break;
        case 62:
          coef = 81;
          break;
        case 63:
          coef = 38;
          break;
        case 64:
          coef = 250;
          break;
        case 65:
          coef = 213;
          break;
        case 66:
          coef = 136;
          break;
        case 67:
          coef = 42;
          break;
        case 68:
          coef = 249;
          break;
        case 69:
          coef = 56;
          break;
        case 70:
          coef = 210;
          break;
        case 71:
          coef = 28;
          break;
        case 72:
          coef = 220;
          break;
        case 73:
          coef = 238;
          break;
        case 74:
          coef = 59;
          break;
        case 75:
          coef = 17;
          break;
        case 76:
          coef = 89;
          break;
        case 77:
          coef = 248;
          break;
        case 78:
          coef = 219;
          break;
        case 79:
          coef = 205;
          break;
        case 80:
          coef = 52;
          break;
        case 81:
          coef = 254;
          break;
        case 82:
          coef = 165;
          break;
        case 83:
          coef = 223;
          break;
        case 84:
          coef = 39;
          break;
        case 85:
          coef = 149;
          break;
        case 86:
          coef = 54;
          break;
        case 87:
          coef = 189;
          break;
        case 88:
          coef = 171;
          break;
        case 89:
          coef = 53;
          break;
        case 90:
          coef = 100;
          break;
        case 91:
          coef = 153;
          break;
        case 92:
          coef = 104;
          break;
        case 93:
          coef = 34;
          break;
        case 94:
          coef = 88;
          break;
        case 95:
          coef = 80;
          break;
        case 96:
          coef = 216;
          break;
        case 97:
          coef = 187;
          break;
        case 98:
          coef = 159;
          break;
        case 99:
          coef = 131;
          break;
        case 100:
          coef = 72;
          break;
        case 101:
          coef = 255;
          break;
        case 102:
          coef = 152;
          break;
        case 103:
          coef = 243;
          break;
        case 104:
          coef = 74;
          break;
        case 105:
          coef = 175;
          break;
        case 106:
          coef = 226;
          break;
        case 107:
          coef = 211;
          break;
        case 108:
          coef = 65;
          break;
        case 109:
          coef = 240;
          break;
        case 110:
          coef = 122;
          break;
        case 111:
          coef = 118;
          break;
        case 112:
          coef = 14;
          break;
        case 113:
          coef = 20;
          break;
        case 114:
          coef = 68;
          break;
        case 115:
          coef = 33;
          break;
        case 116:
          coef = 108;
          break;
        case 117:
          coef = 232;
          break;
        case 118:
          coef = 0;
          break;
        case 119:
          coef = 197;
          break;
        case 120:
          coef = 128;
          break;
        case 121:
          coef = 58;
          break;
        case 122:
          coef = 83;
          break;
        case 123:
          coef = 188;
          break;
        case 124:
          coef = 105;
          break;
        case 125:
          coef = 84;
          break;
        case 126:
          coef = 133;
          break;
        case 127:
          coef = 119;
          break;
        case 128:
          coef = 82;
          break;
        case 129:
          coef = 107;
          break;
        case 130:
          coef = 123;
          break;
        case 131:
          coef = 138;
          break;
        case 132:
          coef = 71;
          break;
        case 133:
          coef = 10;
          break;
        case 134:
          coef = 142;
          break;
        case 135:
          coef = 9;
          break;
        case 136:
          coef = 168;
          break;
        case 137:
          coef = 24;
          break;
        case 138:
          coef = 40;
          break;
        case 139:
          coef = 194;
          break;
        case 140:
          coef = 181;
          break;
        case 141:
          coef = 195;
          break;
        case 142:
          coef = 224;
          break;
        case 143:
          coef = 245;
          break;
        case 144:
          coef = 202;
          break;
        case 145:
          coef = 50;
          break;
        case 146:
          coef = 233;
          break;
        case 147:
          coef = 8;
          break;
        case 148:
          coef = 103;
          break;
        case 149:
          coef = 87;
          break;
        case 150:
          coef = 186;
          break;
        case 151:
          coef = 183;
          break;
        case 152:
          coef = 6;
          break;
        case 153:
          coef = 203;
          break;
        case 154:
          coef = 26;
          break;
        case 155:
          coef = 228;
          break;
        case 156:
          coef = 182;
          break;
        case 157:
          coef = 15;
          break;
        case 158:
          coef = 49;
          break;
        case 159:
          coef = 94;
          break;
        case 160:
          coef = 45;
          break;
        case 161:
          coef = 91;
          break;
        case 162:
          coef = 129;
          break;
        case 163:
          coef = 161;
          break;
        case 164:
          coef = 11;
          break;
        case 165:
          coef = 79;
          break;
        case 166:
          coef = 236;
          break;
        case 167:
          coef = 29;
          break;
        case 168:
          coef = 125;
          break;
        case 169:
          coef = 163;
          break;
        case 170:
          coef = 7;
          break;
        case 171:
          coef = 227;
          break;
        case 172:
          coef = 12;
          break;
        case 173:
          coef = 162;
          break;
        case 174:
          coef = 1;
          break;
        case 175:
          coef = 69;
          break;
        case 176:
          coef = 174;
          break;
        case 177:
          coef = 201;
          break;
        case 178:
          coef = 78;
          break;
        case 179:
          coef = 156;
          break;
        case 180:
          coef = 198;
          break;
        case 181:
          coef = 46;
          break;
        case 182:
          coef = 140;
          break;
        case 183:
          coef = 121;
          break;
        case 184:
          coef = 43;
          break;
        case 185:
          coef = 73;
          break;
        case 186:
          coef = 116;
          break;
        case 187:
          coef = 217;
          break;
        case 188:
          coef = 215;
          break;
        case 189:
          coef = 143;
          break;
        case 190:
          coef = 180;
          break;
        case 191:
          coef = 37;
          break;
        case 192:
          coef = 112;
          break;
        case 193:
          coef = 206;
          break;
        case 194:
          coef = 67;
          break;
        case 195:
          coef = 109;
          break;
        case 196:
          coef = 60;
          break;
        case 197:
          coef = 178;
          break;
        case 198:
          coef = 169;
          break;
        case 199:
          coef = 99;
          break;
        case 200:
          coef = 25;
          break;
        case 201:
          coef = 158;
          break;
        case 202:
          coef = 139;
          break;
        case 203:
          coef = 101;
          break;
        case 204:
          coef = 98;
          break;
        case 205:
          coef = 145;
          break;
        case 206:
          coef = 23;
          break;
        case 207:
          coef = 31;
          break;
        case 208:
          coef = 18;
          break;
        case 209:
          coef = 61;
          break;
        case 210:
          coef = 110;
          break;
        case 211:
          coef = 102;
          break;
        case 212:
          coef = 190;
          break;
        case 213:
          coef = 55;
          break;
        case 214:
          coef = 207;
          break;
        case 215:
          coef = 231;
          break;
        case 216:
          coef = 151;
          break;
        case 217:
          coef = 241;
          break;
        case 218:
          coef = 155;
          break;
        case 219:
          coef = 93;
          break;
        case 220:
          coef = 19;
          break;
        case 221:
          coef = 62;
          break;
        case 222:
          coef = 47;
          break;
        case 223:
          coef = 132;
          break;
        case 224:
          coef = 35;
          break;
        case 225:
          coef = 246;
          break;
        case 226:
          coef = 208;
          break;
        case 227:
          coef = 2;
          break;
        case 228:
          coef = 48;
          break;
        case 229:
          coef = 76;
          break;
        case 230:
          coef = 204;
          break;
        case 231:
          coef = 192;
          break;
        case 232:
          coef = 51;
          break;
        case 233:
          coef = 85;
          break;
        case 234:
          coef = 191;
          break;
        case 235:
          coef = 96;
          break;
        case 236:
          coef = 137;
          break;
        case 237:
          coef = 64;
          break;
        case 238:
          coef = 36;
          break;
        case 239:
          coef = 13;
          break;
        case 240:
          coef = 252;
          break;
        case 241:
          coef = 193;
          break;
        case 242:
          coef = 5;
          break;
        case 243:
          coef = 124;
          break;
        case 244:
          coef = 157;
          break;
        case 245:
          coef = 244;
          break;
        case 246:
          coef = 66;
          break;
        case 247:
          coef = 218;
          break;
        case 248:
          coef = 164;
          break;
        case 249:
          coef = 237;
          break;
        case 250:
          coef = 44;
          break;
        case 251:
          coef = 200;
          break;
        case 252:
          coef = 225;
          break;
        case 253:
          coef = 148;
          break;
        case 254:
          coef = 113;
          break;
      }
      int keyL = ((key & 255) - coef);
      if(keyL < 0) keyL += 256;
      int keyH = ((key & 65535) >>> 8) - coef;
      if(keyH < 0) keyH += 256;
      for(int k =0; k < chars.length; k++) {
        if ((k % 2) == 0) {
          chars[k] = (char)(chars[k] ^ keyL);
          keyL = ((keyL >>> 3 | keyL << (8 - 3)) ^ chars[k]) & 255;
        } else {
          chars[k] = (char)(chars[k] ^ keyH);
          keyH = ((keyH >>> 3 | keyH << (8 - 3)) ^ chars[k]) & 255;
        }
      }
      decodedStrings[i] = (new String(chars)).intern();
    }
    return decodedStrings[i];
  }
}
