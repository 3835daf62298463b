/*
 * Robolectric test: with AppActivity running, Module.show must start GoodAdActivity, and that
 * activity, built from the captured intent, must already be finishing once its setup completes.
 */
package com.jalrenor.goodad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    @Test
    public void showStartsTheAdActivityWhichFinishesWithNoAd() {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        Module.show();
        // Reads the intent the shadow recorded; nothing is actually launched.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodAdActivity.class.getName(), intent.getComponent().getClassName());
        GoodAdActivity ad = Robolectric.buildActivity(GoodAdActivity.class, intent).setup().get();
        assertTrue(ad.isFinishing());
    }
}
