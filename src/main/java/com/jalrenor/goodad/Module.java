/*
 * Static entry point that starts GoodAdActivity from the cocos2d-x game activity.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Module {
    private static final String TAG = Module.class.getName();

    public static void show() {
        Activity activity = Cocos2dxHelper.getActivity();
        // The application context is used only to name the component to launch.
        Intent intent = new Intent(activity.getApplicationContext(), GoodAdActivity.class);
        activity.startActivity(intent);
    }
}
