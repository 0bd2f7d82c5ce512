/*
 * Shows the paid purchase page for a multi-country private number and sells it as one of two
 * plans: a main plan (quarter if offered, else year) or a monthly plan. The base class supplies
 * the product list to handlePackageProducts, which keeps the first month, quarter and year
 * product, or closes the page if a plan is missing. onGetPackageProductsSuccess then reveals the
 * hidden content and builds the two-option selector, and each plan view's isActivated flag records
 * the current choice. The confirm button starts the purchase through base-class methods, and
 * onPackageDeliverSuccess refreshes the number list and moves to the success page.
 */
package me.core.app.im.phonenumberadbuy.numberpackage

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.binding.MultiCountryPackagePurchaseBinding
import apptype.UrlConstants
import me.core.app.im.activity.DTActivity
import me.core.app.im.datatype.DTGetPrivateNumberListCmd
import me.core.app.im.datatype.PackageProduct
import me.core.app.im.datatype.isMonthProduct
import me.core.app.im.datatype.isQuarterProduct
import me.core.app.im.datatype.isYearProduct
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.PackagePurchaseForNotUSUserSuccessActivity
import me.core.app.im.phonenumberadbuy.registerguide.CampaignConfigMgr
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.ScreenUtils
import me.core.app.im.util.StrUtils
import me.core.app.im.util.ToastUtil
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine

/*
* 付费多国号码的页面
 */
class PackagePurchaseMultyCountryActivity : PackagePurchaseBaseActivity() {

    /**
     * Two launch paths: one for a number being chosen, one for a number the user already owns.
     */
    companion object {
        const val TAG = "PackagePurchaseForAdUserActivity"

        /**
         * Used when picking a new number: sends the apply-able info with the from-choose flag true
         * and adds no multi-country flag.
         */
        @JvmStatic
        fun start(activity: Activity, currentPhoneInfoCanApply: PrivatePhoneInfoCanApply) {
            Intent(activity, PackagePurchaseMultyCountryActivity::class.java).let {
                it.putExtra("INTENT_KEY_PHONE_NUMBER_INFO", currentPhoneInfoCanApply)
                it.putExtra("INTENT_KEY_IS_FROM_CHOOSE", true)
                activity.startActivity(it)
            }
        }

        /**
         * Used for a number already owned: sends the owned item with from-choose false and the
         * multi-country flag true.
         */
        @JvmStatic
        fun start(activity: DTActivity, phoneItemOfMine: PrivatePhoneItemOfMine) {
            Intent(activity, PackagePurchaseMultyCountryActivity::class.java).let {
                it.putExtra("INTENT_KEY_ITEM_OF_MINE", phoneItemOfMine)
                it.putExtra("INTENT_KEY_IS_FROM_CHOOSE", false)
                it.putExtra("INTENT_KEY_IS_MULTI_COUNTRY", true)
                activity.startActivity(it)
            }
        }

    }

