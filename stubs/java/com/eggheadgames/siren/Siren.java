// Stand-in for the Siren library (not served here). checkVersion reads the JSON at the given url in
// the background; when its "minVersionName" is higher than the installed versionName, a dialog
// asks the user to update. Any failure leaves the user alone.
package com.eggheadgames.siren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class Siren {

    private final Context context;

    private Siren(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Siren getInstance(Context context) {
        return new Siren(context);
    }

    /**
     * In this stub the check type is ignored and every call fetches and compares at once; in the
     * Siren library the type sets how often a check may run.
     */
    public void checkVersion(final Activity activity, SirenVersionCheckType type, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    String minimum = new JSONObject(read(url)).getString("minVersionName");
                    if (compare(minimum, installed) > 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(activity);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("Siren", "Version check failed: " + e);
                }
            }
        }).start();
    }

    private void showUpdateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A new version of this app is available. Please update to continue.")
                .setPositiveButton("Update", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNegativeButton("Later", null)
                .show();
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /**
     * Compares dotted version names part by part as numbers: "1.10" is higher than "1.9".
     */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
                    i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
