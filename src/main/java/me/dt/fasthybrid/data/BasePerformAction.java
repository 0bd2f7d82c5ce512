/*
 * Answers bridge messages sent from JavaScript: the raw string is URL-decoded, parsed as JSON into
 * JSToClientData, and routed by its type code. Types 100, 101 and 102 reply with data from the
 * three abstract info getters, type 5600 hands the navigator params to the listener, and any other
 * type goes to the subclass's performAppAction, whose boolean picks a success reply or a
 * not-supported reply. Each call overwrites rawData and jsToClientData, and may overwrite
 * pageTitleText, so the getters reflect the last message this instance handled.
 */
package me.dt.fasthybrid.data;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import handlers.CallBackFunction;

import me.dt.fasthybrid.data.client.ClientToJSBaseData;
import me.dt.fasthybrid.data.client.ClientToJSResponse;
import me.dt.fasthybrid.data.js.JSToClientData;
import me.dt.fasthybrid.exception.EventRuntimeException;
import me.dt.fasthybrid.utils.GsonUtil;
import me.dt.fasthybrid.utils.LogMgr;

/**
 * Subclasses supply the three info getters and performAppAction, while performAction stays the
 * shared entry point that parses the message and sends the replies.
 */
public abstract class BasePerformAction {
    private static final String TAG = "BasePerformAction";
    /**
     * Reset to null before every parse, so a message that fails to parse never leaves the previous
     * message's data in place.
     */
    protected JSToClientData jsToClientData;
    protected String rawData;
    /**
     * Taken from extendData before performAppAction is called, so a subclass handling the event
     * already sees the new title.
     */
    protected String pageTitleText;

    public BasePerformAction() {}

    /**
     * Callbacks for actions that need the hosting page, such as running script or changing the
     * navigation bar.
     */
    public interface OnPerformAppActionListener {
        /**
         * 执行JS相关的操作。
         */
        void performAppCallJSAction(String script);

        /**
         * 执行导航相关的操作。
         */
        void performAppUINavigatorAction(JSToClientData.Params.Navigator naviagtor);
    }

    public abstract ClientToJSBaseData getAppUserInfo();

    public abstract ClientToJSBaseData getAppClientInfo();

    public abstract ClientToJSBaseData getAppConfigInfo();

    public JSToClientData getJsToClientData() {
        return jsToClientData;
    }

    public String getRawData() {
        return rawData;
    }

