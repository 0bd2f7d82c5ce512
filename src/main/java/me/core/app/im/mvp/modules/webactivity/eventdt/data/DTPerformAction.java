package me.core.app.im.mvp.modules.webactivity.eventdt.data;

import android.app.Activity;
import android.content.Intent;

import handlers.CallBackFunction;
import me.core.app.im.activity.ContactsFindFriends;
import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.activity.FindFriendActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.MoreBindEmailActivity;
import me.core.app.im.activity.MoreMyAccountActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity;
import me.core.app.im.newprofile.activity.NewProfileActivity;
import me.core.app.im.mvp.modules.webactivity.eventdt.data.client.DTClientInfo;
import me.core.app.im.mvp.modules.webactivity.eventdt.data.client.DTConfigInfo;
import me.core.app.im.mvp.modules.webactivity.eventdt.data.client.DTUserInfo;
import me.dt.fasthybrid.data.BasePerformAction;
import me.dt.fasthybrid.data.client.ClientToJSBaseData;
import me.dt.fasthybrid.data.js.JSToClientData;
import me.syvovik.app.im.log.TZLog;

/**
 * The app side of the event pages' bridge: answers the user, client and config info queries and
 * opens the app page an action type names (the codes DTEventTestActivity lists). A type with no
 * page here is reported to the page as not supported.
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
            default: return false;
        }
    }
}
