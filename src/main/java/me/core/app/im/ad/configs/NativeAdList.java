package me.core.app.im.ad.configs;

import java.util.ArrayList;
import java.util.List;

import app.model.Labeled;
import me.core.app.im.mvp.test.nativeadlist.NativeAdListMockDataManager;

/**
 * Native ad type chains (ad type ids in the order tried) per ad placement, parsed from the
 * "nativeAdList" config. The labeled lists can be replaced by the QA mock lists: their getters
 * answer the mock list while the ad test mode is on, and getReal... always the configured one.
 */
public class NativeAdList {
    @Labeled(name = "check-in loading")
    protected List<Integer> checkinLoadingNativeAdList = new ArrayList<>();
    @Labeled(name = "feel lucky loading")
    protected List<Integer> feelLuckyLoadingNativeAdList = new ArrayList<>();
    @Labeled(name = "end call loading")
    protected List<Integer> endCallLoadingNativeAdList = new ArrayList<>();
    @Labeled(name = "lottery purchase loading")
    protected List<Integer> lotteryPurchaseLoadingNativeAdList = new ArrayList<>();
    @Labeled(name = "lottery check loading")
    protected List<Integer> lotteryCheckLoadingNativeAdList = new ArrayList<>();
    @Labeled(name = "lottery claim loading")
    protected List<Integer> lotteryClaimLoadingNativeAdList = new ArrayList<>();
    @Labeled(name = "check-in end")
    protected List<Integer> checkinEndShowNewNativeAdList = new ArrayList<>();
    @Labeled(name = "feel lucky end")
    protected List<Integer> feelLuckyEndShowNativeAdList = new ArrayList<>();
    @Labeled(name = "end call end")
    protected List<Integer> endCallEndShowNativeAdList = new ArrayList<>();
    @Labeled(name = "watch video end")
    protected List<Integer> watchVideoEndShowNativeAdList = new ArrayList<>();
    @Labeled(name = "lottery bottom")
    protected List<Integer> lotteryBottomNativeAdList = new ArrayList<>();
    @Labeled(name = "redeem")
    protected List<Integer> redeemNativeAdList = new ArrayList<>();
    @Labeled(name = "chat")
    protected List<Integer> chatNativeAdList = new ArrayList<>();
    @Labeled(name = "MiraVo")
    protected List<Integer> miraVoNativeAdList = new ArrayList<>();
    @Labeled(name = "after video")
    protected List<Integer> videoAfterVideoNativeAdList = new ArrayList<>();
    @Labeled(name = "after interstitial")
    protected List<Integer> videoAfterInterstitialNativeAdList = new ArrayList<>();
    @Labeled(name = "new chat 3")
    protected List<Integer> newChat3NativeAdList = new ArrayList<>();
    protected List<Integer> activityCenterNativeAdList = new ArrayList<>();
    protected List<Integer> gameActivityNativeAdList = new ArrayList<>();
    protected List<Integer> gameWebNativeAdList = new ArrayList<>();
    protected List<Integer> luckyBoxOneNativeAdList = new ArrayList<>();

    private static boolean isMock() {
        return NativeAdListMockDataManager.getInstance().isTestMode();
    }

