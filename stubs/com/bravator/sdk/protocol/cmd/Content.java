// Stand-in for the ad SDK: a protocol message; PING and CLOSE carry nothing.
package com.bravator.sdk.protocol.cmd;

public class Content {

    public static final Content PING = new Content();
    public static final Content CLOSE = new Content();
}
