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

    /**
     * Activation messages all share one shape and differ only in the TpClient send call and the
     * AccountManager2 flag set afterwards.
     */
    public static String TAG = "MessageHandlerForFollowers";


    /**
     * send email_activation_msg to follower
     */
    public static void sendEmailActivationMessage() {
        // Every activation message has type 266, empty content and no group chat, with the current
        // user as sender and a fresh id from TpClient.allocMessageId.
        DTMessage activityMsg = new DTMessage();
        activityMsg.setMsgType(266);
        activityMsg.setContent("");
        activityMsg.setGroupChat(false);

        activityMsg.setSenderId(AccountManager2.getInstance().getUserIdValue());

        activityMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));

        TZLog.i(TAG, String.format("Send email activation message(%s) to follower from %s", activityMsg.getMsgId(), activityMsg.getSenderId()));
        TpClient.getInstance().sendEmailActivatedMessageToFollwer(activityMsg);

        // While isDinRecommended stays true, sendActivationMessagesToFollowers will not send the
        // email message again.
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
        // This sends the same message shape as sendEmailActivationMessage, only to the first
        // followers.
        TpClient.getInstance().sendActivateMsgToFristFollowers(activityMsg);

        // Setting the binding flag blocks the first-number send in
        // sendActivationMessagesToFollowers.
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

        // Setting isRegisteredEnabled blocks the second-number send in
        // sendActivationMessagesToFollowers.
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
        boolean flag = AccountManager2.getInstance().isBindingFlag();
        boolean flag1 = AccountManager2.getInstance().isRegisteredEnabled();
        boolean flag2 = AccountManager2.getInstance().isDinRecommended();
        int l = AccountManager2.getInstance().getRetryLimit();
        int i1 = AccountManager2.getInstance().getSmsCount();
        boolean flag3 = false;
        if (accountActivated > 0 || emailDinActivated > 0 || phoneNumberDin2Activated > 0) {
            flag3 = false;
        } else {
            flag3 = true;
        }
        boolean flag4 = false;
        if (i1 != 0) {
            flag4 = true;
        } else {
            flag4 = false;
        }
        boolean flag5 = false;
        // flag5 starts true only when at least one of the first three counters is positive and the
        // SMS count is zero. For example, (1, 0, 0) with smsCount 0 requests the follower list
        // even if nothing is sent.
        if (flag3 || flag4) {
            flag5 = false;
        } else {
            flag5 = true;
        }
        boolean flag6 = false;
        // The first-number message needs the binding flag clear and a retry limit of at most 1.
        if (accountActivated > 0 && !flag && l <= 1) {
            flag6 = true;
        } else {
            flag6 = false;
        }
        if (flag6) {
            TZLog.i(TAG, "send activted message to first number follower");
            sendActivationMessage();
            flag5 = true;
        }
        boolean flag7 = false;
        if (phoneNumberDin2Activated > 0 && !flag1) {
            flag7 = true;
        } else {
            flag7 = false;
        }
        if (flag7) {
            TZLog.i(TAG, "send activted message to second phone number follower");
            sendSecondActivationMessage();
            flag5 = true;
        }
        boolean flag8 = false;
        if (emailDinActivated > 0 && !flag2) {
            flag8 = true;
        } else {
            flag8 = false;
        }
        if (flag8) {
            TZLog.i(TAG, "send activted message to email  follower");
            sendEmailActivationMessage();
            flag5 = true;

        }
        boolean hasMajorVChanged = false;

        // Only bit 15 of the last argument counts, because the short cast drops the higher bits
        // and sign-extends. So 0x18000 gives a nonzero test, while 0x10000 gives zero.
        if (((short) phoneNumberDin1Activated & 0x8000) != 0) {
            hasMajorVChanged = true;
        }
        boolean flag10 = false;
        if (!AccountManager2.getInstance().isNotifyEnabled() & hasMajorVChanged) {
            flag10 = true;
        } else {
            flag10 = false;
        }
        // This can send the first-number message a second time in one call, with its own message
        // id. setNotifyEnabled(true) stops it from repeating on later calls.
        if (flag10) {
            TZLog.i(TAG, "send activted message to first number changed follower");
            sendActivationMessage();
            AccountManager2.getInstance().setNotifyEnabled(true);
            SharedPreferencesUtil.SaveFlagOfSentFirstNumberChangedToFollower(true);
            flag5 = true;
        }
        // If any message was sent in this call, a follower list request always follows.
        if (flag5) {
            TZLog.i(TAG, "SendMessageToFollowers should get follower list");
            FollowListFetcher.requestFollowList();
        }
    }
}
