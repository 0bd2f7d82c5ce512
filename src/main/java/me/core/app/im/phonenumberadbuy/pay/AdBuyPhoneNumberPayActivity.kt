/*
 * Shows one phone number offered for purchase with up to two Google Play price options, and acts
 * as the view that AdBuyPhoneNumberPayPresenter drives. onCreate inflates the binding and then
 * starts the presenter, which calls back into this class to fill the number and price items, set
 * up the skip button and show or hide content and progress. Tapping a price item hands that price
 * to the presenter and starts Google Play payment. Both delivery outcomes lead to
 * checkOtherDeviceName, which opens the main or welcome screen. The number and category arrive as
 * intent extras written by startForResult, and onDestroy asks the presenter to unlock the number
 * on the server.
 */
package me.core.app.im.phonenumberadbuy.pay

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Toast
import app.binding.AdBuyPhoneNumberPayBinding
import app.phonenumber.util.getStringSafely
import me.core.app.im.activity.MainElrania
import me.core.app.im.activity.WelcomeActivity
import me.core.app.im.manager.MyProfileManager
import me.core.app.im.phonenumber.PhoneNumberPayBaseActivity
import me.core.app.im.phonenumber.buy.model.PhoneNumberInfo
import me.core.app.im.phonenumber.buy.model.PriceInfoOfPhoneNumberForUI
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager
import me.core.app.im.phonenumber.privatephone.TermsClickableSpan
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy
import me.core.app.im.phonenumberadbuy.pay.presenter.AdBuyPhoneNumberPayPresenter
import me.core.app.im.phonenumberadbuy.pay.view.AdBuyPhoneNumberPayView
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil
import me.core.app.im.util.DialogUtil
import me.core.app.im.util.DtUtil
import me.core.app.im.util.SharedPreferencesUtil
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.log.TZLog

class AdBuyPhoneNumberPayActivity : PhoneNumberPayBaseActivity(), AdBuyPhoneNumberPayView {
    private val tag = "OptimizePhoneNumber.AdBuyPhoneNumberPayActivity"
    /**
     * Both lateinit fields are set in onCreate before presenter.start(), so view callbacks made
     * during start can already use them.
     */
    private lateinit var binding: AdBuyPhoneNumberPayBinding
    private lateinit var presenter: AdBuyPhoneNumberPayPresenter

    private fun checkOtherDeviceName() {
        val firstName = MyProfileManager.getProfile().fullName
        // A missing or empty name sends the user to WelcomeActivity and closes this screen.
        // Otherwise MainElrania is launched and this activity is not finished here. The first-run
        // flag is cleared on both paths.
        if (firstName == null || firstName.isEmpty()) {
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        } else {
            MainElrania.launch(this)
        }
        SharedPreferencesUtil.saveIsFirstIn(false)
    }

    private fun handleBackNavigation() {
        finish()
        // finish() only schedules the close, so this analytics event is still sent after it.
        FBEventForAdBuy.getInstance().sendClickBackInPayPageEvent(0)
    }

    /**
     * Google Play in-app payment is the first item
     */
    private fun initFirstItemGPSUI(priceInfoOfPhoneNumberForUI: PriceInfoOfPhoneNumberForUI) {
        priceInfoOfPhoneNumberForUI.firstItemData?.run {
            binding.yearItem.visibility = View.VISIBLE
            binding.yearItem.setOnClickListener {
                TZLog.d(tag, "ADBuy, firstItemData startGooglePlayPay")
                // Inside run, this is the item's price data, not the activity, so the tapped
                // item's own price is what gets selected.
                presenter.setSelectedPrice(this)
                presenter.startGooglePlayPay()
            }
            binding.yearPrice.text = this.priceInfo

            if (this.priceDescription != null) {
                binding.yearDescription.text = this.priceDescription
                binding.yearDescription.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the description's space in the layout.
                binding.yearDescription.visibility = View.INVISIBLE
            }

            if (this.saveTip != null) {
                binding.yearSaveTip.text = saveTip
            } else {
                binding.yearSaveTip.visibility = View.INVISIBLE
            }
        }
        // With no first item data, the run block is skipped and the whole item is removed with
        // GONE.
        if (priceInfoOfPhoneNumberForUI.firstItemData == null) {
            binding.yearItem.visibility = View.GONE
        }
    }

