// Stand-in for OneSignal (see OneSignal): a notification the user opened.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload = new OSNotificationPayload();
}
