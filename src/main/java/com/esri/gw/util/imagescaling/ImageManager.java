package com.esri.gw.util.imagescaling;

public class ImageManager {

    public enum ImageRuleType {
        USER, GROUP;

        public static int flag;
    }
}
