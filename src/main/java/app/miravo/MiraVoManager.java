/*
 * Chooses one download offer to show after video watching and shows it in a dialog. initAdTypeList
 * sets an ordered list of provider types and starts a chain. loadNextTypeAd schedules
 * loadAdWithType for the next entry, and each loader either stores a found offer in availableOffer
 * or calls loadNextTypeAd again, so the chain stops at the first success or when the list runs
 * out. canShowOffer and hasAvailableOffer check the waiting offer, and showMiraVo and
 * showOutOfBalanceOffer consume it through takeAvailableOffer, which moves it into currentOffer
 * for getAdCredits. Names of shown offers are kept in shared preferences so that the super
 * offerwall path can skip them later.
 */
package app.miravo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.ads.admob.AdmobNativeDownloadAdLoader;
import adinstall.AdInstallRecorder;
import app.ad.util.AdUtils;
import app.stats.GaTracker;
import app.coupon.CouponDialogManager;
import app.ad.download.FacebookNativeDownloadAdLoader;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.CommonConfig;
import me.core.app.im.ad.NativeAdRatioControl;
import me.core.app.im.ad.videoffer.dialog.MiraVoDialog;
import me.core.app.im.ad.videoffer.dialog.MiraVoOutOfBalanceDialog;
import me.core.app.im.appwall.NativeDownloadOfferProvider;
import me.core.app.im.appwall.OfferProvider;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtilForAd;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import app.tracking.AdPositionFormatter;
import ad.video.VideoAdManager;

import org.apache.commons.lang.StringUtils;

// Video Offer manager, all the Video Offer logic should be here
public class MiraVoManager {

    /**
     * Preferences file that holds the list of offer names already shown, read by
     * getShowedOfferList and overwritten by saveShowedOffers.
     */
    public static String spFileName = "sp_file_video_offer_manager";
    /**
     * Key for that stored list inside spFileName. Changing either string makes earlier saved names
     * unreachable, so every offer counts as unseen again.
     */
    public static String spKeyHasShowedOffer = "sp_hasShowedOffer" + "object1";

    /**
     * Created once by loadFacebookOffer on its first run that passes all checks, then reused for
     * later requests and for ad info when a type 39 offer is shown.
     */
    public NativeDownloadOfferProvider facebookLoader;
    public NativeDownloadOfferProvider mopubLoader;
    /**
     * Created once by loadAdmobOffer on its first run that passes all checks. It supplies ad info
     * for type 34 offers in both dialogs.
     */
    public NativeDownloadOfferProvider admobLoader;
    public NativeDownloadOfferProvider flurryLoader;
    public NativeDownloadOfferProvider offerLoader;
    /**
     * The offer waiting to be shown, set by a loader callback or by loadSuperOfferwallOffer and
     * cleared by takeAvailableOffer. A non-null value is what canShowOffer, hasAvailableOffer and
     * isEligibleProvider require.
     */
    public DTSuperOfferWallObject availableOffer;
    /**
     * The offer most recently taken for display. It stays set after availableOffer is cleared, so
     * getAdCredits can still read its reward.
     */
    public DTSuperOfferWallObject currentOffer;
    /**
     * Set true only when the Facebook request callback returns at least one offer. It is reset to
     * false at the start of each loadFacebookOffer call and on an empty result.
     */
    public boolean offerReady = false;

    public int playedCount;

    /**
     * Ordered provider types to try, filled by initAdTypeList. Entries must be Integer values,
     * because loadNextTypeAd casts each one to int.
     */
    public List adTypeList = new ArrayList();

    /**
     * Position of the next entry to schedule. loadNextTypeAd raises it by one after each
     * scheduling, and initAdTypeList resets it to 0.
     */
    public int currentAdIndex;
    /**
     * Type most recently scheduled by loadNextTypeAd, kept for logging.
     */
    public int currentAdType = 0;

    /**
     * Holds the single instance. Java creates INSTANCE only when Holder is first used, which
     * happens on the first getInstance call.
     */
    public static abstract class Holder {
        public static MiraVoManager INSTANCE = new MiraVoManager();

        public static MiraVoManager get() {
            return INSTANCE;
        }
    }

    public static MiraVoManager getInstance() {
        return Holder.get();
    }