    /**
     * Same pattern as the first item, but this item has no save tip.
     */
    private fun initSecondItemGPSUI(priceInfoOfPhoneNumberForUI: PriceInfoOfPhoneNumberForUI) {
        priceInfoOfPhoneNumberForUI.secondItemData?.run {
            binding.monthItem.visibility = View.VISIBLE
            binding.monthItem.setOnClickListener {
                TZLog.d(tag, "ADBuy, secondItemData startGooglePlayPay")
                presenter.setSelectedPrice(this)
                presenter.startGooglePlayPay()
            }
            binding.monthPrice.text = this.priceInfo
            if (this.priceDescription != null) {
                binding.monthDescription.text = this.priceDescription
                binding.monthDescription.visibility = View.VISIBLE
            } else {
                binding.monthDescription.visibility = View.INVISIBLE
            }
        }
        if (priceInfoOfPhoneNumberForUI.secondItemData == null) {
            binding.monthItem.visibility = View.GONE
        }
    }

    /**
     * Lets the presenter close the screen through the view interface.
     */
    override fun destroy() {
        finish()
    }

    override fun dismissWaitProgress() {
        dismissWaitingDialog()
    }

    override fun getPhoneNumberCategory(): Int {
        // Falls back to category 0 when the extra is missing.
        return intent.getIntExtra(INTENT_KEY_CATEGORY, 0)
    }

    override fun getPhoneNumberInfo(): PhoneNumberInfo {
        // Expects the extra written by startForResult; the non-null cast throws if it is absent.
        return intent.getSerializableExtra(INTENT_KEY_PHONE_NUMBER_INFO) as PhoneNumberInfo
    }

    override fun googlePlayPayNumberDeliverSuccess() {
        TZLog.i(tag, "ADBuy, googlePlayPayNumberDeliverSuccess")
        checkOtherDeviceName()
    }

    /**
     * A failed delivery leaves the screen the same way a successful one does.
     */
    override fun googlePlayPayNumberDeliverUnSuccess(type: Int, subType: Int, reason: String?) {
        TZLog.i(tag, "ADBuy, googlePlayPayNumberDeliverFailed")
        checkOtherDeviceName()
    }

    override fun googlePlayPaySuccess() {
        TZLog.i(tag, "ADBuy, googlePlayPaySuccess")
        // The ad-buy flow is marked finished as soon as payment succeeds, before delivery is
        // reported. The skip dialog's "No, thanks" button sets the same flag.
        AdBuyPhoneNumberSPUtil.setAdBuyFinished(true)
    }

    override fun gotoPrivatePhoneMgrGetView() {
        presenter.recordAndRefreshPhoneNumberList()
    }

    override fun hiddenContentView() {
        // The container and the timeReserved view are always hidden together, and showContentView
        // shows them together again.
        binding.container.visibility = View.INVISIBLE
        binding.timeReserved.visibility = View.INVISIBLE
    }

    override fun initPhoneNumberView() {
        // getPhoneNumberInfo reads the intent extra on each call, so both lines use the same
        // deserialized number.
        val flagDrawableResId = PrivatePhoneNumberManager.getInstance().getCountryFlagRes(getPhoneNumberInfo().isoCountryCode)
        binding.countryIcon.setImageResource(flagDrawableResId)
        binding.number.text = DtUtil.getFormatedPrivatePhoneNumber(getPhoneNumberInfo().phoneNumber)
    }

    override fun initPriceItemsView(priceInfoOfPhoneNumberForUI: PriceInfoOfPhoneNumberForUI) {
        initFirstItemGPSUI(priceInfoOfPhoneNumberForUI)
        initSecondItemGPSUI(priceInfoOfPhoneNumberForUI)
    }

    override fun initSkipButton() {
        binding.skip.setOnClickListener {
            FBEventForAdBuy.getInstance().sendShowSkipAlertEvent()
            // The show block configures the dialog with three buttons. Their click events report
            // choices "0", "1" and "2" in button order.
            AdBuySkipAlertDialog(this).show {
                setTitle(getStringSafely(R.string.tips))
                setContent(getStringSafely(R.string.privatenumber_advertisingvolume_pay_tips))
                addButton(getStringSafely(R.string.privatenumber_advertisingvolume_pay_tipschange)) {
                    TZLog.d(tag, "ADBuy, skip alert More numbers")
                    // RESULT_OK goes back to the caller of startForResult and means the user wants
                    // other numbers; it is the only setResult in this class.
                    setResult(Activity.RESULT_OK)
                    FBEventForAdBuy.getInstance().sendClickSkipAlertEvent("0")
                    activity.finish()
                }
                addButton(getStringSafely(R.string.privatenumber_advertisingvolume_pay_tipscontinuetopay)) {
                    TZLog.d(tag, "ADBuy, skip alert Continue")
                    FBEventForAdBuy.getInstance().sendClickSkipAlertEvent("1")
                }
                // This third choice is drawn in gray at 13f so it stands out less than the other
                // two.
                addButton(
                    getStringSafely(R.string.privatenumber_advertisingvolume_pay_tips_thanks),
                    R.color.color_gray_BBBBBB,
                    13f
                ) {
                    TZLog.d(tag, "ADBuy, skip alert No, thanks")
                    AdBuyPhoneNumberSPUtil.setAdBuyFinished(true)
                    FBEventForAdBuy.getInstance().sendClickSkipAlertEvent("2")
                    checkOtherDeviceName()
                }
                // Outside taps and back are disabled, so the dialog closes only through one of its
                // buttons.
                setCanceledOnTouchOutside(false)
                setCancelable(false)
            }
        }
    }

