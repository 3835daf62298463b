/*
 * Tracks whether the app is in the foreground by counting activities that have started but not yet
 * stopped, through lifecycle callbacks registered in onCreate. The count drives mAppStatus. The
 * first start ever sets FOREGROUND, a later rise from zero to one sets RETURNED_TO_FOREGROUND, and
 * a drop to zero sets BACKGROUND. Callers read the state through isForeground, or through
 * isReturnedForeground, which consumes the returned flag.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class AppApplication extends Application {
	
	private static String TAG = "jp.cocos2dx.cpp.sekapz";
	private AppStatus mAppStatus = AppStatus.FOREGROUND;
	private boolean isFirstResume;
	
	/**
	 * isForeground compares ordinals, so BACKGROUND must stay declared first.
	 */
	public static enum AppStatus {
		BACKGROUND,				//バックグラウンド
		RETURNED_TO_FOREGROUND,	//フォアグラウンド(バックグラウンドから復活)
		FOREGROUND;				//フォアグラウンド
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the callbacks are registered, so the first onActivityStarted takes the
		// first-start branch.
		isFirstResume=true;
		registerActivityLifecycleCallbacks(new AppActivityLifeCycleCallbacks());
	}
	
	public AppApplication get(Context context) {
		return (AppApplication)context.getApplicationContext();
	}
	
	public AppStatus getAppStatus() {
		return mAppStatus;
	}
	
	public boolean isForeground() {
		return mAppStatus.ordinal() > AppStatus.BACKGROUND.ordinal();
	}
	
	public boolean isReturnedForeground() {
		// Returns true once per return from the background: the status is reset to FOREGROUND, so
		// the next call returns false until the app leaves and comes back again.
		if (mAppStatus.ordinal() == AppStatus.RETURNED_TO_FOREGROUND.ordinal()) {
			mAppStatus = AppStatus.FOREGROUND;
			return true;
		}
		return false;
	}
	
	private static int outLog(String string) {
		return 0;
	}
	
	public class AppActivityLifeCycleCallbacks implements ActivityLifecycleCallbacks {

		/**
		 * Count of started activities not yet stopped, shared across all activities of the app.
		 */
		private int running = 0;
		
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			AppApplication.outLog("activity created");
		}

		@Override
		public void onActivityStarted(Activity activity) {
			if(isFirstResume){
	            //initialization for the first resume
				isFirstResume = false;
				mAppStatus = AppStatus.FOREGROUND;
				 running++;
	            AppApplication.outLog("first activity started!");
	       }else{
	            //calls from the second time
				if (++running == 1) {
					// A count rising from 0 to 1 after the first start means every activity had
					// stopped, so the app came back from the background.
					mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
					AppApplication.outLog("activity returned to foreground");
				} else if (running > 1) {
					mAppStatus = AppStatus.FOREGROUND;
					AppApplication.outLog("activity foreground");
				}
	        }
		}

		@Override
		public void onActivityResumed(Activity activity) {}

		@Override
		public void onActivityPaused(Activity activity) {}

		@Override
		public void onActivityStopped(Activity activity) {
			// When the count falls to 0, no started activity remains.
			if (--running == 0) {
				mAppStatus = AppStatus.BACKGROUND;
				AppApplication.outLog("activity background");
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

		@Override
		public void onActivityDestroyed(Activity activity) {}
	}
}
