/*
 * Checks a classification JSON document in two passes that share one caller-supplied error list: a
 * pluggable schema validator first checks it against a schema manifest, then each entry of one
 * child object is matched by key to an entry of a second child object, whose string value picks
 * one of four per-attribute rule checks. Every check reports problems by appending messages rather
 * than throwing, and validate returns whether the list is empty at the end. JSON key names,
 * accepted values and message texts all come from decode, which unmasks entries of a static string
 * table built once at class load and caches each result by index.
 */
package com.esri.gw.classification;

import com.esri.gw.GWClassificationSchemaValidator;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Objects;

/**
 * This is the default implementation of GWClassificationSchemaValidator that validates JSON against the provided JSON schema and then validates module specific
 * validation rules.
 */
public class PortalClassificationSchemaValidator implements GWClassificationSchemaValidator {

    public static final String ATTRIBUTES = "attributes";
    public static final String LAYOUT_ELEMENTS = "layoutElements";
    public static final String TYPE = "type";
    public static final String VALID_VALUES = "validValues";
    public static final String VALID_VALUES_MAP = "validValuesMap";
    public static final String VALUE_EXPRESSION = "valueExpression";
    public static final String NAME = "name";
    public static final String DATE = "date";
    public static final String BOOLEAN = "boolean";
    public static final String INTEGER = "integer";
    public static final String FLOAT = "float";
    public static final String STRING = "string";
    public static final String LE_SINGLE_SELECT = "single-select";
    public static final String LE_SINGLE_SELECT_GROUPED = "single-grouped-select";
    public static final String LE_MULTI_SELECT = "multi-select";
    public static final String LE_MULTI_SELECT_GROUPED = "multi-grouped-select";
    public static final String LE_DATE = "date";
    public static final String LE_CHECKBOX = "checkbox";
    public static final String LE_TEXT = "text";

    /**
     * Delegate for the schema pass; it appends its messages to the same list that the attribute
     * checks use.
     */
    private final JSONSchemaInstanceValidator schemaValidator;

    public PortalClassificationSchemaValidator() {
        schemaValidator = new JSONSchemaInstanceValidatorImpl();
    }

    /**
     * The argument is stored as given, without a null check.
     */
    public PortalClassificationSchemaValidator(JSONSchemaInstanceValidator schemaValidator) {
        this.schemaValidator = schemaValidator;
    }

    /**
     * Returns true only when validationErrors is empty after both passes, so entries already in
     * the caller's list before the call also make the result false, because the list is never
     * cleared.
     */
    @Override
    public boolean validate(String schemaManifest, String classificationJson, List<String> validationErrors) {
        // The list is the only channel for results, so a null list is rejected before any parsing.
        if (Objects.isNull(validationErrors)) {
            throw new IllegalArgumentException(decode(32144, 17987));
        }

        JsonParser parser = new JsonParser();
        try {
            // Malformed text throws JsonSyntaxException, which is caught below. A well-formed top
            // level that is not an object makes Gson throw IllegalStateException, which this
            // method does not catch.
            JsonObject classificationObj = parser.parse(classificationJson)
                    .getAsJsonObject();

            // validate classification json against provided schemaManifest
            schemaValidator.validate(schemaManifest, classificationJson, validationErrors);

            // Gson returns null for an absent member, so either child object may be null from here
            // on.
            JsonObject attributes = classificationObj.getAsJsonObject(decode(32153, 7313));
            JsonObject layoutElements = classificationObj.getAsJsonObject(decode(32143, -22378));
            // With no attribute object there is nothing to cross-check, so only the schema pass
            // decides the result.
            if (Objects.isNull(attributes)) {
                return validationErrors.isEmpty();
            }

            // Gson keeps members in document order, so per-attribute messages are appended in the
            // order the attributes appear.
            for (String attrKey : attributes.keySet()) {
                // Each attribute value must itself be a JSON object; the rule checks read its
                // members directly.
                JsonObject attribute = attributes.getAsJsonObject(attrKey);
                // if no layout elements defined, or it doesn't contain this attrKey, then report it and skip
                if (Objects.isNull(layoutElements) ||
                        !layoutElements.has(attrKey)) {
                    // The message is the attribute key plus a fixed suffix. continue skips the
                    // rule checks, because there is no type to dispatch on.
                    validationErrors.add(attrKey + decode(32154, 32309));

                    continue;
                }

                // The matching entry must be a JSON primitive so that getAsString can yield the
                // type used for dispatch below.
                String layoutElementType = layoutElements.get(attrKey).getAsString();

                // dispatch on the layout element type
                if (decode(32159, -8793).equals(layoutElementType)) {
                    validateSingleSelect(layoutElementType, attribute, validationErrors);
                }
                else if (decode(32142, 8647).equals(layoutElementType)) {
                    validateGroupedSelect(layoutElementType, attribute, validationErrors);
                }
                else if (decode(32135, 15491).equals(layoutElementType)) {
                    validateMultiSelect(layoutElementType, attribute, validationErrors);
                }
                else if (decode(32132, -3187).equals(layoutElementType) ||
                        decode(32131, -5500).equals(layoutElementType) ||
                        decode(32130, 25513).equals(layoutElementType) ||
                        decode(32149, -26620).equals(layoutElementType)) {
                    // Four type values share one check, which adds a key-presence rule on top of
                    // the single-select rule.
                    validateLayoutElement(layoutElementType, attribute, validationErrors);
                } else {
                    // An unrecognised type is reported once, with the type text appended, and the
                    // attribute gets no further checks.
                    validationErrors.add(decode(32138, 30261) + layoutElementType);
                }

            }

        } catch (JsonSyntaxException jsExp) {
            // The warning is logged, and then the parser message is added so that the final
            // isEmpty check returns false.
            PortalLogger.log(Level.WARNING, decode(32128, 25313), GWLogCode.FAILED_TO_SIGN_IN_MEMBER_EXCEEDED_LICENSE.value());
            validationErrors.add(jsExp.getMessage());
        }

        return validationErrors.isEmpty();
    }

