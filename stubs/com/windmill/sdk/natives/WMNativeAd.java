/* Stand-in for the WindMill ad SDK (not served by any registry): a native ad loader. loadAd answers
 * on the main looper with the request's count of self-rendered ads, or an error. No network. Not
 * the vendor's code. */
package com.windmill.sdk.natives;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;

import java.util.ArrayList;
import java.util.List;

public class WMNativeAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WMNativeAdRequest request;
    /** The ads of the last successful load. */
    private List<WMNativeAdData> adDataList = new ArrayList<>();

    public WMNativeAd(Activity activity, WMNativeAdRequest request) {
        this.request = request;
    }

    public void loadAd(final NativeAdLoadListener listener) {
        final String placementId = request.placementId;
        final WindMillError error = WindMillAd.sharedAds().loadError(placementId);
        final List<WMNativeAdData> ads = new ArrayList<>();
        if (error == null) {
            for (int i = 0; i < Math.max(1, request.adCount); i++) {
                ads.add(new WMNativeAdData(WindMillAd.sharedAds().serveAd(placementId, 5)));
            }
        }
        handler.post(() -> {
            if (error != null) {
                if (listener != null) listener.onError(error, placementId);
                return;
            }
            adDataList = ads;
            if (listener != null) listener.onFeedAdLoad(placementId);
        });
    }

    public List<WMNativeAdData> getNativeADDataList() {
        return adDataList;
    }

    public interface NativeAdLoadListener {
        void onFeedAdLoad(String placementId);

        void onError(WindMillError error, String placementId);
    }
}
