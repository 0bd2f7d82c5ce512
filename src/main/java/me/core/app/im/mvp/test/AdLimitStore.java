package me.core.app.im.mvp.test;

import com.google.gson.Gson;

import me.core.app.im.entity.AppWallOfferConfig;

/**
 * The offer wall install-limit table used while its QA test is on: rows of {ad type, count,
 * limit}, kept as JSON; until a tester saves one, the app's default table.
 */
public class AdLimitStore {
    private static final String KEY = "key_test_ad_limit";

    public static int[][] loadAdLimit() {
        String json = new MockDataStore().getMockData(KEY);
        if (json != null) {
            try {
                int[][] table = new Gson().fromJson(json, int[][].class);
                if (table != null) {
                    return table;
                }
            } catch (Exception ignored) {
                // an unreadable table falls back to the default
            }
        }
        return new AppWallOfferConfig().adLimit;
    }

    public static void saveAdLimit(int[][] table) {
        new MockDataStore().putMockData(KEY, new Gson().toJson(table));
    }
}
