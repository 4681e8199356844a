/*
 * Subclasses the billing library's processor so tests fix its answers without any store.
 * isSubscribed checks the ids given at construction, and readiness and transaction validity both
 * follow the ready flag. Purchase calls only log to calls and return true, and listing details are
 * built from prices.
 */
package com.easy.dashboard;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test code only: billing that answers paid for the given product ids, held by AppApplication.bp
 * before MainActivity starts. Once ready, it records what it is asked to buy and trusts
 * transactions. It lists the products given a price, if any.
 */
class PaidBilling extends BillingProcessor {

    /**
     * Each entry reads "subscribe id" or "update old to new", in call order.
     */
    final List<String> calls = new ArrayList<>();
    final Map<String, String> prices = new HashMap<>();
    /**
     * False until a test sets it, so isInitialized and isValidTransactionDetails answer false by
     * default.
     */
    boolean ready;
    private final List<String> paid;

    PaidBilling(String... productIds) {
        super(AppApplication.getInstance(), AppApplication.getInstance().licenseKey, null);
        paid = Arrays.asList(productIds);
    }

    @Override
    public boolean isSubscribed(String productId) {
        return paid.contains(productId);
    }

    @Override
    public boolean isInitialized() {
        return ready;
    }

    @Override
    public boolean isValidTransactionDetails(TransactionDetails details) {
        return ready;
    }

    @Override
    public boolean subscribe(Activity activity, String productId) {
        calls.add("subscribe " + productId);
        return true;
    }

    @Override
    public boolean updateSubscription(Activity activity, String oldProductId, String productId) {
        calls.add("update " + oldProductId + " to " + productId);
        return true;
    }

    @Override
    public List<SkuDetails> getSubscriptionListingDetails(ArrayList<String> productIds) {
        // With no prices set this returns null, not an empty list.
        if (prices.isEmpty()) {
            return null;
        }
        List<SkuDetails> listed = new ArrayList<>();
        try {
            for (String id : productIds) {
                // An id missing from prices gets no price key, since JSONObject.put with a null
                // value removes the name.
                listed.add(new SkuDetails(new JSONObject().put("productId", id).put("price", prices.get(id))));
            }
        } catch (JSONException e) {
            // Wrapped unchecked so the override keeps the parent's signature.
            throw new IllegalStateException(e);
        }
        return listed;
    }
}
