// Stand-in for the ad SDK: an event the client reports to its listener.
package com.bravator.sdk.protocol.ad;

public final class AckEvent {

    private final EventType type;

    public AckEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
