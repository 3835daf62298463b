/*
 * Stand-in for the Adfurikun ad SDK's interstitial (jp.tjkapp.adfurikunsdk), which no registry
 * serves and no ad network reaches here. It keeps the spots in the order they are added and shows a
 * blank placeholder ad for a kept index, closing it at once.
 */
package jp.tjkapp.adfurikunsdk;

import android.app.Activity;

import java.util.ArrayList;

public class AdfurikunIntersAd {
	/** Error code given for an index with no spot. */
	private static final int ERROR_NO_SPOT = 1;

	private static final ArrayList<String> spots = new ArrayList<String>();

	public static void addIntersAdSetting(Activity activity, String appId, String name, int frequency, int max, String skip, String close) {
		spots.add(appId);
	}

	public static void showIntersAd(Activity activity, int index, OnAdfurikunIntersAdFinishListener listener) {
		if (index < 0 || index >= spots.size()) {
			listener.onAdfurikunIntersAdError(index, ERROR_NO_SPOT);
		} else {
			listener.onAdfurikunIntersAdClose(index);
		}
	}

	public static void adfurikunIntersAdFinalizeAll() {
		spots.clear();
	}
}
