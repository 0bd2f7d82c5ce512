/*
 * Shows the plan purchase screen that non-US users see for a private phone number, as the view
 * half of a presenter pair. The activity builds its binding and hands itself to the presenter,
 * which then drives the screen through the view callbacks: guide setup, product data, showing or
 * hiding the content, wait dialogs, errors and navigation. The selected plan is held by the
 * presenter. Tapping the week or month card redoes the highlighting and sends the pick back
 * through setSelectedProduct, which the pay button's purchase call relies on. The phone number on
 * sale comes from the launching intent in one of two shapes, chosen by a boolean extra.
 */
package me.core.app.im.phonenumberadbuy.numberpackagefornotus

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.NotUsPackagePurchaseBinding
import app.phonenumber.util.getStringSafely
import apptype.UrlConstants
import me.core.app.im.activity.DTActivity
import me.core.app.im.activity.MainElrania
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity
import me.core.app.im.phonenumberadbuy.base.ScopedActivity
import me.core.app.im.phonenumberadbuy.event.PackageNumberForNotUSTracker
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.model.PackagePurchaseForNotUSBuyDataForUI
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.presenter.PackagePurchaseForNotUSUserPresenter
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.view.PackagePurchaseForNotUSUserView
import me.core.app.im.phonenumberadbuy.registerguide.CampaignConfigMgr
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil
import me.core.app.im.util.DialogUtil
import me.core.app.im.util.DtUtil
import me.core.app.im.util.StrUtils
import me.core.app.im.util.ToastUtil
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine

class PackagePurchaseForNotUSUserActivity : ScopedActivity(), PackagePurchaseForNotUSUserView {

    private lateinit var presenter: PackagePurchaseForNotUSUserPresenter
    private lateinit var binding: NotUsPackagePurchaseBinding

    /**
     * Stays null until initUI inflates the products stub, and the product methods do nothing while
     * it is null. A ViewStub can be inflated only once, so initUI must not run twice.
     */
    private var productsRootView: View? = null


