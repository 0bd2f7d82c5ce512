/*
 * Drives the lottery screen: it loads the round data, sells tickets within per-round limits,
 * checks whether the latest lottery won, and claims prizes, handing each result to the attached
 * LotteryView. initDataFromIntentAndBundle must run first, because it fills the response, the
 * latest lottery and the settings that the purchase and check paths read. Server replies come back
 * through LotteryManager listeners, and each callback first checks alive and a non-null view,
 * since the screen may be gone by then. Progress is also written into the LotteryConfig2 singleton
 * and its preferences, so other screens and later launches see the same sync info.
 */
package app.lottery3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import app.ad.download.FacebookNativeDownloadAdLoader;
import app.ads.admob.AdmobNativeDownloadAdLoader;
import app.callback3.ConnectionCallback;
import app.dialog.CustomDialog;
import app.lottery.dialog.LotteryDialogView;
import app.lottery.util.CouponHelper;
import app.lottery.util.LotteryActivityLauncher;
import app.lottery2.LotteryConfig2;
import app.lottery2.LotterySetting;
import app.lottery2.LotterySyncInfo;
import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import lottery.ui.LotteryView;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.appwall.AppWall;
import me.core.app.im.datatype.DTLotteryGetLotteryListResponse;
import me.core.app.im.datatype.DTLotteryPurchaseTicketsResponse;
import me.core.app.im.datatype.DTLotteryQueryStatusResponse;
import me.core.app.im.datatype.DTLotteryReceivePrizeResponse;
import me.core.app.im.event.GetFreeLotterySuccessEvent;
import me.core.app.im.lottery.models.Lottery;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.support.LotterySupport;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.CreditUtil;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.Preconditions;

/**
 * Presenter behind LotteryView. All of its state lives in public fields that the activity can read
 * or set directly, plus one static login receiver that every instance shares.
 */
public class LotteryActivityPresenter implements LotteryPresenter {
    /**
     * Set by setView and cleared by clearView, so every callback must check it for null before
     * touching the UI.
     */
    public LotteryView view;
    /**
     * Set through setAlive. The asynchronous callbacks read it, together with view, to decide
     * whether they may still update the screen.
     */
    public boolean alive = false;
    /**
     * Read from the intent only when the screen was not opened from the credits-back path.
     * doAction then shows a claim-success toast.
     */
    public boolean fromFreeTickets = false;
    /**
     * Response for the current round. doPurchase reads its current lottery ID without a null
     * check, so it must be loaded before any purchase.
     */
    public DTLotteryGetLotteryListResponse lotteryListResponse;
    /**
     * Lottery the user took part in most recently. It comes from the intent, from saved state or
     * from a fresh list response, and purchase or free-ticket replies create it when it is
     * missing.
     */
    public Lottery latestLottery;
    /**
     * Limits and ticket price from AppConfig, assigned in initDataFromIntentAndBundle. The
     * purchase maths divides by lotteryTicketPriceCredits.
     */
    public LotterySetting settings;
    /**
     * Timeout for the login-and-load sequence started by listenForLogin. The timer callback sets
     * it back to null when it fires.
     */
    public LotteryTimeoutTimer timer;
    /**
     * Zero means no free ticket was offered, and getFreeLottery then does nothing.
     */
    public long freeLotteryId;
    /**
     * Entry position from the intent bundle. Value 3 starts listenForLogin and is the value
     * isFromCheckIn tests for. Value 4 reads secretaryWinLotteryId.
     */
    public int fromPosition;
    /**
     * Only filled when fromPosition is 4. Any positive value makes doAction route the view even
     * when no list response is loaded.
     */
    public long secretaryWinLotteryId;
    /**
     * Drawn once per presenter with a 50% chance. In this class it is only written to the log.
     */
    public boolean isPrize4InRatio = Math.random() > 0.5;

    /**
     * Static, so one receiver is shared by all presenters. listenForLogin creates it, and it is
     * unregistered and nulled either by its own onReceive or by the timeout.
     */
    public static BroadcastReceiver loginReceiver;


    /**
     * Runs after the lottery data is ready, either from the activity or from requestLotteryData.
     * It copies latestLottery into the persisted sync info, shows the free-ticket toast, routes
     * the view, counts the visit and prepares the offer wall.
     */
    @Override
    public void doAction() {
        TZLog.i("LotteryActivityPresenter", "doAction mIsFromFreeTickets = " + fromFreeTickets + " ; mLatestLotteryInfo = " + latestLottery);
        LotterySyncInfo lotterySyncInfo = LotteryConfig2.getInstance().getLotterySyncInfo();
        // With no latest lottery the stored sync info is left untouched. A missing sync info is
        // created fresh and then filled from the lottery.
        if (latestLottery != null) {
            if(null == lotterySyncInfo) {
                lotterySyncInfo = new LotterySyncInfo();
                lotterySyncInfo.updateWithLottery(latestLottery);
            } else {
                lotterySyncInfo.updateWithLottery(latestLottery);
            }
            // Latest lottery and sync info are stored together and saved at once, so the
            // preferences never hold one without the other.
            LotteryConfig2.getInstance().setLotterySyncInfo(lotterySyncInfo);
            LotteryConfig2.getInstance().setLatestLottery(latestLottery);
            LotteryConfig2.getInstance().saveToPreferences();
        }

        if(isFromFreeTickets()){
            if(null != view) {
                view.showLongToast(R.string.lottery_claim_successfull);
            }
        }
        // Routing needs either the round data or a secretary win ID. Without both, the view stays
        // as it is.
        if (null != view && (null != lotteryListResponse || secretaryWinLotteryId > 0)) {
            view.routeToAccuratePage();
        }

        // Counts every doAction call, including the one from requestLotteryData after a login.
        incrementLotteryCount();
        AppWall.getInstance().prepareOfferWall2();
    }

    /**
     * Reads, increments and saves the enter count. The save is immediate, so the count survives
     * even if the activity is killed right after.
     */
    private void incrementLotteryCount() {
        int enterLotteryCount = LotteryConfig2.getInstance().getEnterLotteryCount();
        enterLotteryCount++;
        LotteryConfig2.getInstance().setEnterLotteryCount(enterLotteryCount);
        LotteryConfig2.getInstance().saveToPreferences();
    }

