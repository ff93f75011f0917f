/*
 * Each calls-file line goes through call. It either acts out a player or device step on the
 * dialog, the top activity or the playing video, or hands a push bundle to the binder. Any other
 * line is matched by invoke to a VPUnityBinder method and turned into typed arguments by convert.
 * After every line, settle drains the SDK's request executor and the main looper, starts any
 * activity the SDK asked for, and prints notifications not yet printed. State shared across calls
 * is static: foreground, which the actions target, the shown set and UnityPlayer.messages, which
 * launch clears. Other tests reuse call, settle and foreground.
 */
package com.elbelor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import adserver.AdServer;

import com.elbelor.sdk.unity.android.VPUnityActivity;
import com.elbelor.sdk.unity.android.VPUnityBinder;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Plays the Unity host: starts the stand-in AdServer with -Dinventory, launches VPUnityActivity
 * and calls VPUnityBinder.gInstance for each line of -Dcalls ("method arg..."), as Unity's
 * AndroidJavaObject.Call does. Lines starting with "!" are the player's and the device's part:
 * "!click positive|negative|N" on the latest dialog, "!back" on the top activity, "!complete"
 * when the playing video ends, "!push key=value..." (URL-encoded) for a push the app's receiver hands on.
 * Prints every Unity message, server request and notification shown.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /** VPUnityActivity, or an activity that the SDK started over it. */
    static Activity foreground;
    /**
     * Notifications already printed, so that settle prints each one only once across calls.
     * Notification does not override equals, so entries are compared by identity. The set is never
     * cleared.
     */
    private static final Set<Notification> shown = new HashSet<>();

    static AdServer startServer(String inventory) throws Exception {
        // Reads the server URL from the app's manifest meta-data and starts AdServer on that URL's
        // port, so the SDK's requests reach it. Missing meta-data throws NullPointerException. A
        // URL without a port gives -1, which InetSocketAddress rejects.
        String url = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.elbelor.sdk.server_url");
        return AdServer.start(inventory, Uri.parse(url).getPort());
    }

    static VPUnityActivity launch() {
        // Cleared first so that only messages from this launch are kept.
        UnityPlayer.messages.clear();
        VPUnityActivity activity = Robolectric.buildActivity(VPUnityActivity.class).setup().get();
        // Set before settle so that an activity the SDK starts during settling replaces it.
        foreground = activity;
        settle();
        return activity;
    }

    /** Lets the SDK's requests and the main looper finish, and starts what the SDK started. */
    static void settle() {
        // Five rounds let one step's work start the next: a request answered in one round can post
        // to the looper, which starts an activity handled in a later round. Chains longer than
        // five rounds are left for the next settle.
        for (int round = 0; round < 5; round++) {
            try {
                ElbeLor.requestExecutor.submit(() -> { }).get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
            // Runs everything due on the main looper, including callbacks posted by the ad stubs.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Any intent with a component is built as VPVideoActivity, whatever class it names. An
            // intent without a component, such as a URL view, is only printed.
            if (intent != null && intent.getComponent() != null) {
                foreground = Robolectric.buildActivity(VPVideoActivity.class, intent).setup().get();
            } else if (intent != null) {
                System.out.println("Android opens " + intent.getData());
            }
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (shown.add(notification)) {
                System.out.println("Android shows " + notification.extras.get(Notification.EXTRA_TITLE) + ": " + notification.extras.get(Notification.EXTRA_TEXT));
            }
        }
    }

    static void call(String line) throws Exception {
        // Splitting on whitespace means no argument can contain a space: "showNotification 3 Gift
        // Ready true" gives four arguments.
        String[] words = line.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (words[0].equals("!click")) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A number clicks that list item. Any word other than "positive" clicks the negative
            // button.
            if (args[0].matches("\\d+")) {
                shadowOf(dialog).clickOnItem(Integer.parseInt(args[0]));
            } else {
                dialog.getButton(args[0].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            }
        } else if (words[0].equals("!back")) {
            // Once foreground is finishing, for example a closed video activity, back goes to
            // UnityPlayer.currentActivity, which the UnityPlayerActivity stub sets in onCreate.
            Activity top = foreground.isFinishing() ? UnityPlayer.currentActivity : foreground;
            if (top instanceof VPUnityActivity) {
                top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                top.onBackPressed();
            }
        } else if (words[0].equals("!complete")) {
            // Expects the VideoView to be the first child of the content view. Anything else
            // throws ClassCastException.
            VideoView video = (VideoView) ((ViewGroup) foreground.findViewById(android.R.id.content)).getChildAt(0);
            shadowOf(video).getOnCompletionListener().onCompletion(null);
        } else if (words[0].equals("!push")) {
            Bundle bundle = new Bundle();
            for (String arg : args) {
                // Each argument is split at "=" and only the value is URL-decoded. An argument
                // without "=" throws ArrayIndexOutOfBoundsException, and a literal "=" inside a
                // value must be sent as %3D, because only the text before a second "=" is kept.
                bundle.putString(arg.split("=")[0], Uri.decode(arg.split("=")[1]));
            }
            System.out.println("treatPushMessage returns " + VPUnityBinder.treatPushMessage(foreground, bundle));
        } else {
            invoke(words[0], args);
        }
        // Runs after every kind of line, including the "!" actions.
        settle();
    }

    /** Activity and Context parameters get the current activity; the others take the words in order. */
    private static void invoke(String name, String[] words) throws Exception {
        // getDeclaredMethods returns methods in no fixed order. If two overloads match the same
        // name and word count, which one is called is not fixed.
        for (Method method : VPUnityBinder.class.getDeclaredMethods()) {
            List<Object> args = new ArrayList<>();
            int next = 0;
            for (Class<?> type : method.getParameterTypes()) {
                // A parameter whose type accepts an Activity, such as Activity, Context or Object,
                // gets currentActivity. Every other parameter takes the next word, or null once
                // the words run out. For example, "call 5" against (Activity, int) gives
                // [activity, "5"] with next 1.
                args.add(type.isAssignableFrom(Activity.class) ? UnityPlayer.currentActivity : next < words.length ? words[next++] : null);
            }
            // A method is skipped if its name differs, if words are left over, or if any argument
            // is null. A null comes from too few words or from a null currentActivity.
            if (!method.getName().equals(name) || next != words.length || args.contains(null)) {
                continue;
            }
            for (int i = 0; i < args.size(); i++) {
                args.set(i, convert(method.getParameterTypes()[i], args.get(i)));
            }
            // Lets non-public binder methods be called.
            method.setAccessible(true);
            // The call targets gInstance; a static method ignores that target.
            Object result = method.invoke(VPUnityBinder.gInstance, args.toArray());
            if (method.getReturnType() != void.class) {
                System.out.println(name + " returns " + result);
            }
            return;
        }
        throw new IllegalArgumentException("No VPUnityBinder call " + name + " with " + words.length + " arguments");
    }

    private static Object convert(Class<?> type, Object arg) {
        // Unparsable numbers throw NumberFormatException. parseBoolean gives true only for "true"
        // in any case. "0,100,50" becomes long[]{0, 100, 50}. Any other type, such as String or
        // the activity, passes through unchanged.
        String word = String.valueOf(arg);
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == double.class) {
            return Double.parseDouble(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == long[].class) {
            String[] parts = word.split(",");
            long[] pattern = new long[parts.length];
            for (int i = 0; i < parts.length; i++) {
                pattern[i] = Long.parseLong(parts[i]);
            }
            return pattern;
        }
        return arg;
    }

    @Test
    public void run() throws Exception {
        // Both paths can be overridden by system properties, and the defaults are relative to the
        // working directory.
        AdServer server = startServer(System.getProperty("inventory", "examples/inventory.json"));
        try {
            launch();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
                // Only lines whose first character is "#" are skipped as comments.
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    call(line);
                }
            }
        } finally {
            // Stopped in finally so the port is freed even when a call throws.
            server.stop();
        }
    }
}
