package app.pay.api

import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.tz.gpbilling.data.request.DeliverSubsOrderRequest

/** Requests of the billing library to the pay server. */
interface ApiService {
    fun deliverSubsOrder(request: DeliverSubsOrderRequest, callBack: GsonResponseHandler<*>)
}
