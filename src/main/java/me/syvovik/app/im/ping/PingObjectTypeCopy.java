/*
 * A Gson Object type token with the same shape as PingObjectType.
 */
package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

class PingObjectTypeCopy extends TypeToken<Object> {
    PingManager pingManager;

    public PingObjectTypeCopy(PingManager pingManager) {
    }
}
