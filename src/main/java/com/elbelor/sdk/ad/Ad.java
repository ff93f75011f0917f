/*
 * Holds one ad's fixed placement and dimension, plus the view representer an adapter attaches
 * later.
 */
package com.elbelor.sdk.ad;

import com.elbelor.sdk.AdDimension;

public class Ad {
    private final String placement;
    private final AdDimension dimension;
    /**
     * Null until an adapter calls setAdViewRepresenter; it is not final because it is set after
     * construction.
     */
    private AdViewRepresenter adViewRepresenter;

    public Ad(String placement, AdDimension dimension) {
        this.placement = placement;
        this.dimension = dimension;
    }

    public AdViewRepresenter getAdViewRepresenter() {
        return adViewRepresenter;
    }

    public void setAdViewRepresenter(AdViewRepresenter adViewRepresenter) {
        this.adViewRepresenter = adViewRepresenter;
    }
}
