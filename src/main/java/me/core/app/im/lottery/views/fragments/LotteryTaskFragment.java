/*
 * Shows the lottery task page, where each task row shows its bonus rate and whether it is done,
 * and a header shows the hours remaining, the available count and the summed bonus of finished
 * tasks. When the view is created, the rows are bound and wired to click handlers, an all-zero
 * status is drawn, and the server status is requested; every status reply goes through
 * updateTaskUi. After a rewarded video is played and closed, task 7 is reported through
 * completeTask, and a successful report triggers a fresh status query. Rows that open another
 * activity set refreshOnResume, and together with wasStopped from onStop this makes onResume query
 * the status once after the user returns.
 */
package me.core.app.im.lottery.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.core.app.im.dialog.ShowGalleryAlert.ClickCallback;
import app.stats.GaTracker;
import app.stats.TrackingEvents;
import app.lottery.ad.LotteryAdStrategyManager;
import me.core.app.im.activity.CheckinActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.datatype.DTLotteryCompleteADResponse;
import me.core.app.im.datatype.DTLotteryUserTaskStatusResponse;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.util.StrUtils;
import me.core.app.im.view.item.lottery.LotteryTaskItem;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

/**
 * Relies on lottery, lotteryHelper, lotteryListResponse and callback inherited from
 * LotteryFragment; each of them may be null, and every use here checks for null first.
 */
public class LotteryTaskFragment extends LotteryFragment implements View.OnClickListener {

    private static final String tag = "LotteryTaskFragment";
    /**
     * Sent with every status query and task report; stays 0 unless initDefaultState finds a
     * lottery.
     */
    public long lotteryId = 0;
    public TextView rateIncreaseText;
    public TextView periodCountText;
    public TextView periodDeadlineText;
    public LotteryTaskItem watchVideoItem;
    public LotteryTaskItem shareFacebookItem;
    public LotteryTaskItem checkInItem;
    public LotteryTaskItem purchaseLotteryItem;
    public LotteryTaskItem earnItem;
    public LotteryTaskItem purchaseItem;
    public LotteryTaskItem inviteItem;
    public View rootView;
    /**
     * Set just before the check-in, earn-credits or purchase screen is launched, and cleared by
     * onResume once it refetches.
     */
    public boolean refreshOnResume = false;
    /**
     * Set by onStop so that onResume refetches only after the fragment has actually left the
     * foreground, not on a resume that follows a tap without leaving.
     */
    public boolean wasStopped = false;
    /**
     * Read from AppConfig in initDefaultState and passed only to the video row's updateTask.
     */
    public boolean highValueCountry;

    /**
     * Handles ad events for the video row: a failure stops the row's loading state, a ready ad
     * marks its resource as loaded, and a closed ad reports the video task.
     */
    public LotteryAdStrategyManager.LotteryAdListener adListener = new LotteryAdStrategyManager.LotteryAdListener(){
        @Override
        public void onAdAllFailed2() {
            TZLog.d(tag, "LotteryOpt, ad --> failed");
            watchVideoItem.dismissLoading();
        }


        @Override
        public void onAdReady() {
            TZLog.d(tag, "LotteryOpt, ad --> cacheAd");
            watchVideoItem.loadResourceFinished();
        }


        @Override
        public void onAdClosed2() {
            TZLog.d(tag, "LotteryOpt, ad --> playAdSuccess");
            // Skips the report when the row already shows the task as done, so replaying an ad
            // after completion sends nothing.
            if (!watchVideoItem.isTaskDone()) {
                TZLog.d(tag, "LotteryOpt, ad --> playAdSuccess and taskComplete");
                // Reported as taskId 7; on a successful reply completeTask refetches the status.
                completeTask(7);
            }
        }
    };

    public LotteryTaskFragment() {
        lotteryId = 0;
        refreshOnResume = false;
        wasStopped = false;
    }

