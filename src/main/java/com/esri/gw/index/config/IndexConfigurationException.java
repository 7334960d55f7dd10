package com.esri.gw.index.config;

/**
 * An index configuration (field descriptors) that cannot be parsed.
 */
public class IndexConfigurationException extends Exception {
  private static final long serialVersionUID = 1L;

  public IndexConfigurationException(String message) {
    super(message);
  }
}
