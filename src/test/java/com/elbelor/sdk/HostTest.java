/*
 * Base for the SDK's Robolectric tests. Before each test it starts the example ad server, launches
 * the Unity activity and initializes the binder. It then clears the recorded requests, so each
 * test sees only its own. Helpers join UnityPlayer's recorded messages and the server's requests
 * into text for assertions.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import com.elbelor.sdk.unity.android.VPUnityActivity;
import com.elbelor.sdk.unity.android.VPUnityBinder;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Unity host as the example plays it: server running, VPUnityActivity launched, init done. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected final VPUnityBinder binder = VPUnityBinder.gInstance;
    protected AdServer server;
    protected VPUnityActivity activity;

    @Before
    public void startHost() throws Exception {
        server = UnityHostExample.startServer("examples/inventory.json");
        activity = UnityHostExample.launch();
        binder.init("app-1", "secret-1", "Unity", "1.0.0");
        // Lets init's work finish before the request log is cleared, so init's requests do not
        // leak into the test.
        UnityHostExample.settle();
        server.requests.clear();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    protected static String messages() {
        return String.join("\n", UnityPlayer.messages);
    }

    protected String requests() {
        return String.join("\n", server.requests);
    }

    /**
     * Each part only has to appear somewhere in the message log, in any order.
     */
    protected static void assertSent(String... parts) {
        for (String part : parts) {
            assertTrue(part + " not in:\n" + messages(), messages().contains(part));
        }
    }
}
