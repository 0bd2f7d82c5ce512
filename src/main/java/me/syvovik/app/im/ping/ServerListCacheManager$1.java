package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Subclassing TypeToken keeps HashMap<String, Object> available to Gson at runtime.
 */
class ServerListCacheManager$1 extends TypeToken<HashMap<String, Object>> {
    ServerListCacheManager this$0;

    public ServerListCacheManager$1(ServerListCacheManager serverListCacheManager) {
    }
}
