package com.esri.gw.util.arcgisservice;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.HttpUtil;

import java.util.HashMap;

/**
 Used to perform actions on Geometry Service

 */
public class GeometryServiceUtil {

    String serviceURL = null;

    public static int sharedCounter;

    private static final String[] projectKeys = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    /**
     Decodes a string constant by XOR-ing each character with a rotating five-value key.

     @param encoded encoded string
     @return decoded string
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     Create a new instance of the util.

     */
    public GeometryServiceUtil() {
    }

    /**
     Perform a "project" operation.

     @param geometries geometries
     @param inSR input spatial reference
     @param outSR output spatial reference
     @return json response
     */
    public String project(String geometries, String inSR, String outSR) {
        try {
            HashMap params = new HashMap();
            params.put(projectKeys[2], geometries);
            params.put(projectKeys[0], inSR);
            params.put(projectKeys[3], outSR);
            return HttpUtil.postPropsToURL(this.serviceURL + projectKeys[1], params, null);
        } catch (Exception e) {
            return GWUtil.successJson(false, e.getMessage()).toString();
        }
    }

    /**
     Return the URL of the service.

     @return  URL of the service.
     */
    public String getServiceURL() {
        return this.serviceURL;
    }

    /**
     Specify the URL of the service.

     @param serviceURL URL of the service.
     */
    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

}
