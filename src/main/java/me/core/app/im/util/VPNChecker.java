/*
 * Decides when to prompt the user to open a VPN, based on per-country config from the server, and
 * restarts the app's connection when the VPN state changes. The constructor parses two JSON
 * configs from AppConfig: VPNAppMap maps a country to its VPN apps, and dingCreditConfigList holds
 * the credit entries. The public update methods can later replace either one. showOpenVPN runs
 * login, country, purchase, ad, user-bucket and per-position frequency checks before showing a
 * dialog, and keeps show counts in SharedPreferencesUtil. While the app is in the foreground, a
 * 5-second timer calls doReconnectIfVPNChanged, which compares the state with mLastVPNConnected
 * and, on a change, clears offer caches, posts an event and reconnects on the main thread.
 */
package me.core.app.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.appwall.AppWall;
import me.core.app.im.datatype.VPNData;
import me.core.app.im.dialog.VPNEarnCreditsDialog;
import me.core.app.im.event.GenerateSuperOfferwallEvent;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.Connector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VPNChecker {
    private static final String TAG = "VPNChecker";
    /**
     * When true, isCountryShowDingCredit returns true for every country, so getVpnConnectedCode
     * returns 2 and showOpenVPN stops early.
     */
    public static boolean VPN_COUNTRY_TEST_SWITCHER = false;
    /**
     * Maps a country ISO code to VPN apps from the "vpnList" config. It stays null until
     * updateVPNCCList first gets a non-empty string, and it is cleared and refilled on each later
     * update.
     */
    private HashMap<String, ArrayList<VPNData>> VPNAppMap;
    /**
     * Filled from the "vpnUrl" key on each non-empty updateVPNCCList call.
     */
    private String VPNInfoUrl;
    /**
     * Packages found by the most recent isInstalledVPN call; launchVPNAppOrVPNSetting reads it, so
     * isInstalledVPN has to run first for a direct launch.
     */
    private ArrayList<String> installedVPNApp;
    public enum VPNPosition{
        VPN_CHECKIN,
        VPN_WATCHVIDEO,
        VPN_OFFERWALL
    }
    /**
     * One frequency rule per dialog position, parsed from "period". A limitDay of 0 or less means
     * a lifetime cap of limitTimes shows; otherwise the cap applies within a window of limitDay
     * days.
     */
    public class VPNLimitData{
        public VPNPosition position;
        public int limitDay;
        public int limitTimes;

        private VPNLimitData() {}
    }
    /**
     * Rebuilt only when a config update contains a "period" object, so without one the previous
     * rules stay.
     */
    private ArrayList<VPNLimitData> limitDatas = new ArrayList<VPNLimitData>();

    /**
     * One entry per country from "ccList"; showRatio is compared with the user id modulo 100 in
     * isCountryShowDingCredit.
     */
    public class DingCreditConfigData{
        public int showRatio;
        public String showRatio_interval;
        public String isoCountryCode;

        private DingCreditConfigData() {}
    }
    private ArrayList<DingCreditConfigData> dingCreditConfigList = new ArrayList<>();

    /**
     * Finds the rule for pos; with no rule the answer is false. Otherwise it reads the stored
     * count and time, decides, and writes both back even when it refuses, in which case they are
     * unchanged. Example with limitDay 0 and limitTimes 3: it allows shows at stored counts 0, 1
     * and 2, then refuses for good.
     */
    private boolean canShowDialogTip(VPNPosition pos){
        if(limitDatas == null || limitDatas.isEmpty()){
            return false;
        }
        VPNLimitData data = null;
        for(VPNLimitData limitData : limitDatas){
            if(limitData.position == pos){
                data = limitData;
                break;
            }
        }
        if(data != null){
            int lastShowCount = getShowTimesByPosition(pos);
            long lastShowTime = getLashShowTimeByPosition(pos);
            TZLog.i(TAG, "canShowDialogTip last show time: " + lastShowTime + ", last show count: " + lastShowCount);
            boolean canShow = false;
            if(data.limitDay <= 0){
                //按次数限制
                if(lastShowCount < data.limitTimes){
                    canShow = true;
                    lastShowCount++;
                }
            }else {
                //按时间限制
                long diff = System.currentTimeMillis() - lastShowTime;
                // Window length in milliseconds; for example, limitDay 2 gives 172,800,000.
                long limitTime = data.limitDay * 86400000L;
                // More than a full window since the last show starts a new window with this show
                // counted as 1.
                if(diff > limitTime){
                    lastShowTime = System.currentTimeMillis();
                    canShow = true;
                    lastShowCount = 1;
                }else{
                    // Each allowed show inside a window also moves the stored time forward, so the
                    // window is measured from the latest show. With limitDay 1 and limitTimes 2, a
                    // show at t0 is followed by one at t0+2h, and the next is refused until more
                    // than 24 h after t0+2h.
                    if(lastShowCount < data.limitTimes){
                        canShow = true;
                        lastShowTime = System.currentTimeMillis();
                        lastShowCount++;
                    }
                }
            }
            saveShowConfig(pos, lastShowTime, lastShowCount);
            TZLog.i(TAG, "canShowDialogTip lastShowCount = " + lastShowCount + ", lastShowTime = " + lastShowTime
                    + ", limitDay = " + data.limitDay+", limitTimes = " + data.limitTimes + ", position: " + pos + ", canShow: " + canShow);
            return canShow;
        }else{
            return false;
        }
    }

    /**
     * Scheduled by setAppEnterBackground. It runs on the Timer's own thread, and
     * doReconnectIfVPNChanged moves the reconnect work to the main thread.
     */
    public class VPNCheckTimerTask extends TimerTask {
        private VPNCheckTimerTask() {}

        @Override
        public void run() {
            doReconnectIfVPNChanged();
        }
    }

    private static final long CANCEL_DISABLE_INTERVAL = 24 * 60 * 60 * 1000;
    /**
     * Checked by isInstalledVPN in addition to every package listed in the config.
     */
    private static final String[] USEFUL_VPN = new String[]{
        "com.jrzheng.supervpnfree",
        "com.freevpnintouch",
        "hotspotshield.android.vpn",
        "net.bypass.vpn",
        "com.securevpn.securevpn",
        "im.zpn",
        "com.northghost.touchvpn",
        "com.af.installer",
        "com.liquidum.rocketvpn",
        "picasso.vpnhotspot.shield",
        "org.hola",
        "com.connecteasy.rocketvpn",
        "appvpn.vpn",
        "com.simplexsolutionsinc.vpn_unlimited",
        "mcd.secret.vpnhotspotshield",
        "com.aed.droidvpn",
        "com.vpn_menu_pro",
        "com.psiphon3",
        "free.vpn.unblock.proxy.vpnmaster",
        "us.gospeed.speedvpn",
        "com.lausny.ocvpn",
        "com.surfeasy",
        "me.skyvpn.app"
    };

    /**
     * Cancelled when the app goes to the background and replaced by a new Timer each time it
     * returns to the foreground.
     */
    private Timer mVPNCheckTimer;

    /**
     * The instance is built when VPNCheckerHolder is first loaded, which the JVM does once, on the
     * first call here.
     */
    public static VPNChecker getInsance() {
        return VPNCheckerHolder.sInstance;
    }

    public static class VPNCheckerHolder {
        public static VPNChecker sInstance = new VPNChecker();

        private VPNCheckerHolder() {}
    }

    /**
     * Runs once and reads both configs from AppConfig; later changes arrive only through
     * updateVPNCCList and updateDingCreditConfig.
     */
    private VPNChecker() {
        updateVPNCCList(AppConfig.getInstance().getVpnCountryList());
        String dingCreditConfig = AppConfig.getInstance().getDingCreditConfig();
        TZLog.i(TAG, "dingCreditConfig=" + dingCreditConfig);
        updateDingCreditConfig(dingCreditConfig);
    }

    //返回值为2表示本国在ding credit配置中；返回值为1表示本国在vpn配置列表中；
    //返回值为0表示都不在。
    public int getVpnConnectedCode(){
        // The ding credit check comes first, so a country in both lists gives 2. It uses the
        // device's local ISO code, not the cached invite country that showOpenVPN uses.
        if (isCountryShowDingCredit(DtUtil.getLocalISOCountryCode())) {
            return 2;
        }
        if (isCountryShowVPN(DtUtil.getLocalISOCountryCode())) {
            return 1;
        } else {
           return 0;
        }
    }

    private long getLashShowTimeByPosition(VPNPosition pos){
        return SharedPreferencesUtil.getVPNShowTime(pos);
    }

    private int getShowTimesByPosition(VPNPosition pos){
        return SharedPreferencesUtil.getVpnShowCount(pos);
    }

    private void saveShowConfig(VPNPosition pos, long time, int count){
        SharedPreferencesUtil.setVPNShowTime(pos, time);
        SharedPreferencesUtil.setVpnShowCount(pos, count);
    }

    public boolean isCountryShowDingCredit(String countryISOCode) {
        if(VPN_COUNTRY_TEST_SWITCHER){
            return true;
        }
        ArrayList<DingCreditConfigData> tempList = new ArrayList<>();
        tempList.addAll(dingCreditConfigList);
        for(DingCreditConfigData data : tempList){
            // The match ignores case, and the first matching entry decides. Example with showRatio
            // 30: user id 1229 gives 29, which is below 30, so true; user id 1234 gives 34, so
            // false. An entry with showRatio 0 admits no user with a non-negative id.
            if (data.isoCountryCode.equalsIgnoreCase(countryISOCode)) {
                int userId = Integer.parseInt(AccountManager2.getInstance().getUserId());
                TZLog.i(TAG, "dtId=" + userId + ",data.showRatio=" + data.showRatio);
                if ((userId % 100) < data.showRatio) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * True only when the map holds a non-empty list under exactly this code; the lookup is
     * case-sensitive, unlike isCountryShowDingCredit.
     */
    public boolean isCountryShowVPN(String countryISOCode){
        boolean flag = false;
        if(VPNAppMap != null && ! VPNAppMap.isEmpty()){
            ArrayList<VPNData> list = VPNAppMap.get(countryISOCode);
            if(list != null && ! list.isEmpty()){
                flag = true;
            }else {
                flag = false;
            }
        }else{
            flag = false;
        }
        return flag;
    }

    /**
     * Returns null when no config is loaded or when the country has no entry.
     */
    public ArrayList<VPNData> getVPNData(String country){
        if(VPNAppMap == null || VPNAppMap.isEmpty()){
            return null;
        }else{
            return VPNAppMap.get(country);
        }
    }

    /**
     * 获得当前配置文件在安装vpn包的手机
     * true-手机上安装 false-手机未安装
     * */
    public boolean isInstalledVPN(){
        // Collects packages from every country's entries, not only the current country's, so
        // duplicates are possible.
        ArrayList<String> packagenames = new ArrayList<>();
        if(VPNAppMap != null && (!VPNAppMap.isEmpty())){
            Collection<ArrayList<VPNData>> valueCollection = VPNAppMap.values();
            for(ArrayList<VPNData> list : valueCollection){
                if(list != null && !list.isEmpty()){
                    for(VPNData data : list){
                        String packagename = data.getVpnPackage();
                        packagenames.add(packagename);
                    }
                }
            }
        }
        // The fixed list fills the first slots and config packages follow; with the 23 fixed names
        // and 4 config packages the array holds 27.
        String[] checkPackages = new String[packagenames.size() + USEFUL_VPN.length];
        for(int i = 0; i<USEFUL_VPN.length;i++){
            checkPackages[i] = USEFUL_VPN[i];
        }
        int exsistLength = USEFUL_VPN.length;
        for(int i = 0; i<packagenames.size();i++){
            checkPackages[exsistLength+i] = packagenames.get(i);
        }
        // Stored in the field so that launchVPNAppOrVPNSetting can choose between a direct launch
        // and the settings screen.
        installedVPNApp = DtUtil.getInstalledPackageName(checkPackages);
        boolean flag;
        if(installedVPNApp != null && !installedVPNApp.isEmpty()){
            flag = true;
        }else{
            flag = false;
        }
        return flag;
    }

    /**
     * 获得vpn官网url
     * */
    public String getVPNInfoUrl(){
        return VPNInfoUrl;
    }


    /**
     * 启动已经安装好的vpn(当设备中只有一个vpn时，系统会启动指定vpn也就是跳过系统的设置界面，
     * 如果有多个vpn时，就跳转到系统vpn设置界面进行选择)
     * */
    public void launchVPNAppOrVPNSetting(Context context) {

        // With exactly one installed app it is launched directly, and a null launch intent does
        // nothing. With none, several, or no earlier isInstalledVPN call, the system VPN settings
        // screen opens; the NEW_TASK flag lets a non-Activity context start it.
        if(installedVPNApp != null && installedVPNApp.size() == 1){
            String packageName = installedVPNApp.get(0);
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if(intent != null)
                context.startActivity(intent);
        }else{
            Intent intent = new Intent("android.net.vpn.SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 是否支持VPN
     * 解析动态
     * */
    public void updateVPNCCList(String vpnCCList){
        TZLog.d(TAG, "updateVPNCCList vpnCCList = " + vpnCCList);
        // A null or empty config empties the map but leaves limitDatas and VPNInfoUrl as they
        // were.
        if(vpnCCList == null || vpnCCList.isEmpty()){
            if(this.VPNAppMap != null){
                this.VPNAppMap.clear();
            }
            return;
        }

        if(this.VPNAppMap == null){
            this.VPNAppMap = new HashMap<String, ArrayList<VPNData>>();
        }
        // The map is cleared before parsing, so a JSON error partway through leaves only the
        // countries read before it.
        this.VPNAppMap.clear();
        try {
            JSONObject vpnObj = new JSONObject(vpnCCList);
            vpnObj.optInt("NetInt");
            // the network interface check is always used, whatever NetInt says
            useNetworkInterface = true;

            VPNInfoUrl = vpnObj.optString("vpnUrl");

            JSONObject period = vpnObj.optJSONObject("period");
            if(period != null){
                limitDatas.clear();
                JSONObject checkIn = period.optJSONObject("CheckIn");
                if(checkIn != null){
                    VPNLimitData data = new VPNLimitData();
                    data.position = VPNPosition.VPN_CHECKIN;
                    data.limitDay = checkIn.optInt("day");
                    data.limitTimes = checkIn.optInt("times");
                    limitDatas.add(data);
                }
                JSONObject watchVideo = period.optJSONObject("WatchVideo");
                if(watchVideo != null){
                    VPNLimitData data = new VPNLimitData();
                    data.position = VPNPosition.VPN_WATCHVIDEO;
                    data.limitDay = watchVideo.optInt("day");
                    data.limitTimes = watchVideo.optInt("times");
                    limitDatas.add(data);
                }
                JSONObject offerWall = period.optJSONObject("OfferWall");
                if(offerWall != null){
                    VPNLimitData data = new VPNLimitData();
                    data.position = VPNPosition.VPN_OFFERWALL;
                    data.limitDay = offerWall.optInt("day");
                    data.limitTimes = offerWall.optInt("times");
                    limitDatas.add(data);
                }
            }

            JSONArray vpnArray = vpnObj.optJSONArray("vpnList");

            // A missing or empty list leaves the map empty after the clear above, while the period
            // rules just parsed stay in place.
            if(vpnArray == null || vpnArray.length() <= 0){
                return;
            }
            for(int i = 0; i < vpnArray.length(); i++){
                JSONObject countryObj = vpnArray.getJSONObject(i);
                String iso = countryObj.optString("iso");
                int showRatio = countryObj.optInt("showRatio");

                // getJSONArray throws when "vpn" is missing, which jumps to the catch and stops
                // the loop; countries added earlier stay in the map.
                JSONArray ccArray = countryObj.getJSONArray("vpn");
                ArrayList<VPNData> vpnDatas = new ArrayList<>();
                // The list is put in the map before it is filled, and a repeated iso replaces the
                // earlier list. An empty "vpn" array stores an empty list, which isCountryShowVPN
                // treats as not a VPN country.
                this.VPNAppMap.put(iso, vpnDatas);
                for(int j = 0; j < ccArray.length(); j++){
                    JSONObject vpnObject = ccArray.getJSONObject(j);
                    VPNData data = new VPNData();
                    data.fromJson(vpnObject);
                    // The country-level ratio is copied into each entry; showOpenVPN reads it from
                    // the first entry only.
                    data.setShowRatio(showRatio);
                    vpnDatas.add(data);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Every path except a successful parse clears the list: an empty or null string, isOn of 0 or
     * less, a missing or empty ccList, or a JSON error. isPublish is only logged.
     */
    public void updateDingCreditConfig(String dingCreditConfig){
        TZLog.i(TAG, "updateDingCreditConfig dingCreditConfig=" + dingCreditConfig);
        if (dingCreditConfig == null || dingCreditConfig.isEmpty()){
            if(this.dingCreditConfigList != null)
                this.dingCreditConfigList.clear();
            return;
        }
        try {
            JSONObject dingCreditConfigObj = new JSONObject(dingCreditConfig);
            int isPublish = dingCreditConfigObj.optInt("isPublish", 0);
            TZLog.d(TAG, "updateDingCreditConfig isPublish = " + isPublish);
            int isOn = dingCreditConfigObj.optInt("isOn", 0);
            TZLog.d(TAG, "updateDingCreditConfig isOn = " + isOn);
            if(isOn <= 0){
                if(this.dingCreditConfigList != null)
                    this.dingCreditConfigList.clear();
                return;
            }
            JSONArray ccArray = dingCreditConfigObj.optJSONArray("ccList");
            if (ccArray == null || ccArray.length() <= 0) {
                if(this.dingCreditConfigList != null)
                    this.dingCreditConfigList.clear();
                return;
            }
            // Replaces the earlier entries, so lookups use the latest config for each country.
            this.dingCreditConfigList.clear();
            for(int i = 0; i<ccArray.length(); i++){
                JSONObject ccObject = ccArray.getJSONObject(i);
                DingCreditConfigData data = new DingCreditConfigData();
                data.isoCountryCode = ccObject.optString("iso");
                // A missing showRatio becomes 0, which admits no user with a non-negative id.
                data.showRatio = ccObject.optInt("showRatio");
                data.showRatio_interval = ccObject.optString("showRatio_interval");
                this.dingCreditConfigList.add(data);
            }
        }catch (JSONException e){
            TZLog.e(TAG, "updateDingCreditConfig e = " + e);
            e.printStackTrace();
            if(this.dingCreditConfigList != null)
                this.dingCreditConfigList.clear();
        }
    }

    /**
     * Shows the disable-VPN dialog at most once per day, as judged by DtUtil.areSameDay against
     * the stored time, and only when a VPN interface is up and the SIM check reports no support
     * for calls over VPN. The stored time changes only when the dialog is shown. Returns whether
     * it was shown.
     */
    public boolean showDiableVPN(final Activity activity , final Runnable cancelRunnable){
        long cancelTime = SharedPreferencesUtil.getVPNDisableShowTime();
        boolean needShow = false;
        if(!DtUtil.areSameDay(System.currentTimeMillis(), cancelTime)
                && DtUtil.checkVPNConnectionByNetworkInterface()){
            needShow = ! DtUtil.checkSupportCallVpnBySimCard();
        }
        if(needShow){
            DialogUtil.showDisableVPNDialog(activity, cancelRunnable);
            SharedPreferencesUtil.setVPNDisableShowTime(System.currentTimeMillis());
        }
        return needShow;
    }

    /**
     * 检查当前国家、用户比例及展示次数限制，满足时弹出打开vpn的提示
     * true表示已弹出提示
     * */
    public boolean showOpenVPN(final Activity activity, VPNPosition pos){
        // The checks run in order, and each failure returns false. The user must be logged in, the
        // cached country must not be "US", must not be a ding credit country and must be a VPN
        // country, the user must have no purchase, the ad black list must be empty, and the user
        // must fall in the ratio bucket. The frequency check runs last.
        boolean isShow = false;
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.i(TAG, "app is not logined, do not show VPN tip");
            return isShow;
        }
        String cachedLocationCountry = AccountManager2.getInstance().getInviteCache();
        if ("US".equals(cachedLocationCountry)) {
            TZLog.i(TAG, "user iso country code is US, do not show VPN tip");
            return isShow;
        }
        if(isCountryShowDingCredit(cachedLocationCountry)){
            TZLog.i(TAG, "isCountryShowDingCredit, isoCountryCode:" + cachedLocationCountry);
            return false;
        }
        if(isCountryShowVPN(cachedLocationCountry)){
            if (AccountManager2.getInstance().isAuthorized()
                    || AccountManager2.getInstance().getCopyCount() == 2) {
                TZLog.i(TAG, "has purchased credits, do not show VPN tip");
                return isShow;
            }
            if (!AdConfig.getInstance().isBlackListEmpty()) {
                TZLog.i(TAG, "Ad black list is not empty, do not show VPN tip");
                return isShow;
            }
            // isCountryShowVPN above ensures this country has a non-empty list, so get(0) has an
            // element.
            VPNData vpnData = VPNAppMap.get(cachedLocationCountry).get(0);
            long dtId = Long.parseLong(AccountManager2.getInstance().getUserId());
            int userRadio = (int) (dtId % 100);
            // Exclusive bound, like isCountryShowDingCredit: showRatio 30 admits remainders 0 to
            // 29, which is 30 buckets.
            if(userRadio >= vpnData.getShowRatio()){
                TZLog.i(TAG, String.format("user raito %d more than %d, do not show VPN tip", userRadio, vpnData.getShowRatio()));
                return isShow;
            }

            // canShowDialogTip counts the show before the connection check below, so a tip skipped
            // because the VPN is already on still uses up one show.
            if(canShowDialogTip(pos)){
                if(DtUtil.checkVPNConnectionByNetworkInterface()){
                    TZLog.i(TAG, "vpn has opened, do not show VPN tip");
                    return isShow;
                }
                // When any known VPN app is installed, only the settings dialog appears, and the
                // first-show flag below stays unset.
                if(isInstalledVPN()){
                    DialogUtil.showOpenVPNSettingDialog(activity);
                    TZLog.i(TAG, "has installed vpn, do not show detail dialog.");
                    return true;
                }
                new VPNEarnCreditsDialog(activity, cachedLocationCountry).show();
                isShow = true;
                //如果是第一次显示打开vpn tip，首次显示值设为1，代表已经显示过
                if(SharedPreferencesUtil.getVPNFirstShowFlag() != 1){
                    SharedPreferencesUtil.setVPNFirstShowFlag(1);
                }
                return isShow;
            }else{
                return isShow;
            }
        }else{
            TZLog.i(TAG, "isCountryShowDingCredit, isoCountryCode:" + cachedLocationCountry);
            return isShow;
        }
    }


    public boolean showOpenVPNForUAE(final Activity activity){
        return false;
    }

    /**
     * Only a change from the last observed state triggers a reconnect. The field starts false, so
     * a VPN already up at the first tick triggers one unless resetVPNConnectionStateWhenReConnect
     * ran before. The field is updated before posting, so later ticks with the same state post
     * nothing.
     */
    public void doReconnectIfVPNChanged() {
        boolean lastVPNConnected = mLastVPNConnected;
        boolean currentValue = DtUtil.checkVPNConnectionByNetworkInterface();

        if (lastVPNConnected != currentValue) {
            mLastVPNConnected = currentValue;
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    SuperOfferwallMgr.getInstance().clearOfferwallListCache();
                    AppWall.getInstance().clearOfferListCache();
                    EventBus.getDefault().post(new GenerateSuperOfferwallEvent());
                    // The old connection is dropped before startConnect, so the next connection is
                    // made on the current network path.
                    Connector.INSTANCE.disconnect();
                    DTApplication.startConnect();
                }
            });
        }
    }

    /**
     * Set to true by every non-empty updateVPNCCList call that parses as JSON, and read through
     * isUseNetworkInterface.
     */
    private boolean useNetworkInterface = false;
    /**
     * Last VPN state seen; doReconnectIfVPNChanged and resetVPNConnectionStateWhenReConnect write
     * it.
     */
    private boolean mLastVPNConnected;

    /**
     * Going to the background cancels the timer. Returning to the foreground cancels any old timer
     * and creates a new one, because a cancelled Timer cannot be scheduled again. The first check
     * runs after 100 ms and then every 5000 ms. If creating the Timer throws OutOfMemoryError, no
     * checks run.
     */
    public void setAppEnterBackground(boolean enterBackground) {
        if (enterBackground) {
            if (mVPNCheckTimer != null) {
                mVPNCheckTimer.cancel();
            }
        } else {
            if (mVPNCheckTimer != null) {
                mVPNCheckTimer.cancel();
            }

            try {
                mVPNCheckTimer = new Timer();
            } catch (OutOfMemoryError oe) {
                mVPNCheckTimer = null;
            }

            if (mVPNCheckTimer != null) {
                mVPNCheckTimer.schedule(new VPNCheckTimerTask(), 100, 5000L);
            }
        }
    }

    public void resetVPNConnectionStateWhenReConnect() {
        // Sets the baseline to the current state, so the next timer tick reacts only to changes
        // after this point.
        mLastVPNConnected = DtUtil.checkVPNConnectionByNetworkInterface();
    }

    public boolean isUseNetworkInterface() {
        return useNetworkInterface;
    }

    /**
     * True only when the local country is on the VPN list and a VPN interface is up.
     */
    public boolean isLocalCountryVPNConnected() {
        boolean isVPNCountry = isCountryShowVPN(DtUtil.getLocalISOCountryCode());
        boolean isVPNConnected = DtUtil.checkVPNConnectionByNetworkInterface();
        TZLog.i(TAG, "isVPNCountry=" + isVPNCountry + " isVPNConnected=" + isVPNConnected);
        if (isVPNConnected && isVPNCountry) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the first config entry for the cached invite country and stops unless that package is
     * installed. The first-login mark is recorded once, when the stored value is negative. Then
     * one one-time flag is set, and only if a VPN is connected or installed: "used without tip" if
     * no tip has been shown yet, or "first install" once one has. isInstalledVPN here also
     * refreshes installedVPNApp.
     */
    public void onLogin() {
        if (VPNAppMap == null || VPNAppMap.isEmpty()) {
            return;
        }
        ArrayList<VPNData> list = VPNAppMap.get(AccountManager2.getInstance().getInviteCache());
        if (list == null || list.isEmpty()) {
            return;
        }
        VPNData data = list.get(0);
        if (data == null) {
            return;
        }
        boolean isVPNConnected = DtUtil.checkVPNConnectionByNetworkInterface();
        if (SharedPreferencesUtil.getVPNFirstLogin() < 0) {
            SharedPreferencesUtil.setVPNFirstLogin();
        }
        ArrayList<String> installedPackages = DtUtil.getInstalledPackageName(new String[]{data.getVpnPackage()});
        if (installedPackages == null || installedPackages.isEmpty()) {
            return;
        }
        if (SharedPreferencesUtil.getVPNFirstShowFlag() != 1) {
            // vpn used before the tip has ever been shown
            if (SharedPreferencesUtil.getVPNFirstUseWithoutTipFlag() != 1
                    && (isVPNConnected || isInstalledVPN())) {
                SharedPreferencesUtil.setVPNFirstUseWithoutTipFlag();
            }
        } else if (SharedPreferencesUtil.getVPNFirstInstallFlag() != 1
                && (isVPNConnected || isInstalledVPN())) {
            SharedPreferencesUtil.setVPNFirstInstallFlag(1);
        }
    }
}
