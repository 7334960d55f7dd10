/*
 * Runs SQL held in PreparedStatementData objects against a DataSource and returns string rows,
 * value sets, counts or update counts. Each NoRetry method opens its own connection, prepares the
 * stored query text, binds the stored parameters through bindParameter, executes, and closes
 * everything through closeResources. The public methods without that suffix run the matching
 * NoRetry method through executeWithRetry, which repeats it on transient errors or on two selected
 * SQL states. Log and error message text comes from a string table that is filled once at class
 * load and decoded lazily by decodeString. A few helpers build small parameter sets and convert
 * between LocalDateTime, epoch milliseconds and java.util.Date in the system default zone.
 */
package com.esri.gw.db;

import com.esri.gw.GWException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTransientException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every member is static, so the class keeps no per-instance state; the string tables are the only
 * shared state.
 */
public final class DBUtil {

  private static final Log LOG = LogFactory.getLog(DBUtil.class);

  /**
   * Shared zero-length array passed to toArray. When a query yields no rows, toArray returns this
   * same instance, so callers must not expect a fresh array in that case.
   */
  private static final String[][] EMPTY_ROWS = new String[0][];

  /**
   * Attempt cap for executeWithRetry. Attempts are numbered 0 to 9, and a failure on attempt 9 is
   * rethrown, so an action runs at most ten times.
   */
  private static final int MAX_RETRIES = 10;

  /**
   * Masked entries filled by the static initializer. If an index is left null, decodeString
   * returns an empty string for it.
   */
  private static final String[] ENCODED_STRINGS;

  /**
   * Cache of decoded entries. It has the same size and indexing as ENCODED_STRINGS and fills one
   * slot on the first use of each index.
   */
  private static final String[] DECODED_STRINGS;

  static {
    // There are twenty-four slots, and decodeString must map every id it receives into 0..23.
    String[] strings = new String[24];
    // Next free slot. Both blocks share it, so the second block continues where the first one
    // ended.
    int count = 0;
    // first block of length-prefixed chunks, masked with seed 110
    String blob = "";
    int blobLength = blob.length();
    // Only the first chunk length of a block is fixed here. Every later length is read from the
    // single character just before its chunk.
    int chunkLength = 30;
    int pos = 0;
    // The loop stops when the next chunk would run past the blob, so a trailing partial chunk is
    // ignored.
    while (pos + chunkLength <= blobLength) {
      strings[count++] = unmaskChunk(blob.substring(pos, pos + chunkLength), 110);
      pos += chunkLength;
      if (pos >= blobLength) {
        break;
      }
      // The length character is consumed by pos++, so the next substring starts right after it.
      chunkLength = blob.charAt(pos);
      pos++;
    }
    // second block with the same layout, masked with seed 94
    blob = "";
    blobLength = blob.length();
    chunkLength = 7;
    pos = 0;
    while (pos + chunkLength <= blobLength) {
      strings[count++] = unmaskChunk(blob.substring(pos, pos + chunkLength), 94);
      pos += chunkLength;
      if (pos >= blobLength) {
        break;
      }
      chunkLength = blob.charAt(pos);
      pos++;
    }
    ENCODED_STRINGS = strings;
    DECODED_STRINGS = new String[24];
  }

  /**
   * Removes a per-character mask: position i is XORed with seed ^ mask, where the mask cycles
   * through seven values by i % 7. For seed 110 at position 0, mask 51 gives 110 ^ 51 = 93. The
   * result is interned, so equal entries share one instance.
   */
  private static String unmaskChunk(String chunk, int seed) {
    char[] chars = chunk.toCharArray();
    int i = 0;
    while (i < chars.length) {
      int mask;
      switch (i % 7) {
      case 0:
        mask = 51;
        break;
      case 1:
        mask = 54;
        break;
      case 2:
        mask = 116;
        break;
      case 3:
        mask = 45;
        break;
      case 4:
        mask = 105;
        break;
      case 5:
        mask = 31;
        break;
      default:
        mask = 91;
      }
      chars[i] = (char) (chars[i] ^ (seed ^ mask));
      i += 1;
    }
    return new String(chars).intern();
  }

