/*
 * Reports the arrival of a push message by posting a form to a URL read from the app's common
 * config. The form carries message, sender, receiver, device and app fields. The request is
 * asynchronous, so reportPushArrival returns once it is queued, and the outcome is only logged.
 * getAppType sends 1 or 2, depending on whether the package name matches one of two fixed names.
 */
package app.push;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import push.PushTokenManager;

import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.Global;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import okhttp3.Call;

/**
 * Push 到达率上报(发送接收回执给 server)。
 */
public abstract class PushArrivalReporter {

    /**
     * Push 到达回执。
     *
     * 配置项 `pushReponse` 是回执上报 URL,为空或 dtMessage 为 null 时跳过。
     */
    public static void reportPushArrival(DTMessage dtMessage) {
        // The URL is read on every call, so a config change takes effect on the next report.
        String pushReponse = AppConfig.getInstance().getAppCommonConfig().pushReponse;
        if (TextUtils.isEmpty(pushReponse)) {
            return;
        }
        if (dtMessage == null) {
            return;
        }
        try {
            // Every value is sent as a string form field, and numbers are turned into strings by
            // concatenation with "". responseTime is the local clock in milliseconds at send time.
            // Both the connect and read timeouts use Global.TimeOutSmall.
            OkHttpUtils.post().url(pushReponse)
                    .addParams("appType", "" + getAppType())
                    .addParams("appClientVersion", DtAppInfo.getInstance().getInviteUrl())
                    .addParams("responseTime", "" + System.currentTimeMillis())
                    .addParams("msgId", dtMessage.getMsgId())
                    .addParams("receiverPushToken", PushTokenManager.getInstance().getPushToken())
                    .addParams("sentUserId", dtMessage.getSenderId())
                    .addParams("receiverDeviceId", TpClient.getInstance().getDeviceId())
                    .addParams("osVersion", DtAppInfo.getInstance().getPhoneTemp())
                    .addParams("deviceModel", DtAppInfo.getInstance().getVerifiedEmailValue())
                    .addParams("receiverUserId", DtAppInfo.getInstance().getUserIdValue())
                    .build().connTimeOut(Global.TimeOutSmall)
                    .readTimeOut(Global.TimeOutSmall)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Failures are only logged. Nothing retries the request or tells the
                            // caller.
                            TZLog.d("PushArrivalRateUtil", "onError=" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            TZLog.d("PushArrivalRateUtil", "response=" + response);
                        }
                    });
        } catch (Exception e) {
            // Exceptions raised while building or queueing the request are printed and swallowed,
            // so reportPushArrival never throws them.
            e.printStackTrace();
        }
    }

    /** appType: 1 = 主应用包名(含 debug 包), 2 = 其他 */
    public static int getAppType() {
        return isReleaseApp() ? 1 : 2;
    }

    /** 当前包名是否为主应用包名(含 debug 包) */
    public static boolean isReleaseApp() {
        String packageName = DTApplication.getInstance().getApplicationInfo().packageName;
        // The check is an exact string match, so any other package name, including ones with
        // different suffixes, gives false.
        return "me.core.app.im".equals(packageName) || "me.core.app.im.debug".equals(packageName);
    }
}
