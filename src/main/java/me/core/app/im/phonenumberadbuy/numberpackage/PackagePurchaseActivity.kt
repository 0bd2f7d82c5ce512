/*
 * Shows a two-card plan picker for buying a phone number package, on top of
 * PackagePurchaseBaseActivity, which supplies the product fields, purchase() and the load and
 * delivery callbacks. The companion starters put a free-number flag and at most one origin flag
 * into the Intent. initData reads the origin flags, initUI inflates the binding and wires the
 * cards, and onGetPackageProductsSuccess fills in the prices and then reveals the content. The
 * confirm button maps the activated card to a product in currentInPurchaseProduct before calling
 * purchase(). After delivery succeeds, it opens the success screen, returns RESULT_OK and
 * finishes.
 */
package me.core.app.im.phonenumberadbuy.numberpackage

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.binding.ActivityPackagePurchaseBinding
import app.phonenumber.util.getStringSafely
import me.core.app.im.invite.InviteUtil
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker
import me.core.app.im.util.StrUtils
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog

class PackagePurchaseActivity : PackagePurchaseBaseActivity() {
    companion object {
        const val TAG = "PackagePurchaseActivity"
        const val EXTRA_FROM_PURCHASE_PAGE = "is_from_purchase_page"
        const val EXTRA_FROM_ADBUY_US_FREE = "is_from_adbuy_us_free"
        const val EXTRA_FROM_BLOCKED_SMS = "is_from_blocked_sms"
        @JvmStatic
        fun start(activity: Activity, freeNum: Boolean) {
            val intent = Intent(activity, PackagePurchaseActivity::class.java)
            intent.putExtra("INTENT_KEY_FREE_NUMBER", freeNum)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun startForResult(activity: Activity, freeNum: Boolean, requestCode: Int) {
            val intent = Intent(activity, PackagePurchaseActivity::class.java)
            intent.putExtra("INTENT_KEY_FREE_NUMBER", freeNum)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun startFromAdBuyUSFree(activity: Activity, freeNum: Boolean) {
            val intent = Intent(activity, PackagePurchaseActivity::class.java)
            intent.putExtra("INTENT_KEY_FREE_NUMBER", freeNum)
            intent.putExtra(EXTRA_FROM_ADBUY_US_FREE, true)
            activity.startActivity(intent)
        }

        /**
         * The blocked-SMS flag is read in onGetPackageProductsSuccess, not in initData, because
         * the weekly layout also needs currentWeekProduct, which is only known once products have
         * loaded.
         */
        @JvmStatic
        fun start(activity: Activity, freeNum: Boolean, isFromBlockedSms: Boolean) {
            val intent = Intent(activity, PackagePurchaseActivity::class.java)
            intent.putExtra("INTENT_KEY_FREE_NUMBER", freeNum)
            intent.putExtra(EXTRA_FROM_BLOCKED_SMS, isFromBlockedSms)
            activity.startActivity(intent)
        }

        /**
         * The purchase-page flag is copied into the inherited isFromPurchasePage in initData.
         */
        @JvmStatic
        fun startForResult(
            activity: Activity,
            freeNum: Boolean,
            requestCode: Int,
            isFromPurchasePage: Boolean
        ) {
            val intent = Intent(activity, PackagePurchaseActivity::class.java)
            intent.putExtra("INTENT_KEY_FREE_NUMBER", freeNum)
            intent.putExtra(EXTRA_FROM_PURCHASE_PAGE, isFromPurchasePage)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Picks the page-show tracking code: 3 when true, 1 otherwise.
     */
    private var isRepurchase = false
    /**
     * Set in initData from EXTRA_FROM_ADBUY_US_FREE and passed on as the last argument of
     * PackagePurchaseSuccessActivity.start.
     */
    private var isFromAdBuyUSFree = false
    /**
     * Assigned at the start of initUI, so any access to it before initUI runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityPackagePurchaseBinding
    // When true, the two plan cards show the weekly and monthly plans instead of monthly and quarterly
    private var currentWeekWithMonthUI = false

    /**
     * The activated state of the first card is what the confirm button reads, so each click
     * listener must keep exactly one card activated; the quarter layout stays hidden.
     */
    private fun initMonthRecommendUI() {
        binding.layoutMonthRecommend.root.isVisible = true
        binding.layoutQuarterRecommend.root.isGone = true

        binding.layoutMonthRecommend.layoutPackageMonthMonthly.isActivated = true
        binding.layoutMonthRecommend.btnMonthConfirm.setText(R.string.subscribe_plan_pay)

        // Only the first card's highlight is set here, which matches the first card being
        // preselected.
        updateMonthlyRecommendUI(true)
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

        // If the first card is activated, it buys the weekly product in weekly mode and the
        // monthly product otherwise; the second card buys monthly or quarterly in the same way.
        binding.layoutMonthRecommend.btnMonthConfirm.setOnClickListener {
            if (binding.layoutMonthRecommend.layoutPackageMonthMonthly.isActivated) {
                currentInPurchaseProduct = if (currentWeekWithMonthUI) currentWeekProduct else currentMonthProduct
                purchase()
            } else {
                currentInPurchaseProduct = if (currentWeekWithMonthUI) currentMonthProduct else currentQuarterProduct
                purchase()
            }

        }
    }

    /**
     * Runs from onResume, so every return to this page logs another page show.
     */
    private fun trackScreenShow() {
        if (isRepurchase) {
            PackageNumberTracker.trackPackagePurchasePageShow(
                3,
                false
            )
        } else {
            PackageNumberTracker.trackPackagePurchasePageShow(
                1,
                false
            )
        }
    }

    /**
     * Shows the triangle marker under the first card only when it is selected and copies the
     * choice into isSelected on its three text views, so state-based styling follows the choice.
     */
    private fun updateMonthlyRecommendUI(select: Boolean) {
        if (select) {
            binding.layoutMonthRecommend.tvPackageMonthTriangleDown.visibility = View.VISIBLE
        } else {
            binding.layoutMonthRecommend.tvPackageMonthTriangleDown.visibility = View.GONE
        }

        binding.layoutMonthRecommend.tvMonthPricePerMonth.isSelected = select
        binding.layoutMonthRecommend.tvMonthRecommendMonth.isSelected = select
        binding.layoutMonthRecommend.tvMonthRecommendSep.isSelected = select
    }

    /**
     * Does the same as updateMonthlyRecommendUI for the second card's marker and text views.
     */
    private fun updateSeasonRecommendUI(select: Boolean) {
        if (select) {
            binding.layoutMonthRecommend.tvPackageSeasonTriangleDown.visibility = View.VISIBLE
        } else {
            binding.layoutMonthRecommend.tvPackageSeasonTriangleDown.visibility = View.GONE
        }

        binding.layoutMonthRecommend.tvMonthPricePerQuarter.isSelected = select
        binding.layoutMonthRecommend.tvSeasonRecommendSeason.isSelected = select
        binding.layoutMonthRecommend.tvSeasonRecommendSep.isSelected = select
    }

    override fun getSubscribeDisplayType(): String {
        return TAG
    }

    override fun getDisplayType(): String {
        return "4"
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_package_purchase
    }

    /**
     * The origin flags are read after super.initData has run.
     */
    override fun initData() {
        super.initData()
        isFromPurchasePage = intent.getBooleanExtra(EXTRA_FROM_PURCHASE_PAGE, false)
        isFromAdBuyUSFree = intent.getBooleanExtra(EXTRA_FROM_ADBUY_US_FREE, false)
    }

    override fun initUI() {
        // The binding is inflated and set as the content view before super.initUI runs, so the
        // binding is ready for any later step that uses it.
        binding = ActivityPackagePurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.initUI()

        // Kept hidden until onGetPackageProductsSuccess has filled in the prices, so stale
        // placeholder text never shows.
        binding.layoutContent.isGone = true
        binding.layoutBack.root.setOnClickListener {
            dispatchBackPressed()
        }

        StrUtils.setSpanText(
            binding.tvGoPremiumDesc,
            getString(R.string.subscribe_plan_des),
            getString(R.string.package_purchase_desc_go_premium),
            R.color.app_theme_base_blue,
            false,
            null
        )
        // Wires the card listeners now, so that a confirm click later in the flow uses the current
        // selection.
        initMonthRecommendUI()
    }

    /**
     * Closes the page and then reports the back click with code 2.
     */
    override fun onBackNavigation() {
        finish()
        FBEventForAdBuy.getInstance().sendClickBackInPayPageEvent(2)
    }

    override fun onGetPackageProductsSuccess() {
        // All three conditions must hold: for example, blocked-SMS launch true, weekly product
        // loaded and GP pay not at risk gives true; if any one of them fails, the cards show
        // monthly and quarterly.
        currentWeekWithMonthUI = intent.getBooleanExtra(
            EXTRA_FROM_BLOCKED_SMS,
            false
        ) && currentWeekProduct != null && !InviteUtil.isGpPayInRisk()
        TZLog.i(TAG, "OptimizeAdBuy, currentWeekWithMonthUI=$currentWeekWithMonthUI")

        // All three sku details are passed, including nulls, together with the two price views and
        // the four label views, so the text size can be scaled across both cards together.
        autoScalingTextSize(
            listOf(
                currentWeekProduct?.skuDetail,
                currentMonthProduct?.skuDetail,
                currentQuarterProduct?.skuDetail,
            ),
            listOf(
                binding.layoutMonthRecommend.tvMonthPricePerMonth,
                binding.layoutMonthRecommend.tvMonthPricePerQuarter,
            ),
            listOf(
                binding.layoutMonthRecommend.tvMonthRecommendMonth,
                binding.layoutMonthRecommend.tvMonthRecommendSep,
                binding.layoutMonthRecommend.tvSeasonRecommendSep,
                binding.layoutMonthRecommend.tvSeasonRecommendSeason,
            ),
        )

        // Each card gets its price text and a period label matching the product that the confirm
        // button will buy for that card.
        if (currentWeekWithMonthUI) {
            binding.layoutMonthRecommend.tvMonthPricePerMonth.text = currentWeekProduct?.price.toString()
            binding.layoutMonthRecommend.tvMonthRecommendSep.text = getStringSafely(R.string.per_week)
            binding.layoutMonthRecommend.tvMonthPricePerQuarter.text = currentMonthProduct?.price.toString()
            binding.layoutMonthRecommend.tvSeasonRecommendSep.text = getStringSafely(R.string.per_month)
        } else {
            binding.layoutMonthRecommend.tvMonthPricePerMonth.text = currentMonthProduct?.price.toString()
            binding.layoutMonthRecommend.tvMonthRecommendSep.text = getStringSafely(R.string.per_month)
            binding.layoutMonthRecommend.tvMonthPricePerQuarter.text = currentQuarterProduct?.price.toString()
            binding.layoutMonthRecommend.tvSeasonRecommendSep.text = getStringSafely(R.string.number_pay_quarter)
        }
        // This is the only place where the content becomes visible.
        binding.layoutContent.isVisible = true
    }

    /**
     * The base delivery handling runs first; then the success screen opens, carrying whether the
     * launch came from the US free ad-buy entry.
     */
    override fun onPackageDeliverSuccess() {
        super.onPackageDeliverSuccess()
        if (isFromAdBuyUSFree) {
            PackagePurchaseSuccessActivity.start(
                this,
                privatePhoneInfo,
                true
            )
        } else {
            PackagePurchaseSuccessActivity.start(
                this,
                privatePhoneInfo,
                false
            )
        }
        // Callers that used startForResult receive RESULT_OK before the page finishes.
        setResult(RESULT_OK)
        finish()
    }

    override fun onResume() {
        super.onResume()
        trackScreenShow()
    }
}
