/*
 * Adapts a lambda to a class implementing (String) -> Unit, passing its argument straight through.
 */
package me.tz.gpbilling.billing

class PurchaseProductSuccessAdapter(
        private val onSuccess: (thirdOrderId: String) -> Unit
    ) : (String) -> Unit {
    override fun invoke(it: String) {
        onSuccess.invoke(it)
    }
}
