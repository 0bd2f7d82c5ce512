/*
 * Drives the number-buying screen for a NearestAreaCodeView. Each action runs as a coroutine on a
 * main-thread scope: it shows the waiting dialog, asks the model for an area code or a random
 * number, and then either opens the next activity or shows a toast. The model is built once from
 * the view's country code extra, so every lookup refers to that country. cancelScope must be
 * called when the view goes away, because launched work keeps running until the scope is
 * cancelled.
 */
package me.core.app.im.phonenumber.buy.presenter

import android.content.Intent
import android.widget.Toast
import app.phonenumber.ui.NearestAreaCodeView
import app.phonenumber.util.getStringSafely
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import me.core.app.im.activity.PrivatePhoneChoosePremiumSearchActivity
import me.core.app.im.phonenumber.buy.PayPhoneNumberActivity
import me.core.app.im.phonenumber.buy.model.NearestAreaCodeAndRandomPhoneNumberModel
import me.core.app.im.phonenumber.buy.model.PhoneNumberOptimizeConfigHelper
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog

/**
 * Finds the nearest area code to open the number search, or fetches a random number and opens payment.
 */
class NearestAreaCodeAndRandomPhoneNumberPresenter(private val view: NearestAreaCodeView) : CoroutineScope {

    /**
     * MainScope runs on Dispatchers.Main with a SupervisorJob, so each launch here runs on the UI
     * thread and one failed job does not cancel its siblings.
     */
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Cancellation is final: any launch after this starts no work, so call it only when the view
     * is torn down.
     */
    fun cancelScope() {
        scope.cancel()
    }

    private val logTag = "OptimizePhoneNumber.NearestAreaCodeAndRandomPhoneNumberPresenter"

    private val model = NearestAreaCodeAndRandomPhoneNumberModel(view.getCountryCodeExtra())

    private var vip = false

    fun findNearestAreaCodeAndJumpToChoosePhoneNumberActivity() {
        launch {
            view.showWaitingDialog2()
            val isoCountryCode = model.isoCountryCode
            val nearestAreaCode = model.findNearestAreaCode()
            // A null result means no area code is available and falls back to the sold-out tip;
            // the dialog is dismissed on both paths.
            if (nearestAreaCode != null) {
                view.openSearchActivity(isoCountryCode, nearestAreaCode)
            } else {
                view.showToast(getStringSafely(R.string.number_soldout_tip))
            }
            view.dismissWaitingDialog2()
        }
    }

    fun showSearchView() {
        view.hideSecondSection()
    }

    /**
     * true when the country is not the US
     */
    fun isNotUsCountry(): Boolean {
        // The comparison ignores case, so "us" also counts as the US.
        return !model.isoCountryCode.equals("US", true)
    }

    // 获取随机号码
    fun obtainRandomPhoneNumberAndJumpToPayActivity() {
        launch {
            view.showWaitingDialog2()
            val phoneNumber = model.obtainRandomPhoneNumber()

            // Null and an empty number are handled separately: null gives the sold-out tip and an
            // empty number gives the country-choice tip. Each path dismisses the dialog before
            // returning.
            if (phoneNumber == null) {
                view.showToast(getStringSafely(R.string.number_soldout_tip))
                view.dismissWaitingDialog2()
                return@launch
            }

            if (phoneNumber.phoneNumber.isEmpty()) {
                view.showToast(getStringSafely(R.string.privatenumber_advertisingvolume_order_countrychoosevoidtips))
                view.dismissWaitingDialog2()
                return@launch
            }

            // The lock runs as a child job on the IO dispatcher and is not awaited, so the payment
            // screen opens without waiting for the server.
            launch(Dispatchers.IO) {
                model.lockPhoneNumberInServer(phoneNumber)
            }

            val intent = Intent(view.getContext2(), PayPhoneNumberActivity::class.java)
            intent.putExtra("PayPhoneNumberActivity.INTENT_KEY_PHONE_NUMBER_INFO", phoneNumber)
            intent.putExtra("INTENT_KEY_CATEGORY", 0)
            view.getContext2().startActivity(intent)
            view.dismissWaitingDialog2()
        }
    }

    fun setVip(vip: Boolean) {
        this.vip = vip
    }

    /**
     * Hides both sections for a US user with free number access in the US search case.
     */
    fun setupPhoneNumberBuyFlow() {
        if (PhoneNumberOptimizeConfigHelper.INSTANCE.enableNewMethodWhenBuyPhoneNumber()) {
            TZLog.i(logTag, "Now enable New Method When Buy PhoneNumber")
            val usUserWithFreeNumberAccess = model.isUSUserWithFreeNumberAccess()
            TZLog.i(logTag, "Current User is ${if (!usUserWithFreeNumberAccess) "Not " else ""}" +
                    "Us User With Free Number Access ")
            // Binding happens only when the flag is on, so with it off the view never receives
            // this presenter.
            view.bindPresenter(this)

            val inUSSearchNumberCase = model.inUSSearchNumberCase()
            TZLog.i(logTag, "Is ${if (!inUSSearchNumberCase) "Not " else ""}in US NumberCase Search NumberCase ")

            // Both conditions must hold; either one alone leaves both sections visible.
            if (inUSSearchNumberCase && usUserWithFreeNumberAccess) {
                view.hideFirstSection()
                view.hideSecondSection()
            }
        } else {
            view.hideRootView()
        }
    }

    fun jumpToPremiumSearchActivity() {
        // The VIP toast is only informational; the premium search opens either way.
        if (vip) {
            Toast.makeText(view.getContext2(), getStringSafely(R.string.vanity_toast_vip), Toast.LENGTH_LONG).show()
        }
        val intent = Intent(view.getContext2(), PrivatePhoneChoosePremiumSearchActivity::class.java)
        view.getContext2().startActivity(intent)
    }

}
