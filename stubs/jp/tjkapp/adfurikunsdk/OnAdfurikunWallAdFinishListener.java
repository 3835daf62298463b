/*
 * Stand-in for the Adfurikun ad SDK's wall ad listener (jp.tjkapp.adfurikunsdk), which no registry
 * serves.
 */
package jp.tjkapp.adfurikunsdk;

public interface OnAdfurikunWallAdFinishListener {
	void onAdfurikunWallAdClose();

	void onAdfurikunWallAdError(int error);
}
