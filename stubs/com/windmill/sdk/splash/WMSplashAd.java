/* Stand-in for the WindMill ad SDK (not served by any registry): a splash ad. loadAdAndShow answers
 * on the main looper: load error, or loaded, a plain "广告" view in the container, presented, and
 * after WindMillAd.AD_DURATION_MS closed. No network. Not the vendor's code. */
package com.windmill.sdk.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

public class WMSplashAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WMSplashAdRequest request;
    private final WMSplashAdListener listener;

    public WMSplashAd(Activity activity, WMSplashAdRequest request, WMSplashAdListener listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * This stub puts a plain text view in the container instead of a fetched ad creative, and
     * never fires a click callback.
     */
    public void loadAdAndShow(final ViewGroup container) {
        final String placementId = request.placementId;
        final WindMillError error = WindMillAd.sharedAds().loadError(placementId);
        final AdInfo adInfo = error == null ? WindMillAd.sharedAds().serveAd(placementId, 2) : null;
        handler.post(() -> {
            if (error != null) {
                if (listener != null) listener.onSplashAdFailToLoad(error, placementId);
                return;
            }
            if (listener != null) listener.onSplashAdSuccessLoad(placementId);
            final TextView adView = new TextView(container.getContext());
            adView.setText("广告");
            adView.setTextSize(32);
            adView.setTextColor(Color.WHITE);
            adView.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
            adView.setGravity(Gravity.CENTER);
            container.addView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) listener.onSplashAdSuccessPresent(adInfo);
            handler.postDelayed(() -> {
                if (!request.disableAutoHideAd) container.removeView(adView);
                // The splash eye ad is always null in this stub.
                if (listener != null) listener.onSplashClosed(adInfo, null);
            }, WindMillAd.AD_DURATION_MS);
        });
    }
}
