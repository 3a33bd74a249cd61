// Stand-in for the ad SDK: the hello that opens a session, with the app's settings text.
package com.bravator.sdk.protocol.cmd;

public final class WQHelloContent extends Content {

    private String payload = "";
    private int version;

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setVersion(int major, int minor) {
        version = major * 100 + minor;
    }
}
