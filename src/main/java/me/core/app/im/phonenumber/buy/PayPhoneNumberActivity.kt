/*
 * Runs the phone number purchase screen, acting as the view for PayPhoneNumberPresenter. onCreate
 * inflates the layout, wires back handling and starts the presenter. The presenter then calls back
 * into the overridden view methods to fill the number, tips and price rows, and to show or hide
 * parts of the page. Tapping a price row clears the other rows, marks itself selected and passes
 * its item to the presenter, which the pay button then acts on. If Google Play payment fails, the
 * dialogs offer cash or credit payment instead. The presenter continues credit payment on every
 * resume and unlocks the number when the page is destroyed.
 */
package me.core.app.im.phonenumber.buy

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.stats.GaTracker
import app.binding.PayPhoneNumberBinding
import app.phonenumber.ui.PhoneNumberPurchaseView
import app.phonenumber.util.getStringSafely
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.core.app.im.activity.DTActivity
import me.core.app.im.activity.PrivatePhoneSearchActivity
import me.core.app.im.activity.PurchaseActivity
import me.core.app.im.datatype.PrivatePhonePurchaseInfo
import me.core.app.im.invite.InviteUtil
import me.core.app.im.phonenumber.PhoneNumberPayBaseActivity
import me.core.app.im.phonenumber.buy.model.GAForOptimizingPhoneNumber
import me.core.app.im.phonenumber.buy.model.PhoneNumberInfo
import me.core.app.im.phonenumber.buy.model.PriceInfoOfPhoneNumberForUI
import me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel
import me.core.app.im.phonenumber.buy.presenter.PayPhoneNumberPresenter
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper
import me.core.app.im.phonenumber.privatephone.TermsClickableSpan
import me.core.app.im.phonenumberadbuy.event.trackPageBackEvent
import me.core.app.im.util.DialogUtil
import me.core.app.im.util.DtUtil
import me.core.app.im.util.StrUtils
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.DTVirtualProduct
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.log.TZLog

class PayPhoneNumberActivity : PhoneNumberPayBaseActivity(), PhoneNumberPurchaseView {
    /**
     * Serves as both the tracked screen name and the log tag.
     */
    private val tag = "OptimizePhoneNumber.PayPhoneNumberActivity"

    /**
     * Set in onCreate; view callbacks that read it before then would throw.
     */
    private lateinit var binding: PayPhoneNumberBinding
    private lateinit var presenter: PayPhoneNumberPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PayPhoneNumberBinding.inflate(layoutInflater)
        setContentView(binding.root)
        GaTracker.getInstance().trackScreen(tag)

        // The on-screen back button dispatches a normal back press, so it and the system back both
        // reach the callback registered below.
        binding.viewBack.root.setOnClickListener { dispatchBackPressed() }
        registerBackPressedCallback(true) { handleBackNavigation() }

        // start() runs inside apply, before the result is stored in presenter.
        presenter = PayPhoneNumberPresenter(this, this).apply {
            start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so returning from another
        // screen lets the presenter pick up a pending credit payment.
        presenter.continueCreditPay()
    }

    override fun onDestroy() {
        // The number is unlocked before the base class tears down, whether the page closed by
        // back, by destroy() or by the free-number button.
        presenter.unlockPhoneNumber()
        super.onDestroy()
    }

    /**
     * The presenter decides whether the cash payment guide should follow a failed Google Play
     * payment.
     */
    override fun onGooglePlayPayUnSuccess() {
        presenter.showCashPayGuideIfNeeded()
    }

    /**
     * Returns the first PrivatePhoneSearchActivity in DTActivity's list, or null if there is none.
     */
    private fun findPrivatePhoneSearchActivity(): Activity? {
        val activities = DTActivity.getActivityList()
        for (activity in activities) {
            if (activity is PrivatePhoneSearchActivity) {
                return activity
            }
        }
        return null
    }

    /**
     * Finishing the search screen takes it out of the task, so leaving this page after a purchase
     * does not return to it.
     */
    private fun finishPrePrivatePhoneSearchActivity() {
        val prePrivatePhoneSearchActivity = findPrivatePhoneSearchActivity()
        prePrivatePhoneSearchActivity?.finish()
    }

    private fun handleBackNavigation() {
        finish()
        trackPageBackEvent("number_buy")
    }

