/*
 * Wraps the billing service's binder calls behind result objects and listeners. startSetup binds
 * the service, and onServiceConnected stores its interface in mService. Every later call goes
 * through service(), so a missing binding surfaces as a RemoteException that each operation
 * reports as IABHELPER_REMOTE_EXCEPTION instead of throwing. Query and consume make their binder
 * calls on the calling thread and defer only the listener through mHandler. A purchase is split in
 * two: launchPurchaseFlow records mRequestCode and mPurchaseListener, and handleActivityResult,
 * which the activity must call from its own result handler, claims the matching result once.
 * dispose clears all of this state.
 */
package jp.co.dravalor.IAP.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3) for "inapp" products. Set it up with
 * startSetup, then query, buy and consume; dispose it when done. Its calls are made on the UI
 * thread, where the listeners of the asynchronous calls are called too.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * These negative codes are produced by this helper, not by the service; none equals
     * BILLING_RESPONSE_RESULT_OK, so IabResult.isSuccess reads each one as a failure.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    /** The user cancelled the purchase. */
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Product type passed to every service call in this class, so subscriptions are never queried
     * or bought.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Keys the service uses in its reply bundles and in the purchase result intent; RESPONSE_CODE
     * is read from each reply before anything else in it.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    /**
     * Key of the request bundle for getSkuDetails; its value is the list of skus to describe.
     */
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * Billing API version sent with every call, including the support check in startSetup.
     */
    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Application context from the constructor, so the binding is not tied to the activity that
     * created the helper; bindService and unbindService both go through it.
     */
    private final Context mContext;
    /**
     * Handler on the main looper; query and consume post their listener calls here, so listeners
     * run on the UI thread after the starting call has returned.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Kept only when bindService accepted the connection, so dispose unbinds only what was
     * actually bound.
     */
    private ServiceConnection mServiceConn;
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose; while it is null, every call
     * fails through service().
     */
    private IInAppBillingService mService;
    /**
     * Request code and listener of the purchase flow in progress; a non-null listener is what lets
     * handleActivityResult claim a result, and a second launch overwrites both fields.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    /**
     * Binds the billing service and checks that it supports "inapp" products. The listener gets a
     * failure when no service answers the intent, the bind fails or the check fails.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // The connection reports setup only once the service is bound, so on success the listener
        // is called later from the connection callback, but on failure it is called from
        // startSetup itself.
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Later calls fail through service() until the system reconnects; the reconnect
                // runs onServiceConnected again, which calls the same setup listener a second
                // time.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // Any non-zero answer, such as 3 for billing unavailable, becomes the result's
                    // response code unchanged.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing not supported.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                listener.onIabSetupFinished(result);
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to this package makes it explicit, which bindService requires on
        // newer platform versions, and only a service in that package can answer.
        intent.setPackage("com.android.vending");
        // The resolve check runs first, so bindService is skipped when no service matches. Both
        // failures report response 3 and leave mServiceConn null.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        mServiceConn = conn;
    }

    /** Unbinds the service. Activity results are no longer claimed. */
    public void dispose() {
        logDebug("Disposing.");
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        // Clearing the listener makes handleActivityResult return false for a purchase screen
        // still open, so that result is left to the activity's other handlers.
        mPurchaseListener = null;
    }

    private IInAppBillingService service() throws RemoteException {
        // Raising RemoteException here lets each caller's existing catch report the missing
        // connection.
        if (mService == null) throw new RemoteException("Billing service not connected.");
        return mService;
    }

    /**
     * Reads the owned "inapp" purchases and, when querySkuDetails is true, the details of
     * moreSkus. The listener is called afterwards on the UI thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        logDebug("Querying inventory.");
        // The inventory goes to the listener even on failure, holding whatever was parsed before
        // the error.
        final Inventory inv = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
            Bundle owned = service().getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Error refreshing inventory (querying owned items).");
            } else {
                // Each owned purchase arrives as one JSON string. One that lacks productId or
                // purchaseToken makes Purchase throw JSONException, which ends the whole query
                // with IABHELPER_BAD_RESPONSE.
                for (String json : owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST)) {
                    inv.addPurchase(new Purchase(json));
                }
            }
            // Details are requested only after the owned items were read successfully; if that
            // step failed, its result is kept and this step is skipped.
            if (result.isSuccess() && querySkuDetails) {
                Bundle query = new Bundle();
                // moreSkus must be non-null when querySkuDetails is true, because it is copied
                // into the ArrayList the bundle requires.
                query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(moreSkus));
                Bundle details = service().getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
                response = details.getInt(RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
                } else {
                    // Only skus present in the returned details list are added, so a requested sku
                    // missing from that list has no entry in the inventory.
                    for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
                        inv.addSkuDetails(new SkuDetails(json));
                    }
                }
            }
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        logDebug("Inventory query finished: " + result);
        // Copied to a final local because the anonymous Runnable can capture only final variables.
        final IabResult finalResult = result;
        // Posted on every path, including exceptions, so the listener always runs after
        // queryInventoryAsync has returned.
        mHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(finalResult, inv);
            }
        });
    }

    /**
     * Starts the service's purchase screen for sku under requestCode. Its answer arrives through
     * handleActivityResult. A service error ends the flow at once with that failure.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Constructing buy intent for " + sku);
        try {
            // extraData travels with the buy request as its developer payload.
            Bundle buyIntentBundle = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A refused buy intent reports the service's code with no purchase; the listener
                // runs before this method returns, and no flow is recorded.
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Recorded before the screen starts, so that a result arriving under requestCode finds
            // its listener.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The screen's answer returns to act's onActivityResult under requestCode, not to this
            // helper, which is why handleActivityResult must be called from there.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            // The exception comes from service() or getBuyIntent, before this call records its
            // listener, so nothing of this flow needs clearing.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        } catch (IntentSender.SendIntentException e) {
            // The listener was already recorded, so it is cleared to stop a later result with the
            // same request code from being claimed.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Ends the running purchase flow with the purchase screen's answer.
     *
     * @return whether the result belonged to the purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results under another request code, or any result when no flow is in progress, are left
        // to the caller's other handlers.
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener is called, so each flow ends once; a listener that launches
        // another purchase records a fresh one.
        mPurchaseListener = null;
        // A missing RESPONSE_CODE extra counts as OK, while a missing intent counts as a bad
        // response.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        logDebug("Purchase result: " + resultCode + ", response " + response);
        // A cancel is checked first, so it reports IABHELPER_USER_CANCELLED whatever response code
        // the data carries.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // The service's own error code is passed on when there is one. RESULT_OK with
            // RESPONSE_CODE 6 reports 6, and RESULT_OK with a null intent reports
            // IABHELPER_BAD_RESPONSE. Code 0 with no purchase data gives
            // IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
            listener.onIabPurchaseFinished(new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Purchase failed."), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        // True for every claimed result, failures included, so the activity need not pass the
        // result on.
        return true;
    }

    /** Consumes purchase by its token. The listener is called afterwards on the UI thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        logDebug("Consuming " + purchase.getSku());
        IabResult result;
        try {
            // purchase must be non-null; the service consumes it by its token, not by its sku.
            int response = service().consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
        }
        final IabResult finalResult = result;
        // As in queryInventoryAsync, the listener is posted on every path and receives the same
        // purchase object it was given.
        mHandler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, finalResult);
            }
        });
    }
}
