/*
 * Offers two routes for the user. The verify button opens LinkSecondPhoneActivity with a bundle
 * that names this class as its trigger source. The later button opens the country list for buying
 * a number. Each handler starts its screen and then dismisses the dialog, and back press or an
 * outside touch also closes it.
 */
package me.core.app.im.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import app.binding.PurchaseNumberVerifyDialogBinding
import me.core.app.im.activity.LinkSecondPhoneActivity
import me.core.app.im.phonenumber.buy.CountryListOfPhoneNumberActivity
import me.elrania.app.im.core.R

class PurchaseNumberOrVerifyExistingNumberDialog(private val context: Activity) :
    SuperDialog(context, R.style.TranslucentFloatDialog) {
    private lateinit var binding: PurchaseNumberVerifyDialogBinding

    companion object

    private fun onLinkPhoneClick(view: View) {
        val bundle = Bundle().apply {
            // TypeLinkPhone is set to 1 for LinkSecondPhoneActivity to read. The trigger source is
            // added to the same bundle before the activity starts.
            putInt("TypeLinkPhone", 1)
        }
        LinkSecondPhoneActivity.putTriggerSource(
            bundle,
            PurchaseNumberOrVerifyExistingNumberDialog::class.java
        )
        LinkSecondPhoneActivity.start(context, bundle)
        dismiss()
    }

    private fun onBuyNumberClick(view: View) {
        CountryListOfPhoneNumberActivity.start(context)
        dismiss()
    }

    private fun initView() {
        binding.btnVerify.setOnClickListener { this.onLinkPhoneClick(it) }
        binding.btnLater.setOnClickListener { this.onBuyNumberClick(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PurchaseNumberVerifyDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        initView()
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }
}