    /**
     * Looks up every row and text view in rootView and attaches the click callbacks; rootView must
     * already be inflated, which is why onCreateView calls this before initDefaultState writes to
     * these views.
     */
    public final void bindItems() {
        rateIncreaseText = (TextView) rootView.findViewById(R.id.tv_rate_increase);
        periodCountText = (TextView) rootView.findViewById(R.id.tv_period_count);
        periodDeadlineText = (TextView) rootView.findViewById(R.id.tv_period_deadline);

        watchVideoItem = (LotteryTaskItem) rootView.findViewById(R.id.view_item_watch_video);
        // A tap logs a click event and asks the ad manager to show an ad; the outcome comes back
        // through adListener, whose ad load is started in updateTaskUi.
        watchVideoItem.setFeedback(new ClickCallback() {
            @Override
            public void onClick(int position) {
                GaTracker.getInstance().trackClickAction("LotteryOpts", String.format(TrackingEvents.toCompleteTaskFormat, TrackingEvents.one));
                LotteryAdStrategyManager.getInstance().showAd(getActivity(), 35);
            }
        });

        shareFacebookItem = (LotteryTaskItem) rootView.findViewById(R.id.view_item_share_facebook);
        // The share row is hidden, but updateTaskUi still updates it, and its rate counts toward
        // the total when the server marks it complete.
        shareFacebookItem.setVisibility(View.GONE);

        checkInItem = (LotteryTaskItem) rootView.findViewById(R.id.view_item_check_in);
        checkInItem.setFeedback(new ClickCallback() {
            @Override
            public void onClick(int position) {
                GaTracker.getInstance().trackClickAction("LotteryOpts", String.format(TrackingEvents.toCompleteTaskFormat, TrackingEvents.three));
                // The flag is set before launching so that onResume refreshes the status when the
                // check-in screen closes.
                refreshOnResume = true;
                getActivity().startActivity(new Intent(getActivity(), CheckinActivity.class));
            }
        });

        purchaseLotteryItem = (LotteryTaskItem) rootView.findViewById(R.id.view_item_purchase_lottery);
        // While the run status is processing, the purchase row is hidden and gets no click
        // callback; otherwise a tap goes to the callback's purchase screen.
        if (lottery != null && "processing".equals(lottery.getRunStatus())) {
            TZLog.d(tag, "LotteryOpt, lottery state waiting");
            purchaseLotteryItem.setVisibility(View.GONE);
        } else {
            TZLog.d(tag, "LotteryOpt, lottery state not waiting");
            purchaseLotteryItem.setVisibility(View.VISIBLE);

            purchaseLotteryItem.setFeedback(new ClickCallback() {
                @Override
                public void onClick(int position) {
                    GaTracker.getInstance().trackClickAction("LotteryOpts", String.format(TrackingEvents.toCompleteTaskFormat, TrackingEvents.four));
                    // If callback is unset, the tap only logs the click.
                    if (null != callback) {
                        callback.gotoLotteryPurchase();
                    }
                }
            });
        }




        earnItem = (LotteryTaskItem) rootView.findViewById(R.id.view_item_earn);
        earnItem.setFeedback(new ClickCallback() {
            @Override
            public void onClick(int position) {
                GaTracker.getInstance().trackClickAction("LotteryOpts", String.format(TrackingEvents.toCompleteTaskFormat, TrackingEvents.five));
                refreshOnResume = true;
                getActivity().startActivity(new Intent(getActivity(), GetCreditsActivity.class));
            }
        });

        purchaseItem = (LotteryTaskItem) rootView.findViewById(R.id.view_item_purchase);
        purchaseItem.setFeedback(new ClickCallback() {
            @Override
            public void onClick(int position) {
                GaTracker.getInstance().trackClickAction("LotteryOpts", String.format(TrackingEvents.toCompleteTaskFormat, TrackingEvents.six));
                refreshOnResume = true;
                getActivity().startActivity(new Intent(getActivity(), PurchaseActivity.class));
            }
        });

        inviteItem =(LotteryTaskItem) rootView.findViewById(R.id.view_item_invite);
        inviteItem.setFeedback(new ClickCallback() {
            @Override
            public void onClick(int position) {
                GaTracker.getInstance().trackClickAction("LotteryOpts", String.format(TrackingEvents.toCompleteTaskFormat, TrackingEvents.seven));
                // The invite row does not set refreshOnResume, so returning from the share flow
                // does not refetch the status.
                String shareContent = getActivity().getString(R.string.lottery_bought_tickets_join);
                InviteUtil.inviteShareWithContent(getActivity(), false, 0L, 202, shareContent, "");
            }
        });
    }

