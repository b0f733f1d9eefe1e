/* Stand-in for the WindMill ad SDK (not served by any registry): a waterfall filter for one
 * placement. Not the vendor's code. */
package com.windmill.sdk;

import java.util.ArrayList;
import java.util.List;

public class WMWaterfallFilter {
    final String placementId;
    final List<String[]> conditions = new ArrayList<>();

    public WMWaterfallFilter(String placementId) {
        this.placementId = placementId;
    }

    public WMWaterfallFilter equalTo(String key, String value) {
        conditions.add(new String[]{key, value});
        return this;
    }
}
