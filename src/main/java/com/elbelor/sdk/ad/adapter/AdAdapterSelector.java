/*
 * Gives out the shared adapter for a provider name through one process-wide instance. It also
 * records which adapter cached the interstitial for each placement, so a later open can find that
 * adapter.
 */
package com.elbelor.sdk.ad.adapter;

import java.util.HashMap;
import java.util.Map;

/** One adapter per provider, and the adapter that holds each placement's cached interstitial. */
public class AdAdapterSelector {
    /**
     * Created eagerly, so every caller shares the two adapters and the cache map.
     */
    private static final AdAdapterSelector instance = new AdAdapterSelector();

    private final GoogleAdXAdapter googleAdXAdapter = new GoogleAdXAdapter();
    private final ElbeLorAdapter elbeLorAdapter = new ElbeLorAdapter();
    /**
     * A later push for the same placement replaces the earlier adapter, and nothing in this class
     * removes entries.
     */
    private final Map<String, AdAdapter> cachedInterstitialAdapters = new HashMap<>();

    public static AdAdapterSelector getInstance() {
        return instance;
    }

    /** Null for a provider that no adapter serves. */
    public AdAdapter getAdAdapter(String provider) {
        // Matching is exact and case-sensitive, so "GoogleAdX" gets null.
        if ("googleadx".equals(provider)) {
            return googleAdXAdapter;
        }
        if ("elbelor".equals(provider)) {
            return elbeLorAdapter;
        }
        return null;
    }

    public void pushCachedInterstitialAdapter(String placement, AdAdapter adapter) {
        cachedInterstitialAdapters.put(placement, adapter);
    }

    public AdAdapter getCachedInterstitialAdapter(String placement) {
        return cachedInterstitialAdapters.get(placement);
    }
}
