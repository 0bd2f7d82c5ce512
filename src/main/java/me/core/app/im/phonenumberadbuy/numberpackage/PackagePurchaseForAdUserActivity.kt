/*
 * Shows the subscription plan page for a phone number and turns the user's plan choice into a
 * purchase. The page stays hidden until the base class reports loaded products in
 * onGetPackageProductsSuccess. It then builds either the free-trial layout or the
 * monthly/quarterly layout. In each layout the cards toggle isActivated, and the confirm button
 * reads that state to pick the product to buy. If a payment fails, a retention dialog can retry
 * the purchase, or it can lead to a number-use dialog and a three-option recommend layout with a
 * highlight guide. hasShowGuide and isCampaignProductsMatched are shared across these steps and
 * limit that path to one run per activity instance.
 */
package me.core.app.im.phonenumberadbuy.numberpackage

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.view.View
import app.binding.PackagePurchaseForAdUserBinding
import app.dialog.MessageDialog
import app.phonenumber.util.getStringSafely
import com.binioter.guideview.GuideBuilder
import me.core.app.im.activity.DTActivity
import me.core.app.im.activity.MainElrania
import me.core.app.im.datatype.PackageProduct
import me.core.app.im.datatype.getPricePeriod
import me.core.app.im.datatype.isFreeTrialProduct
import me.core.app.im.datatype.isMonthProduct
import me.core.app.im.datatype.isWeekProduct
import me.core.app.im.googleplay.burn.SubsBurnHelper
import me.core.app.im.googleplay.getBCFirstSubscriptionFirstPricingPhase
import me.core.app.im.invite.InviteUtil
import me.core.app.im.manager.AppConfig
import me.core.app.im.manager.DTApplication
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager
import me.core.app.im.phonenumberadbuy.numberpackage.dialog.NumberUseDialog
import me.core.app.im.phonenumberadbuy.numberpackage.guide.WeeklyGuideComponent
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.PackagePurchaseForNotUSUserSuccessActivity
import me.core.app.im.phonenumberadbuy.pay.AdBuySkipAlertDialog
import me.core.app.im.phonenumberadbuy.registerguide.CampaignConfigMgr
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil
import me.core.app.im.phonenumberadbuy.util.getFreeTrialDayCount
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.CommonUtil
import me.core.app.im.util.ScreenUtils
import me.core.app.im.util.StrUtils
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine
import me.syvovik.app.im.log.TZLog

/**
 * 广告用户的套餐购买页面
 */
class PackagePurchaseForAdUserActivity : PackagePurchaseBaseActivity() {
    /**
     * Set in initUI before anything else touches the views; every other method, including
     * onDestroy, reads it and assumes initUI has run.
     */
    private lateinit var binding: PackagePurchaseForAdUserBinding
    /**
     * Becomes true only when checkCampaignProducts finds both configured products. Once true,
     * declining the free-trial cancel dialog no longer opens the number-use dialog.
     */
    private var isCampaignProductsMatched = false // 是否产品满足新广告Campaign的规则配置
    /**
     * Set to true as soon as the number-use dialog is shown. canGuideProductShow and
     * onGooglePlayPayFailed both check it, so the retention and guide flow appears at most once
     * per activity instance.
     */
    private var hasShowGuide = false

    /**
     * The binding is inflated and set as the content view before super.initUI runs. The plan
     * content and the reserved-time view start hidden and are revealed only in
     * onGetPackageProductsSuccess.
     */
    override fun initUI() {
        binding = PackagePurchaseForAdUserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.initUI()
        enforceDecorFitsSystemWindows()

        binding.layoutContent.visibility = View.GONE
        binding.viewTimeReserved.visibility = View.GONE
        binding.tvPackagePurchasePhoneNumber.text = PrivatePhoneHelper.formatPhoneNumber(privatePhoneInfo)
        // When number change is supported, the extra change-number rule is shown, so the
        // manage-subscription rule becomes item 6. Otherwise it is item 5, which keeps the visible
        // rule numbering continuous.
        if (SubsBurnHelper.changeNumberSupport()) {
            binding.tvPlanNoteBurnSupport.visibility = View.VISIBLE
            binding.includePackagePurchaseRules.tvPackageRuleChangeNumber.visibility = View.VISIBLE
            val spec1Text = "6. ${getString(R.string.subscribe_plan_note_manage_subscription)}"
            binding.includePackagePurchaseRules.tvPackageRuleManageSubscription.text = spec1Text
        } else {
            binding.tvPlanNoteBurnSupport.visibility = View.GONE
            binding.includePackagePurchaseRules.tvPackageRuleChangeNumber.visibility = View.GONE
            val spec1Text = "5. ${getString(R.string.subscribe_plan_note_manage_subscription)}"
            binding.includePackagePurchaseRules.tvPackageRuleManageSubscription.text = spec1Text
        }

        binding.layoutBack.root.setOnClickListener {
            dispatchBackPressed()
        }
        // The skip button is shown only in the ad-guide flow, and the dialog it opens depends on
        // whether a free-trial product was loaded. Outside that flow the button is hidden and a
        // page-show event is sent instead.
        if (AdBuyPhoneNumberManager.getInstance().isFromAdGuide) {
            binding.tvSkip.visibility = View.VISIBLE
            binding.tvSkip.setOnClickListener {
                if (hasFreeTrialProduct) {
                    skipWhenHasFreeTrialProduct()
                } else {
                    skipWhenNotHasFreeTrialProduct()
                }
            }
        } else {
            binding.tvSkip.visibility = View.GONE
            TZEventForAdBuy.showAppUSPurchasePage()
        }

        // 显示直接忽略广告购买的入口
        if (CampaignConfigMgr.getInstance().isNotUSUserWithAdBuyNotFinished()) {
            binding.llSkip.visibility = View.VISIBLE
            binding.llSkip.setOnClickListener {
                // Ends the whole ad purchase flow and leaves for the main screen without buying.
                finishAdBuyAndGotoMain()
            }
        }
    }

