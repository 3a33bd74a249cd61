// Stand-in for the ad SDK: one block of data from the server.
package com.bravator.sdk.protocol.cmd;

public final class WQSendContent extends Content {

    private final int sequence;
    private final byte[] data;

    public WQSendContent(int sequence, byte[] data) {
        this.sequence = sequence;
        this.data = data;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean hasData() {
        return data != null && data.length > 0;
    }

    public byte[] getData() {
        return data;
    }
}
