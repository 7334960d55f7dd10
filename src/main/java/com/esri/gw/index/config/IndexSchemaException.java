package com.esri.gw.index.config;

/**
 * An index schema (field descriptors) that cannot be parsed.
 */
public class IndexSchemaException extends Exception {
  private static final long serialVersionUID = 1L;

  public IndexSchemaException(String message) {
    super(message);
  }
}
