/*
 * Keeps a do-not-disturb ToggleButton in step with a DoNotDisturbPresenter. bindPresenter must run
 * first: it sets activity and the lateinit presenter, copies the enabled state onto the toggle and
 * installs the change listener. When the user checks the toggle, a voicemail prompt appears if
 * voicemail is off, and the toggle is reverted. If voicemail is on, a bottom dialog offers "until
 * turned back" or cancel. Unchecking turns do-not-disturb off. The companion functions act as the
 * dialog and toggle handlers, and each takes the controller as an argument.
 */
package ui.donotdisturb

import android.view.View
import android.widget.CompoundButton
import android.widget.ToggleButton
import app.donotdisturb.DoNotDisturbPresenter
import app.phonenumber.util.getStringSafely
import me.core.app.im.activity.DTActivity
import me.core.app.im.phonenumber.nodisturb.dialog.PhoneNumberAlertDialog
import me.core.app.im.phonenumber.nodisturb.dialog.PhoneNumberBottomAlertDialog
import me.elrania.app.im.core.R

class DndSwitchController(val toggleButton: ToggleButton) {
    var activity: DTActivity? = null
        private set
    lateinit var presenter: DoNotDisturbPresenter

    fun bindPresenter(presenter: DoNotDisturbPresenter) {
        // The button's context must be a DTActivity, or this cast throws ClassCastException.
        this.activity = toggleButton.context as DTActivity
        this.presenter = presenter
        // Set before the listener is attached, so the initial sync does not reach onToggleChanged.
        this.toggleButton.isChecked = this.presenter.isDoNotDisturbEnabled()
        this.toggleButton.setOnCheckedChangeListener { buttonView, isChecked ->
            onToggleChanged(this, buttonView, isChecked)
        }
    }

    fun showVoicemailDialog() {
        this.activity?.let { activity ->
            PhoneNumberAlertDialog(activity).apply {
                this.setTitleResId(R.string.do_not_disturb_check_voicemail_dialog_title)
                this.setMessageResId(R.string.do_not_disturb_check_voicemail_dialog_content)
                // The positive button is labelled cancel and only dismisses the dialog; the
                // negative button is the one that opens voicemail settings.
                this.setPositiveButtonResId(R.string.cancel)
                this.setNegativeButtonResId(R.string.do_not_disturb_check_voicemail_dialog_enable)
                this.setPositiveListener { onVoicemailCancelClick(this, it) }
                this.setNegativeListener { onVoicemailConfirmClick(this, this@DndSwitchController, it) }
            }.show()
        }
    }

    fun showBottomDialog() {
        this.activity?.let { activity ->
            PhoneNumberBottomAlertDialog(activity).buildAndShow { setupBottomDialog(this@DndSwitchController, this) }
        }
    }

    companion object {
        fun setupBottomDialog(controller: DndSwitchController, builder: PhoneNumberBottomAlertDialog.Builder) {
            builder.setTitle(getStringSafely(R.string.do_not_disturb_dialog_setting_title))
            builder.addDefaultItem(getStringSafely(R.string.do_not_disturb_dialog_setting_until_turn_back)) {
                onUntilTurnBackClick(controller, it)
            }
            builder.addDefaultItem(getStringSafely(R.string.cancel)) { onCancelUncheck(controller, it) }
            // The dialog cannot be dismissed by back or outside touches, so the user must choose
            // an item; choosing cancel unchecks the toggle.
            builder.setCancelable(false)
            builder.setCanceledOnTouchOutside(false)
        }

        fun onUntilTurnBackClick(controller: DndSwitchController, view: View) {
            // Leaves the toggle checked, because the do-not-disturb mode is now on.
            controller.presenter.setDoNotDisturbUntilTurnedBack()
        }

        fun onCancelUncheck(controller: DndSwitchController, view: View?) {
            controller.toggleButton.isChecked = false
        }

        fun onVoicemailCancelClick(dialog: PhoneNumberAlertDialog, view: View?) {
            dialog.dismiss()
        }

        fun onVoicemailConfirmClick(dialog: PhoneNumberAlertDialog, controller: DndSwitchController, view: View?) {
            dialog.dismiss()
            controller.presenter.openVoicemailSettings()
        }

        fun onToggleChanged(controller: DndSwitchController, buttonView: CompoundButton, isChecked: Boolean) {
            // only react to changes made by the user
            if (!buttonView.isPressed) return

            if (isChecked) {
                if (!controller.presenter.isVoicemailEnabled()) {
                    controller.showVoicemailDialog()
                    // Reverts the toggle, because do-not-disturb is enabled only after voicemail
                    // is on.
                    controller.toggleButton.isChecked = false
                } else {
                    controller.showBottomDialog()
                }
            } else {
                controller.presenter.turnOffDoNotDisturb()
            }
        }
    }
}
