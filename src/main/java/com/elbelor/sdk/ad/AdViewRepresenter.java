package com.elbelor.sdk.ad;

import com.elbelor.sdk.VPAdView;

/** Puts an adapter's banner view into a VPAdView and controls it there. */
public interface AdViewRepresenter {
    void addViewToParent(VPAdView vpAdView, VPAdView.Listener listener);

    void destroy();

    VPAdView.Listener getAdViewListener();

    int getHeight();

    int getWidth();

    void pause();

    void resume();
}
