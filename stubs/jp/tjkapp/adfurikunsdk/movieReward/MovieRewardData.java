/*
 * Stand-in for the Adfurikun ad SDK's MovieRewardData (jp.tjkapp.adfurikunsdk.movieReward), which
 * no registry serves: which ad network a movie came from.
 */
package jp.tjkapp.adfurikunsdk.movieReward;

public class MovieRewardData {
	public String adnetworkKey;
	public String adnetworkName;

	MovieRewardData(String adnetworkKey, String adnetworkName) {
		this.adnetworkKey = adnetworkKey;
		this.adnetworkName = adnetworkName;
	}
}
