package me.core.app.im.mvp.modules.webactivity.eventdt.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.event.alarm.EventAlarmManager;
import handlers.CallBackFunction;
import me.core.app.im.activity.ContactsFindFriends;
import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.activity.FindFriendActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.LinkSecondPhoneActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.activity.MessageComposeActivity;
import me.core.app.im.activity.MoreBindEmailActivity;
import me.core.app.im.activity.MoreMyAccountActivity;
import me.core.app.im.activity.NewFriendsActivity;
import me.core.app.im.activity.PosterActivity;
import me.core.app.im.activity.PrivatePhoneAreaCodeSearchActivity;
import me.core.app.im.activity.PrivatePhoneBuyActivity;
import me.core.app.im.activity.PrivatePhoneGetActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.ad.AdCenter;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.mvp.modules.webactivity.event.alarm.LocalPush;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity;
import me.core.app.im.mvp.modules.webactivity.eventdt.data.client.DTClientInfo;
import me.core.app.im.mvp.modules.webactivity.eventdt.data.client.DTConfigInfo;
import me.core.app.im.mvp.modules.webactivity.eventdt.data.client.DTUserInfo;
import me.core.app.im.newprofile.activity.NewProfileActivity;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.dt.fasthybrid.data.BasePerformAction;
import me.dt.fasthybrid.data.client.ClientToJSBaseData;
import me.dt.fasthybrid.data.js.JSToClientData;
import me.dt.fasthybrid.utils.GsonUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

/**
 * The app side of the event pages' bridge: answers the user, client and config info queries and
 * opens the app page or runs the app function an action type names (the codes DTEventTestActivity
 * lists). The page's extendData carries what an action needs: "url" (1900, and the link the shares
 * 5000-5004 send with an optional "content"), "groupId" (1008) or "userId" (1009) of the chat,
 * "adPosition" (5400 shows, 5401 loads that position's ad) and the local push's campaignId,
 * pushTime, endTime, content and link (5500). A type with no page or function here (the wallet's
 * rights and invite task, 1501 and 1502) is reported to the page as not supported.
 */
public class DTPerformAction extends BasePerformAction {

    @Override
    public ClientToJSBaseData getAppUserInfo() {
        return new DTUserInfo();
    }

    @Override
    public ClientToJSBaseData getAppClientInfo() {
        return new DTClientInfo();
    }

    @Override
    public ClientToJSBaseData getAppConfigInfo() {
        return new DTConfigInfo();
    }

    @Override
    public boolean performAppAction(Activity activity, String type, JSToClientData.Params params,
                                    OnPerformAppActionListener onPerformAppActionListener,
                                    CallBackFunction callBackFunction) {
        TZLog.i("DTPerformAction", "CommonEvent, action type " + type);
        Object url = params == null || params.extendData == null ? null : params.extendData.get("url");
        switch (type) {
            case "1000": activity.startActivity(new Intent(activity, MoreMyAccountActivity.class)); return true;
            case "1002": activity.startActivity(new Intent(activity, MoreBindEmailActivity.class)); return true;
            case "1003": NewProfileActivity.start(activity); return true;
            case "1004": ContactsFindFriends.start(activity, false); return true;
            case "1005": FeedbackForMoreActivity.launch(activity); return true;
            case "1007": FindFriendActivity.start(activity); return true;
            case "1200": PurchaseActivity.launch(activity); return true;
            case "1300": GetCreditsActivity.launch(activity); return true;
            case "1400": LotteryActivity.startActivityFromOtherContext(activity); return true;
            case "1900":
                if (url == null) {
                    return false;
                }
                DTEventWebViewActivity.start(activity, url.toString());
                return true;
            case "1001":
                Bundle linkPhone = new Bundle();
                linkPhone.putInt("TypeLinkPhone", 1);
                LinkSecondPhoneActivity.start(activity, linkPhone);
                return true;
            case "1006": NewFriendsActivity.start(activity, NewFriendsActivity.TAB_SUGGEST); return true;
            case "1008":
                String groupId = text(params, "groupId");
                return groupId != null && openChat(activity, ConversationMgr.getInstance().getGroupConversation(groupId));
            case "1009":
                String userId = text(params, "userId");
                return userId != null && openChat(activity, ConversationMgr.getInstance().getConversationFromDb(userId));
            case "1100": PrivatePhoneGetActivity.startActivity(activity, "event"); return true;
            case "1101":
                TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                activity.startActivity(new Intent(activity, PrivatePhoneAreaCodeSearchActivity.class).putExtra("applyPhoneType", 1));
                return true;
            case "1500": PosterActivity.launch(activity, 2); return true;
            case "1600":
                activity.startActivity(new Intent(activity, MessageComposeActivity.class)
                        .putExtra(PrivatePhoneBuyActivity.INTENT_SWITCH_TO_SMS, PrivatePhoneBuyActivity.SWITCH_TO_SMS));
                return true;
            case "1700": MainElrania.launch(activity, R.id.KeypadLayout); return true;
            case "1800": return openChat(activity, ConversationMgr.getInstance().getConversationFromDb(UtilSecretary.SECRETARY_ID));
            case "5000": return share(activity, 310, "", params);
            case "5001": return share(activity, 311, "com.whatsapp", params);
            case "5002": return share(activity, 312, "com.facebook.katana", params);
            case "5003": return share(activity, 313, "com.twitter.android", params);
            case "5004": return share(activity, 314, "com.tencent.mm", params);
            case "5400":
                AdCenter.getInstance().startShowing(activity, adPosition(params), new AdCenter.AdShowCallback() {
                    @Override
                    public void onSucceeded(String from) {
                        TZLog.i("DTPerformAction", "CommonEvent, ad shown " + from);
                    }

                    @Override
                    public void onFailed(String from) {
                        TZLog.i("DTPerformAction", "CommonEvent, no ad to show " + from);
                    }
                });
                return true;
            case "5401": AdCenter.getInstance().prepare(activity, adPosition(params)); return true;
            case "5500":
                if (params == null || params.extendData == null) {
                    return false;
                }
                EventAlarmManager.schedulePushAlarms(activity,
                        (LocalPush) GsonUtil.parseJsonStrToBean(new Gson().toJson(params.extendData), LocalPush.class));
                return true;
            default: return false;
        }
    }

    /** An extendData value as text; the page's whole numbers come as doubles (12.0 gives "12"). */
    private static String text(JSToClientData.Params params, String key) {
        Object value = params == null || params.extendData == null ? null : params.extendData.get(key);
        return value instanceof Number ? String.valueOf(((Number) value).longValue()) : value == null ? null : value.toString();
    }

    /** Opens the chat with the user or group; false when there is none. */
    private static boolean openChat(Activity activity, Conversation conversation) {
        if (conversation == null) {
            return false;
        }
        ChatUtil.startChatFromActivity(conversation, activity);
        return true;
    }

    /** Shares the page's link (and text) to the app of the package, or through the chooser. */
    private static boolean share(Activity activity, int inviteType, String packageName, JSToClientData.Params params) {
        String url = text(params, "url");
        if (url == null || url.isEmpty()) {
            return false;
        }
        InviteUtil.inviteShareUrlForEvent(activity, inviteType, packageName, url, text(params, "content"));
        return true;
    }

    private static String adPosition(JSToClientData.Params params) {
        String position = text(params, "adPosition");
        return position == null ? "10001" : position;
    }
}
