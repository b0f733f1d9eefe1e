/* Stand-in for the WindMill ad SDK (not served by any registry): the SDK entry point, holding the
 * app id and the waterfall filters and deciding what a load serves. No network. Not the vendor's code. */
package com.windmill.sdk;

import android.content.Context;

import com.windmill.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WindMillAd {
    /** How long a shown ad "plays" before it ends and closes. */
    public static final long AD_DURATION_MS = 3000;

    private static final WindMillAd INSTANCE = new WindMillAd();

    private final List<WMWaterfallFilter> filters = new ArrayList<>();
    private String appId;

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public void startWithAppId(Context context, String appId) {
        this.appId = appId;
    }

    public void addFilter(WMWaterfallFilter filter) {
        filters.add(filter);
    }

    public void removeFilters() {
        filters.clear();
    }

    /** Stand-in internal: why a load of this placement fails now, or null when it is served. */
    public WindMillError loadError(String placementId) {
        if (appId == null || appId.isEmpty()) {
            return new WindMillError(WindMillError.NOT_STARTED, "SDK not started with an app id");
        }
        if (placementId == null || placementId.isEmpty()) {
            return new WindMillError(WindMillError.EMPTY_PLACEMENT, "empty placement id");
        }
        return null;
    }

    /** Stand-in internal: the ad a load serves; eCpm and channelId filters of its placement decide
     * its eCPM and network id (the first of each wins). */
    public AdInfo serveAd(String placementId, int adType) {
        String eCpm = null;
        Integer networkId = null;
        for (WMWaterfallFilter filter : filters) {
            if (!placementId.equals(filter.placementId)) continue;
            for (String[] condition : filter.conditions) {
                if (eCpm == null && "eCpm".equals(condition[0])) eCpm = condition[1];
                if (networkId == null && "channelId".equals(condition[0])) {
                    networkId = Integer.parseInt(condition[1]);
                }
            }
        }
        if (eCpm == null) eCpm = "10";
        if (networkId == null) networkId = 1;
        return new AdInfo(UUID.randomUUID().toString(), placementId, placementId + "_" + networkId,
                adType, eCpm, networkId, "network" + networkId);
    }
}
