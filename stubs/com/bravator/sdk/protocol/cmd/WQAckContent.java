// Stand-in for the ad SDK: an ack of a hello (with the session) or of a command (its code first).
package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.SessionInfo;

public final class WQAckContent extends Content {

    private final int commandType;
    private final byte[] data;
    private final SessionInfo sessionInfo;

    public WQAckContent(int commandType, byte[] data, SessionInfo sessionInfo) {
        this.commandType = commandType;
        this.data = data;
        this.sessionInfo = sessionInfo;
    }

    public int getCommandType() {
        return commandType;
    }

    public byte[] getData() {
        return data;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }
}
