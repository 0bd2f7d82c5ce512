/*
 * Sends empty type-266 messages to followers through TpClient in three cases: first number, second
 * number and email. Each send sets a matching flag on AccountManager2, and two of them also save a
 * flag in shared preferences. sendActivationMessagesToFollowers reads those flags together with
 * the counters it is given and skips any message whose flag is already set. It then asks
 * FollowListFetcher for the follower list when something was sent, or when a counter calls for it.
 * The three senders build the same message and differ only in the TpClient call and the flags they
 * set.
 */
package me.core.app.im.manager;

import follow.FollowListFetcher;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 *
 * purpose: follower's activation messages
 *
 */
public abstract class FollowerActivationMessages {

    public static String TAG = "MessageHandlerForFollowers";


    /**
     * send email_activation_msg to follower
     */
    public static void sendEmailActivationMessage() {
        DTMessage activityMsg = new DTMessage();
        activityMsg.setMsgType(266);
        activityMsg.setContent("");
        activityMsg.setGroupChat(false);

        // The sender is the current user, and the id comes fresh from allocMessageId, so repeated
        // sends get distinct ids.
        activityMsg.setSenderId(AccountManager2.getInstance().getUserIdValue());

        activityMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));

        TZLog.i(TAG, String.format("Send email activation message(%s) to follower from %s", activityMsg.getMsgId(), activityMsg.getSenderId()));
        TpClient.getInstance().sendEmailActivatedMessageToFollwer(activityMsg);

        // Once this flag is true, sendActivationMessagesToFollowers no longer sends the email
        // message.
        AccountManager2.getInstance().setDinRecommended(true);
    }

    /**
     * send activation_msg to follower
     */
    public static void sendActivationMessage() {
        DTMessage activityMsg = new DTMessage();
        activityMsg.setMsgType(266);
        activityMsg.setContent("");
        activityMsg.setGroupChat(false);

        activityMsg.setSenderId(AccountManager2.getInstance().getUserIdValue());

        activityMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));

        TZLog.i(TAG, String.format("Send activation message(%s) to follower from %s", activityMsg.getMsgId(), activityMsg.getSenderId()));
        TpClient.getInstance().sendActivateMsgToFristFollowers(activityMsg);

        // This flag gates the first-number send in sendActivationMessagesToFollowers; the
        // preference below records the same fact persistently.
        AccountManager2.getInstance().setBindingFlag(true);

        SharedPreferencesUtil.SaveFlagOfSentActivedMsgToFollowers(true);
    }

    /**
     * send second number activation message
     */
    public static void sendSecondActivationMessage() {
        DTMessage activityMsg = new DTMessage();
        activityMsg.setMsgType(266);
        activityMsg.setContent("");
        activityMsg.setGroupChat(false);

        activityMsg.setSenderId(AccountManager2.getInstance().getUserIdValue());

        activityMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));

        TZLog.i(TAG, String.format("Send second activation message(%s) to follower from %s", activityMsg.getMsgId(), activityMsg.getSenderId()));
        TpClient.getInstance().sendSecondNumActivateMsgToFollowers(activityMsg);

        // This flag gates the second-number send in sendActivationMessagesToFollowers.
        AccountManager2.getInstance().setRegisteredEnabled(true);

        SharedPreferencesUtil.SaveFlagOfSentSecondActivedMsgToFollowersKey(true);
    }

    /**
     *
     * purpose: send activation messages to follower's
     *
     */
    public static void sendActivationMessagesToFollowers(short accountActivated, short emailDinActivated, short phoneNumberDin2Activated, int phoneNumberDin1Activated) {

        TZLog.i(TAG, "SendMessageToFollowers majorVer " + accountActivated + " emailVer " + emailDinActivated + " middleVer " + phoneNumberDin2Activated + " minorVer " + phoneNumberDin1Activated);
        boolean bindingFlag = AccountManager2.getInstance().isBindingFlag();
        boolean registeredEnabled = AccountManager2.getInstance().isRegisteredEnabled();
        boolean dinRecommended = AccountManager2.getInstance().isDinRecommended();
        int retryLimit = AccountManager2.getInstance().getRetryLimit();
        int smsCount = AccountManager2.getInstance().getSmsCount();
        boolean nothingActivated = false;
        // Set only from the three short counters; phoneNumberDin1Activated plays no part here.
        if (accountActivated > 0 || emailDinActivated > 0 || phoneNumberDin2Activated > 0) {
            nothingActivated = false;
        } else {
            nothingActivated = true;
        }
        boolean hasSmsCount = false;
        if (smsCount != 0) {
            hasSmsCount = true;
        } else {
            hasSmsCount = false;
        }
        boolean requestFollowList = false;
        // requestFollowList starts true only if one of the first three counters is positive and the
        // SMS count is zero. For example, (1, 0, 0) with smsCount 0 requests the follower list
        // even if nothing is sent.
        if (nothingActivated || hasSmsCount) {
            requestFollowList = false;
        } else {
            requestFollowList = true;
        }
        boolean sendFirstNumber = false;
        // The first-number message needs a positive accountActivated, an unset binding flag and
        // retryLimit at most 1. For example, accountActivated 2 with retryLimit 2 sends nothing
        // here.
        if (accountActivated > 0 && !bindingFlag && retryLimit <= 1) {
            sendFirstNumber = true;
        } else {
            sendFirstNumber = false;
        }
        if (sendFirstNumber) {
            TZLog.i(TAG, "send activted message to first number follower");
            sendActivationMessage();
            requestFollowList = true;
        }
        boolean sendSecondNumber = false;
        // Sends once for a positive phoneNumberDin2Activated; sendSecondActivationMessage sets
        // registeredEnabled, which stops later repeats.
        if (phoneNumberDin2Activated > 0 && !registeredEnabled) {
            sendSecondNumber = true;
        } else {
            sendSecondNumber = false;
        }
        if (sendSecondNumber) {
            TZLog.i(TAG, "send activted message to second phone number follower");
            sendSecondActivationMessage();
            requestFollowList = true;
        }
        boolean sendEmail = false;
        // Sends once for a positive emailDinActivated; sendEmailActivationMessage sets
        // dinRecommended, which stops later repeats.
        if (emailDinActivated > 0 && !dinRecommended) {
            sendEmail = true;
        } else {
            sendEmail = false;
        }
        if (sendEmail) {
            TZLog.i(TAG, "send activted message to email  follower");
            sendEmailActivationMessage();
            requestFollowList = true;

        }
        boolean hasMajorVChanged = false;

        // Casting to short keeps the low 16 bits, and the mask tests the top one. For example,
        // 0x8001 sets hasMajorVChanged, while 0x7FFF does not.
        if (((short) phoneNumberDin1Activated & 0x8000) != 0) {
            hasMajorVChanged = true;
        }
        boolean sendFirstNumberChanged = false;
        // The non-short-circuit & always calls isNotifyEnabled, but the result equals &&: true
        // only for an unset notify flag with the bit set.
        if (!AccountManager2.getInstance().isNotifyEnabled() & hasMajorVChanged) {
            sendFirstNumberChanged = true;
        } else {
            sendFirstNumberChanged = false;
        }
        if (sendFirstNumberChanged) {
            TZLog.i(TAG, "send activted message to first number changed follower");
            // Sends the same message as the first-number case, which also sets the binding flag.
            // Setting notify-enabled afterwards stops the high bit alone from triggering this
            // again.
            sendActivationMessage();
            AccountManager2.getInstance().setNotifyEnabled(true);
            SharedPreferencesUtil.SaveFlagOfSentFirstNumberChangedToFollower(true);
            requestFollowList = true;
        }
        // The follower list is requested at most once, however many messages went out above.
        if (requestFollowList) {
            TZLog.i(TAG, "SendMessageToFollowers should get follower list");
            FollowListFetcher.requestFollowList();
        }
    }
}
