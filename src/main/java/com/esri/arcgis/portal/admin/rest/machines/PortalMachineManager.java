package com.esri.arcgis.portal.admin.rest.machines;

import com.esri.arcgis.portal.admin.core.store.ConfigStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The machines of the portal site as the config store keeps them, and their roles.
 */
public class PortalMachineManager {
    public static final String ROLE_STANDALONE = "STANDALONE";
    public static final String ROLE_PRIMARY = "PRIMARY";
    public static final String ROLE_STANDBY = "STANDBY";

    private static final PortalMachineManager INSTANCE = new PortalMachineManager();

    public ConfigStore configStore;

    public static PortalMachineManager getInstance() {
        return INSTANCE;
    }

    public ArrayList<PortalMachine> getAllPortalMachines() {
        return configStore.getAllPortalMachines();
    }

    public PortalMachine getPortalMachine(String machineName) {
        return configStore.getPortalMachine(machineName);
    }

    /** The primary machine, or the only machine of a stand-alone site; null when there is none. */
    public PortalMachine getPrimaryOrStandAlone() {
        for (PortalMachine machine : getAllPortalMachines()) {
            if (ROLE_PRIMARY.equalsIgnoreCase(machine.getRole()) || ROLE_STANDALONE.equalsIgnoreCase(machine.getRole())) {
                return machine;
            }
        }
        return null;
    }

    public Set<PortalMachine> getStandbys() {
        Set<PortalMachine> standbys = new LinkedHashSet<PortalMachine>();
        for (PortalMachine machine : getAllPortalMachines()) {
            if (ROLE_STANDBY.equalsIgnoreCase(machine.getRole())) {
                standbys.add(machine);
            }
        }
        return standbys;
    }

    /** The index service's list of site machines is not kept by any part of the program. */
    public void registerMachineToIndexService(String primaryMachineId, String standbyMachineId) {
        throw new UnsupportedOperationException("The machines " + primaryMachineId + " and " + standbyMachineId
                + " cannot be registered with the index service.");
    }
}
