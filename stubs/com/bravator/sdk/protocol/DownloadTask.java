// Stand-in for the ad SDK: downloads an ad's resource over HTTP into its AdInfo.
package com.bravator.sdk.protocol;

import com.bravator.sdk.protocol.ad.AdInfo;

import java.io.InputStream;
import java.net.URL;

final class DownloadTask implements Runnable {

    private final String url;
    private final AdInfo adInfo;

    DownloadTask(String url, AdInfo adInfo) {
        this.url = url;
        this.adInfo = adInfo;
    }

    @Override
    public void run() {
        byte[] data;
        try (InputStream in = new URL(url).openStream()) {
            data = in.readAllBytes();
        } catch (Exception e) {
            data = null;
        }
        synchronized (adInfo) {
            if (data != null) {
                adInfo.setData(data);
            }
            adInfo.setSuccess(data != null);
            adInfo.notifyAll();
        }
    }
}
