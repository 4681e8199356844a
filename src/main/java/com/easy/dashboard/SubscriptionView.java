/*
 * Offers subscriptions for one indicator, chosen through the fragment arguments, alongside the
 * app-wide full-access plans, each with a monthly and a yearly term. onCreateView reads the
 * indicator id, takes that indicator's product ids and name from AppApplication.indicatorDB, and
 * picks a description text. It then wires four buttons to onClick and fetches store listings for
 * all four product ids. updateButtonLabels matches each listing to its button by product id and
 * writes the price with its term. onClick checks that billing is initialized, then for the clicked
 * plan either switches an active subscription on the other term of the same tier or starts a new
 * purchase.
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

public class SubscriptionView extends Fragment implements View.OnClickListener {
    private final static String TAG = SubscriptionView.class.getSimpleName();
    private Context mContext;
    private View fragView;

    private TextView label_title;
    private TextView label_desc;

    // Buttons
    private Button btn_premium_monthly;
    private Button btn_premium_yearly;
    private Button btn_fullaccess_monthly;
    private Button btn_fullaccess_yearly;

    // Known product ID for premium level.
    private String productID_premium_monthly = "";
    /**
     * The per-indicator ids stay empty and the title stays "Premium" unless a targetIndicator
     * argument is given; the full-access ids are not held here but read from AppApplication each
     * time they are needed.
     */
    private String productID_premium_yearly = "";
    private String subscription_title = "Premium";

    // Holds a list of query sku list details gained from Google Play billing.
    private List<SkuDetails> details;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and the retained view is reused on later calls.
        if (fragView == null) {
            fragView = inflater.inflate(R.layout.fragment_subscription_view, container, false);
        }

        // label_desc is looked up before the argument is read because the description branch below
        // writes to it.
        label_desc = fragView.findViewById(R.id.desc_premium);

        // Read indicator id from the parameter.
        String targetIndicatorId = getArguments().getString("targetIndicator", "");

        // A missing or empty targetIndicator skips this block, leaving empty ids, the default
        // title and the layout's own description; a non-empty id must resolve to an Indicator,
        // whose fields are read without a check.
        if (!targetIndicatorId.isEmpty()) {
            Indicator indicator = AppApplication.getInstance().indicatorDB.get(targetIndicatorId);

            // Set product ids.
            productID_premium_monthly = indicator.iap_monthly_id;
            productID_premium_yearly = indicator.iap_yearly_id;

            // The string resource supplies the suffix when mContext is set; otherwise the literal
            // "Premium" is used, e.g. an indicator named "RSI" gives "RSI Premium".
            if (mContext != null)
                subscription_title = indicator.name + " " + mContext.getString(R.string.subscription_indicator_title);
            else
                subscription_title = indicator.name + " Premium";

            // The ids "atr" and "adx" match in any letter case, e.g. "ATR", and get the second
            // description, whose fallback text leaves out the custom-alert sentence that the other
            // indicators' text includes.
            if (targetIndicatorId.equalsIgnoreCase("atr") || targetIndicatorId.equalsIgnoreCase("adx")) {
                if (mContext != null)
                    label_desc.setText(mContext.getString(R.string.subscription_indicator_description2));
                else
                    label_desc.setText("Access to this indicator in the watchlist. View M5 timeframe in the library listing. Access to popular commodities, indices and cryptocurrencies.");
            } else {
                if (mContext != null)
                    label_desc.setText(mContext.getString(R.string.subscription_indicator_description));
                else
                    label_desc.setText("Access to this indicator in the watchlist. Create custom alert based on instrument and timeframe for this indicator. View M5 timeframe in the library listing. Access to popular commodities, indices and cryptocurrencies.");
            }
        }

        // Generate buttons.
        btn_premium_monthly = fragView.findViewById(R.id.subscribe_premium_monthly);
        btn_premium_yearly = fragView.findViewById(R.id.subscribe_premium_yearly);
        btn_fullaccess_monthly = fragView.findViewById(R.id.subscribe_fullaccess_monthly);
        btn_fullaccess_yearly = fragView.findViewById(R.id.subscribe_fullaccess_yearly);

        // All four buttons share this fragment as their listener; onClick tells them apart by view
        // id.
        btn_premium_monthly.setOnClickListener(this);
        btn_premium_yearly.setOnClickListener(this);
        btn_fullaccess_monthly.setOnClickListener(this);
        btn_fullaccess_yearly.setOnClickListener(this);

        // Generate label.
        label_title = fragView.findViewById(R.id.title_premium);
        label_title.setText(subscription_title);

        // Query subscription details ahead.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(productID_premium_monthly);
        skuList.add(productID_premium_yearly);
        // The full-access ids are the same for every indicator and come from the AppApplication
        // singleton.
        skuList.add(AppApplication.getInstance().productID_fullaccess_monthly);
        skuList.add(AppApplication.getInstance().productID_fullaccess_yearly);

        if (AppApplication.getInstance().bp != null) {
            details = AppApplication.getInstance().bp.getSubscriptionListingDetails(skuList);
        }

        // Reads exactly four entries, so a non-null list must hold at least four;
        // updateButtonLabels routes each entry by productId, so the store's ordering does not
        // matter.
        if (details != null) {
            updateButtonLabels(details.get(0));
            updateButtonLabels(details.get(1));
            updateButtonLabels(details.get(2));
            updateButtonLabels(details.get(3));
        }

        return fragView;
    }

    /**
     * Checks the ids in the order premium monthly, premium yearly, full-access monthly,
     * full-access yearly, and updates only the first match; e.g. a full-access monthly entry with
     * priceText "$9.99" sets that button to "$9.99 per month".
     */
    private void updateButtonLabels(SkuDetails details) {
        if (details.productId.equals(productID_premium_monthly)) {
            btn_premium_monthly.setText(details.priceText + " per month");
        } else if (details.productId.equals(productID_premium_yearly)) {
            btn_premium_yearly.setText(details.priceText + " per year");
        } else if (details.productId.equals(AppApplication.getInstance().productID_fullaccess_monthly)) {
            btn_fullaccess_monthly.setText(details.priceText + " per month");
        } else if (details.productId.equals(AppApplication.getInstance().productID_fullaccess_yearly)) {
            btn_fullaccess_yearly.setText(details.priceText + " per year");
        }
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    // Starts or switches a subscription for the clicked button.
    @Override
    public void onClick(View view) {
        // One initialization check guards all four plans; when it fails, the click only shows a
        // toast.
        if (!AppApplication.getInstance().bp.isInitialized()) {
            showToast("Billing not initialized.");
            return;
        }
        switch (view.getId()) {
            case R.id.subscribe_premium_monthly:
                // Each case checks the other term of the same tier: here an active premium yearly
                // plan is switched to monthly with updateSubscription(activity, old, new),
                // otherwise a new monthly purchase starts.
                if (AppApplication.getInstance().hasValidSubscription(productID_premium_yearly)) {
                    AppApplication.getInstance().bp.updateSubscription(getActivity(),
                            productID_premium_yearly,
                            productID_premium_monthly);
                } else {
                    AppApplication.getInstance().bp.subscribe(getActivity(), productID_premium_monthly);
                }
                break;
            case R.id.subscribe_premium_yearly:
                // A premium monthly plan that is held is switched to yearly; otherwise yearly is
                // bought.
                if (AppApplication.getInstance().hasValidSubscription(productID_premium_monthly)) {
                    AppApplication.getInstance().bp.updateSubscription(getActivity(),
                            productID_premium_monthly,
                            productID_premium_yearly);
                } else {
                    AppApplication.getInstance().bp.subscribe(getActivity(), productID_premium_yearly);
                }
                break;
            case R.id.subscribe_fullaccess_monthly:
                // Full access follows the same rule with the shared ids: an active full-access
                // yearly plan is switched to monthly, otherwise monthly is bought; the indicator's
                // premium plans are not considered here.
                if (AppApplication.getInstance().hasValidSubscription(AppApplication.getInstance().productID_fullaccess_yearly)) {
                    AppApplication.getInstance().bp.updateSubscription(getActivity(),
                            AppApplication.getInstance().productID_fullaccess_yearly,
                            AppApplication.getInstance().productID_fullaccess_monthly);
                } else {
                    AppApplication.getInstance().bp.subscribe(getActivity(), AppApplication.getInstance().productID_fullaccess_monthly);
                }
                break;
            case R.id.subscribe_fullaccess_yearly:
                // An active full-access monthly plan is moved to yearly; otherwise a new yearly
                // purchase starts.
                if (AppApplication.getInstance().hasValidSubscription(AppApplication.getInstance().productID_fullaccess_monthly)) {
                    AppApplication.getInstance().bp.updateSubscription(getActivity(),
                            AppApplication.getInstance().productID_fullaccess_monthly,
                            AppApplication.getInstance().productID_fullaccess_yearly);
                } else {
                    AppApplication.getInstance().bp.subscribe(getActivity(), AppApplication.getInstance().productID_fullaccess_yearly);
                }
                break;
        }
    }
}