    /**
     * Every gate must pass: the ad-guide flow, all four products loaded, no guide shown yet, and
     * Google Play payment not flagged as risky. The config type then decides: 0 gives false, 1
     * gives true, and 2 gives true only for non-ad-buy users. Any other value gives false. For
     * example, type 2 with isAdBuyUser true returns false.
     */
    private fun canGuideProductShow(): Boolean {
        // The config and risk values are logged only in dev mode; the checks below run in every
        // mode.
        if (CommonUtil.isDevMode()) {
            TZLog.d(TAG, "OptimizeAdBuy, canGuideProductShow, isFromAdGuide=$isFromAdGuide, hasShowGuide=$hasShowGuide," +
                    " showWeekPackageForUSUserType=${CampaignConfigMgr.getInstance().showWeekPackageForUSUserType()}, isAdBuyUser=${AdBuyPhoneNumberManager.getInstance().isAdBuyUser}, " +
                    "isGPPayInRisk=${InviteUtil.isGpPayInRisk()}")
        }
        if (!isFromAdGuide) {
            return false
        }
        // All four are needed because either choice in the number-use dialog builds the recommend
        // layout from week or year, plus the month anchor and quarter products.
        if (currentWeekProduct == null || currentYearProduct == null || currentMonthAnchorProduct == null || currentQuarterProduct == null) {
            return false
        }
        if (hasShowGuide) {
            return false
        }
        if (InviteUtil.isGpPayInRisk()) {
            return false
        }

        return when (CampaignConfigMgr.getInstance().showWeekPackageForUSUserType()) {
            0 -> false
            1 -> true
            2 -> {
                !AdBuyPhoneNumberManager.getInstance()
                    .isAdBuyUser
            }

            else -> false
        }

    }

    /**
     * 新广告的Campaign的产品配置匹配时，覆盖更新下面两个字段：
     * [currentQuarterProduct]
     * [currentMonthProduct]
     */
    private fun checkCampaignProducts() {
        val campaignIdConfig =
            AppConfig.getInstance().appCommonConfig.fromADUserPurchaseCampaignConfig.campaignIds
        val freeTrialAndSkuListConfig =
            AppConfig.getInstance().appCommonConfig.fromADUserPurchaseCampaignConfig.products
        // Matching runs only when the current campaign is in the configured list and exactly two
        // product IDs are configured.
        if (campaignIdConfig.contains(CampaignConfigMgr.getInstance().campaign) && freeTrialAndSkuListConfig.size == 2) {
            // 逐个匹配产品id是否在配置表里面
            val newProducts = packageProductList
            var newLeftProduct: PackageProduct? = null
            var newRightProduct: PackageProduct? = null
            // Each loaded product whose ID is in the config goes to the left slot if it has a free
            // trial, otherwise to the right. If several land on the same side, the last one in
            // list order wins.
            newProducts.forEach {
                if (freeTrialAndSkuListConfig.contains(it.productId)) {
                    if (it.isFreeTrialProduct()) {
                        newLeftProduct = it
                    } else {
                        newRightProduct = it
                    }
                }
            }
            // Only a complete pair overwrites the fields. For example, with config [A, B], where A
            // has a free trial and B does not, the quarter field becomes A and the month field
            // becomes B. With only A found, both fields keep their base-class values and the flag
            // stays false.
            if (newLeftProduct != null && newRightProduct != null) {
                // 两个产品都匹配了
                currentQuarterProduct = newLeftProduct
                currentMonthProduct = newRightProduct
                TZLog.i(TAG, "ADBuy, checkCampaignProducts match newLeftProduct=${currentQuarterProduct?.productId}, " +
                        "newRightProduct=${currentMonthProduct?.productId}")
                isCampaignProductsMatched = true
            }
        }
    }

