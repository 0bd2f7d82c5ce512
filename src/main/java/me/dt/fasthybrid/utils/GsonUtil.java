package me.dt.fasthybrid.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static Object parseJsonStrToBean(String json, Class<?> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /** The bean as a JSON tree; its toString() is the JSON text. */
    public static JsonElement parseBeanToGson(Object bean) {
        return GSON.toJsonTree(bean);
    }
}
