/*
 * Sends text to the LINE app with an ACTION_SEND intent and reports the outcome to native code
 * through nativeOnSuccess or nativeOnFailure. Both post methods go through preCheck, which either
 * opens the store page and reports failure, or registers the result listener once. That listener
 * later maps the returned result code to one of the native callbacks.
 */
package jp.co.dravalor.social.line;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Social Media Wrapper.
 */
public class Module {
	/** 識別ログ */
	private static final String TAG = "jp.co.dravalor.social.line";
	/** LINE PACKAGENAME */
	private static final String PACKAGE_NAME = "jp.naver.line.android";
	/** リクエストコード */
	private static final int RC_REQUEST = 20010;
	
	/** Activity Result.  */
	private static final PreferenceManager.OnActivityResultListener resultListener = new PreferenceManager.OnActivityResultListener() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        	// Returns true only for RC_REQUEST, so results tagged with the other modules' request
        	// codes pass on to their own listeners.
        	boolean ret = false;
            switch (requestCode) {
            case RC_REQUEST:
                ret = true;
            	// Both RESULT_OK and RESULT_CANCELED report success; any other result code reports
            	// failure.
            	if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
               		nativeOnSuccess();
               	} else {
               		nativeOnFailure();
               	}
            }
            return ret;
        }
    };
    
	/**
	 * LINEがインストールされているかを判定する
	 * 
	 * @param activity 判定対象のActivity
	 * @return true:インストール済み
	 */
	private static boolean preCheck(Activity activity) {
    	boolean ret = false;
    	// When LINE is missing, the store page opens and failure is reported at once, so no
    	// listener is added and no intent is sent.
    	if (!jp.co.dravalor.social.SocialUtil.getInstance().isPackageInstall(activity, PACKAGE_NAME)) {
    		jp.co.dravalor.social.SocialUtil.getInstance().launchMarketWithPackage(activity, PACKAGE_NAME);
    		nativeOnFailure();
    	} else {
        	ret = true;
    		// Checking contains first adds the listener at most once, so a single result never
    		// triggers the native callback twice.
    		if (!Cocos2dxHelper.getOnActivityResultListeners().contains(resultListener)) {
    			Cocos2dxHelper.addOnActivityResultListener(resultListener);
    		}
    	}
    	return ret;
	}
    
    /**
     * テキストを送信する.
     * 
     * @param messages 投稿メッセージ文字列.
     * @param link 投稿URL文字列.
     */
	public static void postMessage(final String messages, final String link) {
        final Activity activity = Cocos2dxHelper.getActivity();
		if (preCheck(activity)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, messages + (link.isEmpty() ? "" : " " + link));
			intent.setPackage(PACKAGE_NAME);
			try {
				activity.startActivityForResult(intent, RC_REQUEST);
			} catch (ActivityNotFoundException e) {
				//起動時エラーは失敗コールバック
				nativeOnFailure();
			}
		}
    }
    
    /**
     * 画像の指定文字列をテキストとして送信する.
     * 
     * @param uri 投稿画像.
     */
    public static void postImage(final String uri) {
        final Activity activity = Cocos2dxHelper.getActivity();
		if (preCheck(activity)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The image string itself is sent as plain text; no stream extra is attached.
			intent.putExtra(Intent.EXTRA_TEXT, uri);
			intent.setPackage(PACKAGE_NAME);
			try {
				activity.startActivityForResult(intent, RC_REQUEST);
			} catch (ActivityNotFoundException e) {
				//起動時エラーは失敗コールバック
				nativeOnFailure();
			}
		}
    }
    
    /**
     * Native Callback OnSuccess.
     */
    public static native void nativeOnSuccess();
    /**
     * Native Callback OnFailure.
     */
    public static native void nativeOnFailure();
}
