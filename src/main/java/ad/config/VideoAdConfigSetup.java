/*
 * Registers default ad identifiers for numbered ad channels with the VideoInterstitialConfig
 * singleton. Two SparseArrays are filled. One maps channel numbers to app ids for video
 * interstitials and goes to setDefaultAppIdMap. The other maps channel numbers to rewarded-video
 * placement ids and goes to setDefaultPlacementId. Most values come from UrlConstants, but a few
 * are read from AppConfig's common config when initVideoAdConfig runs, so they hold whatever that
 * config contains at that moment.
 */
package ad.config;

import android.util.SparseArray;

import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig;

import apptype.UrlConstants;
import me.core.app.im.manager.AppConfig;
import me.syvovik.app.im.log.TZLog;

public abstract class VideoAdConfigSetup {

    public static void initVideoAdConfig() {
        // Keys are channel numbers; a second put on the same key would overwrite the first, and no
        // key is repeated within either map here.
        SparseArray<String> intersitialsPlacementIdMap = new SparseArray<>();
        intersitialsPlacementIdMap.put(4, UrlConstants.APP_ID_CHANNEL_4);
        TZLog.d("rowan flurry key", "VideoInterstitialConfigManager rowan\u00a0flurry\u00a0key = "+(AppConfig.getInstance().getAppCommonConfig().kFlurryPlacementId));
        // Channel 3 takes its app id from AppConfig, not from a constant. The String reference is
        // stored now, so a later reassignment of kFlurryPlacementId does not reach this map.
        intersitialsPlacementIdMap.put(3, AppConfig.getInstance().getAppCommonConfig().kFlurryPlacementId);
        intersitialsPlacementIdMap.put(130, UrlConstants.APP_ID_CHANNEL_130);
        intersitialsPlacementIdMap.put(326, UrlConstants.APP_ID_CHANNEL_326);
        intersitialsPlacementIdMap.put(120, UrlConstants.APP_ID_CHANNEL_120);
        // Channel 327 reuses channel 326's app id. Likewise 1238 reuses channel 4's, 1242 reuses
        // 1241's and 1245 reuses 1246's, while the rewarded map below gives each of these channels
        // its own placement constant.
        intersitialsPlacementIdMap.put(327, UrlConstants.APP_ID_CHANNEL_326);

        intersitialsPlacementIdMap.put(1231, UrlConstants.APP_ID_CHANNEL_1231);

        intersitialsPlacementIdMap.put(1236, UrlConstants.APP_ID_CHANNEL_1236);
        intersitialsPlacementIdMap.put(1238, UrlConstants.APP_ID_CHANNEL_4);
        // Channel 1237 gets the same AppConfig value, kFBVideoAdPlacementId, in both maps.
        intersitialsPlacementIdMap.put(1237, AppConfig.getInstance().getAppCommonConfig().kFBVideoAdPlacementId);
        intersitialsPlacementIdMap.put(1241, UrlConstants.APP_ID_CHANNEL_1241);
        intersitialsPlacementIdMap.put(1246, UrlConstants.APP_ID_CHANNEL_1246);
        intersitialsPlacementIdMap.put(1242, UrlConstants.APP_ID_CHANNEL_1241);
        intersitialsPlacementIdMap.put(1245, UrlConstants.APP_ID_CHANNEL_1246);
        VideoInterstitialConfig.getInstance().setDefaultAppIdMap(intersitialsPlacementIdMap);

        SparseArray<String> rewardedVideoPlacementIdMap = new SparseArray<>();
        rewardedVideoPlacementIdMap.put(4, UrlConstants.PLACEMENT_ID_CHANNEL_4);
        rewardedVideoPlacementIdMap.put(28, UrlConstants.PLACEMENT_ID_CHANNEL_28);
        // Channel 3 is the only rewarded entry given as an inline literal instead of a
        // UrlConstants or AppConfig value.
        rewardedVideoPlacementIdMap.put(3, "android_fs_video");
        rewardedVideoPlacementIdMap.put(45, UrlConstants.PLACEMENT_ID_CHANNEL_45);
        // Channels 28, 45, 111, 118 and 110 appear only in the rewarded map. Of these, 118 and 110
        // read their placement ids from AppConfig at call time.
        rewardedVideoPlacementIdMap.put(118, AppConfig.getInstance().getAppCommonConfig().kAdmobVideoAdPlacementId);
        rewardedVideoPlacementIdMap.put(111, UrlConstants.PLACEMENT_ID_CHANNEL_111);

        rewardedVideoPlacementIdMap.put(110, AppConfig.getInstance().getAppCommonConfig().kMopubVideoAdPlacementId);

        rewardedVideoPlacementIdMap.put(1231, UrlConstants.PLACEMENT_ID_CHANNEL_1231);

        rewardedVideoPlacementIdMap.put(1236, UrlConstants.PLACEMENT_ID_CHANNEL_1236);
        rewardedVideoPlacementIdMap.put(1237, AppConfig.getInstance().getAppCommonConfig().kFBVideoAdPlacementId);
        rewardedVideoPlacementIdMap.put(130, UrlConstants.PLACEMENT_ID_CHANNEL_130);
        rewardedVideoPlacementIdMap.put(120, UrlConstants.PLACEMENT_ID_CHANNEL_120);
        rewardedVideoPlacementIdMap.put(1238, UrlConstants.PLACEMENT_ID_CHANNEL_1238);
        rewardedVideoPlacementIdMap.put(326, UrlConstants.PLACEMENT_ID_CHANNEL_326);
        rewardedVideoPlacementIdMap.put(327, UrlConstants.PLACEMENT_ID_CHANNEL_327);

        rewardedVideoPlacementIdMap.put(1241, UrlConstants.PLACEMENT_ID_CHANNEL_1241);
        rewardedVideoPlacementIdMap.put(1246, UrlConstants.PLACEMENT_ID_CHANNEL_1246);
        rewardedVideoPlacementIdMap.put(1242, UrlConstants.PLACEMENT_ID_CHANNEL_1242);
        rewardedVideoPlacementIdMap.put(1245, UrlConstants.PLACEMENT_ID_CHANNEL_1245);
        VideoInterstitialConfig.getInstance().setDefaultPlacementId(rewardedVideoPlacementIdMap);
    }
}
