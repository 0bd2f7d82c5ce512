package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type token for ArrayList<Object>, kept separate from NavListType.
 */
class NavListManager$3 extends TypeToken<ArrayList<Object>> {
    NavListManager this$0;

    public NavListManager$3(NavListManager navListManager) {
    }
}
