// Stand-in for the ad SDK: the session an ack carries.
package com.bravator.sdk.protocol;

public final class SessionInfo {

    private final String sessionId;

    public SessionInfo(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