    /**
     * 免费试用期说明，如
     * Free trial for 3 months . Then $9.99 per 3 month.
     */
    private fun getFreeTrialDesc(): String {
        // Returns an empty string when no quarter product exists or it has no free trial, so the
        // description view is blank rather than failing.
        if (currentQuarterProduct == null) {
            return ""
        }
        if (!currentQuarterProduct!!.isFreeTrialProduct()) {
            return ""
        }
        // A weekly product fills the format with its price only. Any other product fills it with
        // price first, then expire.
        return if (currentQuarterProduct != null && currentQuarterProduct!!.isWeekProduct()) {
            val textFormat = getStringSafely(R.string.not_us_user_free_trial_then_week)
            String.format(textFormat, currentQuarterProduct?.price.toString())
        } else {
            val textFormat = getStringSafely(R.string.not_us_user_free_trial_then)
            String.format(textFormat, currentQuarterProduct?.price.toString(), currentQuarterProduct?.expire.toString())
        }
    }

    /**
     * 用免费试用期来设置标题，如
     * 7 Days Free Trial
     * 14 Days Free Trial
     * 21 Days Free Trial
     */
    private fun getFreeTrialTitle(): String {
        if (currentQuarterProduct == null) {
            return ""
        }
        if (!currentQuarterProduct!!.isFreeTrialProduct()) {
            return ""
        }
        // The day count comes from the product's SKU details, not from a fixed value. For example,
        // a 14-day trial yields the title formatted with "14".
        val freeTrialDay = getFreeTrialDayCount(currentQuarterProduct!!.skuDetail) // 天数
        val freeTrialLabel = getStringSafely(R.string.not_us_user_free_day_trial)
        return String.format(freeTrialLabel, freeTrialDay.toString())
    }

    /**
     * 月、季付任选，推荐月付。
     */
    private fun setupMonthlyRecommendUI() {
        // The card layout offers monthly and quarterly plans. This path is used when no free-trial
        // product was loaded.
        binding.tvLabelCancelAnytime.visibility = View.GONE
        binding.tvPlanDesc.visibility = View.VISIBLE
        binding.layoutMonthRecommend.root.visibility = View.VISIBLE
        binding.llMonthRecommendFreeTrial.root.visibility = View.GONE

        val productDetails1 = currentMonthProduct?.skuDetail
        val productDetails2 = currentQuarterProduct?.skuDetail
        // Prices, price views and period views are handed over together, so their order must stay
        // in step: monthly entries first, then quarterly.
        val prices = listOf(productDetails1, productDetails2)
        val priceTexts = listOf(binding.layoutMonthRecommend.tvMonthPricePerMonth, binding.layoutMonthRecommend.tvMonthPricePerQuarter)
        val periodTexts = listOf(
            binding.layoutMonthRecommend.tvMonthRecommendSep,
            binding.layoutMonthRecommend.tvMonthRecommendMonth,
            binding.layoutMonthRecommend.tvMonthRecommendSep,    // 防错位，两栏的周期都用月度缩放大小
            binding.layoutMonthRecommend.tvSeasonRecommendSeason
        )
        autoScalingTextSize(prices, priceTexts, periodTexts)

        binding.layoutMonthRecommend.tvMonthPricePerMonth.text = currentMonthProduct?.price.toString()
        binding.layoutMonthRecommend.tvMonthPricePerQuarter.text = currentQuarterProduct?.price.toString()

        // The monthly card starts activated and highlighted, so pressing confirm without tapping a
        // card buys the monthly plan.
        binding.layoutMonthRecommend.layoutPackageMonthMonthly.isActivated = true
        updateMonthlyRecommendUI(true)

        // Each card listener activates its own card and deactivates the other, keeping exactly one
        // of the two active.
        binding.layoutMonthRecommend.layoutPackageMonthMonthly.setOnClickListener {
            binding.layoutMonthRecommend.layoutPackageMonthMonthly.isActivated = true
            binding.layoutMonthRecommend.layoutPackageMonthQuarterly.isActivated = false
            updateMonthlyRecommendUI(true)
            updateSeasonRecommendUI(false)
        }
        binding.layoutMonthRecommend.layoutPackageMonthQuarterly.setOnClickListener {
            binding.layoutMonthRecommend.layoutPackageMonthMonthly.isActivated = false
            binding.layoutMonthRecommend.layoutPackageMonthQuarterly.isActivated = true
            updateMonthlyRecommendUI(false)
            updateSeasonRecommendUI(true)
        }
        // Only the monthly card's state is checked; any other state buys the quarterly product.
        binding.layoutMonthRecommend.btnMonthConfirm.setOnClickListener {
            if (binding.layoutMonthRecommend.layoutPackageMonthMonthly.isActivated) {
                purchaseMonthlyProduct()
            } else {
                purchaseQuarterlyProduct()
            }
        }
    }

