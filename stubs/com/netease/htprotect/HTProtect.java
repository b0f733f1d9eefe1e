/* Stand-in for NetEase Yidun HTProtect (not served by any registry): getTokenAsync answers on the
 * main looper with code 200 and a new random token for a non-empty business id, else code 201.
 * No anti-cheat service. Not the vendor's code. */
package com.netease.htprotect;

import android.os.Handler;
import android.os.Looper;

import com.netease.htprotect.callback.GetTokenCallback;
import com.netease.htprotect.result.AntiCheatResult;

import java.util.UUID;

public final class HTProtect {
    private HTProtect() {
    }

    public static void getTokenAsync(int timeoutMs, String businessId, final GetTokenCallback callback) {
        final AntiCheatResult result = businessId == null || businessId.isEmpty()
                ? new AntiCheatResult(201, "businessId 为空", "")
                : new AntiCheatResult(200, "成功", UUID.randomUUID().toString().replace("-", ""));
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