    /**
     * JS—>App
     */
    public boolean performAction(Activity activity,
                                 String rawData,
                                 CallBackFunction callBackFunction,
                                 OnPerformAppActionListener onPerformAppActionListener) {
        // Null or empty input is rejected before any state is touched, so rawData and
        // jsToClientData keep the previous message's values.
        if (TextUtils.isEmpty(rawData)) {
            if (callBackFunction != null) {
                callBackFunction.onCallBack(new ClientToJSResponse()
                        .sendResponseFail("rawData is empty"));
            }
            return false;
        }

        this.rawData = rawData;
        jsToClientData = null;
        // The raw data arrives percent-encoded, for example %7B%22type%22%3A%22100%22%7D decodes
        // to {"type":"100"} before it is parsed as JSON.
        String decodedData = Uri.decode(rawData);
        LogMgr.getInstance().i(TAG, "CommonEvent, performAction argData = " + decodedData);
        // A parse exception is only logged; jsToClientData stays null and the message ends in the
        // "jsToClientData is empty" fail reply below.
        try {
            jsToClientData = (JSToClientData) GsonUtil.parseJsonStrToBean(decodedData, JSToClientData.class);
        } catch (Exception e) {
            LogMgr.getInstance().e(TAG, "CommonEvent, performAction parseJsonStrToBean exception = "
                    + e.getMessage());
        }

        // A message that parses but has no type gets the same fail reply as one that could not be
        // parsed.
        if (jsToClientData != null && !TextUtils.isEmpty(jsToClientData.type)) {
            String type = jsToClientData.type;
            JSToClientData.Params params = jsToClientData.params;
            if ("100".equals(type)) { // 获取用户信息
                ClientToJSBaseData userClientToJSData = getAppUserInfo();
                // A reply is sent only when both the callback and the getter's data are non-null,
                // but true is returned either way, so a null getter result leaves JavaScript with
                // no reply.
                if (callBackFunction != null && userClientToJSData != null) {
                    callBackFunction.onCallBack(new ClientToJSResponse()
                            .sendResponseSuccess(userClientToJSData.generateData(type)));

                }
                return true;
            } else if ("101".equals(type)) { // 获取客户端信息
                ClientToJSBaseData deviceClientToJSData = getAppClientInfo();
                if (callBackFunction != null && deviceClientToJSData != null) {
                    callBackFunction.onCallBack(new ClientToJSResponse()
                            .sendResponseSuccess(deviceClientToJSData.generateData(type)));
                }
                return true;
            }else if ("102".equals(type)){//获取客户端配置信息
                ClientToJSBaseData configClientToJSData=getAppConfigInfo();
                if (callBackFunction!=null&&configClientToJSData!=null){
                    callBackFunction.onCallBack(new ClientToJSResponse()
                            .sendResponseSuccess(configClientToJSData.generateData(type)));
                }
                return true;
            } else if ("5600".equals(type) && params != null) { // 导航栏事件扩展。
                if (onPerformAppActionListener != null) {
                    onPerformAppActionListener.performAppUINavigatorAction(params.navigator);
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(new ClientToJSResponse().sendResponseSuccess());
                    }
                }
                return true;
            }

            try {
                // The title value is cast to String, so a non-string value throws
                // ClassCastException, which the generic catch turns into a fail reply.
                if (params != null && params.extendData != null
                        && params.extendData.containsKey("navigationTitle")) {
                    // 重置导航栏标题。
                    pageTitleText = (String) params.extendData.get("navigationTitle");
                }

                boolean isPerformDone = performAppAction(activity, jsToClientData.type, jsToClientData.params,
                        onPerformAppActionListener, callBackFunction);
                LogMgr.getInstance().i(TAG, "CommonEvent, performAppAction isPerformDone = " + isPerformDone);
                if (isPerformDone) { // 该操作支持
                    if (callBackFunction != null) { // 不需要返回数据。
                        callBackFunction.onCallBack(new ClientToJSResponse().sendResponseSuccess());
                    }
                    // The page closes only after the success reply has been sent, and only when
                    // finishPage is exactly 1.
                    if (activity != null && params != null && (1 == params.finishPage)) { // 是否支持页面关闭。（1-支持；其它-不支持）
                        activity.finish();
                    }
                    return true;
                } else { // 判断是否处理了该操作。
                    // A false result is turned into this exception so it shares the not-supported
                    // reply with EventRuntimeException thrown by the subclass itself.
                    throw new EventRuntimeException("performAction not support");
                }
            }catch (EventRuntimeException e) {
                LogMgr.getInstance().e(TAG, "CommonEvent, performAppAction event exception = " + e.getMessage());
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(new ClientToJSResponse().sendResponseNoSupport(e.getMessage()));
                }

            } catch (Exception e) {
                LogMgr.getInstance().e(TAG, "CommonEvent, performAction exception = " + e.getMessage());
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(new ClientToJSResponse().sendResponseFail(e.getMessage()));
                }
            }

            return false;
        } else {
            LogMgr.getInstance().e(TAG, "CommonEvent, performAction jsToClientData is empty");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(new ClientToJSResponse().sendResponseFail("performAction jsToClientData is empty"));
            }
        }
        return false;
    }

    /**
     * 执行事件（异常。无事件。事件&成功。事件&失败。）
     */
    public abstract boolean performAppAction(Activity activity,
                                             String type,
                                             JSToClientData.Params params,
                                             OnPerformAppActionListener onPerformAppActionListener,
                                             CallBackFunction callBackFunction);

}
