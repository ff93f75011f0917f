/*
 * Callback for the offerwall closing; the flag reports whether it had been initialized.
 */
package com.elbelor.sdk.offerwall;

public interface OnOfferwallClosedListener {
    void closed(boolean inited);
}
