/*
 * Sends subscription delivery requests as JSON POST bodies. deliverSubsOrder turns the request
 * into a map and passes it to postRequest. postRequest adds the base URL from
 * GooglePlayBillingLib, serializes the map with Gson and posts it through OkHttpManager, leaving
 * the response to the caller's handler.
 */
package app.pay.api

import logger.AppLogger
import com.google.gson.GsonBuilder
import me.dt.libok.OkHttpManager
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.tz.gpbilling.GooglePlayBillingLib
import me.tz.gpbilling.data.request.DeliverSubsOrderRequest

class SubscriptionApiClient : ApiService {

  override fun deliverSubsOrder(
    request: DeliverSubsOrderRequest,
    callBack: GsonResponseHandler<*>
  ) {
    postRequest("/dtpay/subscription/v2/deliver", request.toMapParams(), callBack)
  }

  fun postRequest(
    uri: String,
    paramsMap: Map<*, *>,
    reqHandler: GsonResponseHandler<*>
  ) {
    // The uri is appended as is, so the base URL and the leading slash are joined with nothing
    // added.
    val requestUrl = GooglePlayBillingLib.getApiUrl() + uri
    val params = GsonBuilder().disableHtmlEscaping().create().toJson(paramsMap)
    AppLogger.debug("ApiServiceImpl", "执行 POST 请求: $requestUrl")
    OkHttpManager
      .getInstance()
      .postString(requestUrl)
      .addBodyContent(params)
      .execute(reqHandler)
  }
}
