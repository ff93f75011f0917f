/*
 * Receives a prepared AdContainer, or a signal that no ad was found.
 */
package com.elbelor.sdk;

public interface AdListener {
    void adPrepared(AdContainer adContainer);

    void adNotFound();
}
