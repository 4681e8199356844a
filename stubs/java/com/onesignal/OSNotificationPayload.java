// Stand-in for OneSignal (see OneSignal): what a notification carries; only its data is kept.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject additionalData;
}
