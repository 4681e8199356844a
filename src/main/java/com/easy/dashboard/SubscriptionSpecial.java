/*
 * Shows a yearly full-access offer at a special price next to the struck-through regular yearly
 * price, with a dismiss button. The constructor copies both yearly product ids from
 * AppApplication, and onAttach stores the activity as mContext for toasts. onCreateView inflates
 * the layout once, wires the two buttons and fetches store listings for the regular and special
 * ids. updateButtonLabels puts the regular price on the struck-through label and the special price
 * on the buy button. onClick either pops the back stack or moves an existing full-access
 * subscription to the special yearly product, falling back to a new purchase.
 */
package com.easy.dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Paint;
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

public class SubscriptionSpecial extends Fragment implements View.OnClickListener {
    private final static String TAG = SubscriptionSpecial.class.getSimpleName();
    private Context mContext;
    private View fragView;

    private TextView label_original_price;

    // Buttons
    private Button btn_fullaccess_yearly;
    private Button btn_close;

    // Known product ID for full-access level.
    private String productID_fullaccess_yearly;
    private String productID_fullaccess_yearly_special;

    // Holds a list of query sku list details gained from Google Play billing.
    private List<SkuDetails> details;

    /**
     * Product ids are read from the AppApplication singleton when the fragment is constructed, not
     * each time it is shown.
     */
    public SubscriptionSpecial() {
        super();

        // Set product id.
        productID_fullaccess_yearly = AppApplication.getInstance().productID_fullaccess_yearly;
        productID_fullaccess_yearly_special = AppApplication.getInstance().productID_fullaccess_yearly_special;
    }

    /**
     * Keeps the attaching activity as mContext; showToast depends on it, so toasts need the
     * fragment to have been attached first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (fragView == null) {
            fragView = inflater.inflate(R.layout.fragment_subscription_special, container, false);
        }

        label_original_price = fragView.findViewById(R.id.label_original_price);
        // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the label's existing paint flags and only adds the
        // strike-through.
        label_original_price.setPaintFlags(label_original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        btn_fullaccess_yearly = fragView.findViewById(R.id.subscribe_fullaccess_yearly);

        btn_close = fragView.findViewById(R.id.button_dismiss);

        btn_fullaccess_yearly.setOnClickListener(this);
        btn_close.setOnClickListener(this);


        // Query subscription details ahead.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(productID_fullaccess_yearly);
        skuList.add(productID_fullaccess_yearly_special);

        // Without a billing processor, details stays null and both price texts keep their layout
        // defaults.
        if (AppApplication.getInstance().bp != null) {
            details = AppApplication.getInstance().bp.getSubscriptionListingDetails(skuList);
        }

        // Needs at least two entries in a non-null list; entries are matched by productId, so it
        // does not matter which index holds the special price.
        if (details != null) {
            updateButtonLabels(details.get(0));
            updateButtonLabels(details.get(1));
        }

        return fragView;
    }

    private void updateButtonLabels(SkuDetails details) {
        // The regular yearly price goes to the struck-through label and the special price goes on
        // the purchase button, e.g. "$49.99 per year" crossed out beside "$29.99 per year".
        if (details.productId.equals(productID_fullaccess_yearly)) {
            label_original_price.setText(details.priceText + " per year");
        } else if (details.productId.equals(productID_fullaccess_yearly_special)) {
            btn_fullaccess_yearly.setText(details.priceText + " per year");
        }
    }

    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    // Dismisses the offer or starts or switches to the special yearly subscription.
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Dismiss is handled before any billing check, so the offer can be closed even while
            // billing is not initialized.
            case R.id.button_dismiss:
                getActivity().getFragmentManager().popBackStack();
                break;
            case R.id.subscribe_fullaccess_yearly:
                if (!AppApplication.getInstance().bp.isInitialized()) {
                    showToast("Billing not initialized.");
                    return;
                }

                // Monthly full access is checked first, then regular yearly, and the first valid
                // one is replaced by the special yearly product; a user holding both gets the
                // monthly one switched.
                if (AppApplication.getInstance().hasValidSubscription(AppApplication.getInstance().productID_fullaccess_monthly)) {
                    AppApplication.getInstance().bp.updateSubscription(getActivity(),
                            AppApplication.getInstance().productID_fullaccess_monthly,
                            AppApplication.getInstance().productID_fullaccess_yearly_special);
                } else if (AppApplication.getInstance().hasValidSubscription(AppApplication.getInstance().productID_fullaccess_yearly)) {
                    AppApplication.getInstance().bp.updateSubscription(getActivity(),
                            AppApplication.getInstance().productID_fullaccess_yearly,
                            AppApplication.getInstance().productID_fullaccess_yearly_special);
                } else {
                    AppApplication.getInstance().bp.subscribe(getActivity(), AppApplication.getInstance().productID_fullaccess_yearly_special);
                }
                break;
        }
    }
}
