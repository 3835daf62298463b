/*
 * Stand-in for the Adfurikun ad SDK's movie reward (jp.tjkapp.adfurikunsdk.movieReward), which no
 * registry serves and no ad network reaches here. It serves a blank placeholder movie: prepared once
 * created or reloaded, played through at once, and no longer prepared after playing or destroy.
 */
package jp.tjkapp.adfurikunsdk.movieReward;

import android.app.Activity;

public class AdfurikunMovieReward {
	public interface Inf_StateListener {
		void onStartPreload(MovieRewardData data);

		void onPrepareSuccess(MovieRewardData data);

		void onFailurePreload(MovieRewardData data);
	}

	public interface Inf_ActionListener {
		void onStartPlaying(MovieRewardData data);

		void onFinishedPlaying(MovieRewardData data);

		void onFailedPlaying(MovieRewardData data);
	}

	private final MovieRewardData data;
	private Inf_StateListener stateListener;
	private boolean prepared = true;

	public AdfurikunMovieReward(String appId, Activity activity) {
		data = new MovieRewardData(appId, "placeholder");
	}

	public void setStateListener(Inf_StateListener listener) {
		stateListener = listener;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public void reload() {
		if (stateListener != null) {
			stateListener.onStartPreload(data);
		}
		prepared = true;
		if (stateListener != null) {
			stateListener.onPrepareSuccess(data);
		}
	}

	public void play(Inf_ActionListener listener) {
		if (!prepared) {
			listener.onFailedPlaying(data);
			return;
		}
		listener.onStartPlaying(data);
		prepared = false;
		listener.onFinishedPlaying(data);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		prepared = false;
	}
}