    override fun initTipsView() {
        val format = getString(R.string.private_phone_number_get_note_2)
        val key = getString(R.string.feedback_termofservice)
        val args = arrayOf<Any?>(getString(R.string.app_name_format))
        // Fills the note format with the app name. The terms text in key is then highlighted
        // inside the result.
        val privacy = String.format(format, *args)
        val ssSalary = PrivatePhoneHelper.createHighlightSpan(
            TermsClickableSpan(this),
            privacy,
            key
        )
        if (ssSalary == null) {
            // When no span could be built, the key is wrapped in a blue underlined font tag and
            // passed as the format argument to privacy, then rendered as HTML.
            binding.noteTip.text = Html.fromHtml(
                String.format(
                    privacy, *arrayOf(
                        String.format(
                            "<font color=\"#008ef0\" style=\"TEXT-DECORATION: underline\">%1\$s</font>",
                            *arrayOf(key)
                        )
                    )
                )
            )
        } else {
            binding.noteTip.text = ssSalary
            // A transparent highlight avoids a colored flash when the link is tapped.
            // LinkMovementMethod is needed so the clickable span receives taps.
            binding.noteTip.highlightColor = Color.TRANSPARENT
            binding.noteTip.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AdBuyPhoneNumberPayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.viewBack.root.setOnClickListener {
            // The toolbar arrow goes through dispatchBackPressed, so it follows the same back path
            // as the system button.
            dispatchBackPressed()
        }
        registerBackPressedCallback(true) {
            handleBackNavigation()
        }
        // The presenter is created only after setContentView, because start() immediately calls
        // view methods that use binding.
        presenter = AdBuyPhoneNumberPayPresenter(this, this)
        presenter.start()
    }

    override fun onDestroy() {
        // The number is unlocked on the server before the countdown view is cancelled and the base
        // class tears down.
        presenter.unlockCurrentPhoneNumberInServer()
        binding.timeReserved.cancel()
        super.onDestroy()
    }

    override fun onGooglePlayPayUnSuccess() {
        TZLog.i(tag, "ADBuy, onGooglePlayPayFailed or cancel")
    }

    override fun showContentView() {
        binding.container.visibility = View.VISIBLE
        binding.timeReserved.visibility = View.VISIBLE
    }

    override fun showUnavailablePhoneNumberDialog() {
        DialogUtil.showUnavailablePhoneNumberDialog(activity, getPhoneNumberInfo().phoneNumber)
    }

    override fun showWaitProgress() {
        showWaitingDialog(
            R.string.wait
        ) {
            // This callback opens the network-exception dialog from the waiting dialog.
            DialogUtil.ShowDialogForNetworkException()
        }
    }

    override fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        const val INTENT_KEY_CATEGORY = "INTENT_KEY_CATEGORY"
        /**
         * The key is prefixed with the class name, while the category key is plain.
         */
        const val INTENT_KEY_PHONE_NUMBER_INFO =
            "AdBuyPhoneNumberPayActivity.INTENT_KEY_PHONE_NUMBER_INFO"

        @JvmStatic
        fun startForResult(
            activity: Activity,
            currentPhoneInfoCanApply: PrivatePhoneInfoCanApply,
            requestCodeFromAdBuy: Int
        ) {
            // Turns the apply info into a PhoneNumberInfo stored as an extra, which
            // getPhoneNumberInfo reads back. The category is stored separately for
            // getPhoneNumberCategory.
            val info = PhoneNumberInfo.from(currentPhoneInfoCanApply)
            val intent = Intent(activity, AdBuyPhoneNumberPayActivity::class.java)
            intent.putExtra(INTENT_KEY_CATEGORY, currentPhoneInfoCanApply.category)
            intent.putExtra(INTENT_KEY_PHONE_NUMBER_INFO, info)
            // The caller gets its result under requestCodeFromAdBuy.
            activity.startActivityForResult(intent, requestCodeFromAdBuy)
        }
    }
}
