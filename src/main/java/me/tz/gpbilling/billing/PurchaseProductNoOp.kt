/*
 * A function object that does nothing, for places needing a () -> Unit.
 */
package me.tz.gpbilling.billing

object PurchaseProductNoOp : () -> Unit {
    override fun invoke() {
    }
}
