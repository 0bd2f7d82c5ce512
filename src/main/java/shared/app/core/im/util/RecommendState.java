package shared.app.core.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.core.app.im.manager.DTApplication;

/**
 * When the offer wall last recommended an offer, and whether the easiest-offer tip was shown.
 */
public class RecommendState {

    private static SharedPreferences sp() {
        return DTApplication.getInstance().getSharedPreferences("offerwall_recommend", Context.MODE_PRIVATE);
    }

    public static boolean isEasiestOfferTipShown() {
        return sp().getBoolean("easiest_offer_tip_shown", false);
    }

    public static void setEasiestOfferTipShown() {
        sp().edit().putBoolean("easiest_offer_tip_shown", true).apply();
    }

    public static long getLastRecommendTime() {
        return sp().getLong("last_recommend_time", 0);
    }

    public static void saveRecommendTime() {
        sp().edit().putLong("last_recommend_time", System.currentTimeMillis()).apply();
    }
}