    /**
     * 带有免费试用期说明的布局。
     */
    private fun setupMonthlyRecommendWithFreeTrialUI() {

        // Must run before the fields below are read, because it may replace the month and quarter
        // products with the campaign pair. In this layout the free-trial card is backed by the
        // quarter field, so its texts and purchase use that product.
        checkCampaignProducts()

        binding.tvLabelCancelAnytime.visibility = View.VISIBLE
        binding.llMonthRecommendFreeTrial.root.visibility = View.VISIBLE

        val productDetails1 = currentMonthProduct?.skuDetail
        val prices = listOf(productDetails1)
        val priceTexts = listOf(binding.llMonthRecommendFreeTrial.tvMonthRecommendFreeTrialTitle)
        val periodTexts = listOf(
            binding.llMonthRecommendFreeTrial.tvMonthRMonth,
            binding.llMonthRecommendFreeTrial.tvMonthRSep
        )
        autoScalingTextSize(prices, priceTexts, periodTexts)

        binding.llMonthRecommendFreeTrial.tvPricePerMonth.text = currentMonthProduct?.price.toString()
        // The period label comes from the month product's price period and stays empty when there
        // is no month product.
        binding.llMonthRecommendFreeTrial.tvMonthRSep.text = currentMonthProduct?.let { it.getPricePeriod() }
        binding.llMonthRecommendFreeTrial.tvMonthRecommendFreeTrialDesc.text = getFreeTrialDesc()
        binding.llMonthRecommendFreeTrial.tvMonthRecommendFreeTrialTitle.text = getFreeTrialTitle()
        // The free-trial card starts activated, so the first press of the button buys the
        // quarter-field product, which here is the free-trial one.
        binding.llMonthRecommendFreeTrial.llMonthRecommendFreeTrialProduct.isActivated = true
        updateMonthlyRecommendWithFreeTrialUI(true)

        binding.llMonthRecommendFreeTrial.llMonthRecommendFreeTrialProduct.setOnClickListener {
            binding.llMonthRecommendFreeTrial.llMonthRecommendFreeTrialProduct.isActivated = true
            binding.llMonthRecommendFreeTrial.llMonthRecommendMonthProduct.isActivated = false
            // The button caption follows the selection: the start-free-trial text for the trial
            // card, a plain confirm for the monthly card.
            binding.llMonthRecommendFreeTrial.btnStartFreeTrial.setText(R.string.start_freetrial_button)
            updateMonthlyRecommendWithFreeTrialUI(true)
            updateMonthlyRecommendWithMonthUI(false)
        }
        binding.llMonthRecommendFreeTrial.llMonthRecommendMonthProduct.setOnClickListener {
            binding.llMonthRecommendFreeTrial.llMonthRecommendMonthProduct.isActivated = true
            binding.llMonthRecommendFreeTrial.llMonthRecommendFreeTrialProduct.isActivated = false
            binding.llMonthRecommendFreeTrial.btnStartFreeTrial.setText(R.string.confirm)
            updateMonthlyRecommendWithFreeTrialUI(false)
            updateMonthlyRecommendWithMonthUI(true)
        }
        // Mirrors the card pairing: the trial card buys through purchaseQuarterlyProduct and the
        // monthly card through purchaseMonthlyProduct.
        binding.llMonthRecommendFreeTrial.btnStartFreeTrial.setOnClickListener {
            if (binding.llMonthRecommendFreeTrial.llMonthRecommendFreeTrialProduct.isActivated) {
                purchaseQuarterlyProduct()
            } else {
                purchaseMonthlyProduct()
            }
        }
    }


    /**
     * Shows the pointer and selected text styling on the free-trial card when selected, and clears
     * them otherwise.
     */
    private fun updateMonthlyRecommendWithFreeTrialUI(selected: Boolean) {
        if (selected) {
            binding.llMonthRecommendFreeTrial.tvMonthRecommendFreeTrialTriangleDown.visibility = View.VISIBLE
        } else {
            binding.llMonthRecommendFreeTrial.tvMonthRecommendFreeTrialTriangleDown.visibility = View.GONE
        }
        binding.llMonthRecommendFreeTrial.tvMonthRecommendFreeTrialTitle.isSelected = selected
        binding.llMonthRecommendFreeTrial.tvMonthRecommendFreeTrialDesc.isSelected = selected
    }

    /**
     * Same as above for the monthly card in the free-trial layout: pointer plus price and period
     * styling.
     */
    private fun updateMonthlyRecommendWithMonthUI(selected: Boolean) {
        if (selected) {
            binding.llMonthRecommendFreeTrial.tvMonthRecommendMonthTriangleDown.visibility = View.VISIBLE
        } else {
            binding.llMonthRecommendFreeTrial.tvMonthRecommendMonthTriangleDown.visibility = View.GONE
        }
        binding.llMonthRecommendFreeTrial.tvPricePerMonth.isSelected = selected
        binding.llMonthRecommendFreeTrial.tvMonthRMonth.isSelected = selected
        binding.llMonthRecommendFreeTrial.tvMonthRSep.isSelected = selected
    }


    /**
     * The base class calls this after products load. The reserved-time views appear only in the
     * ad-guide flow, and hasFreeTrialProduct picks which layout is built.
     */
    override fun onGetPackageProductsSuccess() {
        binding.layoutContent.visibility = View.VISIBLE
        if (AdBuyPhoneNumberManager.getInstance().isFromAdGuide) {
            binding.viewTimeReserved.visibility = View.VISIBLE
            binding.viewSpaceForTimeReserved.visibility = View.VISIBLE
        }
        if (hasFreeTrialProduct) {
            setupMonthlyRecommendWithFreeTrialUI()
        } else {
            setupMonthlyRecommendUI()
        }
    }


