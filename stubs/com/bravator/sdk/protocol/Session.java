// Stand-in for the ad SDK: the session id, and the lock that connect waits on for it.
package com.bravator.sdk.protocol;

final class Session {

    static final Object lock = new Object();
    private static volatile String id = "";

    static String getId() {
        return id;
    }

    static void setId(String id) {
        Session.id = id;
    }

    static void clear() {
        setId("");
    }

    static void setSessionInfo(SessionInfo info) {
        setId(info.getSessionId());
    }
}