    /**
     * Draws the header and all rows before the server answers, then starts the first status query.
     */
    private void initDefaultState() {
        // The header shows "0" when the helper, the list response or the lottery is missing.
        String periodDeadlineStr = "0";
        String periodCountStr = "0";
        if (lotteryHelper != null && null != lotteryListResponse) {
            periodDeadlineStr = "" + lotteryHelper.getRemainingHours(lotteryListResponse.getCorrectingTimeGMT());
        }
        if (lottery != null) {
            periodCountStr = "" + lottery.getTotalCount();
            lotteryId = lottery.getLotteryId();
        }

        String timeTip = getString(R.string.lottery_guide_draws_time, periodDeadlineStr);
        SpannableString timeStr = StrUtils.getSpannableString(getActivity(), periodDeadlineStr, timeTip, R.color.app_theme_base_blue);
        periodDeadlineText.setText(timeStr);
        String countTip = getString(R.string.lottery_available_lottery) + periodCountStr;
        SpannableString countStr = StrUtils.getSpannableString(getActivity(), periodCountStr, countTip, R.color.app_theme_base_blue);
        periodCountText.setText(countStr);

        highValueCountry = AppConfig.getInstance().isHighValueCountry();
        // An all-zero status with error code 0 passes updateTaskUi's error check, so every row
        // shows rate 0 and not done, check-in shows "(0/3)", and the header shows 0%.
        DTLotteryUserTaskStatusResponse defaultStatus = new DTLotteryUserTaskStatusResponse();
        defaultStatus.setErrorCode(0);
        defaultStatus.setCheckinCount(0);
        defaultStatus.setIsTodayCheckin(0);
        defaultStatus.setBuyTicketCount(0);

        defaultStatus.setGainCreditsComplete(0);
        defaultStatus.setPurchaseCreditsComplete(0);
        defaultStatus.setInviteUserComplete(0);
        defaultStatus.setShareComplete(0);
        defaultStatus.setVideoAdComplete(0);

        defaultStatus.setCheckInSRate(0);
        defaultStatus.setCheckInTRate(0);
        defaultStatus.setBuyLotterySRate(0);
        defaultStatus.setBuyLotteryTRate(0);
        defaultStatus.setShareRate(0);
        defaultStatus.setWatchVideoRate(0);
        defaultStatus.setGainCreditRate(0);
        defaultStatus.setPurchaseCreditRate(0);
        defaultStatus.setInviteRate(0);
        updateTaskUi(defaultStatus);

        // true marks this as the first query since the view was created; every later refresh
        // passes false.
        fetchTaskStatus(true);
    }

    /**
     * The listener may fire after the fragment is detached; updateTaskUi checks isAdded for that
     * case.
     */
    public final void fetchTaskStatus(boolean isFirstOpen) {
        LotteryManager.getInstance().queryLotteryUserTaskStatus2(lotteryId, isFirstOpen, new LotteryManager.UserTaskStatusListener() {
            @Override
            public void onUserTaskStatusResult(DTLotteryUserTaskStatusResponse response) {
                updateTaskUi(response);
            }
        });
    }

    /**
     * Reports a finished task for the current lotteryId; only a non-null reply with error code 0
     * triggers a status refetch, and any other reply is ignored.
     */
    public final void completeTask(int taskId) {
        LotteryManager.getInstance().lotteryTaskComplete2(lotteryId, taskId, new LotteryManager.TaskCompleteListener() {
            @Override
            public void onTaskCompleteResult(DTLotteryCompleteADResponse response) {
                if (response != null && response.getErrCode() == 0) {
                    TZLog.d(tag, "LotteryOpt, taskComplete success and update status");
                    fetchTaskStatus(false);
                }
            }
        });
    }

