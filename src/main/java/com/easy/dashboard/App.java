/*
 * Loads the list of apps described in a bundled asset file. getAppsFromFile reads the file as text
 * through loadJsonFromAsset and expects a root object with an apps array. It builds one App per
 * element from the element's name, desc, image and package fields, the last stored in packageName.
 */
package com.easy.dashboard;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App {
    String name;
    String desc;
    String image;
    String packageName;

    public App() {

    }

    public static ArrayList<App> getAppsFromFile(String filePath, Context context) {

        final ArrayList<App> appsList = new ArrayList<>();

        // On a JSONException the apps parsed before the bad element are still returned, so the
        // result may be partial or empty.
        try {
            String jsonLocation = loadJsonFromAsset(filePath, context);
            JSONObject jsonRoot = new JSONObject(jsonLocation);
            JSONArray apps = jsonRoot.getJSONArray("apps");

            for (int i = 0; i < apps.length(); i++){
                App newApp = new App();
                newApp.name = apps.getJSONObject(i).getString("name");
                newApp.desc = apps.getJSONObject(i).getString("desc");
                newApp.image = apps.getJSONObject(i).getString("image");
                newApp.packageName = apps.getJSONObject(i).getString("package");

                appsList.add(newApp);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appsList;
    }



    private static String loadJsonFromAsset(String filePath, Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(filePath);
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8; an IOException makes the method return null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

}
