/* Stand-in for the WindMill ad SDK (not served by any registry): a reward video ad. loadAd answers
 * on the main looper; show plays start, then after WindMillAd.AD_DURATION_MS end, reward and close.
 * No network, no video. Not the vendor's code. */
package com.windmill.sdk.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WMRewardAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WMRewardAdRequest request;
    private WMRewardAdListener listener;
    /** The loaded ad while it is ready: cleared by show and destroy. */
    private AdInfo readyAd;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.request = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub takes the outcome from WindMillAd.sharedAds() and makes no network request, unlike
     * the real SDK, which fetches the ad remotely.
     */
    public void loadAd() {
        final String placementId = request.placementId;
        final WindMillError error = WindMillAd.sharedAds().loadError(placementId);
        final AdInfo adInfo = error == null ? WindMillAd.sharedAds().serveAd(placementId, 1) : null;
        handler.post(() -> {
            if (error != null) {
                if (listener != null) listener.onVideoAdLoadError(error, placementId);
                return;
            }
            readyAd = adInfo;
            if (listener != null) listener.onVideoAdLoadSuccess(placementId);
        });
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public List<AdInfo> checkValidAdCaches() {
        List<AdInfo> list = new ArrayList<>();
        if (readyAd != null) list.add(readyAd);
        return list;
    }

    /**
     * This stub plays no video and ignores activity and options: the callbacks fire on a timer,
     * and the reward is always granted.
     */
    public void show(Activity activity, HashMap<String, String> options) {
        final AdInfo adInfo = readyAd;
        if (adInfo == null) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onVideoAdPlayError(
                            new WindMillError(WindMillError.NOT_READY, "ad not ready"),
                            request.placementId);
                }
            });
            return;
        }
        readyAd = null;
        handler.post(() -> {
            if (listener != null) listener.onVideoAdPlayStart(adInfo);
        });
        handler.postDelayed(() -> {
            if (listener == null) return;
            listener.onVideoAdPlayEnd(adInfo);
            listener.onVideoRewarded(adInfo, new WMRewardInfo(true));
            listener.onVideoAdClosed(adInfo);
        }, WindMillAd.AD_DURATION_MS);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        readyAd = null;
    }
}
