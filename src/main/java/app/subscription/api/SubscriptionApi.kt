/*
 * Sends subscription, plan and config requests through OkHttpManager; every public method hands a
 * fixed path to sendGet or sendPost. Both helpers pick the base host from TpClient's
 * isInDN1Environment flag on each call, join it with the path and pass the result through
 * UrlConstants.local. GET forwards the caller's map as params unchanged, while POST first adds
 * userId and deviceId when they are missing and then sends the whole map as a JSON body. Responses
 * go to the caller's GsonResponseHandler.
 */
package app.subscription.api

import apptype.UrlConstants
import com.google.gson.GsonBuilder
import me.core.app.im.manager.DtAppInfo
import me.core.app.im.okhttpforpost.request.SubsRestoreRequest
import me.core.app.im.tpevent.TpClient
import me.dt.libok.OkHttpManager
import me.dt.libok.response.responsehandler.GsonResponseHandler

class SubscriptionApi {

    fun sendGet(path: String, params: MutableMap<String, Any>, handler: GsonResponseHandler<*>) {
        var mBaseUrl: String
        // The host is chosen per request, so a change of the environment flag takes effect on the
        // next call.
        if (TpClient.getInstance().isInDN1Environment) {
            mBaseUrl = "http://api-test.example:9230"
        } else {
            mBaseUrl = "https://api.example"
        }
        OkHttpManager.getInstance().get(UrlConstants.local("$mBaseUrl$path")).addParams(params).execute(handler)
    }

    fun sendPost(path: String, params: MutableMap<String, Any>, handler: GsonResponseHandler<*>) {
        // Writes into the caller's map, so after the call it also holds these keys; a caller that
        // already set userId or deviceId keeps its own value.
        if (!params.containsKey("userId")) {
            params["userId"] = DtAppInfo.getInstance().userIdValue
        }
        if (!params.containsKey("deviceId")) {
            params["deviceId"] = TpClient.getInstance().getDeviceId()
        }
        val jsonContent = GsonBuilder().disableHtmlEscaping().create().toJson(params)

        var mBaseUrl: String
        if (TpClient.getInstance().isInDN1Environment) {
            mBaseUrl = "http://api-test.example:9230"
        } else {
            mBaseUrl = "https://api.example"
        }

        OkHttpManager.getInstance().postString(UrlConstants.local("$mBaseUrl$path")).addBodyContent(jsonContent).execute(handler)
    }

    /**
     * 获取订阅详情
     */
    fun getSubDetail(request: MutableMap<String, Any>, callBack: GsonResponseHandler<*>) {
        sendGet("/telosWeb/number/ad/sub/detail", request, callBack)
    }

    fun getClientConfig(request: MutableMap<String, Any>, callBack: GsonResponseHandler<*>) {
        sendGet("/config/client", request, callBack)
    }

    fun getCountryAppAuthConfig(request: MutableMap<String, Any>, callBack: GsonResponseHandler<*>) {
        sendGet("/websvr/getCountryAppAuthConfig", request, callBack)
    }

    fun getSubList(request: MutableMap<String, Any>, callBack: GsonResponseHandler<*>) {
        sendGet("/plan/query/number/getSubList", request, callBack)
    }

    fun getUpgradeProducts(request: MutableMap<String, Any>, callBack: GsonResponseHandler<*>) {
        sendGet("/plan/query/upgrade/product", request, callBack)
    }

    fun getBurnInfo(request: MutableMap<String, Any>, callBack: GsonResponseHandler<*>) {
        sendGet("/plan/subscription/getBurnInfo", request, callBack)
    }

    /**
     * 获取升级商品列表
     */
    fun getUpdateProductList(request: MutableMap<String, Any>, callBack: GsonResponseHandler<*>) {
        sendPost("/telosWeb/number/getUpdateProductList", request, callBack)
    }

    /**
     * 上报第二线邮箱
     */
    fun reportSecondLineEmail(email: String, callBack: GsonResponseHandler<*>) {
        // A fresh map, so the body carries email plus the userId and deviceId that sendPost adds.
        val params = mutableMapOf<String, Any>()
        params["email"] = email
        sendPost("/plan/freeTrial/reportSecondLineEmail", params, callBack)
    }

    /**
     * 请求 burn 订阅
     */
    fun burnSubscription(request: MutableMap<String, Any>, callBack: GsonResponseHandler<*>) {
        sendPost("/telosWeb/subscription/burn", request, callBack)
    }

    fun bindBurnSubscription(request: MutableMap<String, Any>, callBack: GsonResponseHandler<*>) {
        sendPost("/telosWeb/subscription/burn/bind", request, callBack)
    }

    /**
     * 请求恢复订阅
     */
    fun restoreSubscription(request: SubsRestoreRequest, callBack: GsonResponseHandler<*>) {
        // toMutableMap copies the request's params, so the keys that sendPost adds land in the
        // copy.
        sendPost("/dtpay/subscription/v2/restore", request.toMapParams().toMutableMap(), callBack)
    }
}
