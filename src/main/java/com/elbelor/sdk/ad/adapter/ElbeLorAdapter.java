/*
 * Serves the SDK's own interstitial. cacheInterstitial stores the item under its original
 * placement and registers this adapter with AdAdapterSelector; openInterstitial takes the cached
 * item, or the given one, and shows it. Showing starts VPVideoActivity for a video item. Otherwise
 * it builds an AlertDialog whose single button reports an open, reward or purchase request to the
 * ElbeLor listener, and whose dismissal reports the close. An optional BeforeOnReadyHandler on
 * ElbeLor can hold back the ready report, and the showing as well. Banner requests go straight on
 * to the next passback item.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.VPExceptionHandler;
import com.elbelor.sdk.VPPurchase;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.VPVideoActivity;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.util.ActivityMetadataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's own interstitial, provider "elbelor". Its content comes in the item's extras: a
 * "video" URL plays in VPVideoActivity; otherwise a dialog shows "message" with one button for
 * "href", "rewards" or "purchase". It serves no banners.
 */
public class ElbeLorAdapter extends AdAdapter {
    /** Cached items by original placement. */
    private final Map<String, PassbackItem> cachedItems = new HashMap<>();

    /**
     * Caching the same placement again overwrites the earlier item. The passback list goes unused
     * because this path has no failure to hand on.
     */
    @Override
    public void cacheInterstitial(Activity activity, PassbackItem currentItem, List<PassbackItem> passbackItems) {
        String originalPlacement = currentItem.getOriginalPlacement();
        cachedItems.put(originalPlacement, currentItem);
        // Registering lets the selector find this adapter when the placement is opened later.
        AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, this);
        ElbeLor vp = ElbeLor.getInstance();
        if (vp.getListener() != null) {
            vp.getListener().onCachedInterstitial(vp, originalPlacement);
        }
    }

    @Override
    public boolean hasCachedInterstitial(String originalPlacement) {
        // True only between a cache and the next open, because openInterstitial removes the entry.
        return cachedItems.containsKey(originalPlacement);
    }

    /**
     * A cached item for the placement is shown in place of the given one. With a
     * BeforeOnReadyHandler set, the ready report and the showing wait for its
     * continueInvokingInterstitial(), or only the report when it allows invoking after opening.
     */
    @Override
    public void openInterstitial(final Activity activity, PassbackItem currentItem, List<PassbackItem> passbackItems) {
        // The call is remove rather than get, so a cached item is shown once; a second open for
        // the placement falls back to the given item.
        PassbackItem cached = cachedItems.remove(currentItem.getOriginalPlacement());
        final PassbackItem item = cached != null ? cached : currentItem;
        final ElbeLor vp = ElbeLor.getInstance();
        // Wrapped in a Runnable so that each handler branch below can run the report at its own
        // time.
        final Runnable ready = new Runnable() {
            @Override
            public void run() {
                if (vp.getListener() != null) {
                    vp.getListener().onReadyToOpenInterstitial(vp, item.getOriginalPlacement());
                }
            }
        };
        ElbeLor.BeforeOnReadyHandler handler = vp.getBeforeOnReadyHandler();
        // Without a handler, the ready report comes first and then the content shows.
        if (handler == null) {
            ready.run();
            show(activity, item);
        } else if (handler.allowInvokingAfterOpening()) {
            show(activity, item);
            // Set before beforeOnReady is called, so the pending invocation is already in place
            // when the handler runs.
            handler.setPendingInvocation(ready);
            handler.beforeOnReady(activity, item.getOriginalPlacement());
        } else {
            // The report and the showing both wait. If the handler never runs the pending
            // invocation, nothing is shown.
            handler.setPendingInvocation(new Runnable() {
                @Override
                public void run() {
                    ready.run();
                    show(activity, item);
                }
            });
            handler.beforeOnReady(activity, item.getOriginalPlacement());
        }
    }

    @Override
    public void requestAd(AdRequestOptions options, PassbackItem currentItem, List<PassbackItem> passbackItems) {
        // This adapter has no banners. The request goes to the next passback item, or adNotFound
        // is reported when none is left.
        requestAdNext(options, passbackItems);
    }

    private void show(Activity activity, final PassbackItem item) {
        final ElbeLor vp = ElbeLor.getInstance();
        final String placement = item.getOriginalPlacement();
        // A video extra takes precedence over every other extra; this path builds no dialog and
        // reports no close from this method.
        if (item.getExtra("video") != null) {
            Intent intent = new Intent(activity, VPVideoActivity.class);
            // The Intent carries the reference that putMetadata returns, not the item itself.
            intent.putExtra(VPVideoActivity.EXTRA_METADATA_REF, ActivityMetadataManager.putMetadata(VPVideoActivity.class, item));
            activity.startActivity(intent);
            return;
        }
        final String href = item.getExtra("href");
        final String rewards = item.getExtra("rewards");
        final String purchase = item.getExtra("purchase");
        // Precedence is href, then rewards, then purchase. For example, an item with both href and
        // rewards gets "Open" and reports only the open request. With none of the three, the
        // button reads "Close" and reports nothing.
        String label = href != null ? "Open" : rewards != null ? "Get reward" : purchase != null ? "Buy" : "Close";
        new AlertDialog.Builder(activity)
                .setMessage(item.getExtra("message"))
                .setPositiveButton(label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ElbeLor.ElbeLorListener listener = vp.getListener();
                        // Without a listener the click reports nothing, but the dialog is still
                        // dismissed.
                        if (listener == null) {
                            return;
                        }
                        try {
                            if (href != null) {
                                listener.onRequestedOpen(vp, placement, href);
                            } else if (rewards != null) {
                                listener.onRequestedReward(vp, placement, parseRewards(rewards));
                            } else if (purchase != null) {
                                // Missing purchase keys fall back to optString's empty string and
                                // optInt's 0; only text that is not a JSON object throws.
                                JSONObject p = new JSONObject(purchase);
                                listener.onRequestedPurchase(vp, placement, new VPPurchase(p.optString("name"),
                                        p.optString("productId"), p.optInt("quantity"), p.optString("campaignId"), p.optString("contentId")));
                            }
                        } catch (JSONException e) {
                            // Malformed rewards or purchase JSON is reported and that request is
                            // dropped, but the dialog still dismisses and reports its close.
                            VPExceptionHandler.report(e);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Fires after a button click and after any other dismissal, such as the
                        // back key.
                        if (vp.getListener() != null) {
                            vp.getListener().onClosedInterstitial(vp, placement);
                        }
                    }
                })
                .show();
    }

    /**
     * Every array entry must be a JSON object, otherwise getJSONObject throws and the whole list
     * is lost. For example, [{"name":"gem","quantity":10}] gives one reward with an empty
     * campaignId.
     */
    private static ArrayList<VPReward> parseRewards(String rewards) throws JSONException {
        ArrayList<VPReward> list = new ArrayList<>();
        JSONArray array = new JSONArray(rewards);
        for (int i = 0; i < array.length(); i++) {
            JSONObject r = array.getJSONObject(i);
            list.add(new VPReward(r.optString("name"), r.optInt("quantity"), r.optString("campaignId")));
        }
        return list;
    }
}
