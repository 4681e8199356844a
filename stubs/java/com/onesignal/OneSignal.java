// Stand-in for OneSignal (its server, whose address is fixed inside the SDK, can't be had here):
// a tag store for this process in place of the tags that the server keeps per device.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;

public class OneSignal {

    private static final JSONObject tags = new JSONObject();
    private static final OSPermissionSubscriptionState state = new OSPermissionSubscriptionState();

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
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
