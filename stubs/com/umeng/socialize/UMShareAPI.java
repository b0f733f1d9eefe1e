/* Stand-in for UMeng social sign-in (not served by any registry): there is no sign-in service in
 * this build, so getPlatformInfo answers onStart then onError on the main looper. Not the vendor's
 * code. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onStart(platform);
            listener.onError(platform, 0,
                    new Throwable(platform + " 授权失败: no sign-in service in this build"));
        });
    }
}
