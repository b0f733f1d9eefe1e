/* Stand-in for UMeng social sharing (not served by any registry): share() sends the content as
 * plain text (ACTION_SEND) to the platform's app (com.tencent.mm for WeChat, com.tencent.mobileqq
 * for QQ) when it is installed, else reports "<platform> 未安装". Callbacks run on the main looper.
 * Not the vendor's code. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA platform = this.platform;
        final String pkg = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE
                ? "com.tencent.mobileqq" : "com.tencent.mm";
        final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg).setType("text/plain");
        if (web != null) {
            StringBuilder text = new StringBuilder();
            for (String part : new String[]{web.getTitle(), web.getDescription(), web.getUrl()}) {
                if (part == null) continue;
                if (text.length() > 0) text.append('\n');
                text.append(part);
            }
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        } else if (image != null) {
            intent.putExtra(Intent.EXTRA_TEXT, image.getImage());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onStart(platform);
            try {
                activity.getPackageManager().getPackageInfo(pkg, 0);
                activity.startActivity(intent);
            } catch (Exception e) {
                if (listener != null) listener.onError(platform, new Throwable(platform + " 未安装"));
                return;
            }
            if (listener != null) listener.onResult(platform);
        });
    }
}
