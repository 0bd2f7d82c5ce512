/*
 * Thin Gson wrappers, each building a new Gson per call. They serialize any object to a JSON
 * string or a JsonObject and parse a string back into a given class.
 */
package me.core.app.im.mvp.modules.ad.test.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public abstract class GsonHelper {
    /**
     * Serializes to text and parses it back into a tree. getAsJsonObject throws
     * IllegalStateException when the object serializes to something other than a JSON object, such
     * as a list or a number.
     */
    public static JsonObject toJsonObject(Object object){
        Gson gson = new Gson();
        String object2json = gson.toJson(object);

        JsonParser parser=new JsonParser();
        JsonElement el=parser.parse(object2json);
        JsonObject jobj=el.getAsJsonObject();

        return jobj;
    }

    public static String toJson2(Object object){
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    public static <T> T fromJson2(String json, Class<T> classOfT){
        Gson gson = new Gson();
        return gson.fromJson(json,classOfT);
    }

}
