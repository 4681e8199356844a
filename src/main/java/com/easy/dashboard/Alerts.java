/*
 * Lists the user's alerts, which are kept as OneSignal tags, and lets the user sync, add or delete
 * them. The shared alertDataArray in AppApplication is the one list in play: getTagsFromOneSignal
 * rebuilds it from the tag keys, a long press removes one entry and its tag and saves the list
 * with Paper, and AlertAdapter reads it directly. Each change is followed by notifyDataSetChanged
 * and refreshAlertLayout, which switches between the list and the empty message. onStart fetches
 * the tags on each start, the sync item fetches them again, and the add item opens the AddAlert
 * fragment.
 */
package com.easy.dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.onesignal.OneSignal;
import com.wang.avi.AVLoadingIndicatorView;

import io.paperdb.Paper;

import java.util.Iterator;

import org.json.JSONObject;

public class Alerts extends Fragment {
    private static final String TAG = Alerts.class.getSimpleName();
    private Context mContext;
    private View fragView;
    private ListView alertsList;
    private TextView noAlertsMessage;
    private LinearLayout headerView;
    private AlertAdapter adapter;
    private MenuItem syncMenuItem, addMenuItem;
    /**
     * Spinner shown while tags are fetched; it stays null until onCreateView has run.
     */
    private AVLoadingIndicatorView indicatorView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This overload keeps the application context, while the Context overload below keeps the
        // context it is given; both set the activity title when an activity is present.
        this.mContext = activity.getApplicationContext();
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.sidemenu_alerts));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.sidemenu_alerts));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.topmenu_alerts, menu);
        syncMenuItem = menu.findItem(R.id.action_sync);
        addMenuItem = menu.findItem(R.id.action_add);
    }

    /**
     * Shows the spinner, requests tags, and rebuilds alertDataArray from keys shaped as three
     * parts joined by underscores; the spinner is hidden when the tags arrive.
     */
    private void getTagsFromOneSignal() {
        // When the view has not been built yet the fetch goes ahead without a spinner.
        if (indicatorView != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicatorView.show();
                }
            });
        }

        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(final JSONObject tags) {
                // The tags may arrive on a background thread. The shared list that the list view
                // reads is rebuilt on the main thread, where the spinner is hidden as well.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Calls this method again with the same tags, so the rest of the body
                            // runs once, on the main thread.
                            tagsAvailable(tags);
                        }
                    });
                    return;
                }
                if (indicatorView != null) {
                    indicatorView.hide();
                }
                // With null tags the spinner is hidden but the list keeps its old entries.
                if (tags != null) {
                    Iterator<String> keys = tags.keys();
                    // Clearing before refilling makes the list mirror the tags, so an entry that
                    // has no matching tag drops out of it.
                    AppApplication.getInstance().alertDataArray.clear();

                    while (keys.hasNext()) {
                        String key = keys.next();

                        // A key must split into exactly three parts: rsi_eurusd_h1 becomes
                        // Alert(RSI, EURUSD, H1), while foo, a_b_c_d and a_b_ are skipped, the
                        // last because split drops the trailing empty part and leaves two.
                        String[] parts = key.split("_");
                        if (parts.length == 3) {
                            AppApplication.getInstance().alertDataArray.add(new Alert (parts[0].toUpperCase(), parts[1].toUpperCase(), parts[2].toUpperCase()));
                        }
                    }

                    // If the fragment has been detached by now, the list is rebuilt but no view is
                    // refreshed.
                    if (getActivity() == null)
                        return;

                    // The adapter and the layout must be refreshed on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            refreshAlertLayout();
                        }
                    });
                }
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add:
                // The add screen replaces this fragment in content_frame and goes on the back
                // stack under the name alert, so Back returns here and onStart fetches the tags
                // again.
                AddAlert addAlertFragment = new AddAlert();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, addAlertFragment).addToBackStack("alert").commit();
                break;
            case R.id.action_sync:
                getTagsFromOneSignal();
                break;
        }

        // Both handled items still fall through to the superclass and return its result rather
        // than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached in fragView, so a later call, such as after returning
        // from the back stack, hands back the same view, adapter and listener.
        if (fragView == null) {
            fragView = inflater.inflate(R.layout.fragment_alerts, container, false);
            alertsList = fragView.findViewById(R.id.alerts_list);
            indicatorView = fragView.findViewById(R.id.avi);

            headerView = fragView.findViewById(R.id.headers);
            noAlertsMessage = fragView.findViewById(R.id.noalerts);

            // The adapter reads the shared list itself, so it is attached once here and afterwards
            // only notified of changes.
            adapter = new AlertAdapter(mContext);
            alertsList.setAdapter(adapter);

            //Long press listener
            alertsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                // position is final so the dialog buttons, which run later, act on the row that
                // was pressed.
                public boolean onItemLongClick(AdapterView<?> parent, View clickedView, final int position, long id) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("System Alert");
                    // Without a context the dialog falls back to literal English texts; the two
                    // branches below do the same work and differ only in where their texts come
                    // from.
                    if((mContext != null)){
                        alertDialog.setMessage(mContext.getString(R.string.alert_delete_message));
                    }
                    else {
                        alertDialog.setMessage("Are you sure you want to remove this instrument from the alert list?");
                    }


                    if (mContext != null) {
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.alert_delete_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Remove stuff
                                        Alert alert = AppApplication.getInstance().alertDataArray.get(position);
                                        // The tag key is rebuilt from the stored fields:
                                        // Alert(RSI, EURUSD, H1) deletes rsi_EURUSD_h1, with the
                                        // instrument kept in the case it is stored in.
                                        OneSignal.deleteTag(alert.indicator.toLowerCase() + "_" + alert.instrument + "_" + alert.timeframe.toLowerCase());

                                        // The entry is removed by index after its tag is deleted,
                                        // then the whole list is written under alertlist so the
                                        // stored copy matches what is shown.
                                        AppApplication.getInstance().alertDataArray.remove(position);
                                        Paper.book().write("alertlist", AppApplication.getInstance().alertDataArray);
                                        adapter.notifyDataSetChanged();

                                        refreshAlertLayout();
                                    }
                                });

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(R.string.alert_delete_no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                    else {
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Remove stuff
                                        Alert alert = AppApplication.getInstance().alertDataArray.get(position);
                                        OneSignal.deleteTag(alert.indicator.toLowerCase() + "_" + alert.instrument + "_" + alert.timeframe.toLowerCase());

                                        AppApplication.getInstance().alertDataArray.remove(position);
                                        Paper.book().write("alertlist", AppApplication.getInstance().alertDataArray);
                                        adapter.notifyDataSetChanged();

                                        refreshAlertLayout();
                                    }
                                });

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }

                    alertDialog.show();

                    return true;
                }
            });

        }
        return fragView;
    }

    private void refreshAlertLayout() {
        // An empty list shows only the message; any entry hides the message and shows the column
        // headers and the list.
        if (AppApplication.getInstance().alertDataArray.size() == 0) {
            noAlertsMessage.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
            alertsList.setVisibility(View.GONE);
        }
        else {
            noAlertsMessage.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
            alertsList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logs one View Alerts event to Answers on each start.
        Answers.getInstance().logCustom(new CustomEvent("View Alerts"));


        //Retrieve list from OneSignal
        getTagsFromOneSignal();
        // Shows the list as it stands now; it is refreshed again when the tags arrive.
        refreshAlertLayout();
    }

}
