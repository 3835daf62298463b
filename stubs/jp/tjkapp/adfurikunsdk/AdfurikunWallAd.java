/*
 * Stand-in for the Adfurikun ad SDK's wall ad (jp.tjkapp.adfurikunsdk), which no registry serves
 * and no ad network reaches here. It keeps the spot and shows a blank placeholder wall, closing it
 * at once.
 */
package jp.tjkapp.adfurikunsdk;

import android.app.Activity;

public class AdfurikunWallAd {
	/** Error code given when no spot is set. */
	private static final int ERROR_NO_SPOT = 1;

	private static String spot = null;

	public static void initializeWallAdSetting(Activity activity, String appId) {
		spot = appId;
	}

	public static void showWallAd(Activity activity, OnAdfurikunWallAdFinishListener listener) {
		if (spot == null) {
			listener.onAdfurikunWallAdError(ERROR_NO_SPOT);
		} else {
			listener.onAdfurikunWallAdClose();
		}
	}

	public static void adfurikunWallAdFinalizeAll() {
		spot = null;
	}
}