    /**
     * Requires one member to be present and to equal one of three accepted values. Error messages
     * are prefixed with another member of the attribute, and at most one message is added per
     * call.
     */
    private void validateSingleSelect(String layoutElementType, JsonObject attribute, List<String> validationErrors) {
        // A missing member is reported with its own suffix and ends the check early, so the value
        // comparisons below never run.
        if (!attribute.has(decode(32140, 2132))) {
            validationErrors.add(attribute.get(decode(32157, -4870)).getAsString() + decode(32129, -25083));
            return;
        }
        // The comparisons use exact, case-sensitive String.equals, and any one match passes with
        // no message added.
        if (attribute.get(decode(32140, 2132)).getAsString().equals(decode(32133, -988))) {
            return;
        }
        if (attribute.get(decode(32140, 2132)).getAsString().equals(decode(32137, -32199))) {
            return;
        }
        if (attribute.get(decode(32140, 2132)).getAsString().equals(decode(32139, -7167))) {
            return;
        }
        // Reached only when the member exists but matches none of the three accepted values.
        validationErrors.add(attribute.get(decode(32157, -4870)).getAsString() + decode(32155, -21643));
    }

    /**
     * Like validateSingleSelect, but the presence test and the value test read different members,
     * and only one value is accepted.
     */
    private void validateGroupedSelect(String layoutElementType, JsonObject attribute, List<String> validationErrors) {
        if (!attribute.has(decode(32141, -4992))) {
            validationErrors.add(attribute.get(decode(32150, -14276)).getAsString() + decode(32147, -14885));
            return;
        }
        // The single accepted value. A match returns without adding anything.
        if (attribute.get(decode(32140, 2132)).getAsString().equals(decode(32158, 23293))) {
            return;
        }
        // Any other value adds one message, whose suffix differs from the one used for a missing
        // member.
        validationErrors.add(attribute.get(decode(32157, -4870)).getAsString() + decode(32148, 2943));
    }

    /**
     * Same shape and the same message suffixes as validateSingleSelect, but only one value is
     * accepted.
     */
    private void validateMultiSelect(String layoutElementType, JsonObject attribute, List<String> validationErrors) {
        if (!attribute.has(decode(32140, 2132))) {
            validationErrors.add(attribute.get(decode(32157, -4870)).getAsString() + decode(32129, -25083));
            return;
        }
        if (attribute.get(decode(32140, 2132)).getAsString().equals(decode(32146, 6606))) {
            return;
        }
        validationErrors.add(attribute.get(decode(32157, -4870)).getAsString() + decode(32155, -21643));
    }

