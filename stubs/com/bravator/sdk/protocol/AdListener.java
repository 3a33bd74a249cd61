// Stand-in for the ad SDK: what the ad client reports to.
package com.bravator.sdk.protocol;

import android.content.Context;

import com.bravator.sdk.protocol.ad.AckEvent;
import com.bravator.sdk.protocol.ad.AdInfo;

public interface AdListener {

    void onAd(AdInfo adInfo);

    void onEvent(AckEvent event);

    Context getContext();
}
