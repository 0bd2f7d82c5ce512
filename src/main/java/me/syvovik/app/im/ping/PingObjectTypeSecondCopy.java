/*
 * A Gson Object type token that matches PingObjectType member for member.
 */
package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

class PingObjectTypeSecondCopy extends TypeToken<Object> {
    PingManager pingManager;

    public PingObjectTypeSecondCopy(PingManager pingManager) {
    }
}
