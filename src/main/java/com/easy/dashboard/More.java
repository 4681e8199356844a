/*
 * Fills a list with the apps read from the apps.json asset, each row showing a name and a
 * description, and turns a tap into a store link for that row's package. One apps list feeds both
 * the adapter and the click handler, so row positions match list indexes.
 */
package com.easy.dashboard;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the apps of the shipped apps.json asset; a tap opens that app's store page.
 */
public class More extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_more, container, false);
        // Final because both anonymous classes below read it.
        final ArrayList<App> apps = App.getAppsFromFile("apps.json", getActivity());

        ListView appsList = fragView.findViewById(R.id.apps_list);
        appsList.setAdapter(new ArrayAdapter<App>(getActivity(), R.layout.list_item_app, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one and inflates a new row only
                // otherwise.
                View rowView = convertView != null ? convertView : inflater.inflate(R.layout.list_item_app, parent, false);
                ((TextView) rowView.findViewById(R.id.app_name)).setText(apps.get(position).name);
                ((TextView) rowView.findViewById(R.id.app_desc)).setText(apps.get(position).desc);
                return rowView;
            }
        });
        appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The market: scheme with details?id= asks the installed store to open the page
                // for that package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + apps.get(position).packageName)));
            }
        });
        return fragView;
    }
}
