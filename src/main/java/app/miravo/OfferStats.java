package app.miravo;

import android.content.SharedPreferences;

import me.core.app.im.util.SPUtils;

/** When the last offer was completed and how many have been, kept across restarts. */
public class OfferStats {
    private static final OfferStats INSTANCE = new OfferStats();
    private final SharedPreferences prefs = SPUtils.getSharedPreferences("OfferStats");

    public static OfferStats getInstance() {
        return INSTANCE;
    }

    public long getLastOfferTime() {
        return prefs.getLong("lastOfferTime", 0L);
    }

    public void setLastOfferTime(long time) {
        prefs.edit().putLong("lastOfferTime", time).apply();
    }

    public void increaseCount() {
        prefs.edit().putInt("count", prefs.getInt("count", 0) + 1).apply();
    }
}
