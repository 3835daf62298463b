/*
 * Records the native callbacks of the bridge modules as text so that tests can assert on them.
 * Each nested class is a Robolectric shadow bound by class name to one module outside the Android
 * SDK. Its methods replace that module's callback methods and pass their name and arguments to
 * add, which appends one formatted entry to the shared static list. Entries stay in call order
 * until a test clears the list.
 */
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game's native side: shadows of the bridge modules' native methods, registered in
 * robolectric.properties, write each call and its arguments into one log.
 */
public class NativeLog {
    /**
     * Static, so entries outlive a single test unless cleared, as ModuleTest's setUp and
     * AppExample's print do.
     */
    public static final List<String> calls = new ArrayList<String>();

    /**
     * Formats a call as its name followed by its arguments in parentheses, separated by a comma
     * and a space. For example, add("ad.failed", "never", "1") gives "ad.failed(never, 1)", and a
     * call with no arguments gives the name followed by empty parentheses. Each argument goes
     * through StringBuilder.append(Object), so null prints as null.
     */
    static void add(String call, Object... args) {
        StringBuilder text = new StringBuilder(call).append('(');
        for (int i = 0; i < args.length; i++) {
            text.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(text.append(')').toString());
    }

    /**
     * Shadows replace methods only in the class named here, so the call is recorded instead of
     * reaching native code.
     */
    @Implements(className = "jp.co.dravalor.alert.Module", isInAndroidSdk = false)
    public static class Alert {
        @Implementation protected static void nativeOnClickAlertPositive() { add("alert.positive"); }
        @Implementation protected static void nativeOnClickAlertNegative() { add("alert.negative"); }
        @Implementation protected static void nativeOnClickInputDialogPositive(String text) { add("input.positive", text); }
        @Implementation protected static void nativeOnClickInputDialogNegative() { add("input.negative"); }
    }

    @Implements(className = "jp.co.dravalor.IAP.Module", isInAndroidSdk = false)
    public static class IAP {
        @Implementation protected static void nativeOnInitialized() { add("iap.initialized"); }
        @Implementation protected static void nativeOnRequestFinish() { add("iap.requestFinish"); }
        @Implementation protected static void nativeOnRequestFail() { add("iap.requestFail"); }
        /**
         * priceAmount is appended as a float, so 120 is logged as 120.0.
         */
        @Implementation protected static void nativeOnProduct(String productId, String title, String description, String price, float priceAmount) {
            add("iap.product", productId, title, description, price, priceAmount);
        }
        @Implementation protected static void nativeOnPurchaseSucceed(String orderId, String productId) { add("iap.purchaseSucceed", orderId, productId); }
        @Implementation protected static void nativeOnPurchaseFail() { add("iap.purchaseFail"); }
        @Implementation protected static void nativeOnRestoreSucceed(String orderId, String productId) { add("iap.restoreSucceed", orderId, productId); }
        @Implementation protected static void nativeOnTransactionStart() { add("iap.transactionStart"); }
        @Implementation protected static void nativeOnTransactionEnd() { add("iap.transactionEnd"); }
    }

    @Implements(className = "jp.co.dravalor.social.facebook.Module", isInAndroidSdk = false)
    public static class Facebook {
        @Implementation protected static void nativeOnSuccess() { add("facebook.success"); }
        @Implementation protected static void nativeOnFailure() { add("facebook.failure"); }
    }

    @Implements(className = "jp.co.dravalor.social.line.Module", isInAndroidSdk = false)
    public static class Line {
        @Implementation protected static void nativeOnSuccess() { add("line.success"); }
        @Implementation protected static void nativeOnFailure() { add("line.failure"); }
    }

    @Implements(className = "jp.co.dravalor.social.twitter.Module", isInAndroidSdk = false)
    public static class Twitter {
        @Implementation protected static void nativeOnSuccess() { add("twitter.success"); }
        @Implementation protected static void nativeOnFailure() { add("twitter.failure"); }
    }

    @Implements(className = "jp.tjkapp.adfurikunsdk.android.cocos2dx.Module", isInAndroidSdk = false)
    public static class Ad {
        /**
         * This module's shadowed callbacks include onAdCloseCompleted and onFailed, which lack the
         * native prefix the other modules use; the error reaches the log as the string it is
         * given.
         */
        @Implementation protected static void onAdCloseCompleted(String appId) { add("ad.closeCompleted", appId); }
        @Implementation protected static void onFailed(String appId, String error) { add("ad.failed", appId, error); }
        @Implementation protected static void nativeOnMovieRewardFinishedPlaying(String appId) { add("ad.movieFinished", appId); }
        @Implementation protected static void nativeOnMovieRewardFailedPlaying(String appId) { add("ad.movieFailed", appId); }
    }
}
