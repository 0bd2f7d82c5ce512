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
}
