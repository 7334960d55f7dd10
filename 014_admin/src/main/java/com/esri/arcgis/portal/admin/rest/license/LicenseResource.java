/*
 * Serves the license administration endpoints under /license as JAX-RS resource methods: viewing
 * current and future license information, validating or importing an uploaded license file,
 * populating the license, updating the license manager settings, releasing a user's license and
 * updating a licensed app. Each handler follows the same path: fetch the request's JspObject from
 * baseContext, add breadcrumbs, confirm the site state and the caller's privilege, delegate the
 * work to SiteManager's LicenseManager or SystemManager, then answer with a 303 redirect for HTML
 * or with buildResponse for other formats. Any exception raised along the way is stored in the
 * JspObject and rendered through buildErrorResponse, so handlers report errors through the
 * response instead of throwing them. Text constants such as breadcrumb paths, labels and view
 * targets come from decode, which reads from tables that the static initializer fills when the
 * class loads.
 */
package com.esri.arcgis.portal.admin.rest.license;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.license.LicensedApp;
import com.esri.arcgis.portal.admin.core.license.impl.LicenseInfos;
import com.esri.arcgis.portal.admin.core.license.impl.LicenseManager;
import com.esri.arcgis.portal.admin.core.security.PrivilegeManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.LicenseManagerInfo;
import com.esri.arcgis.portal.admin.core.system.LicenseType;
import com.esri.arcgis.portal.admin.core.system.LicensedAppInfo;
import com.esri.arcgis.portal.admin.core.system.LicensedAppsProperties;
import com.esri.arcgis.portal.admin.rest.AdminBaseResource;
import com.esri.arcgis.portal.admin.rest.AdminRestException;
import com.esri.arcgis.portal.admin.rest.util.AdminMacros;
import com.esri.arcgis.portal.util.Args;
import com.esri.arcgis.portal.util.StreamUtil;
import com.esri.commons.web.rest.Format;
import com.esri.commons.web.rest.JspObject;
import com.sun.jersey.core.header.FormDataContentDisposition;
import com.sun.jersey.multipart.FormDataParam;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

/**
 * Resource bound to /license; every handler reads per-request state (baseContext,
 * httpServletRequest) inherited from AdminBaseResource, so the handlers have no shared mutable
 * state of their own beyond the static string tables.
 */
@Path("/license")
public class LicenseResource extends AdminBaseResource {

    /**
     * Static array of log codes, shared by all instances and replaced through setAdminLogCodes;
     * the static initializer sets it to a new five-element array.
     */
    private static AdminLogCode[] adminLogCodes;

    /**
     * Encoded text for each constant, indexed by the slot that decode computes from its key;
     * filled once by the static initializer and only read afterwards.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings with the same length of 57; a null slot means that constant
     * has not been decoded yet, so each slot is computed at most once and then reused.
     */
    private static final String[] decodedStrings;

    private static final String DECODED_A;
    private static final String DECODED_G;
    private static final String DECODED_F;
    private static final String DECODED_D;
    private static final String DECODED_E;
    private static final String DECODED_C;
    private static final String DECODED_H;
    private static final String DECODED_I;