  // Lazily decodes an entry of the encoded string table and caches it.
  private static String decodeString(int id, int key) {
    // Maps the caller's id into the table by XORing it with 0xffffe373 and keeping the low 16
    // bits. For id -7302 (0xffffe37a) this gives 0x0009, index 9; for -7328 (0xffffe360) it gives
    // 0x13, index 19.
    int index = (id ^ 0xffffe373) & 0xffff;
    // An empty slot yields an empty string instead of failing, so message concatenation at call
    // sites still works.
    if (ENCODED_STRINGS[index] == null) {
      return "";
    }
    // Each index is decoded only once; later calls return the cached interned value.
    if (DECODED_STRINGS[index] == null) {
      char[] chars = ENCODED_STRINGS[index].toCharArray();
      int shift;
      // The low byte of the first stored character selects one of 256 shift values, and both key
      // bytes are offset by that shift.
      switch (chars[0] & 0xff) {
      case 0:
        shift = 199;
        break;
      case 1:
        shift = 84;
        break;
      case 2:
        shift = 20;
        break;
      case 3:
        shift = 242;
        break;
      case 4:
        shift = 233;
        break;
      case 5:
        shift = 124;
        break;
      case 6:
        shift = 247;
        break;
      case 7:
        shift = 27;
        break;
      case 8:
        shift = 148;
        break;
      case 9:
        shift = 114;
        break;
      case 10:
        shift = 41;
        break;
      case 11:
        shift = 246;
        break;
      case 12:
        shift = 215;
        break;
      case 13:
        shift = 126;
        break;
      case 14:
        shift = 60;
        break;
      case 15:
        shift = 216;
        break;
      case 16:
        shift = 186;
        break;
      case 17:
        shift = 93;
        break;
      case 18:
        shift = 92;
        break;
      case 19:
        shift = 206;
        break;
      case 20:
        shift = 238;
        break;
      case 21:
        shift = 64;
        break;
      case 22:
        shift = 37;
        break;
      case 23:
        shift = 34;
        break;
      case 24:
        shift = 147;
        break;
      case 25:
        shift = 153;
        break;
      case 26:
        shift = 103;
        break;
      case 27:
        shift = 234;
        break;
      case 28:
        shift = 143;
        break;
      case 29:
        shift = 182;
        break;
      case 30:
        shift = 71;
        break;
      case 31:
        shift = 254;
        break;
      case 32:
        shift = 207;
        break;
      case 33:
        shift = 190;
        break;
      case 34:
        shift = 87;
        break;
      case 35:
        shift = 142;
        break;
      case 36:
        shift = 94;
        break;
      case 37:
        shift = 42;
        break;
      case 38:
        shift = 224;
        break;
      case 39:
        shift = 73;
        break;
      case 40:
        shift = 217;
        break;
      case 41:
        shift = 146;
        break;
      case 42:
        shift = 253;
        break;
      case 43:
        shift = 79;
        break;
      case 44:
        shift = 160;
        break;
      case 45:
        shift = 127;
        break;
      case 46:
        shift = 175;
        break;
      case 47:
        shift = 106;
        break;
      case 48:
        shift = 35;
        break;
      case 49:
        shift = 85;
        break;
      case 50:
        shift = 237;
        break;
      case 51:
        shift = 176;
        break;
      case 52:
        shift = 22;
        break;
      case 53:
        shift = 25;
        break;
      case 54:
        shift = 97;
        break;
      case 55:
        shift = 136;
        break;
      case 56:
        shift = 125;
        break;
      case 57:
        shift = 11;
        break;
      case 58:
        shift = 177;
        break;
      case 59:
        shift = 197;
        break;
      case 60:
        shift = 209;
        break;
      case 61:
        shift = 137;
        break;
      case 62:
        shift = 77;
        break;
      case 63:
        shift = 76;
        break;
      case 64:
        shift = 100;
        break;
      case 65:
        shift = 2;
        break;
      case 66:
        shift = 108;
        break;
      case 67:
        shift = 139;
        break;
      case 68:
        shift = 228;
        break;
      case 69:
        shift = 1;
        break;
      case 70:
        shift = 214;
        break;
      case 71:
        shift = 110;
        break;
      case 72:
        shift = 121;
        break;
      case 73:
        shift = 19;
        break;
      case 74:
        shift = 141;
        break;
      case 75:
        shift = 46;
        break;
      case 76:
        shift = 69;
        break;
      case 77:
        shift = 221;
        break;
      case 78:
        shift = 51;
        break;
      case 79:
        shift = 132;
        break;
      case 80:
        shift = 227;
        break;
      case 81:
        shift = 9;
        break;
      case 82:
        shift = 47;
        break;
      case 83:
        shift = 193;
        break;
      case 84:
        shift = 156;
        break;
      case 85:
        shift = 134;
        break;
      case 86:
        shift = 61;
        break;
      case 87:
        shift = 56;
        break;
      case 88:
        shift = 178;
        break;
      case 89:
        shift = 149;
        break;
      case 90:
        shift = 96;
        break;
      case 91:
        shift = 112;
        break;
      case 92:
        shift = 250;
        break;
      case 93:
        shift = 164;
        break;
      case 94:
        shift = 163;
        break;
      case 95:
        shift = 33;
        break;
      case 96:
        shift = 62;
        break;
      case 97:
        shift = 111;
        break;
      case 98:
        shift = 195;
        break;
      case 99:
        shift = 191;
        break;
      case 100:
        shift = 181;
        break;
      case 101:
        shift = 6;
        break;
      case 102:
        shift = 252;
        break;
      case 103:
        shift = 57;
        break;
      case 104:
        shift = 8;
        break;
      case 105:
        shift = 144;
        break;
      case 106:
        shift = 91;
        break;
      case 107:
        shift = 117;
        break;
      case 108:
        shift = 172;
        break;
      case 109:
        shift = 232;
        break;
      case 110:
        shift = 248;
        break;
      case 111:
        shift = 222;
        break;
      case 112:
        shift = 4;
        break;
      case 113:
        shift = 198;
        break;
      case 114:
        shift = 223;
        break;
      case 115:
        shift = 229;
        break;
      case 116:
        shift = 211;
        break;
      case 117:
        shift = 40;
        break;
      case 118:
        shift = 131;
        break;
      case 119:
        shift = 129;
        break;
      case 120:
        shift = 70;
        break;
      case 121:
        shift = 243;
        break;
      case 122:
        shift = 49;
        break;
      case 123:
        shift = 165;
        break;
      case 124:
        shift = 162;
        break;
      case 125:
        shift = 161;
        break;
      case 126:
        shift = 29;
        break;
      case 127:
        shift = 89;
        break;
      case 128:
        shift = 21;
        break;
      case 129:
        shift = 133;
        break;
      case 130:
        shift = 50;
        break;
      case 131:
        shift = 31;
        break;
      case 132:
        shift = 80;
        break;
      case 133:
        shift = 17;
        break;
      case 134:
        shift = 128;
        break;
      case 135:
        shift = 226;
        break;
      case 136:
        shift = 225;
        break;
      case 137:
        shift = 88;
        break;
      case 138:
        shift = 220;
        break;
      case 139:
        shift = 24;
        break;
      case 140:
        shift = 99;
        break;
      case 141:
        shift = 81;
        break;
      case 142:
        shift = 28;
        break;
      case 143:
        shift = 230;
        break;
      case 144:
        shift = 44;
        break;
      case 145:
        shift = 235;
        break;
      case 146:
        shift = 13;
        break;
      case 147:
        shift = 0;
        break;
      case 148:
        shift = 74;
        break;
      case 149:
        shift = 78;
        break;
      case 150:
        shift = 115;
        break;
      case 151:
        shift = 208;
        break;
      case 152:
        shift = 26;
        break;
      case 153:
        shift = 101;
        break;
      case 154:
        shift = 54;
        break;
      case 155:
        shift = 157;
        break;
      case 156:
        shift = 63;
        break;
      case 157:
        shift = 45;
        break;
      case 158:
        shift = 23;
        break;
      case 159:
        shift = 135;
        break;
      case 160:
        shift = 184;
        break;
      case 161:
        shift = 130;
        break;
      case 162:
        shift = 203;
        break;
      case 163:
        shift = 113;
        break;
      case 164:
        shift = 43;
        break;
      case 165:
        shift = 140;
        break;
      case 166:
        shift = 166;
        break;
      case 167:
        shift = 173;
        break;
      case 168:
        shift = 59;
        break;
      case 169:
        shift = 236;
        break;
      case 170:
        shift = 18;
        break;
      case 171:
        shift = 194;
        break;
      case 172:
        shift = 240;
        break;
      case 173:
        shift = 10;
        break;
      case 174:
        shift = 244;
        break;
      case 175:
        shift = 120;
        break;
      case 176:
        shift = 185;
        break;
      case 177:
        shift = 138;
        break;
      case 178:
        shift = 72;
        break;
      case 179:
        shift = 90;
        break;
      case 180:
        shift = 32;
        break;
      case 181:
        shift = 213;
        break;
      case 182:
        shift = 219;
        break;
      case 183:
        shift = 36;
        break;
      case 184:
        shift = 241;
        break;
      case 185:
        shift = 104;
        break;
      case 186:
        shift = 171;
        break;
      case 187:
        shift = 167;
        break;
      case 188:
        shift = 245;
        break;
      case 189:
        shift = 82;
        break;
      case 190:
        shift = 158;
        break;
      case 191:
        shift = 179;
        break;
      case 192:
        shift = 48;
        break;
      case 193:
        shift = 95;
        break;
      case 194:
        shift = 68;
        break;
      case 195:
        shift = 52;
        break;
      case 196:
        shift = 154;
        break;
      case 197:
        shift = 119;
        break;
      case 198:
        shift = 192;
        break;
      case 199:
        shift = 200;
        break;
      case 200:
        shift = 86;
        break;
      case 201:
        shift = 202;
        break;
      case 202:
        shift = 189;
        break;
      case 203:
        shift = 75;
        break;
      case 204:
        shift = 14;
        break;
      case 205:
        shift = 58;
        break;
      case 206:
        shift = 38;
        break;
      case 207:
        shift = 102;
        break;
      case 208:
        shift = 239;
        break;
      case 209:
        shift = 3;
        break;
      case 210:
        shift = 249;
        break;
      case 211:
        shift = 180;
        break;
      case 212:
        shift = 174;
        break;
      case 213:
        shift = 65;
        break;
      case 214:
        shift = 53;
        break;
      case 215:
        shift = 109;
        break;
      case 216:
        shift = 30;
        break;
      case 217:
        shift = 204;
        break;
      case 218:
        shift = 205;
        break;
      case 219:
        shift = 155;
        break;
      case 220:
        shift = 152;
        break;
      case 221:
        shift = 218;
        break;
      case 222:
        shift = 122;
        break;
      case 223:
        shift = 168;
        break;
      case 224:
        shift = 15;
        break;
      case 225:
        shift = 7;
        break;
      case 226:
        shift = 39;
        break;
      case 227:
        shift = 169;
        break;
      case 228:
        shift = 116;
        break;
      case 229:
        shift = 251;
        break;
      case 230:
        shift = 55;
        break;
      case 231:
        shift = 188;
        break;
      case 232:
        shift = 201;
        break;
      case 233:
        shift = 196;
        break;
      case 234:
        shift = 255;
        break;
      case 235:
        shift = 67;
        break;
      case 236:
        shift = 66;
        break;
      case 237:
        shift = 83;
        break;
      case 238:
        shift = 107;
        break;
      case 239:
        shift = 159;
        break;
      case 240:
        shift = 118;
        break;
      case 241:
        shift = 98;
        break;
      case 242:
        shift = 170;
        break;
      case 243:
        shift = 212;
        break;
      case 244:
        shift = 12;
        break;
      case 245:
        shift = 151;
        break;
      case 246:
        shift = 145;
        break;
      case 247:
        shift = 150;
        break;
      case 248:
        shift = 5;
        break;
      case 249:
        shift = 183;
        break;
      case 250:
        shift = 16;
        break;
      case 251:
        shift = 187;
        break;
      case 252:
        shift = 210;
        break;
      case 253:
        shift = 123;
        break;
      case 254:
        shift = 105;
        break;
      default:
        shift = 231;
      }
      // Low key byte minus the shift, wrapped into 0..255. For key 3149 (0x0c4d) and shift 199,
      // low is 77 - 199 + 256 = 134.
      int low = (key & 0xff) - shift;
      if (low < 0) {
        low += 256;
      }
      // Same step for bits 8 to 15 of the key. For key 3149 the byte is 12, and with shift 199 it
      // becomes 12 - 199 + 256 = 69.
      int high = ((key & 0xffff) >>> 8) - shift;
      if (high < 0) {
        high += 256;
      }
      // Even positions use the low stream and odd positions use the high stream. After each
      // character, its stream byte is rotated right by three bits within eight bits and XORed with
      // the decoded character, so each output depends on every earlier character of the same
      // parity.
      for (int i = 0; i < chars.length; i += 1) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ low);
          low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ high);
          high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
        }
      }
      DECODED_STRINGS[index] = new String(chars).intern();
    }
    return DECODED_STRINGS[index];
  }

  /**
   * Appends a fixed fragment and orderByFieldName to the query text, plus a second fragment when
   * descending, then delegates to the limit variant. The field name becomes part of the SQL text
   * rather than a bound parameter. psd is modified in place, so each call on the same object
   * appends again.
   */
  public static String[][] doQueryWithLimitAndOrderByNoRetry(
      PreparedStatementData psd, DataSource dataSource, int startRow, int limit,
      String orderByFieldName, boolean isOrderingDescending) throws SQLException {
    psd.setQueryStr(
        psd.getQueryStr() + decodeString(-7302, 3149) + orderByFieldName);
    if (isOrderingDescending) {
      psd.setQueryStr(
          psd.getQueryStr() + decodeString(-7328, 8435));
    }

    // The ordering text is already in place before doQueryWithLimitNoRetry appends the limit text
    // after it.
    return doQueryWithLimitNoRetry(psd, dataSource, startRow, limit);
  }

  /**
   * Appends a fragment, the limit, another fragment and startRow to the query text, in that order,
   * then runs it through doQueryNoRetry. Both numbers are written into the SQL text, and psd is
   * modified in place.
   */
  public static String[][] doQueryWithLimitNoRetry(PreparedStatementData psd,
      DataSource dataSource, int startRow, int limit) throws SQLException {
    psd.setQueryStr(
        psd.getQueryStr() + decodeString(-7321, -16005) + limit
            + decodeString(-7310, -26278) + startRow);

    return doQueryNoRetry(psd, dataSource);
  }

  /**
   * Returns every row as a String array with one slot per column, in column order. TIMESTAMP
   * columns are read as LocalDateTime and rendered with its toString, which
   * convertLocalDateTimeToDate(String) can parse back; every other type goes through getString,
   * and SQL nulls stay null. A SQLException from inside the try is rethrown unchanged so
   * executeWithRetry can examine it; other exceptions become GWException.
   */
  public static String[][] doQueryNoRetry(PreparedStatementData psd, DataSource dataSource)
      throws SQLException {
    // The connection is opened outside the try, so a failure here propagates unwrapped and the
    // finally block is never entered.
    Connection con = dataSource.getConnection();
    // theStt mirrors ps and is what the finally block closes. Both start null, so closeResources
    // skips them if prepareStatement fails.
    PreparedStatement ps, theStt = ps = null;
    ArrayList<PreparedStatementData.PreparedStatementParameter> parms;
    ArrayList<String[]> responses;
    ResultSet rs = null;
    try {      
      parms = psd.getParameters();
      theStt = ps = con.prepareStatement(psd.getQueryStr());

      // Each parameter carries its own zero-based index, so list order does not decide its
      // placeholder position.
      for (int i = 0,
          e = parms.size(); i < e; i += 1) {
        bindParameter(parms.get(i), ps);
      }
      LOG.debug(psd.getQueryStr());
      rs = ps.executeQuery();
      // A null ResultSet returns null, which differs from the empty array returned when the query
      // has no rows.
      if (rs == null) {
        return null;
      }
      responses = new ArrayList<String[]>();
      // The column count is read once, and every row array gets this length.
      int colCount = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        String[] values = new String[colCount];
        for (int i = 0,
            e = colCount; i < e; i += 1) {
          // The type is looked up per cell using JDBC's one-based column numbers.
          int colType = rs.getMetaData().getColumnType(i + 1);
          switch (colType) {
          case java.sql.Types.TIMESTAMP:
            LocalDateTime ldt = rs.getObject(i + 1, LocalDateTime.class);
            if (ldt != null) {
              values[i] = ldt.toString();
            } else {
              values[i] = null;
            }
            break;
          default:
            try {
              values[i] = rs.getString(i + 1);
            } catch (SQLException sqle) {              
              throw sqle;
            }
          }
        }
        responses.add(values);
      }
      // With no rows, toArray hands back EMPTY_ROWS itself.
      String[][] returnValue = responses.toArray(EMPTY_ROWS);
      return returnValue;
    }

    catch (SQLException sqle) {
      throw sqle;
    } catch (Exception e) {
      // The message joins a table entry with the string form of psd.
      throw new GWException(decodeString(-7326, -29974) + psd, e);
    } finally {
      // This runs on every exit, including the early null return.
      closeResources(rs, theStt, con);
    }
  }

  /**
   * Executes one data-changing statement and returns the driver's affected-row count. If the
   * connection is not in auto-commit mode, the change is committed before returning. Every
   * exception inside the try, SQLException included, is wrapped in GWException, so only a
   * getConnection failure reaches callers as SQLException.
   */
  public static int doUpdateNoRetry(PreparedStatementData psd, DataSource dataSource)
      throws SQLException {
    Connection con = dataSource.getConnection();
    PreparedStatement ps, theStt = ps = null;
    ArrayList<PreparedStatementData.PreparedStatementParameter> parms;
    try {
      parms = psd.getParameters();
      theStt = ps = con.prepareStatement(psd.getQueryStr());
      for (int i = 0,
          e = parms.size(); i < e; i += 1) {
        bindParameter(parms.get(i), ps);
      }
      LOG.debug(psd.getQueryStr());
      int responseRows = ps.executeUpdate();
      try {
        // Commit is skipped under auto-commit, because the driver has already committed the
        // statement.
        if (!con.getAutoCommit()) {
          con.commit();
        }
      } catch (Exception e) {
        throw e;
      }
      return responseRows;
    } catch (Exception e) {
      throw new GWException(decodeString(-7303, -18531) + psd, e);
    } finally {
      // An update has no ResultSet, so null is passed.
      closeResources(null, theStt, con);
    }
  }

  /**
   * Runs the query and collects the named column of every row, as strings, into a HashSet.
   * Duplicates collapse, row order is lost, and a SQL null is kept as a null element. Failures
   * inside the try are wrapped in GWException.
   */
  public static Set<String> doQueryDB(PreparedStatementData psd, DataSource dataSource,
      String fieldName) throws SQLException {

    Connection con = dataSource.getConnection();
    PreparedStatement ps, theStt;
    ResultSet rs;
    Set<String> dbColumnSet;
    ArrayList<PreparedStatementData.PreparedStatementParameter> parms;
    rs = null;
    theStt = ps = null;
    dbColumnSet = new HashSet<String>();
    try {
      parms = psd.getParameters();
      theStt = ps = con.prepareStatement(psd.getQueryStr());
      for (int i = 0,
          e = parms.size(); i < e; i += 1) {
        bindParameter(parms.get(i), ps);
      }
      LOG.debug(psd.getQueryStr());
      rs = ps.executeQuery();
      // On this path the finally block still closes resources, and null is returned instead of the
      // set.
      if (rs == null) {
        return null;
      }
      while (rs.next()) {
        dbColumnSet.add(rs.getString(fieldName));
      }
    } catch (Exception e) {
      throw new GWException(decodeString(-7297, -2305) + psd, e);
    } finally {
      closeResources(rs, theStt, con);
    }
    return dbColumnSet;
  }

  /**
   * Reads the first column of the first row as a long, for single-value queries such as counts.
   * The boolean from next() is not checked, so an empty result makes getLong fail, and that
   * failure surfaces as GWException. Commits when auto-commit is off.
   */
  public static long countRowsInDB(PreparedStatementData psd, DataSource dataSource)
      throws SQLException {
    Connection con = dataSource.getConnection();
    PreparedStatement ps, theStt = ps = null;
    ResultSet rs = null;
    ArrayList<PreparedStatementData.PreparedStatementParameter> parms;
    long result = -1;
    try {
      parms = psd.getParameters();
      theStt = ps = con.prepareStatement(psd.getQueryStr());
      for (int i = 0,
          e = parms.size(); i < e; i += 1) {
        bindParameter(parms.get(i), ps);
      }
      LOG.debug(psd.getQueryStr());
      rs = ps.executeQuery();
      rs.next();
      result = rs.getLong(1);
      try {
        if (!con.getAutoCommit()) {
          con.commit();
        }
      } catch (Exception e) {
        throw e;
      }
    } catch (Exception e) {
      throw new GWException(decodeString(-7305, -22039) + psd, e);
    } finally {
      // The ResultSet is not passed; under JDBC, closing a statement also closes its current
      // ResultSet.
      closeResources(null, theStt, con);
    }
    return result;
  }

  /**
   * Runs each statement in array order on one connection inside a single transaction and returns
   * true once all are committed. Any failure rolls everything back and throws GWException, so this
   * method does not return false. The original auto-commit setting is restored on both paths. An
   * empty array commits nothing and returns true.
   */
  public static boolean doUpdateTransactionNoRetry(PreparedStatementData[] psdArray,
      DataSource dataSource) throws SQLException {
    Connection con = dataSource.getConnection();
    PreparedStatement ps, theStt;
    theStt = ps = null;
    boolean result = false;
    boolean con_ac_orig = false;
    try {
      // The original setting is saved first so that both the success path and the failure path can
      // restore it.
      con_ac_orig = con.getAutoCommit();
      LOG.debug(decodeString(-7301, -30050) + con_ac_orig);
      con.setAutoCommit(false);
      LOG.debug(decodeString(-7324, -12670) + con.getAutoCommit());
      ArrayList<PreparedStatementData.PreparedStatementParameter> parms = null;
      PreparedStatementData psd = null;
      for (int i = 0,
          e = psdArray.length; i < e; i += 1) {
        psd = psdArray[i];
        parms = psd.getParameters();
        // A new statement is prepared for each element, so elements may carry different SQL.
        theStt = ps = con.prepareStatement(psd.getQueryStr());
        for (int j = 0,
            je = parms.size(); j < je; j += 1) {
          bindParameter(parms.get(j), ps);
        }
        LOG.debug(psd.getQueryStr());
        ps.execute();
        // Each statement is closed inside the loop. theStt still refers to the last one, which the
        // finally block closes again.
        ps.close();
      }
      // The commit runs only after every statement has executed without error.
      con.commit();
      con.setAutoCommit(con_ac_orig);
      result = true;
    } catch (Exception e) {
      try {
        // discard the partial work before auto-commit is switched back on
        con.rollback();
        con.setAutoCommit(con_ac_orig);
      } catch (Exception e_final) {
        LOG.fatal(decodeString(-7308, 12750), e_final);
      }
      // This is thrown after the rollback attempt even if the rollback itself failed, which is
      // only logged.
      throw new GWException(decodeString(-7312, 14535), e);
    } finally {
      closeResources(null, theStt, con);
    }
    return result;
  }

  /**
   * Prepares the SQL of the first element once and adds one batch entry per element with that
   * element's parameters, so every element must use the same query text. Returns the sum of the
   * driver's per-entry update counts. An empty array fails on psdArray[0] and surfaces as
   * GWException. Commits when auto-commit is off.
   */
  public static int doBatchUpdateNoRetry(PreparedStatementData[] psdArray,
      DataSource dataSource) throws SQLException {

    Connection con = dataSource.getConnection();
    PreparedStatement ps, theStt;
    theStt = ps = null;
    try {
      theStt = ps = con.prepareStatement(psdArray[0].getQueryStr());
      ArrayList<PreparedStatementData.PreparedStatementParameter> parms;
      PreparedStatementData psd = null;
      for (int i = 0,
          ie = psdArray.length; i < ie; i += 1) {
        psd = psdArray[i];
        parms = psd.getParameters();
        for (int j = 0,
            je = parms.size(); j < je; j += 1) {
          bindParameter(parms.get(j), ps);
        }
        ps.addBatch();
      }
      LOG.debug(psdArray[0].getQueryStr());
      int responseRows = 0;
      // The returned array holds one driver count per batch entry, in the same order as psdArray.
      int[] responses = ps.executeBatch();
      for (int i = 0,
          ie = responses.length; i < ie; i += 1) {
        responseRows += responses[i];
      }
      try {
        if (!con.getAutoCommit()) {
          con.commit();
        }
      } catch (Exception e) {
        throw e;
      }
      return responseRows;
    } catch (Exception e) {
      throw new GWException(
          decodeString(-7325, -22558), e);
    } finally {
      closeResources(null, theStt, con);
    }
  }

  /**
   * Closes the result set, then the statement, then the connection, each in its own try, so a
   * failure on one is logged and the others are still closed. Null arguments are skipped, and
   * SQLException from close is never rethrown.
   */
  private static void closeResources(ResultSet resultset, PreparedStatement stt,
      Connection con) {
    try {
      if (resultset != null) {
        try {
          resultset.close();
        } catch (SQLException sqle) {
          LOG.fatal(decodeString(-7307, -32146), sqle);
        }
      }
      if (stt != null) {
        try {
          stt.close();
        } catch (SQLException sqle) {
          LOG.fatal(decodeString(-7306, -6028), sqle);
        }
      }
      if (con != null) {
        try {
          con.close();
        } catch (SQLException sqle) {
          LOG.fatal(decodeString(-7309, -24111), sqle);
        }
      }
    } catch (GWException e) {
      throw e;
    }
  }

  /**
   * Builds statement data with room for one parameter and stores param at zero-based index 0,
   * which bindParameter turns into JDBC position 1.
   */
  public static PreparedStatementData getSingleUpdatePreparedStatementData(String sql,
      String param) {
    PreparedStatementData ret = null;
    ret = new PreparedStatementData(1);
    ret.setQueryStr(sql);
    ret.addParameter(0, param);
    return ret;
  }

  /**
   * Stores two string parameters, paramVal at index 0 and whereClauseVal at index 1. The SQL must
   * therefore place the value placeholder before the where-clause placeholder.
   */
  public static PreparedStatementData getSingleUpdatePreparedStatementData(String sql,
      String paramVal, String whereClauseVal) {
    PreparedStatementData ret = null;
    ret = new PreparedStatementData(2);
    ret.setQueryStr(sql);
    ret.addParameter(0, paramVal);
    ret.addParameter(1, whereClauseVal);
    return ret;
  }

  /**
   * Like the two-string overload, but the first value is stored with an explicit ParameterType so
   * bindParameter picks the matching setter. The where-clause value is still stored as a plain
   * string.
   */
  public static PreparedStatementData getSingleUpdatePreparedStatementData(String sql,
      PreparedStatementData.ParameterType parmType, Object paramVal, String whereClauseVal) {
    PreparedStatementData ret = null;
    ret = new PreparedStatementData(2);
    ret.setQueryStr(sql);
    ret.addParameter(0, parmType, paramVal);
    ret.addParameter(1, whereClauseVal);
    return ret;
  }

  /**
   * Converts the stored zero-based index to JDBC's one-based position and picks a setter by
   * ParameterType. Values are cast to the setter's type, so a value of another class raises
   * ClassCastException. A null for INTEGER, FLOAT, DOUBLE or BOOLEAN fails on unboxing, and a null
   * for LONG fails on the Number call. LONG accepts any Number; TIMESTAMP and OBJECT leave the SQL
   * type to the driver through setObject; any other type falls back to setString.
   */
  private static void bindParameter(PreparedStatementData.PreparedStatementParameter ps,
      PreparedStatement pstt) throws Exception {
    int idx = ps.getIndex() + 1;
    try {
      switch (ps.getType()) {

      case STRING:
        pstt.setString(idx, (String) ps.getValue());
        break;
      case INTEGER:
        pstt.setInt(idx, (Integer) ps.getValue());
        break;
      case LONG:
        Number n = (Number) ps.getValue();
        pstt.setLong(idx, n.longValue());
        break;
      case FLOAT:
        pstt.setFloat(idx, (Float) ps.getValue());
        break;
      case DOUBLE:
        pstt.setDouble(idx, (Double) ps.getValue());
        break;
      case BOOLEAN:
        pstt.setBoolean(idx, (Boolean) ps.getValue());
        break;
      case DATE:
        pstt.setDate(idx, (java.sql.Date) ps.getValue());
        break;
      case TIMESTAMP:
        pstt.setObject(idx, ps.getValue());
        break;
      case OBJECT:
        pstt.setObject(idx, ps.getValue());
        break;
      case BYTEA:
        pstt.setBytes(idx, (byte[]) ps.getValue());
        break;
      default:
        pstt.setString(idx, (String) ps.getValue());
        break;
      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Retrying wrapper around doQueryWithLimitAndOrderByNoRetry. The lambda captures the final
   * arguments, so each attempt repeats the same call.
   */
  public static String[][] doQueryWithLimitAndOrderBy(final PreparedStatementData psd,
      final DataSource dataSource, final int startRow, final int limit,
      final String orderByFieldName, final boolean isOrderingDescending) throws SQLException {
    return executeWithRetry(() -> doQueryWithLimitAndOrderByNoRetry(psd,
        dataSource, startRow, limit, orderByFieldName, isOrderingDescending));
  }

  /**
   * Retrying wrapper around doQueryWithLimitNoRetry with the same captured arguments on each
   * attempt.
   */
  public static String[][] doQueryWithLimit(final PreparedStatementData psd,
      final DataSource dataSource, final int startRow, final int limit) throws SQLException {
    return executeWithRetry(
        () -> doQueryWithLimitNoRetry(psd, dataSource, startRow, limit));
  }

  /**
   * Retrying wrapper around doQueryNoRetry, whose unwrapped SQLException is what executeWithRetry
   * inspects.
   */
  public static String[][] doQuery(final PreparedStatementData psd,
      final DataSource dataSource) throws SQLException {
    return executeWithRetry(() -> doQueryNoRetry(psd, dataSource));
  }

  /**
   * Retrying wrapper around doUpdateNoRetry. Only an exception that reaches executeWithRetry as
   * SQLException can lead to another attempt.
   */
  public static int doUpdate(final PreparedStatementData psd,
      final DataSource dataSource) throws SQLException {
    return executeWithRetry(() -> doUpdateNoRetry(psd, dataSource));
  }

  /**
   * A retry reruns the whole transaction on a fresh connection.
   */
  public static boolean doUpdateTransaction(final PreparedStatementData[] psdArray,
      final DataSource dataSource) throws SQLException {
    return executeWithRetry(
        () -> doUpdateTransactionNoRetry(psdArray, dataSource));
  }

  public static int doBatchUpdate(final PreparedStatementData[] psdArray,
      final DataSource dataSource) throws SQLException {
    return executeWithRetry(() -> doBatchUpdateNoRetry(psdArray, dataSource));
  }

  /**
   * The long from countRowsInDB is narrowed to int by the cast inside the lambda.
   */
  public static int countRows(final PreparedStatementData psd,
      final DataSource dataSource) throws SQLException {
    return executeWithRetry(() -> (int) countRowsInDB(psd, dataSource));
  }

  /**
   * Callable-like action limited to SQLException, so lambdas wrapping the NoRetry methods fit
   * without a broader throws clause.
   */
  @FunctionalInterface
  private interface SqlAction<V> {

    V call() throws SQLException;
  }

  // Transient failures are retried with exponential back-off; other SQL errors
  // are retried only for two specific SQL states.
  private static <T> T executeWithRetry(SqlAction<T> action) throws SQLException {
    int retries = 0;
    boolean shouldRetry = false;
    do {
      try {
        T result = action.call();
        return result;
      } catch (SQLTransientException ste) {
        LOG.warn(decodeString(-7323, 9201) + retries
            + decodeString(-7300, 30228) + ste.getMessage());

        // Attempts are numbered from 0, so a failure on attempt 9 (MAX_RETRIES - 1) is the last
        // one and is rethrown as is.
        if (retries == MAX_RETRIES - 1) {
          throw ste;
        }
        try {
          // Back-off is 2^retries * 100 ms: 100 ms after attempt 0, 200 ms after attempt 1, up to
          // 25600 ms after attempt 8. That is 51100 ms in total before attempt 9.
          Thread.sleep((long) Math.pow(2, retries) * 100);
        } catch (InterruptedException ie) {
        }
        shouldRetry = true;
      } catch (SQLException sqle) {
        LOG.warn(decodeString(-7322, 29521) + retries
            + decodeString(-7327, 8755) + sqle.getMessage());

        if (retries == MAX_RETRIES - 1) {
          throw sqle;
        }

        // Two SQL states from the string table are compared case-insensitively and retried at
        // once, with no sleep. Any other state ends the loop by rethrowing.
        if (decodeString(-7311, 6493).equalsIgnoreCase(sqle.getSQLState())
            || decodeString(-7304, -23330).equalsIgnoreCase(sqle.getSQLState())) {
          LOG.warn(decodeString(-7298, -13827) + sqle.getSQLState() + decodeString(-7299, -483)
              + sqle.getMessage());
          shouldRetry = true;
        } else {
          throw sqle;
        }
      } catch(GWException gwe) {
        throw gwe;
      }

      // The counter is incremented once per caught, retryable failure.
      retries++;
      if (shouldRetry && retries < MAX_RETRIES) {
        continue;
      }
      return null;
    } while (true);
  }

  /**
   * Parses an ISO-8601 local date-time string, the form doQueryNoRetry produces for TIMESTAMP
   * columns, and interprets it in the JVM's default zone. A malformed string throws
   * DateTimeParseException. A time that falls in a daylight-saving gap is moved forward by the
   * length of the gap.
   */
  public static java.util.Date convertLocalDateTimeToDate(final String dateTimeString) {
    LocalDateTime localDateTime = LocalDateTime.parse(dateTimeString);
    Instant instant = localDateTime.atZone(ZoneId.systemDefault()).toInstant();
    java.util.Date date = java.util.Date.from(instant);
    return date;
  }

  /**
   * Converts epoch milliseconds to wall-clock time in the default zone. A null argument fails when
   * it is unboxed.
   */
  public static LocalDateTime convertDatetoLocalDateTime(final Long epochMilli) {
    Instant instant = Instant.ofEpochMilli(epochMilli);
    LocalDateTime localDateTime = instant.atZone(ZoneId.systemDefault()).toLocalDateTime();
    return localDateTime;
  }

  /**
   * Applies the same zone rule as the String overload, starting from an already parsed
   * LocalDateTime.
   */
  public static java.util.Date convertLocalDateTimeToDate(final LocalDateTime ldt) {
    Instant instant = ldt.atZone(ZoneId.systemDefault()).toInstant();
    java.util.Date date = java.util.Date.from(instant);
    return date;
  }

}