    /**
     * Can add two messages for one attribute: one from the single-select rule and one if none of
     * the three members below is present.
     */
    private void validateLayoutElement(String layoutElementType, JsonObject attribute, List<String> validationErrors) {
        // first run the single select checks, then require one of the accepted keys
        validateSingleSelect(layoutElementType, attribute, validationErrors);
        // Only the presence of a member is tested, not its value, and any one of the three is
        // enough.
        if (attribute.has(decode(32134, 360))) {
            return;
        }
        if (attribute.has(decode(32145, 1842))) {
            return;
        }
        if (attribute.has(decode(32152, 22251))) {
            return;
        }
        // The message embeds layoutElementType, so the four types that share this check produce
        // distinct messages.
        validationErrors.add(attribute.get(decode(32157, -4870)).getAsString() + decode(32151, 9251) + layoutElementType + decode(32156, 28419));
    }

    /**
     * Maps an id to a table index by XOR with 0x7d97 and masking to 16 bits, so the id 0x7d97
     * itself gives index 0. The id must land in 0..30, the size of both arrays. The decoded text
     * is cached per index, so later calls with the same id return the cached string without using
     * xorVal.
     */
    private static String decode(int id, int xorVal) {
        id ^= 0x7d97;
        id &= 0xFFFF;
        // Decoding happens only on the first request for an index, and later calls return the
        // cached string.
        if (PortalClassificationSchemaValidator.DECODED_STRINGS[id] == null) {
            char[] data = PortalClassificationSchemaValidator.ENCRYPTED_STRINGS[id].toCharArray();
            // The start offset comes from the low byte of the first masked char, looked up in a
            // fixed table, and any value not listed maps to the default.
            int shift = switch (data[0] & 0xff) {
                case 0 -> 253;
                case 1 -> 38;
                case 2 -> 165;
                case 3 -> 20;
                case 4 -> 13;
                case 5 -> 145;
                case 6 -> 71;
                case 7 -> 143;
                case 8 -> 234;
                case 9 -> 84;
                case 10 -> 92;
                case 11 -> 185;
                case 12 -> 116;
                case 13 -> 144;
                case 14 -> 232;
                case 15 -> 135;
                case 16 -> 42;
                case 17 -> 90;
                case 18 -> 172;
                case 19 -> 210;
                case 20 -> 8;
                case 21 -> 41;
                case 22 -> 47;
                case 23 -> 100;
                case 24 -> 50;
                case 25 -> 155;
                case 26 -> 201;
                case 27 -> 152;
                case 28 -> 218;
                case 29 -> 18;
                case 30 -> 48;
                case 31 -> 231;
                case 32 -> 10;
                case 33 -> 114;
                case 34 -> 45;
                case 35 -> 131;
                case 36 -> 203;
                case 37 -> 166;
                case 38 -> 140;
                case 39 -> 214;
                case 40 -> 126;
                case 41 -> 219;
                case 42 -> 189;
                case 43 -> 105;
                case 44 -> 104;
                case 45 -> 221;
                case 46 -> 16;
                case 47 -> 187;
                case 48 -> 194;
                case 49 -> 169;
                case 50 -> 98;
                case 51 -> 227;
                case 52 -> 14;
                case 53 -> 121;
                case 54 -> 228;
                case 55 -> 212;
                case 56 -> 129;
                case 57 -> 240;
                case 58 -> 6;
                case 59 -> 164;
                case 60 -> 46;
                case 61 -> 96;
                case 62 -> 89;
                case 63 -> 220;
                case 64 -> 235;
                case 65 -> 30;
                case 66 -> 79;
                case 67 -> 167;
                case 68 -> 225;
                case 69 -> 39;
                case 70 -> 57;
                case 71 -> 123;
                case 72 -> 138;
                case 73 -> 86;
                case 74 -> 72;
                case 75 -> 111;
                case 76 -> 82;
                case 77 -> 76;
                case 78 -> 81;
                case 79 -> 222;
                case 80 -> 112;
                case 81 -> 179;
                case 82 -> 106;
                case 83 -> 182;
                case 84 -> 17;
                case 85 -> 122;
                case 86 -> 58;
                case 87 -> 91;
                case 88 -> 171;
                case 89 -> 69;
                case 90 -> 239;
                case 91 -> 180;
                case 92 -> 95;
                case 93 -> 224;
                case 94 -> 183;
                case 95 -> 29;
                case 96 -> 115;
                case 97 -> 238;
                case 98 -> 177;
                case 99 -> 208;
                case 100 -> 32;
                case 101 -> 150;
                case 102 -> 223;
                case 103 -> 206;
                case 104 -> 55;
                case 105 -> 133;
                case 106 -> 56;
                case 107 -> 73;
                case 108 -> 21;
                case 109 -> 241;
                case 110 -> 154;
                case 111 -> 109;
                case 112 -> 195;
                case 113 -> 213;
                case 114 -> 186;
                case 115 -> 62;
                case 116 -> 132;
                case 117 -> 119;
                case 118 -> 75;
                case 119 -> 233;
                case 120 -> 163;
                case 121 -> 7;
                case 122 -> 43;
                case 123 -> 209;
                case 124 -> 101;
                case 125 -> 103;
                case 126 -> 34;
                case 127 -> 118;
                case 128 -> 2;
                case 129 -> 244;
                case 130 -> 160;
                case 131 -> 136;
                case 132 -> 246;
                case 133 -> 113;
                case 134 -> 251;
                case 135 -> 161;
                case 136 -> 23;
                case 137 -> 51;
                case 138 -> 130;
                case 139 -> 94;
                case 140 -> 200;
                case 141 -> 40;
                case 142 -> 153;
                case 143 -> 4;
                case 144 -> 68;
                case 145 -> 97;
                case 146 -> 3;
                case 147 -> 215;
                case 148 -> 197;
                case 149 -> 170;
                case 150 -> 191;
                case 151 -> 64;
                case 152 -> 190;
                case 153 -> 53;
                case 154 -> 124;
                case 155 -> 211;
                case 156 -> 99;
                case 157 -> 128;
                case 158 -> 31;
                case 159 -> 5;
                case 160 -> 252;
                case 161 -> 250;
                case 162 -> 151;
                case 163 -> 173;
                case 164 -> 237;
                case 165 -> 196;
                case 166 -> 158;
                case 167 -> 193;
                case 168 -> 65;
                case 169 -> 117;
                case 170 -> 67;
                case 171 -> 174;
                case 172 -> 242;
                case 173 -> 9;
                case 174 -> 217;
                case 175 -> 54;
                case 176 -> 11;
                case 177 -> 107;
                case 178 -> 139;
                case 179 -> 149;
                case 180 -> 204;
                case 181 -> 60;
                case 182 -> 134;
                case 183 -> 108;
                case 184 -> 102;
                case 185 -> 147;
                case 186 -> 37;
                case 187 -> 243;
                case 188 -> 192;
                case 189 -> 181;
                case 190 -> 236;
                case 191 -> 26;
                case 192 -> 142;
                case 193 -> 120;
                case 194 -> 188;
                case 195 -> 156;
                case 196 -> 207;
                case 197 -> 254;
                case 198 -> 125;
                case 199 -> 19;
                case 200 -> 226;
                case 201 -> 229;
                case 202 -> 83;
                case 203 -> 110;
                case 204 -> 0;
                case 205 -> 146;
                case 206 -> 245;
                case 207 -> 137;
                case 208 -> 176;
                case 209 -> 199;
                case 210 -> 255;
                case 211 -> 85;
                case 212 -> 159;
                case 213 -> 52;
                case 214 -> 162;
                case 215 -> 127;
                case 216 -> 28;
                case 217 -> 44;
                case 218 -> 66;
                case 219 -> 49;
                case 220 -> 1;
                case 221 -> 202;
                case 222 -> 74;
                case 223 -> 168;
                case 224 -> 35;
                case 225 -> 198;
                case 226 -> 148;
                case 227 -> 63;
                case 228 -> 33;
                case 229 -> 216;
                case 230 -> 25;
                case 231 -> 15;
                case 232 -> 248;
                case 233 -> 78;
                case 234 -> 247;
                case 235 -> 77;
                case 236 -> 87;
                case 237 -> 184;
                case 238 -> 93;
                case 239 -> 12;
                case 240 -> 141;
                case 241 -> 249;
                case 242 -> 80;
                case 243 -> 157;
                case 244 -> 36;
                case 245 -> 205;
                case 246 -> 22;
                case 247 -> 230;
                case 248 -> 24;
                case 249 -> 178;
                case 250 -> 70;
                case 251 -> 59;
                case 252 -> 61;
                case 253 -> 27;
                case 254 -> 88;
                default -> 175;
            };
            int xorShift = shift;
            // The low byte of xorVal minus the offset, wrapped into 0..255. For example, a low
            // byte of 10 with an offset of 20 gives -10, which becomes 246.
            int mx = (xorVal & 0xff) - xorShift;
            if (mx < 0) {
                mx += 256;
            }
            // The second key comes from bits 8..15 of xorVal, so 0x1234 yields 0x12 before the
            // offset is subtracted and the result is wrapped the same way.
            int my = ((xorVal & 0xffff) >>> 8) - xorShift;
            if (my < 0) {
                my += 256;
            }
            // Even positions use one rolling key and odd positions use the other, so the two
            // interleaved streams evolve independently.
            for (int i = 0; i < data.length; i++) {
                if (i % 2 == 0) {
                    data[i] ^= mx & 0xff;
                    // The key is rotated right by 3 within 8 bits and then XORed with the
                    // just-unmasked char, so each key depends on every earlier char at the same
                    // parity. For example, 0x01 rotates to 0x20 before the XOR.
                    mx = (((mx >>> 3) | (mx << 5)) ^ data[i]) & 0xff;
                }
                else {
                    data[i] ^= my & 0xff;
                    my = (((my >>> 3) | (my << 5)) ^ data[i]) & 0xff;
                }
            }
            // The result is interned and cached at this index, so every later call with this id
            // returns the same String instance.
            PortalClassificationSchemaValidator.DECODED_STRINGS[id] = new String(data).intern();
        }
        return PortalClassificationSchemaValidator.DECODED_STRINGS[id];
    }