    /**
     * Decodes one of the encoded string constants and caches the result.
     */
    private static final String decode(int key, int seed) {
        // Maps the key to a table slot by XOR with a fixed mask and keeping the low 16 bits; for
        // example key -1106 is 0xFFFFFBAE, XOR 0xFFFFFB85 gives 0x2B, so slot 43. Every key passed
        // in this class must land below 57 or the array access throws.
        int scrambleIndex = (key ^ 0xfffffb85) & 0xffff;
        if (LicenseResource.decodedStrings[scrambleIndex] == null) {
            // A null entry is treated as empty text, so the decode still runs and caches a result
            // for that slot.
            String toBeDecodedStr = java.util.Objects.toString(LicenseResource.encodedStrings[scrambleIndex], "");
            char charArray[] = toBeDecodedStr.toCharArray();
            int shift;
            // The low byte of the first character picks a shift from the table, and an empty text
            // uses the entry for 0; the same shift is applied to both seed halves below.
            switch (charArray.length == 0 ? 0 : charArray[0] & 0xff) {
                case 0: shift = 72; break;
                case 1: shift = 29; break;
                case 2: shift = 51; break;
                case 3: shift = 75; break;
                case 4: shift = 162; break;
                case 5: shift = 44; break;
                case 6: shift = 138; break;
                case 7: shift = 237; break;
                case 8: shift = 40; break;
                case 9: shift = 104; break;
                case 10: shift = 59; break;
                case 11: shift = 178; break;
                case 12: shift = 112; break;
                case 13: shift = 110; break;
                case 14: shift = 105; break;
                case 15: shift = 249; break;
                case 16: shift = 215; break;
                case 17: shift = 192; break;
                case 18: shift = 113; break;
                case 19: shift = 239; break;
                case 20: shift = 228; break;
                case 21: shift = 222; break;
                case 22: shift = 218; break;
                case 23: shift = 120; break;
                case 24: shift = 141; break;
                case 25: shift = 6; break;
                case 26: shift = 67; break;
                case 27: shift = 132; break;
                case 28: shift = 11; break;
                case 29: shift = 223; break;
                case 30: shift = 149; break;
                case 31: shift = 172; break;
                case 32: shift = 176; break;
                case 33: shift = 146; break;
                case 34: shift = 196; break;
                case 35: shift = 82; break;
                case 36: shift = 182; break;
                case 37: shift = 147; break;
                case 38: shift = 26; break;
                case 39: shift = 202; break;
                case 40: shift = 214; break;
                case 41: shift = 216; break;
                case 42: shift = 175; break;
                case 43: shift = 238; break;
                case 44: shift = 183; break;
                case 45: shift = 93; break;
                case 46: shift = 63; break;
                case 47: shift = 101; break;
                case 48: shift = 212; break;
                case 49: shift = 114; break;
                case 50: shift = 13; break;
                case 51: shift = 49; break;
                case 52: shift = 70; break;
                case 53: shift = 99; break;
                case 54: shift = 33; break;
                case 55: shift = 48; break;
                case 56: shift = 190; break;
                case 57: shift = 161; break;
                case 58: shift = 56; break;
                case 59: shift = 179; break;
                case 60: shift = 60; break;
                case 61: shift = 94; break;
                case 62: shift = 139; break;
                case 63: shift = 154; break;
                case 64: shift = 203; break;
                case 65: shift = 118; break;
                case 66: shift = 189; break;
                case 67: shift = 126; break;
                case 68: shift = 166; break;
                case 69: shift = 88; break;
                case 70: shift = 174; break;
                case 71: shift = 219; break;
                case 72: shift = 50; break;
                case 73: shift = 28; break;
                case 74: shift = 20; break;
                case 75: shift = 41; break;
                case 76: shift = 206; break;
                case 77: shift = 107; break;
                case 78: shift = 181; break;
                case 79: shift = 145; break;
                case 80: shift = 128; break;
                case 81: shift = 235; break;
                case 82: shift = 231; break;
                case 83: shift = 58; break;
                case 84: shift = 5; break;
                case 85: shift = 209; break;
                case 86: shift = 167; break;
                case 87: shift = 225; break;
                case 88: shift = 243; break;
                case 89: shift = 32; break;
                case 90: shift = 150; break;
                case 91: shift = 89; break;
                case 92: shift = 108; break;
                case 93: shift = 117; break;
                case 94: shift = 66; break;
                case 95: shift = 87; break;
                case 96: shift = 42; break;
                case 97: shift = 4; break;
                case 98: shift = 125; break;
                case 99: shift = 205; break;
                case 100: shift = 65; break;
                case 101: shift = 38; break;
                case 102: shift = 151; break;
                case 103: shift = 234; break;
                case 104: shift = 246; break;
                case 105: shift = 169; break;
                case 106: shift = 78; break;
                case 107: shift = 197; break;
                case 108: shift = 61; break;
                case 109: shift = 115; break;
                case 110: shift = 165; break;
                case 111: shift = 241; break;
                case 112: shift = 186; break;
                case 113: shift = 229; break;
                case 114: shift = 236; break;
                case 115: shift = 46; break;
                case 116: shift = 148; break;
                case 117: shift = 251; break;
                case 118: shift = 15; break;
                case 119: shift = 96; break;
                case 120: shift = 194; break;
                case 121: shift = 220; break;
                case 122: shift = 122; break;
                case 123: shift = 191; break;
                case 124: shift = 158; break;
                case 125: shift = 201; break;
                case 126: shift = 248; break;
                case 127: shift = 173; break;
                case 128: shift = 57; break;
                case 129: shift = 124; break;
                case 130: shift = 119; break;
                case 131: shift = 230; break;
                case 132: shift = 77; break;
                case 133: shift = 213; break;
                case 134: shift = 9; break;
                case 135: shift = 130; break;
                case 136: shift = 31; break;
                case 137: shift = 71; break;
                case 138: shift = 137; break;
                case 139: shift = 123; break;
                case 140: shift = 121; break;
                case 141: shift = 127; break;
                case 142: shift = 134; break;
                case 143: shift = 24; break;
                case 144: shift = 252; break;
                case 145: shift = 54; break;
                case 146: shift = 80; break;
                case 147: shift = 232; break;
                case 148: shift = 106; break;
                case 149: shift = 208; break;
                case 150: shift = 242; break;
                case 151: shift = 62; break;
                case 152: shift = 73; break;
                case 153: shift = 187; break;
                case 154: shift = 204; break;
                case 155: shift = 109; break;
                case 156: shift = 45; break;
                case 157: shift = 159; break;
                case 158: shift = 74; break;
                case 159: shift = 16; break;
                case 160: shift = 97; break;
                case 161: shift = 207; break;
                case 162: shift = 55; break;
                case 163: shift = 35; break;
                case 164: shift = 160; break;
                case 165: shift = 85; break;
                case 166: shift = 152; break;
                case 167: shift = 14; break;
                case 168: shift = 226; break;
                case 169: shift = 140; break;
                case 170: shift = 34; break;
                case 171: shift = 83; break;
                case 172: shift = 100; break;
                case 173: shift = 233; break;
                case 174: shift = 221; break;
                case 175: shift = 164; break;
                case 176: shift = 156; break;
                case 177: shift = 193; break;
                case 178: shift = 211; break;
                case 179: shift = 199; break;
                case 180: shift = 98; break;
                case 181: shift = 79; break;
                case 182: shift = 188; break;
                case 183: shift = 64; break;
                case 184: shift = 68; break;
                case 185: shift = 37; break;
                case 186: shift = 52; break;
                case 187: shift = 76; break;
                case 188: shift = 36; break;
                case 189: shift = 171; break;
                case 190: shift = 168; break;
                case 191: shift = 102; break;
                case 192: shift = 155; break;
                case 193: shift = 142; break;
                case 194: shift = 136; break;
                case 195: shift = 254; break;
                case 196: shift = 227; break;
                case 197: shift = 0; break;
                case 198: shift = 200; break;
                case 199: shift = 198; break;
                case 200: shift = 129; break;
                case 201: shift = 95; break;
                case 202: shift = 81; break;
                case 203: shift = 90; break;
                case 204: shift = 47; break;
                case 205: shift = 21; break;
                case 206: shift = 84; break;
                case 207: shift = 3; break;
                case 208: shift = 133; break;
                case 209: shift = 39; break;
                case 210: shift = 19; break;
                case 211: shift = 255; break;
                case 212: shift = 2; break;
                case 213: shift = 1; break;
                case 214: shift = 195; break;
                case 215: shift = 10; break;
                case 216: shift = 111; break;
                case 217: shift = 244; break;
                case 218: shift = 210; break;
                case 219: shift = 144; break;
                case 220: shift = 135; break;
                case 221: shift = 180; break;
                case 222: shift = 116; break;
                case 223: shift = 8; break;
                case 224: shift = 170; break;
                case 225: shift = 7; break;
                case 226: shift = 25; break;
                case 227: shift = 143; break;
                case 228: shift = 30; break;
                case 229: shift = 43; break;
                case 230: shift = 22; break;
                case 231: shift = 253; break;
                case 232: shift = 53; break;
                case 233: shift = 92; break;
                case 234: shift = 245; break;
                case 235: shift = 247; break;
                case 236: shift = 163; break;
                case 237: shift = 240; break;
                case 238: shift = 217; break;
                case 239: shift = 91; break;
                case 240: shift = 131; break;
                case 241: shift = 86; break;
                case 242: shift = 224; break;
                case 243: shift = 157; break;
                case 244: shift = 69; break;
                case 245: shift = 17; break;
                case 246: shift = 250; break;
                case 247: shift = 153; break;
                case 248: shift = 184; break;
                case 249: shift = 185; break;
                case 250: shift = 12; break;
                case 251: shift = 27; break;
                case 252: shift = 18; break;
                case 253: shift = 177; break;
                case 254: shift = 23; break;
                default: shift = 103; break;
            }
            // Splits the seed into two byte-sized lane keys; for seed 22283 (0x570B) the low lane
            // starts at 11 and the high lane at 87, each then reduced by the shift.
            int lowerByteSeed = (seed & 0xff) - shift;
            // Subtracting the shift can go negative; adding 256 keeps the lane key in 0..255, so a
            // low byte of 11 with a shift of 40 becomes 227.
            if (lowerByteSeed < 0) {
                lowerByteSeed += 256;
            }
            // The high lane uses bits 8 to 15 of the seed; masking with 0xffff first keeps a
            // negative seed from contributing sign bits.
            int upperByteSeed = ((seed & 0xffff) >>> 8) - shift;
            if (upperByteSeed < 0) {
                upperByteSeed += 256;
            }
            // Characters at even positions use the low lane and odd positions use the high lane,
            // so each lane only sees every second character.
            for (int i = 0; i < charArray.length; i++) {
                if (i % 2 == 0) {
                    // XOR with the lane key yields the plain character, which then feeds the next
                    // key for this lane; the order matters because the key update reads the
                    // already-changed character.
                    charArray[i] = (char) (charArray[i] ^ lowerByteSeed);
                    // Rotates the 8-bit lane key left by 5 (shift left 5 combined with unsigned
                    // shift right 3) and mixes in the low byte of the plain character just
                    // produced, so every later character depends on all earlier ones in the same
                    // lane.
                    lowerByteSeed = ((lowerByteSeed << 5) | lowerByteSeed >>> 3) ^ (charArray[i]&0xff);
                    // Masking keeps the lane key within one byte after the rotation moved bits
                    // above bit 7.
                    lowerByteSeed=lowerByteSeed&0xff;
                } else {
                    charArray[i] = (char) (charArray[i] ^ upperByteSeed);
                    upperByteSeed = ((upperByteSeed << 5) | upperByteSeed >>> 3) ^ (charArray[i]&0xff);
                    upperByteSeed=upperByteSeed&0xff;
                }
            }

            // Interning makes every call for the same slot return one canonical String instance,
            // and storing it means later calls skip all of the work above.
            LicenseResource.decodedStrings[scrambleIndex] = new String(charArray).intern();
        }
        return LicenseResource.decodedStrings[scrambleIndex];
    }

