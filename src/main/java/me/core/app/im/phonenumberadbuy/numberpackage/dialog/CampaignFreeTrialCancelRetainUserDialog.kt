package me.core.app.im.phonenumberadbuy.numberpackage.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import app.binding.DialogCampaignFreeTrialCancelRetainUserBinding
import me.elrania.app.im.core.R

/**
 * Shown when the user cancels the free-trial payment: continue retries the trial, cancel gives up.
 * Either button closes the dialog before its action runs.
 */
class CampaignFreeTrialCancelRetainUserDialog(context: Context) : Dialog(context, R.style.TranslucentFloatDialog) {
    private val binding = DialogCampaignFreeTrialCancelRetainUserBinding.inflate(LayoutInflater.from(context)).also { setContentView(it.root) }

    fun setPriceDesc(desc: String) {
        binding.tvContinueRiskPriceDesc.text = desc
    }

    fun setOnContinueClickListener(action: () -> Unit) {
        binding.continueClick.setOnClickListener { dismiss(); action() }
    }

    fun setOnCancelClickListener(action: () -> Unit) {
        binding.cancelClick.setOnClickListener { dismiss(); action() }
    }
}