    /**
     * The two keys written here are the same ones initDataFromIntentAndBundle reads back. Renaming
     * one side breaks restoring after process death.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("latestLotteryInfo", latestLottery);
        outState.putSerializable("getLotteryListResponse", lotteryListResponse);
    }

    @Override
    public Lottery getLatestLotteryInfo() {
        return latestLottery;
    }

    @Override
    public long getSecretaryWinLotteryId() {
        return secretaryWinLotteryId;
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    /**
     * Asks the server for the draw result of latestLottery, shows a checking ad dialog, and after
     * a 2 second delay turns the result into either the win flow or the not-win flow.
     */
    @Override
    public void doCheckResult() {
        TZLog.i("LotteryActivityPresenter", "doCheckResult lotteryActivityListener = " + view);
        if (view == null) {
            return;
        }

        view.showWaitingDialog();
        // Dereferenced right away for the lottery ID, so this path needs a non-null latest
        // lottery.
        final Lottery lottery = getLatestLotteryInfo();

        LotteryManager.getInstance().queryLotteryStatus2(lottery.getLotteryId(), new LotteryManager.QueryStatusListener() {
            @Override
            public void onQueryStatusResult(final DTLotteryQueryStatusResponse response) {
                TZLog.i("LotteryActivityPresenter", "onQueryLotteryStatusResponse response = " + response);
                // The waiting dialog is left open on this early return, because the screen is gone
                // or detached.
                if (!isAlive() || null == view) {
                    TZLog.i("LotteryActivityPresenter", "onQueryLotteryStatusResponse mIsAlive = " + alive);
                    return;
                }

                view.dismissWaitingDialog();

                // Result code 1 is treated as success. Anything else, including a null response,
                // ends in the failure toast.
                if (null != response && response.getResult() == 1) {

                    LotterySyncInfo lotterySyncInfo = LotteryConfig2.getInstance().getLotterySyncInfo();
                    if(lotterySyncInfo == null) {
                        lotterySyncInfo = new LotterySyncInfo();
                    }
                    lotterySyncInfo.setLotteryId(response.getLotteryID());
                    lotterySyncInfo.setHasQueriedResult(true);
                    lotterySyncInfo.setExpired(response.isExpired());
                    // Marks the 12-hour draw alert as already shown, since the user has now seen
                    // the result.
                    lotterySyncInfo.setHasShowDrawLottery12HoursAlert(true);
                    LotteryConfig2.getInstance().setLotterySyncInfo(lotterySyncInfo);
                    LotteryConfig2.getInstance().saveToPreferences();

                    LotteryActivityLauncher.dismissWaitingDialog(view.getActivity());

                    // The same Lottery object returned by getLatestLotteryInfo is changed in
                    // place, so latestLottery reflects the server result afterwards.
                    lottery.setLotteryId(response.getLotteryID());
                    lottery.setWinPrize(response.isWinPrize());
                    lottery.setExpireTime(response.getExpireTime());
                    lottery.setPrizeName(response.getPrizeName());
                    lottery.setPrizeCredits(response.getPrizeCredits());
                    lottery.setExpired(response.isExpired());
                    lottery.setNeedDownloadAdForPrize(response.getNeedDownloadAdForPrize());

                    lottery.setPrizeSend(response.getPrizeSend());
                    lottery.setPrizeGiftName(response.getPrizeGiftName());

                    // Analytics label is the lottery ID joined to the prize name, or to "not_win",
                    // for example "123_not_win".
                    if (response.isWinPrize()) {
                        GaTracker.getInstance().sendRoutedEvent(
                                "lottery",
                                "check_result_with_result",
                                response.getLotteryID() + "_" + response.getPrizeName(), 0);
                    } else {
                        GaTracker.getInstance().sendRoutedEvent(
                                "lottery",
                                "check_result_with_result",
                                response.getLotteryID() + "_" + "not_win", 0);
                    }
                    TZLog.i("LotteryActivityPresenter", "doCheckResult showLoadingAdDialog check");
                    // Slot 23 is used here and again when the dialog content is replaced in the
                    // delayed runnable. The two values must match for the replacement to reach
                    // this dialog.
                    view.showLoadingAdDialog(view.getString(R.string.lottery_checking_results), 23);

                    final DTLotteryQueryStatusResponse finalResponse = response;
                    // The 2000 ms delay keeps the checking dialog visible before the result
                    // appears. The runnable checks isAlive again, because the activity may have
                    // finished in the meantime.
                    DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                        @Override
                        public void run() {
                            TZLog.i("LotteryActivityPresenter", "executeInMainThreadWithDelay response = " + String.valueOf(finalResponse));
                            if (isAlive()) {
                                if (finalResponse.isWinPrize()) {
                                    lottery.setRunStatus("complete");
                                    lottery.setHasQueriedResult(true);
                                    lottery.setWinPrize(true);
                                    lottery.setHasReceivedPrize(true);

                                    // Win path: the lottery is marked complete, queried, won and
                                    // received before state code 5 is stored.
                                    LotterySupport.setLotteryState(lottery, 5);

                                    TZLog.i("LotteryActivityPresenter", "executeInMainThreadWithDelay isWinPrize prizeName = " + finalResponse.getPrizeName());
                                    // Dialog button closes the ad dialog and goes on to
                                    // doReceiveLotteryPrize, which picks the claim flow.
                                    view.replaceContentForAdDialog(LotteryDialogView.createDialogView(view.getActivity(),
                                            view.getString(R.string.lottery_you_won_credits, "" + finalResponse.getPrizeCredits(), view.getString(R.string.private_phone_dialog_no_credit)),
                                            view.getString(R.string.lottery_claim_your_prize), 0,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    view.dismissLoadingAdDialog();
                                                    doReceiveLotteryPrize();
                                                    GaTracker.getInstance().sendRoutedEvent("lottery", "click_claim_prize", finalResponse.getLotteryID() + "_1", 0);
                                                }
                                            }), 23);

                                    // Updates the in-activity page first, then also starts the
                                    // separate win screen with the lottery as JSON.
                                    view.gotoLotteryWin(lottery);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("lotteryJson", lottery.getLotteryJsonString());
                                    LotteryActivityLauncher.launchLotteryWin(view.getActivity(), bundle);
                                } else {
                                    lottery.setRunStatus("complete");
                                    lottery.setHasQueriedResult(true);
                                    lottery.setWinPrize(false);

                                    // Not-win path stores state code 8 and clears the not-finished
                                    // flag, so no unfinished lottery is reported later.
                                    LotterySupport.setLotteryState(lottery, 8);

                                    TZLog.i("LotteryActivityPresenter", "not win mLatestLotteryInfo = " + lottery);
                                    view.showNotWinAdDialog();
                                    view.gotoLotteryNotWin();

                                    LotteryConfig2.getInstance().setNotFinishLottery(false);
                                }
                            } else {
                                TZLog.i("LotteryActivityPresenter", "executeInMainThreadWithDelay check result not alive");
                            }
                        }
                    }, 2000);

                } else {
                    // Failure only shows a toast. Sync info and lottery stay unchanged.
                    view.showToast(view.getString(R.string.lotter_checkresult_failed));
                }
            }
        });
    }

    /**
     * Works out how many tickets may be bought. It either buys right away, or shows a dialog
     * offering a reduced count; that dialog's OK button then calls purchaseTickets with the
     * reduced count.
     */
    @Override
    public void doPurchase(int defaultCount) {
        TZLog.i("LotteryActivityPresenter", "doPurchase lotteryActivityListener = " + view);
        if (view == null) {
            return;
        }

        int count = defaultCount;
        TZLog.i("LotteryActivityPresenter", "doPurchase count = " + count);

        // Hard floor of 3 credits applies before any other check. Below it, nothing is bought or
        // dialogued beyond the low-balance toast.
        if (CreditUtil.getElraniaCredit() < 3) {
            view.showToast(view.getString(R.string.private_phone_buy_low_balance));
            GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_credits_not_enough", "", 0);
            return;
        }

        // Coupon object is only used in the log lines below. The next line writes the current
        // lottery ID under the used-coupon key before any check decides the outcome.
        DTLotteryQueryStatusResponse.LotteryCoupon lotteryCoupon = (DTLotteryQueryStatusResponse.LotteryCoupon) SPUtils.getObject("sp_file_name_lottery_coupon", "sp_key_lottery_coupon", DTApplication.getInstance().getApplicationContext());
        SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_file_name_lottery_coupon", "sp_key_has_used_coupon_lottery_id", "" + lotteryListResponse.getCurrentLotteryID());

        boolean isPurchaseMaxCount = false;
        boolean isPurchaseMaxPercent = false;

        // Branch taken when the user already holds tickets in the current round, because the
        // stored latest lottery has the current round's ID.
        if (null != latestLottery && latestLottery.getLotteryId() == lotteryListResponse.getCurrentLotteryID()) {
            TZLog.i("LotteryActivityPresenter", "!null!= lotteryCoupon && lotteryCoupon.getCouponExpireTime()>=System.currentTimeMillis()=" + (lotteryCoupon != null && lotteryCoupon.getCouponExpireTime() >= System.currentTimeMillis()));
            TZLog.i("LotteryActivityPresenter","count=" + count);
            TZLog.i("LotteryActivityPresenter","CreditUtil.getElraniaCredit()=" + CreditUtil.getElraniaCredit());
            TZLog.i("LotteryActivityPresenter","!LotteryUtils.hasUseCouponThisPeriod()=" + !CouponHelper.hasUsedCouponThisPeriod());
            // Coupon case: enabled, unused this period, 5 to 10 tickets and at least 3 credits per
            // ticket. It only logs and skips every limit below, so purchaseTickets(count) runs
            // directly.
            if (CouponHelper.isCouponEnabled() && !CouponHelper.hasUsedCouponThisPeriod() && 5 <=count && count<=10 && CreditUtil.getElraniaCredit()>=count*3){
                TZLog.i("LotteryActivityPresenter","can use coupon");
            }else {
                // Round already at its ticket limit. Example: limit 10 and 10 held gives a toast
                // and stops.
                if (latestLottery.getTotalCount() >= settings.oneLotteryLimit) {
                    TZLog.i("LotteryActivityPresenter", "doPurchase oneLotteryLimit");
                    view.showToast(view.getString(R.string.lottery_you_can_purchase_most_each_round, "" + settings.oneLotteryLimit));
                    GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_count_limit", "", 0);
                    return;
                }

                // Stops when the tickets already held cost at least the balance, or when one more
                // ticket would cost more than the balance minus one price. Example with price 3
                // and 30 credits: 9 held gives 30 > 27, so it stops; 8 held gives 27 > 27, which
                // is false, so it goes on.
                if (latestLottery.getTotalCount() * settings.lotteryTicketPriceCredits >= CreditUtil.getElraniaCredit() || (latestLottery.getTotalCount() + 1) * settings.lotteryTicketPriceCredits > CreditUtil.getElraniaCredit() - settings.lotteryTicketPriceCredits) {
                    TZLog.i("LotteryActivityPresenter", "doPurchase oneLotteryCostRate");
                    view.showToast(view.getString(R.string.lottery_credits_cannot_exceed_account_balance, "" + (int) (settings.oneLotteryCostRate * 100)));
                    GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_percent_limit", "", 0);
                    return;
                }

                // Trims count to the room left in the round and marks the purchase as capped.
                // Example: limit 10, 4 held, 10 requested gives count 6.
                if (latestLottery.getTotalCount() + count > settings.oneLotteryLimit) {
                    TZLog.i("LotteryActivityPresenter", "doPurchase count oneLotteryLimit");
                    isPurchaseMaxCount = true;
                    if (latestLottery.getTotalCount() <= settings.oneLotteryLimit) {
                        count = settings.oneLotteryLimit - latestLottery.getTotalCount();
                    }
                }

                // Compares the total spend on this round with the cost rate applied to the balance
                // plus credits already spent here. Example: 30 credits, 4 held, price 3, rate 0.5,
                // count 6: 30 > 21, so count becomes floor(21/3) - 4 = 3.
                if ((latestLottery.getTotalCount() + count) * settings.lotteryTicketPriceCredits > (CreditUtil.getElraniaCredit() + latestLottery.getTotalCount() * settings.lotteryTicketPriceCredits) * settings.oneLotteryCostRate) {
                    TZLog.i("LotteryActivityPresenter", "doPurchase count oneLotteryCostRate");
                    isPurchaseMaxPercent = true;
                    count = (int) ((CreditUtil.getElraniaCredit() + latestLottery.getTotalCount() * settings.lotteryTicketPriceCredits) * settings.oneLotteryCostRate / settings.lotteryTicketPriceCredits) - latestLottery.getTotalCount();
                }

                // When both caps hit, only the credits dialog is shown. Its count, from the rate
                // step, overwrote the limit-trimmed one.
                if (isPurchaseMaxPercent) {
                    showMostCreditsDialog(count);
                    GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_count_limit_can_buy", "", 0);
                } else if (isPurchaseMaxCount) {
                    showMostTicketsDialog(count);
                    GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_percent_limit_can_buy", "", 0);
                }
                TZLog.i("LotteryActivityPresenter", "doPurchase isPurchaseMaxCount = " + isPurchaseMaxCount + " ; isPurchaseMaxPercent = " + isPurchaseMaxPercent);
            }
        } else {
            // Branch taken when the user holds no tickets in the current round, or no latest
            // lottery is known.
            TZLog.i("LotteryActivityPresenter", "!null!= lotteryCoupon && lotteryCoupon.getCouponExpireTime()>=System.currentTimeMillis()=" + (lotteryCoupon != null && lotteryCoupon.getCouponExpireTime() >= System.currentTimeMillis()));
            TZLog.i("LotteryActivityPresenter","count=" + count);
            TZLog.i("LotteryActivityPresenter","CreditUtil.getElraniaCredit()=" + CreditUtil.getElraniaCredit());
            if (CouponHelper.isCouponEnabled() && !CouponHelper.hasUsedCouponThisPeriod() && 5 <=count && count<=10 && CreditUtil.getElraniaCredit()>=count*3){
                TZLog.i("LotteryActivityPresenter","can use coupon");
            }else {
                // With 3 to 5 credits a single ticket is the most offered. Both flags stay false
                // here, so after the dialog is shown execution still reaches purchaseTickets with
                // count 1 below.
                if (CreditUtil.getElraniaCredit() >= 3 && CreditUtil.getElraniaCredit() < 6) {
                    if (count > 1) {
                        TZLog.i("LotteryActivityPresenter","is 3-6, buy one ticket");
                        showMostCreditsDialog(1);
                        GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_percent_limit_can_buy", "", 0);
                        count = 1;
                    }
                } else {
                    // Over the round limit, the count is cut to the limit and the tickets dialog
                    // offers that many.
                    if (count > settings.oneLotteryLimit) {
                        TZLog.i("LotteryActivityPresenter","count > oneLotteryLimit");
                        count = settings.oneLotteryLimit;
                        isPurchaseMaxCount = true;
                        showMostTicketsDialog(count);
                        GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_count_limit_can_buy", "", 0);
                    } else if (count * settings.lotteryTicketPriceCredits > CreditUtil.getElraniaCredit() * settings.oneLotteryCostRate && CreditUtil.getElraniaCredit() >= 6) {
                        TZLog.i("LotteryActivityPresenter","percent > mLotterySetting.oneLotteryCostRate");
                        isPurchaseMaxPercent = true;
                        count = (int) (CreditUtil.getElraniaCredit() * settings.oneLotteryCostRate / settings.lotteryTicketPriceCredits);
                        showMostCreditsDialog(count);
                        GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_percent_limit_can_buy", "", 0);
                    }
                }
            }
        }

        // Any capped case stops here. The purchase then happens only if the user taps OK in the
        // dialog shown above.
        if (isPurchaseMaxCount || isPurchaseMaxPercent) {
            TZLog.i("LotteryActivityPresenter", "isPurchaseMaxCount = " + isPurchaseMaxCount + " ; isPurchaseMaxPercent = " + isPurchaseMaxPercent);
            return;
        }

        TZLog.i("LotteryActivityPresenter","count=" + count);
        purchaseTickets(count);
    }

    /**
     * Builds the credits-cap warning from the cost rate as a whole percent, the count and its
     * total price. Example: rate 0.5, count 3, price 3 gives "50", "3" and "9".
     */
    private void showMostCreditsDialog(final int minBuyCount) {
        int tipId = R.string.lottery_most_credits_purchase;
        // Count 1 picks the singular string resource, and any other count the plural one.
        if (minBuyCount == 1) {
            tipId = R.string.lottery_most_credit_purchase;
        }

        if(null != view) {
            showConfirmDialog(view.getString(tipId, "" + (int)(settings.oneLotteryCostRate * 100), "" + minBuyCount, "" +settings.lotteryTicketPriceCredits * minBuyCount), minBuyCount);
        }
    }

    /**
     * One-button warning dialog. Its OK is the only way a capped purchase goes ahead, with the
     * count fixed when the dialog was built.
     */
    private void showConfirmDialog(String tipText, final int count) {
        if(null != view) {
            CustomDialog.createOneButtonDialog(
                    view.getActivity(),
                    view.getString(R.string.warning),
                    tipText,
                    null,
                    view.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed before buying, so purchaseTickets can show
                            // its own waiting dialog.
                            purchaseTickets(count);
                        }
                    }
            );
        }
    }

    /**
     * Same as showMostCreditsDialog, but the first argument is the round ticket limit instead of a
     * percent.
     */
    private void showMostTicketsDialog(final int minBuyCount) {
        int tipId = R.string.lottery_most_tickets_purchase;
        if (minBuyCount == 1) {
            tipId = R.string.lottery_most_ticket_purchase;
        }

        if(view != null) {
            showConfirmDialog(view.getString(tipId, "" + settings.oneLotteryLimit, "" + minBuyCount, "" +settings.lotteryTicketPriceCredits * minBuyCount), minBuyCount);
        }
    }

    /**
     * Sends the purchase for the given count. On success it stores the new round state, shows a
     * purchasing ad dialog, and starts the purchase-result screen.
     */
    private void purchaseTickets(final int currentPurchaseCount) {
        if (null == view || !alive)  {
            return;
        }

        // Network check shows its own dialog when the network is not ready, so this just returns.
        if (!LotteryManager.getInstance().isNetworkReadyWithDialog()) {
            return;
        }

        GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_purchase_with_count", "" + currentPurchaseCount, 0);

        TZLog.i("LotteryActivityPresenter", "doPurchase currentPurchaseCount = " + currentPurchaseCount);

        view.showWaitingDialog();

        // Second argument is passed as 0. The callback may arrive after the activity closed, hence
        // the alive and view check inside.
        LotteryManager.getInstance().purchaseTickets2(currentPurchaseCount, 0, new LotteryManager.PurchaseTicketsListener() {
            @Override
            public void onPurchaseTicketsResult(final DTLotteryPurchaseTicketsResponse response) {
                // Response is read before any null check, so this path relies on the listener
                // always passing a response.
                TZLog.i("LotteryActivityPresenter", "DTLotteryPurchaseTicketsResponse result = " + response.getResult());
                if (alive && view != null) {
                    view.dismissWaitingDialog();
                    if (response.getResult() == 1) {

                        // Saves the purchased round's ID, draw time and ticket total, and resets
                        // the queried and alert flags so the coming draw is checked and alerted
                        // anew.
                        LotterySyncInfo lotterySyncInfo = LotteryConfig2.getInstance().getLotterySyncInfo();
                        if(lotterySyncInfo == null) {
                            lotterySyncInfo = new LotterySyncInfo();
                        }
                        lotterySyncInfo.setLotteryId(response.getLotteryID());
                        lotterySyncInfo.setDrawTime(response.getRunTime());
                        lotterySyncInfo.setLotteryTotalCount(response.getTotalCount());
                        lotterySyncInfo.setHasQueriedResult(false);
                        lotterySyncInfo.setHasShowDrawLottery12HoursAlert(false);
                        LotteryConfig2.getInstance().setLotterySyncInfo(lotterySyncInfo);
                        LotteryConfig2.getInstance().saveToPreferences();
                        // Purchase time and not-finished flag are saved in a second preferences
                        // write after the sync info.
                        LotteryConfig2.getInstance().setLatestPurchaseTime(System.currentTimeMillis());
                        LotteryConfig2.getInstance().setNotFinishLottery(true);
                        LotteryConfig2.getInstance().saveToPreferences();

                        // First purchase in a session may have no latest lottery yet, so one is
                        // created to hold the server's ID, count and run time.
                        if (null == latestLottery) {
                            latestLottery = new Lottery();
                        }

                        latestLottery.setLotteryId(response.getLotteryID());
                        latestLottery.setTotalCount(response.getTotalCount());
                        latestLottery.setRunTime(response.getRunTime());
                        // State code 2 is stored for a freshly bought lottery.
                        LotterySupport.setLotteryState(latestLottery, 2);

                        view.showLoadingAdDialog(view.getString(R.string.lottery_purchasing_tickets), 22, new ConnectionCallback() {
                            // Tapping the ad passes false, so showPurchaseResult skips the app
                            // wall. Closing the dialog passes true.
                            @Override
                            public void onStatus(int code) {
                                TZLog.i("LotteryActivityPresenter", "clickAdDismiss");
                                showPurchaseResult(false);
                                GaTracker.getInstance().sendRoutedEvent("lottery", response.getLotteryID() + "_purchase_click_ad_dismiss", null, 0);
                            }

                            @Override
                            public void close() {
                                TZLog.i("LotteryActivityPresenter", "close");
                                showPurchaseResult(true);
                                GaTracker.getInstance().sendRoutedEvent("lottery", response.getLotteryID() + "_purchase_loading_close", null, 0);
                            }

                            // After the ad load times out, the same dialog slot 22 is refilled
                            // with a text summary. That text has its own callbacks and a 3000 ms
                            // timeout.
                            @Override
                            public void timeout() {
                                TZLog.i("LotteryActivityPresenter", "timeout");
                                if (alive && view != null) {
                                    TZLog.i("LotteryActivityPresenter", "show usual buy dialog");
                                    // Bonus ticket count defaults to 1 when nothing is stored.
                                    int bonusTicketCount = (int) SPUtils.get(DTApplication.getInstance().getApplicationContext(), "sp_file_name_lottery_coupon", "sp_key_get_bonus_ticket_count", 1);
                                    String content = null;
                                    // Coupon text is used only when the server's coupon flag is
                                    // the exact string "true". The total cost in both texts is
                                    // count times price, for example 3 tickets at 3 credits shows
                                    // 9.
                                    if("true".equals(response.getCouponUseFlag())){
                                        content = DTApplication.getInstance().getString(R.string.purchase_lottery_with_coupon_success_tip,
                                                "" + currentPurchaseCount, view.getString(R.string.lottery_small_tickets),
                                                "" + bonusTicketCount, view.getString(R.string.lottery_small_tickets),
                                                "" + currentPurchaseCount * settings.lotteryTicketPriceCredits, DTApplication.getInstance().getString(R.string.credits));
                                    }else {
                                        content = view.getString(R.string.lottery_deduct_credits, "" + currentPurchaseCount, view.getString(R.string.lottery_small_tickets), "" + currentPurchaseCount * settings.lotteryTicketPriceCredits);
                                    }
                                    view.replaceContentForAdDialog(LotteryDialogView.createDialogView(view.getActivity(),
                                                    content,
                                            "", 8, null),
                                            22,
                                            new ConnectionCallback() {
                                                @Override
                                                public void onStatus(int code) {
                                                    TZLog.i("LotteryActivityPresenter", "clickAdDismiss");
                                                    showPurchaseResult(false);
                                                    GaTracker.getInstance().sendRoutedEvent("lottery", response.getLotteryID() + "_purchase_click_ad_dismiss", null, 0);
                                                }

                                                @Override
                                                public void close() {
                                                    TZLog.i("LotteryActivityPresenter", "purchase loading close");
                                                    showPurchaseResult(true);
                                                    GaTracker.getInstance().sendRoutedEvent("lottery", response.getLotteryID() + "_purchase_loading_close", null, 0);
                                                }

                                                // This last timeout closes the dialog itself before
                                                // showing the result with the app wall allowed.
                                                @Override
                                                public void timeout() {
                                                    TZLog.i("LotteryActivityPresenter", "purchase loading time out");
                                                    if(null != view) {
                                                        view.dismissLoadingAdDialog();
                                                        showPurchaseResult(true);
                                                        GaTracker.getInstance().sendRoutedEvent("lottery", response.getLotteryID() + "_purchase_loading_time_out", null, 0);
                                                    }
                                                }
                                            }, 3000, false);
                                }
                            }
                        }, 2000);

                        // Set as soon as the server confirms, independent of how the ad dialog
                        // later ends.
                        SharedPreferencesUtilForInvite.setIsLotterySuccessPurchased(true);

                        Bundle bundle = new Bundle();
                        bundle.putString("lotteryJson", latestLottery.getLotteryJsonString());
                        LotteryActivityLauncher.launchLotteryPurchaseResult(view.getActivity(), bundle);
                    } else {
                        // Failed purchase closes any loading ad dialog and keeps the local lottery
                        // unchanged.
                        view.dismissLoadingAdDialog();
                        view.showToast(view.getString(R.string.lottery_purchase_failed));
                    }
                }
            }
        });
    }

    /**
     * Shows the purchase-result page, may open the app wall, and always closes the loading ad
     * dialog last.
     */
    private void showPurchaseResult(boolean timeout) {
        if(view != null) {
            view.gotoLotteryPurchaseResult();

            // the app wall is offered only when the caller allows it
            if (AppWall.getInstance().getSuperOffers().size() >= 4 && AdConfig.getInstance().isAdConfigEnabled() && timeout) {
                GaTracker.getInstance().sendRoutedEvent("lottery", "click_app_wall", "3", 0);
                view.gotoAppWallWithFlag("launch_from_affter_purchase");
            }
            // The dismiss runs after the app wall launch, so the dialog is closed whichever branch
            // ran.
            view.dismissLoadingAdDialog();
        }
    }

    /**
     * Picks how a won prize is claimed: the app-wall claim when the server asks for a download ad
     * and the app wall is usable, or the encourage claim otherwise.
     */
    @Override
    public void doReceiveLotteryPrize() {
        TZLog.i("LotteryActivityPresenter", "doReceiveLotteryPrize lotteryActivityListener = " + view);
        if (null == view) {
            return;
        }
        // Needs a non-null latest lottery, because its prize name is read at once.
        final Lottery lottery = getLatestLotteryInfo();
        String prizeName = lottery.getPrizeName();
        TZLog.i("LotteryActivityPresenter", "doReceiveLotteryPrize prizeName = " + prizeName);

        GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_claim_prize", lottery.getLotteryId() + "_" + prizeName, 0);
        TZLog.i("LotteryActivityPresenter", "doReceiveLotteryPrize getNeedDownloadAdForPrize = " + lottery.getNeedDownloadAdForPrize() + " ; offerSize =" + AppWall.getInstance().getSuperOffers().size() + " ; IsInRisk = " + AdConfig.getInstance().isAppWallInRiskRegion() + " ; AppOWEnable = " + AdConfig.getInstance().isAdConfigEnabled());
        // App wall needs all four conditions: the server flag is 1, at least 4 offers, not in the
        // risk region, and ads enabled.
        if (lottery.getNeedDownloadAdForPrize() == 1 && AppWall.getInstance().getSuperOffers().size() >= 4 && !AdConfig.getInstance().isAppWallInRiskRegion() && AdConfig.getInstance().isAdConfigEnabled()) {
            view.showAppWallClaim();
            TZLog.i("LotteryActivityPresenter", "doReceiveLotteryPrize prizeName = " + prizeName + " show appwall claim");
            GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_claim_prize_way", prizeName + "_appwall", 0);
        } else {
            view.showEncourageClaim();
            TZLog.i("LotteryActivityPresenter", "doReceiveLotteryPrize prizeName = " + prizeName + " show encourage claim");
            GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_claim_prize_way", prizeName + "_encourage", 0);

            // When the server wanted the app wall but did not get it, a 3-digit code records which
            // condition failed.
            if(lottery.getNeedDownloadAdForPrize() == 1) {
                // Digits are: offers at least 4, not in the risk region, ads enabled, with 1
                // meaning the condition holds. Example: "101" means enough offers, in the risk
                // region, ads enabled.
                String ret1 = AppWall.getInstance().getSuperOffers().size() >= 4 ? "1" : "0";
                String ret2 = ret1 + (AdConfig.getInstance().isAppWallInRiskRegion() ? "0" : "1");
                String ret3 = ret2 + (AdConfig.getInstance().isAdConfigEnabled() ? "1" : "0");
                GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_claim_prize_request_appwall_but_not", ret3, 0);
            }
        }
    }

    @Override
    public boolean isFromCheckIn() {
        return fromPosition == 3;
    }

    @Override
    public LotterySetting getLotterySettings() {
        return settings;
    }

    @Override
    public void setView(final LotteryView view) {
        this.view = view;
    }

    /**
     * Claims the free ticket named by freeLotteryId and shows a confirmation ad dialog. Every way
     * of closing that dialog calls showPurchaseResult with true.
     */
    @Override
    public void getFreeLottery() {
        // Does nothing when the screen is gone, detached, or no free ticket ID was given.
        if (alive && view != null && freeLotteryId != 0) {
            LotteryManager.getInstance().claimFreeLottery(freeLotteryId, new LotteryManager.FreeLotteryListener() {
                @Override
                public void onFreeLotteryResponse(LotterySyncInfo lotterySyncInfo) {
                    // Analytics event is sent before the reply is checked, so a null reply is
                    // counted as well.
                    GaTracker.getInstance().sendRoutedEvent("lottery", "free_receive_free_lottery_from_checkin", "", 0);
                    // A null reply ends silently. Otherwise latestLottery takes the free ticket's
                    // ID, count and draw time, without a state code being set.
                    if (lotterySyncInfo != null) {
                        if (null == latestLottery) {
                            latestLottery = new Lottery();
                        }
                        latestLottery.setLotteryId(lotterySyncInfo.getLotteryId());
                        latestLottery.setTotalCount(lotterySyncInfo.getLotteryTotalCount());
                        latestLottery.setRunTime(lotterySyncInfo.getDrawTime());
                        // Posted before the dialog, so other subscribers learn of the free ticket
                        // even if the dialog never appears.
                        EventBus.getDefault().post(new GetFreeLotterySuccessEvent());
                        // Same dialog slot 22 and 2000 ms timeout as the paid purchase flow.
                        view.showLoadingAdDialog(view.getString(R.string.get_free_lottery), 22, new ConnectionCallback() {
                            @Override
                            public void onStatus(int code) {
                                TZLog.i("LotteryActivityPresenter", "clickAdDismiss");
                                showPurchaseResult(true);
                                GaTracker.getInstance().sendRoutedEvent("lottery", "free_purchase_click_ad_dismiss", null, 0);
                            }

                            @Override
                            public void close() {
                                TZLog.i("LotteryActivityPresenter", "close");
                                showPurchaseResult(true);
                                GaTracker.getInstance().sendRoutedEvent("lottery", "free_purchase_loading_close", null, 0);
                            }

                            @Override
                            public void timeout() {
                                TZLog.i("LotteryActivityPresenter", "timeout");
                                if (alive && view != null) {
                                    // After the ad times out, the slot is refilled with the
                                    // success text, and a 3000 ms timeout then closes it.
                                    view.replaceContentForAdDialog(LotteryDialogView.createDialogView(view.getActivity(),
                                            view.getString(R.string.get_free_lottery_success),
                                            "", 8, null),
                                            22,
                                            new ConnectionCallback() {
                                                @Override
                                                public void onStatus(int code) {
                                                    TZLog.i("LotteryActivityPresenter", "clickAdDismiss");
                                                    showPurchaseResult(true);
                                                    GaTracker.getInstance().sendRoutedEvent("lottery", "free_purchase_click_ad_dismiss", null, 0);
                                                }

                                                @Override
                                                public void close() {
                                                    TZLog.i("LotteryActivityPresenter", "purchase loading close");
                                                    showPurchaseResult(true);
                                                    GaTracker.getInstance().sendRoutedEvent("lottery", "free_purchase_loading_close", null, 0);
                                                }

                                                @Override
                                                public void timeout() {
                                                    TZLog.i("LotteryActivityPresenter", "purchase loading time out");
                                                    if(null != view) {
                                                        view.dismissLoadingAdDialog();
                                                        showPurchaseResult(true);
                                                        GaTracker.getInstance().sendRoutedEvent("lottery", "free_purchase_loading_time_out", null, 0);
                                                    }
                                                }
                                            }, 3000, false);
                                }
                            }
                        }, 2000);

                    }
                }
            });
        }
    }

    @Override
    public DTLotteryGetLotteryListResponse getGetLotteryListResponse() {
        return lotteryListResponse;
    }

    /**
     * Only drops the view. alive is changed separately through setAlive.
     */
    @Override
    public void clearView() {
        this.view = null;
    }

    @Override
    public void setAlive(boolean isAlive) {
        this.alive = isAlive;
    }

    /**
     * Each loader is set up and then prefetched only when AdConfig supports its provider ID. init
     * is called before prefetchAd in both cases.
     */
    @Override
    public void preloadAds() {
        if (AdConfig.getInstance().isAppWallProviderSupported(39)) {
            FacebookNativeDownloadAdLoader.getInstance().setLoadMode(1).init(DTApplication.getInstance());
            FacebookNativeDownloadAdLoader.getInstance().setLoadMode(1).prefetchAd();
        }
        if (AdConfig.getInstance().isAppWallProviderSupported(34)) {
            AdmobNativeDownloadAdLoader.getInstance().init(DTApplication.getInstance());
            AdmobNativeDownloadAdLoader.getInstance().prefetchAd();
        }
    }

    /**
     * Fills the presenter from the intent's "data" bundle, then loads settings, then lets saved
     * instance state override both. Must run before doPurchase or doCheckResult.
     */
    @Override
    public void initDataFromIntentAndBundle(Intent intent, Bundle savedInstanceState) {
        // Logs or fails on a null intent through Preconditions. The null check below still guards
        // the reads.
        Preconditions.checkNotNull("intent should not be null", intent);
        TZLog.i("LotteryActivityPresenter", "initDataFromIntentAndBundle isPrize4InRatio = " + isPrize4InRatio);
        if(null != intent) {
            // A missing "data" bundle leaves every intent-derived field at its default.
            Bundle bundle = intent.getBundleExtra("data");
            if(null != bundle) {
                fromPosition = bundle.getInt("isFromPosition");
                // Position 3 starts the login wait and data load right away from here.
                if(fromPosition == 3) {
                    listenForLogin();
                } else if(fromPosition  == 4) {
                    secretaryWinLotteryId = bundle.getLong("secretary_win_physical_lottery_id");
                }
                // Credits-back entry restores the round and latest lottery from LotteryConfig2
                // instead of the bundle, and always clears the free-ticket flag.
                final boolean fromGetCreditsBack = bundle.getBoolean("isFromGetCreditsBack");
                if(fromGetCreditsBack) {
                    lotteryListResponse = LotteryConfig2.getInstance().getLotteryListResponse();
                    latestLottery = LotteryConfig2.getInstance().getLatestLottery();
                    fromFreeTickets = false;
                    TZLog.i("LotteryActivityPresenter", "initDataFromIntentAndBundle is fromGetCreditsBack");
                } else {
                    // Latest lottery is taken from the response only when one was passed.
                    // Otherwise it keeps its earlier value.
                    lotteryListResponse = (DTLotteryGetLotteryListResponse)bundle.getSerializable("LotteryListResponse");
                    if(lotteryListResponse != null) {
                        latestLottery = lotteryListResponse.getLatestLottery();
                    }
                    fromFreeTickets = bundle.getBoolean("isFromFreeTickets");
                    TZLog.i("LotteryActivityPresenter", "initDataFromIntentAndBundle is not fromGetCreditsBack");

                    // Read only on the non-credits-back path. When the key is absent the result is
                    // 0, which disables getFreeLottery.
                    freeLotteryId = bundle.getLong("free_lottery_id");
                }
            }
        }

        // Settings are read after the bundle, so AppConfig is consulted on every call, whichever
        // entry path was taken.
        settings = AppConfig.getInstance().getLotterySetting();

        // Saved state wins over intent data. Restored values are also pushed back into
        // LotteryConfig2 so other readers see them.
        if(null != savedInstanceState) {
            final Lottery lotteryInfo = (Lottery) savedInstanceState.getSerializable("latestLotteryInfo");
            final DTLotteryGetLotteryListResponse getLotteryListResponse = (DTLotteryGetLotteryListResponse) savedInstanceState.getSerializable("getLotteryListResponse");
            if (lotteryInfo != null) {
                latestLottery = lotteryInfo;
                LotteryConfig2.getInstance().setLatestLottery(lotteryInfo);
            }

            if (getLotteryListResponse != null) {
                lotteryListResponse = getLotteryListResponse;
                LotteryConfig2.getInstance().setLotteryListResponse(getLotteryListResponse);
            }
            TZLog.i("LotteryActivityPresenter", "initDataFromIntentAndBundle data recover");
        }

        // Runs last, so it uses the restored response when one exists. It passes the response's
        // getCorrectingTimeGMT value to setCurrentLotteryId.
        if(lotteryListResponse != null) {
            LotteryConfig2.getInstance().setCurrentLotteryId(lotteryListResponse.getCorrectingTimeGMT());
        }
    }

    /**
     * Loads lottery data after login. If the network is already ready it loads at once; otherwise
     * it waits for a login broadcast. In both cases a timeout timer reports failure if nothing
     * arrives in time.
     */
    @Override
    public void listenForLogin() {
        TZLog.i("LotteryActivityPresenter", "listenForLogin");
        // Not ready: a broadcast receiver is registered for login success, disconnect and login
        // failure.
        if(!LotteryManager.getInstance().isNetworkReady()) {
            // Created only when none exists. It is built inside an instance method, so it calls
            // back into the presenter that created it, even when a later presenter registers it.
            if (loginReceiver == null) {
                loginReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Unregisters itself on the first broadcast of any of the three actions,
                        // so a single event ends the wait.
                        if (loginReceiver != null) {
                            DTApplication.getInstance().unregisterReceiver(loginReceiver);
                            loginReceiver = null;
                        }

                        String action = intent.getAction();
                        // Only login success loads data. Disconnect or login failure shows the
                        // load-failed view and stops the timeout.
                        if (BroadcastAction.APP_LOGIN_SUCCESS.equals(action)) {
                            GaTracker.getInstance().sendRoutedEvent("lottery", "overal_lottery_open_login_success", "0", 0);
                            TZLog.i("LotteryActivityPresenter", "listenForLogin success");
                            requestLotteryData();
                        } else {
                            GaTracker.getInstance().sendRoutedEvent("lottery", "overal_lottery_open_login_failed", "0", 0);
                            TZLog.i("LotteryActivityPresenter", "listenForLogin failed");
                            if(null != view) {
                                view.showLotteryDataLoadFailed();
                            }
                            if(null != timer) {
                                timer.cancel();
                            }
                        }
                    }
                };
            }

            // Registered with the application context, so it outlives the activity until onReceive
            // or the timeout removes it.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BroadcastAction.APP_LOGIN_SUCCESS);
            intentFilter.addAction(BroadcastAction.APP_DISCONNECTED);
            intentFilter.addAction(BroadcastAction.APP_LOGIN_FAILED);

            DTApplication.getInstance().registerReceiver(loginReceiver, intentFilter);
        } else {
            TZLog.i("LotteryActivityPresenter", "listenForLogin already success");
            requestLotteryData();
        }

        // A timer left from an earlier call is reused. startTimer is called on every
        // listenForLogin call.
        if(null == timer) {
            timer = new LotteryTimeoutTimer();
        }
        // On timeout the field is cleared, the shared receiver is removed, and the view shows load
        // failure.
        timer.startTimer(new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                TZLog.i("LotteryActivityPresenter", "listenForLogin onTimer");
                LotteryActivityPresenter.this.timer = null;
                GaTracker.getInstance().sendRoutedEvent("lottery", "overal_lottery_open_time_out", "0", 0);
                if(null != loginReceiver) {
                    DTApplication.getInstance().unregisterReceiver(loginReceiver);
                    loginReceiver = null;
                }
                if(null != view) {
                    view.showLotteryDataLoadFailed();
                }
            }
        });
    }

    /**
     * Fetches the round list. On success it stores the response and its latest lottery and runs
     * doAction; on failure it shows the load-failed view.
     */
    public void requestLotteryData() {
        TZLog.i("LotteryActivityPresenter", "requestLotteryData");
        LotteryManager.getInstance().getLotteryList2(new LotteryManager.LotteryListListener() {
            @Override
            public void onLotteryListResult(DTLotteryGetLotteryListResponse response) {
                // Cancels the login timeout as soon as any reply arrives, success or not. The
                // field itself is not set to null here.
                if(timer != null) {
                    timer.cancel();
                }
                // Result 1 means success. The response is dereferenced without a null check.
                if (response.getResult() == 1) {
                    GaTracker.getInstance().sendRoutedEvent("lottery", "overal_lottery_open_load_lottery_success", "0", 0);
                    TZLog.i("LotteryActivityPresenter", "requestLotteryData getlottery response success");
                    lotteryListResponse = response;
                    latestLottery = response.getLatestLottery();
                    // doAction runs without an alive check, and it handles a null view itself.
                    doAction();
                } else {
                    GaTracker.getInstance().sendRoutedEvent("lottery", "overal_lottery_open_load_lottery_failed", "0", 0);
                    TZLog.i("LotteryActivityPresenter", "requestLotteryData getlottery response failed");
                    if(null != view) {
                        view.showLotteryDataLoadFailed();
                    }
                }
            }
        });
    }

    @Override
    public long getFreeLotteryId() {
        return freeLotteryId;
    }

    @Override
    public boolean isFromFreeTickets() {
        return fromFreeTickets;
    }

    /**
     * Claims the latest lottery's prize. When the argument is 1 the claim is a pre-receive step
     * and only its reply code is logged; any other value runs the full claim with dialog and
     * screen changes.
     */
    @Override
    public void receivePrize(final int preReceivePrize) {

        TZLog.i("LotteryActivityPresenter", "receivePrize " + preReceivePrize);

        final Lottery lotteryInfo = getLatestLotteryInfo();

        // Without a latest lottery there is nothing to claim, and no request is sent.
        if (null == lotteryInfo) {
            return;
        }
        LotteryManager.getInstance().receiveLotteryPrize2(lotteryInfo.getLotteryId(), preReceivePrize, 0, new LotteryManager.ReceivePrizeListener() {
            @Override
            public void onReceivePrizeResult(final DTLotteryReceivePrizeResponse response) {
                if (alive && null != view) {
                    // Pre-receive reply sends only an analytics event of lottery ID and error
                    // code. Loading and dialogs are left as they are.
                    if (preReceivePrize == 1) {
                        TZLog.i("LotteryActivityPresenter", "onReceiveLotteryPrizeResponse pre receive prize");
                        GaTracker.getInstance().sendRoutedEvent("lottery", "do_pre_receive_prize_response", response.getLotteryID() + "_" + response.getErrCode(), 0);
                    } else {
                        // Full-claim reply closes the launcher's loading screen before looking at
                        // the result.
                        LotteryActivityLauncher.dismissLoading(view.getActivity());
                        TZLog.i("LotteryActivityPresenter", "receiveLotteryPrize result = " + response.getResult());
                        // On success the lottery is updated from the reply, which decides between
                        // the claimed and expired paths below.
                        if (response.getResult() == 1) {
                            lotteryInfo.setExpired(response.isExpired());
                            lotteryInfo.setPrizeCredits(response.getPrizeCredits());
                            lotteryInfo.setPrizeName(response.getPrizeName());
                            lotteryInfo.setLotteryId(response.getLotteryID());
                            lotteryInfo.setWinPrize(response.isWinPrize());
                            GaTracker.getInstance().sendRoutedEvent("lottery", "do_receive_prize_response", response.getLotteryID() + "_" + response.getPrizeName(), 0);
                            // An unexpired prize clears the not-finished flag and replaces slot
                            // 25's content with the claimed message.
                            if (!lotteryInfo.isExpired()) {
                                TZLog.i("LotteryActivityPresenter", "onReceiveLotteryPrizeResponse receive success");
                                LotteryConfig2.getInstance().setNotFinishLottery(false);
                                view.replaceContentForAdDialog(LotteryDialogView.createDialogView(view.getActivity(),
                                        view.getString(R.string.lottery_your_prize_claimed_successfully, "" + response.getPrizeCredits(), view.getString(R.string.credit)),
                                        view.getString(R.string.lottery_share_pleasure),
                                        4, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                view.dismissLoadingAdDialog();
                                            }
                                        })
                                        , 25, null, 0, true);

                                // "prize_8" skips the share page and the state change. Every other
                                // prize goes to sharing with state code 9.
                                if ("prize_8".equals(lotteryInfo.getPrizeName())) {
                                    TZLog.d("LotteryActivityPresenter", "LotteryOpt, receivePrize is win physical and finish");
                                } else {
                                    view.gotoLotteryShare();
                                    LotterySupport.setLotteryState(lotteryInfo, 9);
                                }
                            } else {
                                // Expired prize closes the dialog, shows the expired page, and
                                // stores state code 6.
                                TZLog.i("LotteryActivityPresenter", "onReceiveLotteryPrizeResponse lottery is expired");
                                view.dismissLoadingAdDialog();
                                view.gotoLotteryExpired();
                                LotterySupport.setLotteryState(lotteryInfo, 6);

                            }
                        } else {
                            TZLog.i("LotteryActivityPresenter", "onReceiveLotteryPrizeResponse claim fialed errormsg = " + response.getReason());
                            view.dismissLoadingAdDialog();
                            view.showToast(view.getString(R.string.server_busy_try_later));
                            GaTracker.getInstance().sendRoutedEvent("lottery", "do_receive_prize_response", response.getErrCode() + "", 0);
                        }
                    }
                } else {
                    TZLog.i("LotteryActivityPresenter", "onReceiveLotteryPrizeResponse activity is not alive");
                }
            }

        });
    }
}
