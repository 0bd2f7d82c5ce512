/*
 * A Gson type token for HashMap<String, Object> with the same members as ServerListCacheMapType.
 */
package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class ServerListCacheMapTypeCopy extends TypeToken<HashMap<String, Object>> {
    ServerListCacheManager serverListCacheManager;

    public ServerListCacheMapTypeCopy(ServerListCacheManager serverListCacheManager) {
    }
}
