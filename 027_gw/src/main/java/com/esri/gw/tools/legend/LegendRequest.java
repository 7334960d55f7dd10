package com.esri.gw.tools.legend;

public class LegendRequest {

    static String paramName, paramValue, tokenName;
    static {
        paramName = decode("");
        paramValue = decode("");
        tokenName = decode("");
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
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
        return new String(chars).intern();
    }
}
