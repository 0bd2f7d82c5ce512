/*
 * Collects an email address for a subscription cancellation request and sends it to the server.
 * The email field's text watcher enables the confirm button and clears any error state.
 * submitEmail validates the address, shows a progress dialog and reports the email. The screen
 * closes only after the user acknowledges the confirmation dialog. The product id comes from the
 * launching intent and is used only in the tracking event.
 */
package me.core.app.im.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.binding.ActivityCancelSubscriptionBinding
import app.subscription.api.ApiRequestHub
import app.tracking.EventTracker
import me.core.app.im.okhttpforpost.response.OkHttpBaseResponse
import me.core.app.im.okhttpforpost.response.isSuccess
import me.core.app.im.util.DialogUtil
import me.core.app.im.util.DtUtil
import me.core.app.im.view.CustomProgressDialog
import me.elrania.app.im.core.R
import me.dt.libok.response.responsehandler.GsonResponseHandler

class CancelSubscriptionActivity : AppCompatActivity() {
    private lateinit var binding: ActivityCancelSubscriptionBinding

    /**
     * Stays empty when the intent has no productId extra, and the tracking event then carries an
     * empty value.
     */
    var productId: String = ""

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCancelSubscriptionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        productId = intent.getStringExtra("productId") ?: ""

        binding.etInputEmail.requestFocus()

        binding.includeBack.root.setOnClickListener {
            finish()
        }

        binding.btnConfirm.setOnClickListener {
            submitEmail()
        }

        binding.etInputEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Any non-empty text enables the button, even a single space. Checking the email
                // format is left to submitEmail.
                binding.btnConfirm.isEnabled = s?.toString().isNullOrEmpty().not()
                // Every edit clears the error state left by a failed validation, so the hint is
                // never shown over text the user has since changed.
                binding.tvIncorrectHint.visibility = View.GONE
                binding.etInputEmail.isActivated = false
            }

        })
    }

    private fun submitEmail() {
        var email = binding.etInputEmail.text.toString()
        // An invalid address marks the field as activated and shows the hint, and no request is
        // sent.
        if (DtUtil.isEmailValid(email).not()) {
            binding.etInputEmail.isActivated = true
            binding.tvIncorrectHint.visibility = View.VISIBLE
            return
        }
        val progress = CustomProgressDialog(this, getString(R.string.wait))
        progress.show()
        ApiRequestHub.getInstance().reportSecondLineEmail(email,
            object : GsonResponseHandler<OkHttpBaseResponse<Boolean>>() {
                // On failure only the progress dialog is closed, and the screen stays open so the
                // user can submit again.
                override fun onFailure(statusCode: Int, errorInfo: String?) {
                    super.onFailure(statusCode, errorInfo)
                    progress.dismiss()
                }

                override fun onSuccess(
                    statusCode: Int, response: OkHttpBaseResponse<Boolean>?
                ) {
                    // The tracking event fires only when the response reports success, but the
                    // progress dialog is closed and the confirmation dialog is shown in either
                    // case.
                    if (response.isSuccess()) {
                        EventTracker.trackEvent("subscription_cancel_email_submit", map = mapOf("productid" to productId))
                    }
                    progress.dismiss()
                    DialogUtil.showDialog(
                        this@CancelSubscriptionActivity,
                        R.string.request_sent,
                        R.string.manage_subs_submit_email_success,
                        R.string.ok,
                        { dialog, _ ->
                            dialog.dismiss()
                            // The screen finishes from the dialog's button, so it stays open until
                            // the user taps OK.
                            finish()
                        })
                }
            })
    }
}
