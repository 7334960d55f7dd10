package com.esri.gw.data;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The text form of stored proxy credentials, as logs and error messages show it, leaves the password out.
 */
class GWProxyCredentialsTest {

  @Test
  void toStringLeavesPasswordOut() {
    String text = new GWProxyCredentials("https://host/arcgis", "user1", "pw-9f3k", null).toString();
    assertTrue(text.contains("user1"));
    assertFalse(text.contains("pw-9f3k"));
  }
}
