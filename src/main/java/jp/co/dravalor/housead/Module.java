package jp.co.dravalor.housead;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * House Ad Wrapper.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Module {
    /** WebView.  */
    private static WebView webView;
    
    /**
     * Show House Ad Banner.
     * 
     * @param url         web url.
     * @param appId       app id.
     * @param left        left margin.
     * @param top         top margin.
     * @param width       webview width.
     * @param height      webview height.
     * @param scale       zoom scale.
     */
    public static void show(final String url, final String appId, final int left, final int top, final int width, final int height, final float scale) {
        // Does nothing when no Activity is available. All view work is posted to the UI thread
        // because show() may be called from another thread.
        final Activity activity = Cocos2dxHelper.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
				@Override
                public void run() {
                	// The container and WebView are built on the first call and again for a new
                	// Activity. Other calls ignore left, top, width, height and scale, and only
                	// make the view visible and reload the URL.
                	if (webView == null || ((View) webView.getParent()).getContext() != activity) {
                		final FrameLayout adView = new FrameLayout(activity);
                		adView.setPadding(convertDpiToPixel(left), convertDpiToPixel(top), 0, 0);
                		// Alpha is 0, so the container is fully transparent whatever the RGB part
                		// is.
                		adView.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0xFF));
                		activity.addContentView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                		
                		webView = new WebView(activity.getApplicationContext());
                		webView.getSettings().setJavaScriptEnabled(true);
                		webView.setBackgroundColor(Color.TRANSPARENT);
                	    webView.setHorizontalScrollBarEnabled(false);
                	    webView.setVerticalScrollBarEnabled(false);
		                // The initial scale is a percentage. With scale 1.0 and density 2.0,
		                // ceil(100) = 100 converts to 200, so the page is shown at 200%.
		                webView.setInitialScale(convertDpiToPixel((int)Math.ceil(100F * scale)));
		                webView.setWebViewClient(new WebViewClient() {
		                    @Override
		                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		                        // Every navigation the page starts opens in an external viewer.
		                        // Returning true keeps the banner on its current page.
		                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		                        activity.startActivity(intent);
		                        return true;
		                    }
		                    @Override
		                    public void onPageFinished(WebView view, String url) {
		                    	String title = view.getTitle();
		                        // The page must set its title to exactly this string. A null or
		                        // different title hides the banner once loading ends.
		                        if (title == null || !title.equals("gae_house_ad_status_ok")) {
		                        	hide();
		                        }
		                    }
		                });
		                adView.addView(webView, new FrameLayout.LayoutParams(convertDpiToPixel(width), convertDpiToPixel(height)));
                	}
                	webView.setVisibility(View.VISIBLE);
	                // "?app_id=" is always appended, so url is expected to carry no query string
	                // of its own.
	                webView.loadUrl(url + "?app_id=" + appId);
                }
            });
        }
    }
    
    /**
     * Hide House Ad Banner.
     */
    public static void hide() {
        final Activity activity = Cocos2dxHelper.getActivity();
        if (activity != null) {
        	activity.runOnUiThread(new Runnable() {
				@Override
                public void run() {
                	if (webView != null) {
		                // INVISIBLE keeps the WebView and its layout space, and a later show()
		                // reuses it.
		                webView.setVisibility(View.INVISIBLE);
                	}
                }
            });
        }
    }
    /**
     * Convert DPI to Pixel.
     * 
     * @param dpi Device DPI.
     * @return pixel.
     */
    private static int convertDpiToPixel(int dpi) {
    	// Adding 0.5 rounds to the nearest pixel. For example, 33 dp at density 1.5 gives 49.5 +
    	// 0.5, which is 50 px.
    	return (int)(dpi * getDeviceDensity() + 0.5F);
    }
    /**
     * Get Device Density.
     * 
     * @return density.
     */
    private static float getDeviceDensity() {
    	// Without an Activity the density stays 1.0, so dp values pass through unchanged.
    	float density = 1.0F;
        final Activity activity = Cocos2dxHelper.getActivity();
        if (activity != null) {
		    DisplayMetrics metrics = new DisplayMetrics();
		    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    density = metrics.density;
        }
        return density;
    }
    
    /**
     * Get Version Code.
     *
     * @return Version Code.
     */
    public static int getVersionCode() {
    	// Returns 0 when there is no Activity or the package lookup fails.
    	int version = 0;
    	Activity activity = Cocos2dxHelper.getActivity();
    	if (activity != null) {
	        PackageManager pm = activity.getPackageManager();
	        try {
				PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
				version = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
    	}
    	return version;
    }
}
