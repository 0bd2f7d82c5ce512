/*
 * Reads and changes the do-not-disturb and voicemail state of one private phone item for a
 * DndSwitchController view, using DoNotDisturbHelper and VoicemailUtils. The item is shared state:
 * updateItem or setPhoneItem must run first, because every other method reads its phone number or
 * voicemail flag.
 */
package app.donotdisturb

import android.content.Intent
import app.analytics3.PhoneNumberBuyTracker
import me.core.app.im.activity.PrivatePhoneVoiceMailActivity
import me.core.app.im.phonenumber.nodisturb.helper.DoNotDisturbHelper
import me.core.app.im.phonenumber.privatephone.VoicemailUtils
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine
import me.syvovik.app.im.log.TZLog
import ui.donotdisturb.DndSwitchController

class DoNotDisturbPresenter internal constructor(val view: DndSwitchController) {

    /**
     * Because this is lateinit, reading it before either setter runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: PrivatePhoneItemOfMine

    var tag = "DoNotDisturbPresenter"

    fun refresh() {
        val activity = view.activity
    }

    fun isDoNotDisturbEnabled(): Boolean {
        val doNotDisturbHelper = DoNotDisturbHelper
        return doNotDisturbHelper.isDoNotDisturbOpen(item.phoneNumber)
    }

    fun isVoicemailEnabled(): Boolean {
        return VoicemailUtils.isPositive(item.useVoicemail)
    }
    
    fun openVoicemailSettings() {
        val activity = view.activity
        // With no activity attached, the call does nothing.
        if (activity != null) {
            val i = Intent(activity, PrivatePhoneVoiceMailActivity::class.java)
            i.putExtra("PrivatePhoneItemOfMine", item)
            // The result comes back to the activity's onActivityResult under request code 12.
            activity.startActivityForResult(i, 12)
        }
    }

    internal fun turnOffDoNotDisturb() {
        TZLog.i(tag, "settingWithTurnOff")
        DoNotDisturbHelper.setDoNotDisturbOpen(item.phoneNumber, false)
    }

    internal fun setDoNotDisturbUntilTurnedBack() {
        TZLog.i(tag, "settingWithUntilITurnItBack")
        DoNotDisturbHelper.setDoNotDisturbOpen(item.phoneNumber, true)
        // Only turning DND on is tracked; turnOffDoNotDisturb records no event.
        PhoneNumberBuyTracker.INSTANCE.trackTurnOnDnd()
    }

    fun updateItem(phoneItem: PrivatePhoneItemOfMine) {
        this.item = phoneItem
        // The item is assigned before binding, so it is already set when the view receives this
        // presenter.
        view.bindPresenter(this)
    }

    // Replaces the item without rebinding the view
    fun setPhoneItem(phoneItem: PrivatePhoneItemOfMine) {
        this.item = phoneItem
    }
}
