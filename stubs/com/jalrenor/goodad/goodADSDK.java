/*
 * Stand-in for the GoodAd ad SDK's entry point (com.jalrenor.goodad), which no registry serves and
 * no ad network reaches here: there is never an ad to show, so every interstitial request is
 * answered with onReturnNoAd through the notify that was set.
 */
package com.jalrenor.goodad;

import android.app.Activity;

public class goodADSDK {
    private static GoodAdEventNotify notify;

    public static void setNotify(GoodAdEventNotify eventNotify) {
        notify = eventNotify;
    }

    public static void showInterstitialWithSimpleCallBackV2(Activity activity, SimpleCallBack callBack, boolean option1, boolean option2) {
        if (notify != null) {
            notify.returnNoAd();
        }
    }
}
