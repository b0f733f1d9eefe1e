/* Stand-in for the WindMill ad SDK (not served by any registry): the container a self-rendered
 * native ad is connected to. Not the vendor's code. */
package com.windmill.sdk.natives;

import android.content.Context;
import android.widget.FrameLayout;

public class WMNativeAdContainer extends FrameLayout {
    public WMNativeAdContainer(Context context) {
        super(context);
    }
}
