/*
 * Keeps the bought calling plans and the offered plans in one shared manager. It also decides
 * whether a conversation may offer a plan purchase, formats the SMS credit cost of a group
 * conversation, and carries a purchase through. purchaseUnlimitedTextsPlan sends a command for the
 * first offered plan through TpClient. onPurchaseResponse then adds the matching plan to
 * boughtPlans, posts a secretary message with the price, refreshes free SMS info, syncs the mode
 * change and posts a PurchaseAdvancePlanEvent. setBoughtPlans refills the same bought list object,
 * while setAvailablePlans replaces the offered list reference.
 */
package me.core.app.im.manager;

import java.util.ArrayList;
import java.util.Locale;

import stats.AnalyticsTracker;
import conversationtype.ConversationTypes;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.GroupConversation;
import app.conversation.SmsConversation;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.call.CallRateInfo;
import me.core.app.im.call.RateManager;
import me.core.app.im.datatype.DTPurchaseAdvancedPlanProductCmd;
import me.core.app.im.datatype.DTPurchaseAdvancedPlanResponse;
import me.core.app.im.event.PurchaseAdvancePlanEvent;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.ToolsForCallRate;
import me.syvovik.app.im.datatype.DTCallingPlanProduct;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.SMSGatewayItem;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import app.sms.SmsManager;

public class CallingPlanManager {

    /**
     * Bought plans, refilled by setBoughtPlans and appended to by onPurchaseResponse; it starts
     * non-null, so getFirstBoughtPlan and hasBoughtPlan test it without a null check.
     */
    public ArrayList<DTCallingPlanProduct> boughtPlans = new ArrayList<>();
    /**
     * Offered plans, null until setAvailablePlans is called; purchaseUnlimitedTextsPlan buys only
     * its first entry.
     */
    public ArrayList<DTCallingPlanProduct> availablePlans;

    public CallingPlanManager() {
    }

    /**
     * getInstance
     *
     * @return CallingPlanManager
     */
    public static CallingPlanManager getInstance() {
        // The holder's static field is created once, when InstanceHolder is first initialised, so
        // every call here returns that same object.
        return InstanceHolder.instance;
    }

    /**
     * if is current status can purchase new plan.
     */
    public boolean canPurchaseProduct(Conversation message) {
        // Only a conversation of type 3 or of an SMS chat type can pass; a null conversation or
        // any other type falls through to false.
        if (message != null && (message.getType() == 3 || ConversationTypes.isSmsChatType(message.getType()))) {
            if (!PrivatePhoneNumberManager.getInstance().hasPhoneNumbers()) {
                return false;
            }

            // The user needs at least one private number whose phone type is 1; the loop stops at
            // the first such number.
            boolean hasUSPhone = false;
            ArrayList<PrivatePhoneItemOfMine> privatePhoneItemOfMineList = PrivatePhoneNumberManager.getInstance().getPhoneList();
            for (PrivatePhoneItemOfMine item : privatePhoneItemOfMineList) {
                if (PrivatePhoneNumberManager.getInstance().getPhoneTypeOfItem(item) == 1) {
                    hasUSPhone = true;
                    break;
                }
            }

            TZLog.i("CallingPlanManager", "canPurchaseProduct hasUSPhone = " + hasUSPhone);
            // Both a type-1 number and bandwidth support for this conversation are required, so
            // owning the number alone is not enough.
            return hasUSPhone && FreeSmsManager.getInstance().isBandwidthSupported(message);

        }

        return false;
    }

    /**
     * get the first bought plan.
     */
    public DTCallingPlanProduct getFirstBoughtPlan() {
        if (boughtPlans.isEmpty()) {
            return null;
        }
        return boughtPlans.get(0);
    }

    /**
     * get bought plan by the phone number.
     */
    public DTCallingPlanProduct getBoughtPlanByPhoneNumber(String phoneNumber) {
        for (DTCallingPlanProduct product : boughtPlans) {
            // The first plan whose phoneNum equals the argument exactly is returned; null entries
            // are skipped, and the method returns null when nothing matches.
            if (product != null && product.phoneNum.equals(phoneNumber)) {
                return product;
            }
        }
        return null;
    }

    public ArrayList<DTCallingPlanProduct> getAvailablePlans() {
        return availablePlans;
    }

    /**
     * get SMS credit display.
     */
    public String getSmsCreditDisplay(GroupConversation chatMessage) {
        // Fallback used when neither the gateway nor the rate lookup finds an entry, which yields
        // the text "0.5".
        float smsCredits = 0.5f;
        // Only the first target number of the group is priced, so the list must hold at least one
        // number.
        String outGoing = (String) chatMessage.getTargetPhoneNumbers().get(0);
        String myPhone = chatMessage.getPrivatePhoneNumber();
        SMSGatewayItem smsGatewayItem = SmsManager.getInstance().getSMSGateway(outGoing, myPhone);
        // A gateway entry wins over the stored SMS rate of the number pair.
        if (smsGatewayItem != null) {
            smsCredits = ToolsForCallRate.GetCreditForFloat(smsGatewayItem.smsRate);
            // Locale.US fixes a dot as the decimal separator, and %.1f rounds to one decimal, for
            // example 2.0f to "2.0".
            return String.format(Locale.US, "%.1f", smsCredits);
        }

        // The rate lookup takes the pair as (myPhone, outGoing), the reverse of the gateway
        // lookup's argument order.
        CallRateInfo bean = RateManager.getInstance().getSmsRateOfPhoneNumber(myPhone, outGoing);
        if (bean != null) {
            smsCredits = ToolsForCallRate.GetCreditForFloat(bean.getSmsRate());
            return String.format(Locale.US, "%.1f", smsCredits);
        }

        return String.format(Locale.US, "%.1f", smsCredits);
    }


