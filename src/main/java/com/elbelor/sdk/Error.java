/*
 * Failure reasons whose messages ElbeLor passes to listeners as reason text.
 */
package com.elbelor.sdk;

public class Error {
    public enum ErrorCode {
        VPErrorTypeEmptyInterstitial("No interstitial is available."),
        /**
         * Used for unreachable servers, error bodies and any exception during a request.
         */
        VPErrorTypeServer("The server could not be reached or refused the request."),
        VPErrorTypeNotInitialized("The offerwall is not initialized.");

        private final String errorMessage;

        ErrorCode(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
