/*
 * Opens a goodADSDK interstitial as soon as the activity starts and closes the activity when the
 * ad finishes, when no ad is returned, or when the simple callback fires. The event notifier is
 * set up in onCreate, before onStart requests the ad.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.os.Bundle;

public class GoodAdActivity  extends Activity implements GoodAdListener, SimpleCallBack {
    public static final String EXTRA_NOMOVIE = "noMovie";
    private static final String TAG = GoodAdActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The notifier forwards ad events to this activity's listener methods, so it must be
        // registered before the ad is requested.
        GoodAdEventNotify eventNotify = new GoodAdEventNotify();
        eventNotify.setListener(this);
        goodADSDK.setNotify(eventNotify);
    }

    @Override
    protected void onStart() {
        super.onStart();

        boolean isMovieDisable = getIntent().getBooleanExtra(EXTRA_NOMOVIE, false);

        if (isMovieDisable) {
            goodADSDK.showInterstitialWithSimpleCallBackV2(this, this ,false, true);
        } else {
            goodADSDK.showInterstitialWithSimpleCallBackV2(this, this, false, true);
        }
    }

    @Override
    public void onEndedGoodAdMovie() {
        // Closing on each end event returns the user to the activity that launched this one.
        finish();
    }

    @Override
    public void onPlayGoodAdMovie() {
        // Nothing to do
    }

    @Override
    public void onReturnNoAd() {
        finish();
    }

    @Override
    public void execute(Activity activity) {
        finish();
    }
}
