package me.core.app.im.phonenumberadbuy.numberpackage.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import app.binding.DialogCampaignFreeTrialSkipRetainUserBinding
import me.elrania.app.im.core.R

/**
 * Shown when the user skips the free-trial offer: confirm takes the trial, skip goes on without it.
 * Either button closes the dialog before its action runs.
 */
class CampaignFreeTrialSkipRetainUserDialog(context: Context) : Dialog(context, R.style.TranslucentFloatDialog) {
    private val binding = DialogCampaignFreeTrialSkipRetainUserBinding.inflate(LayoutInflater.from(context)).also { setContentView(it.root) }

    fun setPriceDesc(desc: String) {
        binding.tvConfirmRiskPriceDesc.text = desc
    }

    fun setOnConfirmClickListener(action: () -> Unit) {
        binding.confirmClick.setOnClickListener { dismiss(); action() }
    }

    fun setOnSkipClickListener(action: () -> Unit) {
        binding.skipClick.setOnClickListener { dismiss(); action() }
    }
}
