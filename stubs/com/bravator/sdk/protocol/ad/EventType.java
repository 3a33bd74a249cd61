// Stand-in for the ad SDK: kinds of AckEvent.
package com.bravator.sdk.protocol.ad;

public enum EventType {
    enum_GOT_ACK_IA_RESPONSE
}
