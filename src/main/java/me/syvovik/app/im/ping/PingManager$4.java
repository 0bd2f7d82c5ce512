package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

/**
 * Subclassing TypeToken records the Object type argument for Gson.
 */
class PingManager$4 extends TypeToken<Object> {
    PingManager this$0;

    public PingManager$4(PingManager pingManager) {
    }
}
