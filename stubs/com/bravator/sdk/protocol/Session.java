// Stand-in for the ad SDK: the session id, kept in the lock itself.
package com.bravator.sdk.protocol;

final class Session {

    static final StringBuffer lock = new StringBuffer();

    static String getId() {
        return lock.toString();
    }

    static synchronized void setId(String id) {
        lock.setLength(0);
        lock.append(id);
    }

    static void clear() {
        setId("");
    }

    static void setSessionInfo(SessionInfo info) {
        setId(info.getSessionId());
    }
}
