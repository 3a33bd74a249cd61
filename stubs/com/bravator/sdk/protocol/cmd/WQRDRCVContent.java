// Stand-in for the ad SDK: asks the server for the next block of data.
package com.bravator.sdk.protocol.cmd;

public final class WQRDRCVContent extends Content {

    private final int byteNo;

    public WQRDRCVContent(int byteNo) {
        this.byteNo = byteNo;
    }
}
