package com.esri.arcgis.portal.admin.core.system;

import java.util.ArrayList;
import java.util.List;

/**
 * The user-type features of the portal's imported license: how many members of each level it
 * allows and how many are registered.
 */
public class LicenseInfo {

    public enum LicenseLevel {
        LEVEL1, LEVEL2;

        public String getName() {
            return name();
        }
    }

    /** The authorization feature a license feature is granted under. */
    public static class LicenseAuthorizationFeature {
        private final String name;

        public LicenseAuthorizationFeature(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** One licensed feature: its level, seats and validity. */
    public static class Feature {
        private final LicenseAuthorizationFeature licenseAuthorizationFeature;
        private final LicenseLevel level;
        private final int maxRegisteredUsers;
        private final int currentRegisteredUsers;
        private final long expiration;

        public Feature(String name, LicenseLevel level, int maxRegisteredUsers, int currentRegisteredUsers, long expiration) {
            this.licenseAuthorizationFeature = new LicenseAuthorizationFeature(name);
            this.level = level;
            this.maxRegisteredUsers = maxRegisteredUsers;
            this.currentRegisteredUsers = currentRegisteredUsers;
            this.expiration = expiration;
        }

        public LicenseAuthorizationFeature getLicenseAuthorizationFeature() {
            return licenseAuthorizationFeature;
        }

        public LicenseLevel getLevel() {
            return level;
        }

        public int getMaxRegisteredUsers() {
            return maxRegisteredUsers;
        }

        public int getCurrentRegisteredUsers() {
            return currentRegisteredUsers;
        }

        public boolean isValid() {
            return expiration <= 0 || System.currentTimeMillis() < expiration;
        }
    }

    private final List<Feature> features = new ArrayList<Feature>();

    public List<Feature> getFeatures() {
        return features;
    }

    public Feature getFeatureByLevel(LicenseLevel level) {
        for (Feature f : features) {
            if (f.getLevel() == level) {
                return f;
            }
        }
        return null;
    }

    /** Whether one more member of the level fits the licensed seats. */
    public boolean canAddUser(LicenseLevel level) {
        Feature f = getFeatureByLevel(level);
        return f != null && f.isValid() && f.getCurrentRegisteredUsers() < f.getMaxRegisteredUsers();
    }

    /** Whether the registered members of the level stay within the licensed seats. */
    public boolean hasEnoughLicense(LicenseLevel level) {
        Feature f = getFeatureByLevel(level);
        return f != null && f.isValid() && f.getCurrentRegisteredUsers() <= f.getMaxRegisteredUsers();
    }
}