    /**
     * Replaces the free-trial layout with a three-card layout: the recommended product (week or
     * year), the month anchor and the quarter product. The recommended price is the formatted
     * price of the first pricing phase of its first subscription offer, so it can differ from the
     * product's regular price.
     */
    private fun setupStayGuideRecommendUI(recommendProduct: PackageProduct?, discountPercent: Int, recommendDesc: String) {
        binding.llMonthRecommendFreeTrial.root.visibility = View.GONE
        binding.llWeekRecommend.root.visibility = View.VISIBLE

        val firstPrice =
            recommendProduct?.skuDetail?.getBCFirstSubscriptionFirstPricingPhase()?.getFormattedPrice()
        binding.llWeekRecommend.tvWeekPrice.text = firstPrice
        binding.llWeekRecommend.tvWeekDesc.text = recommendDesc
        binding.llWeekRecommend.tvMonthPrice.text = currentMonthAnchorProduct?.price.toString()
        binding.llWeekRecommend.tvSeasonPrice.text = currentQuarterProduct?.price.toString()

        // The recommended card starts active. Each card's listener then activates only itself and
        // updates all three highlight states, so exactly one card is active at a time.
        binding.llWeekRecommend.root.isActivated = true
        updateWeeklyUI(true)
        binding.llWeekRecommend.root.setOnClickListener {
            binding.llWeekRecommend.root.isActivated = true
            binding.llWeekRecommend.llMonthProduct.isActivated = false
            binding.llWeekRecommend.llSeasonProduct.isActivated = false
            updateWeeklyUI(true)
            updateMonthlyUI(false)
            updateSeasonUI(false)
        }
        binding.llWeekRecommend.llMonthProduct.setOnClickListener {
            binding.llWeekRecommend.root.isActivated = false
            binding.llWeekRecommend.llMonthProduct.isActivated = true
            binding.llWeekRecommend.llSeasonProduct.isActivated = false
            updateWeeklyUI(false)
            updateMonthlyUI(true)
            updateSeasonUI(false)
        }
        binding.llWeekRecommend.llSeasonProduct.setOnClickListener {
            binding.llWeekRecommend.root.isActivated = false
            binding.llWeekRecommend.llMonthProduct.isActivated = false
            binding.llWeekRecommend.llSeasonProduct.isActivated = true
            updateWeeklyUI(false)
            updateMonthlyUI(false)
            updateSeasonUI(true)
        }
        binding.llWeekRecommend.btnStart.setOnClickListener {
            // The recommended card wins first, then monthly. With neither active the quarter
            // product is bought, and the choice is stored in currentInPurchaseProduct before
            // purchase() runs.
            currentInPurchaseProduct = if (binding.llWeekRecommend.root.isActivated) {
                // 点击选择了推荐套餐
                recommendProduct
            } else if (binding.llWeekRecommend.llMonthProduct.isActivated) {
                // 点击选择了月付
                currentMonthAnchorProduct
            } else {
                // 点击选择了季付
                currentQuarterProduct
            }
            purchase()
        }
    }

    /**
     * Shows the pointer and selects the price and description texts of the recommended card in the
     * three-card layout.
     */
    private fun updateWeeklyUI(selected: Boolean) {
        if (selected) {
            binding.llWeekRecommend.tvWeekTriangleDown.visibility = View.VISIBLE
        } else {
            binding.llWeekRecommend.tvWeekTriangleDown.visibility = View.GONE
        }
        binding.llWeekRecommend.tvWeekPrice.isSelected = selected
        binding.llWeekRecommend.tvWeekDesc.isSelected = selected
    }

    /**
     * Same highlighting for the month anchor card in the three-card layout.
     */
    private fun updateMonthlyUI(selected: Boolean) {
        if (selected) {
            binding.llWeekRecommend.tvMonthTriangleDown.visibility = View.VISIBLE
        } else {
            binding.llWeekRecommend.tvMonthTriangleDown.visibility = View.GONE
        }
        binding.llWeekRecommend.tvMonthPrice.isSelected = selected
        binding.llWeekRecommend.tvMonthDesc.isSelected = selected
    }

    /**
     * Same for the quarter card, which selects both of its description lines.
     */
    private fun updateSeasonUI(selected: Boolean) {
        if (selected) {
            binding.llWeekRecommend.tvSeasonTriangleDown.visibility = View.VISIBLE
        } else {
            binding.llWeekRecommend.tvSeasonTriangleDown.visibility = View.GONE
        }
        binding.llWeekRecommend.tvSeasonPrice.isSelected = selected
        binding.llWeekRecommend.tvSeasonDescThreeMonths.isSelected = selected
        binding.llWeekRecommend.tvSeasonDescAfterFreeTrial.isSelected = selected
    }

