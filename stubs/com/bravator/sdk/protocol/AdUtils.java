// Stand-in for the ad SDK: the ad cache, a file per URL in the context's cache directory.
package com.bravator.sdk.protocol;

import android.content.Context;

import java.io.*;
import java.nio.file.Files;

final class AdUtils {

    private static final AdUtils instance = new AdUtils();

    static AdUtils getInstance() {
        return instance;
    }

    private static File file(Context context, String url) {
        return new File(context.getCacheDir(), "ad_" + Integer.toHexString(url.hashCode()));
    }

    static boolean isCached(String url, Context context) {
        return context != null && file(context, url).isFile();
    }

    static byte[] readCached(Context context, String url) {
        try {
            return Files.readAllBytes(file(context, url).toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    void saveToCache(Context context, String url, byte[] data) {
        try {
            Files.write(file(context, url).toPath(), data);
        } catch (IOException e) {
            // Not cached: it is fetched again next time.
        }
    }
}
