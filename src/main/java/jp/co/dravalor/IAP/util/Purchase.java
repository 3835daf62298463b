/*
 * Parses one purchase data JSON string in the constructor. productId and purchaseToken are
 * required, and a missing one throws JSONException, while a missing orderId becomes an empty
 * string through optString.
 */
package jp.co.dravalor.IAP.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service describes it in its purchase data JSON.
 */
public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mToken;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mOrderId = o.optString("orderId");
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