    // Unpacks the encoded string constants: two packed blocks, each made of length-prefixed chunks.
    static {
        // The array size matches decodedStrings, so any slot decode computes for a key maps to
        // both tables.
        String[] strings = new String[57];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk in the first block; lengths of later chunks are read from the
        // packed text itself.
        int chunkLength = 24;
        // Starts at -1 because each pass first steps over one character: the length prefix that
        // precedes every chunk after the first.
        int position = -1;
        // Block-wide key that is combined with the seven-step pattern for every character in this
        // block.
        int blockKey = 39;
        boolean secondBlock = false;
        setAdminLogCodes(new AdminLogCode[5]);
        while (packedLength > 0) {
            position++;
            // Takes the chunk that starts just after its length character; a length running past
            // the end of the packed text would throw StringIndexOutOfBoundsException.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int patternByte;
                // Cycles a seven-entry pattern by character position, so the key applied to a
                // character depends on its index mod 7 as well as on the block key.
                switch (charIndex % 7) {
                    case 0:
                        patternByte = 52;
                        break;
                    case 1:
                        patternByte = 22;
                        break;
                    case 2:
                        patternByte = 119;
                        break;
                    case 3:
                        patternByte = 4;
                        break;
                    case 4:
                        patternByte = 12;
                        break;
                    case 5:
                        patternByte = 17;
                        break;
                    default:
                        patternByte = 117;
                        break;
                }
                // XOR with blockKey ^ patternByte reverses the packing for this character; since
                // XOR is its own inverse, the same step also produces the packed form.
                chars[charIndex] = (char) (chars[charIndex] ^ (blockKey ^ patternByte));
                charIndex++;
            } while (charIndex < chars.length);
            // Chunks are stored in the order they appear, first block then second, which defines
            // the slot numbering decode uses.
            strings[count++] = new String(chars).intern();
            // Moves to the length character of the next chunk; if that is still inside the text it
            // becomes the next chunk length and the loop goes on.
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // After the second block runs out the loop ends; the first block running out instead
            // loads the second block with its own first-chunk length and key.
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 34;
            position = -1;
            blockKey = 65;
            secondBlock = true;
        }
        // Must be assigned before the decode calls below, because decode reads encodedStrings and
        // writes decodedStrings.
        encodedStrings = strings;
        decodedStrings = new String[57];
        // Decodes a fixed set of constants at class load; each call also fills its slot in
        // decodedStrings for later lookups.
        DECODED_A = decode(-1106, 22283);
        DECODED_G = decode(-1113, -2176);
        DECODED_F = decode(-1099, 3533);
        DECODED_D = decode(-1150, -29490);
        DECODED_E = decode(-1136, -11243);
        DECODED_C = decode(-1117, 13669);
        DECODED_H = decode(-1100, 10138);
        DECODED_I = decode(-1137, 22258);
    }

    /**
     * Returns the shared static log-code array, which may be null if setAdminLogCodes was given
     * null.
     */
    public static AdminLogCode[] getAdminLogCodes() {
        return adminLogCodes;
    }

    /**
     * Replaces the shared array for all instances; it is a plain static field with no
     * synchronization.
     */
    public static void setAdminLogCodes(AdminLogCode[] adminLogCodes) {
        LicenseResource.adminLogCodes = adminLogCodes;
    }

    /**
     * Adds this resource's own breadcrumb, using the request's context path plus a decoded path as
     * the key and decoded text as the label; handlers for sub-paths call this first and then add
     * their own entry after it.
     */
    @Override
    public void buildResourceBreadcrumbs() {
        JspObject jspObject = baseContext.getJspObject();
        jspObject.getBreadcrumbs().put(
                httpServletRequest.getContextPath() + decode(-1134, -13827), decode(-1112, -27023));
        if (getAdminLogCodes() != null) {
            return;
        }
        AdminLogCode.b(!AdminLogCode.c());
    }

    /**
     * Root GET: shows the current license information. Unlike the other handlers, any one of the
     * licenses, members or security admin privileges is enough here.
     */
    @GET
    public Response getRoot() throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        buildResourceBreadcrumbs();

        // The same decoded constant is the view target for success responses of several POST
        // handlers below.
        String nextUri = decode(-1115, 13746);
        try {
            SiteManager siteManager = SiteManager.getInstance();
            // Called before the privilege check, so an unconfigured site fails first and that
            // exception ends up in the error response.
            siteManager.assertSiteConfigured();
            if(!(isLicensesAdmin() || isMembersAdmin() || isSecurityAdmin())){
                   // The forbidden parameter uses the same decoded path as the breadcrumb key and
                   // the HTML redirect targets.
                   throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                       AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1134, -13827)));
            }

            LicenseManager licenseManager = siteManager.getLicenseManager();
            LicenseInfos infos = licenseManager.getCurrentLicenseInfos();
            // getCurrentLicenseInfos can return null; then the license manager details are skipped
            // and null is passed to the view as the object.
            if(infos != null){
                infos.setLicenseManagerInfo(
                                siteManager.getSystemManager().getLicenseManagerInfo());
            }
            jspObject.setObject(infos);
            // A null entity tag is passed for the current license view.
            return buildResponse(null, new URI(nextUri),  jspObject).build();
        } catch (Exception ee) {
            // Every failure, including the privilege and site checks, is turned into an error
            // response here instead of escaping the method.
            jspObject.setObject(ee);
            return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * Shows the provision information of the future license.
     *
     * @return
     * @throws URISyntaxException
     */
    @GET
    @Path("/getFutureLicense")
    public Response getFutureLicense() throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        // The breadcrumb key joins the context path, a decoded base segment and a decoded sub-path
        // segment; the sub-path handlers below share the same base segment.
        jspObject.getBreadcrumbs().put(
                httpServletRequest.getContextPath() + decode(-1114, 15216) + decode(-1143, -3060),
                decode(-1105, -16747));
        String nextUri = decode(-1130, -1205);
        try {
            SiteManager siteManager = SiteManager.getInstance();
            try {
                // Site and privilege checks run in an inner try whose catch rethrows the same
                // exception, so they reach the outer catch unchanged.
                siteManager.assertSiteConfigured();
                if (!isLicensesAdmin()) {
                    throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                            AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1132, 16123)));
                }

            } catch (Exception ex) {
                throw wrapException(ex);
            }
            LicenseManager licenseManager = siteManager.getLicenseManager();
            // The view receives whatever getFutureProvisionInfos returns, without a null check.
            jspObject.setObject(licenseManager.getFutureProvisionInfos());
            return buildResponse(null, new URI(nextUri),  jspObject).build();
        } catch (Exception ee) {
            jspObject.setObject(ee);
            return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * Provides user interface for validating and looking at license details.
     *
     * @return
     * @throws URISyntaxException
     */
    @GET
    @Path("/validateLicense")
    public Response getValidateLicense() throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            // The licenses admin check only applies once the site is initialized; before that any
            // caller reaches the form.
            if (siteManager.isSiteInitialized()){
                if (!isLicensesAdmin()) {
                     throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                             AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1107, -481)));
                }
            }
            // Breadcrumbs are built only after the checks pass, unlike the handlers that build
            // them before checking.
            buildResourceBreadcrumbs();
            jspObject.getBreadcrumbs().put(
                    httpServletRequest.getContextPath() + decode(-1114, 15216) + decode(-1116, 29770),
                    decode(-1145, 24884));
            URI nextUri = new URI(decode(-1133, -19068));
            // An empty entity tag is given to buildResponse for this form view.
            return buildResponse(new EntityTag(""), nextUri,  jspObject).build();
        } catch (Exception ee) {
            jspObject.setObject(ee);
            return buildErrorResponse(jspObject).build();
        }

    }

    /**
     * <p>This method returns license information from a given license file.
     * If flag listAdministratorUserTypes is true, then it returns the administrator user types
     * of the license instead.</p>
     *
     * @param fileInputStream
     * @param fileFormDataContentDisposition
     * @param listAdministratorUserTypes
     * @return
     * @throws URISyntaxException
     */
    @POST
    @Path("/validateLicense")
    @Consumes("multipart/form-data")
    public Response validateLicense(
            @FormDataParam("file") InputStream fileInputStream,
            @FormDataParam("file") FormDataContentDisposition fileFormDataContentDisposition,
            @DefaultValue("false") @FormDataParam("listAdministratorUserTypes") boolean listAdministratorUserTypes)
            throws URISyntaxException {
        buildResourceBreadcrumbs();
        JspObject jspObject = baseContext.getJspObject();
        Response rs;
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            try {
                // Like the GET form, the licenses admin requirement only applies to an initialized
                // site.
                if (siteManager.isSiteInitialized()) {
                  if (!isLicensesAdmin()) {
                         throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                                 AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1091, 27172)));
                    }
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            siteManager = SiteManager.getInstance();
            LicenseManager licenseManager = siteManager.getLicenseManager();
            // The extension check uses the client-supplied file name and runs before the stream is
            // read, so a bad extension fails without consuming the upload.
            licenseManager.validateLicenseFileExtension(fileFormDataContentDisposition.getFileName());
            // Reads the whole upload into memory as a string before any parsing.
            String licenseStr = StreamUtil.readStringFromStream(fileInputStream);
            try {
                // Null or zero-length content raises LICENSE_FILE_NULL; whitespace-only content
                // passes this check and then fails JSON parsing.
                if(StringUtils.isEmpty(licenseStr))
                    throw new PortalException(AdminLogCode.LICENSE_FILE_NULL);
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            JSONObject jsonRequest = null;
            try {
                jsonRequest = new JSONObject(licenseStr);
            } catch (Exception e) {
                // Any parse failure is reported as LICENSE_JSON_FORMAT_ERROR and the parser's own
                // exception is dropped.
                throw new PortalException(AdminLogCode.LICENSE_JSON_FORMAT_ERROR);
            }
            // Validation always runs first, so an invalid license fails the request even when only
            // the administrator user types were asked for.
            JSONObject jsonResponse = licenseManager.validateLicense(jsonRequest);
            if (listAdministratorUserTypes) {
                // With the flag set, the validation result is discarded and the administrator user
                // types of the same license take its place.
                jsonResponse = licenseManager.listAdministratorUserTypes(jsonRequest);
            }
            try {
                // HTML callers get a 303 redirect and never see jsonResponse; the target depends
                // on whether the site is initialized at this point.
                if (baseContext.getFormat() == Format.HTML) {
                    if (siteManager.isSiteInitialized()) {
                        rs = Response.seeOther(new URI(decode(-1148, 15123))).build();
                    }
                    else rs = Response.seeOther(new URI("")).build();
                    return rs;
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            // Non-HTML callers receive the validation result, or the user types list when the flag
            // was set.
            jspObject.setObject(jsonResponse);
            rs = buildResponse(null, new URI(decode(-1147, -8881)),  jspObject).build();
            return rs;
        } catch (Exception ee) {
            jspObject.setObject(ee);
            return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * Returns the user interface for importing a license.
     *
     * @return
     * @throws URISyntaxException
     */
    @GET
    @Path("/importLicense")
    public Response getImportLicense() throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            try {
                siteManager.assertSiteConfigured();
                if (!isSecurityAdmin()) {
                            throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                                    AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1144, 777)));
                }

            } catch (Exception ex) {
                throw wrapException(ex);
            }
            // The breadcrumb for this page is added only after the checks succeed.
            jspObject.getBreadcrumbs().put(
                    httpServletRequest.getContextPath() + decode(-1114, 15216) + decode(-1129, 26133),
                    decode(-1140, -15431));
            URI nextUri = new URI(decode(-1127, -13852));
            return buildResponse(new EntityTag(""), nextUri,  jspObject).build();
        } catch (Exception ee) {
            jspObject.setObject(ee);
            return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * POST that installs an uploaded license file; it requires a configured site and the security
     * admin privilege, then reads the multipart field named file.
     */
    @POST
    @Path("/importLicense")
    @Consumes("multipart/form-data")
    public Response importLicense(
            @FormDataParam("file") InputStream fileInputStream,
            @FormDataParam("file") FormDataContentDisposition fileFormDataContentDisposition)
            throws URISyntaxException {
        buildResourceBreadcrumbs();
        JspObject jspObject = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        Response rs;


        try {
            try {
                SiteManager siteManager = SiteManager.getInstance();
                siteManager.assertSiteConfigured();
                if (!isSecurityAdmin()) {
                           throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                                   AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1138, -23064)));
                }

            } catch (Exception ex) {
                throw wrapException(ex);
            }

            SiteManager siteManager = SiteManager.getInstance();
            LicenseManager licenseManager = siteManager.getLicenseManager();
            // Same upload handling as validateLicense: extension check, full read, empty check,
            // then JSON parse, each failing with its own code before the license manager sees
            // anything.
            licenseManager.validateLicenseFileExtension(fileFormDataContentDisposition.getFileName());
            String licenseStr = StreamUtil.readStringFromStream(fileInputStream);
            try {
                if(StringUtils.isEmpty(licenseStr))
                    throw new PortalException(AdminLogCode.LICENSE_FILE_NULL);
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            JSONObject jsonRequest = null;
            try {
                jsonRequest = new JSONObject(licenseStr);
            } catch (Exception e) {
                throw new PortalException(AdminLogCode.LICENSE_JSON_FORMAT_ERROR);
            }
            // Only after the file has passed every check is it handed to importLicense; any
            // exception it raises becomes an error response.
            licenseManager.importLicense(jsonRequest);
            if (baseContext.getFormat() == Format.HTML) {
                // HTML callers are redirected to the same decoded path used for the root
                // breadcrumb.
                rs = Response.seeOther(new URI(decode(-1134, -13827))).build();
                return rs;
            }
            // Non-HTML callers get a generic success object rendered with the shared success view
            // target.
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
            rs = buildResponse(null, new URI(decode(-1115, 13746)),  jspObject).build();
            return rs;
        } catch (Exception ee) {
            jspObject.setObject(ee);
            return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * GET for the populate-license form; requires a configured site and the security admin
     * privilege.
     */
    @GET
    @Path("/populateLicense")
    public Response getPopulateLicense() throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            try {
                siteManager.assertSiteConfigured();
                if (!isSecurityAdmin()) {
                            throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                                    AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1128, 26102)));
                }

            } catch (Exception ex) {
                throw wrapException(ex);
            }
            jspObject.getBreadcrumbs().put(
                    httpServletRequest.getContextPath() + decode(-1114, 15216) + decode(-1149, 10357),
                    decode(-1125, -9532));
            URI nextUri = new URI(decode(-1110, -32487));
            return buildResponse(new EntityTag(""), nextUri,  jspObject).build();
        } catch (Exception ee) {
            jspObject.setObject(ee);
            return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * POST that triggers populateLicense on the license manager; it takes no parameters and
     * requires a configured site and the security admin privilege.
     */
    @POST
    @Path("/populateLicense")
    public Response populateLicense() throws URISyntaxException {
        buildResourceBreadcrumbs();
        JspObject jspObject = baseContext.getJspObject();
        Response rs;
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            try {
                siteManager.assertSiteConfigured();
                if (!isSecurityAdmin()) {
                            throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                                    AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1139, 6984)));
                }

            } catch (Exception ex) {
                throw wrapException(ex);
            }
            // The license manager is fetched and called only after both checks pass; any failure
            // it raises becomes an error response.
            siteManager.getLicenseManager().populateLicense();
            if (baseContext.getFormat() == Format.HTML) {
                rs = Response.seeOther(new URI(decode(-1134, -13827))).build();
                return rs;
            }
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
            // Unlike the other POST handlers, the non-HTML success response here is built with an
            // empty URI as its target.
            rs = buildResponse(null, new URI(""),  jspObject).build();
            return rs;
        } catch (Exception ee) {
            jspObject.setObject(ee);
            return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * GET for the license manager settings form; requires a configured site and the security admin
     * privilege.
     */
    @GET
    @Path("/updateLicenseManager")
    public Response getUpdateLicenseManager() throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        jspObject.getBreadcrumbs().put(
                httpServletRequest.getContextPath() + decode(-1114, 15216) + decode(-1119, -23372),
                decode(-1111, 21544));
        URI nextUri= null;
        try {
            SiteManager siteManager = SiteManager.getInstance();
            try {
                siteManager.assertSiteConfigured();
                if (!isSecurityAdmin()) {
                            throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                                    AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1104, 8958)));
                }

            } catch (Exception ex) {
                throw wrapException(ex);
            }
            // HTML callers see the current settings; other formats get the object that
            // postOnlyRequest builds instead of any data.
            if (baseContext.getFormat() == Format.HTML) {
                LicenseManagerInfo info = siteManager.getSystemManager().getLicenseManagerInfo();
                // When no settings are stored yet, a fresh LicenseManagerInfo is shown so the form
                // always has an object to render.
                if (null == info){
                    info = new LicenseManagerInfo();
                }
                jspObject.setObject(info);
            }
            else {
                jspObject.setObject(AdminMacros.postOnlyRequest());
            }
            nextUri = new URI(decode(-1122, -32239));
            return buildResponse(null, nextUri,  jspObject).build();
        } catch (URISyntaxException uriEx) {
            jspObject.setObject(uriEx);
            return buildErrorResponse(jspObject).build();
        }catch(Exception ee){
             jspObject.setObject(ee);
             return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * POST that replaces the license manager settings with the JSON in form field
     * licenseManagerInfo; requires a configured site and the security admin privilege.
     */
    @POST
    @Path("/updateLicenseManager")
    public Response updateLicenseManager(
            @FormParam("licenseManagerInfo") String jsonLicenseManagerInfo)
            throws URISyntaxException {
        buildResourceBreadcrumbs();
        JspObject jspObject = baseContext.getJspObject();
        // This breadcrumb key uses a different decoded base segment than the other sub-path
        // handlers.
        jspObject.getBreadcrumbs().put(
                httpServletRequest.getContextPath() + decode(-1151, 14048) + decode(-1142, 25997),
                decode(-1124, 29898));
        try {
            SiteManager siteManager = SiteManager.getInstance();
            try {
                siteManager.assertSiteConfigured();
                if (!isSecurityAdmin()) {
                            throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                                    AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1120, 22495)));
                }

            } catch (Exception ex) {
                throw wrapException(ex);
            }
            // The raw form value is passed through sanitize before parsing, so fromJSONString sees
            // the sanitized text; a malformed value fails there and is returned as an error
            // response.
            jsonLicenseManagerInfo = sanitize(jsonLicenseManagerInfo);
            LicenseManagerInfo licenseManagerInfo =
                    LicenseManagerInfo.fromJSONString(jsonLicenseManagerInfo);
            // The settings are stored through SystemManager rather than LicenseManager, matching
            // where getUpdateLicenseManager reads them from.
            siteManager.getSystemManager().updateLicenseManager(licenseManagerInfo);
            if (baseContext.getFormat() == Format.HTML) {
                URI nextUri = new URI(decode(-1134, -13827));
                return Response.seeOther(nextUri).build();
            }
            JSONObject jsonSuccess = AdminMacros.createOperationSuccessObject();
            // Adds one extra entry to the success object, the number 20 under a decoded key,
            // before it is rendered.
            jsonSuccess.put(decode(-1109, 25452), 20);
            jspObject.setObject(jsonSuccess);
            URI nextUri = new URI(decode(-1115, 13746));
            return buildResponse(null, nextUri,  jspObject).build();
        } catch (Exception ee) {
            jspObject.setObject(ee);
            return buildErrorResponse(jspObject).build();
        }

    }

    /**
     * GET for the release-license form; requires a configured site and the licenses admin
     * privilege, and provides the view with the licensed apps of authorization type.
     */
    @GET
    @Path("/releaseLicense")
    public Response getReleaseLicense() throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        jspObject.getBreadcrumbs().put(
                httpServletRequest.getContextPath() + decode(-1114, 15216) + decode(-1108, 18034),
                decode(-1141, -26980));
        URI nextUri = null;
        try {
            SiteManager siteManager = SiteManager.getInstance();
            try {
                siteManager.assertSiteConfigured();
                if(!isLicensesAdmin()){
                    throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                            AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1103, -28297)));
                }

            } catch (Exception ex) {
                throw wrapException(ex);
            }
            if (baseContext.getFormat() == Format.HTML) {
                 jspObject.setObject(AdminMacros.postOnlyRequest());
            }else{
                jspObject.setObject(AdminMacros.postOnlyRequest());
            }
            // Keeps only apps whose license type is AUTHORIZATION; the TreeMap keeps them ordered
            // by name key, and a duplicate key would keep the later entry.
            Map<String, LicensedAppInfo> licensedAppInfos = 
                    LicensedAppsProperties.getLicensedAppInfoSortedNames();
            Map <String, LicensedAppInfo> authorizationLicensedAppInfos = 
                        new TreeMap<String, LicensedAppInfo>();
            for(Map.Entry<String, LicensedAppInfo> entry: licensedAppInfos.entrySet()){                 
                if (entry.getValue().getLicenseType().equals(LicenseType.AUTHORIZATION)){
                    authorizationLicensedAppInfos.put( entry.getKey(), entry.getValue());
                }
            }
            
            // The filtered entries are handed to the view as a request attribute, separate from
            // the JspObject, which only carries the post-only marker.
            httpServletRequest.setAttribute(decode(-1121, 8007), 
                authorizationLicensedAppInfos.entrySet());
            nextUri = new URI(decode(-1126, -29241));
            return buildResponse(null, nextUri,  jspObject).build();
        } catch (URISyntaxException uriEx) {
            jspObject.setObject(uriEx);
            return buildErrorResponse(jspObject).build();
        }catch(Exception ee){
             jspObject.setObject(ee);
             return buildErrorResponse(jspObject).build();
        }
    }

    /**
     * POST that frees the license held by a user for an app; username and appId arrive as form
     * fields and it requires a configured site and the licenses admin privilege.
     */
    @POST
    @Path("/releaseLicense")
    public Response releaseLicense(
            @FormParam("username") String username,
            @FormParam("appId") String appId)
            throws URISyntaxException {
        buildResourceBreadcrumbs();
        JspObject jspObject = baseContext.getJspObject();
        jspObject.getBreadcrumbs().put(
                httpServletRequest.getContextPath() + decode(-1114, 15216) + decode(-1131, 22059),
                decode(-1118, 8994));
        try {
            SiteManager siteManager = SiteManager.getInstance();

            try {
                siteManager.assertSiteConfigured();
                if(!isLicensesAdmin()){
                    throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                            AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1101, -30554)));
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            // Only username is checked here, and the check runs on the raw value before
            // sanitizing; appId goes on without this check.
            Args.checkForNullAndEmpty(username);
            username = sanitize(username);
            appId = sanitize(appId);
            // Both values reach releaseLicense in their sanitized form; any exception it raises
            // becomes an error response.
            siteManager.getLicenseManager().releaseLicense(username, appId);
            // The success object is set before the format branch, though HTML callers only receive
            // the redirect.
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
            if (baseContext.getFormat() == Format.HTML) {
                URI nextUri = new URI(decode(-1134, -13827));
                return Response.seeOther(nextUri).build();
            }
            URI nextUri = new URI(decode(-1115, 13746));
            return buildResponse(null, nextUri,  jspObject).build();
        } catch (Exception ee) {
            jspObject.setObject(ee);
            return buildErrorResponse(jspObject).build();
        }

    }

    /**
     * GET for the licensed-app update form; requires a configured site and the licenses admin
     * privilege and gives the view an empty JSON object.
     */
    @GET
    @Path("/updateLicensedApp")
    public Response getUpdateAppInfo() throws URISyntaxException {
        JspObject jspObject = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            try {
                siteManager.assertSiteConfigured();
                if(!isLicensesAdmin()){
                    throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                            AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1152, -13424)));
                }                
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            jspObject.setObject(new JSONObject());
            jspObject.getBreadcrumbs().put(
                    httpServletRequest.getContextPath() + decode(-1114, 15216) + decode(-1123, 14556),
                    decode(-1098, 20437));
            URI nextUri = new URI(decode(-1102, 26801));
            return buildResponse(null, nextUri,  jspObject).build();
        } catch (URISyntaxException uriEx) {
            jspObject.setObject(uriEx);
            return buildErrorResponse(jspObject).build();
        }catch(Exception ee){
             jspObject.setObject(ee);
             return buildErrorResponse(jspObject).build();
        }
   }

    /**
     * POST that links an item to an app through the license manager; itemID and appID arrive as
     * form fields and it requires a configured site and the licenses admin privilege.
     */
    @POST
    @Path("/updateLicensedApp")
    public Response updateLicensedApp(
            @FormParam("itemID") String itemID,
            @FormParam("appID") String appID) {
        JspObject jspObject = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        try {
            SiteManager siteManager = SiteManager.getInstance();
            try {
                siteManager.assertSiteConfigured();
                if(!isLicensesAdmin()){
                    throw new AdminRestException(HttpServletResponse.SC_FORBIDDEN,
                            AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION.params(decode(-1146, 2510)));
                } 
            } catch (Exception ex) {
                throw wrapException(ex);               
            }

            // Sanitizing comes before the emptiness check, so a value that sanitizing reduces to
            // empty is rejected with EMPTY_PARAMETER.
            itemID = sanitize(itemID);
            try { 
                if(StringUtils.isEmpty(itemID)){
                    throw new PortalException(AdminLogCode.EMPTY_PARAMETER.params(decode(-1135, -25874)));
                } 
            } catch (Exception ex) {
                throw wrapException(ex);                              
            }
            
            // The same sanitize-then-check order applies to appID, and itemID is always checked
            // first, so when both are empty the error names the item parameter.
            appID = sanitize(appID);
            try {                 
                if(StringUtils.isEmpty(appID)){
                    throw new PortalException(AdminLogCode.EMPTY_PARAMETER.params(decode(-1097, 32471)));
                }             
            } catch (Exception ex) {
                throw wrapException(ex);                
            }
            
            
            LicenseManager licenseManager = siteManager.getLicenseManager();
            // A new LicensedApp is built from the checked values and handed to the license
            // manager.
            LicensedApp licensedApp = new LicensedApp(itemID, appID);
            try {                 
                // A false result is turned into a failure carrying the app id, so callers see an
                // error instead of a success object.
                if(!licenseManager.updateLicensedApp(licensedApp)){
                    throw new PortalException(AdminLogCode.LICESEN_ADD_LICENSED_APP_FAIL.params(
                    licensedApp.getAppId()));
                }             
            } catch (Exception ex) {
                throw wrapException(ex);                
            }            
            jspObject.setObject(AdminMacros.createOperationSuccessObject());
            // HTML callers are redirected to the license root path; others get the success object
            // with the shared success view target.
            if (baseContext.getFormat() == Format.HTML) {
                URI nextUri = new URI(decode(-1134, -13827));
                return Response.seeOther(nextUri).build();
            }
            URI nextUri = new URI(decode(-1115, 13746));
            return buildResponse(null, nextUri,  jspObject).build();
        } catch (Exception ee) {
            jspObject.setObject(ee);
            Response response = buildErrorResponse(jspObject).build();
            if (AdminLogCode.b()) {
                setAdminLogCodes(new AdminLogCode[4]);
            }
            return response;
        }
    }

    /**
     * Builds a new PrivilegeManager on every call and asks it whether the current user holds the
     * licenses admin privilege; the handlers call this only after the site check.
     */
    private boolean isLicensesAdmin() {
        PrivilegeManager pm = new PrivilegeManager();
        return pm.isLicensesAdmin();
    }

    /**
     * Same pattern for the members admin privilege; only getRoot accepts it.
     */
    private boolean isMembersAdmin() {
        PrivilegeManager pm = new PrivilegeManager();
        return pm.isMembersAdmin();
    }

    /**
     * Same pattern for the security admin privilege, which guards the import, populate and license
     * manager handlers.
     */
    private boolean isSecurityAdmin() {
        PrivilegeManager pm = new PrivilegeManager();
        return pm.isSecurityAdmin();
    }

    /**
     * Returns its argument unchanged, so each throw wrapException(ex) rethrows the original
     * exception, which the handler's outer catch then turns into an error response.
     */
    private static Exception wrapException(Exception ex) {
        return ex;
    }

}
