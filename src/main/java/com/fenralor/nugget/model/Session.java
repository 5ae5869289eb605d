/*
 * Plain holder for a session: start, current and end timestamps plus a firebaseId, with no checks
 * on any value.
 */
package com.fenralor.nugget.model;

public class Session
{
    private long startTs;
    private String firebaseId;
    private long endTs;
    private long currentTs;

    public Session() {
    }

    /**
     * Sets only the start time and id; endTs and currentTs stay 0 until their setters are called.
     */
    public Session(long startTs, String firebaseId) {
        this.setStartTs(startTs);
        this.setFirebaseId(firebaseId);
    }

    public long getStartTs() {
        return startTs;
    }

    public void setStartTs(long startTs) {
        this.startTs = startTs;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public long getEndTs() {
        return endTs;
    }

    public void setEndTs(long endTs) {
        this.endTs = endTs;
    }

    public long getCurrentTs() {
        return currentTs;
    }

    public void setCurrentTs(long currentTs) {
        this.currentTs = currentTs;
    }
}
