// Stand-in for the ad SDK: starts the session again (after the server's error 33).
package com.bravator.sdk.protocol;

import android.os.*;

final class RetryHandler extends Handler {

    private final AdClient client;

    RetryHandler(AdClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        client.state = ClientState.START; // connect says hello only from START
        try {
            if (client.connectStored()) {
                client.requestStoredSetting();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
