/*
 * Asks the user to confirm ending a subscription and reports the answer through the listener
 * lambda: true for the cancel-subscription button and false for not-yet. The text depends on
 * phoneNumber. A null or empty value gives a generic title and body; any other value gives a
 * second title and a body with the formatted number inserted. Each button logs a tracker event,
 * calls the listener, then dismisses. Outside touch and back are disabled, so the listener is only
 * called from one of the two buttons.
 */
package me.core.app.im.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.analytics3.PhoneNumberBuyTracker
import app.binding.DialogCancelSubscriptionBinding
import me.core.app.im.util.PhoneNumberUtils
import me.core.app.im.util.StrUtils
import me.elrania.app.im.core.R

/**
 * 取消订阅的弹窗
 */
class SubscriptionCancelDialog(
    private val activity: Activity,
    private val phoneNumber: String?,
    private val listener: (Boolean) -> Unit,
) : SuperDialog(activity, R.style.TranslucentFloatDialog) {

    private var binding: DialogCancelSubscriptionBinding? = null
    private fun getBinding(): DialogCancelSubscriptionBinding {
        return binding!!
    }

    private fun initView() {
        if (phoneNumber.isNullOrEmpty()) {
            getBinding().tvSubscribeTitle.text =
                activity.resources.getString(R.string.dialog_cancel_subscription_title2)
            getBinding().tvSubscribeContent.text =
                activity.resources.getString(R.string.dialog_cancel_subscription_no_relation_content)
        } else {
            getBinding().tvSubscribeTitle.text =
                activity.resources.getString(R.string.dialog_cancel_subscription_title1)
            val tips = activity.resources.getString(R.string.dialog_cancel_subscription_relation_content)
            // The template receives the number through String.format. The same formatted number is
            // then passed to StrUtils.getSpannableString, together with the full text and
            // R.color.app_theme_base_blue, to style it within the content.
            val content = String.format(tips,PhoneNumberUtils.formatPhoneNumber(phoneNumber))
            val spannableString = StrUtils.getSpannableString(activity,PhoneNumberUtils.formatPhoneNumber(phoneNumber),content,
                R.color.app_theme_base_blue)
            getBinding().tvSubscribeContent.text =spannableString
        }
        getBinding().btnCancel.setOnClickListener { this.onConfirmClick(it) }
        getBinding().btnNotYet.setOnClickListener { this.onCancelClick(it) }
    }

    private fun onConfirmClick(view: View) {
        PhoneNumberBuyTracker.INSTANCE.trackRawEvent("sub_end_alert_ok")
        listener(true)
        dismiss()
    }

    private fun onCancelClick(v: View) {
        PhoneNumberBuyTracker.INSTANCE.trackRawEvent("sub_end_alert_cancel")
        listener(false)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogCancelSubscriptionBinding.inflate(layoutInflater)
        setContentView(getBinding().getRoot())
        initView()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}
