package com.esri.gw;

import java.util.List;

/**
 * Checks an item's classification metadata against the organization's classification schema.
 */
public interface GWClassificationSchemaValidator {

    /** True when the metadata meets the schema; otherwise the reasons are added to errors. */
    boolean validate(String metadata, String schema, List<String> errors);
}
