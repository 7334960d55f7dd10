package com.esri.gw;

public interface GWClassificationSchemaValidator {
}
