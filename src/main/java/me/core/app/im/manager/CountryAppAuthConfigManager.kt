/*
 * Asks the server which authentication or pre-call action applies to the user's country and turns
 * the answer into one callback. whetherFirstToSubOrCredits launches a coroutine on
 * Dispatchers.Main. It gathers the country code, app version, user id, device id and login token
 * into a parameter map and calls getCountryAppAuthConfig. A transport failure, a null response or
 * a response whose isSuccess is false calls onError. Otherwise the type argument picks which
 * response field is examined and which single callback method runs. A type outside 1–3 matches no
 * branch, so no callback is called.
 */
package me.core.app.im.manager

import androidx.annotation.Keep
import app.subscription.api.ApiRequestHub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.core.app.im.okhttpforpost.response.CountryAppAuthConfigResponse
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.DtUtil
import me.core.app.im.util.UserCountryInfoUtil
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.syvovik.app.im.log.TZLog

@Keep
object CountryAppAuthConfigManager {

    private const val TAG = "CountryAppAuthConfigMgr"

    /**
     * The type selectors are ACTION_AUTH_TYPE, ACTION_CALL_PRE_TYPE and ACTION_HIGH_fRAUD_TYPE (1,
     * 2, 3); the other constants are response values compared inside each branch. Values repeat
     * across groups, for example ACTION_EMAIL and ACTION_CALL_PRE_TYPE are both 2, so a constant's
     * meaning depends on where it is compared.
     */
    const val ACTION_AUTH_TYPE = 1
    const val ACTION_EMAIL = 2

    const val ACTION_CALL_PRE_TYPE = 2
    const val ACTION_SUBSCRIBE = 1
    const val ACTION_BUY_COIN = 2
    const val ACTION_BIND_NUMBER = 3

    const val ACTION_HIGH_fRAUD_TYPE = 3
    const val ACTION_SMS = 1


    const val FRAUD_COUNTRY = 1
    const val NORMAL_COUNTRY = 0

    interface BooleanCallback {
        fun onResult(result: Boolean)
    }

    /**
     * onFraudCountryAction and onPurchaseRequired have empty default bodies, so implementers that
     * only query auth or pre-call types can leave them out; each completed request calls at most
     * one method.
     */
    interface AuthConfigCallback {
        fun onNoAuthRequired()
        fun onEmailAuth()
        fun onNoCallPreAction()
        fun onSubscribeAction()
        fun onBuyCoinAction()
        fun onFraudCountryAction(){}
        fun onPurchaseRequired(){}
        fun onError()
    }

    @JvmStatic
    fun whetherFirstToSubOrCredits(type: Int, callback: AuthConfigCallback){
        // A fresh CoroutineScope is created on every call and is not tied to any lifecycle, so the
        // request runs to completion even if the caller is gone.
        CoroutineScope(Dispatchers.Main).launch {
            val countryCode = UserCountryInfoUtil.fetchUserCountryInfo()
            val appVersion = DtUtil.getAppVersionName()
            val userId = DtAppInfo.getInstance().userIdValue
            val deviceId = TpClient.getInstance().deviceId
            val loginToken = TpClient.getInstance().loginToken

            val params = HashMap<String, Any>()
            params["countryCode"] = countryCode
            params["appVersion"] = appVersion
            params["userId"] = userId
            params["deviceId"] = deviceId
            // The login token is sent under the key "token".
            params["token"] = loginToken

            TZLog.i(TAG, "whetherFirstToSubOrCredits countryCode=$countryCode, appVersion=$appVersion, userId=$userId")

            ApiRequestHub.getInstance().getCountryAppAuthConfig(params, object : GsonResponseHandler<CountryAppAuthConfigResponse>() {
                override fun onFailure(code: Int, msg: String?) {
                    TZLog.e(TAG, "getCountryAppAuthConfig onFailure code=$code, msg=$msg")
                    callback.onError()
                }

                override fun onSuccess(code: Int, response: CountryAppAuthConfigResponse?) {
                    TZLog.i(TAG, "getCountryAppAuthConfig onSuccess response=$response")
                    if (response != null && response.isSuccess) {
                        when(type){
                            ACTION_AUTH_TYPE->{
                                // Only the first entry of authMethods is considered; a null or
                                // empty list gives null, which falls to onNoAuthRequired. An SMS
                                // value (1) also ends in onNoAuthRequired.
                                val authMethod = response.authMethods?.firstOrNull()
                                if (authMethod == ACTION_SMS) {
                                    // 需要短信认证，暂不实现
                                    callback.onNoAuthRequired()
                                } else if (authMethod == ACTION_EMAIL) {
                                    // 需要邮箱认证
                                    callback.onEmailAuth()
                                } else {
                                    // 无需认证
                                    callback.onNoAuthRequired()
                                }
                            }

                            ACTION_CALL_PRE_TYPE->{
                                // Only the first callPreActions entry is read: 1 leads to
                                // onSubscribeAction, 2 to onBuyCoinAction, and anything else,
                                // including a null or empty list, to onNoCallPreAction.
                                val authMethod = response.callPreActions?.firstOrNull()
                                if (authMethod == ACTION_SUBSCRIBE) {
                                    // 购买订阅
                                    callback.onSubscribeAction()
                                } else if (authMethod == ACTION_BUY_COIN) {
                                    // 绑定手机号 或 购买
                                    callback.onBuyCoinAction()
                                } else {
                                    // 无需认证
                                    callback.onNoCallPreAction()
                                }
                            }

                            ACTION_HIGH_fRAUD_TYPE->{
                                // A fraudFlag of 0 goes straight to onFraudCountryAction; the
                                // labeled return@onSuccess leaves the response handler so no later
                                // branch runs.
                                val flag = response.fraudFlag
                                if(flag == 0){

                                    callback.onFraudCountryAction()
                                    return@onSuccess
                                }

                                // Unlike the other types, flag 1 scans the whole callPreActions
                                // list; for example [3, 2] triggers onPurchaseRequired, while [3]
                                // or a null list triggers onFraudCountryAction.
                                if(flag == 1){
                                    val callPreActions = response.callPreActions ?: emptyList<Int>()
                                    if(callPreActions.contains(ACTION_SUBSCRIBE) || callPreActions.contains(ACTION_BUY_COIN)){

                                        // 需要购买
                                        callback.onPurchaseRequired()
                                        return@onSuccess

                                    }else{

                                        // 需要绑定手机号，暂不实现
                                        callback.onFraudCountryAction()
                                    }

                                    return@onSuccess
                                }

                                // Any fraudFlag value other than 0 or 1 also ends in
                                // onFraudCountryAction.
                                callback.onFraudCountryAction()
                            }

                        }
                    } else {
                        // Logs the response's result field, or "null" when the response itself is
                        // null.
                        TZLog.e(TAG, "getCountryAppAuthConfig logic failed, result=${response?.result}")
                        callback.onError()
                    }

                }
            })
        }
    }


}