    /**
     * Masked texts indexed by decode's computed id. Each entry still needs decode's second
     * unmasking pass.
     */
    private static final String[] ENCRYPTED_STRINGS;
    /**
     * Lazily filled cache that parallels ENCRYPTED_STRINGS, where null means not yet decoded.
     */
    private static final String[] DECODED_STRINGS;
    static {
        // each blob holds length-prefixed chunks, every chunk is xor-masked with a 7 byte key
        String[] strings = new String[31];
        // The next free slot in strings. Both blobs fill the same 31-entry array in order.
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // Length of the first chunk of the first blob, given as a char constant, so 'L' means 76
        // chars.
        int partLength = 'L';
        // Starts at -1 because every loop pass increments index first to step past a length char;
        // the first chunk has no length char in the blob.
        int index = -1;
        boolean secondBlob = false;
        while (true) {
            index++;
            // Takes partLength chars starting at index. For example, the first pass reads
            // positions 0 to 75.
            char[] chars = blob.substring(index, index + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // The key cycles with period 7 over the position within the chunk, and j restarts
                // at 0 for each chunk.
                int key = switch (j % 7) {
                    case 0 -> 88;
                    case 1 -> 106;
                    case 2 -> 83;
                    case 3 -> 57;
                    case 4 -> 109;
                    case 5 -> 92;
                    default -> 80;
                };
                chars[j] ^= key;
            }
            strings[count++] = new String(chars).intern();
            // Moves index onto the char right after the chunk, which holds the next chunk's length
            // when any blob text remains.
            index += partLength;
            if (index < blobLength) {
                // The length char is read here, and the increment at the loop top then skips it.
                // For example, after a 76-char first chunk, charAt(76) is the length and the next
                // chunk starts at 77.
                partLength = blob.charAt(index);
                continue;
            }
            // The loop ends only after the second blob is exhausted, so exactly two blobs are
            // read.
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            blobLength = blob.length();
            // Initial chunk length for the second blob, so '6' means 54 chars, with index reset
            // the same way as for the first blob.
            partLength = '6';
            index = -1;
        }
        ENCRYPTED_STRINGS = strings;
        // Sized to match strings, so every index decode can reach has a cache slot.
        DECODED_STRINGS = new String[31];
    }
}
