/*
 * Adds waterfall filters for the reward placement to the shared WindMillAd instance. highFilter
 * adds one eCpm filter from a stored value without clearing existing filters. filterAdn clears all
 * filters and then adds one channelId filter for each flag equal to 1. removeFilter clears every
 * filter on the shared instance.
 */
package com.renlezo.shuiyu.advert

import com.windmill.sdk.WMWaterfallFilter
import com.windmill.sdk.WindMillAd
import com.renlezo.shuiyu.utils.MkUtil

object RewardFilterUtils {
    fun highFilter() {
        try {
            val filter = WMWaterfallFilter(TB_Reward_Code)
            // When the stored value reads as empty, "40" is used; otherwise the stored string is
            // passed unchanged.
            filter.equalTo(
                "eCpm",
                if (MkUtil.getString("sp.reward_hight_ecpm").toString().isEmpty()) "40" else MkUtil.getString(
                    "sp.reward_hight_ecpm"
                )
            )
            WindMillAd.sharedAds().addFilter(filter)
        } catch (_: Exception) {
        }
    }

    fun filterAdn(ylhState: Int, ksState: Int) {
        // Returns with existing filters untouched unless a flag is 1; for example (0, 2) keeps a
        // filter added by highFilter.
        if (ylhState != 1 && ksState != 1) return
        try {

            // Clears every filter, including highFilter's, so (1, 1) leaves exactly two channelId
            // filters, "16" and "19".
            removeFilter()
            if (ylhState == 1) {
                val filter = WMWaterfallFilter(TB_Reward_Code)
                filter.equalTo(
                    "channelId",
                    "16"
                )
                WindMillAd.sharedAds().addFilter(filter)
            }
            if (ksState == 1) {
                val filter = WMWaterfallFilter(TB_Reward_Code)
                filter.equalTo(
                    "channelId",
                    "19"
                )
                WindMillAd.sharedAds().addFilter(filter)
            }
        } catch (_: Exception) {
        }
    }

    fun removeFilter() {
        WindMillAd.sharedAds().removeFilters()
    }

}
