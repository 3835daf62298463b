/*
 * Walks the house ad banner through show, page finish, link click, hide and activity recreation.
 * show appends app_id to the url and adds a view whose first child is the WebView. The banner
 * stays visible only when the finished page's title is the ok status text. Clicked links go out
 * through an ACTION_VIEW intent instead of loading inside the banner.
 */
package jp.co.dravalor.housead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    @Test
    public void bannerShowsOnlyAnOkPageAndOpensLinksOutside() {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        Module.show("http://ads.example/banner", "app1", 10, 20, 320, 50, 1.0f);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected to be the last child added to the activity's content view.
        ViewGroup adView = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        WebView webView = (WebView) adView.getChildAt(0);
        assertEquals("http://ads.example/banner?app_id=app1", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebView okPage = new WebView(activity) {
            @Override
            public String getTitle() {
                return "gae_house_ad_status_ok";
            }
        };
        // A page reporting the ok status title keeps the banner visible; the WebView's own title
        // differs, so finishing it next hides the banner.
        client.onPageFinished(okPage, "http://ads.example/banner");
        assertEquals(View.VISIBLE, webView.getVisibility());
        client.onPageFinished(webView, "http://ads.example/banner");
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Showing again reuses the same WebView, makes it visible and loads the new app_id, even
        // with zero size arguments.
        Module.show("http://ads.example/banner", "app2", 0, 0, 0, 0, 1.0f);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("http://ads.example/banner?app_id=app2", shadowOf(webView).getLastLoadedUrl());

        // The link must leave the WebView and start a viewing activity for the same url.
        client.shouldOverrideUrlLoading(webView, "http://shop.example/app");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://shop.example/app", opened.getDataString());

        Module.hide();
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // In a new activity, show must build a new banner in that activity's content rather than
        // reuse the old view.
        AppActivity recreated = Robolectric.setupActivity(AppActivity.class);
        Module.show("http://ads.example/banner", "app3", 0, 0, 320, 50, 1.0f);
        content = recreated.findViewById(android.R.id.content);
        webView = (WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertEquals("http://ads.example/banner?app_id=app3", shadowOf(webView).getLastLoadedUrl());
    }
}
