// Stand-in for Firebase (its server and the values its Gradle plugin writes can't be had here):
// it only keeps the application's context for FirebaseRemoteConfig.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static Context context;

    public static void initializeApp(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
