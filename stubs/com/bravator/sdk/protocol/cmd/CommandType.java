// Stand-in for the ad SDK: what an ack answers, a hello or a command.
package com.bravator.sdk.protocol.cmd;

public enum CommandType {
    enum_HELLO, enum_CMD;

    public int getCode() {
        return ordinal() + 1;
    }
}
