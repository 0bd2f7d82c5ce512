package app.analytics3;

import app.stats.GaTracker;

/** Events of the phone number buying flow, sent through GaTracker under one category. */
public final class PhoneNumberBuyTracker {
    public static final PhoneNumberBuyTracker INSTANCE = new PhoneNumberBuyTracker();

    private void send(String action, Object label) {
        GaTracker.getInstance().sendEvent("PhoneNumberBuy", action, label == null ? null : String.valueOf(label), 0L);
    }

    public void trackShowLaunchGuide() { send("ShowLaunchGuide", null); }

    public void trackClickLaunchGuideStart() { send("ClickLaunchGuideStart", null); }

    public void trackShowInputAreaCodePage(String areaCode) { send("ShowInputAreaCodePage", areaCode); }

    public void trackPhoneNumberListInfo(String areaCode) { send("PhoneNumberListInfo", areaCode); }

    public void trackClickSelectPhoneNumber() { send("ClickSelectPhoneNumber", null); }

    public void trackClickWithAd() { send("ClickWithAd", null); }

    public void trackClickPlanOffer(int plan) { send("ClickPlanOffer", plan); }

    public void trackClickBurnUpgrade() { send("ClickBurnUpgrade", null); }

    public void trackClickPurchaseCredit(String productId) { send("ClickPurchaseCredit", productId); }

    public void trackPurchaseSuccess(String productId) { send("PurchaseSuccess", productId); }

    public void trackShowCallQuality() { send("ShowCallQuality", null); }

    public void trackClickQuality(int rating) { send("ClickQuality", rating); }

    public void trackShowRemoveAdsAlert() { send("ShowRemoveAdsAlert", null); }

    public void trackClickAlertSkip() { send("ClickAlertSkip", null); }

    public void trackClickAlertRemove(boolean remove) { send("ClickAlertRemove", remove); }

    public void trackRawEvent(String action) { send(action, null); }

    public void trackTurnOnDnd() { send("TurnOnDnd", null); }

    public void trackCompleteReview() { send("CompleteReview", null); }

    public void trackSubscribeSuccess(String productId) { send("SubscribeSuccess", productId); }

    public void trackSubscribeSuccessWithTrial(String productId, boolean freeTrial) { send("SubscribeSuccessWithTrial", productId + "," + freeTrial); }

    public void trackAdGuideSubscribeSuccess(String productId, boolean freeTrial) { send("AdGuideSubscribeSuccess", productId + "," + freeTrial); }

    public void showBurnUpgradeView() { send("ShowBurnUpgradeView", null); }

    public void trackShowBadDetail() { send("ShowBadDetail", null); }

    public void reportBadDetail(java.util.List<?> options, String otherReason) { send("ReportBadDetail", options + "," + otherReason); }

    public void trackClickSubscribe(String productId) { send("ClickSubscribe", productId); }

    public void trackPurchaseClick(String productId) { send("PurchaseClick", productId); }

    public void trackShowSelectPhoneNumberPage(int displayType) { send("ShowSelectPhoneNumberPage", displayType); }

    public void trackClickSkip() { send("ClickSkip", null); }

    public void trackShowOfferPlan() { send("ShowOfferPlan", null); }

    public void trackShowFreeNumPage() { send("ShowFreeNumPage", null); }
}
