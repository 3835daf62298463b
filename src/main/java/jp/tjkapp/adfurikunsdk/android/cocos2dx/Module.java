/*
 * Bridges a Cocos2d-x game to the Adfurikun ad SDK. Static methods called from the game post their
 * work to the Android UI thread with runOnUiThread, where they register and show interstitial,
 * wall, movie-reward and banner ads. Shared static state holds the interstitial appIds in
 * registration order, the banner layouts keyed by container view id, and a single movie-reward
 * instance. Results go back to the game through native methods: interstitial and wall outcomes are
 * reported directly on the UI thread, while movie-reward outcomes are posted to the GL thread.
 * onResume and onPause forward to every banner and to the movie reward, and onFinalize tears
 * everything down so registration can start again.
 */
package jp.tjkapp.adfurikunsdk.android.cocos2dx;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;

import jp.co.dravalor.sekapz.R;
import jp.tjkapp.adfurikunsdk.AdfurikunIntersAd;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;
import jp.tjkapp.adfurikunsdk.AdfurikunWallAd;
import jp.tjkapp.adfurikunsdk.OnAdfurikunIntersAdFinishListener;
import jp.tjkapp.adfurikunsdk.OnAdfurikunWallAdFinishListener;
import jp.tjkapp.adfurikunsdk.movieReward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.movieReward.MovieRewardData;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Module {
	
	/**
	 * Used only as the log tag for movie-reward events.
	 */
	private static final String TAG = Module.class.getName();
	/**
	 * An appId's position in this list is the index passed to showIntersAd, so it follows
	 * registration order. Duplicates are kept and indexOf finds the first one. onFinalize clears
	 * the list, so numbering restarts at 0.
	 */
	private static ArrayList<String> interstitials = new ArrayList<String>();
	/**
	 * Banner layouts keyed by the view id of their container; read by show, setVisibility and the
	 * lifecycle hooks.
	 */
	private static SparseArray<AdfurikunLayout> layouts = new SparseArray<AdfurikunLayout>();
	/**
	 * Only one movie reward instance exists, so only the first appId registered since the last
	 * onFinalize is used.
	 */
	private static AdfurikunMovieReward movieRewards = null;
	
	/**
	 * pxに変換
	 * @param value
	 * @return
	 */
	private static int convertDpiToPixel(Activity activity, int value) {
		float scale = Module.getDeviceDensity();

		// Adding 0.5 before truncating rounds to the nearest pixel: 25 dp at density 1.5 gives
		// 37.5 + 0.5 = 38, and 50 dp at density 2.0 gives 100.5, so 100.
		return (int) (value * scale + 0.5f);
	}
	
	/**
	 * インタースティシャルを登録
	 * @param appId
	 */
	public static void registerSpotInterstitial(final String appId, final int frequency, final int primary, final int secondary) {
		final Activity activity = Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The list is appended in the same runnable as the SDK setting, so list order
				// matches the order of addIntersAdSetting calls.
				interstitials.add(appId);
				AdfurikunIntersAd.addIntersAdSetting(activity, appId,
						"", frequency, secondary, "", "");
			}
		});
	}

	public static void showInterstitial(final String appId) {
		final Activity activity = Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The index is the appId's position in interstitials; indexOf gives -1 for an
				// appId that was never registered, or that was registered only before onFinalize
				// cleared the list.
				AdfurikunIntersAd.showIntersAd(activity,
						interstitials.indexOf(appId),
						new OnAdfurikunIntersAdFinishListener() {
							
							@Override
							public void onAdfurikunIntersAdSkip(int index) {
							}
							
							@Override
							public void onAdfurikunIntersAdMaxEnd(int index) {
							}
							
							@Override
							public void onAdfurikunIntersAdError(int index, int error) {
								// The numeric error code is passed to native code as decimal text,
								// on the UI thread rather than the GL thread.
								Module.onFailed(appId, String.valueOf(error));
							}
							
							@Override
							public void onAdfurikunIntersAdCustomClose(int index) {
								// Custom close and normal close send the same close notification,
								// while skip and max-end send nothing.
								Module.onAdCloseCompleted(appId);
							}
							
							@Override
							public void onAdfurikunIntersAdClose(int index) {
								Module.onAdCloseCompleted(appId);
							}
						});
			}
		});
	}

	/**
	 * ウォールを登録
	 * @param appId
	 */
	public static void registerSpotWall(final String appId) {
		final Activity activity = Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Wall setup is kept in no static state here; onFinalize releases it through
				// adfurikunWallAdFinalizeAll.
				AdfurikunWallAd.initializeWallAdSetting(activity, appId);
			}
		});
	}

	public static void showWall(final String appId) {
		final Activity activity = Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The SDK call itself does not take the appId, which is only carried into the
				// callbacks.
				AdfurikunWallAd.showWallAd(activity, new OnAdfurikunWallAdFinishListener() {
					
					@Override
					public void onAdfurikunWallAdError(int error) {
						Module.onFailed(appId, String.valueOf(error));
					}
					
					@Override
					public void onAdfurikunWallAdClose() {
						Module.onAdCloseCompleted(appId);
					}
				});
			}
		});
	}
	
	/**
	 * 動画リワードを登録
	 * @param appId
	 */
	public static void registerMovieReward(final String appId) {
		final Activity activity = Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (movieRewards == null) {
					movieRewards = new AdfurikunMovieReward(appId, activity);
					movieRewards.setStateListener(new AdfurikunMovieReward.Inf_StateListener() {
						
						@Override
						public void onStartPreload(MovieRewardData data) {
							android.util.Log.d(Module.TAG, "onStartPreload:"
									+ data.adnetworkKey + "," + data.adnetworkName);
						}
						
						@Override
						public void onPrepareSuccess(MovieRewardData data) {
							android.util.Log.d(Module.TAG, "onPrepareSuccess:"
									+ data.toString());
						}
						
						@Override
						public void onFailurePreload(MovieRewardData data) {
							android.util.Log.d(Module.TAG, "onFailurePreload:"
									+ data.adnetworkKey + "," + data.adnetworkName);
							// Each failed preload triggers an immediate reload on the shared
							// instance, so loading is retried after every failure.
							Module.movieRewards.reload();
						}
					});
				}
			}
		});
	}
	
	/**
	 * 動画リワードを準備済みか
	 * @param appId
	 * @return
	 */
	public static boolean isPreparedMovieReward(final String appId) {
		// Reads the shared instance from the calling thread, not through runOnUiThread, and does
		// not consult appId.
		return ((movieRewards != null) && movieRewards.isPrepared());
	}
	
	/**
	 * 動画リワードを再生
	 * @param appId
	 */
	public static void showMovieReward(final String appId) {
		final Activity activity = Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (isPreparedMovieReward(appId)) {
					// onResume is called on the instance first, and the prepared state is checked
					// a second time before play starts.
					Module.movieRewards.onResume();
					if (Module.movieRewards.isPrepared()) {
						Module.movieRewards.play(new AdfurikunMovieReward.Inf_ActionListener() {
							
							@Override
							public void onStartPlaying(MovieRewardData data) {
								android.util.Log.d(Module.TAG, "onStartPlaying:"
										+ data.adnetworkKey + "," + data.adnetworkName);
							}
							
							@Override
							public void onFinishedPlaying(MovieRewardData data) {
								android.util.Log.d(Module.TAG, "onFinishedPlaying:"
										+ data.adnetworkKey + "," + data.adnetworkName);
								// Result callbacks are posted to the GL thread with runOnGLThread,
								// unlike the interstitial and wall callbacks.
								Cocos2dxHelper.runOnGLThread(new Runnable() {
									
									@Override
									public void run() {
										Module.nativeOnMovieRewardFinishedPlaying(appId);
									}
								});
								// A reload is requested after both a finished and a failed
								// playback.
								Module.movieRewards.reload();
							}
							
							@Override
							public void onFailedPlaying(MovieRewardData data) {
								android.util.Log.d(Module.TAG, "onFailedPlaying:"
										+ data.adnetworkKey + "," + data.adnetworkName);
								Cocos2dxHelper.runOnGLThread(new Runnable() {
									
									@Override
									public void run() {
										Module.nativeOnMovieRewardFailedPlaying(appId);
									}
								});
								Module.movieRewards.reload();
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * バナーを表示
	 * @param appId
	 * @param id
	 */
	public static void show(final String appId, final int id, final int left, final int top, final int width, final int height, final float scale) {
		final Activity activity = Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The container is found by id in the activity's view tree, so it is created and
				// added with addContentView only on the first call for that id in this Activity.
				ViewGroup adView = activity.findViewById(id);
				if (adView == null) {
					adView = new FrameLayout(activity);
					adView.setId(id);
					// Alpha 0 makes the container background fully transparent.
					adView.setBackgroundColor(Color.argb(0, 0, 0, 255));
					FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					activity.addContentView(adView, frameParams);
				}
				// The banner is positioned by padding in pixels converted from left and top dp;
				// for example, left 10 at density 3.0 gives 30.5, so 30 px.
				adView.setPadding(Module.convertDpiToPixel(activity, left), Module.convertDpiToPixel(activity, top), 0, 0);
				AdfurikunLayout layout = layouts.get(id);
				// A layout left in another container, as after the Activity is recreated, is
				// replaced by a new one.
				if (layout == null || layout.getParent() != adView) {
					// A new banner starts with rotation stopped and stays invisible, so the first
					// show for an id only prepares it; a later show or setVisibility(id, true)
					// makes it visible.
					layout = new AdfurikunLayout(activity);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Module.convertDpiToPixel(activity, width), Module.convertDpiToPixel(activity, height));
					adView.addView(layout, params);
					layout.setAdfurikunAppKey(appId);
					layout.onResume();
					layout.stopRotateAd();
					layout.setVisibility(AdfurikunLayout.INVISIBLE);
					layouts.put(id, layout);
				} else {
					// On this path width and height are not applied; they only size a newly
					// created layout.
					layout.restartRotateAd();
					layout.setVisibility(AdfurikunLayout.VISIBLE);
				}
				// Runs on both paths, so the scale is applied again on every call.
				setupAdfurikunWebView(activity, layout, scale);
			}
			
		});
	}
	
	/**
	 * AdfurikunLayout内のWebViewのスケールを設定
	 * @param activity
	 * @param layout
	 * @param scale
	 */
	private static void setupAdfurikunWebView(Activity activity, AdfurikunLayout layout, float scale) {
		// Walks the children from last to first; a layout with no children skips the loop.
		for (int i = layout.getChildCount(); --i >= 0;) {
			WebView wv = (WebView)layout.getChildAt(i);
			if (wv != null) {
				// The scale is 100 * scale rounded up, then converted with the density: scale 1.5
				// at density 2.0 gives ceil(150) = 150, then 150 * 2 + 0.5 = 300.5, so 300.
				wv.setInitialScale(Module.convertDpiToPixel(activity, (int) Math.ceil(100 * scale)));
			}
		}
	}
	
	/**
	 * バナーの表示・非表示を切り替える
	 * @param id
	 */
	public static void setVisibility(final int id, final boolean visible) {
		final Activity activity = Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup adView = activity.findViewById(id);
				// Does nothing when the container or the layout for this id is missing, as before
				// the first show or after onFinalize.
				if (adView != null) {
					AdfurikunLayout layout = layouts.get(id);
					if (layout != null) {
						if (visible) {
							// Rotation restarts before the banner appears, and when hiding it
							// stops only after the banner is made invisible.
							layout.restartRotateAd();
							layout.setVisibility(AdfurikunLayout.VISIBLE);
						} else {
							layout.setVisibility(AdfurikunLayout.INVISIBLE);
							layout.stopRotateAd();
						}
					}
				}
			}
		});
	}
	
	/**
	 * 広告が閉じられた時の通知
	 * @param appId
	 */
	public static native void onAdCloseCompleted(String appId);
	
	
	/**
	 * 広告の表示完了通知
	 * @param appId
	 */
	public static native void onAdShowCompleted(String appId);
	
	
	/**
	 * 広告のクリック通知
	 * @param appId
	 */
	public static native void onAdCliclkCompleted(String appId);
	
	
	/**
	 * 広告の表示準備ができたもの
	 * @param appId
	 */
	public static native void onAdReadyCompleted(String appId);

	/**
	 * 広告表示に失敗した場合の通知
	 * @param appId
	 */
	public static native void onFailed(String appId, String error);

	/**
	 * 動画リワードの再生開始通知
	 * @param appId
	 */
	public static native void nativeOnMovieRewardStartPlaying(String appId);
	
	
	/**
	 * 動画リワードの再生完了通知
	 * @param appId
	 */
	public static native void nativeOnMovieRewardFinishedPlaying(String appId);
	
	
	/**
	 * 動画リワードの再生エラー通知
	 * @param appId
	 */
	public static native void nativeOnMovieRewardFailedPlaying(String appId);
	
	/**
	 * onResumeを呼ぶ
	 */
	public static void onResume() {
		final Activity activity = Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Forwards to every layout kept in layouts, then to the movie reward if one is
				// registered.
				for (int i = layouts.size(); --i >= 0;) {
					layouts.valueAt(i).onResume();
				}
				if (Module.movieRewards != null) {
					Module.movieRewards.onResume();
				}
			}
		});
	}
	
	/**
	 * onPauseを呼ぶ
	 */
	public static void onPause() {
		final Activity activity = Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				for (int i = layouts.size(); --i >= 0;) {
					layouts.valueAt(i).onPause();
				}
				if (Module.movieRewards != null) {
					Module.movieRewards.onPause();
				}
			}
		});
	}
	
	/**
	 * 後処理呼び出し
	 */
	public static void onFinalize() {
		final Activity activity = Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Finalizes all SDK interstitial and wall settings; clearing interstitials
				// afterwards makes the next registration start at index 0.
				AdfurikunIntersAd.adfurikunIntersAdFinalizeAll();
				AdfurikunWallAd.adfurikunWallAdFinalizeAll();
				interstitials.clear();
				for (int i = layouts.size(); --i >= 0;) {
					AdfurikunLayout layout = layouts.valueAt(i);
					// Each banner is stopped and detached from its container. The containers stay
					// in the Activity and are found again by a later show with the same id.
					layout.stopRotateAd();
					((ViewGroup) layout.getParent()).removeView(layout);
				}
				layouts.clear();
				if (Module.movieRewards != null) {
					Module.movieRewards.onDestroy();
					// With the field null, the next registerMovieReward creates a new instance for
					// its appId.
					Module.movieRewards = null;
				}
			}
		});
	}

	/**
	 * デバイスの倍率
	 * @return
	 */
	public static float getDeviceDensity() {
		DisplayMetrics out = new DisplayMetrics();
		Cocos2dxHelper.getActivity().getWindowManager().getDefaultDisplay().getMetrics(out);
		// density is the dp-to-pixel factor; 2.0 means one dp spans two pixels.
		return out.density;
	}
	
	/**
	 * タブレット端末か否か
	 * @return
	 */
	public static boolean isTablet() {
		// True when the resource boolean screenSmall is false for the current configuration.
		return !Cocos2dxHelper.getActivity().getResources().getBoolean(R.bool.screenSmall);
	}
}
