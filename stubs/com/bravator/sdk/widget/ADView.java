// Stand-in for the ad SDK: the banner. It connects the ad client with the app's settings and asks
// for an ad of its size; the stand-in server serves none, so it shows nothing.
package com.bravator.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bravator.sdk.protocol.*;
import com.bravator.sdk.protocol.ad.*;

import java.io.*;

public class ADView extends View implements AdListener {

    public ADView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void Init(InputStream settings) {
        String text;
        try (InputStream in = settings) {
            text = new String(in.readAllBytes(), "UTF-8");
        } catch (IOException e) {
            Log.w("ADView", e);
            return;
        }
        new Thread(() -> {
            try {
                AdClient client = AdClient.getInstance(this);
                client.setListener(this);
                if (client.connect(text)) {
                    client.requestAd("<?xml version=\"1.0\" encoding=\"utf-8\"?><ViewSettings><Width>" + getWidth()
                            + "</Width><Height>" + getHeight()
                            + "</Height><TopLeft-x>0</TopLeft-x><TopLeft-y>0</TopLeft-y></ViewSettings>", 0);
                }
            } catch (IOException | InterruptedException e) {
                Log.w("ADView", e);
            }
        }, "ad-connect").start();
    }

    // A full-width banner, 48dp high.
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), resolveSize(h, heightSpec));
    }

    // The stand-in server serves no ads: nothing to show.
    @Override
    public void onAd(AdInfo adInfo) {
    }

    @Override
    public void onEvent(AckEvent event) {
    }
}
