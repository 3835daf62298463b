/*
 * Stand-in for the Adfurikun ad SDK's interstitial listener (jp.tjkapp.adfurikunsdk), which no
 * registry serves.
 */
package jp.tjkapp.adfurikunsdk;

public interface OnAdfurikunIntersAdFinishListener {
	void onAdfurikunIntersAdClose(int index);

	void onAdfurikunIntersAdCustomClose(int index);

	void onAdfurikunIntersAdSkip(int index);

	void onAdfurikunIntersAdMaxEnd(int index);

	void onAdfurikunIntersAdError(int index, int error);
}
