/*
 * Keeps a do-not-disturb toggle in step with a presenter. bindPresenter must run first, since it
 * sets the lateinit presenter and the activity that both dialogs need, seeds the toggle from the
 * presenter and then attaches the listener. Turning the toggle on needs voicemail: without it, the
 * voicemail dialog opens and the toggle is reset, otherwise a bottom dialog asks how to enable do
 * not disturb. Turning it off calls the presenter directly.
 */
package me.core.app.im.phonenumber.nodisturb.view

import android.view.View
import android.widget.CompoundButton
import android.widget.ToggleButton
import me.core.app.im.activity.DTActivity
import app.donotdisturb.DoNotDisturbPresenter
import app.phonenumber.util.getStringSafely
import me.core.app.im.phonenumber.nodisturb.dialog.PhoneNumberAlertDialog
import me.core.app.im.phonenumber.nodisturb.dialog.PhoneNumberBottomAlertDialog
import me.elrania.app.im.core.R

class DoNotDisturbView(
    private val toggleButton: ToggleButton
) {
    
    private lateinit var presenter: DoNotDisturbPresenter
    var activity: DTActivity? = null
        private set
    
    fun bindPresenter(presenter: DoNotDisturbPresenter) {
        // The toggle's context must be a DTActivity, or this cast throws.
        this.activity = toggleButton.context as DTActivity
        this.presenter = presenter
    
        // This is set before the listener is attached, so the initial state does not reach
        // onCheckedChanged.
        toggleButton.isChecked = presenter.isDoNotDisturbEnabled()
        toggleButton.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckedChanged(buttonView, isChecked)
        }
    }
    
    private fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only react to changes made by the user
        if (!buttonView.isPressed) {
            // Changes made in code while the button is not pressed end here, such as the cancel
            // item resetting the toggle.
            return
        }
    
        if (isChecked) {
            // Do not disturb needs voicemail; ask to enable it first
            if (!presenter.isVoicemailEnabled()) {
                showVoicemailDialog()
                // The toggle is reset because do not disturb was not turned on.
                toggleButton.isChecked = false
                return
            }
    
            // The toggle stays checked while the dialog is open; only its cancel item unchecks it.
            showDoNotDisturbDialog()
            
        } else {
            presenter.turnOffDoNotDisturb()
        }
    }
    
    fun showVoicemailDialog() {
        // Before bindPresenter, activity is null and no dialog is shown.
        val activity = this.activity ?: return
        val voicemailDialog = PhoneNumberAlertDialog(activity)
        voicemailDialog.setTitleResId(R.string.do_not_disturb_check_voicemail_dialog_title)
        voicemailDialog.setMessageResId(R.string.do_not_disturb_check_voicemail_dialog_content)
        voicemailDialog.setNegativeButtonResId(R.string.cancel)
        voicemailDialog.setPositiveButtonResId(R.string.do_not_disturb_check_voicemail_dialog_enable)
        voicemailDialog.setNegativeListener { view ->
            dismissDialog(voicemailDialog, view)
        }
    
        voicemailDialog.setPositiveListener { view ->
            onVoicemailDialogConfirm(voicemailDialog, view)
        }
        voicemailDialog.show()
    }
    
    fun showDoNotDisturbDialog() {
        val activity = this.activity ?: return
        PhoneNumberBottomAlertDialog(activity).buildAndShow {
            setTitle(getStringSafely(R.string.do_not_disturb_dialog_setting_title))
            addDefaultItem(getStringSafely(R.string.do_not_disturb_dialog_setting_until_turn_back)) {
                presenter.setDoNotDisturbUntilTurnedBack()
            }
            addDefaultItem(getStringSafely(R.string.cancel)) {
                toggleButton.isChecked = false
            }
            // The dialog cannot be dismissed without picking an item, so the toggle is never left
            // checked without a choice.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }
    
    private fun dismissDialog(dialog: PhoneNumberAlertDialog, view: View) {
        dialog.dismiss()
    }
    
    private fun onVoicemailDialogConfirm(dialog: PhoneNumberAlertDialog, view: View) {
        dialog.dismiss()
        presenter.openVoicemailSettings()
    }
}
