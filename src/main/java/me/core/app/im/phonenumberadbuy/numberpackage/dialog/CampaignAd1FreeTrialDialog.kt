package me.core.app.im.phonenumberadbuy.numberpackage.dialog

import android.app.Dialog
import android.content.Context
import android.widget.Button
import me.elrania.app.im.core.R

/**
 * Offers the free trial on the campaign page with one button; the button closes the dialog and
 * then starts the trial purchase.
 */
class CampaignAd1FreeTrialDialog(context: Context) : Dialog(context, R.style.TranslucentFloatDialog) {
    private val button = Button(context).apply { setText(R.string.start_freetrial_button) }.also { setContentView(it) }

    fun setOnFreeTrialBtnClickListener(action: () -> Unit) {
        button.setOnClickListener { dismiss(); action() }
    }
}
