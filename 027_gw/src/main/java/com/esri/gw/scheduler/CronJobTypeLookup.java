/*
 * Builds a map from each CronJobType's lower-cased toString text to that constant, filled once in
 * the constructor.
 */
package com.esri.gw.scheduler;

import java.util.HashMap;

final class CronJobTypeLookup extends HashMap<String, CronJobType> {
  CronJobTypeLookup() {
    for (CronJobType type : CronJobType.values()) {
      this.put(type.toString().toLowerCase(), type);
    }
  }
}
