/*
 * Carries two flags for the page, each DEFAULT (0) or OPEN (1), computed by static helpers when an
 * instance is built. insSDKStatus is always DEFAULT, while lotteryStatus depends on the common
 * config and three lottery switches.
 */
package me.core.app.im.mvp.modules.webactivity.eventdt.data.client;

import androidx.annotation.Keep;

import me.core.app.im.entity.AppCommonConfig;
import me.core.app.im.manager.AppConfig;
import me.dt.fasthybrid.data.client.ClientToJSBaseData;

import app.lottery2.LotteryConfig2;

@Keep
public class DTConfigInfo extends ClientToJSBaseData {

    public static int getInsSDKStatus() {
        return DEFAULT;
    }

    /**
     * Returns DEFAULT when no common config is loaded or connectDailyLotteryOpen is 0. Otherwise
     * it returns OPEN only when purchase lottery is off, the connect lottery is shown, and either
     * the setting is enabled or a lottery is unfinished. Example: purchase off, show on, setting
     * off but a lottery unfinished gives OPEN.
     */
    public static int getLotteryStatus() {
        AppCommonConfig appCommonConfig = AppConfig.getInstance().getAppCommonConfig();
        if (appCommonConfig == null || appCommonConfig.connectDailyLotteryOpen == 0) {
            return DEFAULT;
        }

        boolean purchaseAllowed =  LotteryConfig2.getInstance().isPurchaseAllowed(); // 购买抽奖开关
        boolean showLotteryInConnect = AppConfig.getInstance().isShowLotteryInConnect(); // 日常抽奖开关是否开启
        boolean lotterySettingEnable = AppConfig.getInstance().isLotterySettingEnabled()
                || LotteryConfig2.getInstance().isNotFinishLottery(); // 用户是否可设置日常抽奖开关

        // 购买抽奖开关 关闭，且 日常抽奖开关 开启，且 用户可设置日常抽奖提醒：true -> 1
        return (!purchaseAllowed && showLotteryInConnect && lotterySettingEnable)
                ? OPEN : DEFAULT;
    }

    public static final int DEFAULT = 0;
    public static final int OPEN = 1;

    /**
     * Evaluated per instance at construction, so a later status change needs a new instance to
     * reach the page.
     */
    private int insSDKStatus = getInsSDKStatus();
    private int lotteryStatus = getLotteryStatus();

}
