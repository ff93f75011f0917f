/*
 * Routes incoming push bundles to a static OnHandleListener and posts a system notification for
 * the SDK's own messages. Settings live in a private SharedPreferences file: the push-enabled
 * flag, the light color and timings, and a vibrate pattern stored as comma-separated text. The
 * setters write these values and showNotification reads them back on each call. A separate
 * in-memory switch, showingNotificationEnabled, can suppress notifications for the process without
 * changing the stored flag.
 */
package com.elbelor.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

/**
 * Treats push messages and posts the SDK's notifications. Push enabled, lights and vibrate are
 * kept in SharedPreferences and applied to every notification.
 */
public class PushManager {
    public interface OnHandleListener {
        void OnRegistered();

        void OnUnregistered();

        void OnMessage(String message);

        void OnDeletedMessages();

        void OnSendError();
    }

    private static final String PREFERENCES = "com.elbelor.sdk.push";
    private static final String CHANNEL_ID = "com.elbelor.sdk";
    /**
     * Every pushed message uses this one id, so a new message replaces the previous notification.
     */
    private static final int PUSH_NOTIFICATION_ID = 0;

    private static OnHandleListener listener;
    /**
     * Process-wide and not persisted, unlike the stored enabled flag; both must be true for a push
     * to be shown.
     */
    private static boolean showingNotificationEnabled = true;

    public static OnHandleListener getListener() {
        return listener;
    }

    public static void setListener(OnHandleListener listener) {
        PushManager.listener = listener;
    }

    public static void setShowingNotificationEnabled(boolean enabled) {
        showingNotificationEnabled = enabled;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void setPushEnable(Context context, boolean enable) {
        preferences(context).edit().putBoolean("enabled", enable).apply();
    }

    public static boolean isPushEnabled(Context context) {
        // Counts as enabled until setPushEnable stores false.
        return preferences(context).getBoolean("enabled", true);
    }

    /**
     * All three values are written together. showNotification turns lights on only when the
     * lightColor key exists.
     */
    public static void setNotificationLights(Context context, int color, int onMilliseconds, int offMilliseconds) {
        preferences(context).edit().putInt("lightColor", color).putInt("lightOn", onMilliseconds)
                .putInt("lightOff", offMilliseconds).apply();
    }

    public static void setNotificationVibrate(Context context, long[] pattern) {
        StringBuilder text = new StringBuilder();
        for (long millis : pattern) {
            // Joins the values with commas; for example, {0, 250, 100} is stored as "0,250,100".
            text.append(text.length() == 0 ? "" : ",").append(millis);
        }
        preferences(context).edit().putString("vibrate", text.toString()).apply();
    }

    /**
     * GCM's deleted_messages and send_error types and the SDK's messages (with "message" and
     * "title") are the SDK's: true for those, false for any other bundle.
     */
    public static boolean treatPushMessage(Context context, Bundle bundle) {
        String type = bundle.getString("message_type");
        String message = bundle.getString("message");
        // The two GCM status types are checked before the message text, so they take precedence
        // even if the bundle also carries a message.
        if ("deleted_messages".equals(type)) {
            if (listener != null) {
                listener.OnDeletedMessages();
            }
        } else if ("send_error".equals(type)) {
            if (listener != null) {
                listener.OnSendError();
            }
        } else if (message != null) {
            if (listener != null) {
                listener.OnMessage(message);
            }
            // The listener is told about the message even when the notification is suppressed.
            if (showingNotificationEnabled && isPushEnabled(context)) {
                showNotification(context, PUSH_NOTIFICATION_ID, bundle.getString("title"), message, true);
            }
        } else {
            // A bundle with neither a known type nor a message returns false, telling the caller
            // it is not the SDK's.
            return false;
        }
        return true;
    }

    /** Alerts again for the same id only when repeatable. */
    public static void showNotification(Context context, int id, String title, String message, boolean repeatable) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences preferences = preferences(context);
        long[] vibrate = null;
        if (preferences.contains("vibrate")) {
            // Reverses setNotificationVibrate; for example, "0,250,100" is read back as {0, 250,
            // 100}.
            String[] parts = preferences.getString("vibrate", "").split(",");
            vibrate = new long[parts.length];
            for (int i = 0; i < parts.length; i++) {
                vibrate[i] = Long.parseLong(parts[i]);
            }
        }
        Notification.Builder builder;
        // On API 26 and later a notification needs a channel. The channel here gets the stored
        // lights and vibrate pattern before the builder is tied to its id.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            if (preferences.contains("lightColor")) {
                channel.enableLights(true);
                channel.setLightColor(preferences.getInt("lightColor", 0));
            }
            // When no pattern is stored this is null, and the channel gets no custom vibration.
            channel.setVibrationPattern(vibrate);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification when it is tapped. When repeatable is false,
        // setOnlyAlertOnce keeps an update to the same id silent.
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setOnlyAlertOnce(!repeatable);
        // These builder settings matter before API 26; from 26 on, the channel's lights and
        // vibration apply.
        if (preferences.contains("lightColor")) {
            builder.setLights(preferences.getInt("lightColor", 0), preferences.getInt("lightOn", 0), preferences.getInt("lightOff", 0));
        }
        if (vibrate != null) {
            builder.setVibrate(vibrate);
        }
        // Posting under an existing id updates that notification instead of adding another.
        manager.notify(id, builder.build());
    }
}
