/*
 * Base class for admin REST resources that overrides how a response object is turned into JSON
 * text and adds input checks. generateJsonString chooses the rendering by output type and
 * requested format. JSONSerializable and JSONObject are rendered compact for JSON and indented
 * four spaces for TJSON or PJSON. HttpException falls back to the parent renderer, and any other
 * type becomes an error object. A callback name that passes isCallbackName is placed before the
 * text and a fixed suffix is appended. Subclasses must supply buildResourceBreadcrumbs.
 */
package com.esri.arcgis.portal.admin.rest;

import com.esri.arcgis.discovery.json.JSONException;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;
import com.esri.arcgis.portal.admin.rest.util.AdminMacros;
import com.esri.arcgis.portal.admin.rest.util.RequestUtil;
import com.esri.commons.web.rest.Format;
import com.esri.commons.web.rest.HttpException;
import com.esri.commons.web.rest.JsonConverterException;
import com.esri.commons.web.rest.JspObject;
import com.esri.commons.web.rest.resources.RootResource;

public abstract class AdminBaseResource extends RootResource {

    public static int count = 0;

    private static final String msgs[] = { "", "", "", "",
            "", "",
            "", "", };

    public static final String ALPHANUMERIC_REGEX_PATTERN = "";

    @Override
    protected String generateJsonString(JspObject jspObject) throws JsonConverterException {
        String jsonString = null;
        try {
            String callbackName = baseContext.getCallbackFunctionName();
            Object output = jspObject.getObject();

            // A null output is replaced by an error object, which is then rendered in the
            // requested format like any other result.
            if (output == null) {
                output = AdminMacros.createJSONErrorObject(msgs[7]);
            }

            Format format = baseContext.getFormat();
            try {
                // JSONSerializable is tested before JSONObject, so an object that is both is
                // rendered through toJSON().
                if (output instanceof JSONSerializable) {
                    switch (format) {
                    case JSON:
                        jsonString = ((JSONSerializable) output).toJSON().toString();
                        break;
                    case TJSON:
                    case PJSON:
                        jsonString = ((JSONSerializable) output).toJSON().toString(4);
                        break;
                    // Any other format leaves jsonString null.
                    default:
                        break;
                    }
                } else if (output instanceof JSONObject) {
                    switch (format) {
                    case JSON:
                        jsonString = ((JSONObject) output).toString();
                        break;
                    case TJSON:
                    case PJSON:
                        jsonString = ((JSONObject) output).toString(4);
                        break;
                    default:
                        break;
                    }
                }

                else if (output instanceof com.esri.commons.web.rest.HttpException) {
                    // HttpException output bypasses this class entirely, including the callback
                    // step below.
                    return super.generateJsonString(jspObject);
                } else {
                    // Should not get here: the output object is neither a JSON serializable object nor a JSON object.
                    JSONObject jo = AdminMacros.createJSONErrorObject(msgs[5]);
                    jsonString = jo.toString();
                }
            } catch (JSONException e) {
                // The rethrow lands in the outer catch, so a conversion failure skips the callback
                // step.
                throw e;
            }
            // The callback is applied only when the name is non-blank and every dot-separated part
            // is a Java identifier. For example, "app.handle_1" passes, while "app..x" and "1cb"
            // fail.
            if (!com.esri.commons.web.data.util.WebUtil.isBlank(callbackName) && isCallbackName(callbackName)) {
                jsonString = callbackName + "" + jsonString + msgs[6];
            }
        } catch (JSONException e) {
            // Conversion failures yield a null result.
        }
        return jsonString;
    }

    private static boolean isCallbackName(String name) {
        // A limit of -1 keeps trailing empty parts, so "cb." splits into "cb" and "", and the
        // empty-part check rejects it.
        for (String part : name.split("\\.", -1)) {
            if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                char c = part.charAt(i);
                // Ignorable characters are refused even though isJavaIdentifierPart accepts them.
                if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                    return false;
                }
            }
        }
        return true;
    }

    public abstract void buildResourceBreadcrumbs();

    public void assertAlphaNumericStrings(String value, String propertyName) {
        try {
            if (value == null) {
                throw new HttpException(msgs[0] + value + msgs[3]);
            }
        } catch (HttpException e) {
            throw e;
        }
        try {
            // String.matches must match the whole value, not just a substring of it.
            if (!value.matches(msgs[1])) {
                throw new HttpException(msgs[4] + propertyName + msgs[2]);
            }
        } catch (HttpException e) {
            throw e;
        }
    }

    public static String sanitize(String val) {
        return RequestUtil.xssSanitize(val);
    }

}
