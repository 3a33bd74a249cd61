// Stand-in for the ad SDK: the end of a transfer of the given number of blocks.
package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.ad.AdInfo;

public final class WQEofContent extends Content {

    private final int blocks;

    public WQEofContent(int blocks) {
        this.blocks = blocks;
    }

    public boolean isComplete(AdInfo adInfo) {
        return adInfo.getSequence() >= blocks;
    }
}