    public final void updateTaskUi(DTLotteryUserTaskStatusResponse response) {
        // getString and getActivity need an attached fragment, and replies can arrive after it has
        // left, so this guard drops them.
        if (!isAdded()) {
            TZLog.d(tag, "LotteryOpt, updateUI fragment not added and return");
            return;
        }

        // A null or failed reply leaves the rows as they were last drawn.
        if (response != null && response.getErrCode() == 0) {
            TZLog.d(tag, "LotteryOpt, updateUI isHighValueCountry: " + highValueCountry);
            // Sums the rates of completed tasks only; a task counts when its complete flag equals
            // 1.
            float totalRate = 0.0F;
            float watchVideoRate = response.getWatchVideoRate();
            watchVideoItem.updateTask(watchVideoRate, response.getVideoAdComplete(), highValueCountry);
            totalRate += response.getVideoAdComplete() == 1 ? watchVideoRate : 0;
            // Each reply with a positive lottery id puts the video row back into loading and
            // requests another ad, so every refetch restarts the ad load.
            if (response.getLotteryID() > 0) {
                watchVideoItem.updateTaskLoading();
                LotteryAdStrategyManager.getInstance().loadAd(adListener, getActivity(), 35);
            }

            float shareRate = response.getShareRate();
            shareFacebookItem.updateTask(shareRate, response.getShareComplete());
            totalRate += response.getShareComplete() == 1 ? shareRate : 0;

            // Up to 3 check-ins the first tier's rate and target apply, afterwards the tier of 7
            int checkInCount = response.getCheckinCount();
            // Example: a count of 2 uses the T rate and shows "(2/3)", while a count of 5 uses the
            // S rate and shows "(5/7)".
            int isTodayCheckIn = response.getIsTodayCheckin();
            float checkInRate = response.getCheckInSRate();
            String checkInCountStr = "3";
            if (checkInCount <= 3) {
                checkInRate = response.getCheckInTRate();
            } else {
                checkInCountStr = "7";
            }
            boolean checkInComplete = false;
            // Done only when today's check-in happened and the count sits exactly on a target;
            // with a count of 3 and no check-in today, the row stays open.
            if (isTodayCheckIn == 1 && (checkInCount == 3 || checkInCount == 7)) {
                checkInComplete = true;
            }
            String checkInTipCount = "(" + checkInCount + "/" + checkInCountStr + ")";
            String checkInTip = getString(R.string.lottery_check_in, checkInCountStr) + checkInTipCount;
            checkInItem.updateTask(checkInTip, checkInRate, checkInComplete ? 1 : 0);
            totalRate += checkInComplete ? checkInRate : 0;

            // Uses the same tiering as check-in, but completion only needs the ticket count to
            // equal 3 or 7, with no same-day condition.
            int purchaseTicketCount = response.getBuyTicketCount();
            float purchaseTicketRate = response.getBuyLotterySRate();
            String purchaseTicketCountStr = "3";
            if (purchaseTicketCount <= 3) {
                purchaseTicketRate = response.getBuyLotteryTRate();
            } else {
                purchaseTicketCountStr = "7";
            }
            boolean purchaseTicketComplete = false;
            if (purchaseTicketCount == 3 || purchaseTicketCount == 7) {
                purchaseTicketComplete = true;
            }
            String purchaseTicketTipCount = "(" + purchaseTicketCount + "/" + purchaseTicketCountStr + ")";
            String purchaseTicketTip = getString(R.string.lottery_purchase_lottery, purchaseTicketCountStr) + purchaseTicketTipCount;
            purchaseLotteryItem.updateTask(purchaseTicketTip, purchaseTicketRate, purchaseTicketComplete ? 1 : 0);
            totalRate += purchaseTicketComplete ? purchaseTicketRate : 0;

            float gainCreditRate = response.getGainCreditRate();
            // The target shown here is fixed at 20 in code, as are the credit purchase target of
            // 20 and the invite target of 1; none of them comes from the reply.
            String gainCreditCount = "20";
            String gainCreditTip = getString(R.string.lottery_earne_over, gainCreditCount);
            earnItem.updateTask(gainCreditTip, gainCreditRate, response.getGainCreditsComplete());
            totalRate += response.getGainCreditsComplete() == 1 ? gainCreditRate : 0;

            float purchaseCreditRate = response.getPurchaseCreditRate();
            String purchaseCreditCount = "20";
            String purchaseCreditTip = getString(R.string.lottery_purchase_over, purchaseCreditCount);
            purchaseItem.updateTask(purchaseCreditTip, purchaseCreditRate, response.getPurchaseCreditsComplete());
            totalRate += response.getPurchaseCreditsComplete() == 1 ? purchaseCreditRate : 0;

            float inviteTaskRate = response.getInviteRate();
            String inviteUserCount = "1";
            String inviteUserTip = getString(R.string.lottery_sucesss_invite, inviteUserCount);
            inviteItem.updateTask(inviteUserTip, inviteTaskRate, response.getInviteUserComplete());
            totalRate += response.getInviteUserComplete() == 1 ? inviteTaskRate : 0;

            // Rounds to the nearest whole percent. A total of 0.257 shows "26%".
            String rateStr = Math.round(totalRate * 100) + "%";
            // Example: video at 0.05 and invite at 0.1 both done give 0.15, shown as 15%.
            String rateTip = getString(R.string.lottery_accumulative_ratio) + " " + rateStr;
            SpannableString rateTxt = StrUtils.getSpannableString(getActivity(), rateStr, rateTip, R.color.app_theme_base_blue);
            rateIncreaseText.setText(rateTxt);
        } else {
            TZLog.d(tag, "LotteryOpt, updateUI response error and return");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, so the rows are reused, but
        // bindItems and initDefaultState still run again each time.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_lottery_task, vg, false);
        }

        // A reused rootView may still sit in its old container, and Android rejects adding a view
        // that already has a parent, so it is detached first.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (null != p) {
            p.removeView(rootView);
        }

        bindItems();
        initDefaultState();
        return rootView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        TZLog.d(tag, "onResume");
        // Both flags are needed: refreshOnResume says a task screen was opened, and wasStopped
        // says the fragment actually left the foreground; resetting both limits this to one
        // refetch.
        if (refreshOnResume && wasStopped) {
            refreshOnResume = false;
            wasStopped = false;
            TZLog.d(tag, "LotteryOpt, onResume and update status");
            fetchTaskStatus(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TZLog.d(tag, "onStop");
        this.wasStopped = true;
    }
}
