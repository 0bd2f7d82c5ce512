/*
 * Central singleton that coordinates ad display and rewards across several ad provider handles. It
 * keeps a weighted rotation of offer-wall types, which is persisted through SPUtils so it survives
 * restarts. It parses configured video and interstitial order strings into lists. The inner
 * InterstitialManager walks an ordered list of interstitial controllers and falls through to the
 * next one on failure, and AdNotifierCallback relays provider events to one replaceable downstream
 * listener. handleAdRewardResponse routes server reward replies by command tag into toasts,
 * balance refreshes and saved limits. initAdManager builds the offer weights, and onLoginSucess
 * builds the video list, so offer and video rotation depend on those calls having run first.
 */
package me.core.app.im.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.core.adlibrary.ad.scheme.watchvideo.AdmobInterstitialStrategyManager;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListenerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import app.dialog.DialogCallback2;
import apptype.UrlConstants;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.activity.ADFullscreenImageActivity;
import me.core.app.im.activity.CheckinActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.activity.WebFullscreenActivity;
import me.core.app.im.ad.video.VideoAfterInterstitialDialog;
import me.core.app.im.adinterface.ADCom;
import me.core.app.im.adinterface.AdNotifier;
import me.core.app.im.adinterface.AdProviderType;
import me.core.app.im.adinterface.InterstitialEventListener;
import me.core.app.im.adinterface.NativeAd;
import me.core.app.im.adinterface.NativeAdEventListener;
import me.core.app.im.adinterface.NativeAdFetchListener;
import me.core.app.im.adinterface.NativeAdInfo;
import me.core.app.im.adinterface.VideoAD;
import me.core.app.im.call.CallAdManager;
import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.datatype.DTGetMyBalanceCmd;
import me.core.app.im.dialog.FlurryNativeAdInterstial;
import me.core.app.im.entity.SpecialOfferSetting;
import me.core.app.im.entity.SpecialOfferSettingForIns;
import me.core.app.im.event.AdShowEvent;
import me.core.app.im.event.LuckyBoxRewardEvent;
import me.core.app.im.event.PrecacheForAppWallEvent;
import me.core.app.im.event.RefreshBalanceForWatchVideoEvent;
import me.core.app.im.manager.AdTimerManager;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.mvp.modules.ad.tapjoy.TapjoyCurrencySales;
import me.core.app.im.plugin.PluginManager;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilForAd;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.util.VPNChecker;
import me.elrania.app.im.core.R;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.datatype.DTOfferWallInfoType;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.AssertUtils;
import app.promote.SkyVpnOfferManager;
import app.stats.AnalyticsEvents;
import app.stats.GaTracker;
import ad.video.PendingTimer;
import ad.video.VideoAdManager;
import app.miravo.MiraVoManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    /**
     * Duration in milliseconds passed to the ad wait timer by the no-argument
     * showLoadingInterstitialProgressDialog; 10 * 1000 gives 10,000 ms for both the compliance and
     * the reward string.
     */
    private static final int LOADING_WAIT_TIME = 10 * 1000;

    /**
     * One preferences file holds all three keys below, so the persisted weight list and the
     * rotation cursor are read and written together.
     */
    public static final String SP_FILE_NAME = "sp_file_offer";

    private static final String TAG = "AdManager";
    public static final String SP_KEY_OFFER_WEIGHT_LIST = "sp_tag_offer_weight_list";
    public static final String SP_KEY_CURRENT_PLAY_OFFER_TYPE = "sp_tag_current_play_offer_type";
    /**
     * The ad type is appended to this key, so each type keeps its own play counter; for type 12
     * the stored key is "sp_tag_current_play_index12".
     */
    public static final String SP_KEY_CURRENT_PLAY_INDEX = "sp_tag_current_play_index";


    /**
     * Provider handles; every method in this class null-checks them before use, so a provider that
     * was never set is silently skipped.
     */
    ADCom mDianleAd;
    ADCom mYoumiAd;
    ADCom mWanpsAd;
    VideoAD mAdcolonyAd;
    ADCom mAppNextVideoAd;
    VideoAD mSupersonicAd;
    NativeAd mFlurryAd;
    private AdMobNativeInterstitial mAdMobNativeInterstitialManager;
    NativeInterstitialManager mFBNativeInterstialManager;

    /**
     * Single relay passed to providers as their AdNotifier; the interstitial fallback also calls
     * onStartVideoFailed(98) on it. unitAdManager detaches its downstream listener but keeps the
     * relay itself.
     */
    private AdNotifierCallback adMgrCallback = new AdNotifierCallback();

    /**
     * Ordered rotation of offer-wall types and their weights. It is replaced only through
     * resetOfferWallWeightList, and showOfferWall may sort it in place, which changes which type
     * follows which.
     */
    private ArrayList<DTOfferWallInfoType> mOfferWallWeightList = new ArrayList<DTOfferWallInfoType>();
    /**
     * Video types accepted by addVideoToList, in configured order; duplicates are kept.
     */
    private ArrayList<Integer> mVideoList = new ArrayList<Integer>();
    /**
     * Cached video types followed by mVideoList, rebuilt by setCurrentVideoList;
     * getVideoIndexByAdType searches it.
     */
    private ArrayList<Integer> mCurrentShowVideoList = new ArrayList<Integer>();
    /**
     * Types that appear before the last member of a "+" group in the video list string, each
     * mapped to itself; only the keys are consulted.
     */
    private HashMap<Integer, Integer> mRelativedVideoMap = new HashMap<Integer, Integer>();
    HashMap<String, String> mGdtMetaData = new HashMap<String, String>();

    public int currentAdIndex = 0;
    /**
     * In-memory rotation state; a value of 0 means no type has been picked yet, and showOfferWall
     * only re-sorts the weight list while it is 0.
     */
    private int mCurOfferAdType = 0;
    private int mOfferShowTimes = 0;
    private int mYuMeVideoCompleteTimes = 0;

    InterstitialManager mInterstitialMgr = null;


    private FlurryNativeAdInterstial flurryInterstitial;
    boolean isShowRelativeVideo = false;
    private boolean mIsCreditsPopShown = false;
    boolean hasCachedVideoShowed = false;
    /**
     * A Handler built without a Looper binds to the thread that constructs the singleton. It is
     * used to post interstitial retries so they run after the current failure callback returns.
     */
    private Handler mMsgHandler = new Handler();
    private int adPosition;

    /**
     * Weight list consulted by getOfferWeight instead of mOfferWallWeightList while VPNChecker
     * reports a local-country VPN connection.
     */
    private ArrayList<DTOfferWallInfoType> vpnOfferwallWeight = new ArrayList<>();
    private ArrayList<DTOfferWallInfoType> dingCreditOfferwallWeight = new ArrayList<>();
    /**
     * Last placement passed to a native interstitial show call; addInterstitialToList copies it
     * into the 34 and 39 controllers when the list is built, so it must be set before
     * resetPlayOrder to take effect.
     */
    private int mPlacement = -1;
    /**
     * Fixed per instance: Math.random() is in [0,1), so the expression is in [0.5,100.5) and the
     * cast truncates it to 0..100; for example 0.997 gives 100.2, which becomes 100. The
     * special-offer choices below therefore stay the same for the life of the process.
     */
    private int randomRadio = (int) (Math.random() * 100 + 0.5);

    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance call; the class is abstract so the holder itself is never instantiated.
     */
    public abstract static class AdManagerHolder {
        public static final AdManager instance = new AdManager();

        public static AdManager getInstance() {
            return instance;
        }
    }

    private AdManager() {
    }

    public static AdManager getInstance() {
        return AdManagerHolder.getInstance();
    }

    /**
     * Builds the default offer rotation. China users get a fixed pair of entries. Everyone else
     * gets the configured list, then the list saved by saveWeightList, then a single type 99 entry
     * with weight 5. Afterwards both side weight lists are filled from config.
     */
    private void initDefaultOfferWeightList() {
        ArrayList<DTOfferWallInfoType> defaultOfferWeightList;

        if (DtAppInfo.getInstance().isChinaUser()) {
            defaultOfferWeightList = new ArrayList<DTOfferWallInfoType>();
            defaultOfferWeightList.add(createOfferWallInfo(12, 1));
            defaultOfferWeightList.add(createOfferWallInfo(11, 2));
        }
        else {
            AdConfig adConfig = AdConfig.getInstance();
            defaultOfferWeightList = adConfig.parseOfferWallInfoList(adConfig.offerWallWeightList);
            if (defaultOfferWeightList == null || defaultOfferWeightList.size() == 0) {
                // Reached when the config string parses to null or to an empty list; the saved
                // list may itself be null, which is handled just below.
                defaultOfferWeightList = getWeightList();
            } else {
                TZLog.i(TAG, "offerWallWeightList =" + Arrays.toString(defaultOfferWeightList.toArray()));
            }
            if (defaultOfferWeightList == null) {
                defaultOfferWeightList = new ArrayList<>();
                defaultOfferWeightList.add(createOfferWallInfo(99, 5));
            }
        }
        // Passing the result through resetOfferWallWeightList copies it and guarantees a non-empty
        // rotation.
        resetOfferWallWeightList(defaultOfferWeightList);
        resetVPNShowTJWeight(AdConfig.getInstance().adConfigJson);
        resetDingCreditShowTJWeight(AdConfig.getInstance().dingCreditAdConfig);
    }

    private DTOfferWallInfoType createOfferWallInfo(int adType, int adWeight) {
        DTOfferWallInfoType offerWallInfo = new DTOfferWallInfoType();
        offerWallInfo.adType = adType;
        offerWallInfo.adWeight = adWeight;
        return offerWallInfo;
    }

    /**
     * Orders by adType, highest first; subtraction is safe for the small type numbers used here,
     * and ties keep their order because Collections.sort is stable.
     */
    Comparator<DTOfferWallInfoType> comparatorDesc = new Comparator<DTOfferWallInfoType>() {
        @Override
        public int compare(DTOfferWallInfoType object1, DTOfferWallInfoType object2) {
            return object2.adType - object1.adType;
        }
    };

    Comparator<DTOfferWallInfoType> comparatorAsc = new Comparator<DTOfferWallInfoType>() {
        @Override
        public int compare(DTOfferWallInfoType object1, DTOfferWallInfoType object2) {
            return object1.adType - object2.adType;
        }
    };

    /**
     * Installs the same two entries as the China branch of initDefaultOfferWeightList, replacing
     * any configured list.
     */
    public void setChinaOfferWallWeightList() {
        ArrayList<DTOfferWallInfoType> offerWallWeightList = new ArrayList<DTOfferWallInfoType>();
        offerWallWeightList.add(createOfferWallInfo(12, 1));
        offerWallWeightList.add(createOfferWallInfo(11, 2));
        resetOfferWallWeightList(offerWallWeightList);
    }

    /**
     * A credit is for downloading an app when a super offerwall offer gave a positive amount.
     */
    public static boolean isCreditForDownloadingApp(int adType, String credits) {
        // The && short-circuits, so credits is parsed only for super offerwall types. For such a
        // type a null string throws NullPointerException and a non-numeric one throws
        // NumberFormatException. "0" returns false and "0.5" returns true.
        return AdProviderType.isSuperOfferwallOffer(adType) && Float.parseFloat(credits) > 0;
    }

    /**
     * Fills dingCreditOfferwallWeight from the "vpnShowTjWeight" array of the given JSON. With no
     * config it adds a type 99 entry and an entry whose adType is not set, both weight 1, to
     * whatever the list already holds. A parsed array replaces the list only when it has more than
     * one element. Missing Weight or Type fields read as 0 through optInt. If the key is missing
     * or is not an array, getJSONArray throws, the exception is caught and the list is left as it
     * was.
     */
    public void resetDingCreditShowTJWeight(String adConfig) {
        TZLog.i(TAG,"resetDingCreditShowTJWeight adConfig: "+adConfig);
        if (adConfig == null || adConfig.isEmpty()) {
            DTOfferWallInfoType tapjoyInfo = new DTOfferWallInfoType();
            tapjoyInfo.adType = 99;
            tapjoyInfo.adWeight = 1;
            dingCreditOfferwallWeight.add(tapjoyInfo);

            DTOfferWallInfoType craftInfo = new DTOfferWallInfoType();
            craftInfo.adWeight = 1;
            dingCreditOfferwallWeight.add(craftInfo);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(adConfig);
                JSONArray jsonArray = jsonObject.getJSONArray("vpnShowTjWeight");
                if(jsonArray!=null && jsonArray.length()>1){
                    dingCreditOfferwallWeight.clear();
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        int weight = obj.optInt("Weight");
                        int type = obj.optInt("Type");
                        DTOfferWallInfoType tapjoyInfo = new DTOfferWallInfoType();
                        tapjoyInfo.adType = type;
                        tapjoyInfo.adWeight = weight;
                        dingCreditOfferwallWeight.add(tapjoyInfo);
                    }
                }
                TZLog.i(TAG,"resetDingCreditShowTJWeight size: "+ dingCreditOfferwallWeight.size());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns one ratio into two weights: the first entry (adType not set) and type 99. For a ratio
     * of 3.0 the weights are 3 and 1. For 0.25 they are 1 and (int)(1/0.25) = 4, and for 0.3 they
     * are 1 and 3. A ratio of 0 divides to Infinity, which the int cast turns into
     * Integer.MAX_VALUE.
     */
    public void resetVPNShowTJWeight(String adConfig) {
        if (adConfig == null || adConfig.isEmpty()) {
            DTOfferWallInfoType craftInfo = new DTOfferWallInfoType();
            craftInfo.adWeight = 1;
            vpnOfferwallWeight.add(craftInfo);

            DTOfferWallInfoType tapjoyInfo = new DTOfferWallInfoType();
            tapjoyInfo.adType = 99;
            tapjoyInfo.adWeight = 1;
            vpnOfferwallWeight.add(tapjoyInfo);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(adConfig);
                double vpnShowTjWeight = jsonObject.getDouble("vpnShowTjWeight");
                // The clear comes after getDouble, so a missing or non-numeric key throws first
                // and leaves the previous weights in place.
                vpnOfferwallWeight.clear();
                int crafWeight = 1;
                if (vpnShowTjWeight >= 1) {
                    crafWeight = (int)vpnShowTjWeight;
                }

                DTOfferWallInfoType craftInfo = new DTOfferWallInfoType();
                craftInfo.adWeight = crafWeight;
                vpnOfferwallWeight.add(craftInfo);

                int tapjoyWeight = 1;
                if (vpnShowTjWeight >= 1) {
                    tapjoyWeight = 1;
                } else {
                    tapjoyWeight = (int)(1/vpnShowTjWeight);
                }
                DTOfferWallInfoType tapjoyInfo = new DTOfferWallInfoType();
                tapjoyInfo.adType = 99;
                tapjoyInfo.adWeight = tapjoyWeight;
                vpnOfferwallWeight.add(tapjoyInfo);

                TZLog.i(TAG,"vpn tapjoy offerwall weight: "+vpnShowTjWeight);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After this call mOfferWallWeightList is never empty: a null or empty list falls back
     * to one entry of type 99 with weight 1.
     */
    public void resetOfferWallWeightList(ArrayList<DTOfferWallInfoType> offerWallWeightList) {
        // The copy is taken before clear(), so a caller can pass mOfferWallWeightList itself, and
        // later changes to the caller's list do not leak into the rotation.
        ArrayList<DTOfferWallInfoType> weightList = offerWallWeightList == null ? null : new ArrayList<>(offerWallWeightList);
        if(weightList==null){
            weightList = new ArrayList<>();
        }
        if (weightList.size() == 0) {
            weightList.add(createOfferWallInfo(99, 1));
        }

        mOfferWallWeightList.clear();
        mOfferWallWeightList.addAll(weightList);
    }

    /**
     * Runs only while mVideoList is empty, so a list set earlier by resetVideoList is kept. The
     * source is videoListEx first, then videoList, then the built-in "3,31,49,4,98,99". The same
     * string is handed to VideoInterstitialConfig so both views agree.
     */
    private void initDefaultVideoList() {
        if (mVideoList.size() == 0) {
            String defaultResetVideoList = String.format("%d,%d,%d,%d,%d,%d", 3, 31, 49, 4, 98, 99);
            String str = "";
            AdConfig adConfig = AdConfig.getInstance();
            if (!adConfig.isVideoListExEmpty()) {
                str = adConfig.videoListEx;
            } else {
                str = adConfig.videoList;
            }
            if (str == null || str.isEmpty()) {
                str = defaultResetVideoList;
            }
            resetVideoList(str);
            VideoInterstitialConfig.getInstance().setWithVideoAdListString(str);
        }
    }

    /**
     * Splits on commas; integer tokens go through the addVideoToList whitelist, and non-integer
     * tokens are tried as "+" groups. For "3,4+31,abc,7" the result is mVideoList [3,4,31] and the
     * related map {4:4}: "abc" has no "+" and is dropped, and 7 is not whitelisted. A token with a
     * space, such as " 4", fails parseInt and is dropped the same way. A null string throws on
     * split.
     */
    public void resetVideoList(String str) {
        TZLog.i(TAG, "resetVideoList server video list = " + str);
        int videoType;
        String[] videoArray = str.split(",");
        mVideoList.clear();
        mRelativedVideoMap.clear();
        for (int i = 0; i < videoArray.length; i++) {
            try {
                videoType = Integer.parseInt(videoArray[i]);
            } catch (NumberFormatException e) {
                addRelativedVideo(videoArray[i]);
                continue;
            }
            addVideoToList(videoType);
        }
        TZLog.d(TAG, " video list = " + Arrays.toString(mVideoList.toArray()));

        setCurrentVideoList(mVideoList);

        TZLog.d(TAG, "resetVideoList video list = " + Arrays.toString(mVideoList.toArray()));
    }

    /**
     * Only these nine types are kept, and a repeated type is added again each time it appears.
     */
    private void addVideoToList(int type) {
        if (type != 3 &&
                type != 4 &&
                type != 31 &&
                type != 33 &&
                type != 36 &&
                type != 45 &&
                type != 49 &&
                type != 98 &&
                type != 99) {
            return;
        }
        mVideoList.add(type);
    }

    /**
     * Cached types from VideoAdManager come first, so ads that are ready are tried before the
     * configured order. For cached [4] and list [3,4] the result is [4,3,4], and
     * getVideoIndexByAdType(4) returns 0. The field ends up pointing at the new list returned by
     * filterNoSupportAd.
     */
    private void setCurrentVideoList(ArrayList<Integer> videoList) {
        if (videoList != null) {
            TZLog.d(TAG, "setCurrentVideoList videoList = " + Arrays.toString(videoList.toArray()));
        }
        mCurrentShowVideoList.clear();
        List<Integer> cachedList = VideoAdManager.getInstance().getCachedAdList();
        if (cachedList.size() > 0) {
            mCurrentShowVideoList.addAll(cachedList);
        }
        mCurrentShowVideoList.addAll(videoList);
        ArrayList<Integer> filteredList = filterNoSupportAd(mCurrentShowVideoList);
        mCurrentShowVideoList = filteredList;
    }

    private ArrayList<Integer> filterNoSupportAd(List<Integer> videoList) {
        ArrayList<Integer> filteredList = new ArrayList<Integer>(videoList);
        return filteredList;
    }

    /**
     * Handles a "+" group such as "4+7+31". Every part that parses is offered to addVideoToList.
     * Every part except the last is put in the related map even when the whitelist rejects it, so
     * here 4 and 7 become keys while only 4 and 31 enter the list. A group with one part is
     * ignored.
     */
    private void addRelativedVideo(String str) {
        String[] videoArray = str.split("\\+");
        if (videoArray.length <= 1) {
            return;
        }
        int videoType;
        for (int i=0; i<videoArray.length; i++) {
            try {
                videoType = Integer.parseInt(videoArray[i]);
            } catch (NumberFormatException e) {
                continue;
            }

            addVideoToList(videoType);
            if (i != videoArray.length - 1) {
                mRelativedVideoMap.put(videoType, videoType);
            }
        }
    }

    /**
     * Returns the live map, so callers see the next resetVideoList clear and refill it.
     */
    public HashMap<Integer, Integer> getRelativedVideoMap() {
        return mRelativedVideoMap;
    }

    /**
     * Creates the interstitial manager on first use, then parses comma-separated integers and
     * skips tokens that fail to parse. An empty or null string passes an empty order. setOrderList
     * then rebuilds with the DEFAULT list type: the configured per-type list is used when enabled,
     * otherwise an empty order returns early and the previous interstitial list stays in place.
     */
    public void resetInterstitialOrder(String str) {
        if (mInterstitialMgr == null) {
            mInterstitialMgr =  new InterstitialManager();
        }
        TZLog.i(TAG, "str is " +str);

        GaTracker.getInstance().sendEvent("get_credits", AnalyticsEvents.RESET_INTERSTITIAL_ORDER, str, 0);

        ArrayList<Integer> orderList = new ArrayList<Integer>();
        if (str == null || str.length() == 0) {
            TZLog.w(TAG, "Interstitial order list is empty!");
            mInterstitialMgr.setOrderList(orderList);
            return;
        }

        String[] interstitialArray = str.split(",");
        int interstitialNo;
        for (int i=0; i<interstitialArray.length; i++) {
            try {
                interstitialNo = Integer.parseInt(interstitialArray[i]);
            } catch (Exception e) {
                TZLog.e(TAG, "");
                continue;
            }
            orderList.add(interstitialNo);
        }
        mInterstitialMgr.setOrderList(orderList);
    }

    /**
     * Inside the sale window the sale list is rebuilt as one type 99 entry carrying the sale's sow
     * weight. Outside the window the list keeps whatever it held before. isInTapjoyCurrencyTime
     * returns true only for a non-null tjSales, so the toString call is reached only with a value.
     */
    public void setTapJoyAndOfferWallShowWeight(){
        TZLog.i(TAG, "adManager  setTapJoyAndOfferWallShowWeight ");
        if(isInTapjoyCurrencyTime()){
            TapjoyCurrencySales tjSales = AppConfig.getInstance().getAppCommonConfig().tjSales;
            TZLog.i(TAG, "is In TapjoyCurrencyTime ," + tjSales.toString());
            if(tapJoyCurrencySaleOfferWallWeightList == null){
                tapJoyCurrencySaleOfferWallWeightList = new ArrayList<>();
            }
            tapJoyCurrencySaleOfferWallWeightList.clear();

            DTOfferWallInfoType tapjoyInfo = new DTOfferWallInfoType();
            tapjoyInfo.adType = 99;
            tapjoyInfo.adWeight = tjSales.getSowWeight();
            tapJoyCurrencySaleOfferWallWeightList.add(tapjoyInfo);

        }else{
            TZLog.i(TAG, "is not In TapjoyCurrencyTime ");
        }
    }

    ArrayList<DTOfferWallInfoType> tapJoyCurrencySaleOfferWallWeightList = new ArrayList<>();

    /**
     * Start and end are multiplied by 1000L, so the product is computed as a long and compared
     * with epoch milliseconds; both ends are inclusive. With start 1000 and end 2000, any time
     * from 1,000,000 to 2,000,000 ms is inside.
     */
    private boolean isInTapjoyCurrencyTime(){
        TapjoyCurrencySales tjSales = AppConfig.getInstance().getAppCommonConfig().tjSales;
        if(tjSales != null &&
                System.currentTimeMillis() <= tjSales.getEnd()*1000L &&
                System.currentTimeMillis() >= tjSales.getStart()*1000L){
            return true;
        }else{
            return false;
        }
    }

    /**
     * True only for types that came before the last member of a "+" group in the latest video list
     * string.
     */
    public boolean isAdHasRelatived(int adType) {
        boolean hasRelatived = mRelativedVideoMap.containsKey(adType);
        TZLog.d(TAG, "isAdHasRelatived: " + hasRelatived);
        return hasRelatived;
    }

    public void resetOfferList(String str) {
        TZLog.i(TAG, "resetOfferList...str="+str);

        String[] interstitialArray = str.split(",");
        int interstitialNo;
        for (int i=0; i<interstitialArray.length; i++) {
            try {
                interstitialNo = Integer.parseInt(interstitialArray[i]);
            } catch (NumberFormatException e) {
                continue;
            }
        }
    }

    /**
     * Per-type play counter read from preferences, 0 when never saved.
     */
    private int getCurrentPlayOfferIndex(int adType){
        int currentPlayIndex = (int)SPUtils.get(DTApplication.getInstance().getApplicationContext(),SP_FILE_NAME,
                SP_KEY_CURRENT_PLAY_INDEX+adType,0);
        return currentPlayIndex;
    }

    /**
     * Falls back to the first entry of the current rotation when nothing has been saved, so the
     * sort in showOfferWall decides the starting type on first use.
     */
    public int getCurrentPlayOfferType(){
        int defaultOfferType = 0;
        if(mOfferWallWeightList!=null && mOfferWallWeightList.size()!=0){
            defaultOfferType = mOfferWallWeightList.get(0).adType;
        }
        int currentPlayOfferType = (int)SPUtils.get(DTApplication.getInstance().getApplicationContext(),
                SP_FILE_NAME, SP_KEY_CURRENT_PLAY_OFFER_TYPE, defaultOfferType);
        return currentPlayOfferType;
    }


    private void saveCurrentPlayOfferIndex(int adType,int index){
        SPUtils.put(DTApplication.getInstance().getApplicationContext(),
                SP_FILE_NAME,
                SP_KEY_CURRENT_PLAY_INDEX+adType,
                index);
    }

    private void saveCurrentPlayOfferType(int adType){
        SPUtils.put(DTApplication.getInstance().getApplicationContext(),
                SP_FILE_NAME,
                SP_KEY_CURRENT_PLAY_OFFER_TYPE,
                adType);
    }

    public int getNextOfferAdType(int curAdType) {
        TZLog.d(TAG, "getNextOfferAdType curAdType = " + curAdType);
        for (DTOfferWallInfoType offerWallInfoType : mOfferWallWeightList) {
            if (offerWallInfoType.adType == curAdType) {
                break;
            }
        }

        // Looks up the first entry with the given type. An unknown type leaves the index at 0, so
        // the method then returns the second entry, or the first when the list has one entry. For
        // [11,12], 12 wraps to 11, and an absent 99 yields 12. An empty list would throw on get,
        // which resetOfferWallWeightList prevents.
        int foundOfferIndex = 0;
        for (int i=0; i<mOfferWallWeightList.size(); i++) {
            if (mOfferWallWeightList.get(i).adType == curAdType) {
                foundOfferIndex = i;
                break;
            }
        }

        int nextOfferIndex;
        if (foundOfferIndex >= mOfferWallWeightList.size() - 1) {
            nextOfferIndex = 0;
        } else {
            nextOfferIndex = foundOfferIndex + 1;
        }
        TZLog.d(TAG, "getNextOfferAdType foundOfferIndex = " + foundOfferIndex + " nextOfferIndex = " + nextOfferIndex);
        return mOfferWallWeightList.get(nextOfferIndex).adType;
    }

    /**
     * Persistent weighted round robin: a type is returned until its saved counter reaches its
     * weight, then the rotation moves on and saves a counter of 1 for the new type. With
     * [(11,2),(12,1)] and nothing saved, successive calls return 11, 11, 12, 11, 11, 12. A type
     * whose weight reads as 0, for example one absent from the VPN list, is skipped on every call.
     */
    public int getSaveCurrentOfferAdType(Activity activity, boolean needShowOffer) {
        int currentOfferType = getCurrentPlayOfferType();
        int currentOfferIndex = getCurrentPlayOfferIndex(currentOfferType);
        if(mOfferWallWeightList == null || mOfferWallWeightList.size() == 0){
            return 0;
        }
        int weight = getOfferWeight(currentOfferType);

        if (currentOfferIndex < weight) {
            TZLog.i(TAG, "getCurrentOfferAdType currentOfferType = " + currentOfferType);
            TZLog.i(TAG, "getCurrentOfferAdType currentOfferIndex = " + currentOfferIndex);
            TZLog.i(TAG, "getCurrentOfferAdType weight = " + weight);
            TZLog.i(TAG, "getCurrentOfferAdType getNextOfferAdType = " + getNextOfferAdType(currentOfferType));
            saveCurrentPlayOfferIndex(currentOfferType,currentOfferIndex+1);
            saveCurrentPlayOfferType(currentOfferType);
            return currentOfferType;
        } else {
            saveCurrentPlayOfferIndex(currentOfferType,0);
            int nextOfferType = getNextOfferAdType(currentOfferType);
            int nextOfferWeight = getOfferWeight(nextOfferType);
            saveCurrentPlayOfferIndex(nextOfferType,1);
            saveCurrentPlayOfferType(nextOfferType);
            TZLog.i(TAG, "getCurrentOfferAdType currentOfferType = " + nextOfferType);
            TZLog.i(TAG, "getCurrentOfferAdType currentOfferIndex = " + 0);
            TZLog.i(TAG, "getCurrentOfferAdType weight = " + nextOfferWeight);
            TZLog.i(TAG, "getCurrentOfferAdType getNextOfferAdType = " + getNextOfferAdType(nextOfferType));
            return nextOfferType;
        }
    }



    /**
     * Returns what the next getSaveCurrentOfferAdType call would pick without advancing the
     * counter; only the current type is written back, which fixes the default type in preferences.
     */
    public int getSaveNextOfferAdType() {

        int currentOfferType = getCurrentPlayOfferType();
        int currentOfferIndex = getCurrentPlayOfferIndex(currentOfferType);
        if(mOfferWallWeightList == null || mOfferWallWeightList.size() == 0){
            return 0;
        }
        int weight = getOfferWeight(currentOfferType);
        saveCurrentPlayOfferType(currentOfferType);
        if (currentOfferIndex < weight) {
            return currentOfferType;
        } else {
            return getNextOfferAdType(currentOfferType);
        }
    }

    /**
     * Reads the weight from the VPN list while VPNChecker reports a local-country VPN connection,
     * otherwise from the rotation list. A type missing from the chosen list gets 0, which makes
     * the rotation callers move on immediately.
     */
    public int getOfferWeight(int adType) {
        ArrayList<DTOfferWallInfoType> processOfferwallWeight = mOfferWallWeightList;
        TZLog.i(TAG, "getOfferWeight isDingCreditConnected:" + false);
        if (VPNChecker.getInsance().isLocalCountryVPNConnected()) {
            processOfferwallWeight = vpnOfferwallWeight;
        }
        for (DTOfferWallInfoType offerWallInfo : processOfferwallWeight) {
            if (offerWallInfo.adType == adType) {
                return offerWallInfo.adWeight;
            }
        }
        return 0;
    }

    public void setAdPosition(int position) {
        adPosition = position;
    }

    private int getCurrentOfferAdType() {
        TZLog.d(TAG, "getCurrentOfferAdType currentAdType = " + mCurOfferAdType + " offer show times = " + mOfferShowTimes);
        if (mCurOfferAdType == 0) {
            mCurOfferAdType = mOfferWallWeightList.get(0).adType;
            mOfferShowTimes = 0;
        }

        int weight = getOfferWeight(mCurOfferAdType);
        TZLog.d(TAG, "getCurrentOfferAdType weight = " + weight);

        if (mOfferShowTimes < weight) {
            ++mOfferShowTimes;
            return mCurOfferAdType;
        } else {
            mOfferShowTimes = 1;
            mCurOfferAdType = getNextOfferAdType(mCurOfferAdType);
            return mCurOfferAdType;
        }
    }

    /**
     * Setting 0 makes the next showOfferWall sort the rotation again by the download-credit rule.
     */
    public void resetCurrentOfferAdType() {
        mCurOfferAdType = 0;
    }

    /**
     * The downstream listener is detached first, so provider callbacks during teardown are not
     * forwarded. The two branches mirror the regional split of initDefaultOfferWeightList. The
     * wanps, youmi and dianle handles are nulled after deInit, while the adcolony, supersonic and
     * flurry handles are kept and can be reused.
     */
    public void unitAdManager(Activity activity) {
        TZLog.i(TAG, "unitAdManager activity = " + activity);
        adMgrCallback.downstreamNotifier = null;
        if (DtAppInfo.getInstance().isChinaUser()) {
            deInitWanps(activity);
            deInitYoumi(activity);
            deInitDianle(activity);
        }
        else {
            deInitFlurry(activity);
            deInitSupersonic(activity);
            deInitAdcolony(activity);
            GdtRewardManager.getInstance().unbindActivity(activity);
            deInitTremor(activity);
            deInitFlurryNativeVideo(activity);
            deInitAppNextVideo();
        }

        currentAdIndex = 0;
        isShowRelativeVideo = false;
    }

    private void deInitAdcolony(Activity activity) {
        if (mAdcolonyAd != null) {
            mAdcolonyAd.deInit(activity);
        }
    }

    public void deInitAppNextVideo() {
        mAppNextVideoAd = null;

        TZLog.i(TAG, "appnext video deinit");
    }

    public void deInitFlurryNativeVideo(Activity activity) {

    }

    /**
     * The listener is removed before deInit so the handle does not report events while shutting
     * down.
     */
    private void deInitSupersonic(Activity activity) {
        if (mSupersonicAd != null) {
            mSupersonicAd.setVideoListener(null);
            mSupersonicAd.deInit(activity);
        }
    }

    public void deInitTremor(Activity activity) {
        TZLog.i(TAG, "deInitTremor");
    }

    private void deInitWanps(Activity activity) {
        if (mWanpsAd != null) {
            mWanpsAd.deInit(activity);
            mWanpsAd = null;
        }
    }

    private void deInitFlurry(Activity activity) {
        if (mFlurryAd != null) {
            mFlurryAd.deInit(activity);
        }
    }

    private void deInitYoumi(Activity activity) {
        if (mYoumiAd != null) {
            mYoumiAd.deInit(activity);
            mYoumiAd = null;
        }
    }

    private void deInitDianle(Activity activity) {
        if (mDianleAd != null) {
            mDianleAd.deInit(activity);
            mDianleAd = null;
        }
    }

    /**
     * Returns whatever SPUtils stored under the weight key, cast to the list type;
     * initDefaultOfferWeightList treats a null result as nothing saved.
     */
    public ArrayList<DTOfferWallInfoType> getWeightList() {
        return (ArrayList<DTOfferWallInfoType>) SPUtils.getObject(SP_FILE_NAME, SP_KEY_OFFER_WEIGHT_LIST, DTApplication.getInstance().getApplicationContext());
    }

    public void saveWeightList(ArrayList<DTOfferWallInfoType> offerWallInfoList) {
        SPUtils.saveObject(SP_FILE_NAME, SP_KEY_OFFER_WEIGHT_LIST, DTApplication.getInstance().getApplicationContext(), offerWallInfoList);
    }

    /**
     * Initialization uses the main activity when it exists and is not finishing, and falls back to
     * the given activity. resetNativeAds always receives the given activity. Because initFlurry
     * returns early for an existing handle, this only re-attaches the callback after the first
     * time.
     */
    public void resetFlurryNativeAD(Activity activity) {
        Activity mainActivity = DTApplication.getInstance().getMainActivity();
        Activity initActivity = activity;
        if (mainActivity != null && !mainActivity.isFinishing()) {
            initActivity = mainActivity;
        }
        initFlurry(initActivity);

        if (mFlurryAd != null) {
            mFlurryAd.resetNativeAds(activity, null);
        }
    }

    /**
     * Builds only the offer-wall weights; the video list waits for onLoginSucess because
     * initDefaultVideoList depends on config loaded by then.
     */
    public void initAdManager() {
        initDefaultOfferWeightList();
    }

    public void onLoginSucess() {
        TZLog.i(TAG, "onLoginSucess");
        GdtRewardManager.getInstance().handleLoginSuccess();

        initDefaultVideoList();
    }

    /**
     * Format is "And." + user id + "-" + device id; for user 123 and device abc it returns
     * "And.123-abc". Every provider init in this class passes this value.
     */
    public static String getAdUserId() {
        String userId = "And." + DtAppInfo.getInstance().getUserIdValue() + "-" + TpClient.getInstance().getDeviceId();
        TZLog.d(TAG, "getAdUserId = " + userId);
        return userId;
    }

    /**
     * Returns on a null activity after the assertion. An existing handle only has adMgrCallback
     * attached again and is not re-initialized. Otherwise a handle of type 3 is created through
     * PluginManager with the api key and native ad space, and init runs only if creation produced
     * a handle.
     */
    private void initFlurry(Activity activity) {
        TZLog.i(TAG, "initFlurry");
        AssertUtils.assertNotNull("initFlurry activity should not be null", activity);
        if (activity == null) {
            return;
        }

        if (mFlurryAd != null) {
            mFlurryAd.setAdNotifier(adMgrCallback);
            return;
        }

        mFlurryAd = (NativeAd)PluginManager.getInstance().createADComByType(3);
        HashMap<String, String> clientInfo = new HashMap<String, String>();
        clientInfo.put("apiKey", AppConfig.getInstance().getAppCommonConfig().kFlurryPlacementId);
        TZLog.d("kai flurry key", "AdManager kai\u00a0flurry\u00a0key = " + AppConfig.getInstance().getAppCommonConfig().kFlurryPlacementId);
        clientInfo.put("nativeAdSpace", UrlConstants.NATIVE_AD_SPACE);

        if(mFlurryAd!=null){
            mFlurryAd.init(activity, getAdUserId(), adMgrCallback, clientInfo);
        }
    }

    /**
     * mGdtMetaData is a long-lived field, so repeated calls overwrite the same two keys instead of
     * adding entries.
     */
    public void initGDTReward(Activity activity) {
        mGdtMetaData.put("appId", AppConfig.getInstance().getGdtAppId());
        mGdtMetaData.put("placementId", AppConfig.getInstance().getGdtPlacementId());
        TZLog.d(TAG, "gdtAppId:" + AppConfig.getInstance().getGdtAppId() +
                " gdtPlacementId():" + AppConfig.getInstance().getGdtPlacementId());
        GdtRewardManager.getInstance().init(activity, getAdUserId(), null, mGdtMetaData);
    }

    /**
     * Creates the manager lazily and rebuilds its controller list for the given list type, which
     * also changes whether type 28 is filtered out.
     */
    public void initInterstitial(Activity activity, AdConfig.VIDEOLISTTYPE videoListType) {
        TZLog.d(TAG, "initInterstitial begin");
        if (mInterstitialMgr == null) {
            mInterstitialMgr =  new InterstitialManager();
        }

        mInterstitialMgr.resetPlayOrder(videoListType);

        TZLog.d(TAG, "initInterstitial end");
    }

    public FlurryNativeAdInterstial getFlurryInterstitial(){
        return flurryInterstitial;
    }


    /**
     * Walks mVideoList in order and keeps only types 4 and 45 whose handle reports a ready video
     * and whose config allows showing. Every other type never appears, and a type listed twice is
     * returned twice.
     */
    public List<Integer> getCachedAdList() {
        List<Integer> cachedList = new ArrayList<Integer>();
        int type;
        for (Integer integer : mVideoList) {
            type = integer.intValue();
            switch (type) {
                case 4:
                    if (mAdcolonyAd != null && mAdcolonyAd.isVideoAvailable() && AdConfig.getInstance().canShowAdcolonyVideo()) {
                        TZLog.d(TAG, "getCachedAdList add cached ad = " + type);
                        cachedList.add(integer);
                    }
                    break;
                case 45:
                    if (mAppNextVideoAd != null && mAppNextVideoAd.isVideoAvailable() && AdConfig.getInstance().canShowAppnextVideo()) {
                        TZLog.d(TAG, "getCachedAdList add cached ad = " + type);
                        cachedList.add(integer);
                    }
                    break;
            }
        }
        return cachedList;
    }

    /**
     * Session, pause, resume, start and stop calls are forwarded to the handles that exist, in the
     * same order each time: adcolony, supersonic, flurry.
     */
    public void onStartFlurrySession(Activity activity) {
        if (mFlurryAd != null) {
            mFlurryAd.onStart(activity);
        }
    }

    public void onEndFlurrySession(Activity activity) {
        if (mFlurryAd != null) {
            mFlurryAd.onStop(activity);
        }
    }

    public void onPause(Activity activity){
        if (mAdcolonyAd != null) {
            mAdcolonyAd.onPause(activity);
        }
        if (mSupersonicAd != null) {
            mSupersonicAd.onPause(activity);
        }
        if (mFlurryAd != null) {
            mFlurryAd.onPause(activity);
        }

    }

    public void onResume(Activity activity) {
        if (mAdcolonyAd != null) {
            mAdcolonyAd.onResume(activity);
        }
        if (mSupersonicAd != null) {
            mSupersonicAd.onResume(activity);
        }
        if (mFlurryAd != null) {
            mFlurryAd.onResume(activity);
        }
    }

    public void onStart(Activity activity){
        if (mAdcolonyAd != null) {
            mAdcolonyAd.onStart(activity);
        }
        if (mSupersonicAd != null) {
            mSupersonicAd.onStart(activity);
        }
        if (mFlurryAd != null) {
            mFlurryAd.onStart(activity);
        }
    }

    public void onStop(Activity activity) {
        if (mAdcolonyAd != null) {
            mAdcolonyAd.onStop(activity);
        }
        if (mSupersonicAd != null) {
            mSupersonicAd.onStop(activity);
        }
        if (mFlurryAd != null) {
            mFlurryAd.onStop(activity);
        }
    }

    public void fetchFlurryNativeAd(NativeAdFetchListener adFetchListener) {
        if (mFlurryAd != null) {
            mFlurryAd.fetchAd(adFetchListener);
        }
    }

    public void fetchFlurryNativeAd() {
        if (mFlurryAd != null) {
            mFlurryAd.fetchAd();
        }
    }

    /**
     * Only types 11, 12 and 15 open an offer wall, and only when their handle is set; any other
     * type, 99 included, does nothing here.
     */
    public void showOfferWallByAdType(int type, Activity activity) {
        TZLog.i(TAG, "showSpecificOfferWall...adType ="+type);
        switch (type) {
            case 11:
                if (mWanpsAd != null) {
                    mWanpsAd.showOffers(activity);
                }
                break;
            case 12:
                if (mYoumiAd != null) {
                    mYoumiAd.showOffers(activity);
                }
                break;
            case 15:
                if (mDianleAd != null) {
                    mDianleAd.showOffers(activity);
                }
                break;
        }
    }

    /**
     * While no in-memory type has been picked, the rotation is sorted in place: ascending when
     * total download credits are below 15, otherwise descending. For [12,11] the ascending sort
     * gives [11,12] and 11 becomes the default starting type. The persisted rotation then picks
     * the type, which is passed to showOfferWallByAdType.
     */
    public void showOfferWall(Activity activity) {
        if (mOfferWallWeightList.size() == 0) {
            TZLog.i(TAG,"showOfferWall mOfferWallWeightList size = 0 ");
            return;
        }

        if (mCurOfferAdType == 0) {
            if (SuperOfferwallMgr.getInstance().getTotalDownloadCredits() < 15) {
                TZLog.d(TAG, "showOfferWall 0 =< credit < 15 reverse the super offer wall");
                Collections.sort(mOfferWallWeightList, comparatorAsc);
            } else {
                Collections.sort(mOfferWallWeightList, comparatorDesc);
            }
        }

        int adType = getSaveCurrentOfferAdType(activity,true);
        TZLog.i(TAG, "showOfferWall, adType:" + adType);
        TZLog.i(TAG, "showOfferWall, will show super offer wall");
        showOfferWallByAdType(adType,activity);
    }

    /**
     * Formats the resource with the arguments on the current activity. Nothing happens without
     * one, and any exception from formatting or showing is swallowed.
     */
    private void showToast(int resId, Object... args) {
        Activity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            try {
                Toast.makeText(activity, activity.getString(resId, args), Toast.LENGTH_LONG).show();
            }
            catch (Exception ex) {

            }
        }
    }

    public void setCreditsPopShown(boolean isCreditPopShown) {
        mIsCreditsPopShown = isCreditPopShown;
    }

    public boolean isCreditsPopShown() {
        return mIsCreditsPopShown;
    }

    /**
     * Only failOverAdType 22 is handled; any other value returns without calling the listener.
     * When ad info is available and the type is Interstitial, a dialog is built whose clicks and
     * dismissal go to the listener, then it is shown and an AdShowEvent is posted.
     * onShowFullscreen fires whenever info exists, whatever the native ad type. The dialog is kept
     * for getFlurryInterstitial.
     */
    public void showNativeAd(Activity activity, int failOverAdType, NativeAd.NativeAdType adType, NativeAdEventListener adListener, AdConfig.VIDEOLISTTYPE videoListType) {
        TZLog.i(TAG, "try to show native AD provider=" + failOverAdType + "AD type=" + adType);

        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (failOverAdType == 22) {
            NativeAdInfo info = getAvailableNativeAdInfo();
            if (info != null) {
                TZLog.i(TAG, "showNativeAd info = " + info);
                if (adType == NativeAd.NativeAdType.Interstitial)  {
                    flurryInterstitial = new FlurryNativeAdInterstial(activity, info, new DialogCallback2() {
                        @Override
                        public void onClicked() {
                            if (adListener != null) {
                                adListener.onClicked();
                            }
                        }

                        @Override
                        public void onDismiss() {
                            TZLog.i(TAG,"Native AD dialog is dismissed");
                            if (adListener != null) {
                                adListener.onCancelled();
                            }

                        }
                    }, mFlurryAd, videoListType);
                    flurryInterstitial.show();
                    EventBus.getDefault().post(new AdShowEvent());
                }
                if (adListener != null) {
                    adListener.onShowFullscreen();
                }
            }
            else {
                TZLog.i(TAG, "Native AD is not available");
                if (adListener != null) {
                    adListener.onUnavailable();
                }
            }
        }
    }

    /**
     * Reports 0 when the native handle has not been created.
     */
    public int getCacheFlurrySize() {
        if (mFlurryAd != null) {
            return mFlurryAd.getPrefetchedAdsSize();
        }
        return 0;
    }

    /**
     * Creates the native handle on demand from the main activity. The result is null when the main
     * activity is missing or finishing, or when creation yields no handle.
     */
    public NativeAdInfo getAvailableNativeAdInfo() {
        TZLog.i(TAG, "getAvailableNativeAdInfo mFlurryAd = " + mFlurryAd);
        if (mFlurryAd == null) {
            initFlurry();
        }
        if (mFlurryAd != null) {
            return mFlurryAd.getNextAdInfo();
        }
        return null;
    }

    private void initFlurry() {
        Activity activity = DTApplication.getInstance().getMainActivity();
        if (activity != null && !activity.isFinishing()) {
            initFlurry(activity);
        }
    }

    public NativeAd getNativeAd() {
        return mFlurryAd;
    }

    /**
     * An existing manager is initialized again with the new activity rather than replaced;
     * metadata is always an empty map.
     */
    public void initAdMobNative(Activity activity) {
        TZLog.i(TAG, "initAdMobNative activity = " + activity);
        HashMap<String, String> metaData = new HashMap<String, String>();

        if (mAdMobNativeInterstitialManager != null) {
            mAdMobNativeInterstitialManager.init(activity, getAdUserId(), null, metaData);
            return;
        }

        mAdMobNativeInterstitialManager = new AdMobNativeInterstitial();
        mAdMobNativeInterstitialManager.init(activity, getAdUserId(), null, metaData);
    }

    public void initMopubNative(Activity activity) {
        TZLog.i(TAG, "initAdMobNative activity = " + activity);
        HashMap<String, String> metaData = new HashMap<String, String>();
    }

    public AdMobNativeInterstitial getAdMobNativeInterstitialAD() {
        return mAdMobNativeInterstitialManager;
    }

    /**
     * deInit receives a null activity, and the handle is dropped so the next init builds a new
     * manager.
     */
    public void deInitAdMobNative() {
        if (mAdMobNativeInterstitialManager != null) {
            mAdMobNativeInterstitialManager.deInit(null);
            mAdMobNativeInterstitialManager = null;
        }
    }

    public void deInitMPNative() {
    }

    /**
     * Same reuse rule as initAdMobNative: one manager is kept and re-initialized with each new
     * activity.
     */
    public void initFBNative(Activity activity) {
        TZLog.i(TAG, "initFBNative activity = " + activity);
        HashMap<String, String> metaData = new HashMap<String, String>();

        if (mFBNativeInterstialManager != null) {
            mFBNativeInterstialManager.init(activity, getAdUserId(), null, metaData);
            return;
        }

        mFBNativeInterstialManager = new NativeInterstitialManager();
        mFBNativeInterstialManager.init(activity, getAdUserId(), null, metaData);
    }

    public NativeInterstitialManager getFBNativeInterstitialAD() {
        return mFBNativeInterstialManager;
    }

    public void deInitFBNative() {
        if (mFBNativeInterstialManager != null) {
            mFBNativeInterstialManager.deInit(null);
            mFBNativeInterstialManager = null;
        }
    }

    /**
     * Tears down the interstitial handles in a fixed order; each step null-checks its own handle,
     * so the order has no dependency between steps.
     */
    public void deInitInterstitial(Activity activity) {
        deInitAdMob(activity);
        GdtRewardManager.getInstance().unbindActivity(activity);
        deInitFBNative();
        deInitAdMobNative();
        deInitMPNative();
    }

    public void unregisterManagerListener() {
    }

    public void handleVideoComplete(int type) {
        TZLog.d(TAG, "handleVideoComplete adType = " + type );
    }


    /**
     * Created once by initAdMob and cleared by deInitAdMob; cancelInterstitial and
     * cancelInterstitial(28) act on it.
     */
    AdMobInterstitialManager adMobInterstitialMgr;

    /**
     * A no-op while a manager exists, so the activity and app key from the first call stay in
     * effect until deInitAdMob.
     */
    public void initAdMob(Activity activity) {
        TZLog.i(TAG, "initAdMob adMobInterstitialmgr = " + adMobInterstitialMgr);
        if (adMobInterstitialMgr != null) {
            return;
        }

        if (adMobInterstitialMgr != null) {
            return;
        }

        HashMap<String, String> clientInfo = new HashMap<String, String>();
        clientInfo.put("appId", UrlConstants.admobAppKey);

        adMobInterstitialMgr = new AdMobInterstitialManager();
        adMobInterstitialMgr.init(activity, getAdUserId(), null, clientInfo);
    }

    public AdMobInterstitialManager getAdMobInterstitialAD() {
        return adMobInterstitialMgr;
    }

    public void deInitAdMob(Activity activity) {
        if (adMobInterstitialMgr != null) {
            adMobInterstitialMgr.deInit(activity);
            adMobInterstitialMgr = null;
        }
    }


    /**
     * The answer comes only from the strategy manager's cache state.
     */
    public boolean isAdmobInterstitialCacheReady(Activity activity) {
        boolean isAdmobInterstitialCached = AdmobInterstitialStrategyManager.getInstance().isAdmobCached();
        TZLog.i(TAG, "isAdmobInterstitialCacheReady isAdmobInterstitialCached = " + isAdmobInterstitialCached);
        return isAdmobInterstitialCached;
    }

    public void preLoadAdmob(Activity activity,int placementId){
        AdmobInterstitialStrategyManager.getInstance().preCache(activity,placementId);
    }

    private void checkNeedPreCacheForSOW(){
        TZLog.i(TAG, " prepareCacheForSOW  checkNeedPreCacheForSOW");
        EventBus.getDefault().post(new PrecacheForAppWallEvent());
    }

    /**
     * init registers the placement and the listener adapter before loadAndPlay starts, so every
     * callback from that run reaches this listener. Each callback logs an analytics event labelled
     * with the placement name and forwards to the optional listener; onAdShowing reports a retry
     * type of 0.
     */
    public void showAdmobInterstitial(final Activity activity,final int placement, final InterstitialResultListener listener) {

        AdmobInterstitialStrategyManager.getInstance().init(activity, placement, new VideoInterstitialStategyListenerAdapter() {
            @Override
            public void onAdShowing(AdInstanceConfiguration configuration) {
                TZLog.i(TAG, "showAdmobInterstitial onAdShowing adProviderType = " + configuration.adProviderType);
                GaTracker.getInstance().sendAdEvent("admob_interstitial","admobinterstitial_show_success", BannerInfo.getAdPositionNameForGALabel(placement),0);
                if(listener != null){
                    listener.onInterstitialShown(configuration.adProviderType,0);
                }
            }

            @Override
            public void onAdCached(AdInstanceConfiguration configuration) {
                GaTracker.getInstance().sendAdEvent("admob_interstitial","admobinterstitial_load_success", BannerInfo.getAdPositionNameForGALabel(placement),0);
            }

            @Override
            public void onAdClosed(AdInstanceConfiguration configuration) {
                TZLog.i(TAG, "showAdmobInterstitial onAdClosed adProviderType = " + configuration.adProviderType);
                GaTracker.getInstance().sendAdEvent("admob_interstitial","admobinterstitial_show_close", BannerInfo.getAdPositionNameForGALabel(placement),0);
                if(listener != null){
                    listener.onInterstitialClosed(configuration.adProviderType);
                }
            }

            @Override
            public void onAdAllFailed() {
                TZLog.i(TAG, "showAdmobInterstitial onAdAllFailed");
                GaTracker.getInstance().sendAdEvent("admob_interstitial","admobinterstitial_all_failed",BannerInfo.getAdPositionNameForGALabel(placement),0);
                if(listener != null){
                    listener.onAllInterstitialsFailed();
                }

            }

            @Override
            public void onAdComplete(AdInstanceConfiguration configuration) {
                if(listener != null){
                    listener.onInterstitialComplete(configuration.adProviderType);
                }
            }

            @Override
            public void onAdAllStartLoading() {
            }

            @Override
            public void onAdStartLoading(AdInstanceConfiguration configuration) {
            }
        });
        AdmobInterstitialStrategyManager.getInstance().loadAndPlay();
    }

    public void showMopubNativeInterstitial(Activity activity, InterstitialEventListener interstitialEventListener, int placementId) {
        this.mPlacement = placementId;
        TZLog.i(TAG, "showMopubNativeInterstitial activity = " + activity);
        if (activity == null || interstitialEventListener == null) {
            return;
        }
        initMopubNative(activity);
    }

    /**
     * The placement is recorded even when the call returns early for a null activity or listener.
     * The event listener is set and the manager reset before showInterstitial with type 34, so
     * results from this show reach the new listener.
     */
    public void showAdMobNativeInterstitial(Activity activity, InterstitialEventListener interstitialEventListener, int placementId) {
        this.mPlacement = placementId;
        TZLog.i(TAG, "showAdMobNativeInterstitial activity = " + activity);
        if (activity == null || interstitialEventListener == null) {
            return;
        }
        initAdMobNative(activity);
        if (mAdMobNativeInterstitialManager != null) {
            mAdMobNativeInterstitialManager.setEventListener(interstitialEventListener);
            mAdMobNativeInterstitialManager.reset();
            mAdMobNativeInterstitialManager.setPlacement(placementId);
            mAdMobNativeInterstitialManager.showInterstitial(activity, 34);
        }
    }

    /**
     * Same sequence as the AdMob native path, using the native interstitial manager and type 39.
     */
    public void showFBNativeInterstitial(Activity activity, InterstitialEventListener interstitialEventListener, int placementId) {
        this.mPlacement = placementId;
        TZLog.i(TAG, "showFBNativeInterstitial activity = " + activity);
        if (activity == null || interstitialEventListener == null) {
            return;
        }
        initFBNative(activity);
        if (mFBNativeInterstialManager != null) {
            mFBNativeInterstialManager.setEventListener(interstitialEventListener);
            mFBNativeInterstialManager.reset();
            mFBNativeInterstialManager.setPlacement(placementId);
            mFBNativeInterstialManager.showInterstitial(activity, 39);
        }
    }

    /**
     * Static and shared: the command tag 17 reward branch uses it to look up the clicked offer, so
     * it must be set before that response arrives.
     */
    public static String recentRewardPackageName;

    /**
     * Inspects the first feed offer and its banner for placement type 0 only for logging; every
     * path returns false.
     */
    public boolean showAdPlacementAdInFeed(int placement,Activity activity){
        DTSuperOfferWallObject firstFeedOffer = SuperOfferwallMgr.getInstance().getOfferAt(0);
        TZLog.i(TAG, "showAdPlacementAdInFeed offer = " + firstFeedOffer);
        if (firstFeedOffer != null) {
            TZLog.i(TAG, "showAdPlacementAdInFeed offer inhouse ad" + " offerName " + firstFeedOffer.getName() + " adProviderType = " + firstFeedOffer.getAdProviderType() + " showOrder ");

            BannerInfo feedBanner = firstFeedOffer.getBannerInfoByPlacementType(0);

            if (feedBanner != null) {
                TZLog.i(TAG, "showAdPlacementAdInFeed feed banner " + feedBanner.toString());
            } else {
                TZLog.i(TAG, "showAdPlacementAdInFeed No checkin adplacement");
            }
        }
        return false;
    }
    /**
     * Requires a non-empty banner list and a banner for the placement. showType 2 opens the
     * full-screen image screen with the offer id, and showType 3 opens the web screen with the
     * link and marks the offer clicked. Any other showType returns false after the stat event. The
     * intents carry no new-task flag, so an Activity context is expected.
     */
    public boolean showInHouseOffer(Context activity, DTSuperOfferWallObject offer,int placement) {
        {
            ArrayList<BannerInfo> bannerList = offer.getBannerInfoList();

            if (bannerList == null || bannerList.size() <= 0) {
                return false;
            }

            boolean showResult = false;
            BannerInfo feedBanner = offer.getBannerInfoByPlacementType(placement);

            if (feedBanner == null) {
                return false;
            }
            GaTracker.getInstance().sendStatEvent("get_credits", "show_in_house", "placement = " + placement, 0);

            // 2: full screen image, 3: web page
            if (feedBanner.showType == 2) {
                GaTracker.getInstance().sendStatEvent("get_credits", "show_in_house_click", "image placement = " + placement, 0);
                Intent intent = new Intent(activity, ADFullscreenImageActivity.class);
                intent.putExtra("offer_id", offer.getOfferId());
                activity.startActivity(intent);
                showResult = true;
            }
            else if (feedBanner.showType == 3) {
                GaTracker.getInstance().sendStatEvent("get_credits", "show_in_house_click", "web view placement = " + placement, 0);
                Intent intent = new Intent(activity, WebFullscreenActivity.class);
                intent.putExtra("extra_url", offer.getLinkAction());
                activity.startActivity(intent);
                SuperOfferwallMgr.getInstance().processClickedOffer(offer);
                showResult = true;
            }

            return showResult;
        }
    }

    /**
     * Dispatches on the command tag of the reply; tags with no branch are ignored. A common
     * pattern is a success toast with the amount and a balance request when errCode is 0.
     * rewardAdMob sends tag 8 and rewardFlurry sends tag 3, so those replies land in the matching
     * branches.
     */
    public void handleAdRewardResponse(DTAdRewardResponse response) {
        TZLog.i(TAG, "kai ding vpn handleAdRewardResponse maxLimited = " + response.maxLimited + " resposne = " + response.toString());
        Context activity = DTApplication.getInstance().getCurrentActivity();
        int commandTag = response.getCommandTag();
        if (commandTag == 8) {
            // When the server reports the limit reached, the balance is refreshed whatever errCode
            // says, and the toast appears only if an amount was sent. Below the limit, an error
            // code leaves the user with no message.
            if (response.maxLimited == 1) {
                if (!org.apache.commons.lang.StringUtils.isEmpty(response.amount)) {
                    showToast(R.string.flurry_native_redeem_reward_success, response.amount);
                }
                TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
                return;
            }
            if (response.getErrCode() == 0) {
                showToast(R.string.flurry_native_redeem_reward_success, response.amount);
                TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
            }
        } else if (commandTag == 0) {
            if (response.getErrCode() == 0) {
                GaTracker.getInstance().sendAdEvent("get_credits", "reward_yume_ad_success", null, 0);
                showToast(R.string.flurry_native_redeem_reward_success, response.amount);
                TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
                AdConfig.getInstance().setMaxRewardCreditsReached(response.maxLimited);
                AdConfig.getInstance().saveToPreferences();
            }
        } else if (commandTag == 3) {
            // The waiting dialog is closed before checking the result. A success with an empty
            // amount is shown as "1", and the reward time is saved for later throttling.
            TZLog.i(TAG, "onRewardFlurryNative response = " + response.toString());
            dismissProgressDialog();
            if (response.getErrCode() == 0) {
                String amount = org.apache.commons.lang.StringUtils.isEmpty(response.amount) ? "1" : response.amount;
                showToast(R.string.flurry_native_redeem_reward_success, amount);
                TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
                SharedPreferencesUtil.saveLastFlurryNativeRewardTime(System.currentTimeMillis());
                return;
            }
            showToast(R.string.flurry_native_redeem_failed);
        } else if (commandTag == 18) {
            TZLog.i(TAG, "onRewardFlurryNative response = " + response.toString());
            dismissProgressDialog();
            if (response.getErrCode() == 0) {
                GaTracker.getInstance().sendAdEvent("mopub_native", "mopub_reward_sow_banner", "success", 0);
                TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
                SharedPreferencesUtil.saveLastMopubNativeRewardTime(System.currentTimeMillis());
                return;
            }
            GaTracker.getInstance().sendAdEvent("mopub_native", "mopub_reward_sow_banner", "failed " + response.getErrCode(), 0);
            showToast(R.string.flurry_native_redeem_failed);
        } else if (commandTag == 13) {
            if (response.getErrCode() == 0) {
                showToast(R.string.flurry_native_redeem_reward_success, response.amount);
                TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
                return;
            }
            showToast(R.string.flurry_native_redeem_failed);
        } else if (commandTag == 7) {
            GdtRewardManager.getInstance().onRewardResponse(response);
        } else if (commandTag == 20) {
            GaTracker.getInstance().sendStatEvent("sno", "sno_reward_success", "" + response.getErrCode(), 0);
            TZLog.i(TAG, "kai sno jiangLiOffer response = " + response.toString());
        } else if (commandTag == 9) {
            TZLog.i(TAG, "onRewardFlurryNative facebook response = " + response.toString());
            dismissProgressDialog();
            if (response.getErrCode() == 0) {
                // Tag 9 shows the credit amount from MiraVoManager, not from the response.
                // When that value does not parse as an int, no toast is shown.
                try {
                    showToast(R.string.flurry_native_redeem_reward_success,
                            "" + Integer.parseInt(MiraVoManager.getInstance().getAdCredits()));
                } catch (NumberFormatException e) {
                    TZLog.e(TAG, "ad credits not a number: " + MiraVoManager.getInstance().getAdCredits());
                }
                TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
                MiraVoManager.getInstance().onVideoPlayFinished(response.maxLimited);
                return;
            }
            showToast(R.string.flurry_native_redeem_failed);
        } else if (commandTag == 19) {
            TZLog.i(TAG, "onRewardFlurryNative mopubnative response = " + response.toString());
            dismissProgressDialog();
            if (response.getErrCode() == 0) {
                GaTracker.getInstance().sendAdEvent("mopub_native", "mopub_video_offer_reward_success", "", 0);
                TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
                if (response.maxLimited == 1) {
                    TZLog.i(TAG, "onRewardFlurryNative maxLimited = 1");
                    AdConfig.getInstance().mpOfferRewardMaxTime = ToolsForTime.getCurrentYMD();
                    AdConfig.getInstance().saveToPreferences();
                }
            }
        } else if (commandTag == 12) {
            // The step number travels in the command cookie. Steps 2 and 3 record the reward and
            // show a dialog only when the step is not yet rewarded and a current activity exists,
            // so a repeated reply shows at most one dialog. Without an activity nothing is
            // recorded and a later reply can still apply. Step 2 also marks step 1, and step 4 is
            // recorded without any dialog.
            int stepNumber = response.getCommandCookie();
            TZLog.i(TAG, "CURRENT_STEP_NUMBER=" + stepNumber);
            if (response.getErrCode() != 0) {
                TZLog.i(TAG, "promote skyvpn reward credit failure");
                TZLog.i(TAG, "response.getErrCode()=" + response.getErrCode());
                TZLog.i(TAG, "response.getReason()=" + response.getReason());
                return;
            }
            TZLog.i(TAG, "promote skyvpn reward credit success");
            SkyVpnOfferManager promoteManager = SkyVpnOfferManager.getInstance();
            if (stepNumber == 2) {
                if (!promoteManager.isStepRewarded(2) && activity != null) {
                    promoteManager.saveStepReward(1, true);
                    promoteManager.saveStepReward(2, true);
                    String title = activity.getString(R.string.congratulation);
                    String message = DTApplication.getInstance().getString(R.string.congratulation_des, "3")
                            + activity.getString(R.string.skyvpn_promote_setp2_comp);
                    String okText = activity.getString(R.string.ok);
                    promoteManager.showAlertDialog(title, message, okText);
                }
            } else if (stepNumber == 3) {
                if (!promoteManager.isStepRewarded(3) && activity != null) {
                    promoteManager.saveStepReward(3, true);
                    String title = activity.getString(R.string.congratulation);
                    String message = DTApplication.getInstance().getString(R.string.congratulation_des_step3, "3", "4")
                            + activity.getString(R.string.skyvpn_promote_setp3_comp);
                    String okText = activity.getString(R.string.ok);
                    promoteManager.showAlertDialog(title, message, okText);
                }
            } else if (stepNumber == 4 && !promoteManager.isStepRewarded(4)) {
                promoteManager.saveStepReward(4, true);
            }
        } else if (commandTag == 11) {
            VideoAfterInterstitialDialog.dispatchRewardResponse(response);
        } else if (commandTag == 17) {
            // The clicked offer is found by the static package name and passed on as a one-item
            // list.
            DTSuperOfferWallObject offer = SuperOfferwallMgr.getInstance().getClickedOfferByPackageName(recentRewardPackageName);
            TZLog.i(TAG, "response rewarded sow insert appwall, packageName = " + recentRewardPackageName + " findClicked offer = " + offer);
            if (offer != null) {
                ArrayList<DTSuperOfferWallObject> offers = new ArrayList<>();
                offers.add(offer);
                SuperOfferwallMgr.getInstance().handleCompletedOfferList(offers);
            }
        } else if (commandTag == 322 || commandTag == 323 || commandTag == 324) {
            if (response.getErrCode() == 0) {
                TZLog.i(TAG, "Top, reward response amount: " + response.amount);
                showToast(R.string.flurry_native_redeem_reward_success, response.amount);
                TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
            }
        } else if (commandTag == 21) {
            // Tags 21 and 23 differ only in provider labels: both close the dialog, report failure
            // and stop, or report success with a placement tag from the current MiraVoManager
            // index. On the limit flag they save that provider's reward time.
            TZLog.i(TAG, "mzq video offer onReward admob response = " + response.toString());
            dismissProgressDialog();
            if (response.getErrCode() != 0) {
                AdEventReporter.reportMiraVoEvent("adNativeCategory", "reward_fail", AdEventReporter.buildAdPlacementTag(34, "" + MiraVoManager.getInstance().currentAdIndex), "", "");
                return;
            }
            AdEventReporter.reportMiraVoEvent("adNativeCategory", "reward_success", AdEventReporter.buildAdPlacementTag(34, "" + MiraVoManager.getInstance().currentAdIndex), "", "");
            GaTracker.getInstance().sendStatEvent("admob_native", "video_offer_reward_success", "new", 0);
            TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
            if (response.maxLimited == 1) {
                TZLog.i(TAG, "mzq video offer onRewardAdmobNative maxLimited = 1");
                AdConfig.getInstance().setAmOfferRewardTime();
                AdConfig.getInstance().saveToPreferences();
                GaTracker.getInstance().sendStatEvent("admob_native", "video_offer_reward_max", null, 0);
            }
        } else if (commandTag == 23) {
            TZLog.i(TAG, "mzq video offer onReward flurry response = " + response.toString());
            dismissProgressDialog();
            if (response.getErrCode() != 0) {
                AdEventReporter.reportMiraVoEvent("adNativeCategory", "reward_fail", AdEventReporter.buildAdPlacementTag(22, "" + MiraVoManager.getInstance().currentAdIndex), "", "");
                return;
            }
            AdEventReporter.reportMiraVoEvent("adNativeCategory", "reward_success", AdEventReporter.buildAdPlacementTag(22, "" + MiraVoManager.getInstance().currentAdIndex), "", "");
            GaTracker.getInstance().sendStatEvent("flurry_native_ad", "video_offer_reward_success", "new", 0);
            TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
            if (response.maxLimited == 1) {
                TZLog.i(TAG, "mzq video offer flurry maxLimited = 1");
                AdConfig.getInstance().setFlurryOfferRewardTime();
                AdConfig.getInstance().saveToPreferences();
                GaTracker.getInstance().sendStatEvent("flurry_native_ad", "video_offer_reward_max", null, 0);
            }
        } else if (commandTag == 25) {
            // Runs whatever errCode says: success is reported and the balance refreshed, with a
            // toast only when an amount is present.
            AdEventReporter.reportMiraVoEvent("adNativeCategory", "reward_success", AdEventReporter.buildAdPlacementTag(39, "" + MiraVoManager.getInstance().currentAdIndex), "", "");
            if (!org.apache.commons.lang.StringUtils.isEmpty(response.amount)) {
                showToast(R.string.flurry_native_redeem_reward_success, response.amount);
            }
            TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
        } else if (commandTag == 5003) {
            // success needs both errCode 0 and a non-empty amount. On the limit flag the lucky box
            // shown count is set to the configured maximum. The event is posted in every case, so
            // listeners always get an answer.
            LuckyBoxRewardEvent event = new LuckyBoxRewardEvent();
            event.success = response.getErrCode() == 0 && !org.apache.commons.lang.StringUtils.isEmpty(response.amount);
            if (response.maxLimited == 1) {
                SharedPreferencesUtilForAd.setShowLuckyBoxTimes(AdConfig.getInstance().getConfigData().getLuckyBoxAdConfig().getShowCount());
            }
            EventBus.getDefault().post(event);
        }
    }

    private void dismissProgressDialog() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.dismissWaitingDialog();
        }
    }

    /**
     * Starts the ad wait timer only on the check-in screen or when CallAdManager asked for a
     * loading dialog. That flag is cleared first, so its request covers one call. The timeout
     * callback does nothing.
     */
    private void showLoadingInterstitialProgressDialog(int resId, int duration) {
        TZLog.i(TAG, "showLoadingInterstitialProgressDialog duration = " + duration);
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity != null && (activity instanceof CheckinActivity || CallAdManager.getInstance().isShowLoadingDialog())) {
            CallAdManager.getInstance().setShowLoadingDialog(false);
            AdTimerManager.getInstance().startAdWaitTimer(activity, duration, new DTActivity.TimeoutCallback() {
                @Override
                public void onTimeout() {
                }
            });
        }
    }

    private void showOfferwallProgressDialog() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.dismissWaitingDialog();
        }
        if (activity != null && !(activity instanceof MessageChatActivity)) {
            showLoadingInterstitialProgressDialog(R.string.wait, 30000);
        }
    }

    /**
     * Closes any open waiting dialog, then starts a wait of LOADING_WAIT_TIME unless the chat
     * screen is current; compliance mode only changes the chosen string. The interstitial retry
     * path calls this while ready is true.
     */
    private void showLoadingInterstitialProgressDialog() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.dismissWaitingDialog();
        }
        if (activity != null && !(activity instanceof MessageChatActivity)) {
            if (AdConfig.getInstance().isCompliance()) {
                showLoadingInterstitialProgressDialog(R.string.loading, LOADING_WAIT_TIME);
                return;
            }
            showLoadingInterstitialProgressDialog(R.string.loading_rewards, LOADING_WAIT_TIME);
        }
    }

    private void stopAdWaitTimer() {
        AdTimerManager.getInstance().stopAdWaitTimer();
    }

    /**
     * retryType receives the list type passed to playInterstitial when results come from
     * InterstitialManager, and 0 from showAdmobInterstitial.
     */
    public interface InterstitialResultListener {
        public void onInterstitialShown(int interstitialType, int retryType);
        public void onInterstitialClosed(int interstitialType);
        public void onAllInterstitialsFailed();
        public void onInterstitialComplete(int interstitialType);
    }


    /**
     * Plays interstitials from an ordered controller list with fall-through. playInterstitial
     * starts the first loaded controller at or after index and passes itself as the event
     * listener. onResponseFailed advances index and posts a retry. tryNext chooses whether total
     * failure goes back to the video flow through onStartVideoFailed(98) or to resultListener.
     */
    public class InterstitialManager implements InterstitialEventListener {
        public AdConfig.VIDEOLISTTYPE videoListType;
        /**
         * Holds BaseInterstitialController items, while orderList holds Integer types.
         */
        public ArrayList interstitialList = new ArrayList();
        /**
         * Cursor into interstitialList; playInterstitial and onResponseFailed move it forward past
         * controllers that did not load or that failed.
         */
        public int index = 0;
        public int currentType = 0;
        public boolean tryNext = false;
        public InterstitialResultListener resultListener = null;
        public ArrayList orderList = new ArrayList();
        /**
         * While true, a loading dialog is shown before each posted retry.
         */
        public boolean ready = true;

        public InterstitialManager() {
            TZLog.i(TAG, "InterstitialManager");
        }

        /**
         * Copies the order and rebuilds immediately with the DEFAULT list type, which replaces any
         * list type set earlier.
         */
        public void setOrderList(ArrayList orderList) {
            this.orderList.clear();
            this.orderList.addAll(orderList);

            resetPlayOrder(AdConfig.VIDEOLISTTYPE.DEFAULT);
        }

        /**
         * Returns the first controller whose placement equals the type, or null; controllers are
         * built with their provider type as placement, so provider callbacks can find them.
         */
        public BaseInterstitialController findInterstitialByType(int type) {
            for (int i=0; i<interstitialList.size(); i++) {
                BaseInterstitialController interstitial = (BaseInterstitialController)interstitialList.get(i);
                if (interstitial.getPlacement() == type) {
                    return interstitial;
                }
            }
            return null;
        }

        public boolean hasPlayingInterstitial() {
            for (int i=0; i<interstitialList.size(); i++) {
                if (((BaseInterstitialController) interstitialList.get(i)).isInterstitialShowing()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Only types 28, 20, 34 and 39 produce a controller; any other type is ignored. Type 28 is
         * skipped when blacklisted and the current list type is FELLING_LUCKY or WATCH_VIDEO,
         * which is why resetPlayOrder sets videoListType first. Types 34 and 39 capture mPlacement
         * as it is now.
         */
        public final void addInterstitialToList(int type, int count) {
            TZLog.i(TAG, "addInterstitialToListWithType type = " + type + " playCountLimit = " + count);
            switch (type) {
                case 28:
                    if (AdConfig.getInstance().isAdInBlackList(28) && (
                            videoListType == AdConfig.VIDEOLISTTYPE.FELLING_LUCKY || videoListType == AdConfig.VIDEOLISTTYPE.WATCH_VIDEO)) {
                        TZLog.i(TAG, "adMob is in black list, current list is felling lucky or watch video, do not add");
                        return;
                    }
                    AdMobInterstitialItem adMobItem = new AdMobInterstitialItem(type, count);
                    interstitialList.add(adMobItem);
                    break;
                case 20:
                    GdtInterstitialItem gdtItem = new GdtInterstitialItem(type, count);
                    interstitialList.add(gdtItem);
                    break;
                case 34:
                    PlayCountInterstitial admobInterstitial = new PlayCountInterstitial(type, mPlacement, count);
                    interstitialList.add(admobInterstitial);
                    break;
                case 39:
                    FBNativeInterstitialItem fbNativeInterstitialItem = new FBNativeInterstitialItem(type, mPlacement, count);
                    interstitialList.add(fbNativeInterstitialItem);
                    break;
            }
        }

        public void playInterstitial(Activity activity, int type, boolean tryNext) {
            if (activity == null) {
                return;
            }
            TZLog.i(TAG, "try to show interstitial " + type + ", index = " + index + " tryNext = " + tryNext + " mCurrentType = " + type);
            // An empty or already exhausted list is treated as total failure, with no dialog or
            // timer cleanup.
            if (interstitialList == null || index >= interstitialList.size()) {
                TZLog.w(TAG, "interstitial AD list is empty");
                if (tryNext) {
                    AdNotifierCallback adNotifier = adMgrCallback;
                    if (adNotifier != null) {
                        adNotifier.onStartVideoFailed(98);
                    }
                }
                else {
                    if (resultListener != null) {
                        resultListener.onAllInterstitialsFailed();

                        clearResultListener();
                    }
                }

                return;
            }

            currentType = type;
            this.tryNext = tryNext;
            // Controllers that are not loaded are passed over by advancing index. With [A not
            // loaded, B loaded] and index 0, index ends at 1 and B.load is called. The show itself
            // happens later in onResponseSuccessful.
            while (index < interstitialList.size()) {
                BaseInterstitialController interstitialItem = (BaseInterstitialController) interstitialList.get(index);
                String interstitialName = AdProviderType.getName(interstitialItem.getPlacement());
                if (interstitialItem.isLoaded()) {
                    TZLog.i(TAG, "playInterstitial success play " + interstitialName);
                    interstitialItem.load(activity, currentType, this);

                    GaTracker.getInstance().sendEvent("get_credits", "interstitial_play", "" + currentType, 0);
                    break;
                }
                else {
                    TZLog.i(TAG, "playInterstitial failed play " + interstitialName );
                }
                index++;
            }

            //interstitial play failed
            if (index >= interstitialList.size()) {
                dismissProgressDialog();
                stopAdWaitTimer();
                TZLog.i(TAG, " all interstitial are played show next video tryNex = " + tryNext);
                if (!tryNext) {
                    if (resultListener != null) {
                        resultListener.onAllInterstitialsFailed();
                        clearResultListener();
                    }
                } else {
                    AdNotifierCallback adNotifier = adMgrCallback;
                    if (adNotifier != null) {
                        adNotifier.onStartVideoFailed(98);
                    }
                }
            }
        }



        /**
         * Showing happens here: the controller matching the provider is asked to show, and the
         * listener gets the current list type. The result listener is kept so it can hear
         * onAdClosed.
         */
        @Override
        public void onResponseSuccessful(int adProviderType) {
            TZLog.i(TAG, "Interstitial " + adProviderType + " is shown.");

            String viewName = "";
            DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            if (activity != null) {
                viewName = " " + activity.toString();
            }
            GaTracker.getInstance().sendEvent("get_credits", "interstitial_success", adProviderType + viewName, 0);
            String interstitialName = AdProviderType.getName(adProviderType);
            BaseInterstitialController interstitial = findInterstitialByType(adProviderType);
            if (interstitial != null) {
                interstitial.show();
            }

            if (resultListener != null) {
                resultListener.onInterstitialShown(adProviderType, currentType);
            }
            dismissProgressDialog();
            stopAdWaitTimer();
            EventBus.getDefault().post(new AdShowEvent());
        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onResponseFailed(final int adProviderType) {
            TZLog.i(TAG, "onResponseFailed Failed to show interstitial " + adProviderType);
            // A breakable block: a failure from any provider other than the one at index is
            // treated as a stale callback and ignored, so a late report cannot skip a controller.
            // When index is already past the end, the check is skipped.
            do {
                if (index >= interstitialList.size()) {
                    break;
                }
                BaseInterstitialController interstitialItem = (BaseInterstitialController) interstitialList.get(index);
                int providerType = interstitialItem.getPlacement();
                if (providerType != adProviderType) {
                    TZLog.e(TAG, "onResponseFailed current adCode " + providerType + " not equal to failed adCode = " + adProviderType);
                    return;
                }

            } while(false);

            GaTracker.getInstance().sendEvent("get_credits", "interstitial_failed", adProviderType + "", 0);
            dismissProgressDialog();
            stopAdWaitTimer();
            cancelInterstitial(adProviderType);

            index++;
            // Unlike playInterstitial, exhaustion here can do both things: when tryNext is set the
            // video-flow failure is posted, and the result listener is still notified if present.
            if (index >= interstitialList.size()) {
                //when interstitials are all failed
                TZLog.i(TAG, "No interstitial is available, try next video mTryNex = " + tryNext);
                if (tryNext) {
                    mMsgHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TZLog.i(TAG, "Play interstitial failed try next");
                            AdNotifierCallback adNotifier = adMgrCallback;
                            if (adNotifier != null) {
                                adNotifier.onStartVideoFailed(98);
                            }
                        }
                    });
                }

                if (resultListener != null) {
                    resultListener.onAllInterstitialsFailed();
                    clearResultListener();
                }

                return;
            } else {
                //try to play next interstitial
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TZLog.i(TAG, "Try next interstitial");

                        if (ready) {
                            showLoadingInterstitialProgressDialog();
                        }

                        if (index >= interstitialList.size()) {
                            TZLog.i(TAG, "no interstitial is available");
                            return;
                        }

                        playInterstitial(DTApplication.getInstance().getCurrentActivity(), currentType, tryNext);
                    }
                });
            }
        }

        @Override
        public void onAdClosed(int adProviderType) {
            // A watch-video list closing without the video guide pending prompts the VPN screen.
            // The listener is cleared after notification, so each listener hears one close.
            if (videoListType == AdConfig.VIDEOLISTTYPE.WATCH_VIDEO && !SharedPreferencesUtil.isNeedShowVideoGuide()) {
                VPNChecker.getInsance().showOpenVPN(null, VPNChecker.VPNPosition.VPN_WATCHVIDEO);
            }
            TZLog.i(TAG, "interstitial onAdClosed adType = " + adProviderType + " mResultListener = " + resultListener);
            if (resultListener != null ) {
                resultListener.onInterstitialClosed(adProviderType);
                clearResultListener();
            }
        }

        @Override
        public void onAdClicked(int adProviderType) {

        }

        public void clearResultListener() {
            resultListener = null;
        }

        /**
         * videoListType is set before building because addInterstitialToList reads it. An enabled
         * config with a per-type list rebuilds using the configured counts. Otherwise orderList is
         * used with a count of 2 each, and an empty orderList returns early, leaving the previous
         * controllers in place. For orderList [28,34] the list becomes a type 28 item and a type
         * 34 item, both with count 2.
         */
        public void resetPlayOrder(AdConfig.VIDEOLISTTYPE type) {
            TZLog.i(TAG, "resetPlayOrder videoType = " + type);
            videoListType = type;
            CommonConfig configData = AdConfig.getInstance().getConfigData();
            if (configData != null && configData.isInterstitialConfigEnabled()) {
                List<CommonConfig.AdTypeCount> adTypeCounts = configData.getInterstitialAdListNew();
                if (adTypeCounts != null) {
                    TZLog.i(TAG,"resetPlayOrder interstitial use B adList"+" typeCounts = "+Arrays.toString(adTypeCounts.toArray()));
                    //广告类型列表存在（“B”类型），使用新广告逻辑
                    this.interstitialList.clear();
                    for (CommonConfig.AdTypeCount adTypeCount : adTypeCounts) {
                        addInterstitialToList(adTypeCount.adType, adTypeCount.adCount);
                    }
                } else {
                    TZLog.i(TAG,"resetPlayOrder interstitial use A adList");
                    //广告类型列表为空，使用原有逻辑
                    if (orderList.size() == 0) {
                        return;
                    }

                    this.interstitialList.clear();
                    TZLog.d(TAG, "resetPlayOrder Adding interstitial: " + orderList);
                    for (Object interstitialType : orderList) {
                        addInterstitialToList((int)interstitialType, 2);
                    }
                }
            } else {
                TZLog.i(TAG,"resetPlayOrder interstitial use A adList");
                //使用原有逻辑
                if (orderList.size() == 0) {
                    return;
                }

                this.interstitialList.clear();
                TZLog.i(TAG, "resetPlayOrder Adding interstitial: " + orderList);
                for (Object interstitialType : orderList) {
                    addInterstitialToList((int)interstitialType, 2);
                }
            }
        }
    }


    /**
     * Each threshold is compared with the same fixed randomRadio on its own rather than as
     * cumulative ranges. With randomRadio 40, Fyber 30 and Tapjoy 50 the result is 4; with no
     * setting, or both thresholds at or below randomRadio, the result is 2.
     */
    public int showSpecialOfferType(){
        SpecialOfferSetting specialOfferSetting = AdConfig.getInstance().getConfigData().getSpecialOfferSetting();

        if (specialOfferSetting == null) {
            return 2;
        }
        TZLog.i("kai SpecialOfferSetting","randomRadio = " + randomRadio+" showFyperRadio = "+specialOfferSetting.getShowFyber()+"supersonicRadio "+specialOfferSetting.getShowSupersonic());
        int showFyperRadio = specialOfferSetting.getShowFyber();
        if(randomRadio < showFyperRadio){
            return 1;
        }
        int showTapjoyRadio = specialOfferSetting.getShowTapjoy();
        if(randomRadio < showTapjoyRadio){
            return 4;
        }
        int supersonicRadio = specialOfferSetting.getShowSupersonic();
        return 2;
    }

    /**
     * Same fixed-number test with different outcomes: below the Fyber threshold gives 1, below the
     * Supersonic threshold gives 2, otherwise 3. With randomRadio 40, Fyber 30 and Supersonic 60
     * it returns 2, and with Supersonic 40 it returns 3 because the test is strict.
     */
    public int showSpecialOfferTypeForIns(){
        SpecialOfferSettingForIns specialOfferSetting = AdConfig.getInstance().getConfigData().getSpecialOfferSettingForIns();

        if (specialOfferSetting == null) {
            return 2;
        }
        TZLog.i("kai SpecialOfferSetting","randomRadio = " + randomRadio+" showFyperRadio = "+specialOfferSetting.getShowFyber()+"supersonicRadio "+specialOfferSetting.getShowSupersonic());
        int showFyperRadio = specialOfferSetting.getShowFyber();
        if(randomRadio < showFyperRadio){
            return 1;
        }
        int supersonicRadio = specialOfferSetting.getShowSupersonic();
        if(randomRadio < supersonicRadio){
            return 2;
        }
        return 3;
    }



    /**
     * Relay between providers and one replaceable listener. Each event is forwarded only when
     * downstreamNotifier is set, so events arriving after unitAdManager are dropped except for the
     * bookkeeping done here.
     */
    public class AdNotifierCallback implements AdNotifier {
        public AdNotifier downstreamNotifier;


        @Override
        public void adViewDidClose(int adType) {
            TZLog.i(TAG, "adViewDidClose adType = " + adType);
            if (downstreamNotifier != null) {
                downstreamNotifier.adViewDidClose(adType);
            }
        }

        @Override
        public void adViewDidOpen(int adType, int errorCode) {
            TZLog.i(TAG, "adViewDidOpen adType = " + adType + " adTargetType = " + errorCode);
            if (downstreamNotifier != null) {
                downstreamNotifier.adViewDidOpen(adType, errorCode);
            }
        }

        @Override
        public void adViewWillClose() {
            TZLog.i(TAG, "adViewWillClose...");
            if (downstreamNotifier != null) {
                downstreamNotifier.adViewWillClose();
            }
        }

        @Override
        public void adViewWillOpen() {
            TZLog.i(TAG, "adViewWillOpen...");
            if (downstreamNotifier != null) {
                downstreamNotifier.adViewWillOpen();
            }
        }

        @Override
        public void onAdCached(int adType) {

        }

        /**
         * Releases the video lock and cancels the pending timer before any forwarding. Types 3, 4,
         * 31 and 49 mark that a cached video was shown, and a type in the related map sets
         * isShowRelativeVideo. Type 3 is never forwarded downstream; type 45 also logs an open
         * event.
         */
        @Override
        public void onPlayingVideo(int adType) {
            VideoAdManager.getInstance().setCurrentVideoLock(false);
            TZLog.d(TAG, "onPlayingVideo adType = " + adType);
            PendingTimer.getInstance().cancelTimer();
            switch (adType) {
                case 3:
                    GaTracker.getInstance().sendAdEvent("get_credits", "flurry_video_show_success", null, 0);
                    hasCachedVideoShowed = true;
                    break;
                case 4:
                case 31:
                case 49:
                    hasCachedVideoShowed = true;
                    break;
            }

            if (isAdHasRelatived(adType)) {
                isShowRelativeVideo = true;
            }

            if (adType != 3) {
                if (adType == 45) {
                    GaTracker.getInstance().sendEvent("get_credits", "appnext_video_open", null, 0);
                }

                if (downstreamNotifier != null) {
                    downstreamNotifier.onPlayingVideo(adType);
                }
            }

        }

        /**
         * Always releases the lock and cancels the timer, then forwards every type, including the
         * 98 reported when all interstitials fail.
         */
        @Override
        public void onStartVideoFailed(int adType) {
            VideoAdManager.getInstance().setCurrentVideoLock(false);
            TZLog.d(TAG, "onStartVideoFailed adType = " + adType);

            if (adType == 3) {
                GaTracker.getInstance().sendAdEvent("get_credits", "flurry_video_show_failed", null, 0);
            }
            PendingTimer.getInstance().cancelTimer();

            if (downstreamNotifier != null) {
                downstreamNotifier.onStartVideoFailed(adType);
            }
        }

        @Override
        public void onStartVideo(int adType) {
            TZLog.i(TAG, "onStartVideo adType = " + adType);
            if (downstreamNotifier != null) {
                downstreamNotifier.onStartVideo(adType);
            }
        }

        /**
         * The balance refresh event is posted before the listener hears completion, and the
         * pending timer is cancelled only after forwarding.
         */
        @Override
        public void onVideoComplete(int adType) {
            TZLog.i(TAG, "videoCompelete adType = " + adType);
            EventBus.getDefault().post(new RefreshBalanceForWatchVideoEvent());
            AdManager.getInstance().handleVideoComplete(adType);

            if (adType == 45) {
                GaTracker.getInstance().sendEvent("get_credits", "appnext_video_end", null, 0);
            }

            if (downstreamNotifier != null) {
                downstreamNotifier.onVideoComplete(adType);
            }
            PendingTimer.getInstance().cancelTimer();
        }

    }

    /**
     * Both checks must pass, and each rejection sends an analytics event labelled with its reason:
     * "disabled" or "non-wifi".
     */
    public static boolean isInterstitialPlayable() {
        AppConfig appCommonConfig = AppConfig.getInstance();
        if (!appCommonConfig.isInterstitialEnabled()) {
            TZLog.i(TAG, "Interstitial is disabled.");
            GaTracker.getInstance().sendEvent("get_credits", "interstitial_disabled", "disabled", 0);
            return false;
        }

        if (!DTApplication.getInstance().getNetworkMonitor().isReachableViaWifi()) {
            TZLog.i(TAG, "Interstitial is only available in WIFI network");
            GaTracker.getInstance().sendEvent("get_credits", "interstitial_disabled", "non-wifi", 0);
            return false;
        }

        return true;
    }

    public boolean isInterstitalShowing() {
        if (mInterstitialMgr != null) {
            return mInterstitialMgr.hasPlayingInterstitial();
        }
        return false;
    }

    /**
     * Returns the first matching position, so with duplicates such as [4,3,4] the type 4 maps to
     * 0; -1 when absent.
     */
    public int getVideoIndexByAdType(int adType) {
        for (int i=0; i<mCurrentShowVideoList.size(); i++) {
            int video = mCurrentShowVideoList.get(i);
            if (video == adType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Cancels only the GDT binding and the AdMob interstitial; the native interstitial managers
     * are cancelled only by type through cancelInterstitial(int).
     */
    public void cancelInterstitial() {
        TZLog.i(TAG, "cancelling interstitial...");
        GaTracker.getInstance().sendEvent("get_credits", AnalyticsEvents.CANCEL_INTERSTITIAL,null,0);
        GdtRewardManager.getInstance().bindActivity(null);

        if (adMobInterstitialMgr != null) {
            adMobInterstitialMgr.cancel();
        }

    }

    /**
     * The type is sent as the analytics value. Types other than 20, 28, 34 and 39 are only logged.
     */
    public void cancelInterstitial(int type) {
        TZLog.i(TAG, "cancelling interstitial " + type);
        GaTracker.getInstance().sendEvent("get_credits", AnalyticsEvents.CANCEL_INTERSTITIAL_BY_TYPE, null, type);
        switch (type) {
            case 20:
                GdtRewardManager.getInstance().bindActivity(null);
                break;

            case 28:
                if (adMobInterstitialMgr != null) {
                    adMobInterstitialMgr.cancel();
                }
                break;

            case 34:
                if (mAdMobNativeInterstitialManager != null) {
                    mAdMobNativeInterstitialManager.cancel();
                }
                break;

            case 39:
                if (mFBNativeInterstialManager != null) {
                    mFBNativeInterstialManager.cancel();
                }
                break;
        }
    }

    /**
     * Only types 3, 4, 45 and 98 cancel anything; 98 cancels through cancelInterstitial().
     */
    public void cancelAllVideos() {
        if (mVideoList != null && mVideoList.size() > 0) {
            for (int video : mVideoList) {
                cancelVideo(video);
            }
        }
    }

    public void cancelVideo(int adType) {
        switch (adType) {
            case 3:
                if (mFlurryAd != null) {
                    mFlurryAd.cancel();
                }
                break;
            case 4:
                if (mAdcolonyAd != null) {
                    mAdcolonyAd.cancel();
                }
                break;
            case 45:
                if (mAppNextVideoAd != null) {
                    mAppNextVideoAd.cancel();
                }
                break;

            case 98:
                cancelInterstitial();
                break;
        }

    }

    public void rewardAdMob(int credits) {
        // The order id puts the user id in the high 64 bits and the current milliseconds in the
        // low 64 bits, so two rewards in the same millisecond get the same id. Tag 8 routes the
        // reply to the tag 8 branch of handleAdRewardResponse.
        UUID orderId = new UUID(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()), System.currentTimeMillis());
        DTAdRewardCmd adRewardCmd = new DTAdRewardCmd();
        adRewardCmd.setCommandTag(8);
        adRewardCmd.adType = 28;
        adRewardCmd.amount = credits;
        adRewardCmd.orderId = orderId.toString();

        TpClient.getInstance().rewardAd(adRewardCmd);
        TZLog.i(TAG, "rewarding credit " + credits + " credits for AD_MOB");
    }

    public void rewardFlurry(int adType,int value) {
        // Same order-id scheme as rewardAdMob, but with command tag 3 and the caller's ad type, so
        // the reply is handled by the tag 3 branch.
        UUID orderUuid = new UUID(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()), System.currentTimeMillis());
        DTAdRewardCmd adRewardCmd = new DTAdRewardCmd();
        adRewardCmd.setCommandTag(3);
        adRewardCmd.adType = adType;
        adRewardCmd.amount = value;
        adRewardCmd.orderId = orderUuid.toString();

        TpClient.getInstance().rewardAd(adRewardCmd);
        TZLog.i(TAG, "rewarding user " + value + " credits for Flurry native AD");
    }

}
