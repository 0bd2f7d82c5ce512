package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type token for ArrayList<Object>, kept separate from NavListType.
 */
class NavListTypeCopy extends TypeToken<ArrayList<Object>> {
    NavListManager navListManager;

    public NavListTypeCopy(NavListManager navListManager) {
    }
}