    override fun getSubscribeDisplayType(): String = "PackagePurchaseMultyCountryActivity"
    override fun getDisplayType() = "4"
    /**
     * Assigned in initUI; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: MultiCountryPackagePurchaseBinding
    override fun initUI() {
        binding = MultiCountryPackagePurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setRulesText()
        if (privatePhoneInfo != null) {
            isocc = privatePhoneInfo!!.isoCountryCode
        }
        // Stays hidden until onGetPackageProductsSuccess runs, so no plan shows without loaded
        // products.
        binding.layoutContent.visibility = View.GONE
        binding.tvPackagePurchasePhoneNumber.text = PrivatePhoneHelper.formatPhoneNumber(privatePhoneInfo)
        val resInt = PrivatePhoneNumberManager.getInstance().getCountryFlagRes(privatePhoneInfo!!.isoCountryCode)
        val drawable = resources.getDrawable(resInt)
        // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic size
        // is set first.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        binding.tvPackagePurchasePhoneNumber.setCompoundDrawables(drawable, null, null, null)
        binding.tvPackagePurchasePhoneNumber.compoundDrawablePadding = ScreenUtils.convertDip2Px(8f)
        binding.backLayout.root.setOnClickListener {
            dispatchBackPressed()
        }
        TZEventForAdBuy.showMultiCountryPagePage()
        // The skip link appears only while the campaign manager reports a non-US user whose ad-buy
        // flow is unfinished.
        if (CampaignConfigMgr.getInstance().isNotUSUserWithAdBuyNotFinished()) {
            binding.llSkip.visibility = View.VISIBLE
            binding.llSkip.setOnClickListener {
                finishAdBuyAndGotoMain()
            }
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_package_purchase_multy_country
    }

    /**
     * Fills the three numbered rule lines; only the second gets a clickable span.
     */
    private fun setRulesText() {
        //综合型号码多国家购买提供的内容
        val note1 = "1. " + getString(R.string.subscribe_plan_note_law)
        binding.rulesMultiCountry.tvProductRuleLaw.text = note1
        val subNote2 = getString(R.string.feedback_termofservice)
        val privacyNote = getString(R.string.private_phone_number_get_note_2, getString(R.string.app_name_format))
        val note2 = "2. $privacyNote"
        val termAction = View.OnClickListener {
            DTEventWebViewActivity.start(this, UrlConstants.TERMS_OF_SERVICE_URL)
        }
        // Colours subNote2 inside note2 with the theme blue and attaches termAction, which opens
        // the terms of service page.
        StrUtils.setSpanText(binding.rulesMultiCountry.tvProductRuleService, note2, arrayOf(subNote2), R.color.app_theme_base_blue, true, arrayOf(termAction))
        val subNote3 = getString(R.string.subscribe_plan_note_manage_subscription)
        val note3 = "3. $subNote3"
        binding.rulesMultiCountry.tvProductRuleManageSubscription.text = note3
    }

    /**
     * Called only from handlePackageProducts, and only after its month and year-or-quarter checks
     * pass.
     */
    override fun onGetPackageProductsSuccess() {
        binding.layoutContent.visibility = View.VISIBLE
        setupMultyCountryRecommendUI()
    }



    /**
     * The year and quarter blocks write the same views, and the quarter block runs second. With
     * both products present, the main option shows the quarter price and label, which matches the
     * confirm handler's preference for the quarter.
     */
    private fun setupMultyCountryRecommendUI() {
        binding.tvLabelCancelAnytime.visibility = View.VISIBLE
        val yearPriceDetail = currentYearProduct?.skuDetail
        val quarterPriceDetail = currentQuarterProduct?.skuDetail
        val monthPriceDetail = currentMonthProduct?.skuDetail
        // Ordered year, quarter, month; entries may be null when that product is absent.
        val priceList = listOf(yearPriceDetail, quarterPriceDetail, monthPriceDetail)
        val nPriceViewList = listOf<TextView>(binding.yearRecommend.pricePerYear, binding.yearRecommend.pricePerMonth)
        val extraViewList = listOf<TextView>(binding.yearRecommend.seasonRecommend, binding.yearRecommend.seasonRecommendSeparator, binding.yearRecommend.recommendSeparator, binding.yearRecommend.recommendMonth)

        autoScalingTextSize(priceList, nPriceViewList, extraViewList)
        currentYearProduct?.also {
            setupRisk(it)
            binding.yearRecommend.billedLabel.text = getString(R.string.subscribe_year_us)
        }

        currentQuarterProduct?.also {
            setupRisk(it)
            binding.yearRecommend.billedLabel.text = getString(R.string.subscribe_quarter_legal)
        }
        // currentMonthProduct is non-null here because handlePackageProducts finishes the page
        // otherwise.
        binding.yearRecommend.pricePerMonth.text = currentMonthProduct?.price.toString()

        // The main plan starts selected; the monthly views keep their default unselected state
        // until clicked.
        binding.yearRecommend.yearlyLayout.isActivated = true
        updateYearMultyCountryRecommendUI(true)

        //main plan click
        binding.yearRecommend.yearlyLayout.setOnClickListener {
            binding.yearRecommend.yearlyLayout.isActivated = true
            binding.yearRecommend.monthlyLayout.isActivated = false
            updateYearMultyCountryRecommendUI(true)
            updateMonthMultyCountryRecommendUI(false)
        }

        //alt plan click
        binding.yearRecommend.monthlyLayout.setOnClickListener {
            binding.yearRecommend.yearlyLayout.isActivated = false
            binding.yearRecommend.monthlyLayout.isActivated = true
            updateYearMultyCountryRecommendUI(false)
            updateMonthMultyCountryRecommendUI(true)
        }

        //continue button click
        binding.yearRecommend.confirmButton.setOnClickListener {
            // The active flag on the main plan decides which purchase runs; the quarter wins over
            // the year when both exist.
            if (binding.yearRecommend.yearlyLayout.isActivated) { //year or quarter
                if (currentQuarterProduct != null) {
                    purchaseQuarterlyProduct()
                } else {
                    purchaseYearlyProduct()
                }
            } else { //month
                purchaseMonthlyProduct()
            }
            // Logged after the purchase call, with whatever currentInPurchaseProduct then holds.
            TZEventForAdBuy.multiCountrystartPay(currentInPurchaseProduct?.productId)
        }
    }

