/* Stand-in for UMeng social sharing (not served by any registry): the share platforms. Not the
 * vendor's code. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
