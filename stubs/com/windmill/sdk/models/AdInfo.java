/* Stand-in for the WindMill ad SDK (not served by any registry): what a served ad reports about
 * itself. Not the vendor's code. */
package com.windmill.sdk.models;

public class AdInfo {
    private final String loadId;
    private final String placementId;
    private final String networkPlacementId;
    private final int adType;
    private final String eCPM;
    private final int networkId;
    private final String networkName;

    public AdInfo(String loadId, String placementId, String networkPlacementId, int adType,
                  String eCPM, int networkId, String networkName) {
        this.loadId = loadId;
        this.placementId = placementId;
        this.networkPlacementId = networkPlacementId;
        this.adType = adType;
        this.eCPM = eCPM;
        this.networkId = networkId;
        this.networkName = networkName;
    }

    public String geteCPM() {
        return eCPM;
    }

    public String getNetworkName() {
        return networkName;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getLoadId() {
        return loadId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public int getAdType() {
        return adType;
    }
}
