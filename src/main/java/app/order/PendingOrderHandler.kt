package app.order

import logger.AppLogger

/** Notes the products of the billing library whose orders an analytics event accompanies. */
object PendingOrderHandler {
    fun handle(productId: String) {
        AppLogger.log("pending order product=$productId")
    }
}
