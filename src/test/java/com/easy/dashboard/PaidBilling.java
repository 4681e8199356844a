package com.easy.dashboard;

import com.anjlab.android.iab.v3.BillingProcessor;

import java.util.Arrays;
import java.util.List;

/**
 * Test code only: billing that answers paid for the given product ids, held by AppApplication.bp
 * before MainActivity starts.
 */
class PaidBilling extends BillingProcessor {

    private final List<String> paid;

    PaidBilling(String... productIds) {
        super(AppApplication.getInstance(), "", null);
        paid = Arrays.asList(productIds);
    }

    @Override
    public boolean isSubscribed(String productId) {
        return paid.contains(productId);
    }
}
