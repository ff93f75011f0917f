package com.elbelor.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/** Holds the view of a banner ad. */
public class VPAdView extends FrameLayout {
    public interface Listener {
        void onLoaded();

        void onClosed();
    }

    public VPAdView(Context context) {
        super(context);
    }
}
