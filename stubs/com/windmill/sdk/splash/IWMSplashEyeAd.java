/* Stand-in for the WindMill ad SDK (not served by any registry): the splash "eye" ad handed to
 * onSplashClosed (never served here: always null). Not the vendor's code. */
package com.windmill.sdk.splash;

public interface IWMSplashEyeAd {
}
