/*
 * Asks the user, on the current foreground activity, to verify their identity. If they confirm, it
 * opens a browser view of the verification URL. The URL carries the encoded account identifiers
 * and, when the originating number matches one of the user's own private numbers, that number's
 * country code and provider id. Closing the dialog only dismisses it and tells the optional
 * listener.
 */
package me.core.app.im.util.verify

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.dialog.CustomDialog
import apptype.UrlConstants
import app.util.Base64Utils
import me.core.app.im.manager.DTApplication
import me.core.app.im.manager.AccountManager2
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog

class IdentityVerify(private val fromPhoneNumber: String?) {

    fun showIdentityVerifyDialog() {
        showIdentityVerifyDialog(null)
    }

    fun showIdentityVerifyDialog(listener: OnIdentityVerifyListener?) {
        val activity = DTApplication.getInstance().currentActivity
        // With no current activity, or one that is finishing, nothing is shown and the listener is
        // not called.
        if (activity == null || activity.isFinishing) return
        CustomDialog.createTwoButtonDialog(activity,
                DTApplication.getInstance().getString(R.string.identity_verification),
                DTApplication.getInstance().getString(R.string.identity_verification_content),
                null,
                DTApplication.getInstance().getString(R.string.identity_verification_go),
                { dialog, which ->
                    val phoneId = "${AccountManager2.getInstance().userIdValue}_${AccountManager2.getInstance().elraniaId}"
                    // The payload is userIdValue and elraniaId joined by an underscore, then
                    // Base64-encoded. For example, 12 and 34 give "12_34" before encoding.
                    val base64Pair = Base64Utils.encodeBase64(phoneId.toByteArray())
                    // A null or empty fromPhoneNumber skips the lookup, so the URL gets an empty
                    // country code and pid 0.
                    val mine = if (TextUtils.isEmpty(fromPhoneNumber)) {
                        null
                    } else {
                        PrivatePhoneNumberManager.getInstance().findOwnNumber(fromPhoneNumber)
                    }
                    val countryCode = mine?.run { PrivatePhoneNumberManager.getInstance().getIsoByType(this) }
                            ?: ""
                    val providerId = mine?.providerId ?: 0
                    // Example: kyc X, country code US and provider 5 give identityVerifyUrl +
                    // "?kyc=X&countrycode=US&pid=5".
                    val url =
                            UrlConstants.identityVerifyUrl + "?kyc=" + base64Pair + "&countrycode=" + countryCode + "&pid=" + providerId
                    TZLog.d("IdentityVerify", "fromPhoneNumber=$fromPhoneNumber, url=$url")
                    val uri = Uri.parse(url)
                    activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    dialog!!.dismiss()
                },
                DTApplication.getInstance().getString(R.string.close),
                { dialog, which ->
                    dialog!!.dismiss()
                    // Only the close button reaches the listener; confirming does not call
                    // onCancel.
                    listener?.onCancel()
                }).apply {
            // Together with the next line, this blocks both the back key and outside touches, so
            // the dialog only goes away through one of its two buttons.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

    }

    /**
     * Callback for when the user closes the verification dialog without confirming.
     */
    interface OnIdentityVerifyListener {
        fun onCancel()
    }

}
