/*
 * Declares what a lottery screen must offer its controller. This covers waiting, toast and
 * ad-loading dialogs, and navigation to each lottery state page: wait, not checked, win, not win,
 * expired, purchase and share. It also covers video, interstitial and app-wall claim flows, plus
 * accessors for the hosting Activity, the latest Lottery and the last lottery list response. The
 * getString pair mirrors Android resource lookup, with format arguments in the second form.
 */
package lottery.ui;

import android.app.Activity;
import android.view.View;

import app.callback3.ConnectionCallback;
import me.core.app.im.datatype.DTLotteryGetLotteryListResponse;
import me.core.app.im.lottery.models.Lottery;
import me.core.app.im.lottery.views.fragments.LotteryFragment;

public interface LotteryView {

    void showWaitingDialog();
    void dismissWaitingDialog();
    void showLongToast(int resId);
    void showToast(String toast);
    void gotoLotteryTask();
    void testVideoClaim();
    void testInterstitialClaim();
    void showPurchaseLoading();
    void gotoAppWallWithFlag(String testEventTag);
    void doReceiveLotteryPrize();
    void doPurchase(int i);
    void gotoLotteryWait();
    void gotoLotteryNotCheck();
    void doCheckResult();
    void gotoLotteryWin(Lottery lottery);
    void gotoLotteryNotWin();
    void gotoLotteryExpired();
    void showLotteryDataLoadFailed();
    void gotoLotteryPurchase();
    void gotoLotteryPurchaseResult();
    void gotoLotteryShare();
    Activity getActivity();
    void routeToAccuratePage();
    void showNotWinAdDialog();

    Lottery getLatestLottery();

    void showEncourageClaim();
    void getFreeLottery();

    boolean canShowGetFreeLotteryView();

    void onFragmentResume(LotteryFragment lotteryFragment);

    DTLotteryGetLotteryListResponse getGetLotteryListResponse();

    void showAppWallClaim();

    void showVideoForClaim();

    String getString(int id);

    String getString(int id, Object... formatArgs);

    /**
     * The longer overload also takes a ConnectionCallback and a timeout for showing the loading
     * dialog.
     */
    void showLoadingAdDialog(String tagEventName, int adType);

    void showLoadingAdDialog(String tagEventName, int adType, ConnectionCallback connectionCallback, int showLoadingTimeout);

    /**
     * The longer overload adds a ConnectionCallback, a dismiss timeout and a flag about dismissing
     * when no ad loads and shows.
     */
    void replaceContentForAdDialog(View view, int id);

    void replaceContentForAdDialog(View view, int id, ConnectionCallback connectionCallback, int dismissLoadingTimeout, boolean allowDismissDirectlyWhenAdNotLoadAndShow);

    void dismissLoadingAdDialog();
}
