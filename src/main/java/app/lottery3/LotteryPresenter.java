package app.lottery3;

import android.content.Intent;
import android.os.Bundle;

import app.lottery2.LotterySetting;
import lottery.ui.LotteryView;
import me.core.app.im.datatype.DTLotteryGetLotteryListResponse;
import me.core.app.im.lottery.models.Lottery;

/** What the lottery screen asks of its presenter. */
public interface LotteryPresenter {
    void setView(LotteryView view);

    void clearView();

    void initDataFromIntentAndBundle(Intent intent, Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void setAlive(boolean alive);

    boolean isAlive();

    void preloadAds();

    void listenForLogin();

    void requestLotteryData();

    void doAction();

    void doCheckResult();

    void doPurchase(int defaultCount);

    void doReceiveLotteryPrize();

    void receivePrize(int preReceivePrize);

    void getFreeLottery();

    Lottery getLatestLotteryInfo();

    DTLotteryGetLotteryListResponse getGetLotteryListResponse();

    LotterySetting getLotterySettings();

    long getSecretaryWinLotteryId();

    long getFreeLotteryId();

    boolean isFromFreeTickets();

    boolean isFromCheckIn();
}
