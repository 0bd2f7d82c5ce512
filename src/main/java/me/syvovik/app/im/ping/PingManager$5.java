package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type token for Object, referencing a PingManager instance.
 */
class PingManager$5 extends TypeToken<Object> {
    PingManager this$0;

    public PingManager$5(PingManager pingManager) {
    }
}
