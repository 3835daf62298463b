/*
 * Bridges in-app billing through IabHelper to native game code. setup creates the single instance;
 * the static request, restore and purchase methods act on it, and do nothing before setup or after
 * dispose. Billing calls are posted to the UI thread, while every result is sent to native code
 * through a runnable on the GL thread. request and restore query the registered product ids,
 * report each product and then nativeOnRequestFinish, consume owned consumables and report other
 * owned items as restored. A purchase runs between nativeOnTransactionStart and
 * nativeOnTransactionEnd, and mPurchaseRun blocks a new purchase until the current one resolves.
 */
package jp.co.dravalor.IAP;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.dravalor.IAP.util.IabHelper;
import jp.co.dravalor.IAP.util.IabResult;
import jp.co.dravalor.IAP.util.Inventory;
import jp.co.dravalor.IAP.util.Purchase;
import jp.co.dravalor.IAP.util.SkuDetails;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Module implements PreferenceManager.OnActivityResultListener {
    private static final String TAG = Module.class.getName();

    private static Module instance = null;
    private IabHelper mHelper;
    /**
     * Maps each product id to its consumable flag; it is static so ids can be registered before
     * setup, and its keys are the ids that _request queries.
     */
    private static HashMap<String, Boolean> productIds = new HashMap<String, Boolean>();
    
    /**
     * Number of open transactions; native code is notified only when the count goes from 0 to 1
     * and from 1 to 0.
     */
    private Integer mTransactionCount = 0;
    /**
     * Request code for the purchase flow's activity result, which onActivityResult hands on to the
     * helper.
     */
    private static final int RC_REQUEST = 10001;

    private Activity mActivity = null;
    /**
     * Set on the GL thread when a transaction opens; cleared by the success and failure delegates
     * or by a user cancel. While it is true, _purchase returns at once.
     */
    private boolean mPurchaseRun = false;
    

    static public native void nativeOnInitialized();
    static public native void nativeOnRequestFinish();
    static public native void nativeOnRequestFail();
    static public native void nativeOnProduct(String productId, String title, String description, String price, float priceAmount);
    static public native void nativeOnPurchaseSucceed(String orderId, String productId);
    static public native void nativeOnPurchaseFail();
    static public native void nativeOnRestoreSucceed(String orderId, String productId);
    static public native void nativeOnRestoreFail();
    
    static public native void nativeOnTransactionStart();
    static public native void nativeOnTransactionEnd();

    static public void registerProductId(String pProductId, boolean isConsumable)
    {
    	// Registering an id a second time overwrites its consumable flag.
    	productIds.put(pProductId, isConsumable);
    }

    
    @SuppressWarnings("unused")
    static public void setup(boolean isDebug)
    {
    	// If an instance already exists, later calls are ignored, including their isDebug value.
    	if (instance == null)
    	{
    		instance = new Module(isDebug);
    	}
    }
    
    @SuppressWarnings("unused")
    static public void dispose()
    {
    	// After this call, request, restore and purchase do nothing until setup runs again.
    	if (instance != null) instance._dispose();
    	instance = null;
    }
    
    @SuppressWarnings("unused")
    static public void request()
    {
    	if (instance != null) instance._request();
    }
    
    @SuppressWarnings("unused")
    static public void restore()
    {
    	if (instance != null) instance._restore();
    }


    @SuppressWarnings("unused")
    static public void purchase(String pProductID, String extra)
    {
    	if (instance != null) instance._purchase(pProductID, extra);
    }
    

    private Module(boolean isDebug)
    {
    	// Listener fields are initialized before this constructor body runs, so
    	// setupFinishedListener is already set when startSetup gets it. Setup finishes
    	// asynchronously. Registering this instance for activity results lets purchase-flow
    	// results reach the helper.
    	mActivity = Cocos2dxHelper.getActivity();
    	mHelper = new IabHelper(mActivity);
    	mHelper.enableDebugLogging(isDebug);
    	mHelper.startSetup(setupFinishedListener);
    	Cocos2dxHelper.addOnActivityResultListener(this);
    }
    
    private void _dispose()
    {
    	if (mHelper != null)
    	{
    		mHelper.dispose();
    	}
    	mHelper = null;
    	// With mHelper set to null, onActivityResult returns false from now on.
    	Cocos2dxHelper.getOnActivityResultListeners().remove(this);
    }
    
    private boolean isConsumable(String productId)
    {
    	// Unregistered ids count as non-consumable, so an owned unregistered item is reported as
    	// restored.
    	return (productIds.containsKey(productId) && productIds.get(productId));
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper == null ? false : mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private void runnableDelegateOnInitialized() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnInitialized();
            }
        });
    }
    
    private void runnableDelegateOnRequestFail() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnRequestFail();
            }
        });
    }
    
    private void runnableConsumeAsync(final Purchase purchase) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
            	mHelper.consumeAsync(purchase, consumeFinishedListener);
            }
        });
    }
        
    private void runnableDelegateOnPurchaseSucceed(final String orderId, final String productId) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPurchaseSucceed(orderId, productId);
                mPurchaseRun = false;
            }
        });
    }
    
    private void runnableDelegateOnPurchaseFail() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPurchaseFail();
                mPurchaseRun = false;
            }
        });
    }
    

    private void runnableDelegateOnRestoreSucceed(final String orderId, final String productId) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnRestoreSucceed(orderId, productId);
            }
        });
    }
    
    private void runnableDelegateOnRestoreFail() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnRestoreFail();
            }
        });
    }
    
    /**
     * The inventory is read on the GL thread. Every product gets a price amount of 0, and
     * nativeOnRequestFinish follows the last product, so native code knows the list is complete.
     */
    private void runnableDelegateOnProduct(final Inventory inv) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "runnableDelegateOnProduct");
                for(String sku : inv.getAllDetailsSkus())
                {
                    Log.d(TAG, sku);
                    SkuDetails skuDetails = inv.getSkuDetails(sku);
                    nativeOnProduct(skuDetails.getSku(), skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getPrice(), 0);
                }
                
                nativeOnRequestFinish();
            }
        });
    }
    
    private void runnableTransactionStart() {
    	mTransactionCount++;
    	mTransactionCount = Math.max(0, mTransactionCount);
    	// Example: two starts take the count from 0 to 1, which notifies native code, and then
    	// from 1 to 2, which does not.
    	if (mTransactionCount == 1) {
    		Cocos2dxHelper.runOnGLThread(new Runnable() {
    			@Override
    			public void run() {
    				// The flag is set on the GL thread, together with the start notice.
    				mPurchaseRun = true;
    				nativeOnTransactionStart();
    			}
    		});
    	}
    }

    private void runnableTransactionEnd() {
    	mTransactionCount--;
    	// Clamping keeps the count at or above 0. If End runs with the count already at 0, the
    	// count becomes -1, is clamped back to 0, and nativeOnTransactionEnd is sent again.
    	mTransactionCount = Math.max(0, mTransactionCount);
    	if (mTransactionCount == 0) {
    		Cocos2dxHelper.runOnGLThread(new Runnable() {
    			@Override
    			public void run() {
    				nativeOnTransactionEnd();
    			}
    		});
    	}
    }
    
    private void _request()
    {
    	// The ids are copied when the call is made, so ids registered later are not part of this
    	// query. true asks for product details as well as owned items, and
    	// runnableDelegateOnProduct reads those details.
    	final List<String> moreSkus = new ArrayList<String>(productIds.keySet());
    	mActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			mHelper.queryInventoryAsync(true, moreSkus, inventoryFinishedListener);
    		}
    	});

    }
    
    private void _purchase(final String productID, final String extra)
    {
    	// A second purchase while one runs is dropped without any callback to native code.
    	if (mPurchaseRun) return;
    	runnableTransactionStart();
	    mActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	mHelper.launchPurchaseFlow(mActivity, productID, RC_REQUEST, purchaseFinishedListener, extra);
	        }
	    });
    }
    
    private void _restore()
    {
		// Restore runs the same query as request; restored items come from the owned
		// non-consumables found in inventoryFinishedListener.
		_request();
    }
    
    final private IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        /** Called when IAB setup is done. */
        public void onIabSetupFinished(IabResult result) {
            if (result.isFailure()) {
                Log.e(TAG, "onIabSetupFinished failed: " + result);
                // A setup failure reaches native code as a request failure, and
                // nativeOnInitialized is never sent.
                runnableDelegateOnRequestFail();
                return;
            }

            runnableDelegateOnInitialized();
        }
    };
    
    final private IabHelper.QueryInventoryFinishedListener inventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isFailure()) {
                Log.e(TAG, "onQueryInventoryFinished failed: " + result);
                // On failure no products and no nativeOnRequestFinish are sent.
                runnableDelegateOnRequestFail();
                return;
            }

            // Receive products
            runnableDelegateOnProduct(inv);
            
            // Consume owned consumable products, restore the others
            for(String sku : inv.getAllOwnedSkus()) {
            	if (isConsumable(sku)) {
                    // An owned consumable is reported when its consume finishes, through
                    // consumeFinishedListener, as a purchase success; that listener also calls
                    // runnableTransactionEnd, even though no transaction was opened for it.
                    runnableConsumeAsync(inv.getPurchase(sku));
            	} else {
                    runnableDelegateOnRestoreSucceed(inv.getPurchase(sku).getOrderId(), sku);
            	}
            }
            	
        }
    };
    
    final private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (result.isFailure()) {
            	// Purchase cancelled by the user
            	if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
            		// A cancel clears the flag directly and sends no failure callback to native
            		// code.
            		mPurchaseRun = false;
            	} else {
            		// The failure delegate clears mPurchaseRun on the GL thread.
            		runnableDelegateOnPurchaseFail();
            	}
            }
            else if (isConsumable(info.getSku())) {
                //Purchase!  Start consume. The consume listener closes the transaction.
                runnableConsumeAsync(info);
                return;
            } else {
            	runnableDelegateOnPurchaseSucceed(info.getOrderId(), info.getSku());
            }
        	// Runs on every outcome but a started consume, including cancel, to close the
        	// transaction opened in _purchase.
        	runnableTransactionEnd();
        }
    };

    final private IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isFailure()) {
                // A failed consume is reported as a purchase failure, which clears the purchase
                // flag, and closes the transaction.
                runnableDelegateOnPurchaseFail();
                runnableTransactionEnd();
                return;
            } else {
        		// The consumed purchase's order id and product id go to native code as a purchase
        		// success.
        		runnableDelegateOnPurchaseSucceed(purchase.getOrderId(), purchase.getSku());
        		runnableTransactionEnd();
            }
        }
    };
}
