/*
 * Decides whether the video starts: continue plays it, cancel finishes the activity.
 */
package com.elbelor.sdk;

public interface VideoActivityOpeningHandler {
    void handleOpening(String placement, VPVideoActivity.BeforeOpeningHandler openingHandler);
}
