/*
 * Activity that downloads the announcement feed once, when it is created, and shows it as a
 * tappable list. onCreate sets up the toolbar, logs a view event and requests URL_ANNOUNCEMENT.
 * The JSON array in the response becomes a list of Announcement items, which is handed to an
 * AnnouncementAdapter and attached to the list view, and a tap opens the item's link through an
 * ACTION_VIEW intent. When the request fails, only the status code is printed and the list stays
 * empty.
 */
package com.easy.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

public class AnnouncementListing extends AppCompatActivity {
    private static final String TAG = AnnouncementListing.class.getSimpleName();
    private ListView newsListView;
    private AnnouncementAdapter adapter;
    private AsyncHttpClient client;
    /**
     * Read from AppApplication when the activity instance is constructed.
     */
    private String url = AppApplication.getInstance().URL_ANNOUNCEMENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_listing);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        Answers.getInstance().logCustom(new CustomEvent("View Announcements"));

        newsListView = findViewById(R.id.annonucement_list);
        // The adapter is built at once but attached only when data arrives, so the list shows
        // nothing until then.
        adapter = new AnnouncementAdapter(getApplicationContext());

        client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // AsyncHttpClient delivers these callbacks later, and the JSONArray overload of onSuccess
        // is the one used when the feed's top level is an array.
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.d(TAG, "onStart() Fetch Data Success");


                final ArrayList<Announcement> newsList = new ArrayList<>();
                // A malformed item is skipped, and the items before and after it are kept.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject announcement = response.getJSONObject(i);

                        // Each item needs a numeric date in seconds plus desc and url strings;
                        // getLong also accepts a date sent as a numeric string.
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
                        // newsList is the same list the adapter was given, so position picks the
                        // tapped item's link.
                        String newsURL = newsList.get(position).headline_url;
                        Intent webIntent = new Intent(Intent.ACTION_VIEW);
                        // An http link normally opens in a browser.
                        webIntent.setData(Uri.parse(newsURL));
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
    }
}
