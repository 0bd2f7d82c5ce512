/*
 * Shows a one-screen offer to buy a quarterly number package for the phone number passed in by
 * either start method, with a quarterly free-trial product offered through a dialog as a fallback.
 * The base class loads the products and hands them to handlePackageProducts, which picks the paid
 * and free-trial quarterly products. The page content appears and the confirm button is wired only
 * when both products exist; otherwise the ad-buy flow ends. The shared field
 * currentInPurchaseProduct decides what purchase() buys and which tracking event fires on cancel
 * or success. Tapping skip and cancelling a paid purchase both lead to the trial dialog.
 */
package me.core.app.im.phonenumberadbuy.numberpackage

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.animation.AnimationUtils
import app.binding.PackagePurchaseForCampaignAd1Binding
import app.phonenumber.util.getStringSafely
import app.tracking.FirebaseTracker
import me.core.app.im.activity.DTActivity
import me.core.app.im.datatype.PackageProduct
import me.core.app.im.datatype.isFreeTrialProduct
import me.core.app.im.datatype.isQuarterProduct
import me.core.app.im.manager.DTApplication
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager
import me.core.app.im.phonenumberadbuy.numberpackage.dialog.CampaignAd1FreeTrialDialog
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.ScreenUtils
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine
import me.syvovik.app.im.log.TZLog

class PackagePurchaseForCampaignAd1Activity : PackagePurchaseBaseActivity() {

    private lateinit var binding: PackagePurchaseForCampaignAd1Binding

    /**
     * Set only for a product that is both quarterly and free-trial; the trial dialog buys this
     * product.
     */
    private var currentQuarterFreeTrialProduct: PackageProduct? = null

    /**
     * 是否已经展示过免费试用的弹窗
     */
    private var hasShowFreeTrialDialog = false

    companion object {
        const val TAG = "PackagePurchaseForCampaignAd1Activity"

        /**
         * Used when the user is still choosing a number: it passes the applicable phone info with
         * the choose flag true, while the other overload passes an owned number with the flag
         * false.
         */
        @JvmStatic
        fun start(
            activity: Activity,
            currentPhoneInfoCanApply: PrivatePhoneInfoCanApply
        ) {
            val intent = Intent(activity, PackagePurchaseForCampaignAd1Activity::class.java).apply {
                putExtra("INTENT_KEY_PHONE_NUMBER_INFO", currentPhoneInfoCanApply)
                putExtra("INTENT_KEY_IS_FROM_CHOOSE", true)
            }
            activity.startActivity(intent)
        }

        @JvmStatic
        fun start(
            activity: DTActivity,
            phoneItemOfMine: PrivatePhoneItemOfMine
        ) {
            val intent = Intent(activity, PackagePurchaseForCampaignAd1Activity::class.java).apply {
                putExtra("INTENT_KEY_ITEM_OF_MINE", phoneItemOfMine)
                putExtra("INTENT_KEY_IS_FROM_CHOOSE", false)
            }
            activity.startActivity(intent)
        }
    }

    override fun getContentLayout() = R.layout.activity_package_purchase_for_campaign_ad1

    override fun initData() {
        super.initData()
        FirebaseTracker.logSelectContent()
    }

    override fun initUI() {
        // binding is lateinit, so it must be assigned here before anything reads it, or the read
        // throws.
        binding = PackagePurchaseForCampaignAd1Binding.inflate(layoutInflater)
        setContentView(binding.root)
        super.initUI()

        binding.run {
            // Content and timer stay hidden until handlePackageProducts finds both products, so no
            // price is shown for a missing product.
            layoutContent.visibility = View.GONE
            viewTimeReserved.visibility = View.GONE

            tvPackagePurchasePhoneNumber.text = PrivatePhoneHelper.formatPhoneNumber(privatePhoneInfo)

            layoutBack.root.setOnClickListener {
                dispatchBackPressed()
            }

            tvSkip.visibility = View.VISIBLE
            tvSkip.setOnClickListener {
                TZEventForAdBuy.Ad1PageSkip()
                // The first tap shows the trial dialog. Later taps end the flow if a new free US
                // number is already available, and otherwise request one.
                if (!hasShowFreeTrialDialog) {
                    this@PackagePurchaseForCampaignAd1Activity.showFreeTrialDialog()
                } else {
                    if (AdBuyPhoneNumberManager.getInstance().hasUSNewFreeNumber()) {
                        finishAdBuy()
                    } else {
                        getFreeUsNumber()
                    }
                }
            }
        }
    }

    /**
     * 套餐产品获取成功后展示页面内容
     */
    override fun onGetPackageProductsSuccess() {
        binding.layoutContent.visibility = View.VISIBLE
        binding.viewTimeReserved.visibility = View.VISIBLE

        // A null product would print the text "null", but this method is only reached after both
        // products are checked non-null.
        val quarterProductPriceStr = currentQuarterProduct?.price.toString()
        binding.tvPrice.text = String.format(
            getStringSafely(R.string.number_ad1_price),
            quarterProductPriceStr,
            currentQuarterProduct?.expire.toString()
        )

        // post waits until layout has run, so the bottoms and heights read by calculateViewSpace
        // are measured values rather than zero.
        binding.layoutContent.post{
            calculateViewSpace() // 动态计算空白区域高度，尽量在一屏展示
            doConfirmButtonScaleAnimation()
            binding.btnConfirm.setOnClickListener {
                TZEventForAdBuy.Ad1PagePaySeason()
                // The confirm button always buys the paid quarterly product; only the dialog
                // selects the trial.
                currentInPurchaseProduct = currentQuarterProduct
                purchase()
            }
        }
    }

