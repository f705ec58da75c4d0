// Stand-in for the ad service's banner view (the ad service is not rebuilt here): a plain grey
// banner that reads "Ad". loadAd reports to the listener later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private boolean loading;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Succeeds when a unit id and a size are set, and fails with ERROR_CODE_INVALID_REQUEST (1)
     * otherwise, or when the view was destroyed before the answer came.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loading = false;
                if (listener == null) {
                    return;
                }
                if (destroyed || adUnitId == null || adSize == null) {
                    listener.onAdFailedToLoad(1);
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        loading = false;
    }
}
