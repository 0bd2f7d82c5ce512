/*
 * Wraps a lambda in a class of function type, forwarding both arguments unchanged.
 */
package me.tz.gpbilling.billing

class PurchaseProductFailAdapter(
        private val onFailed: (errorCode: Int, reason: String?) -> Unit
    ) : (Int, String?) -> Unit {

    override fun invoke(errorCode: Int, reason: String?) {
        onFailed.invoke(errorCode, reason)
    }
}
