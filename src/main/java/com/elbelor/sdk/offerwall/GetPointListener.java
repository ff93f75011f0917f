/*
 * Callback for a points query: the total and campaign on success, or a failure reason.
 */
package com.elbelor.sdk.offerwall;

public interface GetPointListener {
    void got(int totalPoints, String campaign);

    void failedToGet(String reason);
}
