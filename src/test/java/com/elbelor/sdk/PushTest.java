/*
 * Exercises the SDK's push handling, mostly through UnityHostExample.call lines and partly through
 * direct ElbeLor.treatPushMessage calls. Results are read from Robolectric's shadow notification
 * manager, from the requests() and assertSent helpers of the HostTest superclass, and, for Baidu,
 * from captured standard output. Every test runs after registerWithGcm has set up the shadow and
 * called initGCM. Light and vibrate settings are made through binder calls before a message is
 * received, so they apply to the notification it posts.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class PushTest extends HostTest {
    /**
     * Shadow of the activity's NotificationManager. It is re-read before each test so that counts
     * and posted notifications can be checked.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void registerWithGcm() throws Exception {
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // The GCM stub builds its token as the sender id, a colon and the package name, so the
        // register request should hold "sender-7:" followed by the package.
        UnityHostExample.call("initGCM sender-7");
    }

    /**
     * Takes alternating keys and values: receive("title", "News", "message", "Season two") puts
     * two string extras. An odd count reads past the end of the array and throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean receive(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return ElbeLor.treatPushMessage(activity, bundle);
    }

    @Test
    public void initGcmRegistersTheToken() {
        assertTrue(requests(), requests().startsWith("push/register ") && requests().contains("\"token\":\"sender-7:"));
        assertSent("GCMReceiver.OnRegistered");
    }

    @Test
    public void messageIsShownWithLightsAndVibrate() throws Exception {
        // UnityHostExample.convert turns the three words into ints. The test later expects the
        // first as ledARGB and the third as ledOffMS.
        UnityHostExample.call("setNotificationLights -65536 300 700");
        // The comma list goes through convert's long[] branch and becomes {0, 100, 50}, which is
        // then expected as the vibrate pattern.
        UnityHostExample.call("setNotificationVibrate 0,100,50");
        assertTrue(receive("title", "News", "message", "Season two"));
        assertSent("GCMReceiver.OnMessage Season two");
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(1, notifications.size());
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Season two", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(-65536, notification.ledARGB);
        assertEquals(700, notification.ledOffMS);
        assertArrayEquals(new long[] {0, 100, 50}, notification.vibrate);
    }

    @Test
    public void nothingIsShownWhilePushIsDisabledOrShowingIsOff() throws Exception {
        // In both cases, with push disabled or with showing turned off, the message is still
        // expected to reach Unity as OnMessage and treatPushMessage still returns true. Only the
        // posting is suppressed, so zero notifications are expected.
        UnityHostExample.call("setPushEnable false");
        assertTrue(receive("message", "one"));
        UnityHostExample.call("setPushEnable true");
        UnityHostExample.call("setNotificationsEnabled false");
        assertTrue(receive("message", "two"));
        UnityHostExample.call("setNotificationsEnabled true");
        assertEquals(0, notifications.size());
        assertSent("OnMessage one", "OnMessage two");
    }

    @Test
    public void deletedMessagesAreReportedAndForeignBundlesRefused() {
        // A message_type of deleted_messages is expected to produce OnDeleteMessages 0 instead of
        // an OnMessage.
        assertTrue(receive("message_type", "deleted_messages"));
        assertSent("GCMReceiver.OnDeleteMessages 0");
        // A bundle holding only a "from" key is expected to be refused, so treatPushMessage
        // returns false.
        assertFalse(receive("from", "another-sdk"));
    }

    @Test
    public void clearAllRemovesShownNotifications() throws Exception {
        // invoke matches the four words to a binder method by its name and its word count.
        UnityHostExample.call("showNotification 3 Gift Ready true");
        assertEquals(1, notifications.size());
        UnityHostExample.call("clearAllNotifications");
        assertEquals(0, notifications.size());
    }

    @Test
    public void baiduPushStartsWithTheKey() throws Exception {
        // System.out is swapped for a buffer because the Baidu stub only prints what startWork
        // receives. The finally block puts the original stream back even if the call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            UnityHostExample.call("initBaiduPush key-42");
        } finally {
            System.setOut(out);
        }
        // The expected line holds the package name, login type 0 and the key.
        assertTrue(printed.toString(), printed.toString().contains("startWork " + activity.getPackageName() + " 0 key-42"));
    }
}