    public void setPlayedCount(int playedCount) {
        this.playedCount = playedCount;
    }

    /**
     * Consumes the waiting offer and shows it in a MiraVoDialog, doing nothing when no offer
     * waits. The offer's provider type selects which loader supplies the native ad info, and types
     * with no branch get none. The name is appended to the stored shown list through a read, add
     * and save. The current video lock is set before the dialog opens.
     */
    public void showMiraVo(Activity activity, String title) {
        DTSuperOfferWallObject element = takeAvailableOffer();
        if (element == null) return;
        GaTracker.getInstance().sendRoutedEvent("watchvideo",
                "watchvideo_ad_show_start", AdPositionFormatter.format(element.getAdProviderType(), 28), 0L);
        MiraVoDialog dialog = new MiraVoDialog(activity, R.style.mydialog, element, title);
        if (element.getAdProviderType() == 39) {
            GaTracker.getInstance().sendRoutedEvent("facebook_native", "video_offer_native_ad_show", "", 0L);
            dialog.setAdInfo(facebookLoader.getNativeAdInfo(element.getOfferId()));
        } else if (element.getAdProviderType() == 112) {
            GaTracker.getInstance().sendRoutedEvent("mopub_native", "video_offer_native_ad_show", "", 0L);
            dialog.setAdInfo(mopubLoader.getNativeAdInfo(element.getOfferId()));
        } else if (element.getAdProviderType() == 34) {
            GaTracker.getInstance().sendWatchVideo("admob_native", "video_offer_native_ad_show", "1", 0L);
            dialog.setAdInfo(admobLoader.getNativeAdInfo(element.getOfferId()));
        } else if(element.getAdProviderType() == 22) {
            GaTracker.getInstance().sendWatchVideo("flurry_native_ad", "video_offer_native_ad_show", "1", 0L);
            dialog.setAdInfo(flurryLoader.getNativeAdInfo(element.getOfferId()));
        } else if(element.getAdProviderType() == 1240) {
            dialog.setAdInfo(offerLoader.getNativeAdInfo(element.getOfferId()));
        }
        // Read, add and save in this order, because saveShowedOffers replaces the whole stored
        // list, and saving only the new name would drop every earlier one.
        ArrayList list = getShowedOfferList();
        list.add(element.getName());
        saveShowedOffers(list);
        VideoAdManager.getInstance().setCurrentVideoLock(true);
        dialog.show();

    }


    /**
     * Also consumes the waiting offer. Unlike showMiraVo, it does not record the name in the
     * shown list and sets no ad info for type 1240.
     */
    public void showOutOfBalanceOffer(Activity activity, int dialogType) {
        DTSuperOfferWallObject element = takeAvailableOffer();
        if (element == null) return;
        // Converts the coupon dialog kind into the code the out-of-balance dialog expects. Any
        // value other than the three constants is passed through unchanged.
        if (dialogType == CouponDialogManager.TYPE_NORMAL) {
            dialogType = 1011;
        } else if (dialogType == CouponDialogManager.TYPE_GET_FREE) {
            dialogType = 1010;
        } else if (dialogType == CouponDialogManager.TYPE_BONUS) {
            dialogType = 1009;
        }
        GaTracker.getInstance().sendWatchVideo("vo_out_of_balance", "get_credits_video_offer_show"
                , element.getAdProviderType() + " type = " + dialogType, 0L);
        MiraVoOutOfBalanceDialog dialog = new MiraVoOutOfBalanceDialog(activity, R.style.mydialog, element, dialogType);
        if (element.getAdProviderType() == 39) {
            dialog.setDownloadNativeAdInfo(facebookLoader.getNativeAdInfo(element.getOfferId()));
        } else if (element.getAdProviderType() == 112) {
            dialog.setDownloadNativeAdInfo(mopubLoader.getNativeAdInfo(element.getOfferId()));
        } else if (element.getAdProviderType() == 34) {
            dialog.setDownloadNativeAdInfo(admobLoader.getNativeAdInfo(element.getOfferId()));
        } else if(element.getAdProviderType() == 22) {
            dialog.setDownloadNativeAdInfo(flurryLoader.getNativeAdInfo(element.getOfferId()));
        }
        dialog.show();

    }

