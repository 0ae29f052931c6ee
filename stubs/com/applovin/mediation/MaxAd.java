// Stand-in for an ad loaded through AppLovin MAX, shown with no placement.
package com.applovin.mediation;

public class MaxAd {

    private final String adUnitId, networkName;
    private final double revenue;

    public MaxAd(String adUnitId, String networkName, double revenue) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.revenue = revenue;
    }

    public String getAdUnitId() { return adUnitId; }
    public String getNetworkName() { return networkName; }
    public double getRevenue() { return revenue; }
    /**
     * Always null here; MAX gives the placement passed to showAd.
     */
    public String getPlacement() { return null; }
}