    public boolean hasBoughtPlan() {
        return !boughtPlans.isEmpty();
    }

    /**
     * set bought plans.
     */
    public void setBoughtPlans(ArrayList<DTCallingPlanProduct> plans) {
        TZLog.i("CallingPlanManager", "setBoughtPlan plans = " + plans);
        // Clears before copying, so holders of boughtPlans keep the same list object, and a null
        // argument leaves it empty.
        boughtPlans.clear();
        if (plans != null) {
            for (DTCallingPlanProduct plan : plans) {
                TZLog.i("CallingPlanManager", "plan = " + plan);
                boughtPlans.add(plan);
            }
        }
    }

    /**
     * set availablePlans plans.
     */
    public void setAvailablePlans(ArrayList<DTCallingPlanProduct> availablePlans) {
        // Stores the caller's list itself, so later changes the caller makes to that list show
        // through getAvailablePlans.
        this.availablePlans = availablePlans;
    }

    /**
     * purchase Unlimited Texts Plan.
     */
    public void purchaseUnlimitedTextsPlan() {
        TZLog.d("CallingPlanManager", "purchaseUnlimitedTextsPlan");
        // Returns without sending anything when there is no offered plan.
        if (availablePlans == null || availablePlans.isEmpty()) {
            TZLog.d("CallingPlanManager", "purchaseUnlimitedTextsPlan current plans is empty.");
            return;
        }
        DTPurchaseAdvancedPlanProductCmd cmd = new DTPurchaseAdvancedPlanProductCmd();
        // The command carries the product id and type of the first offered plan only.
        cmd.productId = availablePlans.get(0).getProductId();
        cmd.productType = availablePlans.get(0).getType();
        TpClient.getInstance().purchaseAdvancedPlanProduct(cmd);
    }

    /**
     * on Purchase Response.
     */
    public void onPurchaseResponse(DTPurchaseAdvancedPlanResponse response) {
        TZLog.d("CallingPlanManager", "onPurchaseUnlimitedTextsPlanResponse response = " + response.toString());

        // State changes only for a zero error code with a non-empty plan list; the event at the
        // end is posted in every case.
        if (response.getErrCode() == 0 && response.callingPlans != null && !response.callingPlans.isEmpty()) {
            if (response.callingPlans != null && !response.callingPlans.isEmpty()) {
                DTCallingPlanProduct planPurchased = null;
                for (DTCallingPlanProduct plan : response.callingPlans) {
                    // The purchased plan is found by id equal to purchasedPlanId. If none matches,
                    // nothing is added to boughtPlans, but the message, tracking and refresh below
                    // still run.
                    if (response.purchasedPlanId == plan.id) {
                        planPurchased = plan;
                        break;
                    }
                }

                if (planPurchased != null) {
                    if (response.purchasedProduct != null) {
                        // The purchased product's price overrides the plan's own price before the
                        // plan is stored.
                        planPurchased.price = response.purchasedProduct.price;
                    }
                    boughtPlans.add(planPurchased);
                }
            }

            if (response.purchasedProduct != null) {
                sendPurchaseSecretaryMessage(String.valueOf(response.purchasedProduct.price));
            } else {
                TZLog.e("CallingPlanManager", "onPurchaseUnlimitedTextsPlanResponse purchased product is null");
            }
            AnalyticsTracker.getInstance().trackEvent("free_sms", "free_sms_purchase_unlimited_text_plan", null, 0L);

            // Runs after the local update: fetches fresh free SMS info and syncs the SMS mode
            // change to the user's other devices.
            FreeSmsManager.getInstance().requestFreeSmsInfo();
            MultipleDeviceSyncManager.getInstance().syncPstnSmsModeChange();
        }

        PurchaseAdvancePlanEvent event = new PurchaseAdvancePlanEvent();
        // Carries the raw error code for success and failure alike, so subscribers tell the
        // outcome apart.
        event.setErrorCode(response.getErrCode());
        EventBus.getDefault().post(event);
    }

    /**
     * send purchase message to my account.
     */
    public void sendPurchaseSecretaryMessage(String content) {
        // Builds a secretary message of type 10007 holding the given text and passes it to
        // ConversationMgr.handleMessage.
        DTMessage secretaryMessage = UtilSecretary.createSecretaryMessage(10007, content);
        ConversationMgr.getInstance().handleMessage(secretaryMessage);
    }

    /**
     * Holds the shared instance in a static field created on first access to this class, which
     * makes creation lazy.
     */
    public abstract static class InstanceHolder {
        public static CallingPlanManager instance = new CallingPlanManager();
    }
}
