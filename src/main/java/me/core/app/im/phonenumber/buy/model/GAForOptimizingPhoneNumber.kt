package me.core.app.im.phonenumber.buy.model

import app.stats.GaTracker

object GAForOptimizingPhoneNumber {
    const val STATUS = "Status"
    const val CLICK = "Click"

    /**
     * Uses the bare "OptimizingOfPhoneNumber" category with value 0. The three-argument overload
     * adds a category suffix.
     */
    fun sendEvent(action: String, label: String) {
        GaTracker.getInstance().sendEvent(
            "OptimizingOfPhoneNumber",
            action,
            label,
            0L
        )
    }

    const val START_ACTIVITY = "Start Activity"

    /**
     * @param category The category value of the GA event
     * @param label    The label value of the GA event
     */
    fun sendEventWithClickAction(category: String, label: String) {
        // The category becomes "OptimizingOfPhoneNumber.<category>" and the action is always
        // CLICK.
        sendEvent(category, CLICK, label)
    }

    /**
     * Sends an event under "OptimizingOfPhoneNumber.<category>".
     *
     * @param category
     * @param action
     */
    fun sendEvent(category: String, action: String, label: String) {
        GaTracker.getInstance().sendEvent(
            "OptimizingOfPhoneNumber.$category",
            action,
            label,
            0L
        )
    }
}
