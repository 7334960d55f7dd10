/*
 * Holds the SOAP request bodies for three map service calls, each a fixed element wrapped between
 * a shared XML header and the closing envelope tags, plus three static strings set once at class
 * load by unmasking stored text.
 */
package com.esri.gw.tools.legend;

public class LegendRequest {

    /**
     * The envelope opens with the SOAP 1.1 namespace; each request body sits between this and
     * SOAP_END.
     */
    static final String SOAP_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
    static final String SOAP_END = "</soap:Body></soap:Envelope>";

    // SOAP requests to the map service; {mapName} and {imageReturnType} are filled in by LegendGenerator
    public static final String DEFAULT_MAP_NAME_REQUEST = SOAP_START + "<GetDefaultMapName/>" + SOAP_END;
    public static final String LEGEND_INFO_REQUEST = SOAP_START + "<GetLegendInfo><MapName>{mapName}</MapName>"
            + "<ImageType><ImageFormat>esriImagePNG</ImageFormat><ImageReturnType>{imageReturnType}</ImageReturnType></ImageType>"
            + "</GetLegendInfo>" + SOAP_END;
    public static final String MAP_LAYER_INFOS_REQUEST = SOAP_START + "<GetServerInfo><MapName>{mapName}</MapName></GetServerInfo>"
            + SOAP_END;

    /**
     * The static block below assigns these, so they are set before any other code of the class
     * uses them.
     */
    static String paramName, paramValue, tokenName;
    static {
        paramName = decode("");
        paramValue = decode("");
        tokenName = decode("");
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        // Each character is XORed with the mask chosen by its index mod 5; for example, index 6
        // gives 6 % 5 = 1, so mask 7. Running the same pass twice returns the input.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 7;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 79;
                    break;
                default:
                    mask = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
