/*
 * Pairs a version name with a release time in milliseconds, both assigned only by the constructor
 * and read back through the getters.
 */
package com.bralavan.usefulthings.utils.others.models;

public class UpdateCheckDetails {

    private String versionName;
    private long releaseDateInMills;

    /**
     * Arguments are stored as given, with no null or range check.
     */
    public UpdateCheckDetails(String versionName, long releaseDateInMills) {
        this.versionName = versionName;
        this.releaseDateInMills = releaseDateInMills;
    }

    public long getReleaseDateInMills() {
        return releaseDateInMills;
    }

    public String getVersionName() {
        return versionName;
    }
}