    /**
     * Highlights the monthly card of the monthly/quarterly layout: pointer, price, separator and
     * month label.
     */
    private fun updateMonthlyRecommendUI(selected: Boolean) {
        if (selected) {
            binding.layoutMonthRecommend.tvPackageMonthTriangleDown.visibility = View.VISIBLE
        } else {
            binding.layoutMonthRecommend.tvPackageMonthTriangleDown.visibility = View.GONE
        }
        binding.layoutMonthRecommend.tvMonthPricePerMonth.isSelected = selected
        binding.layoutMonthRecommend.tvMonthRecommendSep.isSelected = selected
        binding.layoutMonthRecommend.tvMonthRecommendMonth.isSelected = selected
    }

    /**
     * Highlights the quarterly card. It writes the same separator view as the monthly updater, so
     * that view's selected state follows whichever updater ran last.
     */
    private fun updateSeasonRecommendUI(selected: Boolean) {
        if (selected) {
            binding.layoutMonthRecommend.tvPackageSeasonTriangleDown.visibility = View.VISIBLE
        } else {
            binding.layoutMonthRecommend.tvPackageSeasonTriangleDown.visibility = View.GONE
        }
        binding.layoutMonthRecommend.tvMonthPricePerQuarter.isSelected = selected
        binding.layoutMonthRecommend.tvMonthRecommendSep.isSelected = selected    // 防错位，两栏的周期都用月度缩放大小
        binding.layoutMonthRecommend.tvSeasonRecommendSeason.isSelected = selected
    }

