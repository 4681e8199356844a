// Stand-in for OneSignal (see OneSignal): what the opened-notification handler is given.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification = new OSNotification();
}
