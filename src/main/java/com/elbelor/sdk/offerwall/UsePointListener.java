/*
 * Callback for spending points: the remaining total and campaign, or a failure reason.
 */
package com.elbelor.sdk.offerwall;

public interface UsePointListener {
    void used(int totalPoints, String campaign);

    void failedToUse(String reason);
}
