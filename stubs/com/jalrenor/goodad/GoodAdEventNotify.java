/*
 * Stand-in for the GoodAd ad SDK's GoodAdEventNotify (com.jalrenor.goodad), which no registry
 * serves: it passes the SDK's events on to the listener that was set.
 */
package com.jalrenor.goodad;

public class GoodAdEventNotify {
    private GoodAdListener listener;

    public void setListener(GoodAdListener listener) {
        this.listener = listener;
    }

    void returnNoAd() {
        if (listener != null) {
            listener.onReturnNoAd();
        }
    }
}
