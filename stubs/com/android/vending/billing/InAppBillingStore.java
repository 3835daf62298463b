/*
 * Stand-in for Google Play's in-app billing service, which is not rebuilt here: an in-memory store
 * behind IInAppBillingService. It answers unpaid: it lists no product and owns nothing until a
 * test's own call lists a product (addProduct) or records a paid purchase (pay). Nothing else pays.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingStore extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Listed products: sku to details JSON. */
    private final Map<String, String> products = new LinkedHashMap<String, String>();
    /** Developer payloads of the buy intents handed out, by sku. */
    private final Map<String, String> payloads = new HashMap<String, String>();
    /** Owned products: sku to purchase data JSON. */
    private final Map<String, String> owned = new LinkedHashMap<String, String>();
    /** Purchase tokens of the owned products, to their sku. */
    private final Map<String, String> tokens = new HashMap<String, String>();
    private int orders = 0;

    public InAppBillingStore(Context context) {
        this.context = context;
    }

    /** Lists a product in the store. */
    public void addProduct(String sku, String title, String description, String price) throws JSONException {
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("description", description).put("price", price).toString());
    }

    /**
     * Records a paid purchase of sku and returns the data the purchase screen answers with.
     */
    public Intent pay(String sku) throws JSONException {
        orders++;
        String token = "token." + orders;
        String purchaseData = new JSONObject().put("orderId", "order." + orders).put("productId", sku)
                .put("developerPayload", payloads.containsKey(sku) ? payloads.get(sku) : "")
                .put("purchaseToken", token).toString();
        owned.put(sku, purchaseData);
        tokens.put(token, sku);
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", purchaseData);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            return response(RESULT_DEVELOPER_ERROR);
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!products.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return response(RESULT_ITEM_ALREADY_OWNED);
        }
        payloads.put(sku, developerPayload);
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle bundle = response(RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String sku = tokens.remove(purchaseToken);
        if (sku == null) {
            return RESULT_ITEM_NOT_OWNED;
        }
        owned.remove(sku);
        return RESULT_OK;
    }
}
