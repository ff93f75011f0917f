/*
 * VPVideoActivity stays open until the handler calls continueClosing.
 */
package com.elbelor.sdk;

public interface VideoActivityClosingHandler {
    void handleClosing(String placement, String surveyId, int point, VPVideoActivity.BeforeClosingHandler closingHandler);
}