    public List<Integer> getCheckinLoadingNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getCheckinLoadingNativeAdList() : checkinLoadingNativeAdList;
    }

    public List<Integer> getRealCheckinLoadingNativeAdList() { return checkinLoadingNativeAdList; }

    public List<Integer> getFeelLuckyLoadingNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getFeelLuckyLoadingNativeAdList() : feelLuckyLoadingNativeAdList;
    }

    public List<Integer> getRealFeelLuckyLoadingNativeAdList() { return feelLuckyLoadingNativeAdList; }

    public List<Integer> getEndCallLoadingNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getEndCallLoadingNativeAdList() : endCallLoadingNativeAdList;
    }

    public List<Integer> getRealEndCallLoadingNativeAdList() { return endCallLoadingNativeAdList; }

    public List<Integer> getLotteryPurchaseLoadingNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getLotteryPurchaseLoadingNativeAdList() : lotteryPurchaseLoadingNativeAdList;
    }

    public List<Integer> getRealLotteryPurchaseLoadingNativeAdList() { return lotteryPurchaseLoadingNativeAdList; }

    public List<Integer> getLotteryCheckLoadingNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getLotteryCheckLoadingNativeAdList() : lotteryCheckLoadingNativeAdList;
    }

    public List<Integer> getRealLotteryCheckLoadingNativeAdList() { return lotteryCheckLoadingNativeAdList; }

    public List<Integer> getLotteryClaimLoadingNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getLotteryClaimLoadingNativeAdList() : lotteryClaimLoadingNativeAdList;
    }

    public List<Integer> getRealLotteryClaimLoadingNativeAdList() { return lotteryClaimLoadingNativeAdList; }

    public List<Integer> getCheckinEndShowNewNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getCheckinEndShowNewNativeAdList() : checkinEndShowNewNativeAdList;
    }

    public List<Integer> getRealCheckinEndShowNewNativeAdList() { return checkinEndShowNewNativeAdList; }

    public List<Integer> getFeelLuckyEndShowNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getFeelLuckyEndShowNativeAdList() : feelLuckyEndShowNativeAdList;
    }

    public List<Integer> getRealFeelLuckyEndShowNativeAdList() { return feelLuckyEndShowNativeAdList; }

    public List<Integer> getEndCallEndShowNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getEndCallEndShowNativeAdList() : endCallEndShowNativeAdList;
    }

    public List<Integer> getRealEndCallEndShowNativeAdList() { return endCallEndShowNativeAdList; }

    public List<Integer> getWatchVideoEndShowNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getWatchVideoEndShowNativeAdList() : watchVideoEndShowNativeAdList;
    }

    public List<Integer> getRealWatchVideoEndShowNativeAdList() { return watchVideoEndShowNativeAdList; }

    public List<Integer> getLotteryBottomNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getLotteryBottomNativeAdList() : lotteryBottomNativeAdList;
    }

    public List<Integer> getRealLotteryBottomNativeAdList() { return lotteryBottomNativeAdList; }

    public List<Integer> getRedeemNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getRedeemNativeAdList() : redeemNativeAdList;
    }

    public List<Integer> getRealRedeemNativeAdList() { return redeemNativeAdList; }

    public List<Integer> getChatNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getChatNativeAdList() : chatNativeAdList;
    }

    public List<Integer> getRealChatNativeAdList() { return chatNativeAdList; }

    public List<Integer> getMiraVoNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getMiraVoNativeAdList() : miraVoNativeAdList;
    }

    public List<Integer> getRealMiraVoNativeAdList() { return miraVoNativeAdList; }

    public List<Integer> getVideoAfterVideoNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getVideoAfterVideoNativeAdList() : videoAfterVideoNativeAdList;
    }

    public List<Integer> getRealVideoAfterVideoNativeAdList() { return videoAfterVideoNativeAdList; }

    public List<Integer> getVideoAfterInterstitialNativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getVideoAfterInterstitialNativeAdList() : videoAfterInterstitialNativeAdList;
    }

    public List<Integer> getRealVideoAfterInterstitialNativeAdList() { return videoAfterInterstitialNativeAdList; }

    public List<Integer> getNewChat3NativeAdList() {
        return isMock() ? NativeAdListMockDataManager.getInstance().getNewChat3NativeAdList() : newChat3NativeAdList;
    }

    public List<Integer> getRealNewChat3NativeAdList() { return newChat3NativeAdList; }

    public List<Integer> getActivityCenterNativeAdList() { return activityCenterNativeAdList; }

    public List<Integer> getGameActivityNativeAdList() { return gameActivityNativeAdList; }

    public List<Integer> getGameWebNativeAdList() { return gameWebNativeAdList; }

    public List<Integer> getLuckyBoxOneNativeAdList() { return luckyBoxOneNativeAdList; }
}
