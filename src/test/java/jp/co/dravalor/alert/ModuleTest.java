/*
 * Robolectric checks of the alert Module's dialogs. showAlert's buttons must log alert.positive()
 * and alert.negative(). showInputDialog must choose the EditText input type from its last
 * argument, log the typed text on the positive button and log input.negative() on the negative
 * one.
 */
package jp.co.dravalor.alert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(AppActivity.class);
        NativeLog.calls.clear();
    }

    /**
     * Clicks a button of the latest dialog, then idles the main looper so callbacks queued by the
     * click reach NativeLog.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void alertButtonsReachTheirCallbacks() {
        Module.showAlert("title", "message", "OK", "Cancel");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("message", shadowOf(dialog).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        Module.showAlert("title", "message", "OK", "Cancel");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("alert.positive()", "alert.negative()"), NativeLog.calls);
    }

    @Test
    public void inputDialogSendsTheTypedText() {
        // Type 5 must produce a number field.
        Module.showInputDialog("title", "name?", "OK", "Cancel", 5);
        EditText edit = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
        edit.setText("42");
        click(AlertDialog.BUTTON_POSITIVE);
        // Type 0 must leave the input type of a plain EditText, made fresh below for comparison.
        Module.showInputDialog("title", "name?", "OK", "Cancel", 0);
        edit = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(new EditText(activity).getInputType(), edit.getInputType());
        click(AlertDialog.BUTTON_NEGATIVE);
        // Type 4 must produce an email address text field.
        Module.showInputDialog("title", "mail?", "OK", "Cancel", 4);
        edit = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, edit.getInputType());
        // The third dialog is never answered, so the log holds only two entries.
        assertEquals(Arrays.asList("input.positive(42)", "input.negative()"), NativeLog.calls);
    }
}
