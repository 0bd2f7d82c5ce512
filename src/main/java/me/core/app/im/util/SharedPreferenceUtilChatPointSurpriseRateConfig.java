/*
 * Reads and records how many times three kinds of message prompt have been shown. Each kind has a
 * fixed tag string, and counting and storage are left to SPOneDayLimitTimesUtils with the
 * application context. Each get/save pair repeats its tag as a local literal, so the two literals
 * in a pair must stay identical or reads and writes would go to different counters.
 */
package me.core.app.im.util;

import me.core.app.im.manager.DTApplication;
import me.elrania.baseadlibrary.utils.SPOneDayLimitTimesUtils;

/**
 * 短信弹窗控制：弹出提示的频率
 * 相应的SharedPreference工具类
 */

public class SharedPreferenceUtilChatPointSurpriseRateConfig {

    /**
     * 获取0CreditsMessage的弹出次数：<br>
     */
    public static int getFreeMsgShowTimesForOneDays(){
        // Must match the literal in saveFreeMsgShowTimesForOneDay so that the count read is the
        // count recorded.
        final String SP_KEY_NORMAL_LIMIT_TIME = "normalLimitTime";
        int showTimes = SPOneDayLimitTimesUtils.getAlreadyRecordTimesByRecordTAG(DTApplication.getInstance().getApplicationContext(),SP_KEY_NORMAL_LIMIT_TIME);
        return showTimes;
    }

    /**
     * 保存0CreditsMessage的弹出次数：<br>
     */
    public static void saveFreeMsgShowTimesForOneDay(){
        final String SP_KEY_NORMAL_LIMIT_TIME = "normalLimitTime";
        // Records a show under the same tag that the matching getter reads.
        SPOneDayLimitTimesUtils.saveRecordTimesByAdRecordTAG(DTApplication.getInstance().getApplicationContext(), SP_KEY_NORMAL_LIMIT_TIME);
    }

    /**
     * 获取pstnHighValueCountryMessage的弹出次数：<br>
     */
    public static int getPstnMsgHighValueCountryShowTimesForOneDay(){
        // Same tag string as in savePstnMsgHighValueCountryShowTimesForOneDay.
        final String SP_KEY_PSTN_HIGH_VALUE_COUNTRY_LIMIT_TIME = "highValueCountryLimitTime";
        int showTimes = SPOneDayLimitTimesUtils.getAlreadyRecordTimesByRecordTAG(DTApplication.getInstance().getApplicationContext(),SP_KEY_PSTN_HIGH_VALUE_COUNTRY_LIMIT_TIME);
        return showTimes;
    }

    /**
     * 保存pstnHighValueMessage的弹出次数：<br>
     */
    public static void savePstnMsgHighValueCountryShowTimesForOneDay(){
        final String SP_KEY_PSTN_HIGH_VALUE_COUNTRY_LIMIT_TIME = "highValueCountryLimitTime";
        SPOneDayLimitTimesUtils.saveRecordTimesByAdRecordTAG(DTApplication.getInstance().getApplicationContext(), SP_KEY_PSTN_HIGH_VALUE_COUNTRY_LIMIT_TIME);
    }

    /**
     * 获取pstnLowValueCountryMessage的弹出次数：<br>
     */
    public static int getPstnMsgLowValueCountryShowTimesForOneDay(){
        // Same tag string as in savePstnMsgLowValueCountryShowTimesForOneDay.
        final String SP_KEY_PSTN_LOW_VALUE_COUNTRY_LIMIT_TIME = "lowValueCountryLimitTime";
        int showTimes = SPOneDayLimitTimesUtils.getAlreadyRecordTimesByRecordTAG(DTApplication.getInstance().getApplicationContext(),SP_KEY_PSTN_LOW_VALUE_COUNTRY_LIMIT_TIME);
        return showTimes;
    }

    /**
     * 保存pstnLowValueCountryMessage的弹出次数：<br>
     */
    public static void savePstnMsgLowValueCountryShowTimesForOneDay(){
        final String SP_KEY_PSTN_LOW_VALUE_COUNTRY_LIMIT_TIME = "lowValueCountryLimitTime";
        SPOneDayLimitTimesUtils.saveRecordTimesByAdRecordTAG(DTApplication.getInstance().getApplicationContext(), SP_KEY_PSTN_LOW_VALUE_COUNTRY_LIMIT_TIME);
    }
}