    /**
     * True only when today's play count has reached the daily limit, an offer is waiting, the
     * feature is enabled, and none of the seven listed provider types is blacklisted. When it is
     * false, at most one tracking reason is sent, chosen as the first failing check in that order.
     * For example, with 2 plays against a limit of 3, "play time is not enough" is sent even if no
     * offer waits.
     */
    public boolean canShowOffer() {
        boolean canShow;
        int videoPlayDailyTotalCounts = getDailyPlayCount();
        if (videoPlayDailyTotalCounts >= AdConfig.getInstance().getVideoPlayDailyLimit() && availableOffer != null && AppConfig.getInstance().isMiraVoEnabled()) {
            canShow = true;
        } else {
            canShow = false;
            if (videoPlayDailyTotalCounts < AdConfig.getInstance().getVideoPlayDailyLimit()) {
                GaTracker.getInstance().sendWatchVideo("watchvideo", "watchvideo_miravo_not_show", "play time is not enough", 0L);
            } else if (availableOffer == null) {
                GaTracker.getInstance().sendWatchVideo("watchvideo", "watchvideo_miravo_not_show", "don't have ad", 0L);
            } else if (!AppConfig.getInstance().isMiraVoEnabled()) {
                GaTracker.getInstance().sendWatchVideo("watchvideo", "watchvideo_miravo_not_show", "not enable", 0L);
            }
        }
        TZLog.i("MiraVoManager", "zfh video canShowOffer video played count = " + videoPlayDailyTotalCounts + " ; canShow = " + canShow + "  ; minVideoLimitCount = " + AdConfig.getInstance().getVideoPlayDailyLimit());

        // Runs after the first decision, so a blacklisted type forces false even when every
        // earlier check passed. No tracking event is sent for this case.
        if (AdConfig.getInstance().isAdInBlackList(39)
                || AdConfig.getInstance().isAdInBlackList(28)
                || AdConfig.getInstance().isAdInBlackList(34)
                || AdConfig.getInstance().isAdInBlackList(22)
                || AdConfig.getInstance().isAdInBlackList(33)
                || AdConfig.getInstance().isAdInBlackList(3)
                || AdConfig.getInstance().isAdInBlackList(112)) {
            TZLog.i("MiraVoManager", "zfh video canShowOffer ad is in black list, do not show video offer");
            canShow = false;
        }
        return canShow;
    }

    /**
     * Unlike canShowOffer, this checks only for a waiting offer and the absence of an ad category
     * config, and ignores play counts and blacklists.
     */
    public boolean hasAvailableOffer() {
        return availableOffer != null && !AdUtils.hasAdCategoryConfig();
    }

    /**
     * Returns the reward text of the last taken offer, or "10" when none has been taken yet.
     */
    public String getAdCredits() {
        if (currentOffer != null) {
            return currentOffer.getReward();
        }
        String credit = "10";
        TZLog.i("MiraVoManager", "getAdCredits mCurrentOffer = " + currentOffer + " ; credit = " + credit);
        return credit;
    }

    /**
     * Moves the waiting offer into currentOffer and clears availableOffer, so each offer can be
     * shown once. A second call returns null until a loader finds another offer.
     */
    public final DTSuperOfferWallObject takeAvailableOffer() {
        TZLog.i("MiraVoManager", "getAvalibleOffer mAvalibleOffer = " + availableOffer);
        currentOffer = availableOffer;
        availableOffer = null;
        return currentOffer;
    }

    /**
     * Reads the stored daily count and treats it as 0 when the stored last-play time is not on
     * today's date. For example, a count of 5 last set yesterday yields 0. The reset is not
     * written back, and the stored values remain unchanged.
     */
    public final int getDailyPlayCount() {
        int videoPlayDailyTotalCounts = AdConfig.getInstance().getVideoPlayDailyTotalCounts();
        long lastPlayedTime = AdConfig.getInstance().getVideoPlayLastTime();
        Date curren = new Date(System.currentTimeMillis());
        Date lastPlay = new Date(lastPlayedTime);
        //如果不是同一天，显示次数为0
        if (!DtUtil.areSameDay(curren, lastPlay)) {
            videoPlayDailyTotalCounts = 0;
        }
        TZLog.i("MiraVoManager", "showLastAd videoPlayDailyTotalCounts = " + videoPlayDailyTotalCounts);
        return videoPlayDailyTotalCounts;
    }

