/*
 * Runs the SDK through one singleton. init stores the app's credentials and context. Sessions,
 * interstitials, the ending dialog, conversions, offerwall points, event tracking and push
 * registration reach the server through request, which builds a JSON body of common fields plus
 * call-specific pairs and sends it on one background thread. Each result goes back to the main
 * thread through post and reaches an Answer, whose answered or failed calls the app's listeners.
 * State that later calls rely on is kept in fields: sessionOpen for the session, endingItem for
 * the back-press dialog, and offers and offerwallUserId, which initOfferwall must fill before the
 * offerwall and point calls do anything.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.ad.adapter.AdAdapter;
import com.elbelor.sdk.ad.adapter.AdAdapterSelector;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.offerwall.GetPointListener;
import com.elbelor.sdk.offerwall.OnOfferwallClosedListener;
import com.elbelor.sdk.offerwall.UsePointListener;
import com.elbelor.sdk.push.PushManager;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's core. Every server call is a JSON POST to <server_url>/<path>, where server_url is the
 * manifest meta-data com.elbelor.sdk.server_url; the answer comes back on the main thread.
 */
public class ElbeLor {
    private static final String TAG = "ElbeLor";
    private static final String CONFIG_KEY_SERVER_URL = "com.elbelor.sdk.server_url";
    /**
     * A stop schedules the session end this far ahead, so a start within 3000 ms cancels it.
     */
    private static final long SESSION_END_DELAY_MILLIS = 3000;

    public static final String KEY_USER_INFO_GENDER = "gender";
    public static final String KEY_USER_INFO_BIRTHDAY = "birthday";
    /**
     * Sent as sdkType and sdkVersion in every request body; both are public and can be reassigned.
     */
    public static String SDK_TYPE = "Android";
    public static String SDK_VERSION = "1.0.0";

    /** Server calls run here one at a time, in the order they were made. */
    static final ExecutorService requestExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created eagerly; init and getInstance both return this same object.
     */
    private static final ElbeLor instance = new ElbeLor();
    /**
     * Copied into each request body as the userInfo object at the moment request is called.
     */
    private static final Map<String, String> userInfo = new ConcurrentHashMap<>();
    /**
     * Sent as userId in every body unless a call passes its own userId pair, which replaces it.
     */
    private static String userId;
    /**
     * Sent as test in every body, and copied onto each PassbackItem when an ad answer is parsed.
     */
    private static boolean test;

    /**
     * Where ElbeLor itself calls these, it does so on the main thread after a server answer; with
     * no listener set, those calls are skipped.
     */
    public interface ElbeLorListener {
        void onReadyToOpenInterstitial(ElbeLor vp, String placement);

        void onFailedToOpenInterstitial(ElbeLor vp, String placement, String reason);

        void onRequestedOpen(ElbeLor vp, String placement, String href);

        void onClosedInterstitial(ElbeLor vp, String placement);

        void onCachedInterstitial(ElbeLor vp, String placement);

        void onFailedToCacheInterstitial(ElbeLor vp, String placement, String reason);

        void onCompleteConversion(ElbeLor vp, String placement);

        void onRequestedReward(ElbeLor vp, String placement, ArrayList<VPReward> rewards);

        void onRequestedPurchase(ElbeLor vp, String placement, VPPurchase purchase);
    }

    /**
     * Lets the app take over closing at back press; when either method returns true, ElbeLor does
     * not finish the activity.
     */
    public interface EndingInterstitialHandler {
        /** True when the app closes itself. */
        boolean adNotFound();

        /**
         * Called when Exit is tapped in the ending dialog.
         */
        boolean appClose();
    }

    /**
     * Told, on the main thread, whether an initOfferwall request returned the offers.
     */
    public interface OfferwallInitListener {
        void inited();

        void failedToInit();
    }

    /** Lets the app decide when an own interstitial goes on to ready and showing. */
    public abstract static class BeforeOnReadyHandler {
        /**
         * Held until continueInvokingInterstitial runs it; null when nothing is waiting.
         */
        private Runnable pendingInvocation;

        public abstract boolean allowInvokingAfterOpening();

        public abstract void beforeOnReady(Activity activity, String placement);

