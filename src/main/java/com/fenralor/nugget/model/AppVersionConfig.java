/*
 * Holds app upgrade settings: an obsolete app version code, a mandatory upgrade package name and
 * URL, and a map from each db version string to the range of app version codes that supports it.
 * New ranges go in through the static addDbVerToAppVer. That method builds a checked VersionRange
 * and refuses it when it overlaps the range of a different db version. So while only that method
 * fills the map, no app version code maps to two db versions.
 */
package com.fenralor.nugget.model;

import java.util.HashMap;
import java.util.Set;

public class AppVersionConfig {

    /**
     * Inclusive range of app version codes. Only the two-argument constructor checks it: it throws
     * IllegalArgumentException for a min below 29, a max above 2000000, or a min greater than the
     * max. The empty constructor and the setters accept any value.
     */
    public static class VersionRange {
        private int minVersionCode;
        private int maxVersionCode;

        public VersionRange() {
        }

        public VersionRange(int minVersion, int maxVersion) {
            if ((minVersion < 29) || (maxVersion > 2000000)) {
                throw new IllegalArgumentException("App version out of range. 29, 2000000");
            }
            if (minVersion > maxVersion) {
                throw new IllegalArgumentException("minVersion > maxVersion.");
            }
            this.setMinVersionCode(minVersion);
            this.setMaxVersionCode(maxVersion);
        }

        public int getMinVersionCode() {
            return minVersionCode;
        }

        public void setMinVersionCode(int minVersionCode) {
            this.minVersionCode = minVersionCode;
        }

        public int getMaxVersionCode() {
            return maxVersionCode;
        }

        public void setMaxVersionCode(int maxVersionCode) {
            this.maxVersionCode = maxVersionCode;
        }
    };

    private int obsoleteAppVersion;
    private String mandatoryUpgradePkgName;
    private String mandatoryUpgradePkgUrl;

    // this is the list of db versions and the supporting app version code range for that app
    private HashMap<String, VersionRange> dbVerToAppVerMap;

    public AppVersionConfig() {
        dbVerToAppVerMap = new HashMap<>();
    }

    /**
     * Returns true and stores the range under dbVer unless it overlaps an entry stored under
     * another key. In that case it returns false and leaves the map unchanged. Bad bounds throw
     * from the VersionRange constructor before the map is read.
     */
    public static boolean addDbVerToAppVer(AppVersionConfig appConfig, String dbVer, int minVersion, int maxVersion) {
        VersionRange vr = new VersionRange(minVersion, maxVersion);
        boolean rv = true;
        Set<String> verKeys = appConfig.getDbVerToAppVerMap().keySet();
        int vrMin, vrMax;
        for (String key : verKeys) {
            VersionRange tryVr = appConfig.getDbVerToAppVerMap().get(key);
            vrMax = tryVr.getMaxVersionCode();
            vrMin = tryVr.getMinVersionCode();
            // Inclusive overlap test: with an entry of 100 to 200, a new range of 150 to 300
            // overlaps (300 >= 100 and 150 <= 200), but 201 to 300 does not.
            if (vr.getMaxVersionCode() >= vrMin && vr.getMinVersionCode() <= vrMax) {
                // ranges overlap; allow the same db version to be replaced.
                if (!key.equals(dbVer)) {
                    rv = false;
                    break;
                }
            }
        }
        if (rv) {
            appConfig.getDbVerToAppVerMap().put(dbVer, vr);
        }

        return rv;
    }

    public HashMap<String, VersionRange> getDbVerToAppVerMap() {
        return dbVerToAppVerMap;
    }

    public void setDbVerToAppVerMap(HashMap<String, VersionRange> dbVerToAppVerMap) {
         this.dbVerToAppVerMap = dbVerToAppVerMap;
    }

    public int getObsoleteAppVersion() {
        return obsoleteAppVersion;
    }

    public void setObsoleteAppVersion(int obsoleteAppVersion) {
        this.obsoleteAppVersion = obsoleteAppVersion;
    }

    public String getMandatoryUpgradePkgName() {
        return mandatoryUpgradePkgName;
    }

    /**
     * Null or empty values are ignored, so the earlier name stays; setMandatoryUpgradePkgUrl below
     * works the same way.
     */
    public void setMandatoryUpgradePkgName(String mandatoryUpgradePkgName) {
        if (StringUtils.isNotEmpty(mandatoryUpgradePkgName)) {
            this.mandatoryUpgradePkgName = mandatoryUpgradePkgName;
        }
    }

    public String getMandatoryUpgradePkgUrl() {
        return mandatoryUpgradePkgUrl;
    }

    public void setMandatoryUpgradePkgUrl(String mandatoryUpgradePkgUrl) {
        if (StringUtils.isNotEmpty(mandatoryUpgradePkgUrl)) {
            this.mandatoryUpgradePkgUrl = mandatoryUpgradePkgUrl;
        }
    }
}
