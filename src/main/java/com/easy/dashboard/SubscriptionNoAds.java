/*
 * Shows the remove-ads subscription offer with a monthly and a yearly button, labels each button
 * with its store price, and starts or switches a subscription on click. onCreateView inflates the
 * layout once, wires both buttons to this fragment's onClick, and asks the shared billing
 * processor on AppApplication for listing details of the two product ids. updateButtonLabels then
 * maps each returned entry to its button by product id. onClick checks that billing is
 * initialized, then either moves an active subscription on the other term to the chosen one or
 * opens a fresh purchase.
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

public class SubscriptionNoAds extends Fragment implements View.OnClickListener {
    private final static String TAG = SubscriptionNoAds.class.getSimpleName();
    private Context mContext;
    private View fragView;

    private TextView label_title;

    // Buttons
    private Button btn_premium_monthly;
    private Button btn_premium_yearly;

    // Known product ID for the remove-ads level.
    private String productID_premium_monthly = AppApplication.getInstance().productID_removeads_monthly;
    /**
     * Both ids are read from the AppApplication singleton when the fragment instance is
     * constructed and are kept for the fragment's lifetime.
     */
    private String productID_premium_yearly = AppApplication.getInstance().productID_removeads_yearly;

    // Holds a list of query sku list details gained from Google Play billing.
    private List<SkuDetails> details;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in fragView and returned again on later onCreateView calls, so
        // views are looked up anew each time but the layout is inflated only once per fragment
        // instance.
        if (fragView == null) {
            fragView = inflater.inflate(R.layout.fragment_subscription_noads, container, false);
        }

        // The literal title is the fallback; the string resource replaces it only when mContext is
        // non-null.
        String fragTitle = "No Ads Subscription";
        if (mContext != null)
            fragTitle = mContext.getString(R.string.subscription_noads_title);

        // Generate buttons.
        btn_premium_monthly = fragView.findViewById(R.id.subscribe_premium_monthly);
        btn_premium_yearly = fragView.findViewById(R.id.subscribe_premium_yearly);

        btn_premium_monthly.setOnClickListener(this);
        btn_premium_yearly.setOnClickListener(this);

        // Generate label.
        label_title = fragView.findViewById(R.id.title_premium);
        label_title.setText(fragTitle);

        // Query subscription details ahead.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(productID_premium_monthly);
        skuList.add(productID_premium_yearly);

        // Without a billing processor, details stays null, which skips the label update and leaves
        // the layout's own button texts.
        if (AppApplication.getInstance().bp != null) {
            details = AppApplication.getInstance().bp.getSubscriptionListingDetails(skuList);
        }

        // Reads exactly two entries, so a non-null list must hold at least two; each entry is
        // routed to a button by productId, so the order the store returns them in does not matter.
        if (details != null) {
            updateButtonLabels(details.get(0));
            updateButtonLabels(details.get(1));
        }

        return fragView;
    }

    /**
     * Appends the billing term to the store's formatted price, e.g. a priceText of "$2.99" for the
     * yearly id becomes "$2.99 per year"; an entry matching neither id is ignored.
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

    /**
     * Sets the host activity's title to the remove-ads menu label when the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.sidemenu_removeads));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Starts or switches a subscription for the clicked button.
    @Override
    public void onClick(View view) {
        // The initialization check runs before the switch, so neither button starts a purchase
        // flow until billing is ready; the user gets a toast instead.
        if (!AppApplication.getInstance().bp.isInitialized()) {
            showToast("Billing not initialized.");
            return;
        }
        switch (view.getId()) {
            case R.id.subscribe_premium_monthly:
                // A valid yearly subscription is switched to monthly through updateSubscription,
                // with the old id first and the new id second; otherwise a plain purchase of the
                // monthly plan starts.
                if (AppApplication.getInstance().hasValidSubscription(productID_premium_yearly)) {
                    AppApplication.getInstance().bp.updateSubscription(getActivity(),
                            productID_premium_yearly,
                            productID_premium_monthly);
                } else {
                    AppApplication.getInstance().bp.subscribe(getActivity(), productID_premium_monthly);
                }
                break;
            case R.id.subscribe_premium_yearly:
                // Mirror of the monthly case, e.g. an active monthly plan leads to
                // updateSubscription(activity, monthly id, yearly id).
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
