// Stand-in for OneSignal (see OneSignal): the device's id, made once for the process.
package com.onesignal;

import java.util.UUID;

public class OSSubscriptionState {

    private final String userId = UUID.randomUUID().toString();

    public String getUserId() {
        return userId;
    }
}
