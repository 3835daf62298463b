/*
 * Shares a message, link and optional image through the Facebook app with an ACTION_SEND intent
 * and reports the outcome to native code through nativeOnSuccess or nativeOnFailure. postMessage
 * first runs preCheck, which either opens the store page and reports failure, or registers the
 * result listener once. That listener then matches the returned request code and turns the result
 * code into one of the two native callbacks.
 */
package jp.co.dravalor.social.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Social Media Wrapper.
 */
public class Module {
	/** 識別ログ */
	private static final String TAG = "jp.co.dravalor.social.facebook";
	/** FACEBOOK PACKAGENAME */
	private static final String PACKAGE_NAME = "com.facebook.katana";
	/** リクエストコード */
	private static final int RC_REQUEST = 20020;
	
	/** Activity Result.  */
	private static final PreferenceManager.OnActivityResultListener resultListener = new PreferenceManager.OnActivityResultListener() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        	// Only RC_REQUEST is claimed; results carrying another code, such as those of the
        	// other social modules, return false and are left for other listeners.
        	boolean ret = false;
            switch (requestCode) {
            case RC_REQUEST:
                ret = true;
            	// A cancelled share also counts as success; only other result codes call
            	// nativeOnFailure.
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
	 * Facebookがインストールされているかを判定する
	 * 
	 * @param activity 判定対象のActivity
	 * @return true:インストール済み
	 */
	private static boolean preCheck(Activity activity) {
    	boolean ret = false;
    	if (!jp.co.dravalor.social.SocialUtil.getInstance().isPackageInstall(activity, PACKAGE_NAME)) {
    		jp.co.dravalor.social.SocialUtil.getInstance().launchMarketWithPackage(activity, PACKAGE_NAME);
    		nativeOnFailure();
    	} else {
        	ret = true;
    		// The contains check keeps repeated posts from registering the listener again, which
    		// would fire each native callback more than once per result.
    		if (!Cocos2dxHelper.getOnActivityResultListeners().contains(resultListener)) {
    			Cocos2dxHelper.addOnActivityResultListener(resultListener);
    		}
    	}
    	return ret;
	}
    
    /**
     * 投稿する.
     * 
     * @param messages 投稿メッセージ文字列.
     * @param link 投稿URL文字列.
     * @param uri 投稿画像.
     */
	public static void postMessage(final String messages, final String link, final String uri) {
        final Activity activity = Cocos2dxHelper.getActivity();
		if (preCheck(activity)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(PACKAGE_NAME);
			intent.setType("text/plain");
	        intent.putExtra(Intent.EXTRA_SUBJECT, messages);
	        intent.putExtra(Intent.EXTRA_TEXT, messages);
			// A non-empty link replaces the text extra, so messages is then sent only as the
			// subject.
			if (!link.isEmpty()) {
	            intent.putExtra(Intent.EXTRA_TEXT, link);
			}
			if (!uri.isEmpty()) {
				Uri uriTmp = jp.co.dravalor.social.share.Module.imageToUrl(uri, activity.getExternalCacheDir(), "");
				// When imageToUrl returns null the post stays plain text with no image.
				if (uriTmp != null) {
		            intent.putExtra(Intent.EXTRA_STREAM, uriTmp);
		            intent.setType("image/png");
				}
			}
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
