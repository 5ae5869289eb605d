/*
 * A lazily created singleton that holds maps keyed by sub stream id: built-in items, remote items,
 * all items combined, and per-id counts. The constructor creates each map and then fills the
 * combined map from the other two. The combined map therefore reflects their contents only as they
 * were at construction.
 */
package com.fenralor.nugget.kid.common.substreamchooser;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton registry holding the built-in, remote and combined sub streams
 */

public class SubStreamRegistry {

    /**
     * Created on the first call to getInstance and reused after that.
     */
    private static SubStreamRegistry instance;
    private Map<String, SubStreamItem> builtInSubStreams;
    private Map<String, SubStreamItem> remoteSubStreams;

    private Map<String, SubStreamItem> allSubStreams;

    private Map<String, Integer> subStreamCounts;

    private SubStreamRegistry() {

        initBuiltInSubStreams();
        initRemoteSubStreams();
        initSubStreamCounts();

        allSubStreams = new HashMap<>();

        // Remote entries are added last, so when an id is in both maps, the remote item wins.
        allSubStreams.putAll(builtInSubStreams);
        allSubStreams.putAll(remoteSubStreams);
    }

    public static SubStreamRegistry getInstance() {
        if (instance == null) {
            instance = new SubStreamRegistry();
        }
        return instance;
    }

    private void initBuiltInSubStreams() {
        builtInSubStreams = new HashMap<>();
    }

    private void initRemoteSubStreams() {
        remoteSubStreams = new HashMap<>();
    }

    private void initSubStreamCounts() {
        subStreamCounts = new HashMap<>();
    }

    public Map<String, SubStreamItem> getBuiltInSubStreams() {
        return builtInSubStreams;
    }

    public Map<String, SubStreamItem> getAllSubStreams() {
        return allSubStreams;
    }

    public Map<String, Integer> getSubStreamCounts() {
        return subStreamCounts;
    }

    /**
     * Returns null for an id that is not in the combined map.
     */
    public SubStreamItem getSubStream(String derivedID) {
        return allSubStreams.get(derivedID);
    }

}