    /**
     * Closes the page first, then reports the back click with value 1.
     */
    override fun onBackNavigation() {
        finish()
        FBEventForAdBuy.getInstance().sendClickBackInPayPageEvent(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the reserved-time view together with the page; this relies on initUI having set
        // the binding.
        binding.viewTimeReserved.cancel()
    }

    override fun getContentLayout(): Int {
        // Returns the plan page layout resource; the shown content itself comes from the binding
        // set in initUI.
        return R.layout.activity_package_purchase_for_ad_user
    }

    /**
     * After the base handling, a retention dialog is offered only in the ad-guide flow, with a
     * free-trial product loaded, for a failure during an actual payment (isPay), and before the
     * guide has shown. A monthly product gets the monthly dialog with its price, and any other
     * product gets the free-trial dialog. Nothing is shown when no product is being purchased.
     */
    override fun onGooglePlayPayFailed(code: Int, msg: String?, isPay: Boolean) {
        super.onGooglePlayPayFailed(code, msg, isPay)
        if (isFromAdGuide && hasFreeTrialProduct && isPay && !hasShowGuide) {
            currentInPurchaseProduct?.let {
                if (it.isMonthProduct()) {
                    showMonthlyProductCanceledDialog(it)
                } else {
                    showFreeTrialProductCanceledDialog()
                }
            }
        }
    }

    /**
     * The left button retries the monthly purchase and the right one just closes the dialog. Each
     * click is tracked after its action.
     */
    private fun showMonthlyProductCanceledDialog(product: PackageProduct) {
        PackageNumberTracker.trackOtherProductCancelPayDialogShow()
        val dialog = MessageDialog(this).apply {
            setTitleRes(R.string.cancelsubscriptionpay_tip)
            setMessageText(getString(R.string.cancelsubscriptionpay_tip_des, product.price.toString()))
            setLeftButtonRes(R.string.cancelfreetrialpay_tip_option1)
            setRightButtonRes(R.string.cancelsubscriptionpay_tip_option2)
            setLeftClickListener {
                dismiss()
                purchaseMonthlyProduct()
                PackageNumberTracker.trackOtherProductCancelPayDialogClick(true)
            }
            setRightClickListener {
                dismiss()
                PackageNumberTracker.trackOtherProductCancelPayDialogClick(false)
            }
        }
        dialog.show()
    }

    /**
     * The left button retries the free-trial purchase through the quarter field. The right button
     * offers the number-use dialog only if canGuideProductShow passes and no campaign pair
     * replaced the products.
     */
    private fun showFreeTrialProductCanceledDialog() {
        PackageNumberTracker.trackFreeTrialProductCancelPayDialogShow()
        val dialog = MessageDialog(this).apply {
            setTitleRes(R.string.cancelfreetrialpay_tip)
            setMessageRes(R.string.cancelfreetrialpay_tip_des)
            setLeftButtonRes(R.string.cancelfreetrialpay_tip_option1)
            setRightButtonRes(R.string.cancelfreetrialpay_tip_option2)
            setLeftClickListener {
                dismiss()
                purchaseQuarterlyProduct()
                PackageNumberTracker.trackFreeTrialProductCancelPayDialogClick(true)
            }
            setRightClickListener {
                dismiss()
                // Evaluated at click time, so hasShowGuide and the loaded products reflect the
                // current state.
                val canShow = canGuideProductShow()
                TZLog.i(TAG, "OptimizeAdBuy, canGuideProductShow=${canShow}")
                if (canShow) {
                    if (!isCampaignProductsMatched) {
                        showNumberUseDialog()
                    }
                }
                PackageNumberTracker.trackFreeTrialProductCancelPayDialogClick(false)
            }
        }
        dialog.show()
    }

    /**
     * The top button leads to the weekly recommendation and the bottom button to the yearly one.
     * Both rebuild the plan area through setupStayGuideRecommendUI and then highlight it with a
     * guide.
     */
    private fun showNumberUseDialog() {
        val dialog = NumberUseDialog(this).apply {
            iconResId = R.drawable.icon_phone_use
            titleResId = R.string.number_use_dialog_title
            contentResId = R.string.number_use_dialog_content
            topBtnResId = R.string.number_use_dialog_call_and_text
            bottomBtnResId = R.string.number_use_dialog_other_use
            onTopBtnClickListener = View.OnClickListener {
                dismiss()
                TZEventForAdBuy.showWeeklyGuide()
                val weekProductDiscount = CampaignConfigMgr.getInstance().weekPackageDiscountForUS
                // The weekly path labels the recommended card as covering seven days and passes
                // the configured weekly discount.
                setupStayGuideRecommendUI(currentWeekProduct, weekProductDiscount, getString(R.string.for_7_days))

                // The first-phase price is both inserted into the tip and passed for orange
                // highlighting inside it.
                val price = currentWeekProduct?.skuDetail?.getBCFirstSubscriptionFirstPricingPhase()?.getFormattedPrice()
                val spannableString = StrUtils.getSpannableString(context, price, getString(R.string.weekly_guide_tip, price), R.color.orange_map)
                // The guide is handed to executeInMainthread after the recommend layout has been
                // made visible above.
                DTApplication.getInstance().executeInMainthread {
                    showGuideView(spannableString)
                }
            }
            onBottomBtnClickListener = View.OnClickListener {
                dismiss()
                TZEventForAdBuy.showYearlyGuide()
                // The yearly path also changes the plan note to the one-year lock text.
                binding.tvPlanNote1.text = getString(R.string.lock_number_for_one_year)
                val yearProductDiscount = CampaignConfigMgr.getInstance().yearProductDiscountForUS
                setupStayGuideRecommendUI(
                    currentYearProduct, yearProductDiscount,
                    getString(R.string.for_months, currentYearProduct!!.expire.toString())
                )

                val price = currentYearProduct?.skuDetail?.getBCFirstSubscriptionFirstPricingPhase()?.getFormattedPrice()
                val spannableString = StrUtils.getSpannableString(context, price, getString(R.string.yearly_guide_tip, price), R.color.orange_map)
                DTApplication.getInstance().executeInMainthread {
                    showGuideView(spannableString)
                }
            }
        }
        dialog.show()
        // Set right after the dialog shows, not on a button click, so dismissing the dialog still
        // counts as shown.
        hasShowGuide = true
        TZEventForAdBuy.showNumberUseDialog()
    }

    private fun showGuideView(tip: SpannableString) {
        // Builds a highlight on the weekly container with 6dp rounded corners, 10dp side padding
        // and 5dp top padding. WeeklyGuideComponent draws the tip, and the visibility callbacks do
        // nothing.
        val builder = GuideBuilder().apply {
            setTargetView(binding.llWeekRecommend.flWeeklyContainer)
                .setAlpha(179)
                .setHighTargetCorner(ScreenUtils.convertDip2Px(6F))
                .setHighTargetPaddingLeft(ScreenUtils.convertDip2Px(10F))
                .setHighTargetPaddingRight(ScreenUtils.convertDip2Px(10F))
                .setHighTargetPaddingTop(ScreenUtils.convertDip2Px(5F))
            setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                override fun onShown() {
                }

                override fun onDismiss() {
                }
            })
            addComponent(WeeklyGuideComponent(tip))
        }
        builder.createGuide().show(this)

    }

    private fun skipWhenHasFreeTrialProduct() {
        // A user who already holds the new-user free US number skips everything: the flow is
        // marked finished and the main screen launches, with no dialog and without finishing this
        // page.
        if (AdBuyPhoneNumberManager.getInstance().hasUSNewFreeNumber()) {
            // 已经有了新手免费的美国号码，直接跳过整个广告流程
            AdBuyPhoneNumberSPUtil.setAdBuyFinished(true)
            MainElrania.launch(this)
            return
        }

        PackageNumberTracker.trackFreeTrialSkipDialogShow()
        val dialog = MessageDialog(this).apply {
            setTitleRes(R.string.clickskip_tip)
            // Highlights the "1" inside the description text; if the builder returns null, the
            // plain string is used instead.
            val string = StrUtils.getSpannableStringBuilder(
                this@PackagePurchaseForAdUserActivity,
                getString(R.string.clickskip_tip_des),
                "1",
                R.color.color_yellow_fe7900, false, null
            )
            setMessageText(string ?: getString(R.string.clickskip_tip_des))
            setLeftButtonRes(R.string.clickskip_tip_option1)
            setRightButtonRes(R.string.clickskip_tip_option2)
            // The left button buys the free-trial product through the quarter field, and the right
            // button takes the free US number instead.
            setLeftClickListener {
                dismiss()
                purchaseQuarterlyProduct()
                PackageNumberTracker.trackFreeTrialSkipDialogClick(true)
            }
            setRightClickListener {
                dismiss()
                getFreeUsNumber()
                PackageNumberTracker.trackFreeTrialSkipDialogClick(false)
            }
        }
        dialog.show()
    }

    /**
     * Skip path when no free-trial product exists, with the same early exit for users who already
     * hold the free number.
     */
    private fun skipWhenNotHasFreeTrialProduct() {
        if (AdBuyPhoneNumberManager.getInstance().hasUSNewFreeNumber()) {
            // 已经有了新手免费的美国号码，直接跳过整个广告流程
            AdBuyPhoneNumberSPUtil.setAdBuyFinished(true)
            MainElrania.launch(this)
            return
        }
        FBEventForAdBuy.getInstance().sendShowSkipAlertEvent()
        val alertDialog = AdBuySkipAlertDialog(this)
        // A three-button alert that cannot be dismissed by back or outside touch, so the user must
        // choose. The skip event labels are "0" for more numbers, "1" for continue and "2" for no
        // thanks.
        alertDialog.show {
            setTitle(getStringSafely(R.string.tips))
            setContent(getStringSafely(R.string.privatenumber_advertisingvolume_pay_tips))

            // click More numbers
            addButton(getStringSafely(R.string.privatenumber_advertisingvolume_pay_tipschange)) {
                TZLog.d(TAG, "ADBuy, skip alert More numbers")
                // Returns RESULT_OK to the caller and closes the page so the caller can offer
                // other numbers.
                setResult(Activity.RESULT_OK)
                FBEventForAdBuy.getInstance().sendClickSkipAlertEvent("0")
                finish()
            }

            // click Continue
            addButton(getStringSafely(R.string.privatenumber_advertisingvolume_pay_tipscontinuetopay)) {
                TZLog.d(TAG, "ADBuy, skip alert Continue")
                FBEventForAdBuy.getInstance().sendClickSkipAlertEvent("1")
            }

            // click No, thanks
            addButton(getStringSafely(R.string.privatenumber_advertisingvolume_pay_tips_thanks), R.color.color_gray_BBBBBB, 13f) {
                TZLog.d(TAG, "ADBuy, skip alert No, thanks")
                FBEventForAdBuy.getInstance().sendClickSkipAlertEvent("2")
                // Declining paid plans falls back to claiming the free US number.
                getFreeUsNumber()
            }
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }

    }


    /**
     * Called from onResume, so every return to this page, such as after the billing screen, counts
     * as another show with page type 2.
     */
    private fun trackScreenShow() {
        PackageNumberTracker.trackPackagePurchasePageShow(
            2, AdBuyPhoneNumberManager.getInstance().isFromAdGuide)
    }

    override fun onResume() {
        super.onResume()
        trackScreenShow()
    }

    override fun onPackageDeliverSuccess() {
        super.onPackageDeliverSuccess()

        // isNormalProductSelected picks the regular success screen, and any other product opens
        // the campaign success screen. Both branches set canFinish to true.
        val canFinish = if (isNormalProductSelected()) {
            PackagePurchaseForNotUSUserSuccessActivity.start(this@PackagePurchaseForAdUserActivity, privatePhoneInfo, true)
            true
        } else {
            // 广告Campaign套餐方案
            PackagePurchaseSuccessActivity.start(this@PackagePurchaseForAdUserActivity, privatePhoneInfo, true)
            true
        }
        if (canFinish) {
            // After a delivered purchase, the balance is refreshed and the free US number chance
            // is marked used before the page closes.
            TpClient.getInstance().getMyBalance()
            AdBuyPhoneNumberSPUtil.setFreeChanceForUSUsed()
            finish()
        }
    }

    override fun getDisplayType(): String {
        // A fixed display type string sent with this page's purchases; the subscribe display type
        // below is the class tag.
        return "4"
    }

    override fun getSubscribeDisplayType(): String {
        return TAG
    }

    companion object {

        const val TAG = "PackagePurchaseForAdUserActivity"

        /**
         * Opens the page for a number that can be applied for, marking it as coming from number
         * choice. The extra keys must match what the reading side looks up.
         */
        @JvmStatic
        fun start(activity: Activity, currentPhoneInfoCanApply: PrivatePhoneInfoCanApply) {
            val intent = Intent(activity, PackagePurchaseForAdUserActivity::class.java)
            intent.putExtra("INTENT_KEY_PHONE_NUMBER_INFO", currentPhoneInfoCanApply)
            intent.putExtra("INTENT_KEY_IS_FROM_CHOOSE", true)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun start(activity: DTActivity, phoneItemOfMine: PrivatePhoneItemOfMine) {
            val intent = Intent(activity, PackagePurchaseForAdUserActivity::class.java)
            intent.putExtra("INTENT_KEY_ITEM_OF_MINE", phoneItemOfMine)
            intent.putExtra("INTENT_KEY_IS_FROM_CHOOSE", false)
            activity.startActivity(intent)
        }
    }
}
