/*
 * Stand-in for the Adfurikun ad SDK's banner layout (jp.tjkapp.adfurikunsdk), which no registry
 * serves and no ad network reaches here: a FrameLayout holding one blank WebView where the banner
 * would rotate.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AdfurikunLayout extends FrameLayout {
	public AdfurikunLayout(Context context) {
		super(context);
		addView(new WebView(context));
	}

	public void setAdfurikunAppKey(String appKey) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void stopRotateAd() {
	}

	public void restartRotateAd() {
	}
}
