/*
 * Offers monthly and yearly premium subscriptions for one strategy chosen through the fragment
 * arguments. onCreateView reads the strategy id and looks the strategy up in
 * AppApplication.strategyDB to get its two product ids and its name for the title. It then wires
 * the buttons and fetches store listings, so updateButtonLabels can show prices. onClick checks
 * billing, then either switches an active subscription on the other term to the clicked one or
 * starts a new purchase.
 */
package com.easy.dashboard;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionStrategy extends Fragment implements View.OnClickListener {
    private final static String TAG = SubscriptionStrategy.class.getSimpleName();
    private Context mContext;
    private View fragView;

    private TextView label_title;

    // Buttons
    private Button btn_premium_monthly;
    private Button btn_premium_yearly;

    // Known product ID for premium level.
    private String productID_premium_monthly = "";
    /**
     * The empty ids and the plain "Premium" title stay in place when no strategy id is passed;
     * onCreateView overwrites them otherwise.
     */
    private String productID_premium_yearly = "";
    private String subscription_title = "Premium";

    // Holds a list of query sku list details gained from Google Play billing.
    private List<SkuDetails> details;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and the retained view is reused on later calls, while
        // buttons and the title are looked up again each time.
        if (fragView == null) {
            fragView = inflater.inflate(R.layout.fragment_subscription_view_strategy, container, false);
        }

        // Read strategy id from the parameter.
        String targetStrategyId = getArguments().getString("targetStrategy", "");

        // getArguments() must be set when the fragment is created, and a missing targetStrategy
        // key yields "", which skips this block; a non-empty id is expected to resolve to a
        // Strategy, since its fields are read without a check.
        if (!targetStrategyId.isEmpty()) {
            Strategy strategy = AppApplication.getInstance().strategyDB.get(targetStrategyId);

            // Set product ids.
            productID_premium_monthly = strategy.iap_monthly_id;
            productID_premium_yearly = strategy.iap_yearly_id;

            // A strategy named "Trend", for example, gives the title "Trend Premium".
            subscription_title = strategy.name + " Premium";
        }

        // Generate buttons.
        btn_premium_monthly = fragView.findViewById(R.id.subscribe_premium_monthly);
        btn_premium_yearly = fragView.findViewById(R.id.subscribe_premium_yearly);

        btn_premium_monthly.setOnClickListener(this);
        btn_premium_yearly.setOnClickListener(this);

        // Generate label.
        label_title = fragView.findViewById(R.id.title_premium);
        label_title.setText(subscription_title);

        // Query subscription details ahead.
        ArrayList<String> skuList = new ArrayList<>();
        // With no strategy id, both entries here are empty strings.
        skuList.add(productID_premium_monthly);
        skuList.add(productID_premium_yearly);

        if (AppApplication.getInstance().bp != null) {
            details = AppApplication.getInstance().bp.getSubscriptionListingDetails(skuList);
        }

        // Needs at least two entries in a non-null list; each one is matched to a button by
        // productId rather than by position.
        if (details != null) {
            updateButtonLabels(details.get(0));
            updateButtonLabels(details.get(1));
        }

        return fragView;
    }

    /**
     * Adds the billing term to the store price; an entry whose productId matches neither strategy
     * id leaves both buttons unchanged.
     */
    private void updateButtonLabels(SkuDetails details) {
        if (details.productId.equals(productID_premium_monthly)) {
            btn_premium_monthly.setText(details.priceText + " per month");
        } else if (details.productId.equals(productID_premium_yearly)) {
            btn_premium_yearly.setText(details.priceText + " per year");
        }
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    // Starts or switches a subscription for the clicked button.
    @Override
    public void onClick(View view) {
        // Billing must be initialized before either button reacts; otherwise only a toast is
        // shown.
        if (!AppApplication.getInstance().bp.isInitialized()) {
            showToast("Billing not initialized.");
            return;
        }
        switch (view.getId()) {
            case R.id.subscribe_premium_monthly:
                // An active yearly plan for this strategy is switched to monthly via
                // updateSubscription(old, new); without one, a new monthly purchase starts.
                if (AppApplication.getInstance().hasValidSubscription(productID_premium_yearly)) {
                    AppApplication.getInstance().bp.updateSubscription(getActivity(),
                            productID_premium_yearly,
                            productID_premium_monthly);
                } else {
                    AppApplication.getInstance().bp.subscribe(getActivity(), productID_premium_monthly);
                }
                break;
            case R.id.subscribe_premium_yearly:
                // Same rule in reverse: an active monthly plan is moved to yearly, otherwise
                // yearly is bought.
                if (AppApplication.getInstance().hasValidSubscription(productID_premium_monthly)) {
                    AppApplication.getInstance().bp.updateSubscription(getActivity(),
                            productID_premium_monthly,
                            productID_premium_yearly);
                } else {
                    AppApplication.getInstance().bp.subscribe(getActivity(), productID_premium_yearly);
                }
                break;
        }
    }
}
