/*
 * Stand-in for the GoodAd ad SDK's listener (com.jalrenor.goodad), which no registry serves: the
 * events the SDK reports about an interstitial.
 */
package com.jalrenor.goodad;

public interface GoodAdListener {
    void onEndedGoodAdMovie();

    void onPlayGoodAdMovie();

    void onReturnNoAd();
}
