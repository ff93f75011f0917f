/*
 * Robolectric tests for the back key and the analytics session, driven through UnityHostExample
 * commands. With the back-press override on, back is reported to Unity and the ending interstitial
 * follows continueOnBackPressed. Its exit closes the app unless manual close is configured, and
 * the app also closes when nothing is cached. Session start and end requests are counted on the
 * test server across short stops, destroy and late Unity lifecycle calls.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elbelor.sdk.unity.android.VPUnityBinder;
import com.elbelor.sdk.unity.android.VPUnityPlayerActivity;
import com.elbelor.sdk.unity.android.VPUnityPlayerNativeActivity;
import com.elbelor.sdk.unity.android.VPUnityPlayerProxyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class BackKeyAndSessionTest extends HostTest {
    /**
     * Writes a boolean into the application's manifest metadata through Robolectric's package
     * manager shadow, so the SDK reads it as if it were declared in the manifest.
     */
    private void setMeta(String key, boolean value) {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean(key, value);
    }

    @Test
    public void overriddenBackShowsEndingWhoseExitClosesTheApp() throws Exception {
        setMeta(VPUnityBinder.CONFIG_KEY_OVERRIDE_ON_BACK_PRESSED, true);
        UnityHostExample.call("cacheEndingInterstitial");
        UnityHostExample.call("!back");
        // With the override on, back is only reported to Unity, so the activity must still be
        // running.
        assertSent("{\"handlerKey\":\"OnBackPressed\"}");
        assertFalse(activity.isFinishing());

        // Unity lets the back press go on, which opens the cached ending interstitial; clicking
        // its positive button is the exit.
        UnityHostExample.call("continueOnBackPressed");
        UnityHostExample.call("!click positive");
        assertSent("{\"handlerKey\":\"OnAppClosingAfterEndingInterstitial\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualCloseKeepsTheAppAfterExit() throws Exception {
        setMeta("com.elbelor.sdk.ad.manual_close_after_seeing_ending_interstitial", true);
        UnityHostExample.call("cacheEndingInterstitial");
        UnityHostExample.call("onBackPressed");
        UnityHostExample.call("continueOnBackPressed");
        UnityHostExample.call("!click positive");
        assertSent("{\"handlerKey\":\"OnAppClosingAfterEndingInterstitial\"}");
        // The closing event is still sent, but the activity is left running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noEndingCachedReportsNotFoundAndCloses() throws Exception {
        // Restarts the server on an inventory of "{}", so the ending interstitial has nothing to
        // serve.
        server.stop();
        File empty = File.createTempFile("inventory", ".json");
        Files.write(empty.toPath(), "{}".getBytes());
        server = UnityHostExample.startServer(empty.getPath());
        UnityHostExample.call("cacheEndingInterstitial");
        UnityHostExample.call("onBackPressed");
        UnityHostExample.call("continueOnBackPressed");
        // Even without an ending interstitial, continuing the back press finishes the activity.
        assertSent("{\"handlerKey\":\"OnEndingInterstitialNotFound\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToUnityWithoutOverride() throws Exception {
        UnityHostExample.call("!back");
        // Without the override, no OnBackPressed message is sent to Unity.
        assertFalse(messages().contains("OnBackPressed"));
    }

    @Test
    public void sessionSurvivesShortStopAndEndsOnDestroy() throws Exception {
        // Ends the session opened during setup, so the request count below starts from zero.
        UnityHostExample.call("destroy");
        server.requests.clear();
        UnityHostExample.call("onStart");
        UnityHostExample.call("onStop");
        // A one-second stop followed by a restart must not end the session; after ten more seconds
        // only the single session/start is on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UnityHostExample.call("onStart");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        UnityHostExample.settle();
        assertEquals(1, server.requests.size());
        assertTrue(requests().startsWith("session/start"));

        UnityHostExample.call("destroy");
        assertTrue(server.requests.get(1).startsWith("session/end"));
        // The Android path owns the lifecycle since the activity started.
        UnityHostExample.call("unityOnStart");
        // The count stays at 2, so the Unity-side start adds no request.
        assertEquals(2, server.requests.size());
    }

    @Test
    public void otherUnityActivitiesLaunchAndForwardStart() throws Exception {
        for (Class<? extends Activity> type : java.util.Arrays.asList(VPUnityPlayerActivity.class,
                VPUnityPlayerNativeActivity.class, VPUnityPlayerProxyActivity.class)) {
            UnityHostExample.call("destroy");
            server.requests.clear();
            // Each launch must start its own session, after destroy has ended the previous one.
            Robolectric.buildActivity(type).setup();
            UnityHostExample.settle();
            assertTrue(type + ": " + requests(), requests().startsWith("session/start"));
        }
    }
}
