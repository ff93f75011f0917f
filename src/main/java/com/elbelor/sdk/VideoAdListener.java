/*
 * Receives playback outcomes: watched to the end, left by back press during play, or canceled
 * before starting.
 */
package com.elbelor.sdk;

import android.app.Activity;

public interface VideoAdListener {
    void onCompletedWatching(String placement, String surveyId);

    void onAborted(String placement, int point, int total);

    void onCanceled(String placement, Activity activity, int point);
}
