/*
 * Holds the fixed strings used as event labels and actions for the analytics calls; for example,
 * GaTracker.trackImpression reads inviteShareVisible. Three forms appear: plain names, names that
 * already carry a bracketed part, and templates with %s meant for String.format. The fields are
 * public static and not final, so any code can reassign them, and later readers see the new text.
 */
package app.stats;

public abstract class TrackingEvents {

    /**
     * The bracket is part of the text, so pass it through GaTracker.event, which adds none;
     * bracketEach would give "[[PrivacyPolicy]Clean]".
     */
    public static String privacyPolicyClean = "[PrivacyPolicy]Clean";
    public static String assistanceNumberCountryItemClick = "AssistanceNumberCountryItemClick";
    public static String privacyPolicyPp = "[PrivacyPolicy]PP";
    public static String assistanceNumberCountryItemShow = "AssistanceNumberCountryItemShow";
    public static String deActiveSuccess = "DeActiveSuccess";
    public static String assistanceNumberSecretClick = "AssistanceNumberSecretClick";
    /**
     * A template: String.format(deActiveFailFormat, "timeout") gives "DeActiveFail[timeout]".
     */
    public static String deActiveFailFormat = "DeActiveFail[%s]";
    public static String assistanceNumberPushClick = "AssistanceNumberPushClick";
    public static String dialogShow = "DialogShow";
    public static String successDetailFormat = "successDetail[%s]";
    /**
     * Holds the same text as closeButton, so comparing strings cannot tell the two apart.
     */
    public static String close = "Close";
    public static String fail = "fail";
    public static String tryAction = "Try";
    /**
     * Lowercase snake_case values are kept as written; changing the case or underscores changes
     * the reported event name.
     */
    public static String pstnSmsLowBalanceDialogShow = "pstn_sms_low_balance_dialog_show";
    public static String dialogShowFormat = "DialogShow[%s]";
    public static String pstnSmsLowBalanceDialogClickGetCredits = "pstn_sms_low_balance_dialog_click_get_credits";
    /**
     * The Continue and Cancel variants put the suffix after the bracket, so "Pay" gives
     * "DialogShow[Pay]Continue".
     */
    public static String dialogShowContinueFormat = "DialogShow[%s]Continue";
    public static String pstnSmsLowBalanceCannotReceiveShow = "pstn_sms_low_balance_cannot_receive_show";
    public static String dialogShowCancelFormat = "DialogShow[%s]Cancel";
    public static String pstnSmsLowBalanceCannotReceiveClickGetCredits = "pstn_sms_low_balance_cannot_receive_click_get_credits";
    public static String inviteCountFormat = "InviteCount[%s]";
    public static String callLowBalancePopShow = "call_low_balance_pop_show";
    public static String webViewSuccess = "WebViewSuccess";
    public static String callLowBalancePopClickGetCredits = "call_low_balance_pop_click_get_credits";
    public static String clickSkip = "click_skip";
    public static String callingLowBalanceDialogShow = "calling_low_balance_dialog_show";
    public static String clickSubmit = "click_submit";
    public static String callingLowBalanceDialogClickGetCredits = "calling_low_balance_dialog_click_get_credits";
    public static String verifySuccess = "verify_success";
    public static String creditsLowBalanceReminderLocalPushShow = "credits_low_balance_reminder_local_push_show";
    public static String verifyFailed = "verify_failed";
    public static String creditsLowBalanceReminderLocalPushClick = "credits_low_balance_reminder_local_push_click";
    public static String versionUpdate = "VersionUpdate";
    public static String adRemoveClickFormat = "ad_remove_click_[%s]";
    public static String versionUpdateUpdate = "VersionUpdate[Update]";
    public static String sharePost = "share[post]";
    /**
     * The nested brackets are literal: this value is sharePost followed by "[twitter]".
     */
    public static String sharePostTwitter = "share[post][twitter]";
    public static String sharePostFacebook = "share[post][facebook]";
    public static String sharePostMore = "share[post][more]";
    public static String invitePostCancel = "invite_post_cancel";
    public static String showPaymentDialog = "showPaymentDialog";
    public static String prizeCommentEntranceShowed = "prize_comment_entrance_showed";
    public static String clickPrizeCommentEntrance = "click_prize_comment_entrance";
    /**
     * Pairs with the digit strings below, so String.format(productIdFormat, three) gives
     * "ProductId[3]".
     */
    public static String productIdFormat = "ProductId[%s]";
    public static String one = "1";
    public static String googlePay = "GooglePay";
    public static String three = "3";
    public static String paymentTypeShow = "PaymentTypeShow";
    public static String four = "4";
    public static String backToCredit = "BackToCredit";
    public static String five = "5";
    /**
     * countryUseCredit and creditPay are whole bracketed tokens in the shape bracketEach produces,
     * so they can be appended to a label directly.
     */
    public static String countryUseCredit = "[CountryUseCredit]";
    public static String six = "6";
    public static String creditPay = "[CreditPay]";
    public static String seven = "7";
    public static String checkInInviteShareShow = "CheckInInviteShareShow";
    public static String taskEntranceClicked = "task_entrance_clicked";
    /**
     * GaTracker.trackImpression reads this value and joins it after the label without adding
     * brackets.
     */
    public static String inviteShareVisible = "[InviteShareVisible]";
    public static String taskEntranceShowed = "task_entrance_showed";
    public static String enter = "Enter";
    public static String enterLotteryTaskPage = "enter_lottery_task_page";
    public static String lotteryTaskButtonShow = "lottery_task_button_show";
    public static String lotteryTaskButtonClick = "lottery_task_button_click";
    public static String forwardBonus = "ForwardBonus";
    public static String toCompleteTaskFormat = "to_complete_task[%s]";
    public static String forwardBonusCancel = "ForwardBonusCancel";
    public static String clickJoinLotteryGroupAlertAfterBuy = "click_join_lottery_group_alert_after_buy";
    public static String isContactFriendFormat = "IsContactFriend[%s]";
    public static String clickJoinLotteryGroupAlertAfterWin = "click_join_lottery_group_alert_after_win";
    public static String help = "Help";
    public static String showJoinLotteryGroupAlertAfterBuy = "show_join_lottery_group_alert_after_buy";
    public static String closeButton = "Close";
    public static String showJoinLotteryGroupAlertAfterWin = "show_join_lottery_group_alert_after_win";
    public static String dialogNew = "DialogNew";
    public static String enterEntityPrizePageClaim = "enter_entity_prize_page[claim]";
    /**
     * The [DialogNew] values put the dialog name before each button, while dialogNew itself has no
     * brackets.
     */
    public static String dialogNewAgree = "[DialogNew]Agree";
    public static String enterEntityPrizePageWaiting = "enter_entity_prize_page[waiting]";
    public static String dialogNewDisagree = "[DialogNew]DisAgree";
    public static String enterEntityPrizePageHadSent = "enter_entity_prize_page[hadSent]";
    public static String dialogNewCancel = "[DialogNew]Cancel";
    public static String showEntityPrizeSupportAlertClaim = "show_entity_prize_support_alert[claim]";
    public static String dialogNewPp = "[DialogNew]PP";
    public static String showEntityPrizeSupportAlertWaiting = "show_entity_prize_support_alert[waiting]";
    public static String dialogUpdate = "DialogUpdate";
    public static String clickGotoSendEmailClaim = "click_goto_send_email[claim]";
    public static String dialogUpdateAgree = "[DialogUpdate]Agree";
    public static String clickGotoSendEmailWaiting = "click_goto_send_email[waiting]";
    public static String dialogUpdatePp = "[DialogUpdate]PP";
    public static String shareInEntirePrizePage = "share_in_entiry_prize_page";
    /**
     * privacyPolicy is the bare name; the bracketed [PrivacyPolicy] values add the outcome after
     * it.
     */
    public static String privacyPolicy = "PrivacyPolicy";
    /**
     * The assistance values come in Show and Click pairs for the same item.
     */
    public static String assistanceInviteItemClick = "AssistanceInviteItemClick";
    public static String privacyPolicyReject = "[PrivacyPolicy]Reject";
    public static String assistanceInviteItemShow = "AssistanceInviteItemShow";
    public static String privacyPolicyCancel = "[PrivacyPolicy]Cancel";
    public static String assistanceSecretClick = "AssistanceSecretClick";
    public static String privacyPolicyOk = "[PrivacyPolicy]OK";
    public static String assistancePopClick = "AssistancePopClick";
}
