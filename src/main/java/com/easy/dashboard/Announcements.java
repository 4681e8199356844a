/*
 * Fragment form of the announcement screen. Each time its view is created it logs a view event,
 * downloads the JSON feed from URL_ANNOUNCEMENT, and fills a fresh AnnouncementAdapter with one
 * Announcement per valid item. Tapping a row opens its link through an ACTION_VIEW intent. The
 * title and context come from onAttach, which runs before onCreateView, so the adapter is built
 * with the attached context. A failed request is only printed and leaves the list empty.
 */
package com.easy.dashboard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Announcements extends Fragment {
    private static final String TAG = Announcements.class.getSimpleName();
    private Context mContext;
    private View fragView;
    private AsyncHttpClient client;
    private ListView newsListView;
    private AnnouncementAdapter adapter;


    private String url = AppApplication.getInstance().URL_ANNOUNCEMENT;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.sidemenu_announcements));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both overloads store the context and set the title, so whichever one the platform calls
        // leaves mContext set before onCreateView needs it.
        this.mContext = activity;
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.sidemenu_announcements));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs on every view creation, so each return to this fragment logs one more event
        // and starts a new download.
        Answers.getInstance().logCustom(new CustomEvent("View Announcements"));

        // A new view is inflated on each call, and its list is filled only when the response
        // arrives.
        fragView = inflater.inflate(R.layout.fragment_announcements, container, false);
        newsListView = fragView.findViewById(R.id.announcement_list);
        adapter = new AnnouncementAdapter(mContext);

        client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // These callbacks run after onCreateView has returned, and they fill the view inflated by
        // this same call.
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.d(TAG, "onStart() Fetch Data Success");


                final ArrayList<Announcement> newsList = new ArrayList<>();
                // A malformed item is skipped, and the items before and after it are kept.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject announcement = response.getJSONObject(i);

                        // When an item is left out, positions in newsList no longer match the
                        // response indexes, but the adapter and the tap handler both use newsList,
                        // so taps stay aligned.
                        newsList.add(new Announcement(announcement.getLong("date"), announcement.getString("desc"), announcement.getString("url")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Log.d(TAG, "Size of announcements: " + newsList.size());


                adapter.setDataSource(newsList);
                newsListView.setAdapter(adapter);

                newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                        String newsURL = newsList.get(position).headline_url;
                        Intent webIntent = new Intent(Intent.ACTION_VIEW);
                        webIntent.setData(Uri.parse(newsURL));
                        // Started through the fragment, so the fragment must still be attached
                        // when the row is tapped.
                        startActivity(webIntent);
                    }
                });


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Only the status code is printed; the list keeps no adapter and the request is
                // not retried.
                System.out.println(statusCode);
            }
        });

        return fragView;
    }
}
