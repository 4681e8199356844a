// Stand-in for OneSignal (its server, whose address is fixed inside the SDK, can't be had here):
// a tag store for this process in place of the tags that the server keeps per device, and the
// handler the app registers for opened notifications. No push arrives here: notificationOpened
// stands in for the device's part, the user opening a notification that carries the given data.
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;

public class OneSignal {

    private static final JSONObject tags = new JSONObject();
    private static final OSPermissionSubscriptionState state = new OSPermissionSubscriptionState();
    private static NotificationOpenedHandler openedHandler;

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {

        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * The device's part: the user opens a notification with this data, which reaches the handler
     * registered by init(), if any.
     */
    public static void notificationOpened(JSONObject additionalData) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification.payload.additionalData = additionalData;
        if (openedHandler != null) {
            openedHandler.notificationOpened(result);
        }
    }

    public static void sendTags(JSONObject keyValues) {
        synchronized (tags) {
            Iterator<String> keys = keyValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    tags.put(key, keyValues.get(key));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void deleteTag(String key) {
        synchronized (tags) {
            tags.remove(key);
        }
    }

    public static void deleteTags(Collection<String> keys) {
        synchronized (tags) {
            for (String key : keys) {
                tags.remove(key);
            }
        }
    }

    /**
     * Hands the handler a copy of the tags now held.
     */
    public static void getTags(GetTagsHandler handler) {
        JSONObject copy;
        synchronized (tags) {
            try {
                copy = new JSONObject(tags.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        handler.tagsAvailable(copy);
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return state;
    }
}
