// Stand-in for the ad SDK: the commands of a WQCommandContent.
package com.bravator.sdk.protocol.cmd;

public enum Command {
    enum_CMD_GET_AD, enum_CMD_GET_NEXT_AD, enum_CMD_GET_OFFLINE_AD, enum_CMD_CLIENT_APP_SETTING,
    enum_CMD_USER_ACTION, enum_CMD_OFFLINE_AD_COUNT, enum_CMD_GET_RESOURCE;

    public int getCode() {
        return ordinal() + 1;
    }
}
