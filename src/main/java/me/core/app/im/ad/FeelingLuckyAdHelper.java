/*
 * Decides which ad follows the end of a feeling-lucky round and logs each branch to GaTracker with
 * today's feeling-lucky count. An in-feed placement ad is tried first. Only when that is not shown
 * does the code fall back to posting a FeelingLuckyAdListEvent on the default EventBus, with the
 * ad type the config allows, so a subscriber does the actual display.
 */
package me.core.app.im.ad;

import app.stats.GaTracker;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.event.FeelingLuckyAdListEvent;
import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.log.TZLog;

public class FeelingLuckyAdHelper {
   public void showFeelingLuckyAd(DTActivity mActivity) {
      GaTracker.getInstance().sendWatchVideo("get_credits", "feeling_lucky_end_show_ad", String.valueOf(SharedPreferencesUtil.getFeelingLuckyTimesToday()), 0L);
      // A true result means the in-feed ad was shown; that takes the else branch and posts no
      // event. A false result moves on to the fallback chain.
      if (!AdManager.getInstance().showAdPlacementAdInFeed(1, mActivity)) {
         GaTracker.getInstance().sendWatchVideo("get_credits", "feeling_lucky_end_can_show_ad", String.valueOf(SharedPreferencesUtil.getFeelingLuckyTimesToday()), 0L);
         // Type 98 is checked before 22, and the first type AdConfig allows for the FELLING_LUCKY
         // list wins. If neither is allowed, nothing is posted after the "can_show_ad" tracking
         // call.
         if (AdConfig.getInstance().canPlayVideoOfType(98, AdConfig.VIDEOLISTTYPE.FELLING_LUCKY)) {
            TZLog.i("feelingluck", "showAd show interstitial");
            GaTracker.getInstance().sendWatchVideo("get_credits", "show_interstital", (String)null, 0L);
            FeelingLuckyAdListEvent event = new FeelingLuckyAdListEvent();
            event.setAdType(98);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
         } else if (AdConfig.getInstance().canPlayVideoOfType(22, AdConfig.VIDEOLISTTYPE.FELLING_LUCKY)) {
            TZLog.i("feelingluck", "showAd show flurry native");
            GaTracker.getInstance().sendWatchVideo("get_credits", "show_flurry_native", (String)null, 0L);
            FeelingLuckyAdListEvent event = new FeelingLuckyAdListEvent();
            event.setAdType(22);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
         }
      } else {
         GaTracker.getInstance().sendWatchVideo("get_credits", "feeling_lucky_end_no_show_ad", String.valueOf(SharedPreferencesUtil.getFeelingLuckyTimesToday()), 0L);
         TZLog.i("feelingluck", "showAd show inhouse ad in feeling luck dialog first");
      }

   }
}
