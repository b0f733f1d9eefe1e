/* Stand-in for the WindMill ad SDK (not served by any registry): the reward result of a played
 * reward ad. Not the vendor's code. */
package com.windmill.sdk.reward;

public class WMRewardInfo {
    private final boolean reward;

    WMRewardInfo(boolean reward) {
        this.reward = reward;
    }

    public boolean isReward() {
        return reward;
    }
}
