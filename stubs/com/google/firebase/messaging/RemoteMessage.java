// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), called under
// obfuscated names: a push message's sender and data payload.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = new HashMap<>(data);
    }

    /** getFrom() */
    public String a() {
        return from;
    }

    /** getData() */
    public Map<String, String> b() {
        return data;
    }
}
