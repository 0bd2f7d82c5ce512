package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclassing TypeToken keeps ArrayList<Object> available to Gson at runtime.
 */
class NavListManager$2 extends TypeToken<ArrayList<Object>> {
    NavListManager this$0;

    public NavListManager$2(NavListManager navListManager) {
    }
}
