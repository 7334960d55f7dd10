/*
 * Maps the lower-cased toString text of every SchedulerJobType constant to that constant, built in
 * the constructor.
 */
package com.esri.gw.scheduler;

import java.util.HashMap;

final class SchedulerJobTypeLookup extends HashMap<String, SchedulerJobType> {
  SchedulerJobTypeLookup() {
    for (SchedulerJobType type : SchedulerJobType.values()) {
      this.put(type.toString().toLowerCase(), type);
    }
  }
}
