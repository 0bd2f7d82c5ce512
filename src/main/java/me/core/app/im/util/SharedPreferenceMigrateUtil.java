/*
 * Copies a fixed set of SharedPreferences files into MMKV and tracks the work in the default store
 * through SPUtils. That tracking is an attempt counter plus a START/FINISH marker. The marker is
 * set to START before the copy and to FINISH after it. If the copy is interrupted or throws, the
 * marker stays START, and isMigrateNotFinish reports true on a later check. Each attempt sends an
 * analytics event with its result, its attempt number and the time it took. A failure also sends
 * an error text that carries the exception message, device brand, model, OS release and formatted
 * available memory.
 */
package me.core.app.im.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;

import java.util.HashSet;

import analytics.EventTrackerManager;
import app.stats.GaTracker;
import deviceinfo.MemoryInfoUtil;
import me.core.app.im.mvp.modules.ad.test.QATestChangeConfigurationsActivity;

public class SharedPreferenceMigrateUtil {

    public static final String TAG = SharedPreferenceMigrateUtil.class.getSimpleName();

    // 用于指定MMKV，是否已经从SharedPreference导入数据
    private static final String KEY_MIGRATE = "has_migrate";
    /**
     * The two values written under KEY_MIGRATE to mark a copy as begun or completed.
     */
    private static final String START = "START";
    private static final String FINISH = "FINISH";
    /**
     * Key of the attempt counter in the default store.
     */
    private static final String MIGRATE_COUNT = "MIGRATE_COUNT";
    private static final String MIGRATE_EVENT_NAME = "sp_migrate_mmkv";
    private static final String MIGRATE_EXCEPTION_EVENT_NAME = "sp_migrate_exception";

    /**
     * KEY_MIGRATE 的值为 START 时，表示上次迁移未完成, MMKV 需要重新导入
     */
    public static boolean isMigrateNotFinish() {
        // The String default sends get to getString, so the cast holds. A device that never
        // started a migration reads "" and gets false, and only the exact value START gives true.
        String isFinish = (String) SPUtils.get(KEY_MIGRATE, "");
        return isFinish.equals(START);
    }

    /**
     * 执行 SP 到 MMKV的迁移
     */
    public static void migrateDataToMMKV(Context context) {
        // Starts at 1 so that the failure event still has a count if reading the counter throws.
        int count = 1;//当前导入次数
        try {
            // Example: on the first run the key is absent, so 1 is read and 2 is stored, and this
            // run reports count 1.
            count = (int) SPUtils.get(MIGRATE_COUNT, 1);
            SPUtils.put(MIGRATE_COUNT, count + 1);
            long startTime = System.currentTimeMillis();

            // 启动导入
            SPUtils.put(KEY_MIGRATE, START);
            migrateDataToMMKVInternal(context);
            // Reached only if the copy returned without throwing; otherwise the marker stays
            // START.
            SPUtils.put(KEY_MIGRATE, FINISH);
            long endTime = System.currentTimeMillis();
            // Duration is wall-clock milliseconds from just before the START write to just after
            // the FINISH write.
            sendMigrateEvent(true, count, endTime - startTime);
        } catch(Exception e){
            // The available-memory figure is formatted with Formatter.formatFileSize for the error
            // text.
            long sd_card_available = MemoryInfoUtil.getAvailableMemory(context);
            String sd_card_available_str = Formatter.formatFileSize(context, sd_card_available);
            String errorMsg = "MMKV Migrate Exception: " + e.getMessage()
            + ", brand = " + Build.BRAND
            + ", model = " + Build.MODEL
            + ", version = " + Build.VERSION.RELEASE
            + ", memory = " + sd_card_available_str;
            // A failed attempt reports a consume time of 0.
            sendMigrateEvent(false, count, 0);
            sendMigrateException(errorMsg);
        }
    }

