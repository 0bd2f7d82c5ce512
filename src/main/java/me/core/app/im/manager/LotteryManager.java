/*
 * Holds the process-wide lottery state and sends the app's lottery requests (ticket purchase,
 * status, prize, statistics, lottery list, user tasks, group invites, ad-completion uploads)
 * through TpClient, then routes each reply back. Each request method stores its caller's listener
 * in a single field before sending. The matching on...Response method calls that listener once,
 * clears it, and for most replies also posts the response on the default EventBus. Static helpers
 * read the app config and the point manager's rate config to decide feature switches such as
 * group-join prompts, physical prizes and lottery tasks. Ad-completion commands go through a
 * stored queue with at most one upload in flight, guarded by completeAdUploading.
 */
package me.core.app.im.manager;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stats.AnalyticsTracker;
import me.core.app.im.dialog.ShowGalleryAlert.ClickCallback;
import app.lottery.util.LotteryActivityLauncher;
import app.lottery2.LotteryConfig2;
import app.lottery2.LotterySyncInfo;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.datatype.DTGroupInviteCmd;
import me.core.app.im.datatype.DTGroupInviteResponse;
import me.core.app.im.datatype.DTLotteryCompleteADCmd;
import me.core.app.im.datatype.DTLotteryCompleteADResponse;
import me.core.app.im.datatype.DTLotteryGetLotteryListCmd;
import me.core.app.im.datatype.DTLotteryGetLotteryListResponse;
import me.core.app.im.datatype.DTLotteryPurchaseTicketsCmd;
import me.core.app.im.datatype.DTLotteryPurchaseTicketsResponse;
import me.core.app.im.datatype.DTLotteryQueryCurrentStatisticCmd;
import me.core.app.im.datatype.DTLotteryQueryCurrentStatisticResponse;
import me.core.app.im.datatype.DTLotteryQueryPrizeStatisticCmd;
import me.core.app.im.datatype.DTLotteryQueryPrizeStatisticResponse;
import me.core.app.im.datatype.DTLotteryQueryStatusCmd;
import me.core.app.im.datatype.DTLotteryQueryStatusResponse;
import me.core.app.im.datatype.DTLotteryReceivePrizeCmd;
import me.core.app.im.datatype.DTLotteryReceivePrizeResponse;
import me.core.app.im.datatype.DTLotteryShareCmd;
import me.core.app.im.datatype.DTLotteryUserTaskStatusCmd;
import me.core.app.im.datatype.DTLotteryUserTaskStatusResponse;
import me.core.app.im.datatype.DTWalletPointGetRateConfigResponse;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.LotteryConfig;
import me.core.app.im.event.LotteryCouponRefreshView;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.lottery.models.Lottery;
import me.core.app.im.lottery.views.dialog.LotteryGroupInviteDialog;
import me.core.app.im.mvp.modules.point.manager.PointManager;
import me.core.app.im.support.LotterySupport;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BitUtils;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtilAppWall;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryManager {
    /**
     * Cookie returned by GroupMgr.downloadGroup2 for the last group joined through joinGroup; 0
     * until a join happens.
     */
    public int mLotteryCommandCookie = 0;
    /**
     * Each listener field below holds one slot. A second request sent before the first reply
     * arrives replaces the earlier listener, so that reply goes to the newer caller.
     */
    public QueryStatusListener mQueryLotteryStatusListener;
    public PurchaseTicketsListener purchaseListener;
    public ReceivePrizeListener receivePrizeListener;
    public UserTaskStatusListener userTaskListener;
    public GroupInviteListener groupInviteListener;
    public TaskCompleteListener taskCompleteListener;
    public LotteryListListener listListener;
    /**
     * Set only through setLotteryName and setLotteryCode and read back by their getters; nothing
     * else shown here uses them.
     */
    public String lotteryName;
    public String lotteryCode;
    public CurrentStatisticListener currentStatisticListener;
    public PrizeStatisticListener prizeStatisticListener;

    /**
     * True from the moment sendCompleteAdCmd sends a command until onCompleteADResponse runs, so
     * only one ad-completion upload is in flight; volatile so the retry thread reads the latest
     * value.
     */
    public volatile boolean completeAdUploading = false;

    /**
     * The complete-ad command sent last. Its success response removes its stored copy, wherever
     * later uploads have put it, and none when it was taken out of the store to be sent.
     */
    public DTLotteryCompleteADCmd completeAdUploadingCmd;

    /**
     * Set to true by joinGroup and never reset here.
     */
    public boolean joinedGroup = false;

    /**
     * Returns the eagerly created instance held in SingletonHolder, so every caller shares the
     * same listener slots and upload flag.
     */
    public static LotteryManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public static String getPrizeCommonUrl() {
        // Falls back to an empty string when the lottery config or its URL is missing, so callers
        // never get null.
        final LotteryConfig lotteryConfig = AppConfig.getInstance().getAppCommonConfig().lotteryConfig;
        if (lotteryConfig == null || org.apache.commons.lang.StringUtils.isEmpty(lotteryConfig.getPrizeCommonUrl())) {
            TZLog.d("LotteryManager", "LotteryOpt, config getPrizeCommonUrl empty");
            return "";
        }

        return lotteryConfig.getPrizeCommonUrl();
    }

    public static String[] getWinPhysicalMailCC() { //中奖后发送邮件的cc值
        // Returns null, not an empty array, when the config is missing or has no CC recipients;
        // callers must handle null.
        final LotteryConfig lotteryConfig = AppConfig.getInstance().getAppCommonConfig().lotteryConfig;
        if (lotteryConfig == null || StrUtils.size(lotteryConfig.getCcRecipients()) == 0) {
            TZLog.d("LotteryManager", "LotteryOpt, config getWinPhysicalMailCC empty");
            return null;
        }

        final List<String> values = lotteryConfig.getCcRecipients();
        // toArray fills this presized array and returns it, so the result has exactly one entry
        // per configured recipient.
        final  String[] results = new String[values.size()];
        return values.toArray(results);
    }

    /**
     * Gate shared by both join-group checks below. Any failure while reading the user id, such as
     * a null or non-numeric value making Long.parseLong throw, is caught and yields false, so the
     * group prompt is then never offered.
     */
    public static boolean isAllowJoinGroup() {
        try {
            final String userId = DtAppInfo.getInstance().getUserIdValue();
            final long userIdLong = Long.parseLong(userId);
            // siteId 取用户 id 右移 46 位后的低 8 位
            final int siteId = (int) BitUtils.getLongRightNBit(userIdLong >>> 46, 8);
            TZLog.d("LotteryManager", "LotteryOpt, isAllowJoinGroup siteId: " + siteId);
            // Only one site value is blocked: 101 in dev mode and 1 otherwise. Every other site id
            // allows joining.
            if (CommonUtil.isDevMode()) {
                return siteId != 101;  // 测试，有这 siteId 的的 用户 id。
            } else {
                return siteId != 1;
            }

        } catch (final Exception ex) {
            TZLog.e("LotteryManager", "LotteryOpt, isAllowJoinGroup ex: " + ex.getMessage());
            return false;
        }

    }

    //中奖后是否需要引导加群
    public static boolean isLotteryJoinGroupAfterPrizeNeeded() {
        if (!isAllowJoinGroup()) {
            TZLog.d("LotteryManager", "LotteryOpt, config isLotteryJoinGroupAfterPrizeNeeded isAllowJoinGroup false");
            return false;
        }

        if (SharedPreferencesUtilForInvite.isLotteryGroupJoined()) {
            TZLog.d("LotteryManager", "LotteryOpt, config isLotteryJoinGroupAfterPrizeNeeded isLotteryGroupJoined true");
            return false;
        }

        final DTWalletPointGetRateConfigResponse rateConfig = PointManager.getInstance().getRateConfig();
        if (rateConfig == null || rateConfig.getContent() == null || rateConfig.getContent().getLotteryJoinGroupConfigAfterPrize() != 1) {
            TZLog.d("LotteryManager", "LotteryOpt, config isLotteryJoinGroupAfterPrizeNeeded rateConfig false");
            return false;
        }

        final LotteryConfig lotteryConfig = AppConfig.getInstance().getAppCommonConfig().lotteryConfig;
        if (lotteryConfig == null || lotteryConfig.getRemindConfigAfterPrize() == null) {
            TZLog.d("LotteryManager", "LotteryOpt, config isLotteryJoinGroupAfterPrizeNeeded lotteryConfig false");
            return false;
        }

        // The country comes from getLastEvent and goes through toUpperCase without a null check,
        // so this step expects a non-null value.
        final String isoCC = DtAppInfo.getInstance().getLastEvent();
        final LotteryConfig.RemindConfigBean remindConfig = lotteryConfig.getRemindConfigAfterPrize();

        int configCount;
        // Only US and CN have their own limits; every other country uses the default value.
        // Matching is case-insensitive because of toUpperCase.
        if ("US".equals(isoCC.toUpperCase())) {
            configCount = remindConfig.getUS();
        } else if ("CN".equals(isoCC.toUpperCase())) {
            configCount = remindConfig.getCN();
        } else {
            configCount = remindConfig.getDefaultValue();
        }

        final int currentCount = SharedPreferencesUtilForInvite.getLotteryWinJoinGroupCount();
        TZLog.d("LotteryManager", "LotteryOpt, config isLotteryJoinGroupAfterPrizeNeeded currentCount: " + currentCount + " configCount: " + configCount + " isoCC: " + isoCC);
        // The prompt is shown while the stored count is below the limit. For example, with a US
        // limit of 3, a stored count of 2 returns true and a count of 3 returns false.
        return currentCount < configCount;
    }

    //购买成功后是否需要引导加群
    public static boolean isLotteryJoinGroupAfterPurchaseNeeded() {
        if (!isAllowJoinGroup()) {
            TZLog.d("LotteryManager", "LotteryOpt, config isLotteryJoinGroupAfterPurchaseNeeded isAllowJoinGroup false");
            return false;
        }

        if (SharedPreferencesUtilForInvite.isLotteryGroupJoined()) {
            TZLog.d("LotteryManager", "LotteryOpt, config isLotteryJoinGroupAfterPurchaseNeeded isLotteryGroupJoined true");
            return false;
        }

        final DTWalletPointGetRateConfigResponse rateConfig = PointManager.getInstance().getRateConfig();
        if (rateConfig == null || rateConfig.getContent() == null || rateConfig.getContent().getLotteryJoinGroupConfigAfterPurchase() != 1) {
            TZLog.d("LotteryManager", "LotteryOpt, config isLotteryJoinGroupAfterPurchaseNeeded rateConfig false");
            return false;
        }

        final LotteryConfig lotteryConfig = AppConfig.getInstance().getAppCommonConfig().lotteryConfig;
        if (lotteryConfig == null || lotteryConfig.getRemindConfigAfterBuySuccess() == null) {
            TZLog.d("LotteryManager", "LotteryOpt, config isLotteryJoinGroupAfterPurchaseNeeded lotteryConfig false");
            return false;
        }

        final String isoCC = DtAppInfo.getInstance().getLastEvent();
        final LotteryConfig.RemindConfigBean remindConfig = lotteryConfig.getRemindConfigAfterBuySuccess();

        int configCount;
        if ("US".equals(isoCC.toUpperCase())) {
            configCount = remindConfig.getUS();
        } else if ("CN".equals(isoCC.toUpperCase())) {
            configCount = remindConfig.getCN();
        } else {
            configCount = remindConfig.getDefaultValue();
        }

        final int currentCount = SharedPreferencesUtilForInvite.getLotteryPurchasedJoinGroupCount();
        TZLog.d("LotteryManager", "LotteryOpt, config isLotteryJoinGroupAfterPurchaseNeeded currentCount: " + currentCount + " configCount: " + configCount + " isoCC: " + isoCC);
        return currentCount < configCount;
    }

    /**
     * True only when the rate config is loaded and its lottery-task flag is exactly 1; a missing
     * config counts as off. purchaseTickets2 sends this as activeLotteryTask.
     */
    public static boolean isLotteryTaskShowNeeded() {
        final DTWalletPointGetRateConfigResponse rateConfig = PointManager.getInstance().getRateConfig();
        if(rateConfig != null  && rateConfig.getContent() != null && rateConfig.getContent().getLotteryTask() == 1) {
            TZLog.d("LotteryManager", "LotteryOpt, config isLotteryTaskShowNeeded true");
            return true;
        }

        TZLog.d("LotteryManager", "LotteryOpt, config isLotteryTaskShowNeeded false");
        return false;
    }

    //是否支持兑换实体奖品
    public static boolean isPhysicalPrizeSupported() {
        final DTWalletPointGetRateConfigResponse rateConfig = PointManager.getInstance().getRateConfig();
        if(rateConfig != null && rateConfig.getContent() != null && rateConfig.getContent().getSupportMaterialPrize() == 1) {
            TZLog.d("LotteryManager", "LotteryOpt, config isPhysicalPrizeSupported true");
            return true;
        }

        TZLog.d("LotteryManager", "LotteryOpt, config isPhysicalPrizeSupported false");
        return false;
    }
    /**
     * Only reports the share reply to analytics and the log; it keeps no state and calls no
     * listener.
     */
    public final void onLotteryWinShareResponse(DTRestCallBase response) {
        AnalyticsTracker.getInstance().sendRoutedEvent("lottery", "lottery_share_grant_credits_result", response.getErrCode() + "", 0);
        TZLog.i("LotteryManager", "onLotteryWinShareResponse result = " + response.getResult() + " errorCode " + response.getErrCode() + " errorReason " + response.getReason());
    }

    public void onPurchaseTicketsResponse(DTRestCallBase response) {
        // The cast assumes the dispatcher passes the purchase response type; any other type throws
        // ClassCastException before the listener runs.
        DTLotteryPurchaseTicketsResponse resp = (DTLotteryPurchaseTicketsResponse) response;
        AnalyticsTracker.getInstance().sendRoutedEvent("lottery", "do_purchase_response", resp.getErrCode() + "", 0);
        TZLog.i("LotteryManager", "onPurchaseTicketsResponse = " + resp.toString());
        // Coupon bookkeeping runs only on error code 0. The listener and EventBus post below run
        // whatever the error code.
        if (resp.getErrCode() == 0) {
            // A reply with more than 95 tickets in total also marks the coupon of this lottery as
            // used, even when the server did not flag coupon use.
            if (resp.getTotalCount() > 95) {
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_file_name_lottery_coupon", "sp_key_has_used_lottery_coupon" + resp.getLotteryID(), true);
            }

            // The server returns the flag as a string, so only the exact text "true" counts as
            // coupon use.
            if ("true".equals(resp.getCouponUseFlag())) {
                // 优惠券用过一次就不能用了。
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_file_name_lottery_coupon", "sp_key_has_used_lottery_coupon" + resp.getLotteryID(), true);
                DTLotteryQueryStatusResponse.LotteryCoupon coupon = (DTLotteryQueryStatusResponse.LotteryCoupon) SPUtils.getObject("sp_file_name_lottery_coupon", "sp_key_lottery_coupon", DTApplication.getInstance().getApplicationContext());
                if (coupon != null) {
                    AnalyticsTracker.getInstance().sendEvent("NewLotteryCouponCategory", "PurchaseLottery", String.format("Success[CouponType_%s]", String.valueOf(coupon.getCouponType())), 0);
                    // Setting the expiry to 0 makes the stored coupon count as expired.
                    // purchaseTickets2 compares the expiry with the current time, so this coupon
                    // is not offered again, and the change is synced to other devices.
                    coupon.setCouponExpireTime(0);

                    SPUtils.saveObject("sp_file_name_lottery_coupon", "sp_key_lottery_coupon", DTApplication.getInstance().getApplicationContext(), coupon);
                    MultipleDeviceSyncManager.getInstance().syncLotteryCoupon(resp.getLotteryID(), coupon.getCouponId());
                }

                org.greenrobot.eventbus.EventBus.getDefault().post(new LotteryCouponRefreshView(true));

            } else {
                AnalyticsTracker.getInstance().sendEvent("NewLotteryCouponCategory", "PurchaseLottery", String.format("Success[CouponType_%s]", "-1"), 0);
            }
        }
        // The listener fires once and is cleared before the EventBus post, so a late duplicate
        // reply reaches only EventBus subscribers.
        if (purchaseListener != null) {
            purchaseListener.onPurchaseTicketsResult(resp);
            purchaseListener = null;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(resp);
    }

    public void onQueryLotteryCurrentStatisticResponse(DTRestCallBase response) {
        DTLotteryQueryCurrentStatisticResponse resp = (DTLotteryQueryCurrentStatisticResponse) response;
        TZLog.i("LotteryManager", "onQueryLotteryCurrentStatisticResponse = " + resp);
        if (currentStatisticListener != null) {
            currentStatisticListener.onCurrentStatisticResult(resp);
            currentStatisticListener = null;
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(resp);
    }

    /**
     * Unlike the other query replies, this one goes only to its listener and is not posted on
     * EventBus.
     */
    public void onQueryLotteryPrizeStatisticResponse(DTRestCallBase response) {
        DTLotteryQueryPrizeStatisticResponse resp = (DTLotteryQueryPrizeStatisticResponse) response;
        TZLog.i("LotteryManager", "onQueryLotteryPrizeStatisticResponse = " + resp);
        if (prizeStatisticListener != null) {
            prizeStatisticListener.onPrizeStatisticResult(resp);
            prizeStatisticListener = null;
        }
    }

    public void onQueryLotteryStatusResponse(DTRestCallBase response) {
        DTLotteryQueryStatusResponse resp = (DTLotteryQueryStatusResponse) response;
        AnalyticsTracker.getInstance().sendRoutedEvent("lottery", "do_check_result_response", resp.getErrCode() + "", 0);
        TZLog.i("LotteryManager", "onQueryLotteryStatusResponse = " + resp + " ; mQueryLotteryStatusListener = " + mQueryLotteryStatusListener);
        // Analytics only: an empty prize name is logged as "NOPrize", and a reply that carries a
        // coupon id goes under a separate action name.
        if(resp.getErrCode() == 0){
            String prizeName = resp.getPrizeName();
            if (TextUtils.isEmpty(prizeName)) {
                prizeName = "NOPrize";
            }

            if (!TextUtils.isEmpty(resp.getCouponId())) {
                AnalyticsTracker.getInstance().sendEvent("NewLotteryCouponCategory", "QueryPrize[GetCoupon]", prizeName + "", 0);
            } else {
                AnalyticsTracker.getInstance().sendEvent("NewLotteryCouponCategory", "QueryPrize", prizeName + "", 0);
            }
        }

        if (mQueryLotteryStatusListener != null) {
            mQueryLotteryStatusListener.onQueryStatusResult(resp);
            mQueryLotteryStatusListener = null;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(resp);
    }

    public void onQueryLotteryUserTaskStatusResponse(DTRestCallBase response) {
        // Dismisses the waiting dialog that queryLotteryUserTaskStatus2 may have shown. It runs on
        // every reply, even when no dialog was requested.
        if (DTApplication.getInstance().getCurrentActivity() != null){
            DTApplication.getInstance().getCurrentActivity().dismissWaitingDialog();
        }

        // This reply is delivered only to the listener; it is not posted on EventBus.
        DTLotteryUserTaskStatusResponse resp = (DTLotteryUserTaskStatusResponse) response;
        if (userTaskListener != null) {
            TZLog.i("LotteryManager", "LotteryOpt, onQueryLotteryUserTaskStatusResponse");
            userTaskListener.onUserTaskStatusResult(resp);
            userTaskListener = null;
        }
    }

    public void onReceiveLotteryPrizeResponse(DTRestCallBase response) {
        DTLotteryReceivePrizeResponse resp = (DTLotteryReceivePrizeResponse) response;
        TZLog.i("LotteryManager", "onReceiveLotteryPrizeResponse = " + resp);
        if (receivePrizeListener != null) {
            receivePrizeListener.onReceivePrizeResult(resp);
            receivePrizeListener = null;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(resp);
    }

    /**
     * Returns false without showing anything when the activity or text is null. Otherwise it shows
     * the invite dialog and returns true at once; the outcome arrives later through the listener.
     */
    public boolean processGroupInvite(final DTActivity activity, final int type, final SpannableString value, final GroupInviteDialogListener listener) {
        if (activity == null || value == null) {
            TZLog.d("LotteryManager", "LotteryOpt, processGroupInvite value empty not satisfy");
            return false;
        }

        final ClickCallback dialogListener = new ClickCallback() {
            @Override
            public void onClick(int id) {
                // The join button sends the invite request under a waiting dialog. Any other click
                // id counts as a decline and reports false.
                if (id == R.id.btn_join) {
                    activity.showWaitingDialog(R.string.wait);
                    groupInvite2(type, new GroupInviteListener() {
                        @Override
                        public void onGroupInviteResult(DTGroupInviteResponse response) {
                            activity.dismissWaitingDialog();
                            // A null reply only dismisses the waiting dialog; the listener is not
                            // told, so the caller gets no callback in that case.
                            if (response != null) {
                                final long rs = response.getGroupId();
                                TZLog.d("LotteryManager", "LotteryOpt, processGroupInvite response groupId: " + rs);
                                // A non-null reply joins the returned group id and then reports a
                                // confirmed join to the caller.
                                LotteryManager.joinGroupTo(LotteryManager.this, rs);
                                if (listener != null) {
                                    listener.onDialogConfirmed(true);
                                }
                            }
                        }
                    });

                } else {
                    if (listener != null) {
                        listener.onDialogConfirmed(false);
                    }
                }
            }
        };

        final LotteryGroupInviteDialog groupInviteDialog = new LotteryGroupInviteDialog(activity, value, dialogListener);
        groupInviteDialog.show();
        return true;
    }

    /**
     * Returns silently when offline or logged out, so the listener is never called and its slot
     * keeps any earlier listener.
     */
    public void purchaseTickets2(int count, int type, PurchaseTicketsListener listener) {
        if (!isNetworkReady()) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        this.purchaseListener = listener;
        DTLotteryPurchaseTicketsCmd cmd = new DTLotteryPurchaseTicketsCmd();
        cmd.mTicketsCount = count;
        // Raw offset is in milliseconds and excludes daylight saving, so the command carries whole
        // seconds from UTC. For example, UTC+8 gives 28800000 / 1000 = 28800.
        cmd.timezone = timeZone.getRawOffset() / 1000;
        cmd.userLanguage = "en";
        cmd.purchaseType = type;
        DTLotteryQueryStatusResponse.LotteryCoupon coupon = (DTLotteryQueryStatusResponse.LotteryCoupon) SPUtils.getObject("sp_file_name_lottery_coupon", "sp_key_lottery_coupon", DTApplication.getInstance().getApplicationContext());
        // A stored coupon is attached only when at least 5 tickets are bought and its expiry is
        // not yet past; otherwise the purchase is logged with coupon type -1.
        if (count < 5 || coupon == null || (coupon.getCouponExpireTime() < System.currentTimeMillis())) {
            AnalyticsTracker.getInstance().sendEvent("NewLotteryCouponCategory", "PurchaseLottery", String.format("Start[CouponType_%s][Count_%s]", "-1", count + ""), 0);
        } else {
            cmd.couponId = coupon.getCouponId();
            cmd.couponType = coupon.getCouponType();

            AnalyticsTracker.getInstance().sendEvent("NewLotteryCouponCategory", "PurchaseLottery", String.format("Start[CouponType_%s][Count_%s]", String.valueOf(coupon.getCouponType()), count + ""), 0);

            // Bonus tickets stored for a coupon purchase are 1 for 5 to 9 tickets, 3 for 10 to 49
            // and 10 for 50 or more. For example, 20 tickets give 3 and 60 give 10; the else-if
            // catches 50 and above because the first branch already took 10 to 49.
            int bonusTicket = 1;
            if (count >= 10 && count < 50) {
                bonusTicket = 3;
            } else if (count >= 10) {
                bonusTicket = 10;
            }

            SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_file_name_lottery_coupon", "sp_key_get_bonus_ticket_count", bonusTicket);
        }

        AnalyticsTracker.getInstance().sendRoutedEvent("lottery", "do_purchase", type + "", 0);
        cmd.supportMaterialPrize = isPhysicalPrizeSupported() ? 1 : 0;
        cmd.activeLotteryTask = isLotteryTaskShowNeeded() ? 1 : 0;
        TpClient.getInstance().purchaseTickets(cmd);
    }

    /**
     * Same shape as the other query methods: a network and login gate, then the listener stored in
     * its slot, then the command sent.
     */
    public void queryLotteryCurrentStatistic2(CurrentStatisticListener currentStatisticListener) {
        if (!isNetworkReady()) {
            return;
        }

        this.currentStatisticListener = currentStatisticListener;
        DTLotteryQueryCurrentStatisticCmd cmd = new DTLotteryQueryCurrentStatisticCmd();
        TpClient.getInstance().queryLotteryCurrentStatistic(cmd);
    }

    public void queryLotteryPrizeStatistic2(long lotteryId, PrizeStatisticListener prizeStatisticListener) {
        if (!isNetworkReady()) {
            return;
        }

        this.prizeStatisticListener = prizeStatisticListener;
        DTLotteryQueryPrizeStatisticCmd cmd = new DTLotteryQueryPrizeStatisticCmd();
        cmd.lotteryID = lotteryId;
        TpClient.getInstance().queryLotteryPrizeStatistic(cmd);
    }

    public void queryLotteryStatus2(long lotteryId, QueryStatusListener listener) {
        if (!isNetworkReady()) {
            return;
        }

        mQueryLotteryStatusListener = listener;
        DTLotteryQueryStatusCmd cmd = new DTLotteryQueryStatusCmd();
        cmd.lotteryID = lotteryId;
        TpClient.getInstance().queryLotteryStatus(cmd);
        AnalyticsTracker.getInstance().sendRoutedEvent("lottery", "do_check_result", "", 0);
    }

    /**
     * Unlike the other requests, this one uses the dialog form of the network check, so an offline
     * user sees the error dialog. When waitDialog is true, the waiting dialog stays until
     * onQueryLotteryUserTaskStatusResponse dismisses it.
     */
    public void queryLotteryUserTaskStatus2(final long lotteryId, boolean waitDialog, UserTaskStatusListener listener) {
        if (!isNetworkReadyWithDialog()) {
            return;
        }

        if (waitDialog && DTApplication.getInstance().getCurrentActivity() != null){
            DTApplication.getInstance().getCurrentActivity().showWaitingDialog(R.string.wait);
        }

        userTaskListener = listener;
        DTLotteryUserTaskStatusCmd cmd = new DTLotteryUserTaskStatusCmd();
        cmd.userId = DtAppInfo.getInstance().getUserIdValue();
        cmd.deviceId = TpClient.getInstance().getDeviceId();
        cmd.clientversion = DtUtil.getAppVersionName();
        cmd.apiVersion = "0";
        // The command carries the lottery id as a string, built by string concatenation from the
        // long.
        cmd.lotteryID = "" + lotteryId;
        TZLog.d("LotteryManager", "LotteryOpt, queryLotteryUserTaskStatus lotteryId: " + lotteryId);
        TpClient.getInstance().queryLotteryUserTaskStatus(cmd);
    }

    public void receiveLotteryPrize2(long lotteryID, int lotteryType, int downloadAdType, ReceivePrizeListener receivePrizeListener) {
        if (!isNetworkReady()) {
            return;
        }

        this.receivePrizeListener = receivePrizeListener;
        DTLotteryReceivePrizeCmd cmd = new DTLotteryReceivePrizeCmd();
        cmd.lotteryID = lotteryID;
        cmd.downloadAdType = downloadAdType;
        // The lotteryType argument is sent in the command's status field.
        cmd.status = lotteryType;
        AnalyticsTracker.getInstance().sendRoutedEvent("lottery", "do_receive_prize", "", 0);
        TpClient.getInstance().receiveLotteryPrize(cmd);
    }

    public void setLotteryName(String lotteryName) {
        this.lotteryName = lotteryName;
    }

    public void setLotteryCode(String lotteryCode) {
        this.lotteryCode = lotteryCode;
    }

    /**
     * Requires both a reachable network and a logged-in connection. When either fails, it shows
     * the network error dialog on the current activity if there is one.
     */
    public boolean isNetworkReadyWithDialog(){
        if (DTApplication.getInstance().getNetworkMonitor().isReachable()
                && AppConnectionManager.getInstance().isLoggedIn()) {
            return true;
        } else {
            DTActivity activity = DTApplication.getInstance().getCurrentActivity();
            if (activity != null) {
                DialogUtil.ShowDialogForNetworkError(activity);
            }
            return false;
        }
    }

    /**
     * Same test as isNetworkReadyWithDialog but shows nothing. Most request methods use this one,
     * so they fail silently when offline.
     */
    public boolean isNetworkReady() {
        if (DTApplication.getInstance().getNetworkMonitor().isReachable()
                && AppConnectionManager.getInstance().isLoggedIn()) {
            return true;
        } else {
            DTApplication.getInstance().getCurrentActivity();
            return false;
        }
    }

    /**
     * The command is stored before any send, so it survives a failed send or a send skipped
     * because another upload is in flight, and retryPendingCompleteAd can pick it up later.
     */
    public void uploadCompleteAd(int completeAdType, int downloadAdType, String receipt){
        DTLotteryCompleteADCmd cmd = new DTLotteryCompleteADCmd(completeAdType, downloadAdType, receipt);
        SPUtilAppWall.addOneCompleteAdUploading(cmd);

        //发送
        sendCompleteAdCmd(cmd);
    }

    /**
     * Synchronized with the block in retryPendingCompleteAd so the flag check and set happen
     * together. A null command or an upload already in flight makes this a no-op; the command is
     * not queued here.
     */
    public synchronized void sendCompleteAdCmd(DTLotteryCompleteADCmd cmd) {
        if (cmd != null && !completeAdUploading) {
            completeAdUploading = true;
            completeAdUploadingCmd = cmd;
            // When logged in, the command goes over the TpClient connection; otherwise it goes
            // over HTTP. The analytics label records which path was used.
            if (AppConnectionManager.getInstance().isLoggedIn()) {
                AnalyticsTracker.getInstance().sendEventWithArgs("appwall", "offer_complete_ad_upload", "login|"+ cmd.completeAdType + "|" + cmd.downloadAdType, 0);
                TpClient.getInstance().completeAD(cmd);
            } else {
                AnalyticsTracker.getInstance().sendEventWithArgs("appwall", "offer_complete_ad_upload", "http|"+ cmd.completeAdType + "|" + cmd.downloadAdType, 0);
                TpClient.getInstance().completeADHttp(cmd);
            }
        }
    }

    /**
     * Runs on a new background thread. It sends one stored command only when the network is
     * reachable and no upload is in flight. Each later one is sent by onCompleteADResponse as
     * earlier ones finish.
     */
    public void retryPendingCompleteAd(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DTApplication.getInstance().getNetworkMonitor().isReachable()) {
                    // Holding the monitor across the flag check and the queue removal keeps the
                    // two from interleaving with another caller of sendCompleteAdCmd.
                    synchronized (LotteryManager.this) {
                        if (!completeAdUploading) {
                            DTLotteryCompleteADCmd cmd = SPUtilAppWall.removeOneCompleteAdUploading();
                            sendCompleteAdCmd(cmd);
                        }
                    }
                }
            }
        }).start();
    }

    public String getLotteryName() {
        return lotteryName;
    }

    /**
     * Claims a free ticket by buying one ticket with purchase type 1. When offline, the listener
     * gets null at once. Because the count is 1, below 5, no coupon is ever attached to this
     * purchase.
     */
    public void claimFreeLottery(final long lotteryId, final FreeLotteryListener freeListener) {
        if (!isNetworkReady()) {
            if (freeListener != null) {
                freeListener.onFreeLotteryResponse(null);
            }
            return;
        }
        if (DTApplication.getInstance().getCurrentActivity() != null){
            DTApplication.getInstance().getCurrentActivity().showWaitingDialog(R.string.wait);
        }

        // The purchase stores its callback in the shared purchase slot, replacing any purchase
        // listener still waiting.
        LotteryManager.getInstance().purchaseTickets2(1, 1, new LotteryManager.PurchaseTicketsListener() {
            @Override
            public void onPurchaseTicketsResult(DTLotteryPurchaseTicketsResponse purchaseTicketsResponse) {
                TZLog.i("LotteryManager", "free lottery respponse result = " + purchaseTicketsResponse.getResult() + " reason = " + purchaseTicketsResponse.getReason());


                if (DTApplication.getInstance().getCurrentActivity() != null){
                    DTApplication.getInstance().getCurrentActivity().dismissWaitingDialog();
                }

                // Only a result of 1 counts as a successful claim; any other result shows the
                // expired-ticket toast and reports null.
                if (purchaseTicketsResponse.getResult() == 1) {
                    TZLog.i("LotteryManager", "claim success");

                    // Stores the claimed lottery id and syncs it to other devices before the sync
                    // info is built.
                    LotteryConfig2.getInstance().setReceiveFreeLotteryId(lotteryId);
                    LotteryConfig2.getInstance().saveToPreferences();
                    MultipleDeviceSyncManager.getInstance().syncFreeTicketsLotteryId(lotteryId);

                    // Reuses the saved sync info if present; otherwise it starts a new one. Flags
                    // for result query and the 12-hour alert are reset for the new draw.
                    LotterySyncInfo lotterySyncInfo = LotteryConfig2.getInstance().getLotterySyncInfo();
                    if (lotterySyncInfo == null) {
                        lotterySyncInfo = new LotterySyncInfo();
                    }

                    lotterySyncInfo.setLotteryId(purchaseTicketsResponse.getLotteryID());
                    lotterySyncInfo.setDrawTime(purchaseTicketsResponse.getRunTime());
                    lotterySyncInfo.setLotteryTotalCount(purchaseTicketsResponse.getTotalCount());
                    lotterySyncInfo.setHasQueriedResult(false);
                    lotterySyncInfo.setHasShowDrawLottery12HoursAlert(false);

                    LotteryConfig2.getInstance().setLotterySyncInfo(lotterySyncInfo);
                    LotteryConfig2.getInstance().setNotFinishLottery(true);
                    LotteryConfig2.getInstance().setLatestPurchaseTime(System.currentTimeMillis());
                    // Saved a second time so the sync info, unfinished flag and purchase time
                    // written after the first save are also kept.
                    LotteryConfig2.getInstance().saveToPreferences();

                    // The lottery screen can open only with a current activity. Without one, the
                    // claim data is still saved but the listener gets null.
                    if (DTApplication.getInstance().getCurrentActivity() != null) {
                        AnalyticsTracker.getInstance().sendRoutedEvent("lottery", "from_secretary", "from_free_tickets", 0);
                        if (freeListener != null) {
                            freeListener.onFreeLotteryResponse(lotterySyncInfo);
                        }

                        Bundle bundle = new Bundle();
                        Lottery lottery = new Lottery();
                        lottery.setLotteryId(purchaseTicketsResponse.getLotteryID());
                        lottery.setTotalCount(purchaseTicketsResponse.getTotalCount());
                        lottery.setRunTime(purchaseTicketsResponse.getRunTime());
                        // The lottery screen receives the new lottery's id, total count and run
                        // time as a JSON string under "lotteryJson".
                        bundle.putString("lotteryJson", lottery.getLotteryJsonString());
                        LotteryActivityLauncher.launch(DTApplication.getInstance().getCurrentActivity(), bundle);
                    } else if(freeListener != null) {
                        freeListener.onFreeLotteryResponse(null);
                    }

                } else {
                    TZLog.i("LotteryManager", "claim failed");
                    // The toast uses the application as its context.
                    Toast toast = Toast.makeText(DTApplication.getInstance(), DTApplication.getInstance().getString(R.string.lottery_free_ticket_expired), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    AnalyticsTracker.getInstance().sendRoutedEvent("lottery", "from_secretary", "from_free_tickets_error", 0);
                    if (freeListener != null) {
                        freeListener.onFreeLotteryResponse(null);
                    }
                }


            }
        });
    }

    /**
     * appointedTime 0 is sent as is, with no time chosen by the caller.
     */
    public void getLotteryList2(LotteryListListener listener) {
        if (!isNetworkReady()) {
            TZLog.i("LotteryManager", "network not connect");
            return;
        }
        listListener = listener;
        DTLotteryGetLotteryListCmd  cmd = new DTLotteryGetLotteryListCmd();
        cmd.appointedTime = 0;
        TpClient.getInstance().getLotteryList(cmd);
        AnalyticsTracker.getInstance().sendRoutedEvent("lottery", "do_get_lottery_list", "", 0);
    }


    public String getLotteryCode() {
        return lotteryCode;
    }

    /**
     * No network check is done here. The listener is stored before the try block, so if building
     * the command throws, it is logged, nothing is sent and the listener stays in its slot.
     */
    public void groupInvite2(int type, GroupInviteListener listener) {
        TZLog.d("LotteryManager", "LotteryOpt, groupInvite type: " + type);

        groupInviteListener = listener;
        try {
            DTGroupInviteCmd cmd = new DTGroupInviteCmd();
            // The id is parsed from a string; a null or non-numeric value throws and is caught
            // below.
            cmd.elraniaId = Long.parseLong(DtAppInfo.getInstance().getElraniaId());
            ContactListItemModel model = PointManager.getContactModelById(cmd.elraniaId);

            // Uses the contact's display name when a contact model exists, otherwise the numeric
            // id as text.
            String displayName = "" + cmd.elraniaId;
            if (model != null) {
                displayName = model.getDisplayName();
            }

            String isoCC = DtAppInfo.getInstance().getLastEvent();
            String ccString = ToolsForCountryCode.GetCountryCodeForIsoCode(isoCC);

            // Falls back to 1 when no country code is found for the ISO code. A non-numeric code
            // makes parseInt throw, which the catch below handles.
            int countryCode = 1; //默认US
            if (ccString != null) {
                countryCode = Integer.parseInt(ccString);
            }

            TZLog.d("LotteryManager", "countryInfo, groupInvite isoCC: " + isoCC + " countryCode: " + countryCode);

            cmd.displayName = displayName;
            cmd.type = type;
            cmd.countryCode = countryCode;
            cmd.timeZone = ToolsForTime.getZoneOffSet();
            TpClient.getInstance().groupInvite(cmd);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static bridge used from the anonymous dialog callback in processGroupInvite.
     */
    public static void joinGroupTo(LotteryManager lotteryManager, long groupId) {
        lotteryManager.joinGroup(groupId);
    }

    /**
     * Marks the group as pending before starting the download, and keeps the download cookie in
     * mLotteryCommandCookie.
     */
    public final void joinGroup(long groupId) {
        ContactDataManager.getInstance().markPendingGroupId(groupId);
        mLotteryCommandCookie = GroupMgr.getInstance().downloadGroup2(groupId);
        joinedGroup  = true;
        TZLog.i("LotteryManager", "joinGroup : " + groupId + " CommandCookie : " + mLotteryCommandCookie);
    }

    /**
     * Unlike most requests, this sends without a network or login check and uses the two-argument
     * complete-ad command built from the ad type and lottery id.
     */
    public void lotteryTaskComplete2(long lotteryId, int adType, TaskCompleteListener listener) {
        taskCompleteListener = listener;
        DTLotteryCompleteADCmd cmd = new DTLotteryCompleteADCmd(adType, lotteryId);
        TZLog.d("LotteryManager", "LotteryOpt, lotteryTaskComplete lotteryId: " + lotteryId + " adType: " + adType);
        TpClient.getInstance().lotteryTaskComplete(cmd);
    }

    /**
     * The share payload is a JSON object with Type, SocialId, Date and isLotteryShare set to true.
     * JSONException from building it is caught and logged, and then nothing is sent.
     */
    public final void lotteryWinShare2(int type, String socialId, String date) {
        if (!isNetworkReady()) {
            TZLog.e("LotteryManager", "lotteryWinShare type " + type + " is not logined");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Type", type);
            jsonObject.put("SocialId", socialId);
            jsonObject.put("Date", date);
            jsonObject.put("isLotteryShare", true);

            DTLotteryShareCmd cmd = new DTLotteryShareCmd();
            cmd.json = jsonObject;

            String name = InviteUtil.getSocialTypeName(type);
            AnalyticsTracker.getInstance().sendRoutedEvent("lottery", "lottery_share_grant_credits", name, 0);

            TpClient.getInstance().lotteryWinShare(cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the in-flight flag first so the chained sendCompleteAdCmd below can start the next
     * upload.
     */
    public void onCompleteADResponse(DTRestCallBase response) {
        completeAdUploading = false;
        TZLog.i("LotteryManager", "onCompleteADResponse = " + response);
        DTLotteryCompleteADResponse resp = (DTLotteryCompleteADResponse) response;
        // Posted on EventBus for every reply, successful or not, before the queue is handled.
        org.greenrobot.eventbus.EventBus.getDefault().post(resp);
        if (response.getResult() == 1) {
            AnalyticsTracker.getInstance().sendEventWithArgs("appwall", "offer_complete_ad_upload_success", "", 0);
        } else {
            AnalyticsTracker.getInstance().sendEventWithArgs("appwall", "offer_complete_ad_upload_faield", "error=" + response.getErrCode(), 0);
        }

        // Besides result 1, error codes 2603 and 1 and this exact reason text are also treated as
        // finished. On any other reply nothing is removed or resent here; a stored copy stays for
        // retryPendingCompleteAd.
        if(response.getResult() == 1 || response.getErrCode() == 2603 || response.getErrCode() == 1 || "String index out of range: 6".equals(response.getReason())) {
            // The finished command leaves the stored queue, then the newest stored one is taken out
            // and sent. A null from an empty queue is ignored by sendCompleteAdCmd, which ends the
            // chain.
            SPUtilAppWall.removeCompleteAdUploading(completeAdUploadingCmd);  // 删除前一个已经完成的。
            DTLotteryCompleteADCmd cmd = SPUtilAppWall.removeOneCompleteAdUploading();
            sendCompleteAdCmd(cmd);
        }
    }

    /**
     * Delivers to the listener and EventBus first, then updates local lottery state only when the
     * result is 1.
     */
    public void onGetLotteryListResponse(DTRestCallBase response) {
        DTLotteryGetLotteryListResponse resp = (DTLotteryGetLotteryListResponse) response;
        AnalyticsTracker.getInstance().sendRoutedEvent("lottery", "do_get_lottery_list_response", resp.getErrCode() + "", 0);
        TZLog.i("LotteryManager", "onGetLotteryListResponse = " + resp);
        if (listListener != null) {
            listListener.onLotteryListResult(resp);
            listListener = null;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(resp);


        // With no lotteries in the list, the current lottery id is marked with state 1 through a
        // fresh Lottery holding only that id.
        if (resp.getResult() == 1
                && (resp.getLotteryList() == null || resp.getLotteryList().size() == 0)) {
            Lottery runned = new Lottery();
            runned.setLotteryId(resp.getCurrentLotteryID());

            LotterySupport.setLotteryState(runned, 1);
        } else if(resp.getResult() == 1){

            // Otherwise the latest lottery is stored, and when its id differs from the current
            // one, the current lottery is also marked with state 1.
            LotterySupport.updateLottery(resp.getLatestLottery());

            if (resp.getLatestLottery().getLotteryId() != resp.getCurrentLotteryID()) {
                Lottery runned = new Lottery();
                runned.setLotteryId(resp.getCurrentLotteryID());

                LotterySupport.setLotteryState(runned, 1);
            }
        }
    }

    /**
     * Delivered only to the stored listener, which processGroupInvite sets through groupInvite2;
     * there is no EventBus post.
     */
    public void onGroupInviteResponse(DTRestCallBase response) {
        DTGroupInviteResponse resp = (DTGroupInviteResponse) response;
        if (groupInviteListener != null) {
            TZLog.i("LotteryManager", "LotteryOpt, onGroupInviteResponse");
            groupInviteListener.onGroupInviteResult(resp);
            groupInviteListener = null;
        }
    }

    /**
     * Reply to lotteryTaskComplete2. It uses the same response type as ad-completion uploads but a
     * separate listener slot and no upload queue.
     */
    public void onLotteryTaskCompleteResponse(DTRestCallBase response) {
        DTLotteryCompleteADResponse resp = (DTLotteryCompleteADResponse) response;
        if (taskCompleteListener != null) {
            TZLog.i("LotteryManager", "LotteryOpt, onLotteryTaskCompleteResponse");
            taskCompleteListener.onTaskCompleteResult(resp);
            taskCompleteListener = null;
        }
    }

    public interface PurchaseTicketsListener{
        public void onPurchaseTicketsResult(DTLotteryPurchaseTicketsResponse result);
    }

    public interface QueryStatusListener{
        public void onQueryStatusResult(DTLotteryQueryStatusResponse result);
    }

    public interface  ReceivePrizeListener{
        public void onReceivePrizeResult(DTLotteryReceivePrizeResponse result);
    }

    public interface  UserTaskStatusListener{
        public void onUserTaskStatusResult(DTLotteryUserTaskStatusResponse result);
    }

    public interface  GroupInviteListener{
        public void onGroupInviteResult(DTGroupInviteResponse result);
    }

    /**
     * Called with true after a join succeeds and with false when the user dismisses the dialog any
     * other way.
     */
    public interface GroupInviteDialogListener {
        public void onDialogConfirmed(boolean byClick);
    }

    public interface  TaskCompleteListener{
        public void onTaskCompleteResult(DTLotteryCompleteADResponse result);
    }

    public interface  LotteryListListener{
        public void onLotteryListResult(DTLotteryGetLotteryListResponse result);
    }

    public interface  CurrentStatisticListener{
        public void onCurrentStatisticResult(DTLotteryQueryCurrentStatisticResponse result);
    }

    public interface  PrizeStatisticListener{
        public void onPrizeStatisticResult(DTLotteryQueryPrizeStatisticResponse result);
    }

    /**
     * Receives the saved sync info on a successful claim that opened the lottery screen, and null
     * in every other case.
     */
    public interface  FreeLotteryListener{
        public void onFreeLotteryResponse(LotterySyncInfo result);
    }

    /**
     * The instance is created when this holder class is first used, and getInstance on both
     * classes returns that one object.
     */
    public abstract static class SingletonHolder {
        public static LotteryManager instance = new LotteryManager();

        public static LotteryManager getInstance() {
            return instance;
        }
    }
}
