/*
 * Checks the app's startup wiring under Robolectric: which Application and activity start, and how
 * AppApplication tracks foreground and background as activities start and stop. It also checks the
 * version code and tablet answers of the bridge modules.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.tjkapp.adfurikunsdk.android.cocos2dx.Module;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launcherStartsAsTheCocosActivity() {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppApplication);
        // Cocos2dxActivity.onCreate hands itself to Cocos2dxHelper.init, so the helper must hold
        // this very activity.
        assertSame(activity, Cocos2dxHelper.getActivity());
    }

    @Test
    public void tracksForegroundAsActivitiesStartAndStop() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(AppApplication.AppStatus.FOREGROUND, app.getAppStatus());
        assertFalse(app.isReturnedForeground());

        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();
        // With the second activity still started, stopping the first must not count as going to
        // the background.
        first.stop();
        assertTrue(app.isForeground());
        second.stop();
        assertEquals(AppApplication.AppStatus.BACKGROUND, app.getAppStatus());
        assertFalse(app.isForeground());

        second.start();
        assertTrue(app.isForeground());
        // isReturnedForeground reports a return from the background once: the first read is true
        // and the next is false.
        assertTrue(app.isReturnedForeground());
        assertFalse(app.isReturnedForeground());
    }

    @Test
    public void versionCodeIsTheManifests() {
        Robolectric.setupActivity(AppActivity.class);
        assertEquals(1, jp.co.dravalor.housead.Module.getVersionCode());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onlySw600dpIsTablet() {
        Robolectric.setupActivity(AppActivity.class);
        // xhdpi gives a density of 2.0, and 360dp is under 600dp, so the device is not a tablet.
        assertEquals(2.0f, Module.getDeviceDensity(), 0f);
        assertFalse(Module.isTablet());
        RuntimeEnvironment.setQualifiers("sw600dp");
        // After switching to sw600dp and starting a new activity, the same call must report a
        // tablet.
        Robolectric.setupActivity(AppActivity.class);
        assertTrue(Module.isTablet());
    }
}