    public int getPlayedCount() {
        return playedCount;
    }

    /**
     * Returns the stored list of shown offer names, or a new empty list when nothing is stored.
     * Callers may add to the result and pass it to saveShowedOffers.
     */
    public ArrayList getShowedOfferList() {
        ArrayList dtSuperOfferWallObjectListObj = (ArrayList) SPUtils.getObject(spFileName, spKeyHasShowedOffer, DTApplication.getInstance().getApplicationContext());
        if (null == dtSuperOfferWallObjectListObj) {
            TZLog.i("MiraVoManager", "null!=dtSuperOfferWallObjectListObj");
            dtSuperOfferWallObjectListObj = new ArrayList();
        }
        return dtSuperOfferWallObjectListObj;
    }

    /**
     * True only when a waiting offer has provider type 39, 22 or 34.
     */
    public boolean isEligibleProvider() {
        return availableOffer != null && (availableOffer.getAdProviderType() == 39
                || availableOffer.getAdProviderType() == 22
                || availableOffer.getAdProviderType() == 34
        );
    }


    /**
     * Checks by a linear scan whether the offer's name equals any stored shown name. The offer's
     * name must be non-null, because equals is called on it. The null check on the list never
     * succeeds, since getShowedOfferList returns an empty list instead.
     */
    public final boolean isOfferShowed(DTSuperOfferWallObject superOfferWallObject) {
        ArrayList hasShowedOfferList = getShowedOfferList();

        TZLog.d("MiraVoManager", "--------");
        if (null == hasShowedOfferList || hasShowedOfferList.size() == 0) {
            TZLog.i("MiraVoManager", "hasShowedOfferList||hasShowedOfferList.size()==0");
            return false;
        } else {
            int size = hasShowedOfferList.size();
            TZLog.d("MiraVoManager", "superOfferWallObject.getName=" + superOfferWallObject.getName());
            TZLog.d("MiraVoManager", "hasShowedOfferList.size()=" + hasShowedOfferList.size());
            for (int i = 0; i < size; i++) {
                String offerName = (String) hasShowedOfferList.get(i);
                TZLog.d("MiraVoManager", "offerName = " + offerName);
                if (superOfferWallObject.getName().equals(offerName)) {
                    TZLog.i("MiraVoManager", "offer is in showedOfferList");
                    return true;
                }
            }
            TZLog.i("MiraVoManager", "offer is not in showedOfferList");
            return false;
        }
    }

