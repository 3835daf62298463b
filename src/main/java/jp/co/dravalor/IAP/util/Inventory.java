/*
 * Holds two sku-keyed maps that IabHelper.queryInventoryAsync fills through the package-private
 * add methods; a later entry with the same sku replaces the earlier one. LinkedHashMap keeps
 * insertion order, and the list getters return copies of the keys, so callers cannot change the
 * maps through them.
 */
package jp.co.dravalor.IAP.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and the product details that one inventory query returned, keyed by sku.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<String> getAllDetailsSkus() {
        return new ArrayList<String>(mSkuMap.keySet());
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }
}
