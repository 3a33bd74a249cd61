// Stand-in for the ad SDK: the ad client's states.
package com.bravator.sdk.protocol;

public enum ClientState {
    START, HELLO, CONNECTED, APPSETTING, IDLE, FIRST_AD, NEXT_AD, OFFLINE_AD_COUNTING
}
