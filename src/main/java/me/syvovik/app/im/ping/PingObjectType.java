/*
 * A Gson type token for Object that holds a PingManager field.
 */
package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

class PingObjectType extends TypeToken<Object> {
    PingManager pingManager;

    public PingObjectType(PingManager pingManager) {
    }
}
