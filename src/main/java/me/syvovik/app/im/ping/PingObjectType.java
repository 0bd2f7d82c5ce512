package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

/**
 * Subclassing TypeToken records the Object type argument for Gson.
 */
class PingObjectType extends TypeToken<Object> {
    PingManager this$0;

    public PingObjectType(PingManager pingManager) {
    }
}
