/* Stand-in for NetEase Yidun HTProtect (not served by any registry): the result of a token request.
 * Not the vendor's code. */
package com.netease.htprotect.result;

public class AntiCheatResult {
    /** 200 on success. */
    public int code;
    public String codeStr;
    /** The token; "" when there is none. */
    public String token;

    public AntiCheatResult(int code, String codeStr, String token) {
        this.code = code;
        this.codeStr = codeStr;
        this.token = token;
    }
}