    override fun handlePackageProducts(packageList: List<PackageProduct>) {
        // If several products match the same slot, the last one in list order wins.
        packageList.forEach { product ->
            if (product.isQuarterProduct()) {
                if (product.isFreeTrialProduct()) {
                    currentQuarterFreeTrialProduct = product
                } else {
                    currentQuarterProduct = product
                }
            }
        }

        TZLog.i(TAG, "currentQuarterProduct=$currentQuarterProduct, " +
                "currentQuarterFreeTrialProduct=$currentQuarterFreeTrialProduct")

        // Both products are required, because the skip and cancel paths rely on the trial product
        // being present.
        if (currentQuarterProduct == null || currentQuarterFreeTrialProduct == null) {
            TZLog.e(TAG, "handlePackageProducts empty!!!")
            finishAdBuy()
        } else {
            TZEventForAdBuy.Ad1PageShow()
            onGetPackageProductsSuccess()
        }
    }

    override fun getDisplayType(): String = "4"

    override fun getSubscribeDisplayType(): String = TAG

    override fun onGooglePlayPayFailed(resultCode: Int, errorString: String?, isUserCancel: Boolean) {
        super.onGooglePlayPayFailed(resultCode, errorString, isUserCancel)
        if (isUserCancel) {
            // Which product was cancelled is read from currentInPurchaseProduct, set just before
            // purchase() by the confirm button or the dialog.
            val isCancelFreeTrial = isCurrentFreeTrialProduct()
            // Cancelling the trial itself does not reopen the dialog, so the user is left on the
            // page.
            if (!isCancelFreeTrial) {
                // 如果不是取消的试用，则弹窗提示是否需要试用
                showFreeTrialDialog()
            }

            when (isCancelFreeTrial) {
                true -> TZEventForAdBuy.Ad1PagePayTrialCancel() // 取消支付埋点
                else -> TZEventForAdBuy.Ad1PagePaySeasonCancel() // 取消支付埋点
            }
        }
    }

    override fun onPackageDeliverSuccess() {
        super.onPackageDeliverSuccess()
        // 埋点：开通免费试用/购买3个月套餐成功
        when {
            isCurrentFreeTrialProduct() -> TZEventForAdBuy.Ad1PagePayTrialSuccess()
            else -> TZEventForAdBuy.Ad1PagePaySeasonSuccess()
        }
        // Order on success: open the success page, refresh the balance, mark the US free chance
        // used, then close this page.
        PackagePurchaseSuccessActivity.start(this, privatePhoneInfo, true)
        TpClient.getInstance().getMyBalance() // 获取余额
        AdBuyPhoneNumberSPUtil.setFreeChanceForUSUsed() // 标记美国免费机会已使用
        finish()
    }

    private fun calculateViewSpace() {
        // 动态计算空白区域高度，尽量在一屏展示
        val rect = Rect()
        this.window.decorView.getWindowVisibleDisplayFrame(rect)
        val statusBarHeight = rect.top // view的statusBar高度
        val viewMiddleDescBottom = binding.llMiddleDesc.bottom
        val bottomFirstSeeHeight = binding.llBottomFirstSee.height
        val titleHeight = binding.rlTitleContainer.height

        val screenHeight = ScreenUtils.getScreenHeight(DTApplication.getInstance())
        // Spacer fills what is left of the screen. Example: screen 2000, middle bottom 1200,
        // bottom block 300, status bar 60, title 150 gives 290. If the content is already taller
        // than the screen, the negative result is clamped to 0.
        val spaceHeight = (screenHeight - viewMiddleDescBottom - bottomFirstSeeHeight - statusBarHeight - titleHeight)
            .coerceAtLeast(0)

        TZLog.d(TAG, "screenHeight=$screenHeight, viewMiddleDescBottom=$viewMiddleDescBottom, " +
                "bottomFirstSeeHeight=$bottomFirstSeeHeight, statusBarHeight=$statusBarHeight, " +
                "titleHeight=$titleHeight")

        val layoutParams = binding.viewMiddleSpace.layoutParams
        layoutParams.height = spaceHeight // 设置空白区域的高度
        binding.viewMiddleSpace.layoutParams = layoutParams
    }

    private fun doConfirmButtonScaleAnimation() {
        // The scale_breathe animation runs on the confirm button to draw attention to it.
        val scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_breathe)
        binding.btnConfirm.startAnimation(scaleAnimation)
    }

    /**
     * Back closes the page directly and does not offer the trial dialog.
     */
    override fun onBackNavigation() {
        finish()
        TZEventForAdBuy.Ad1PageBack()
    }

    override fun isAdGuidePurchase() = true

    /**
     * 是否当前为免费试用套餐
     */
    private fun isCurrentFreeTrialProduct(): Boolean = currentInPurchaseProduct?.isFreeTrialProduct() ?: false

    /**
     * 展示试用 dialog
     */
    private fun showFreeTrialDialog() {
        TZEventForAdBuy.Ad1PageShowTrialDialog()
        val freeTrialDialog = CampaignAd1FreeTrialDialog(this@PackagePurchaseForCampaignAd1Activity)
        freeTrialDialog.setOnFreeTrialBtnClickListener {
            TZEventForAdBuy.Ad1PagePayTrial()
            currentInPurchaseProduct = currentQuarterFreeTrialProduct
            purchase()
        }
        freeTrialDialog.show()
        // Set after showing, by either skip or a cancelled paid purchase, and never reset. Any
        // later skip therefore takes the exit branch instead of showing the dialog again.
        hasShowFreeTrialDialog = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown view is cancelled here, so it does not keep running after the activity is
        // destroyed.
        binding.viewTimeReserved.cancel()
    }

}
