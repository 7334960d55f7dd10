/*
 * Holds the build number and the major, minor and revision numbers as compile-time constants, with
 * BUILD as the build number in text form; main prints VERSION and BUILD.
 */
package com.esri.arcgis.discovery;

public final class Version {
    public static final int BUILD_NUMBER=9270;
    public static final int REVISION=1;
    public static final int MINOR_VERSION=6;
    public static final int MAJOR_VERSION=10;
    public static final String RELEASE_VERSION="";
    public static final String VERSION="";

    public static final String BUILD = String.valueOf(BUILD_NUMBER);

    private Version() {}

    public static void main(String [] args){
        System.out.println(VERSION);
        System.out.println("" + BUILD);
    }
}
