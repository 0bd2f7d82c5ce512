/*
 * Requests cancel-subscription info from the edge HTTP helper. It sends the caller's type as text
 * and a fixed payWay of 2, and the reply goes to the supplied callback.
 */
@file:JvmName("SubscriptionRequests")

package subscription

import me.syvovik.im.core.edgehttp.DtHttpUtil
import me.syvovik.im.core.edgehttp.DtRequestCallBack
import me.syvovik.im.core.edgehttp.DtRequestParams

fun <T> requestCancelSubscriptionInfo(
    type: Int, requestCallBack: DtRequestCallBack<T>
) {
    val params = DtRequestParams()
    params.add("type", type.toString())
    params.add("payWay", "2")
    DtHttpUtil.edgeRequest(
        "/telosWeb/cancel/subscribe/info",
        params,
        requestCallBack
    )
}