    /**
     * Toggles the monthly plan's pointer triangle and the selected state of its price, separator
     * and label views.
     */
    private fun updateMonthMultyCountryRecommendUI(select: Boolean) {
        if (select) {
            binding.yearRecommend.monthTriangleDown.visibility = View.VISIBLE
        } else {
            binding.yearRecommend.monthTriangleDown.visibility = View.GONE
        }
        binding.yearRecommend.pricePerMonth.isSelected = select
        binding.yearRecommend.recommendSeparator.isSelected = select
        binding.yearRecommend.recommendMonth.isSelected = select

        binding.yearRecommend.billedMonthLabel.isSelected = select
    }

    private fun updateYearMultyCountryRecommendUI(select: Boolean) {
        // The old price is hidden whether or not the plan is selected.
        binding.yearRecommend.purchaseOldPrice.visibility = View.GONE
        if (select) {
            binding.yearRecommend.seasonTriangleDown.visibility = View.VISIBLE
        } else {
            binding.yearRecommend.seasonTriangleDown.visibility = View.GONE
        }
        binding.yearRecommend.recommendFavorite.isSelected = select
        binding.yearRecommend.pricePerYear.isSelected = select
        binding.yearRecommend.seasonRecommend.isSelected = select
        binding.yearRecommend.seasonRecommendSeparator.isSelected = select
        binding.yearRecommend.billedLabel.isSelected = select
    }

    /**
     * Puts the product's price in the main price view and picks the per-quarter suffix for a
     * quarter product, otherwise the per-year suffix.
     */
    private fun setupRisk(packageProduct: PackageProduct) {
        binding.yearRecommend.pricePerYear.text = packageProduct.price
        binding.yearRecommend.seasonRecommendSeparator.text = getString(if (packageProduct.isQuarterProduct()) R.string.per_quater else R.string.per_year)
        binding.yearRecommend.billedMonthLabel.visibility = View.VISIBLE
    }

    /**
     * Logs completion, requests a fresh private number list, opens the not-US success page for
     * this number, then closes this page.
     */
    override fun onPackageDeliverSuccess() {
        TZEventForAdBuy.multiCountryPayFinish(currentInPurchaseProduct?.productId)
        TpClient.getInstance().GetPrivateNumberList(DTGetPrivateNumberListCmd())
        PackagePurchaseForNotUSUserSuccessActivity.start(this, privatePhoneInfo, true)
        finish()
    }


    /**
     * Only fields still null are filled, so the first product of each kind wins. For example,
     * [month A, month B, year C] keeps month A and year C, leaves quarter null, and the main plan
     * shows year C.
     */
    override fun handlePackageProducts(packageList: List<PackageProduct>) {
        for (item in packageList) {
            when {
                item.isMonthProduct() && currentMonthProduct == null -> currentMonthProduct = item//就算有多个也只要第一个就行
                item.isQuarterProduct() && currentQuarterProduct == null -> currentQuarterProduct = item
                item.isYearProduct() && currentYearProduct == null -> currentYearProduct = item
            }

        }
        // Without a monthly product the second plan cannot be built, so the page shows a toast and
        // closes.
        if (currentMonthProduct == null) {
            ToastUtil.showMessage(this, getString(R.string.number_pay_page_max_number))
            finish()
            return
        }
        // The main plan needs a year or a quarter product; with neither, the page closes the same
        // way.
        if (currentYearProduct == null && currentQuarterProduct == null) {
            ToastUtil.showMessage(this, getString(R.string.number_pay_page_max_number))
            finish()
            return
        }
        onGetPackageProductsSuccess()
    }
}
