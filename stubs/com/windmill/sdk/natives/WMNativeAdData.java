/* Stand-in for the WindMill ad SDK (not served by any registry): one served native ad. Served ads
 * are self-rendered (not express): connectAdToView builds the app's view through its render and
 * reports the exposure. Not the vendor's code. */
package com.windmill.sdk.natives;

import android.app.Activity;
import android.view.View;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

public class WMNativeAdData {
    private final AdInfo adInfo;
    private NativeAdInteractionListener interactionListener;

    WMNativeAdData(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public boolean isExpressAd() {
        return false;
    }

    /** Renders an express ad; served ads are self-rendered, so nothing happens. */
    public void render() {
    }

    /** The express ad's view: null for a self-rendered ad. */
    public View getExpressAdView() {
        return null;
    }

    public String getTitle() {
        return "广告标题";
    }

    public String getDesc() {
        return "广告描述";
    }

    public String getCTAText() {
        return "查看详情";
    }

    public void connectAdToView(Activity activity, WMNativeAdContainer container,
                                WMNativeAdRender<WMNativeAdData> render) {
        container.removeAllViews();
        View view = render.createView(activity, adInfo.getAdType());
        render.renderAdView(view, this);
        container.addView(view);
        if (interactionListener != null) interactionListener.onADExposed(adInfo);
    }

    public void setInteractionListener(NativeAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        // No dislike dialog is shown by this stand-in.
    }

    public interface NativeAdInteractionListener {
        void onADRenderSuccess(AdInfo adInfo, View view, float width, float height);

        void onADExposed(AdInfo adInfo);

        void onADClicked(AdInfo adInfo);

        void onADError(AdInfo adInfo, WindMillError error);
    }

    public interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
