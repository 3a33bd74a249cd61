// Stand-in for the ad SDK: tries the offline ad count again later.
package com.bravator.sdk.protocol;

import java.util.TimerTask;

final class OfflineCountTask extends TimerTask {

    private final AdClient client;
    private final String viewSettings;

    OfflineCountTask(AdClient client, String viewSettings) {
        this.client = client;
        this.viewSettings = viewSettings;
    }

    @Override
    public void run() {
        client.scheduleOfflineCount(viewSettings);
    }
}