    companion object {
        private val tag = "NotUSUser.PackagePurchaseForNotUSUserActivity"

        /**
         * KEY_IS_FROM_CHOOSE tells getPhoneInfoCanApplyIntentData which of the other two keys
         * holds the number.
         */
        private val KEY_NUMBER_INFO = "INTENT_KEY_PHONE_NUMBER_INFO"
        private val KEY_IS_FROM_CHOOSE = "INTENT_KEY_IS_FROM_CHOOSE"
        private val KEY_ITEM_OF_MINE = "INTENT_KEY_ITEM_OF_MINE"

        /**
         * Entry from number selection, which passes the offer as it is.
         */
        @JvmStatic
        fun start(activity: DTActivity, phoneInfoCanApply: PrivatePhoneInfoCanApply) {
            val intent = Intent(activity, PackagePurchaseForNotUSUserActivity::class.java)
            intent.putExtra(KEY_NUMBER_INFO, phoneInfoCanApply)
            intent.putExtra(KEY_IS_FROM_CHOOSE, true)

            activity.startActivity(intent)
        }

        /**
         * Entry for a number the user already owns. When it is read back, the item is turned into
         * an offer object.
         */
        @JvmStatic
        fun start(activity: DTActivity, phoneItemOfMine: PrivatePhoneItemOfMine) {
            val intent = Intent(activity, PackagePurchaseForNotUSUserActivity::class.java)
            intent.putExtra(KEY_ITEM_OF_MINE, phoneItemOfMine)
            intent.putExtra(KEY_IS_FROM_CHOOSE, false)

            activity.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = NotUsPackagePurchaseBinding.inflate(this.layoutInflater)
        setContentView(binding.root)

        // The binding is built first because every view callback the presenter makes, from start()
        // onward, reads it.
        presenter = PackagePurchaseForNotUSUserPresenter(this, this)
        presenter.start()
    }

    override fun onDestroy() {
        // The reserved-time view is cancelled and the presenter detached before the base teardown.
        binding.viewTimeReserved.cancel()
        presenter.detach()
        super.onDestroy()
    }


    /**
     * From the registration guide, the reserved-time view and a skip link are shown, and a skip
     * goes to the presenter. Otherwise both are hidden and the page-shown event is logged, in that
     * case only.
     */
    override fun initGuideUI(isFromRegGuide: Boolean) {
        initBack()
        if (isFromRegGuide) {
            binding.apply {
                viewTimeReserved.visibility = View.VISIBLE
                tvSkip.visibility = View.VISIBLE
                tvSkip?.setOnClickListener {
                    presenter.skip()
                }
            }
        }
        else {
            binding.apply {
                viewTimeReserved.visibility = View.GONE
                tvSkip.visibility = View.GONE
            }

            TZEventForAdBuy.showAppNotUSPurchasePage()
        }
    }

    override fun initUI(data: PackagePurchaseForNotUSBuyDataForUI) {
        // This runs a single time, because a second inflate of the same stub would throw.
        productsRootView = binding.viewStubForProducts.inflate()
        binding.tvLabel.text = getStringSafely(R.string.not_us_user_please_choose_a_plan)

        initBuyDataForProducts(data)
    }

    /**
     * The container is revealed, the number and rules are filled in, and pay is wired to
     * presenter.purchase.
     */
    override fun showUI() {
        binding.svContainer.visibility = View.VISIBLE

        initPhoneNumber()
        initRulesText()

        binding.apply {
            btnPay?.setOnClickListener {
                presenter.purchase()
            }
        }

        // This second skip row appears only while the campaign config reports the ad-buy flow as
        // unfinished.
        if (CampaignConfigMgr.getInstance().isNotUSUserWithAdBuyNotFinished) {
            binding.llSkip.visibility = View.VISIBLE

            binding.llSkip?.setOnClickListener {
                finishAdBuyAndGotoMain()
            }
        }
    }

    override fun hideUI() {
        // INVISIBLE keeps the container's layout space, where GONE would collapse it.
        binding.svContainer.visibility = View.INVISIBLE
    }


    /**
     * No dialog is drawn here. It logs the event, marks ad-buy finished through the presenter and
     * goes to the home page.
     */
    override fun showSkippedDialog() {
        PackageNumberForNotUSTracker.trackShowSkippedDialog()

        presenter.setAdBuyFinished()

        gotoHomePageAfterGuide()
    }

    override fun gotoHomePageAfterGuide() {
        MainElrania.launch(this)
    }

    override fun showWaitDialog() {
        showLoading()
    }

    override fun dismissWaitDialog() {
        dismissLoading()
    }

    override fun gotoPurchaseSuccessPage() {
        // The success page gets the same phone info that this page shows. Finishing keeps back
        // from returning to a page that has already been paid.
        PackagePurchaseForNotUSUserSuccessActivity.start(this, getPhoneInfoCanApplyIntentData(), true)
        finish()
    }

    override fun showNetWorkError() {
        // Both error paths show a toast and then close the page.
        ToastUtil.showMessage(this, getString(R.string.network_error_title))
        finish()
    }

    override fun showGooglePlayNotSupportError() {
        ToastUtil.showMessage(this, getString(R.string.google_play_not_support))
        finish()
    }

    override fun showUnavailablePhoneNumberDialog() {
        DialogUtil.showUnavailablePhoneNumberDialog(this, getPhoneInfoCanApplyIntentData().phoneNumber)
    }

    /**
     * The week card starts as the selected one whenever a weekly product exists. For example, with
     * both week and month present, isWeekSelected is true, so the week card is highlighted and the
     * week product goes to the presenter.
     */
    private fun initBuyDataForProducts(ui: PackagePurchaseForNotUSBuyDataForUI) {
        productsRootView?.apply {
            updateActivatedUIForProducts(ui, isWeekSelected = ui.productWeek != null)

            if (ui.productWeek != null) {
                findViewById<TextView>(R.id.tv_product_title)?.text =
                    getStringSafely(R.string.not_us_user_product_best_seller)

                findViewById<TextView>(R.id.tv_product_desc)?.text = ui.productWeek!!.billedPeriod

                // With no introductory price, only the regular price shows and the info line is
                // hidden. Otherwise the intro text shows under the price.
                if (ui.productWeek!!.priceIntroductory.isEmpty()) {
                    findViewById<TextView>(R.id.tv_product_price)?.text = ui.productWeek!!.priceText.toString()

                    findViewById<TextView>(R.id.tv_product_price_info)?.visibility = View.GONE
                }
                else {
                    findViewById<TextView>(R.id.tv_product_price)?.text = ui.productWeek!!.priceText.toString()

                    findViewById<TextView>(R.id.tv_product_price_info)?.text = ui.productWeek!!.priceIntroductoryText
                    findViewById<TextView>(R.id.tv_product_price_info)?.visibility = View.VISIBLE
                }
            }

            // Each card tap runs the highlighting and selection step again with that card's
            // choice.
            findViewById<ConstraintLayout>(R.id.cl_product_week)?.setOnClickListener {
                updateActivatedUIForProducts(ui, true)
            }

            findViewById<TextView>(R.id.tv_month_desc)?.text = ui.productMonth?.billedPeriod

            findViewById<TextView>(R.id.tv_month_price)?.text = ui.productMonth?.priceText.toString()
            findViewById<ConstraintLayout>(R.id.cl_product_month)?.setOnClickListener {
                updateActivatedUIForProducts(ui, false)
            }
        }
    }

    /**
     * At least one of the two products must be non-null, since the selection step dereferences
     * whichever one is present. A missing product's card is hidden. The other card counts as
     * active even if isWeekSelected points at the missing one.
     */
    private fun updateActivatedUIForProducts(ui: PackagePurchaseForNotUSBuyDataForUI,
                                             isWeekSelected: Boolean) {
        productsRootView?.apply {
            if (ui.productWeek != null) {
                // Example: the week product exists, the month is null and isWeekSelected is false.
                // weekActive is still true, because there is no month to choose.
                val weekActive = (isWeekSelected || (ui.productMonth == null))
                findViewById<ConstraintLayout>(R.id.cl_product_week)?.isActivated = weekActive

                findViewById<TextView>(R.id.tv_product_title)?.isSelected = weekActive
                findViewById<TextView>(R.id.tv_product_price)?.isSelected = weekActive
                findViewById<TextView>(R.id.tv_product_desc)?.isSelected = weekActive
                findViewById<TextView>(R.id.tv_product_price_info)?.isSelected = weekActive
            }
            else {
                // The recommend tag goes with the week card, so it is hidden with it.
                findViewById<ConstraintLayout>(R.id.cl_product_week)?.visibility = View.GONE

                findViewById<TextView>(R.id.tv_recommend)?.visibility = View.GONE
            }

            if (ui.productMonth != null) {
                val monthActive = (!isWeekSelected) || (ui.productWeek == null)
                findViewById<ConstraintLayout>(R.id.cl_product_month)?.isActivated = monthActive

                findViewById<TextView>(R.id.tv_month_title)?.isSelected = monthActive
                findViewById<TextView>(R.id.tv_month_price)?.isSelected = monthActive
                findViewById<TextView>(R.id.tv_month_desc)?.isSelected = monthActive
            }
            else {
                findViewById<ConstraintLayout>(R.id.cl_product_month)?.visibility = View.GONE
            }

            // The selection is pushed to the presenter on every call. A single available product
            // wins whatever was tapped, and with both present the tap decides.
            if (ui.productWeek == null) {
                presenter.setSelectedProduct(ui.productMonth!!)
            }
            else if (ui.productMonth == null) {
                presenter.setSelectedProduct(ui.productWeek!!)
            }
            else {
                if (isWeekSelected) {
                    presenter.setSelectedProduct(ui.productWeek!!)
                }
                else {
                    presenter.setSelectedProduct(ui.productMonth!!)
                }
            }
        }
    }


    private fun initBack() {
        // The back row only closes the page and adds no tracking.
        binding.backLayout.root?.setOnClickListener {
            finish()
        }
    }

    private fun initPhoneNumber() {
        // The number is taken from the intent on every call, not cached.
        binding.tvPhoneNumber.text = DtUtil.getFormatedPrivatePhoneNumber(getPhoneInfoCanApplyIntentData().phoneNumber)
    }

    /**
     * The fair-use note and the terms note each carry a clickable span that opens its page in the
     * web view activity.
     */
    private fun initRulesText() {
        StrUtils.setSpanText(
            binding.rulesSection.tvFairUse,
            getString(R.string.not_us_user_policy_note_2),
            getString(R.string.subscribe_plan_fairuse),
            R.color.app_theme_base_blue,
            true
        ) {
            DTEventWebViewActivity.start(this@PackagePurchaseForNotUSUserActivity,
                UrlConstants.FAIR_USE_URL)
        }

        var linkSpan0 = getString(R.string.feedback_termofservice)
        val textS0 = getString(R.string.not_us_user_policy_note_4)
        val ssb = StrUtils.getSpannableStringBuilder(
            this,
            textS0,
            linkSpan0,
            R.color.app_theme_base_blue,
            true
        ) {
            DTEventWebViewActivity.start(this@PackagePurchaseForNotUSUserActivity, UrlConstants.TERMS_OF_SERVICE_URL)
        }
        binding.rulesSection.tvRuleService.text = ssb
        // Without LinkMovementMethod, the clickable span in this text would not respond to taps.
        binding.rulesSection.tvRuleService.movementMethod = LinkMovementMethod.getInstance()

        val textS1 = getString(R.string.subscribe_plan_note_manage_subscription)
        // The item number is added here in code, so it must agree with the numbering inside the
        // other note strings.
        val noteManageText = "5. $textS1"
        binding.rulesSection.tvRuleManageSub.text = noteManageText
    }


    /**
     * The intent is re-read on each call. A missing flag defaults to true, which means the offer
     * path. If the expected extra is absent, the cast throws.
     */
    override fun getPhoneInfoCanApplyIntentData(): PrivatePhoneInfoCanApply {
        var isFromChoose = intent.getBooleanExtra(KEY_IS_FROM_CHOOSE, true)

        var phoneInfoCanApply: PrivatePhoneInfoCanApply

        if (isFromChoose) {
            phoneInfoCanApply = intent.getSerializableExtra(KEY_NUMBER_INFO) as PrivatePhoneInfoCanApply
        }
        else {
            val privatePhone: PrivatePhoneItemOfMine = intent.getSerializableExtra(KEY_ITEM_OF_MINE) as PrivatePhoneItemOfMine

            // The owned item is copied into a fresh offer object. The ISO country code is always
            // set to "US", whatever country code the item has.
            phoneInfoCanApply = PrivatePhoneInfoCanApply()
            phoneInfoCanApply.countryCode = privatePhone.countryCode
            phoneInfoCanApply.isoCountryCode = "US"
            phoneInfoCanApply.areaCode = privatePhone.areaCode
            phoneInfoCanApply.phoneNumber = privatePhone.phoneNumber
            phoneInfoCanApply.packageServiceId = privatePhone.packageServiceId
            phoneInfoCanApply.providerId = privatePhone.providerId
        }

        return phoneInfoCanApply
    }

    /**
     * Passes the activity itself as the presenter's context.
     */
    override fun getContext(): DTActivity {
        return this
    }


    private fun finishAdBuyAndGotoMain() {
        // The finished flag is written straight to preferences, where showSkippedDialog goes
        // through the presenter instead. The page then finishes and the main screen opens.
        AdBuyPhoneNumberSPUtil.setAdBuyFinished(true)

        finish()

        MainElrania.launch(this)
    }
}
