/* Stand-in for the WindMill ad SDK (not served by any registry): the app's view maker for a
 * self-rendered native ad. Not the vendor's code. */
package com.windmill.sdk.natives;

import android.content.Context;
import android.view.View;

public interface WMNativeAdRender<T extends WMNativeAdData> {
    View createView(Context context, int adPatternType);

    void renderAdView(View view, T adData);
}
