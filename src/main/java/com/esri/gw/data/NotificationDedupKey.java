package com.esri.gw.data;

/**
 * The key under which a notification is remembered so that the same one is not raised twice.
 */
public final class NotificationDedupKey {

  private final String value;

  private NotificationDedupKey(String value) {
    this.value = value;
  }

  public static NotificationDedupKey valueOf(String value) {
    return new NotificationDedupKey(value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NotificationDedupKey && java.util.Objects.equals(((NotificationDedupKey) o).value, value);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hashCode(value);
  }

  @Override
  public String toString() {
    return value;
  }
}
