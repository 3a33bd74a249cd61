// Stand-in for the ad SDK: an error from the server (33: the session has to start again).
package com.bravator.sdk.protocol.cmd;

public final class WQErrorContent extends Content {

    private final int code;

    public WQErrorContent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
