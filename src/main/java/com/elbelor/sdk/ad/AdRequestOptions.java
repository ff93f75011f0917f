/*
 * Carries one banner request's context, placement, dimension and listener. AdAdapter hands the
 * same instance along the passback chain, so each adapter it tries sees identical values.
 */
package com.elbelor.sdk.ad;

import android.content.Context;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdListener;

public class AdRequestOptions {
    private final Context context;
    private final String placement;
    private final AdDimension dimension;
    /**
     * May be null: requestAdNext checks it before reporting adNotFound when no passback item is
     * left.
     */
    private final AdListener listener;

    public AdRequestOptions(Context context, String placement, AdDimension dimension, AdListener listener) {
        this.context = context;
        this.placement = placement;
        this.dimension = dimension;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public String getPlacement() {
        return placement;
    }

    public AdDimension getDimension() {
        return dimension;
    }

    public AdListener getListener() {
        return listener;
    }
}
