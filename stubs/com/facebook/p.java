// Stand-in for LoggingBehavior (facebook-core), called under its obfuscated name com.facebook.p.
package com.facebook;

public enum p {
    APP_EVENTS,
    DEVELOPER_ERRORS
}