        /** Runs, once, what the SDK left waiting for this handler. */
        public void continueInvokingInterstitial() {
            Runnable invocation = pendingInvocation;
            // Cleared before running, so a second call, even one made from inside the runnable,
            // finds nothing and does not repeat it.
            pendingInvocation = null;
            if (invocation != null) {
                invocation.run();
            }
        }

        /**
         * Replaces any runnable already waiting, without running it.
         */
        public void setPendingInvocation(Runnable invocation) {
            pendingInvocation = invocation;
        }
    }

    /**
     * Receives a request's outcome on the main thread, through post.
     */
    private interface Answer {
        void answered(JSONObject answer);

        /**
         * Does nothing by default, so an Answer that doesn't override this drops failures without
         * telling anyone.
         */
        default void failed(String reason) {
        }
    }

    /**
     * Bound to the main looper, so every Answer callback and every scheduled session end runs on
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Application context set by init, or by onStart or initGCM when init has not run; request
     * reads the server URL through it.
     */
    private Context context;
    private String appId;
    private String appSecret;
    private ElbeLorListener listener;
    private VideoAdListener videoAdListener;
    private VideoActivityOpeningHandler videoActivityOpeningHandler;
    private VideoActivityClosingHandler videoActivityClosingHandler;
    private BeforeOnReadyHandler beforeOnReadyHandler;
    private EndingInterstitialHandler endingInterstitialHandler;
    /**
     * First item of the last successful ending answer; null until one arrives, and onBackPressed
     * treats null as no ad.
     */
    private JSONObject endingItem;
    /**
     * True from a session/start request until the matching session/end request.
     */
    private boolean sessionOpen;
    /**
     * Filled only by a successful initOfferwall; openOfferwall shows nothing while it is null.
     */
    private JSONArray offers;
    /**
     * Set only when initOfferwall succeeds; getPoint and usePoint refuse to run while it is null
     * and send it as their userId.
     */
    private String offerwallUserId;

    private ElbeLor() {
    }

    public static ElbeLor getInstance() {
        return instance;
    }

    public static ElbeLor init(Activity activity, String appId, String appSecret) {
        // Keeps the application context, not the activity, because the singleton outlives it;
        // calling init again overwrites all three fields.
        instance.context = activity.getApplicationContext();
        instance.appId = appId;
        instance.appSecret = appSecret;
        VPLog.cp(TAG, "init " + appId);
        return instance;
    }

    public ElbeLorListener getListener() {
        return listener;
    }

    public void setListener(ElbeLorListener listener) {
        this.listener = listener;
    }

    public VideoAdListener getVideoAdListener() {
        return videoAdListener;
    }

