/*
 * Declares one method that takes two strings and a string list and returns a boolean.
 */
package com.esri.gw.classification;

import java.util.List;

public interface JSONSchemaInstanceValidator {

  boolean validate(String v0, String v1, List<String> v2);
}