    /**
     * Matching is by substring containment against one saved string, not by whole entries. Empty
     * or null input on either side yields false.
     */
    public final boolean isPackageInstalled(String packageName) {
        if (!StringUtils.isEmpty(packageName) && !StringUtils.isEmpty(SharedPreferencesUtilForAd.getSaveInstalledPackageName())) {
            if (StringUtils.contains(SharedPreferencesUtilForAd.getSaveInstalledPackageName(), packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Types 39 and 34 advance the chain only when their loader refuses before requesting. After a
     * request has been issued, their callbacks decide. Type 99 advances from inside
     * loadSuperOfferwallOffer when nothing qualifies. Every other type, such as 22 or 1240 from
     * the default list, skips straight to the next entry.
     */
    public final void loadAdWithType(int adType) {
        TZLog.i("MiraVoManager", "loadAdWithType adType = " + adType);
        switch (adType) {
            case 39:
                boolean facebookLoaded = loadFacebookOffer();
                if (!facebookLoaded) {
                    loadNextTypeAd();
                }
                break;
            case 99:
                loadSuperOfferwallOffer();
                break;
            case 34:
                boolean admobLoaded = loadAdmobOffer();
                if (!admobLoaded) {
                    loadNextTypeAd();
                }
                break;
            default:
                loadNextTypeAd();
        }
    }

    /**
     * Schedules the entry at currentAdIndex and then advances the index, and it stops once the
     * index reaches the list size. With the default list [99, 22, 34, 39, 1240], the first call
     * schedules 99 and sets the index to 1. If 99 finds nothing, the next call schedules 22, which
     * the default branch skips, and 34 follows. After all five entries are used, the index is 5
     * and further calls return at once.
     */
    public final void loadNextTypeAd() {
        if (adTypeList != null) {
            TZLog.i("MiraVoManager", "loadNextTypeAd mAdTypeList " + Arrays.toString(adTypeList.toArray()));
            if (currentAdIndex >= adTypeList.size()) {
                TZLog.i("MiraVoManager", "loadNextTypeAd mCurrentAdIndex >= adlist size return");
                return;
            }
            if (currentAdIndex < adTypeList.size()) {
                currentAdType = (int) this.adTypeList.get(currentAdIndex);
                final int scheduledAdType = currentAdType;
                // The runnable uses the type captured when it is scheduled and runs 300 ms later.
                DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                    @Override
                    public void run() {
                        loadAdWithType(scheduledAdType);
                    }
                }, 300);
            }
            TZLog.i("MiraVoManager", "loadNextTypeAd mCurrentAdIndex = " + currentAdIndex + " ; mCurrentAdType = " + currentAdType);
            // The index is raised before the delayed runnable runs, so a nested call from that
            // load reads the following entry.
            currentAdIndex = currentAdIndex + 1;
        }
    }

    /**
     * A null argument selects the default order. The elements are copied into the field list
     * rather than keeping the caller's list. The index is then reset to 0 and the chain started,
     * so each call restarts trying from the first type.
     */
    public void initAdTypeList(List adTypeList) {
        if (adTypeList == null) {
            adTypeList = new ArrayList();
            //默认值
            adTypeList.add(99);
            adTypeList.add(22);
            adTypeList.add(34);
            adTypeList.add(39);
            adTypeList.add(1240);
        }
        // Clears before copying so entries from an earlier call do not remain in the list.
        this.adTypeList.clear();
        this.adTypeList.addAll(adTypeList);
        currentAdIndex = 0;
        loadNextTypeAd();

    }

    /**
     * Returns false, without requesting, at the first failing gate: provider disabled, in ratio,
     * reward check false, blacklisted, full quota, or country not allowed. Each refusal sends its
     * own tracking event. A true return only means a request was sent. The callback then takes the
     * first offer, or advances the chain when the list is empty or the first offer's package is
     * already installed.
     */
    public boolean loadAdmobOffer() {
        if (!AppConfig.getInstance().isMiraVoEnabledWithAdProviderType(34)) {
            TZLog.i("MiraVoManager", "zfh video offer getMiraVoEnableWithAdProviderType false admob");
            GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_close_with_config", "34", 0L);
            return false;
        }
        if (AdConfig.getInstance().getNonIncentiveAdList() != null) {
            NativeAdRatioControl admobRatio = AdConfig.getInstance().getNonIncentiveAdList().getRatioControl();
            if (admobRatio != null && admobRatio.isInRatio(34, 28)) {
                TZLog.i("MiraVoManager", "zfh video offer in ratio, not load admob");
                GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_inratio_not_show", "34", 0L);
                return false;
            }
        }

        // The load goes on only when isAmOfferRewardExpired returns true.
        if (!AdConfig.getInstance().isAmOfferRewardExpired()) {
            TZLog.i("MiraVoManager", "zfh video offer today's offer reward is to limit, don't show it admob");
            GaTracker.getInstance().sendRoutedEvent("watchvideo", "watchvideo_miravo_native_not_show", "mopub all close", 0L);
            return false;
        }
        if (AdConfig.getInstance().isAdInBlackList(34)) {
            TZLog.i("MiraVoManager", "zfh video offer is in black , not show admob");
            GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_in_black_list", "34", 0L);
            return false;
        }
        if (AdInstallRecorder.isFullQuota(34)) {
            GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_full_quota", "34", 0L);
            TZLog.i("MiraVoManager", "zfh video offer true admob");
            return false;
        }
        if (!AppConfig.getInstance().isAMShowCountry()) {
            TZLog.i("MiraVoManager", "zfh video offer is not in , not show admob");
            GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_is_not_in_country", "34", 0L);
            return false;
        }

        // The loader is built once, and the shared ad loader is initialized just before its first
        // use.
        if (admobLoader == null) {
            AdmobNativeDownloadAdLoader.getInstance().init(DTApplication.getInstance());
            admobLoader = new NativeDownloadOfferProvider(AdmobNativeDownloadAdLoader.getInstance(), 1, 34);
            admobLoader.setRequestType(17);
            GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_ad_init", "34", 0L);
        }
        admobLoader.requestOffersAsync(new OfferProvider.OfferListener() {
            @Override
            public void onOffersLoaded(ArrayList offerList) {
                DTSuperOfferWallObject candidate = null;
                if (offerList != null && offerList.size() > 0) {
                    // Only the first offer is considered. An installed package moves on to the
                    // next provider type instead of trying later entries in the same list.
                    candidate = (DTSuperOfferWallObject) offerList.get(0);
                    //如果已经安装则不投放
                    if (isPackageInstalled(candidate.getPackageName())) {
                        TZLog.i("MiraVoManager", "zfh video offer is installed getPackageName = " + candidate.getPackageName());
                        loadNextTypeAd();
                        return;
                    }
                    availableOffer = candidate;
                    TZLog.i("MiraVoManager", "zfh video offer  admob success name = " + availableOffer.getName());
                    // The reward shown to the user comes from the app config value for type 34,
                    // not from the offer itself.
                    availableOffer.setReward(AppConfig.getInstance().getAvailableOfferValue(34) + "");
                    GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_get_available", "34", 0L);
                } else {
                    loadNextTypeAd();
                    TZLog.i("MiraVoManager", "zfh video offer can't get offer admob");
                    GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_is_not_available", "34", 0L);
                }
            }
        });
        return true;
    }

    /**
     * Takes the first offer in the super offerwall's shown list that qualifies. Its conversion
     * rate must be strictly above the threshold, which defaults to 0.2 when no config exists. Its
     * offer type must be 1, it must never have been clicked, its name must not be in the shown
     * list, and its type must not be in ratio. At a threshold of 0.2, a rate of exactly 0.2 is
     * rejected. No reward is set here. If no offer qualifies, the chain advances.
     */
    public void loadSuperOfferwallOffer() {
        float miraVoCRate = 0.2f;
        CommonConfig commonConfig = AdConfig.getInstance().getConfigData();
        if (commonConfig != null) {
            miraVoCRate = (float) commonConfig.getMiraVoCRate();
        }
        TZLog.i("MiraVoManager", "zfh video miraVoCRate = " + miraVoCRate);

        ArrayList offerList = SuperOfferwallMgr.getInstance().getShownOfferList();
        TZLog.i("MiraVoManager", "zfh video requestEasyOffer offerList = " + offerList);
        if (offerList != null && offerList.size() > 0) {
            TZLog.i("MiraVoManager", "zfh video requestEasyOffer new recommend superofferlist size=" + offerList.size());
            for (Object itme : offerList) {
                DTSuperOfferWallObject offer = (DTSuperOfferWallObject) itme;
                if (offer != null && offer.getConverationRate() > miraVoCRate && 1 == offer.getOffertype()
                        && offer.getClickedTime() <= 0 && !isOfferShowed(offer)) {
                    //先去融合开关中取View In Ratio相关配置
                    if (AdConfig.getInstance().getNonIncentiveAdList() != null) {
                        NativeAdRatioControl offerWallControl = AdConfig.getInstance().getNonIncentiveAdList().getRatioControl();
                        if (offerWallControl != null && offerWallControl.isInRatio(offer.getAdProviderType(), 28)) {
                            TZLog.i("MiraVoManager", "zfh video requestEasyOffer in ratio, not load video offer type with " + offer.getAdProviderType());
                            GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_inratio_not_show", offer.getAdProviderType() + "", 0L);
                            // An in-ratio offer is skipped while the scan goes on with later
                            // offers, instead of ending the search.
                            continue;
                        }
                    }
                    availableOffer = offer;
                    TZLog.i("MiraVoManager", "zfh video requestEasyOffer mAvalibleOffer = " + availableOffer.getName());
                    GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_available", offer.getAdProviderType() + "", 0L);
                    // Returns without calling loadNextTypeAd, so the chain stops at this offer.
                    return;
                }
            }
        }

        loadNextTypeAd();
    }

    /**
     * Runs the same gate sequence as loadAdmobOffer, apart from the quota check, and each refusal
     * returns false so that loadAdWithType advances. Unlike the admob path, the callback does not
     * check whether the package is installed, and it sets offerReady to show whether an offer
     * arrived.
     */
    public boolean loadFacebookOffer() {
        TZLog.i("MiraVoManager", "requestFacebookOffer");
        // Reset so a result from an earlier request does not linger.
        offerReady = false;
        if (!AppConfig.getInstance().isMiraVoEnabledWithAdProviderType(39)) {
            TZLog.i("MiraVoManager", "zfh video offer getMiraVoEnableWithAdProviderType facebook");
            GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_close_with_config", "39", 0L);
            return false;
        }
        if (AdConfig.getInstance().getNonIncentiveAdList() != null) {
            NativeAdRatioControl fbRatio = AdConfig.getInstance().getNonIncentiveAdList().getRatioControl();
            if (fbRatio != null && fbRatio.isInRatio(39, 28)) {
                TZLog.i("MiraVoManager", "zfh video offer in ratio, not load facebook");
                GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_inratio_not_show", "39", 0L);
                return false;
            }
        }

        // The load goes on only when isFbOfferRewardExpired returns true. That check depends on
        // the time recorded by onVideoPlayFinished.
        if (!AdConfig.getInstance().isFbOfferRewardExpired()) {
            TZLog.i("MiraVoManager", "zfh video offer today's offer reward is to limit, don't show it  facebook");
            GaTracker.getInstance().sendWatchVideo("watchvideo", "watchvideo_miravo_native_not_show", "all close", 0L);
            return false;
        }
        if (AdConfig.getInstance().isAdInBlackList(39)) {
            TZLog.i("MiraVoManager", "zfh video offer is in black , not show  facebook");
            GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_in_black_list", "39", 0L);
            return false;
        }

        if (!AppConfig.getInstance().isFBShowCountry()) {
            TZLog.i("MiraVoManager", "zfh video offer is not in , not show facebook");
            GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_is_not_in_country", "39", 0L);
            return false;
        }

        if (facebookLoader == null) {
            // Load mode 2 is set before init and again on the instance given to the provider, so
            // both steps use the same mode.
            FacebookNativeDownloadAdLoader.getInstance().setLoadMode(2).init(DTApplication.getInstance());
            facebookLoader = new NativeDownloadOfferProvider(FacebookNativeDownloadAdLoader.getInstance().setLoadMode(2), 1, 39);
            facebookLoader.setRequestType(17);
        }
        facebookLoader.requestOffersAsync(new OfferProvider.OfferListener() {
            @Override
            public void onOffersLoaded(ArrayList offerList) {
                DTSuperOfferWallObject candidate = null;
                TZLog.i("MiraVoManager", "zfh video offer requestFacebookOffer success offerList = " + offerList);
                if ((offerList != null && offerList.size() > 0)) {
                    candidate = (DTSuperOfferWallObject) offerList.get(0);
                    availableOffer = candidate;

                    TZLog.i("MiraVoManager", "zfh video offer facebook success name = " + availableOffer.getName());
                    // The reward shown to the user comes from the app config value for type 39.
                    availableOffer.setReward(AppConfig.getInstance().getAvailableOfferValue(39) + "");
                    GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_get_available", "39", 0L);
                    offerReady = true;
                } else {
                    offerReady = false;
                    loadNextTypeAd();
                    TZLog.i("MiraVoManager", "zfh video offer failed facebook");
                    GaTracker.getInstance().sendWatchVideo("video_offer", "video_offer_is_not_available", "39", 0L);
                }
            }
        });
        // A true return only means a request was issued. On an empty result, the callback
        // advances the chain itself.
        return true;

    }

    /**
     * Only reward type 1 records the Facebook offer reward time, which isFbOfferRewardExpired
     * later reads. The config is saved right after so that the new time is stored. Other reward
     * types change nothing.
     */
    public void onVideoPlayFinished(int rewardType) {
        if (rewardType == 1) {
            AdConfig.getInstance().setFbOfferRewardTime();
            AdConfig.getInstance().saveToPreferences();
        }
    }

    /**
     * Replaces the whole stored list under the fixed key, so callers must pass every name to keep,
     * as showMiraVo does after reading the list.
     */
    public final void saveShowedOffers(ArrayList offerList) {
        SPUtils.saveObject(spFileName, spKeyHasShowedOffer, DTApplication.getInstance().getApplicationContext(), offerList);
    }


}
