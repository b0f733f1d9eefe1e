/*
 * Placement ids and app id that the ad helpers pass into requests and waterfall filters.
 */
package com.renlezo.shuiyu.advert

const val TB_Splash_Code="YOUR_SPLASH_PLACEMENT_ID"
const val TB_Native_Code="YOUR_NATIVE_PLACEMENT_ID"
const val TB_Reward_Code="YOUR_REWARD_PLACEMENT_ID"
const val TB_NewInter_Code="YOUR_INTERSTITIAL_PLACEMENT_ID"
const val TB_APPID="YOUR_APP_ID"
