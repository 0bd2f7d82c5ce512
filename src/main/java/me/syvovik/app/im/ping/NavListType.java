/*
 * A Gson TypeToken for ArrayList<Object>; subclassing it lets Gson read the generic type at
 * runtime.
 */
package me.syvovik.app.im.ping;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class NavListType extends TypeToken<ArrayList<Object>> {
    NavListManager navListManager;

    public NavListType(NavListManager navListManager) {
    }
}
