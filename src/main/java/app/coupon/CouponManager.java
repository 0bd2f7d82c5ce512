/*
 * Builds a coupon request from the current user, device, country and optional call rates, and
 * sends it through TpClient. Results are handled separately by onCouponInfoResponse, which logs
 * the response and forwards it to the last stored callback. The manager is a singleton and keeps
 * one callback field, so each new request replaces the listener for any earlier request that is
 * still pending.
 */
package app.coupon;

import com.google.gson.JsonObject;

import me.core.app.im.call.CallRateInfo;
import me.core.app.im.datatype.DTCouponCmd;
import me.core.app.im.datatype.DTIAPCouponInfoResponse;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

/**
 * Fetches a coupon from backend.
 *
 * 结果通过 {@link CouponCallback} 回调。
 */
public class CouponManager {

    public static CouponManager getInstance() {
        // The instance is created when InstanceHolder is first initialized, and every caller gets
        // that same object.
        return CouponManager.InstanceHolder.instance;
    }

    public static abstract class InstanceHolder {
        public static CouponManager instance = new CouponManager();
    }

    /** Coupon 请求结果 callback。 */
    public interface CouponCallback {
        void onSuccess(DTIAPCouponInfoResponse response);
        void onFail();
    }

    /**
     * Only one callback is kept. It is overwritten by each requestCoupon call, including with
     * null, which silences the result.
     */
    public CouponCallback callback;

    /**
     * 请求 coupon 信息,结果回调给 cb。
     *
     * @param type 请求类型
     * @param callRateInfo 费率信息,可为 null(此时费率按 0 上报)
     * @param cb 结果回调,可为 null
     */
    public void requestCoupon(int type, CallRateInfo callRateInfo, CouponCallback cb) {
        callback = cb;
        DTCouponCmd dtCouponCmd = new DTCouponCmd();
        dtCouponCmd.userId = DtAppInfo.getInstance().getUserIdValue();
        dtCouponCmd.type = type;
        dtCouponCmd.deviceId = DtAppInfo.getInstance().getInviteSender();
        dtCouponCmd.version = DtAppInfo.getInstance().getInviteUrl();
        dtCouponCmd.isocounty = DtUtil.getRealCountryIso();
        // Both rates stay 0 when callRateInfo is null, so the JSON always carries both keys.
        float smsRate = 0f;
        float prodRate = 0f;
        if (callRateInfo != null) {
            smsRate = callRateInfo.getSmsRate();
            prodRate = callRateInfo.getRate();
        }
        // The rates travel as a JSON object, e.g. {"sms_rate":0.05,"phone_rate":0.02}, attached to
        // the command as probJson.
        JsonObject json = new JsonObject();
        json.addProperty("sms_rate", Float.valueOf(smsRate));
        json.addProperty("phone_rate", Float.valueOf(prodRate));
        dtCouponCmd.probJson = json;
        System.out.print(json);
        TpClient.getInstance().getCouponInfo(dtCouponCmd);
    }

    public void onCouponInfoResponse(DTIAPCouponInfoResponse dtIAPCouponInfoResponse) {
        TZLog.i("GetCouponManager", "dtGetCouponInfoResponse=" + dtIAPCouponInfoResponse.toString());
        // Only a result code of 1 counts as success; any other code, including 0 or negative
        // values, goes to onFail.
        if (dtIAPCouponInfoResponse.getResult() == 1) {
            TZLog.i("GetCouponManager", "Response success");
            if (callback != null) {
                callback.onSuccess(dtIAPCouponInfoResponse);
            }
        } else {
            TZLog.i("GetCouponManager", "Response failure");
            if (callback != null) {
                callback.onFail();
            }
        }
    }
}
