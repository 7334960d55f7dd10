package com.esri.gw.classification;

import com.esri.gw.GWClassificationSchemaValidator;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.tools.kml.node.Node;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class PortalClassificationSchemaValidator implements GWClassificationSchemaValidator {
    public static final String VERSION = "version";
    public static final String GRAMMAR_VERSION = "grammarVersion";
    public static final String VERSION_2 = "2.0";
    public static final String ATTRIBUTES = "attributes";
    public static final String ATTRIBUTE_DEFAULT_VALUE = "defaultValue";
    public static final String LAYOUT_ELEMENTS = "layoutElements";
    public static final String LAYOUTS = "layouts";
    public static final String UI_ELEMENT = "uiElement";
    public static final String TYPE = "type";
    public static final String LABEL = "label";
    public static final String VALID_VALUES = "validValues";
    public static final String VALID_VALUES_MAP = "validValuesMap";
    public static final String VALUE_EXPRESSION = "valueExpression";
    public static final String NAME = "name";
    public static final String DATE = "date";
    public static final String BOOLEAN = "boolean";
    public static final String INTEGER = "integer";
    public static final String FLOAT = "float";
    public static final String STRING = "string";
    public static final String DEFAULT_DATE_TIMELINE = "defaultDateTimeline";
    public static final String DEFAULT_DATE_TIMELINE_UNITS = "defaultDateTimelineUnits";
    public static final String LE_SINGLE_SELECT = "single-select";
    public static final String LE_SINGLE_SELECT_GROUPED = "single-grouped-select";
    public static final String LE_MULTI_SELECT = "multi-select";
    public static final String LE_MULTI_SELECT_GROUPED = "multi-grouped-select";
    public static final String LE_DATE = "date";
    public static final String LE_CHECKBOX = "checkbox";
    public static final String LE_TEXT = "text";
    public static final String CLASSIFICATION_METADATA = "classificationMetadata";
    public static final String PRIMARY_ATTRIBUTE = "primaryAttribute";
    public static final String CREATED_USER_ATTRIBUTE = "createdUserAttribute";
    public static final String CREATED_DATE_ATTRIBUTE = "createdDateAttribute";
    public static final String LAST_EDITED_USER_ATTRIBUTE = "lastEditedUserAttribute";
    public static final String LAST_EDITED_DATE_ATTRIBUTE = "lastEditedDateAttribute";
    public static final String DEFAULT_VALUE = "defaultValue";
    public static final String CLASSIFICATION_VALUE_PROPERTIES = "classificationValueProperties";
    public static final String BANNER_EXPRESSION = "bannerExpression";
    public static final String BANNER_ORDER = "bannerOrder";
    public static final String SELECTION_TEXT_EXPRESSION = "selectionTextExpression";
    public static final String SELECTION_DISPLAY_ORDER = "selectionDisplayOrder";
    public static final String ATTRIBUTE_CATEGORY = "attributeCategory";
    public static final String ATTRIBUTE_CATEGORIES = "attributeCategories";
    public static final String[] ATTRIBUTE_ARCADE_FIELDS;
    public static final String[] LAYOUT_ARCADE_FIELDS;
    public static final String FAILURE_LOG = "Failed to assign classification schema to organization. ";
    public static final String SUCCESS_LOG = "Classification has been enabled. A classification schema has been assigned to the organization.";
    private static final List<String> reservedKeys;
    private final JSONSchemaInstanceValidator schemaValidator;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;
    // Per-string key offsets, indexed by the low byte of the first encoded character.
    private static final int[] DECODE_KEYS = {
            105, 46, 158, 110, 96, 30, 66, 164, 101, 47,
            223, 187, 175, 28, 229, 33, 220, 127, 149, 99,
            152, 125, 199, 225, 39, 19, 217, 186, 172, 191,
            117, 14, 177, 65, 135, 56, 144, 122, 25, 247,
            250, 242, 141, 132, 224, 62, 165, 150, 151, 112,
            60, 68, 94, 2, 114, 98, 246, 243, 52, 111,
            113, 74, 147, 134, 44, 255, 244, 213, 12, 24,
            138, 10, 102, 73, 18, 155, 21, 241, 182, 251,
            45, 58, 203, 180, 159, 121, 221, 108, 115, 118,
            95, 7, 214, 130, 42, 176, 212, 173, 153, 38,
            143, 148, 63, 204, 239, 57, 83, 70, 23, 207,
            200, 169, 136, 26, 167, 104, 11, 6, 64, 178,
            154, 1, 50, 75, 157, 54, 48, 218, 91, 49,
            82, 120, 37, 236, 93, 129, 79, 189, 84, 15,
            161, 139, 142, 8, 196, 145, 174, 202, 20, 238,
            36, 162, 29, 215, 252, 32, 77, 71, 211, 168,
            76, 248, 119, 166, 183, 61, 124, 163, 140, 216,
            27, 13, 171, 35, 0, 146, 234, 190, 128, 55,
            81, 78, 41, 92, 232, 160, 195, 133, 226, 126,
            89, 106, 194, 59, 156, 137, 219, 209, 3, 34,
            53, 107, 87, 123, 206, 51, 198, 67, 100, 254,
            116, 228, 188, 231, 80, 86, 69, 210, 245, 233,
            40, 85, 185, 253, 197, 240, 230, 192, 109, 193,
            184, 103, 208, 170, 205, 97, 179, 181, 43, 201,
            72, 5, 88, 16, 4, 131, 22, 235, 90, 31,
            237, 17, 222, 249, 227, 9
    };

    public PortalClassificationSchemaValidator() {
        this.schemaValidator = new JSONSchemaInstanceValidatorImpl();
    }

    public PortalClassificationSchemaValidator(JSONSchemaInstanceValidator schemaValidator) {
        this.schemaValidator = schemaValidator;
    }

    @Override
    public boolean validate(String metadata, String schema, List<String> errors) {
        boolean toggleCleared = JSONSchemaInstanceValidatorImpl.isToggleCleared();

        try {
            if (Objects.isNull(errors)) {
                String message = decodeString(-30507, -30793);
                throw new IllegalArgumentException(message);
            }
        } catch (JsonSyntaxException e) {
            throw toRuntime(e);
        }

        JsonParser parser = new JsonParser();
        try {
            JsonObject schemaJson = parser.parse(schema).getAsJsonObject();
            JsonObject instanceJson = parser.parse(metadata).getAsJsonObject();
            if (!schemaJson.has(decodeString(-30565, -30402))) {
                String error = decodeString(-30568, -31478);
                PortalLogger.log(Level.DEBUG, decodeString(-30503, 21753) + error, GWLogCode.ITEM_CLASSIFICATION_VALIDATION_FAILURE.value());
                errors.add(error);
                return false;
            }

            if (!schemaJson.get(decodeString(-30579, 15408)).getAsString().equals(instanceJson.get(decodeString(-30571, -31272)).getAsString())) {
                String error = decodeString(-30499, -4985);
                PortalLogger.log(Level.DEBUG, decodeString(-30494, 12881) + error, GWLogCode.ITEM_CLASSIFICATION_VALIDATION_FAILURE.value());
                errors.add(error);
                return false;
            }

            PortalLogger.log(Level.INFO, decodeString(-30489, -11378), GWLogCode.ITEM_CLASSIFICATION_VALIDATION_INFO.value());
            boolean isValid = this.schemaValidator.validate(metadata, schema, errors);
            if (isValid) {
                PortalLogger.log(Level.INFO, decodeString(-30487, 9357), GWLogCode.ITEM_CLASSIFICATION_VALIDATION_INFO.value());
                if (this.validateAttributesAndLayouts(metadata, schema, errors)) {
                    PortalLogger.log(Level.INFO, decodeString(-30526, 4884), GWLogCode.ITEM_CLASSIFICATION_VALIDATION_INFO.value());
                    return true;
                }

                PortalLogger.log(Level.DEBUG, decodeString(-30523, 9955), GWLogCode.ITEM_CLASSIFICATION_VALIDATION_INFO.value());
                if (toggleCleared) {
                    return false;
                }

                Node.setFlag(!Node.isFlagSet());
            }

            PortalLogger.log(Level.DEBUG, decodeString(-30532, -5453), GWLogCode.ITEM_CLASSIFICATION_VALIDATION_FAILURE.value());
        } catch (JsonSyntaxException e) {
            String failureMessage = null == e.getCause() ? e.getMessage() : e.getCause().getMessage();
            String message = decodeString(-30495, 16824) + failureMessage;
            PortalLogger.log(Level.DEBUG, decodeString(-30494, 12881) + message, GWLogCode.ITEM_CLASSIFICATION_VALIDATION_FAILURE.value());
            errors.add(message);
        }

        return false;
    }

    private boolean validateAttributesAndLayouts(String metadata, String schema, List<String> errors) {
        boolean toggleCleared = JSONSchemaInstanceValidatorImpl.isToggleCleared();
        JsonParser parser = new JsonParser();
        boolean proceed = toggleCleared;

        try {
            JsonObject schemaJson = parser.parse(schema).getAsJsonObject();
            this.validateMetadata(schemaJson, errors);
            if (!schemaJson.has(decodeString(-30587, 14552))) {
                errors.add(decodeString(-30558, 23688));
            }

            JsonObject attributes = schemaJson.getAsJsonObject(decodeString(-30483, 20097));
            JsonObject layouts = schemaJson.getAsJsonObject(decodeString(-30578, 18976));
            if (Objects.isNull(attributes) || Objects.isNull(layouts)) {
                return errors.isEmpty();
            }

            Set<String> attributeSet = attributes.keySet();
            Set<String> layoutSet = layouts.keySet();
            if (layoutSet.isEmpty()) {
                errors.add(decodeString(-30519, 20576));
                return false;
            }

            for (String attribute : attributeSet) {
                if (reservedKeys.contains(attribute)) {
                    errors.add(attribute + decodeString(-30584, 15183));
                    if (proceed) {
                        continue;
                    }
                }

                JsonObject attributeObject = attributes.getAsJsonObject(attribute);
                if (attributeObject.has(decodeString(-30559, 11095)) && schemaJson.has(decodeString(-30573, -23136))
                        && !schemaJson.getAsJsonArray(decodeString(-30583, -17616)).contains(attributeObject.get(decodeString(-30510, 12581)))) {
                    JsonElement defaultValue = attributeObject.get(decodeString(-30510, 12581));
                    errors.add(attribute + decodeString(-30582, -30777) + defaultValue);
                }

                String[] arcadeFields = ATTRIBUTE_ARCADE_FIELDS;
                int fieldCount = arcadeFields.length;
                int fieldIndex = 0;
                while (fieldIndex < fieldCount) {
                    String arcadeField = arcadeFields[fieldIndex];
                    if (attributeObject.has(arcadeField) && !attributeObject.get(arcadeField).getAsString().isEmpty()) {
                        String arcadeExpression = attributeObject.get(arcadeField).getAsString();
                        if (arcadeExpression.contains("<") || arcadeExpression.contains(">")) {
                            errors.add(attribute + decodeString(-30511, -11682) + arcadeField + decodeString(-30517, -10367));
                        }
                    }

                    ++fieldIndex;
                    if (!proceed) {
                        break;
                    }
                }

                for (String layout : layoutSet) {
                    checkLayout:
                    {
                        if (!layouts.getAsJsonObject(layout).getAsJsonObject(decodeString(-30570, -4387)).has(attribute)) {
                            errors.add(attribute + decodeString(-30576, -17191) + layout + decodeString(-30551, 1889));
                            if (proceed) {
                                break checkLayout;
                            }
                        }

                        if (!layouts.getAsJsonObject(layout).getAsJsonObject(decodeString(-30572, 26200)).getAsJsonObject(attribute).has(decodeString(-30525, -19742))) {
                            errors.add(attribute + decodeString(-30592, -31154) + layout + decodeString(-30555, -28529));
                            if (proceed) {
                                break checkLayout;
                            }
                        }

                        String uiElementType = layouts.getAsJsonObject(layout).getAsJsonObject(decodeString(-30572, 26200))
                                .getAsJsonObject(attribute).get(decodeString(-30537, 14028)).getAsString();

                        if (decodeString(-30567, -17802).equals(uiElementType)) {
                            this.validateDefaultValue(attribute, uiElementType, attributeObject, errors);
                            if (proceed) {
                                break checkLayout;
                            }
                        }

                        if (decodeString(-30588, 26147).equals(uiElementType)) {
                            this.validateBooleanDefault(attribute, uiElementType, attributeObject, errors);
                            if (proceed) {
                                break checkLayout;
                            }
                        }

                        if (decodeString(-30481, 16572).equals(uiElementType)) {
                            this.validateTextDefault(attribute, uiElementType, attributeObject, errors);
                            if (proceed) {
                                break checkLayout;
                            }
                        }

                        if (decodeString(-30488, 30715).equals(uiElementType) || decodeString(-30546, 31671).equals(uiElementType)
                                || decodeString(-30497, 132).equals(uiElementType) || decodeString(-30569, -23820).equals(uiElementType)) {
                            this.validateLayoutElement(attribute, uiElementType, attributeObject, errors);
                            if (proceed) {
                                break checkLayout;
                            }
                        }

                        errors.add(attribute + decodeString(-30486, -7299) + layout + decodeString(-30550, -5006) + uiElementType);
                    }

                    if (!proceed) {
                        break;
                    }
                }

                if (!proceed) {
                    break;
                }
            }

            Iterator<String> layoutIterator = layoutSet.iterator();
            do {
                if (!layoutIterator.hasNext()) {
                    break;
                }

                String layoutClassification = layoutIterator.next();
                bannerCheck:
                {
                    if (layouts.getAsJsonObject(layoutClassification).has(decodeString(-30491, -32451))
                            && !layouts.getAsJsonObject(layoutClassification).get(decodeString(-30544, -29404)).getAsString().isEmpty()) {
                        String bannerTextExpression = layouts.getAsJsonObject(layoutClassification).get(decodeString(-30544, -29404)).getAsString();
                        if (bannerTextExpression.contains("<") || bannerTextExpression.contains(">")) {
                            errors.add(layoutClassification + decodeString(-30498, -1834));
                        }

                        if (proceed) {
                            break bannerCheck;
                        }
                    }

                    boolean hasBannerOrder = false;
                    if (layouts.getAsJsonObject(layoutClassification).has(decodeString(-30572, 26200))) {
                        for (String layoutElement : layouts.getAsJsonObject(layoutClassification).getAsJsonObject(decodeString(-30572, 26200)).keySet()) {
                            if (layouts.getAsJsonObject(layoutClassification).getAsJsonObject(decodeString(-30572, 26200))
                                    .getAsJsonObject(layoutElement).has(decodeString(-30533, 30872))) {
                                hasBannerOrder = true;
                                if (proceed) {
                                    break;
                                }
                            }

                            if (!proceed) {
                                break;
                            }
                        }
                    }

                    if (!hasBannerOrder) {
                        errors.add(decodeString(-30590, -3011) + layoutClassification + decodeString(-30555, -28529));
                    }
                }

                if (layouts.getAsJsonObject(layoutClassification).has(decodeString(-30564, -2443))
                        && !layouts.getAsJsonObject(layoutClassification).get(decodeString(-30504, -17013)).getAsString().isEmpty()) {
                    String selectionTextExpression = layouts.getAsJsonObject(layoutClassification).get(decodeString(-30504, -17013)).getAsString();
                    if (selectionTextExpression.contains("<") || selectionTextExpression.contains(">")) {
                        errors.add(layoutClassification + decodeString(-30520, 7007));
                    }

                    if (proceed) {
                        continue;
                    }
                }

                boolean hasSelectionOrder = false;
                if (layouts.getAsJsonObject(layoutClassification).has(decodeString(-30572, 26200))) {
                    for (String layoutElement : layouts.getAsJsonObject(layoutClassification).getAsJsonObject(decodeString(-30572, 26200)).keySet()) {
                        if (layouts.getAsJsonObject(layoutClassification).getAsJsonObject(decodeString(-30572, 26200))
                                .getAsJsonObject(layoutElement).has(decodeString(-30528, -10020))) {
                            hasSelectionOrder = true;
                            if (proceed) {
                                break;
                            }
                        }

                        if (!proceed) {
                            break;
                        }
                    }
                }

                if (!hasSelectionOrder) {
                    errors.add(decodeString(-30548, 2504) + layoutClassification + decodeString(-30555, -28529));
                }
            } while (proceed);
        } catch (JsonSyntaxException e) {
            PortalLogger.log(Level.WARNING, decodeString(-30521, 13401), GWLogCode.FAILED_TO_SIGN_IN_MEMBER_EXCEEDED_LICENSE.value());
            errors.add(e.getMessage());
        }

        return errors.isEmpty();
    }

    private void validateMetadata(JsonObject metadata, List<String> errors) {
        boolean toggleState = JSONSchemaInstanceValidatorImpl.getToggleState();

        try {
            if (!metadata.has(decodeString(-30534, 6717))) {
                errors.add(decodeString(-30539, -25567));
                return;
            }

            JsonObject classificationMetadata = metadata.getAsJsonObject(decodeString(-30530, -23772));
            if (!classificationMetadata.has(decodeString(-30527, -8519))) {
                errors.add(decodeString(-30536, 24557));
                return;
            }

            String primaryAttribute = classificationMetadata.get(decodeString(-30524, -16503)).getAsString();
            if (!metadata.has(decodeString(-30540, -28351)) || !metadata.getAsJsonObject(decodeString(-30540, -28351)).has(primaryAttribute)) {
                errors.add(primaryAttribute + decodeString(-30585, 28233));
                return;
            }

            if (!metadata.getAsJsonObject(decodeString(-30540, -28351)).getAsJsonObject(primaryAttribute).has(decodeString(-30553, 9541))) {
                errors.add(decodeString(-30557, 17640) + primaryAttribute + decodeString(-30482, -29222));
                return;
            }

            if (!classificationMetadata.has(decodeString(-30502, 4847))) {
                errors.add(decodeString(-30549, 8942));
                return;
            }

            JsonArray attributeValues = metadata.getAsJsonObject(decodeString(-30540, -28351)).getAsJsonObject(primaryAttribute)
                    .getAsJsonArray(decodeString(-30561, -12526));
            String attributeCategory = classificationMetadata.get(decodeString(-30560, 5144)).getAsString();
            if (!classificationMetadata.has(decodeString(-30490, -10949))) {
                errors.add(decodeString(-30547, 1506));
                return;
            }

            JsonArray attributeCategories = classificationMetadata.getAsJsonArray(decodeString(-30531, -17645));
            Set<String> categoryNameSet = new HashSet<>();

            int i;
            for (i = 0; i < attributeCategories.size(); ++i) {
                categoryNameSet.add(attributeCategories.get(i).getAsJsonObject().get(decodeString(-30501, -17556)).getAsString());
                if (toggleState) {
                    break;
                }
            }

            boolean attributeCategoryFound = false;

            for (i = 0; i < attributeValues.size(); ++i) {
                String value = attributeValues.get(i).getAsJsonObject().get(decodeString(-30545, -16896)).getAsString();
                if (attributeCategory.equals(value)) {
                    attributeCategoryFound = true;
                }

                if (!categoryNameSet.contains(value)) {
                    errors.add(value + decodeString(-30529, -28392) + primaryAttribute + decodeString(-30591, -2313));
                }

                if (toggleState) {
                    break;
                }
            }

            if (!attributeCategoryFound) {
                errors.add(attributeCategory + decodeString(-30492, -24455) + primaryAttribute + decodeString(-30586, 25008));
            }
        } catch (IllegalArgumentException e) {
            throw toRuntime(e);
        }
    }

    private void validateDefaultValue(String attribute, String type, JsonObject uiElement, List<String> errors) {
        boolean toggleState = JSONSchemaInstanceValidatorImpl.getToggleState();

        try {
            if (!uiElement.has(decodeString(-30509, -30918))) {
                errors.add(attribute + decodeString(-30543, 21304));
                if (!toggleState) {
                    return;
                }
            }

            if (uiElement.get(decodeString(-30509, -30918)).getAsString().equals(decodeString(-30493, 20905))) {
                return;
            }

            if (uiElement.get(decodeString(-30509, -30918)).getAsString().equals(decodeString(-30512, -18411))) {
                return;
            }

            if (uiElement.get(decodeString(-30509, -30918)).getAsString().equals(decodeString(-30566, 25762))) {
                return;
            }

            JsonElement uiElementType = uiElement.get(decodeString(-30509, -30918));
            errors.add(attribute + decodeString(-30554, 25985) + uiElementType + decodeString(-30508, 16984));
        } catch (IllegalArgumentException e) {
            throw toRuntime(e);
        }
    }

    private void validateBooleanDefault(String attribute, String type, JsonObject uiElement, List<String> errors) {
        boolean toggleCleared = JSONSchemaInstanceValidatorImpl.isToggleCleared();

        try {
            if (!uiElement.has(decodeString(-30562, 10827))) {
                errors.add(attribute + decodeString(-30574, 5181));
                if (toggleCleared) {
                    return;
                }
            }

            if (uiElement.get(decodeString(-30509, -30918)).getAsString().equals(decodeString(-30552, -15698))) {
                return;
            }

            JsonElement uiElementType = uiElement.get(decodeString(-30509, -30918));
            errors.add(attribute + decodeString(-30505, -8836) + uiElementType + decodeString(-30580, -2969));
        } catch (IllegalArgumentException e) {
            throw toRuntime(e);
        }
    }

    private void validateTextDefault(String attribute, String type, JsonObject uiElement, List<String> errors) {
        try {
            if (!uiElement.has(decodeString(-30509, -30918))) {
                errors.add(attribute + decodeString(-30543, 21304));
                return;
            }

            if (!uiElement.get(decodeString(-30509, -30918)).getAsString().equals(decodeString(-30542, 17514))) {
                JsonElement uiElementType = uiElement.get(decodeString(-30509, -30918));
                errors.add(attribute + decodeString(-30575, 9825) + uiElementType + decodeString(-30522, -23943));
                return;
            }
        } catch (IllegalArgumentException e) {
            throw toRuntime(e);
        }

        try {
            if (!uiElement.has(decodeString(-30516, -22676))) {
                return;
            }

            if (uiElement.has(decodeString(-30581, -12840))) {
                return;
            }
        } catch (IllegalArgumentException e) {
            throw toRuntime(e);
        }

        errors.add(attribute + decodeString(-30484, -27685));
    }

    private void validateLayoutElement(String attribute, String type, JsonObject uiElement, List<String> errors) {
        boolean toggleState = JSONSchemaInstanceValidatorImpl.getToggleState();
        this.validateDefaultValue(attribute, type, uiElement, errors);

        try {
            if (!uiElement.has(decodeString(-30561, -12526)) && !uiElement.has(decodeString(-30589, 19417))
                    && !uiElement.has(decodeString(-30556, 8035))) {
                errors.add(attribute + decodeString(-30485, -11369) + type + decodeString(-30577, -4903));
            }
        } catch (IllegalArgumentException e) {
            throw toRuntime(e);
        }

        try {
            if (!uiElement.has(decodeString(-30560, 5144))) {
                return;
            }

            if (uiElement.get(decodeString(-30560, 5144)).getAsString().isEmpty()) {
                return;
            }
        } catch (IllegalArgumentException e) {
            throw toRuntime(e);
        }

        try {
            if (!uiElement.has(decodeString(-30561, -12526))) {
                return;
            }
        } catch (IllegalArgumentException e) {
            throw toRuntime(e);
        }

        String defaultValue = uiElement.get(decodeString(-30560, 5144)).getAsString();
        boolean defaultValueFound = false;
        JsonArray validValues = uiElement.getAsJsonArray(decodeString(-30561, -12526));

        for (int i = 0; i < validValues.size(); ++i) {
            String validValue = validValues.get(i).getAsJsonObject().get(decodeString(-30545, -16896)).getAsString();
            if (defaultValue.equals(validValue)) {
                defaultValueFound = true;
            }

            if (toggleState) {
                break;
            }
        }

        if (!defaultValueFound) {
            errors.add(attribute + decodeString(-30514, -5088) + defaultValue + decodeString(-30563, -2878));
        }

    }

    private static RuntimeException toRuntime(RuntimeException e) {
        return e;
    }

    // Decodes an entry of the encoded string table on first use and caches the result.
    private static String decodeString(int id, int seed) {
        int index = (id ^ 0xffff888f) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = (encodedStrings[index] == null ? "" : encodedStrings[index]).toCharArray();
            int tableKey = DECODE_KEYS[(chars.length == 0 ? 0 : chars[0] & 0xff)];
            int evenKey = (seed & 0xff) - tableKey;
            if (evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = ((seed & 0xffff) >>> 8) - tableKey;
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

    // Builds the encoded string table from two length-prefixed segment blocks.
    static {
        String[] strings = new String[111];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u000b';
        int offset = -1;
        int key = 24;
        boolean lastBlock = false;
        int[] mask = {61, 127, 48, 54, 96, 38, 47};

        while (true) {
            ++offset;
            char[] chars = data.substring(Math.min(offset, data.length()), Math.min(offset + segmentLength, data.length())).toCharArray();
            int j = 0;
            while (j < chars.length) {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                ++j;
            }

            strings[count++] = new String(chars).intern();
            if ((offset += segmentLength) < dataLength) {
                segmentLength = data.charAt(offset);
                continue;
            }

            if (lastBlock) {
                break;
            }

            data = "";
            dataLength = data.length();
            segmentLength = '8';
            offset = -1;
            key = 105;
            lastBlock = true;
        }

        encodedStrings = strings;
        decodedStrings = new String[111];
        ATTRIBUTE_ARCADE_FIELDS = new String[]{decodeString(-30541, -30289), decodeString(-30506, -25458),
                decodeString(-30500, -18824)};
        LAYOUT_ARCADE_FIELDS = new String[]{decodeString(-30544, -29404), decodeString(-30504, -17013)};
        reservedKeys = List.of(decodeString(-30535, -91), decodeString(-30513, 26318), decodeString(-30518, 4021),
                decodeString(-30538, -26958), decodeString(-30515, -28248));
    }
}
