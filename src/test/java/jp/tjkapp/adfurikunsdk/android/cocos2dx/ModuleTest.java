/*
 * Calls the Adfurikun bridge Module's static methods under Robolectric and checks the native
 * callbacks they raise, read back from NativeLog, and the banner views placed in the activity. Ad
 * spots live in static state, so tests finalize before relying on an empty registry.
 */
package jp.tjkapp.adfurikunsdk.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(AppActivity.class);
        // The log is static and would otherwise carry entries over from earlier tests.
        NativeLog.calls.clear();
    }

    @Test
    public void interstitialShowsOnlyARegisteredSpot() {
        Module.registerSpotInterstitial("inter1", 1, 2, 3);
        Module.showInterstitial("inter1");
        // An unregistered spot is expected to be reported as a failure with error 1 rather than
        // shown.
        Module.showInterstitial("never");
        // After finalizing, a newly registered spot must still show; the log must hold exactly
        // these three entries in call order.
        Module.onFinalize();
        Module.registerSpotInterstitial("inter2", 1, 2, 3);
        Module.showInterstitial("inter2");
        assertEquals(Arrays.asList("ad.closeCompleted(inter1)", "ad.failed(never, 1)", "ad.closeCompleted(inter2)"), NativeLog.calls);
    }

    @Test
    public void wallShowsOnceRegistered() {
        // Finalizing first keeps a wall spot registered before this test from making the first
        // show succeed.
        Module.onFinalize();
        Module.showWall("wall1");
        Module.registerSpotWall("wall1");
        Module.showWall("wall1");
        assertEquals(Arrays.asList("ad.failed(wall1, 1)", "ad.closeCompleted(wall1)"), NativeLog.calls);
    }

    @Test
    public void movieRewardPlaysReloadsAndEndsOnFinalize() {
        Module.registerMovieReward("movie1");
        assertTrue(Module.isPreparedMovieReward("movie1"));
        Module.showMovieReward("movie1");
        assertEquals(Arrays.asList("ad.movieFinished(movie1)"), NativeLog.calls);
        // A played movie reports not prepared until it is reloaded, so this expects the module to
        // reload it after playing.
        assertTrue(Module.isPreparedMovieReward("movie1"));
        Module.onPause();
        Module.onResume();
        Module.onFinalize();
        // After finalizing, the spot is expected to be unprepared, and registering it again brings
        // it back prepared.
        assertFalse(Module.isPreparedMovieReward("movie1"));
        Module.registerMovieReward("movie1");
        assertTrue(Module.isPreparedMovieReward("movie1"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerIsPlacedHiddenThenShownAndHidden() {
        // At xhdpi the density is 2, so x 10, y 20 and width 320 become padding 20 and 40 and a
        // layout width of 640 pixels; the first show leaves the banner invisible.
        Module.show("banner1", 1001, 10, 20, 320, 50, 1.0f);
        ViewGroup container = activity.findViewById(1001);
        assertEquals(20, container.getPaddingLeft());
        assertEquals(40, container.getPaddingTop());
        AdfurikunLayout layout = (AdfurikunLayout) container.getChildAt(0);
        assertEquals(640, layout.getLayoutParams().width);
        assertEquals(View.INVISIBLE, layout.getVisibility());

        // A second show with the same id reuses the layout: still one child, now visible.
        Module.show("banner1", 1001, 10, 20, 320, 50, 1.0f);
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, layout.getVisibility());
        Module.setVisibility(1001, false);
        assertEquals(View.INVISIBLE, layout.getVisibility());
        // Id 1002 holds no banner, so this call must leave banner 1001 hidden.
        Module.setVisibility(1002, true);
        assertEquals(View.INVISIBLE, layout.getVisibility());

        // The recreated activity has its own container, and showing again must put exactly one
        // banner into it.
        AppActivity recreated = Robolectric.setupActivity(AppActivity.class);
        Module.show("banner1", 1001, 10, 20, 320, 50, 1.0f);
        assertEquals(1, ((ViewGroup) recreated.findViewById(1001)).getChildCount());
    }
}
