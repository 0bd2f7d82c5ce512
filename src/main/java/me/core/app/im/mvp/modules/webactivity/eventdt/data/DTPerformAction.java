package me.core.app.im.mvp.modules.webactivity.eventdt.data;

import android.app.Activity;

import handlers.CallBackFunction;
import me.core.app.im.mvp.modules.webactivity.eventdt.data.client.DTClientInfo;
import me.core.app.im.mvp.modules.webactivity.eventdt.data.client.DTConfigInfo;
import me.core.app.im.mvp.modules.webactivity.eventdt.data.client.DTUserInfo;
import me.dt.fasthybrid.data.BasePerformAction;
import me.dt.fasthybrid.data.client.ClientToJSBaseData;
import me.dt.fasthybrid.data.js.JSToClientData;
import me.syvovik.app.im.log.TZLog;

/**
 * The app side of the event pages' bridge: answers the user, client and config info queries.
 * No further app action is offered to the pages, so any other action type is reported to the
 * page as not supported.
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
        TZLog.i("DTPerformAction", "CommonEvent, action type " + type + " is not offered");
        return false;
    }
}
