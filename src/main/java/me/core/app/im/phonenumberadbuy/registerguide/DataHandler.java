/*
 * Receives install attribution from two SDK callbacks, a FB deferred app link and an Adjust
 * attribution change, and turns each into report content. Each path reports its content to the
 * server once per its before-register preference flag and saves it through AdBuyPhoneNumberSPUtil,
 * where CampaignConfigMgr later reads the campaign. Both then decide whether the user counts as an
 * ad-buy user; once that flag is true, neither callback clears it. Absent data is recorded as the
 * marker idfa=info_not_ad_user.
 */
package me.core.app.im.phonenumberadbuy.registerguide;

import android.text.TextUtils;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.facebook.applinks.AppLinkData;

import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.modules.ad.test.utils.GsonHelper;
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.log.TZLog;

public class DataHandler implements AppLinkData.CompletionHandler, OnAttributionChangedListener {

    private static final String TAG = "DataHandler";

    private DataHandler() {

    }

    public static class Holder {
        public static final DataHandler INSTANCE = new DataHandler();

        private Holder() {
        }
    }

    public static DataHandler getHandler() {
        return Holder.INSTANCE;
    }

    @Override
    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        String url = null;
        if (appLinkData != null) {
            url = appLinkData.getTargetUri().toString();
            TZLog.i(TAG, "FB onDeferredAppLinkDataFetched url = " + url);
        } else {
            TZLog.i(TAG, "FB onDeferredAppLinkDataFetched appLinkData = null");
        }
        final String reportContent = TextUtils.isEmpty(url) ? "idfa=info_not_ad_user" : url;
        boolean hasFBReportBeforeRegister = (boolean) SPUtils.get(DTApplication.getInstance().getApplicationContext(),
                "sp_fb_report_file",
                "sp_fb_report_before_register_key", false);
        TZLog.d(TAG, "AdReport, report FB before register and hasReport=" + hasFBReportBeforeRegister);
        // This method only reads the flag; when it is false it blocks the calling thread, polling
        // every 500 ms until a connection exists, so the report is sent while connected.
        if (!hasFBReportBeforeRegister) {
            // 等待连接可用后再上报
            while (!AppConnectionManager.getInstance().isConnected()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            DtAppInfo.getInstance().reportFBToServer(8, reportContent);
            AdBuyPhoneNumberSPUtil.setFBReportContent(reportContent);
        }

        // Sticky: an earlier true result is never overwritten by a later non-ad result.
        if (AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
            TZLog.i(TAG, "FB isAdBuyUser already true");
            return;
        }
        boolean isAdBuyUser = !TextUtils.isEmpty(reportContent) && !"idfa=info_not_ad_user".equals(reportContent);
        TZLog.i(TAG, "FB reportContent=" + reportContent + " isAdBuyUser=" + isAdBuyUser);
        AdBuyPhoneNumberSPUtil.setAdBuyUser(isAdBuyUser);
    }

    @Override
    public void onAttributionChanged(AdjustAttribution adjustAttribution) {
        String reportContent = "";
        String campaign = "";
        try {
            adjustAttribution.costAmount = 0.0;
            adjustCampaignAdaptation(adjustAttribution);
            if (!TextUtils.isEmpty(adjustAttribution.campaign)) {
                campaign = adjustAttribution.campaign;
            }
            reportContent = GsonHelper.toJsonObject(adjustAttribution).toString();
        } catch (Exception err) {
            err.printStackTrace();
        }
        TZLog.i(TAG, "Adjust onAttributionChanged " + reportContent);
        reportContent = TextUtils.isEmpty(reportContent) ? "idfa=info_not_ad_user" : reportContent;
        boolean hasAdjustReportBeforeRegister = (boolean) SPUtils.get(DTApplication.getInstance().getApplicationContext(),
                "sp_adjust_report_file",
                "sp_adjust_report_before_register_key", false);
        TZLog.d(TAG, "AdReport, report Adjust before register and hasReport=" + hasAdjustReportBeforeRegister);
        if (!hasAdjustReportBeforeRegister) {
            DtAppInfo.getInstance().reportAdjustToServer(6, reportContent);
            AdBuyPhoneNumberSPUtil.setAdjustReportContent(reportContent);
        }

        if (AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
            TZLog.i(TAG, "Adjust isAdBuyUser already true");
            return;
        }

        FBEventForAdBuy.getInstance().sendAdUserSourceEvent(3, campaign);
        // Organic installs are detected by the quoted string "Organic" appearing anywhere in the
        // JSON, so they are not counted as ad-buy users.
        boolean isAdBuyUser = !TextUtils.isEmpty(reportContent) && !"idfa=info_not_ad_user".equals(reportContent)
                && !reportContent.contains("\"Organic\"");
        TZLog.i(TAG, "Adjust reportContent=" + reportContent + " isAdBuyUser=" + isAdBuyUser);
        AdBuyPhoneNumberSPUtil.setAdBuyUser(isAdBuyUser);
        if (AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
            TZEventForAdBuy.adjustAdBuySuccess();
        }
    }

    /**
     * Campaign按"_"分为七段时，去掉第七段中括号及其后的内容
     */
    private void adjustCampaignAdaptation(AdjustAttribution adjustAttribution) {
        TZLog.i(TAG, "Adjust adjustCampaignAdaptation before campaign=" + adjustAttribution.campaign);

        String campaign = adjustAttribution.campaign;

        if (TextUtils.isEmpty(campaign)) {
            return;
        }

        String campaignSpecial = "";
        String[] params = campaign.split("_");
        int len = params.length;

        if (len != 7) {
            return;
        }

        boolean needModification = false;
        campaignSpecial = params[6];

        // The position is taken before the segment is trimmed, because the original segment text
        // is what appears in the campaign.
        int index = adjustAttribution.campaign.indexOf(campaignSpecial);

        //括号：空格左括号 || 左括号
        int blankIndex = campaignSpecial.indexOf(" (");
        int leftIndex = campaignSpecial.indexOf("(");

        if (blankIndex != -1) {
            needModification = true;
            campaignSpecial = campaignSpecial.substring(0, blankIndex);
        } else if (leftIndex != -1) {
            needModification = true;
            campaignSpecial = campaignSpecial.substring(0, leftIndex);
        }

        if (needModification) {
            adjustAttribution.campaign = adjustAttribution.campaign.substring(0, index) + campaignSpecial;
        }

        TZLog.i(TAG, "Adjust adjustCampaignAdaptation after campaign=" + adjustAttribution.campaign);
    }

}
