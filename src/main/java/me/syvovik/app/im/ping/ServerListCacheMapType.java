/*
 * A Gson type token for HashMap<String, Object>, which lets Gson keep the map's key and value
 * types.
 */
package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class ServerListCacheMapType extends TypeToken<HashMap<String, Object>> {
    ServerListCacheManager serverListCacheManager;

    public ServerListCacheMapType(ServerListCacheManager serverListCacheManager) {
    }
}
