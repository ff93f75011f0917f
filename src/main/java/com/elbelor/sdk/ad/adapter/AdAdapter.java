package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elbelor.sdk.AdListener;
import com.elbelor.sdk.ad.AdRequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves an ad from one provider. When it can't, the *Next methods hand the first remaining
 * passback item to its own adapter, with the rest as that adapter's passbacks. That is posted to
 * the main looper, so the failing adapter finishes its clean-up before the next one starts.
 */
public abstract class AdAdapter {
    public abstract void cacheInterstitial(Activity activity, PassbackItem currentItem, List<PassbackItem> passbackItems);

    public abstract boolean hasCachedInterstitial(String originalPlacement);

    public abstract void openInterstitial(Activity activity, PassbackItem currentItem, List<PassbackItem> passbackItems);

    public abstract void requestAd(AdRequestOptions options, PassbackItem currentItem, List<PassbackItem> passbackItems);

    protected void cacheInterstitialNext(final Activity activity, final List<PassbackItem> passbackItems) {
        final PassbackItem next = passbackItems.get(0);
        post(new Runnable() {
            @Override
            public void run() {
                next.getAdAdapter().cacheInterstitial(activity, next, rest(passbackItems));
            }
        });
    }

    protected void openInterstitialNext(final Activity activity, final List<PassbackItem> passbackItems) {
        final PassbackItem next = passbackItems.get(0);
        post(new Runnable() {
            @Override
            public void run() {
                next.getAdAdapter().openInterstitial(activity, next, rest(passbackItems));
            }
        });
    }

    /** With no item left the banner is not found. */
    protected void requestAdNext(final AdRequestOptions options, final List<PassbackItem> passbackItems) {
        if (passbackItems.isEmpty()) {
            AdListener listener = options.getListener();
            if (listener != null) {
                listener.adNotFound();
            }
            return;
        }
        final PassbackItem next = passbackItems.get(0);
        post(new Runnable() {
            @Override
            public void run() {
                next.getAdAdapter().requestAd(options, next, rest(passbackItems));
            }
        });
    }

    private static void post(Runnable handOn) {
        new Handler(Looper.getMainLooper()).post(handOn);
    }

    private static List<PassbackItem> rest(List<PassbackItem> passbackItems) {
        return new ArrayList<>(passbackItems.subList(1, passbackItems.size()));
    }
}
