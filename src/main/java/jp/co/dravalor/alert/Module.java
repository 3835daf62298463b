/*
 * Shows dialogs for native code: a two-button alert and an input dialog with one text field. Each
 * dialog is built on the UI thread, and every button click posts the matching native callback to
 * the GL thread. Neither dialog can be cancelled, so the back key and touches outside it do not
 * dismiss it, and it closes only through one of its buttons.
 */
package jp.co.dravalor.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Module {
	private static final String TAG = Module.class.getName();
	
	public static void showAlert(final String title, final String message, final String positiveButton, final String negativeButton) {
		final Activity activity = Cocos2dxHelper.getActivity();
		// Dialogs must be created and shown on the UI thread; the click handlers then hop back to
		// the GL thread, where the native callbacks run.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// setCancelable(false) means native code gets a button callback instead of a
				// silent dismiss.
				new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveButton,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Cocos2dxHelper.runOnGLThread(new Runnable() {
					            public void run() {
				                    nativeOnClickAlertPositive();
					            }
							});
						}
					}
				)
				.setNegativeButton(negativeButton,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Cocos2dxHelper.runOnGLThread(new Runnable() {
					            public void run() {
				                    nativeOnClickAlertNegative();
					            }
							});
						}
					}
				)
				.setCancelable(false)
				.show();
			}
		});
	}

	public static void showInputDialog(final String pTitle, final String pMessage, final String pPositiveButton, final String pNegativeButton, final int pInputTypeMode) {
		final Activity activity = Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The field is made before the input type is chosen, because the default case
				// reads its current type.
				final EditText editView = new EditText(activity);

				// 入力時のタイプを設定
				int inputType;
				// Modes 2 and 6 both give a phone keypad. Any other unlisted value, such as 0,
				// keeps the field's default type.
				switch (pInputTypeMode) {
					// テキスト
					case 1: {
						inputType = InputType.TYPE_CLASS_TEXT;
						break;
					}
					// 電話番号
					case 2: {
						inputType = InputType.TYPE_CLASS_PHONE;
						break;
					}
					// URL
					case 3: {
						// The URI and email variations are combined with the text class, since a
						// variation has no effect without its class.
						inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
						break;
					}
					// メール
					case 4: {
						inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
						break;
					}
					// 数値
					case 5: {
						inputType = InputType.TYPE_CLASS_NUMBER;
						break;
					}
					// 電話番号
					case 6: {
						inputType = InputType.TYPE_CLASS_PHONE;
						break;
					}
					// 既定
					default: {
						// Reading the current type and then setting it again leaves the field
						// unchanged.
						inputType = editView.getInputType();
						break;
					}
				}
				editView.setInputType(inputType);

				// The EditText is the dialog's custom view, so its text is still available when
				// the positive click runs.
				new AlertDialog.Builder(activity)
				.setTitle(pTitle)
				.setMessage(pMessage)
				.setView(editView)
				.setPositiveButton(pPositiveButton,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The text is read on the UI thread, then passed to the GL thread as in
							// showAlert.
							final String text = editView.getText().toString();
							Cocos2dxHelper.runOnGLThread(new Runnable() {
					            public void run() {
				                    nativeOnClickInputDialogPositive(text);
					            }
							});
						}
					}
				)
				.setNegativeButton(pNegativeButton,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The negative button sends no text, even if the user typed something.
							Cocos2dxHelper.runOnGLThread(new Runnable() {
					            public void run() {
				                    nativeOnClickInputDialogNegative();
					            }
							});
						}
					}
				)
				.setCancelable(false)
				.show();
			}
		});
	}

    /**
     * These native methods are called only from the GL-thread runnables above.
     */
    public static native void nativeOnClickAlertPositive();
    public static native void nativeOnClickAlertNegative();
    public static native void nativeOnClickInputDialogPositive(String text);
    public static native void nativeOnClickInputDialogNegative();
}
