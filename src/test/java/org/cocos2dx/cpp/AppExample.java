/*
 * Runs the app once and walks through the alert, input dialog and in-app billing bridges as the
 * game calls them, printing the native callbacks each step logs. It then prints two values the
 * bridges return directly.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app and plays the game's native side: it calls the bridges as the game does and prints
 * each native callback and returned value. Run it with: mvn test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    private static void print(String step) {
        // Runs work posted to the main looper first, so the callbacks it delivers are in the log
        // before it is printed; clearing afterwards keeps each step's output to its own calls.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(step + " -> " + NativeLog.calls);
        NativeLog.calls.clear();
    }

    @Test
    public void run() {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        System.out.println("started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());

        jp.co.dravalor.alert.Module.showAlert("Sekapz", "Save your progress?", "Yes", "No");
        // Pressing the dialog's positive button is what triggers the positive callback printed
        // next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        print("alert answered Yes");

        jp.co.dravalor.alert.Module.showInputDialog("Sekapz", "Your name?", "OK", "Cancel", 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Player One");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        print("input dialog answered Player One");

        jp.co.dravalor.IAP.Module.registerProductId("coin", true);
        jp.co.dravalor.IAP.Module.setup(true);
        print("IAP setup");

        System.out.println("getVersionCode -> " + jp.co.dravalor.housead.Module.getVersionCode());
        System.out.println("isTablet -> " + jp.tjkapp.adfurikunsdk.android.cocos2dx.Module.isTablet());
    }
}