    public void setVideoAdListener(VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    public VideoActivityOpeningHandler getVideoActivityOpeningHandler() {
        return videoActivityOpeningHandler;
    }

    public void setVideoActivityOpeningHandler(VideoActivityOpeningHandler handler) {
        this.videoActivityOpeningHandler = handler;
    }

    public VideoActivityClosingHandler getVideoActivityClosingHandler() {
        return videoActivityClosingHandler;
    }

    public void setVideoActivityClosingHandler(VideoActivityClosingHandler handler) {
        this.videoActivityClosingHandler = handler;
    }

    public BeforeOnReadyHandler getBeforeOnReadyHandler() {
        return beforeOnReadyHandler;
    }

    public void setBeforeOnReadyHandler(BeforeOnReadyHandler handler) {
        this.beforeOnReadyHandler = handler;
    }

    public void setEndingInterstitialHandler(EndingInterstitialHandler handler) {
        this.endingInterstitialHandler = handler;
    }

    // User info and test flag: they ride on every server call.

    public static Map<String, String> getUserInfo() {
        return userInfo;
    }

    /** Merges into the user info; a null value removes its key. */
    public static void setUserInfo(Map<String, String> info) {
        // Each entry goes through putUserInfo, so keys that info does not mention keep their
        // current values.
        for (Map.Entry<String, String> entry : info.entrySet()) {
            putUserInfo(entry.getKey(), entry.getValue());
        }
    }

    private static void putUserInfo(String key, String value) {
        // ConcurrentHashMap rejects null values, so a null becomes a removal instead of a put.
        if (value == null) {
            userInfo.remove(key);
        } else {
            userInfo.put(key, value);
        }
    }

    public static void setUserId(String userId) {
        ElbeLor.userId = userId;
    }

    public static void setUserServerId(String serverId) {
        putUserInfo("serverId", serverId);
    }

    public static void setUserAccountType(String accountType) {
        putUserInfo("accountType", accountType);
    }

    public static void setUserGender(String gender) {
        putUserInfo(KEY_USER_INFO_GENDER, gender);
    }

    public static void setUserLevel(double level) {
        // Stored as the double's string form, so level 3 is kept as "3.0".
        putUserInfo("level", String.valueOf(level));
    }

    public static void setUserBirth(String yyyy) {
        putUserInfo("birth", yyyy);
    }

    public static void setUserFriends(double numberOfFriends) {
        // Same form as level: 12 friends is stored as "12.0".
        putUserInfo("friends", String.valueOf(numberOfFriends));
    }

    public static boolean isTest() {
        return test;
    }

    public static void setTest(boolean test) {
        ElbeLor.test = test;
    }

    /** The call's own keys and values go over the common ones. A null answer ignores the result. */
    private void request(final String path, final Answer answer, Object... keysAndValues) {
        // Built on the caller's thread, so userInfo, userId and test are captured as they are now,
        // not when the background task runs.
        final JSONObject body = new JSONObject();
        try {
            // Android's org.json removes a key whose value is put as null, so an unset userId
            // leaves userId out of the body.
            body.put("appId", appId).put("appSecret", appSecret).put("userId", userId)
                    .put("userInfo", new JSONObject(userInfo)).put("test", test)
                    .put("sdkType", SDK_TYPE).put("sdkVersion", SDK_VERSION);
            // keysAndValues alternate key, then value, with the keys at even indexes; because they
            // are put after the common fields, a pair such as ("userId", "u7") replaces the common
            // userId.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // A failed put is only reported; the request still goes out with the fields that were
            // already added.
            VPExceptionHandler.report(e);
        }
        // Captured now so the background task uses the context that was set when the call was
        // made.
        final Context context = this.context;
        requestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String reason;
                try {
                    // The server URL is read from manifest meta-data on every call; any failure
                    // here or below, including absent meta-data, lands in the catch as a server
                    // error.
                    String serverUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData.getString(CONFIG_KEY_SERVER_URL);
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/" + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // The \A delimiter makes next() return the whole response body; an error
                    // status of 400 or above makes getInputStream throw, which also becomes a
                    // server error.
                    final JSONObject json = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    // A body that carries an error string counts as a failure with that text as
                    // its reason; without one, the whole body goes to answered.
                    reason = json.optString("error", null);
                    if (reason == null) {
                        post(answer, json, null);
                        return;
                    }
                } catch (Exception e) {
                    VPLog.v(TAG, path + " " + e);
                    reason = ErrorCode.VPErrorTypeServer.getErrorMessage();
                }
                // Reached both for an error the server sent and for any exception.
                post(answer, null, reason);
            }
        });
    }

    /**
     * Hands the outcome to the main thread; json wins when it is non-null, otherwise reason goes
     * to failed, and a null answer means nothing is posted.
     */
    private void post(final Answer answer, final JSONObject json, final String reason) {
        if (answer != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (json != null) {
                        answer.answered(json);
                    } else {
                        answer.failed(reason);
                    }
                }
            });
        }
    }

    // Session: one open at a time; a stop ends it only if no start follows within the delay.

    private final Runnable endSession = new Runnable() {
        @Override
        public void run() {
            // Ends the session only if one is open, so running this several times sends a single
            // session/end.
            if (sessionOpen) {
                sessionOpen = false;
                request("session/end", null);
            }
        }
    };

    public void onStart(Activity activity) {
        // Lets sessions work even when init was never called.
        if (context == null) {
            context = activity.getApplicationContext();
        }
        // Cancels an end left by an earlier stop: a stop at 0 ms and a start at 1000 ms remove the
        // end due at 3000 ms, so the session stays open and no new session/start goes out.
        mainHandler.removeCallbacks(endSession);
        if (!sessionOpen) {
            sessionOpen = true;
            request("session/start", null);
        }
    }

    public void onStop(Activity activity) {
        // Each stop posts another end; the removeCallbacks in onStart and in stopSessionNow clears
        // every one of them.
        mainHandler.postDelayed(endSession, SESSION_END_DELAY_MILLIS);
    }

    public void stopSessionNow() {
        // Drops any scheduled end, then ends the session at once on the calling thread.
        mainHandler.removeCallbacks(endSession);
        endSession.run();
    }

    // Interstitials

    public void cacheInterstitial(Activity activity, String placement) {
        requestInterstitial(activity, placement, true);
    }

    /** A cached interstitial opens at once; otherwise one is asked for and opened. */
    public void openInterstitial(Activity activity, String placement) {
        // The cached path hands the adapter an empty passback list; a server request is made only
        // when no adapter holds this placement.
        AdAdapter adapter = AdAdapterSelector.getInstance().getCachedInterstitialAdapter(placement);
        if (adapter != null && adapter.hasCachedInterstitial(placement)) {
            adapter.openInterstitial(activity, new PassbackItem(adapter, placement, null), new ArrayList<PassbackItem>());
        } else {
            requestInterstitial(activity, placement, false);
        }
    }

    public boolean hasCachedInterstitial(String placement) {
        // The same check openInterstitial uses to choose its cached path.
        AdAdapter adapter = AdAdapterSelector.getInstance().getCachedInterstitialAdapter(placement);
        return adapter != null && adapter.hasCachedInterstitial(placement);
    }

    /**
     * caching decides both the adapter call on success and the listener method on failure; for
     * example, a failed cacheInterstitial ends in onFailedToCacheInterstitial.
     */
    private void requestInterstitial(final Activity activity, final String placement, final boolean caching) {
        request("ad", new Answer() {
            @Override
            public void answered(JSONObject answer) {
                List<PassbackItem> items = passbackItems(answer.optJSONArray("items"), placement);
                // An answer with no usable items is turned into the empty-interstitial failure
                // through this Answer's own failed.
                if (items.isEmpty()) {
                    failed(ErrorCode.VPErrorTypeEmptyInterstitial.getErrorMessage());
                    return;
                }
                // The first item goes to its own adapter; the rest, in server order, travel along
                // as the passback list.
                PassbackItem first = items.remove(0);
                if (caching) {
                    first.getAdAdapter().cacheInterstitial(activity, first, items);
                } else {
                    first.getAdAdapter().openInterstitial(activity, first, items);
                }
            }

            @Override
            public void failed(String reason) {
                // Without a listener, failures are dropped.
                if (listener == null) {
                    return;
                }
                if (caching) {
                    listener.onFailedToCacheInterstitial(ElbeLor.this, placement, reason);
                } else {
                    listener.onFailedToOpenInterstitial(ElbeLor.this, placement, reason);
                }
            }
        }, "placement", placement);
    }

    /** Items of an unknown provider are left out. */
    private static List<PassbackItem> passbackItems(JSONArray array, String originalPlacement) {
        // A null array gives an empty list; each entry is built in its own try, so a non-object
        // entry, or one whose PassbackItem cannot be built, is reported and skipped while the
        // others keep their order.
        List<PassbackItem> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            try {
                PassbackItem item = new PassbackItem(json.optString("provider"), json.optString("placement"),
                        new AdDimension(json.optInt("width"), json.optInt("height")));
                // Keeps the placement the app asked for; VPVideoActivity later reads it for its
                // callbacks.
                item.setOriginalPlacement(originalPlacement);
                // The test flag is read when the answer is parsed, not when the ad is shown.
                item.setTesting(test);
                JSONObject extras = json.optJSONObject("extras");
                // Absent extras leave the item without extras; each value is stored as a string
                // through optString.
                for (Iterator<String> keys = extras == null ? null : extras.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    item.putExtra(key, extras.optString(key));
                }
                items.add(item);
            } catch (Exception e) {
                VPExceptionHandler.report(e);
            }
        }
        return items;
    }

    // Ending interstitial

    public void cacheEndingInterstitial(Activity activity) {
        // A failed request keeps the earlier endingItem, since this Answer does not override
        // failed; an answer with no items clears it to null.
        request("ending", new Answer() {
            @Override
            public void answered(JSONObject answer) {
                JSONArray items = answer.optJSONArray("items");
                endingItem = items == null ? null : items.optJSONObject(0);
            }
        });
    }

    /** Shows the ending interstitial; unless the ending handler answers true, Exit finishes the activity. */
    public void onBackPressed(final Activity activity) {
        if (endingItem == null) {
            // If adNotFound returns true, closing is left to the app; with no handler, or on
            // false, the activity finishes.
            if (endingInterstitialHandler == null || !endingInterstitialHandler.adNotFound()) {
                activity.finish();
            }
            return;
        }
        JSONObject extras = endingItem.optJSONObject("extras");
        // The dialog text comes from the item's extras; Cancel only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(extras == null ? null : extras.optString("message"))
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (endingInterstitialHandler == null || !endingInterstitialHandler.appClose()) {
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    // Conversions

    public void joinComplete(Activity activity) {
        conversion("join");
    }

    public void missionComplete(Activity activity) {
        conversion("mission");
    }

    public void appExecute(Activity activity) {
        conversion("execute");
    }

    /**
     * The listener hears of a conversion only when the answer carries a non-empty placement.
     */
    private void conversion(String type) {
        request("conversion", new Answer() {
            @Override
            public void answered(JSONObject answer) {
                String placement = answer.optString("placement");
                if (StringUtils.isNotEmpty(placement) && listener != null) {
                    listener.onCompleteConversion(ElbeLor.this, placement);
                }
            }
        }, "type", type);
    }

    // Offerwall and points

    public void initOfferwall(Activity activity, final String userId, final OfferwallInitListener initListener) {
        // The userId passed here replaces the common one in the body; offers and offerwallUserId
        // are set only on success, so a failure leaves earlier values in place.
        request("offerwall", new Answer() {
            @Override
            public void answered(JSONObject answer) {
                offers = answer.optJSONArray("offers");
                offerwallUserId = userId;
                initListener.inited();
            }

            @Override
            public void failed(String reason) {
                initListener.failedToInit();
            }
        }, "userId", userId);
    }

    /** Lists the offers; a click opens the offer's href. */
    public void openOfferwall(final Activity activity, final OnOfferwallClosedListener closedListener) {
        // With no offers loaded, closedListener gets false at once and no dialog opens.
        if (offers == null) {
            closedListener.closed(false);
            return;
        }
        String[] titles = new String[offers.length()];
        for (int i = 0; i < titles.length; i++) {
            // One row per offer, in server order, so a row index matches the offer index used on
            // click.
            titles[i] = offers.optJSONObject(i).optString("title");
        }
        new AlertDialog.Builder(activity)
                .setTitle("Offerwall")
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index, used to look up that offer's href.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offers.optJSONObject(which).optString("href"))));
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every dismissal reports true, whether or not an offer was tapped.
                        closedListener.closed(true);
                    }
                })
                .show();
    }

    public void getPoint(Activity activity, final GetPointListener pointListener) {
        // Checked before any request; the not-initialized failure is delivered at once on the
        // caller's thread, not posted to the main thread.
        if (offerwallUserId == null) {
            pointListener.failedToGet(ErrorCode.VPErrorTypeNotInitialized.getErrorMessage());
            return;
        }
        request("point", new Answer() {
            @Override
            public void answered(JSONObject answer) {
                // optInt and optString give 0 and an empty string for missing fields.
                pointListener.got(answer.optInt("point"), answer.optString("campaign"));
            }

            @Override
            public void failed(String reason) {
                pointListener.failedToGet(reason);
            }
        }, "userId", offerwallUserId);
    }

    public void usePoint(Activity activity, int amount, final UsePointListener pointListener) {
        if (offerwallUserId == null) {
            pointListener.failedToUse(ErrorCode.VPErrorTypeNotInitialized.getErrorMessage());
            return;
        }
        // Sends the offerwall user id and amount; the answer's point and campaign go to used the
        // same way getPoint reads them.
        request("point/use", new Answer() {
            @Override
            public void answered(JSONObject answer) {
                pointListener.used(answer.optInt("point"), answer.optString("campaign"));
            }

            @Override
            public void failed(String reason) {
                pointListener.failedToUse(reason);
            }
        }, "userId", offerwallUserId, "amount", amount);
    }

    // Tracking

    public void trackEvent(String eventId) {
        // Event calls pass no Answer, so both results and failures are ignored.
        request("event", null, "eventId", eventId);
    }

    public void trackEvent(String eventId, HashMap<String, String> extras) {
        // The extras map is sent as a nested JSON object.
        request("event", null, "eventId", eventId, "extras", new JSONObject(extras));
    }

    public void trackEvent(String eventId, double value) {
        request("event", null, "eventId", eventId, "value", value);
    }

    public void trackEvent(String eventId, String category, String label, double value) {
        request("event", null, "eventId", eventId, "category", category, "label", label, "value", value);
    }

    public void trackPurchaseEvent(String revenueLabel, String contentType, String contentName, double price,
                                   String currency, String quantityLabel, String quantity, String productId, String relationCode) {
        // Sent as an event with the fixed id purchase; price goes as a number and quantity as a
        // string.
        request("event", null, "eventId", "purchase", "revenueLabel", revenueLabel, "contentType", contentType,
                "contentName", contentName, "price", price, "currency", currency, "quantityLabel", quantityLabel,
                "quantity", quantity, "productId", productId, "relationCode", relationCode);
    }

    public void trackAttributedFacebookDeepLink(Uri url) {
        // Only the URI's string form is sent.
        request("event", null, "eventId", "facebookDeepLink", "url", url.toString());
    }

    // Push

    public static boolean treatPushMessage(Context context, Bundle message) {
        return PushManager.treatPushMessage(context, message);
    }

    /** Gets the GCM token off the main thread, then registers it with the server. */
    public static void initGCM(final Context context, final String senderId) {
        // Lets push registration work without init.
        if (instance.context == null) {
            instance.context = context;
        }
        // register blocks on the network, so it runs on the request thread; registerPushToken then
        // queues push/register behind it on the same single thread.
        requestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    instance.registerPushToken(GoogleCloudMessaging.getInstance(context).register(senderId));
                } catch (IOException e) {
                    VPLog.v(TAG, "GCM " + e.getMessage());
                    // A registration failure reaches the push listener's OnSendError, just as a
                    // failed push/register does.
                    instance.post(instance.pushAnswer(true), null, e.getMessage());
                }
            }
        });
    }

    public void registerPushToken(String pushToken) {
        request("push/register", pushAnswer(true), "token", pushToken);
    }

    public void unregisterPushToken() {
        request("push/unregister", pushAnswer(false));
    }

    /**
     * Maps a push request's outcome to PushManager's listener, looked up when the answer arrives;
     * success calls OnRegistered or OnUnregistered according to registering, and any failure calls
     * OnSendError.
     */
    private Answer pushAnswer(final boolean registering) {
        return new Answer() {
            @Override
            public void answered(JSONObject answer) {
                PushManager.OnHandleListener pushListener = PushManager.getListener();
                if (pushListener == null) {
                    return;
                }
                if (registering) {
                    pushListener.OnRegistered();
                } else {
                    pushListener.OnUnregistered();
                }
            }

            @Override
            public void failed(String reason) {
                if (PushManager.getListener() != null) {
                    PushManager.getListener().OnSendError();
                }
            }
        };
    }

    public static void setPushEnable(Context context, boolean enable) {
        PushManager.setPushEnable(context, enable);
    }

    public static boolean isPushEnabled(Context context) {
        return PushManager.isPushEnabled(context);
    }

    public static void showNotification(Context context, int id, String title, String message, boolean repeatable) {
        PushManager.showNotification(context, id, title, message, repeatable);
    }

    public static void setNotificationLights(Context context, int color, int onMilliseconds, int offMilliseconds) {
        PushManager.setNotificationLights(context, color, onMilliseconds, offMilliseconds);
    }

    public static void setNotificationVibrate(Context context, long[] pattern) {
        PushManager.setNotificationVibrate(context, pattern);
    }
}
