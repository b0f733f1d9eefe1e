/* Stand-in for the WindMill ad SDK (not served by any registry): an interstitial ad. loadAd answers
 * on the main looper; show plays start, then after WindMillAd.AD_DURATION_MS end and close. No
 * network. Not the vendor's code. */
package com.windmill.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;

public class WMInterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WMInterstitialAdRequest request;
    private WMInterstitialAdListener listener;
    /** The loaded ad while it is ready: cleared by show. */
    private AdInfo readyAd;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        this.request = request;
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String placementId = request.placementId;
        final WindMillError error = WindMillAd.sharedAds().loadError(placementId);
        final AdInfo adInfo = error == null ? WindMillAd.sharedAds().serveAd(placementId, 4) : null;
        handler.post(() -> {
            if (error != null) {
                if (listener != null) listener.onInterstitialAdLoadError(error, placementId);
                return;
            }
            readyAd = adInfo;
            if (listener != null) listener.onInterstitialAdLoadSuccess(placementId);
        });
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        final AdInfo adInfo = readyAd;
        if (adInfo == null) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onInterstitialAdPlayError(
                            new WindMillError(WindMillError.NOT_READY, "ad not ready"),
                            request.placementId);
                }
            });
            return;
        }
        readyAd = null;
        handler.post(() -> {
            if (listener != null) listener.onInterstitialAdPlayStart(adInfo);
        });
        handler.postDelayed(() -> {
            if (listener == null) return;
            listener.onInterstitialAdPlayEnd(adInfo);
            listener.onInterstitialAdClosed(adInfo);
        }, WindMillAd.AD_DURATION_MS);
    }
}
