/*
 * Checks the facebook, line and twitter share modules under Robolectric. Each posts through
 * startActivityForResult with its own request code (20020, 20010, 20030) and an intent aimed at
 * its app package. When that package is missing, each opens the app's market page and logs
 * failure(). Results under its code come back to the module as success() or failure().
 */
package jp.co.dravalor.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(AppActivity.class);
        NativeLog.calls.clear();
    }

    /**
     * Registers packages with the shadow package manager, so the modules find these apps
     * installed.
     */
    private void install(String... packageNames) {
        for (String name : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    /**
     * Posts are started for a result, so they are read from the for-result queue together with
     * their request codes.
     */
    private IntentForResult nextPost() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void facebookSendsTheLinkAndAttachesAReadableImage() throws Exception {
        install("com.facebook.katana");
        File image = new File(activity.getCacheDir(), "shot.png");
        // Three known bytes let the attached file be compared byte for byte.
        Files.write(image.toPath(), new byte[] {1, 2, 3});

        jp.co.dravalor.social.facebook.Module.postMessage("hi", "http://u", image.getPath());
        IntentForResult post = nextPost();
        assertEquals(20020, post.requestCode);
        assertEquals(Intent.ACTION_SEND, post.intent.getAction());
        assertEquals("com.facebook.katana", post.intent.getPackage());
        assertEquals("hi", post.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://u", post.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", post.intent.getType());
        Uri copy = post.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the attachment's bytes back checks that the shared uri points to a complete,
        // readable copy of the image.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(copy.getPath()).toPath()));

        // An unreadable image path drops the attachment and falls back to text/plain with no
        // stream; with an empty link, the message moves from the subject into EXTRA_TEXT.
        jp.co.dravalor.social.facebook.Module.postMessage("hi", "", "/missing/shot.png");
        post = nextPost();
        assertEquals("hi", post.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", post.intent.getType());
        assertNull(post.intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void lineJoinsMessageAndLinkAndSendsAnImageUriAsText() {
        install("jp.naver.line.android");
        // line joins message and link with one space: "hi" and "u" give "hi u".
        jp.co.dravalor.social.line.Module.postMessage("hi", "u");
        IntentForResult post = nextPost();
        assertEquals(20010, post.requestCode);
        assertEquals("jp.naver.line.android", post.intent.getPackage());
        assertEquals("hi u", post.intent.getStringExtra(Intent.EXTRA_TEXT));
        // postImage sends the uri string as text rather than as a stream.
        jp.co.dravalor.social.line.Module.postImage("content://img/1");
        assertEquals("content://img/1", nextPost().intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twitterAppendsTheLinkToTheMessage() {
        install("com.twitter.android");
        // Twitter also appends the link after a space; an empty third argument leaves the post as
        // text/plain.
        jp.co.dravalor.social.twitter.Module.postMessage("hi", "u", "");
        IntentForResult post = nextPost();
        assertEquals(20030, post.requestCode);
        assertEquals("com.twitter.android", post.intent.getPackage());
        assertEquals("hi u", post.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", post.intent.getType());
    }

    @Test
    public void missingAppOpensTheMarketPageAndFails() {
        // Nothing is installed here, so each call must open a market page and log its failure.
        jp.co.dravalor.social.facebook.Module.postMessage("hi", "", "");
        jp.co.dravalor.social.line.Module.postImage("content://img/1");
        jp.co.dravalor.social.twitter.Module.postMessage("hi", "", "");
        // getNextStartedActivity takes the most recent intent first, so the market pages are
        // checked in the reverse order of the calls.
        for (String app : new String[] {"com.twitter.android", "jp.naver.line.android", "com.facebook.katana"}) {
            Intent market = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=" + app, market.getDataString());
        }
        // The failures are logged in call order.
        assertEquals(Arrays.asList("facebook.failure()", "line.failure()", "twitter.failure()"), NativeLog.calls);
    }

    @Test
    public void resultsUnderEachRequestCodeReportToItsModule() {
        install("com.facebook.katana", "jp.naver.line.android", "com.twitter.android");
        jp.co.dravalor.social.facebook.Module.postMessage("hi", "", "");
        jp.co.dravalor.social.line.Module.postMessage("hi", "");
        jp.co.dravalor.social.twitter.Module.postMessage("hi", "", "");
        // Request codes in the order facebook, line, twitter, the same order as the expected log.
        int[] requestCodes = {20020, 20010, 20030};
        // RESULT_OK and RESULT_CANCELED must both log success(); only RESULT_FIRST_USER must log
        // failure().
        for (int resultCode : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER}) {
            for (int requestCode : requestCodes) {
                shadowOf(activity).callOnActivityResult(requestCode, resultCode, null);
            }
        }
        // 20040 belongs to none of the three modules, so this result must log nothing.
        shadowOf(activity).callOnActivityResult(20040, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("facebook.success()", "line.success()", "twitter.success()",
                "facebook.success()", "line.success()", "twitter.success()",
                "facebook.failure()", "line.failure()", "twitter.failure()"), NativeLog.calls);
    }
}
