/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.esri.gw.content.objectstore.s3;

public class S3Configuration {
}
