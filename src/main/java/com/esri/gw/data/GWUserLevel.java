package com.esri.gw.data;

/**
 * A user's level: 1 (viewer) or 2 (creator); the value is the level's number as stored and sent.
 */
public enum GWUserLevel {

  LEVEL1("1"), LEVEL2("2");

  private final String value;

  GWUserLevel(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /** The level of the given value or name; null if there is none. */
  public static GWUserLevel fromString(String value) {
    for (GWUserLevel level : values()) {
      if (level.value.equals(value) || level.name().equalsIgnoreCase(value)) {
        return level;
      }
    }
    return null;
  }

  public static boolean isOneOfLevel1(GWUserLevel level) {
    return level == LEVEL1;
  }

  @Override
  public String toString() {
    return value;
  }
}
