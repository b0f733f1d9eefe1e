/* Stand-in for NetEase Yidun HTProtect (not served by any registry): the token callback. Not the
 * vendor's code. */
package com.netease.htprotect.callback;

import com.netease.htprotect.result.AntiCheatResult;

public interface GetTokenCallback {
    void onResult(AntiCheatResult result);
}
