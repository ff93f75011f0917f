/*
 * Holds the ads for one placement and hands back only the ad list, as AdListener.adPrepared
 * receives it.
 */
package com.elbelor.sdk;

import com.elbelor.sdk.ad.Ad;

import java.util.List;

public class AdContainer {
    private final String placement;
    private final List<Ad> ads;

    public AdContainer(String placement, List<Ad> ads) {
        this.placement = placement;
        this.ads = ads;
    }

    public List<Ad> getAds() {
        return ads;
    }
}