    /**
     * Fills the first subscription row. The click listener is set before callOnClick, so the
     * programmatic click runs it and selects this row by default.
     */
    private fun initFirstItemGPSUI(priceInfo: PriceInfoOfPhoneNumberForUI) {
        val firstItemData = priceInfo.firstItemData
        if (null != firstItemData) {
            binding.itemSubscribeYearOrSeason.setOnClickListener {
                clearAllItemsSelectedState()
                it.isSelected = true
                presenter.setSelectedPriceItem(firstItemData)
            }

            binding.tvDollarsPerMonthSubYearOrSeason.text = firstItemData.priceInfo
            if (null != firstItemData.priceDescription) {
                binding.tvDescriptionSubYearOrSeason.text = firstItemData.priceDescription
                binding.tvDescriptionSubYearOrSeason.visibility = View.VISIBLE
            } else {
                binding.tvDescriptionSubYearOrSeason.visibility = View.INVISIBLE
            }

            // When a save tip exists, only the text is set and the view keeps its layout
            // visibility.
            if (null != firstItemData.saveTip) {
                binding.tvSaveTipSubYearOrSeason.text = firstItemData.saveTip
            } else {
                binding.tvSaveTipSubYearOrSeason.visibility = View.INVISIBLE
            }

            binding.itemSubscribeYearOrSeason.callOnClick()
        }

        // The row and its divider line2 are shown or hidden together.
        if (null == priceInfo.firstItemData) {
            binding.itemSubscribeYearOrSeason.visibility = View.GONE
            binding.line2.visibility = View.GONE
        } else {
            binding.itemSubscribeYearOrSeason.visibility = View.VISIBLE
            binding.line2.visibility = View.VISIBLE
        }
    }

    /**
     * Same pattern as the first row, but without a save tip. The description is made INVISIBLE
     * rather than GONE, so the row keeps its height.
     */
    private fun initSecondItemGPSUI(priceInfo: PriceInfoOfPhoneNumberForUI) {
        val secondItemData = priceInfo.secondItemData
        if (null != secondItemData) {
            binding.itemSubscribeMonth.setOnClickListener {
                clearAllItemsSelectedState()
                it.isSelected = true
                presenter.setSelectedPriceItem(secondItemData)
            }

            binding.tvDollarsPerMonthSubMonth.text = secondItemData.priceInfo
            if (null != secondItemData.priceDescription) {
                binding.tvDescriptionSubMonth.text = secondItemData.priceDescription
                binding.tvDescriptionSubMonth.visibility = View.VISIBLE
            } else {
                binding.tvDescriptionSubMonth.visibility = View.INVISIBLE
            }

            binding.itemSubscribeMonth.callOnClick()
        }

        if (null == priceInfo.secondItemData) {
            binding.itemSubscribeMonth.visibility = View.GONE
            binding.line3.visibility = View.GONE
        } else {
            binding.itemSubscribeMonth.visibility = View.VISIBLE
            binding.line3.visibility = View.VISIBLE
        }
    }

    /**
     * Cash row. An absent description is GONE here, unlike the subscription rows, so the row
     * shrinks.
     */
    private fun initThirdItemCashPayUI(priceInfo: PriceInfoOfPhoneNumberForUI) {
        val thirdItemData = priceInfo.thirdItemData
        if (null != thirdItemData) {
            binding.tvDollarsCashPayment.text = thirdItemData.priceInfo
            if (null != thirdItemData.priceDescription) {
                binding.tvDescriptionCashPay.text = thirdItemData.priceDescription
                binding.tvDescriptionCashPay.visibility = View.VISIBLE
            } else {
                binding.tvDescriptionCashPay.visibility = View.GONE
            }

            binding.itemCashPayment.setOnClickListener {
                clearAllItemsSelectedState()
                it.isSelected = true
                presenter.setSelectedPriceItem(thirdItemData)
            }

            binding.itemCashPayment.callOnClick()
        }

        // The row is also hidden when InviteUtil.isGpPayInRisk() is true. Its callOnClick above
        // has already run by then, so its selection stays in effect unless a row initialized later
        // selects itself.
        if (null == priceInfo.thirdItemData || InviteUtil.isGpPayInRisk()) {
            binding.itemCashPayment.visibility = View.GONE
            binding.line4.visibility = View.GONE
        } else {
            binding.itemCashPayment.visibility = View.VISIBLE
            binding.line4.visibility = View.VISIBLE
        }
    }

