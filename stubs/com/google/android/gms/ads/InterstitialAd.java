// Stand-in for Google Mobile Ads' InterstitialAd: show() opens a plain Dialog, and dismissing it
// closes the ad.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        request.load(adUnitId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adListener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    /**
     * Shows an alert dialog, unlike Google Mobile Ads, which opens a full-screen ad. onAdOpened
     * fires right after the dialog is shown.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setMessage("Google ad " + adUnitId)
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        adListener.onAdClosed();
                    }
                })
                .show();
        adListener.onAdOpened();
    }
}
