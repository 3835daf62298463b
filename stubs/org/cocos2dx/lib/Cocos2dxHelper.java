/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper (org.cocos2dx.lib), which is not rebuilt here.
 * It keeps only what the bridge modules call: the running activity, the GL thread hand-off and the
 * activity result listeners.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.preference.PreferenceManager.OnActivityResultListener;

import java.util.LinkedHashSet;
import java.util.Set;

public class Cocos2dxHelper {
	private static Activity sActivity = null;
	private static final Set<OnActivityResultListener> onActivityResultListeners = new LinkedHashSet<OnActivityResultListener>();

	/** Called by Cocos2dxActivity when it is created. */
	static void init(Activity activity) {
		sActivity = activity;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	/** There is no GL thread here: the runnable runs at once on the caller's thread. */
	public static void runOnGLThread(Runnable runnable) {
		runnable.run();
	}

	public static void addOnActivityResultListener(OnActivityResultListener listener) {
		onActivityResultListeners.add(listener);
	}

	public static Set<OnActivityResultListener> getOnActivityResultListeners() {
		return onActivityResultListeners;
	}
}