    /**
     * Credit row; only the price text is shown, with no description.
     */
    private fun initFourthItemCashPayUI(priceInfo: PriceInfoOfPhoneNumberForUI) {
        val fourthItemData = priceInfo.fourthItemData
        if (null != fourthItemData) {
            binding.tvCreditPriceDesc.text = fourthItemData.priceInfo
            binding.itemCreditPayment.setOnClickListener {
                clearAllItemsSelectedState()
                it.isSelected = true
                presenter.setSelectedPriceItem(fourthItemData)
            }

            binding.itemCreditPayment.callOnClick()
        }

        if (null == priceInfo.fourthItemData) {
            binding.itemCreditPayment.visibility = View.GONE
            binding.line5.visibility = View.GONE
        } else {
            binding.itemCreditPayment.visibility = View.VISIBLE
            binding.line5.visibility = View.VISIBLE
        }
    }

    /**
     * Clearing all four rows before marking one keeps at most one row selected.
     */
    private fun clearAllItemsSelectedState() {
        binding.itemSubscribeYearOrSeason.isSelected = false
        binding.itemSubscribeMonth.isSelected = false
        binding.itemCashPayment.isSelected = false
        binding.itemCreditPayment.isSelected = false
    }

    /**
     * Formats the raw note with the app name, prefixes the country text, then tries to turn the
     * terms text into a clickable span. Returns early for a null view.
     */
    private fun setNoteTipText2(tvNoteTip: TextView?, filledCountryName: String) {
        if(tvNoteTip == null) return
        val tipsStringRaw = getString(R.string.private_phone_number_get_note_2)
        val termString = getString(R.string.feedback_termofservice)
        var spanStr = String.format(tipsStringRaw, getString(R.string.app_name_format))
        spanStr = filledCountryName + spanStr
        val spannableString = PrivatePhoneHelper.createHighlightSpan(TermsClickableSpan(this), spanStr, termString)
        if (spannableString == null) {
            // Fall back to an HTML-underlined terms link
            TZLog.i(tag, "setNoteTipText2...spanStr == null")
            // spanStr is used as a format string a second time. Any placeholder still left in it
            // receives the underlined HTML terms; if none is left, the text appears without a
            // link.
            val tipsString = String.format(spanStr, String.format("<font color=\"#008ef0\" style=\"TEXT-DECORATION: underline\">%1\$s</font>", termString))
            tvNoteTip.text = Html.fromHtml(tipsString)
        } else {
            tvNoteTip.text = spannableString
            // A transparent highlight avoids a colored flash when the span is tapped.
            tvNoteTip.highlightColor = Color.TRANSPARENT
            // LinkMovementMethod is needed for the TextView to deliver taps to the ClickableSpan.
            tvNoteTip.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    companion object {
        /**
         * Callers must put a serializable PhoneNumberInfo under the second key; the category is an
         * Int.
         */
        const val INTENT_KEY_CATEGORY = "INTENT_KEY_CATEGORY"
        const val INTENT_KEY_PHONE_NUMBER_INFO = "PayPhoneNumberActivity.INTENT_KEY_PHONE_NUMBER_INFO"
    }

    override fun getPhoneNumberInfo(): PhoneNumberInfo {
        // Read from the intent on every call. A missing extra makes the cast throw.
        return intent.getSerializableExtra(INTENT_KEY_PHONE_NUMBER_INFO) as PhoneNumberInfo
    }

    override fun getPhoneNumberCategory(): Int {
        // Defaults to 0 when the caller sets no category.
        return intent.getIntExtra(INTENT_KEY_CATEGORY, 0)
    }

    /**
     * Shown from the auto-renew branch. "Continue" restarts payment and the other option moves on
     * to the not-enough dialog. Because it cannot be cancelled, the user must choose an item.
     */
    override fun showDoNotWantAutoRenewDialog() {
        val dialog = IOSAlertDialog(this)
        dialog.show {
            setTitle(getStringSafely(R.string.quit_subscription_tip_3))
            setContent(getStringSafely(R.string.quit_subscription_tip_3_des_android))
            addItem(getStringSafely(R.string.quit_subscription_tip_3_op1)) {
                GAForOptimizingPhoneNumber.sendEvent("Click", "Continue To Order Button Of Not Want Auto Renew Dialog")
                presenter.startPay()
            }
            addItem(getStringSafely(R.string.quit_subscription_tip_3_op2)) {
                presenter.showNotEnoughDialog()
            }
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }

    override fun hiddenTipUIForNonePaySupport() {
        binding.layoutEmptyPayMethod.visibility = View.GONE
    }

    override fun hiddenPayButton() {
        binding.btnStartPay.visibility = View.INVISIBLE
    }

    override fun hiddenContentView() {
        binding.content.visibility = View.INVISIBLE
    }

    override fun hiddenPriceItemsView() {
        binding.priceItemsContainer.visibility = View.GONE
    }

    override fun showTipUIForNonePaySupport() {
        binding.layoutEmptyPayMethod.visibility = View.VISIBLE
    }

    /**
     * Offers a one-time cash payment, labelled with the price text the presenter supplies,
     * alongside a plain item.
     */
    override fun showNotEnoughDialog(oncePayPriceInfo: String) {
        val dialog = IOSAlertDialog(this)
        dialog.show {
            setTitle(getStringSafely(R.string.quit_subscription_tip_4))
            setContent(getStringSafely(R.string.quit_subscription_tip_4_des))
            addItem(oncePayPriceInfo) {
                GAForOptimizingPhoneNumber.sendEvent("Click", "Cash Price Info button Of Not Enough Dialog")
                presenter.startTempOnceCashPay()
            }
            addPlainItem(getStringSafely(R.string.quit_subscription_tip_4_op2))
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }

    override fun showUnavailablePhoneNumberDialog() {
        DialogUtil.showUnavailablePhoneNumberDialog(activity, getPhoneNumberInfo().phoneNumber)
    }

    /**
     * First dialog after a failed Google payment. It branches to either the payment-not-working
     * dialog or the auto-renew dialog, and both go through the presenter, which calls back into
     * this view.
     */
    override fun showSuggestionDialogAfterGooglePayFailed() {
        val dialog = IOSAlertDialog(this)
        dialog.show {
            setTitle(getStringSafely(R.string.quit_subscription_tip_1))
            setContent(getStringSafely(R.string.quit_subscription_tip_1_des))
            addItem(getStringSafely(R.string.quit_subscription_tip_1_op1)) {
                GAForOptimizingPhoneNumber.sendEvent("Click", "Payment Doesn't Work Button Of Dialog")
                presenter.showGooglePaymentNotWorkDialog()
            }
            addItem(getStringSafely(R.string.quit_subscription_tip_1_op2)) {
                GAForOptimizingPhoneNumber.sendEvent("Click", "Don't Want Auto-Renew Button Of Dialog")
                presenter.showAutoRenewDialog()
            }
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }

    override fun hiddenPurchase500CreditForFreeNumberLayout() {
        binding.layoutPurchase500CreditForFreeNumber.visibility = View.GONE
    }

    /**
     * Same layout as the not-enough dialog: a one-time cash option labelled with the price text,
     * plus a plain item.
     */
    override fun showGooglePaymentDoseNotWorkDialog(oncePayPriceInfo: String) {
        val dialog = IOSAlertDialog(this)
        dialog.show {
            setTitle(getStringSafely(R.string.quit_subscription_tip_2))
            setContent(getStringSafely(R.string.quit_subscription_tip_2_des_android))
            addItem(oncePayPriceInfo) {
                GAForOptimizingPhoneNumber.sendEvent("Click", "Cash Price Info Button Of Google Payment Doesn't Work Dialog")
                presenter.startTempOnceCashPay()
            }
            addPlainItem(getStringSafely(R.string.quit_subscription_tip_2_op2))
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }

    override fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showWaitProgress() {
        this.showWaitingDialog(R.string.wait)
    }

    override fun dismissWaitProgress() {
        this.dismissWaitingDialog()
    }

    private fun showWaitProgressDialog() {
        showWaitingDialog(30000, R.string.wait) { DialogUtil.ShowDialogForNetworkException() }
    }

    /**
     * Runs in a coroutine. The scroll happens after about 20 ms and the content appears after
     * about 40 ms, so it never shows at an old scroll position.
     */
    override fun showContentView() {
        // Scroll to the top before revealing the content
        launch {
            delay(20)
            binding.svContainer.scrollTo(0, 0)
            delay(20)
            binding.content.visibility = View.VISIBLE
        }
    }

    /**
     * Finishing triggers onDestroy, which unlocks the number.
     */
    override fun destroy() {
        finish()
    }

    /**
     * Rows are filled from fourth to first, and each row with data clicks itself, so the last
     * click wins. For example, with data only for the second and fourth rows, the fourth is
     * selected first and then the second, which stays selected.
     */
    override fun initPriceItemsView(priceInfoOfPhoneNumberForUI: PriceInfoOfPhoneNumberForUI) {
        initFourthItemCashPayUI(priceInfoOfPhoneNumberForUI)
        initThirdItemCashPayUI(priceInfoOfPhoneNumberForUI)
        initSecondItemGPSUI(priceInfoOfPhoneNumberForUI)
        initFirstItemGPSUI(priceInfoOfPhoneNumberForUI)
    }

    override fun startCashPay(product: DTVirtualProduct, purchaseInfo: PrivatePhonePurchaseInfo, privatePhoneInfoCanApply: PrivatePhoneInfoCanApply) {
    }

    override fun initPhoneNumberView() {
        // Shows the number from the intent extra in the formatted style.
        binding.tvPhoneNumber.text = DtUtil.getFormatedPrivatePhoneNumber(getPhoneNumberInfo().phoneNumber)
    }

    /**
     * The presenter inserts the country code text into the guaranteed tip. The second note gets an
     * empty prefix, so it starts directly with the formatted text.
     */
    override fun initTipsView() {
        val note1String2 = getString(R.string.guaranteed_tips_1)
        val filledCountryName = presenter.getFilledIsoCountryCodeText(note1String2)
        binding.tvTobeReplaceCountryName.text = filledCountryName
        setNoteTipText2(binding.privateBuyNoteTip, "")
    }

    /**
     * In order: report success, close the search screen, then reload the buy-method data from the
     * server into its cache.
     */
    override fun googlePlayPaySuccess() {
        presenter.sendGooglePlayPaySuccessEvent()
        finishPrePrivatePhoneSearchActivity()
        PrivatePhoneNumberBuyMethodModel.loadDataFromServerAndCacheIt()
    }

    /**
     * Opens the number's manager view with the applied item, then closes the search screen, which
     * leaves this page open.
     */
    override fun creditPaySuccess(itemApply: PrivatePhoneInfoCanApply) {
        gotoPrivatePhoneMgrGetView(null, itemApply, itemApply.phoneNumber)
        finishPrePrivatePhoneSearchActivity()
    }

    /**
     * Shows the free-number offer. The credit count is highlighted in orange inside the hint and
     * also filled into the button text.
     */
    override fun initPurchase500CreditForFreeNumberLayout(intentJsonAction: String, credits: Int) {
        binding.layoutPurchase500CreditForFreeNumber.visibility = View.VISIBLE
        binding.tvTipForGettingFreeNumber.text = StrUtils.getSpannableString(this, credits.toString(),
                String.format(getStringSafely(R.string.private_phone_buy_no_us_text_free_hint), credits),
                R.color.orange)
        binding.btnPurchaseText.text = String.format(getStringSafely(R.string.private_phone_buy_free_btn_text), "" + credits)
        // Opens PurchaseActivity with the JSON action and credit count, then finishes this page,
        // which unlocks the number in onDestroy.
        binding.btnPurchaseText.setOnClickListener {
            GAForOptimizingPhoneNumber.sendEvent("Click", "Buy 500 Credits For Free Number Button")
            val intent = Intent(this, PurchaseActivity::class.java)
            intent.putExtra("jsonAction", intentJsonAction)
            intent.putExtra("Credit", credits)
            this.startActivity(intent)
            this.finish()
        }
    }

    override fun initPayButton() {
        // The presenter pays for whichever item the last row click passed to setSelectedPriceItem.
        binding.btnStartPay.setOnClickListener { presenter.startPay() }
    }

    override fun gotoLowBalancePage(cashPricePriceInfo: Int) {
        // Passes the cash price value straight to the low-balance page.
        PayPhoneNumberLowBalanceActivity.start(this, cashPricePriceInfo)
    }
}
