/*
 * Drives the IAP Module against InAppBillingStore, which Robolectric binds as the billing service,
 * and compares the exact callbacks recorded in NativeLog.calls. setUp registers coin and sword
 * with opposite flags, which the tests treat as consumable and non-consumable. The billing
 * listeners are posted to the main looper, so their log lines appear only after idle().
 */
package jp.co.dravalor.IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStore;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeLog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
    /**
     * Request code the Module is expected to give the purchase screen; the tests feed results back
     * under it.
     */
    private static final int RC_REQUEST = 10001;
    private Application app;
    private AppActivity activity;
    private InAppBillingStore store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(AppActivity.class);
        // A new store for each test, so purchases made through pay() do not carry over between
        // tests.
        store = new InAppBillingStore(app);
        store.addProduct("coin", "Coin", "100 coins", "$1");
        store.addProduct("sword", "Sword", "A sword", "$5");
        Module.registerProductId("coin", true);
        Module.registerProductId("sword", false);
        // The log is static, so entries from earlier tests are dropped here.
        NativeLog.calls.clear();
    }

    @After
    public void tearDown() {
        // Unbinds after each test so that the next setUp starts without a live connection.
        Module.dispose();
    }

    /** Installs the store as the billing service. */
    private void installStore() {
        // Uses the same action and package as IabHelper.startSetup, so queryIntentServices finds
        // this entry and bindService hands back the store as the binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    private void setupWithStore() {
        installStore();
        Module.setup(true);
        // Lets the bind complete and its setup callback log before the log is cleared.
        idle();
        NativeLog.calls.clear();
    }

    private static void idle() {
        // Runs queued main-looper tasks, where IabHelper posts its listener calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerPurchase(int resultCode, Intent data) {
        // Delivers the purchase screen's answer to the activity, then runs the posted callbacks.
        shadowOf(activity).callOnActivityResult(RC_REQUEST, resultCode, data);
        idle();
    }

    @Test
    public void setupReportsInitializedOnlyWithABillingService() {
        // No resolve info is installed yet, so setup fails at once and logs requestFail.
        Module.setup(false);
        idle();
        assertEquals(Arrays.asList("iap.requestFail()"), NativeLog.calls);
        Module.dispose();

        NativeLog.calls.clear();
        installStore();
        Module.setup(false);
        idle();
        assertEquals(Arrays.asList("iap.initialized()"), NativeLog.calls);
    }

    @Test
    public void requestListsProductsAndSettlesOwnedOnes() throws Exception {
        // Paid before setup, so both products are already owned when the inventory is read.
        store.pay("coin");
        store.pay("sword");
        setupWithStore();
        Module.request();
        idle();
        assertEquals(6, NativeLog.calls.size());
        // The two product lines are compared without regard to order.
        assertTrue(NativeLog.calls.subList(0, 2).containsAll(Arrays.asList(
                "iap.product(coin, Coin, 100 coins, $1, 0.0)", "iap.product(sword, Sword, A sword, $5, 0.0)")));
        // The owned coin is settled as a purchase and the owned sword as a restore; order numbers
        // follow the order of the pay calls, coin first.
        assertEquals(Arrays.asList("iap.requestFinish()", "iap.restoreSucceed(order.2, sword)",
                "iap.purchaseSucceed(order.1, coin)", "iap.transactionEnd()"), NativeLog.calls.subList(2, 6));

        NativeLog.calls.clear();
        Module.restore();
        idle();
        // Only the last logged line is checked.
        assertEquals("iap.restoreSucceed(order.2, sword)", NativeLog.calls.get(NativeLog.calls.size() - 1));
    }

    @Test
    public void nonConsumableSucceedsAtOnceAndASecondPurchaseWaits() throws Exception {
        setupWithStore();
        Module.purchase("sword", "payload");
        // Started while the sword screen is open, this purchase must add nothing to the log, so
        // only the sword flow appears.
        Module.purchase("coin", "payload");
        assertEquals(RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        answerPurchase(Activity.RESULT_OK, store.pay("sword"));
        assertEquals(Arrays.asList("iap.transactionStart()", "iap.purchaseSucceed(order.1, sword)", "iap.transactionEnd()"), NativeLog.calls);
    }

    @Test
    public void consumableSucceedsOnlyAfterItsConsume() throws Exception {
        setupWithStore();
        Module.purchase("coin", "payload");
        shadowOf(activity).callOnActivityResult(RC_REQUEST, Activity.RESULT_OK, store.pay("coin"));
        // Without idle, only transactionStart is logged: the success waits for the consume
        // listener posted to the main looper.
        assertEquals(Arrays.asList("iap.transactionStart()"), NativeLog.calls);
        idle();
        assertEquals(Arrays.asList("iap.transactionStart()", "iap.purchaseSucceed(order.1, coin)", "iap.transactionEnd()"), NativeLog.calls);

        NativeLog.calls.clear();
        Module.request();
        idle();
        // After the two product lines, only requestFinish follows, so coin is no longer owned.
        assertEquals(Arrays.asList("iap.requestFinish()"), NativeLog.calls.subList(2, NativeLog.calls.size()));
    }

    @Test
    public void cancelSendsNoFailureButOthersDo() {
        setupWithStore();
        Module.purchase("sword", "payload");
        answerPurchase(Activity.RESULT_CANCELED, null);
        // A cancel logs no purchaseFail, only the transaction start and end.
        assertEquals(Arrays.asList("iap.transactionStart()", "iap.transactionEnd()"), NativeLog.calls);

        NativeLog.calls.clear();
        Module.purchase("sword", "payload");
        // RESULT_OK with RESPONSE_CODE 6 still fails, because IabHelper passes the service's error
        // on.
        answerPurchase(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        // shield was never registered, and it must fail at once with the same three lines.
        Module.purchase("shield", "payload");
        assertEquals(Arrays.asList("iap.transactionStart()", "iap.purchaseFail()", "iap.transactionEnd()",
                "iap.transactionStart()", "iap.purchaseFail()", "iap.transactionEnd()"), NativeLog.calls);
    }

    @Test
    public void disposeUnbindsAndLeavesResultsUnclaimed() throws Exception {
        setupWithStore();
        Module.purchase("sword", "payload");
        // Disposing while the screen is open unbinds the service and drops the flow, so the later
        // result logs nothing.
        Module.dispose();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        answerPurchase(Activity.RESULT_OK, store.pay("sword"));
        assertEquals(Arrays.asList("iap.transactionStart()"), NativeLog.calls);
    }
}