    /**
     * 从SharePreference中导入指定的文件到MMKV中
     */
    private static void migrateDataToMMKVInternal(Context context) {
        // The set holds 100 names, which stays under the resize threshold of a set created with
        // capacity 150.
        HashSet<String> fileNameMap = new HashSet<>(150);
        fileNameMap.add("local_info");
        fileNameMap.add("local_info_security");
        fileNameMap.add("local_more_settings");
        fileNameMap.add("elrania_various_status");
        fileNameMap.add("DeviceConfig");
        fileNameMap.add("call_id");
        fileNameMap.add("Gcm");
        fileNameMap.add("GroupPrefs");
        // The set is case-sensitive, so "gcm" and "Gcm" are separate files and both are copied.
        fileNameMap.add("gcm");
        fileNameMap.add("AdConfig");
        fileNameMap.add("AppConfig");
        fileNameMap.add("LotteryConfig");
        fileNameMap.add("ad_data_for_report");
        fileNameMap.add("elrania_tips_for_popularize");
        fileNameMap.add("area_code_config");
        fileNameMap.add("collect_apps_info");
        fileNameMap.add("local_info_for_invite");
        fileNameMap.add("local_info_for_purchase");
        fileNameMap.add("local_info_for_sensitive");
        fileNameMap.add("never_clear");
        fileNameMap.add("elrania_recall");
        fileNameMap.add("SMS");
        fileNameMap.add("sharedPrefsUserWakeUp");
        fileNameMap.add("voice_quality_info");
        fileNameMap.add("sp_xip");
        fileNameMap.add("elrania_sms_tips");
        fileNameMap.add("elrania_local_language");
        fileNameMap.add("elrania_expired_credits_remind_info");
        fileNameMap.add("local_info_for_device");
        fileNameMap.add("local_info_countrycode");
        fileNameMap.add("local_info_conference");
        fileNameMap.add("local_info_conference_unread");
        fileNameMap.add("local_info_conference_notify");
        fileNameMap.add("local_info_callerid");
        fileNameMap.add("local_info_backup");
        fileNameMap.add("local_info_hybrid");
        fileNameMap.add("local_ffmpeg_info");
        fileNameMap.add("elrania_credit_last_gain");
        fileNameMap.add("local_info_level");
        fileNameMap.add("refreshFrequency");
        fileNameMap.add("callback");
        fileNameMap.add("sp_bind_numbers");
        fileNameMap.add("app_wall");
        fileNameMap.add("fbfn_native_file_name");
        fileNameMap.add("hard_complete_file_name");
        fileNameMap.add("sow_insert_appwall_offer2");
        fileNameMap.add("new_update");
        fileNameMap.add("recommend_offer");
        fileNameMap.add("report_offer_event");
        fileNameMap.add("reward_invite");
        fileNameMap.add("callqualityfeedback");
        fileNameMap.add("ShareToSNSInfo");
        fileNameMap.add("multi_rates_config");
        fileNameMap.add("inte_charge");
        fileNameMap.add("number_id_used_independent");
        fileNameMap.add("promote_data");
        fileNameMap.add("user_config");
        fileNameMap.add("appwall");
        fileNameMap.add("SMSConfig");
        fileNameMap.add("CampaignTracking");
        fileNameMap.add("SYSTEM_SHAREPREFERENCE_NAME_FONTSIZE");
        fileNameMap.add("credits_tips");
        fileNameMap.add("googlePlay");
        fileNameMap.add("recordLastVideoCompleteStatus");
        fileNameMap.add("SoftInput");
        fileNameMap.add("pubnativeconfig");
        fileNameMap.add("AdInstallOfferConfig_2");
        fileNameMap.add("local_info_for_request_consent");
        fileNameMap.add("loctaion_info");
        fileNameMap.add("OrderPriceConfig");
        fileNameMap.add("local_more_usage");
        fileNameMap.add("lastEnterChatTime");
        fileNameMap.add("local_cover_path");
        fileNameMap.add("DTRateConfig");
        fileNameMap.add("AdCountLimitManager");
        fileNameMap.add("local_info_for_wallet");
        fileNameMap.add("superofferwall");
        fileNameMap.add("MiraVoConfig");
        fileNameMap.add("SHAREPREFERENCE_NAME_FONTSIZE");
        fileNameMap.add("local_info_for_event");
        fileNameMap.add("pay_to_purchase_config");
        fileNameMap.add("sp_test_ad_sow");
        fileNameMap.add("me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel");
        fileNameMap.add("me.core.app.im.phonenumber.buy.model.PhoneNumberOptimizeConfigHelper");
        fileNameMap.add("sp_aw_tag");
        fileNameMap.add("sp_mock_data_manager");
        fileNameMap.add("sp_new_user_reward");
        fileNameMap.add("sp_file_name_lottery_coupon");
        fileNameMap.add("sp_top_promotion_file");
        fileNameMap.add("sp_fb_report_file");
        fileNameMap.add("sp_fb_report_before_register_key");
        fileNameMap.add("sp_fb_report_after_register_key");
        // This name comes from the activity's constant, so it follows any change made there.
        fileNameMap.add(QATestChangeConfigurationsActivity.QATestChangeConfigurationsActivityFileNmae);
        fileNameMap.add("sp_user_agent_file");
        fileNameMap.add("invite_assistancehas");
        fileNameMap.add("sp_first_login_time_file");
        fileNameMap.add("sp_test_ad");
        fileNameMap.add("sp_file_offer");
        fileNameMap.add("sp_mediabrix");
        fileNameMap.add("splash_ad_show");
        // The whole set is handed over in one call, so an exception here ends this attempt with
        // the marker still START.
        SPUtils.migrateFromSharedPreferenceToMMKV(context, fileNameMap);
    }

    private static void sendMigrateEvent(boolean success, int count, long consumeTime) {
        Bundle bundle = new Bundle();
        // Every event carries result, count and consumeTime, so success and failure can be read
        // side by side.
        bundle.putString("result", success ? "success" : "failed");
        bundle.putInt("count", count);
        bundle.putLong("consumeTime", consumeTime);
        EventTrackerManager.getInstance().logEvent(MIGRATE_EVENT_NAME, 0.0, bundle);
    }

    private static void sendMigrateException(String errorMsg) {
        Bundle bundle = new Bundle();
        bundle.putString("errorMsg", errorMsg);
        EventTrackerManager.getInstance().logEvent(MIGRATE_EXCEPTION_EVENT_NAME, 0.0, bundle);
        GaTracker.getInstance().setFlag(errorMsg,false);
    }
}
