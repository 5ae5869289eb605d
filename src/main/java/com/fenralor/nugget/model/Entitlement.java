/*
 * Holds the entitlement fields for an item: timestamps in milliseconds, the id of the school that
 * last changed it and when that change happened. Fields are plain values with no checks.
 */
package com.fenralor.nugget.model;

public class Entitlement
{
    private long freeTillMs;
    private long purchased;
    private long installed;

    private String modifiedBySchoolId;
    private long modifiedTs;

    public Entitlement()
    {
    }

    /**
     * Takes installed before purchased, which is not the field order, so positional callers must
     * follow this order; every value goes through its setter.
     */
    public Entitlement(long freeTillMs, long installed, long purchased, String modifiedBySchoolId, long modifiedTs)
    {
        setFreeTillMs(freeTillMs);
        setInstalled(installed);
        setPurchased(purchased);
        setModifiedBySchoolId(modifiedBySchoolId);
        setModifiedTs(modifiedTs);
    }

    public long getFreeTillMs() {
        return freeTillMs;
    }

    public void setFreeTillMs(long freeTillMs) {
        this.freeTillMs = freeTillMs;
    }

    public String getModifiedBySchoolId() {
        return modifiedBySchoolId;
    }

    public void setModifiedBySchoolId(String modifiedBySchoolId) {
        this.modifiedBySchoolId = modifiedBySchoolId;
    }

    public long getModifiedTs() {
        return modifiedTs;
    }

    public void setModifiedTs(long modifiedTs) {
        this.modifiedTs = modifiedTs;
    }

    public long getPurchased() {
        return purchased;
    }

    public void setPurchased(long purchased) {
        this.purchased = purchased;
    }

    public long getInstalled() {
        return installed;
    }

    public void setInstalled(long installed) {
        this.installed = installed;
    }
}
