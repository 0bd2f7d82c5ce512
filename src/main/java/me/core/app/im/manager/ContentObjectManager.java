/*
 * Matches content-object creation requests to their callbacks through a random int cookie.
 * createContentObject stores the callback under a new cookie and passes the cookie to TpClient.
 * Later, onContentObjectCreated looks the cookie up, invokes the callback once and drops it;
 * removeCallback lets a caller withdraw before a reply comes. The pending map is shared singleton
 * state with no locking.
 */
package me.core.app.im.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

public class ContentObjectManager {
    public HashMap<Integer, ContentObjectCallback> pendingCallbacks;

    /**
     * Any int can come back, including negatives. A repeated cookie replaces the earlier pending
     * callback, because HashMap.put overwrites the key.
     */
    public static int generateCookie() {
        Random random = new Random();
        return random.nextInt();
    }

    public ContentObjectManager() {
        pendingCallbacks = new HashMap<Integer, ContentObjectCallback>();
    }

    public static ContentObjectManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void createContentObject(ContentObjectCallback callback) {
        int cookie = generateCookie();
        TZLog.d("ContentObjectManager", String.format("create content object cookie(%d)", cookie));
        // The callback is registered before the request is sent, so the cookie is already in the
        // map when a reply is looked up.
        pendingCallbacks.put(cookie,  callback);
        TpClient.getInstance().createContentContentObject(cookie, 0, 3);
    }

    public void onContentObjectCreated(long cookie, long objectId) {
        TZLog.i("ContentObjectManager", String.format("onContentObjectCreate cookie(%d) objectId(%d)", cookie, objectId));
        // The long cookie is narrowed back to int to match the map key. Replies with unknown or
        // already-handled cookies are ignored.
        ContentObjectCallback callback = pendingCallbacks.get((int)cookie);
        if (callback != null) {
            callback.onObjectCreated(objectId);
            pendingCallbacks.remove((int)cookie);
        }
    }

    public void removeCallback(ContentObjectCallback callback) {
        Object objectId = null;
        for(Map.Entry<Integer, ContentObjectCallback> entry : pendingCallbacks.entrySet()) {
            // Compares by identity and stops at the first match, so a callback registered under
            // two cookies stays pending under the other one.
            if (entry.getValue() == callback) {
                objectId = entry.getKey();
                break;
            }
        }

        if (objectId != null) {
            pendingCallbacks.remove(objectId);
        }
    }

    /**
     * The holder class creates INSTANCE only when getInstance first touches it.
     */
    public static abstract class InstanceHolder {
        public static final ContentObjectManager INSTANCE = new ContentObjectManager();
    }
}
