/*
 * Shows a two-card subscription paywall with an optional free-trial toggle, and sends the user to
 * a default purchase screen when the product setup cannot be used. showUI checks the saved
 * purchase history first. showPage then copies Play prices into the products, assigns them to card
 * slots according to whether three or four are offered, binds the cards and toggle in
 * setupUIForDisplayFive, and builds the banner pages in setupCommonUI. All of these steps read and
 * write shared state: the slot fields, ftChance, isOneFTProduct and the inherited
 * currentInPurchaseProduct. initUI must run before showUI, because binding and scaleAnimation are
 * lateinit and are only assigned there.
 */
package me.core.app.im.phonenumberadbuy.numberpackage.campaign

import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics3.PhoneNumberBuyTracker
import app.binding.DisplayFiveCommentBinding
import app.binding.DisplayFiveNoteItemBinding
import app.binding.PackagePurchaseDisplayFiveBinding
import app.phonenumber.util.getStringSafely
import com.lzy.imagepicker.util.Utils
import me.core.app.im.config.model.getDescByProductId
import me.core.app.im.datatype.PackageProduct
import me.core.app.im.datatype.getPlanPeriod
import me.core.app.im.datatype.getPricePeriod
import me.core.app.im.googleplay.GooglePlayBillingClient
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil
import me.core.app.im.phonenumberadbuy.util.getProductFormatPriceWithoutDiscount
import me.core.app.im.phonenumberadbuy.util.getProductPeriodDayCount
import me.core.app.im.util.ScreenUtils
import me.core.app.im.util.SharedPreferencesUtil
import me.core.app.im.util.hasFreeTrialChance
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog

/**
 * Works with two cards: firstProduct on the left and secondProduct on the right, plus trial
 * variants that replace them while the free-trial toggle is on.
 */
class PackagePurchaseForDisplayTypeFiveActivity : PackagePurchaseForCampaignBaseActivity() {
    companion object {
        const val TAG = "PackagePurchaseForDisplayTypeFiveActivity"
    }

    override fun getSubscribeDisplayType(): String {
        return "DISPLAY_TYPE_FIVE"
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_package_purchase_for_display_type_five
    }

    /**
     * Returns whatever card is currently selected, not necessarily a trial product;
     * hasFreeTrialProduct decides whether a trial purchase applies.
     */
    override fun getFreeTrialProduct(): PackageProduct? {
        return currentInPurchaseProduct
    }

    /**
     * True only when a trial is available for the assigned products and the user has switched the
     * toggle on; it reads binding, so it must not be called before initUI.
     */
    override fun hasFreeTrialProduct(): Boolean {
        if (ftChance) {
            if (binding.layoutDisplayFive.ivEnableFt.isSelected) {
                return true
            }
        }
        return false
    }

    private lateinit var binding: PackagePurchaseDisplayFiveBinding

    /**
     * Trial variant of the left card; only assigned in the four-product layout, so reading it in
     * the three-product layout would throw.
     */
    private lateinit var ftFirstProduct: PackageProduct
    private lateinit var ftSecondProduct: PackageProduct
    /**
     * The single trial item of the three-product layout; it replaces the right card while the
     * toggle is on. It is never assigned in the four-product layout.
     */
    private lateinit var ftProduct: PackageProduct
    /**
     * Decides whether the toggle is shown at all; it is set while products are assigned and stays
     * false if no trial check runs.
     */
    private var ftChance = false
    private lateinit var firstProduct: PackageProduct
    private lateinit var secondProduct: PackageProduct
    /**
     * True for a three-product list and false for a four-product list; every click handler
     * branches on it to choose between ftProduct and the ftFirst/ftSecond pair.
     */
    private var isOneFTProduct: Boolean = false

    override fun initUI() {
        binding = PackagePurchaseDisplayFiveBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCommonRulesText()

        super.initUI()

        // Kept hidden until showPage has filled the cards, so empty cards are never displayed.
        binding.scrollView.visibility = View.GONE

        binding.ivClose.setOnClickListener {
            dispatchBackPressed()
        }

        binding.tvSkip.setOnClickListener {
            processSkip()
        }

        // Needed by updateContinueButtonUI, which runs only after the cards are bound.
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_breathe)
    }

    override fun showUI(packageList: List<PackageProduct>) {
        // Any offered product id that already appears in the stored history makes the whole page
        // fall back. For example, history ["a"] with an offered product "a" calls
        // userProductInfoError and returns before showPage.
        val historyProductArray = SharedPreferencesUtil.getHistoryProductArray("googlehistoryProductidList")!!
        if (historyProductArray.isNotEmpty()) {
            for (pack in packageList) {
                for (productId in historyProductArray) {
                    if (pack.productId == productId) {
                        TZLog.i(TAG, "ADBuy, showUI, user has purchased productId=${pack.productId}, skip to userProductInfoError")
                        userProductInfoError()
                        return
                    }
                }
            }
            showPage(packageList)
        } else {
            // user has not purchased any product
            showPage(packageList)
        }
    }

    /**
     * Makes the page visible, overwrites GPPrice from Play data, assigns products to slots by list
     * size, then builds the cards and banner; the slot assignment must finish before
     * setupUIForDisplayFive reads the slots.
     */
    private fun showPage(packageList: List<PackageProduct>) {
        binding.scrollView.visibility = View.VISIBLE

        for (productDetail in GooglePlayBillingClient.productDetailsList) {
            for (pack in packageList) {
                if (productDetail.productId == pack.productId) {
                    // Takes the last subscription offer and, below, the last pricing phase of that
                    // offer, so when an offer has a trial phase followed by a recurring phase, the
                    // recurring phase's formatted price is stored.
                    val pricingPhases = productDetail.subscriptionOfferDetails!![productDetail.subscriptionOfferDetails!!.size - 1].pricingPhases
                    val priceStr = pricingPhases.pricingPhaseList[productDetail.subscriptionOfferDetails!![productDetail.subscriptionOfferDetails!!.size - 1].pricingPhases.pricingPhaseList.size - 1].formattedPrice
                    pack.GPPrice = priceStr
                }
            }
        }

        // Only three or four products fit this layout; any other count goes to the default
        // purchase screen.
        if (packageList.isNotEmpty() && (packageList.size == 3 || packageList.size == 4)) {

            if (packageList.size == 3) {
                isOneFTProduct = true
                // 只有一个 FT 产品
                val allFTProducts = packageList.filter { hasFreeTrialChance(it) }
                if (allFTProducts.isNotEmpty()) {
                    ftProduct = allFTProducts.first()
                    val nonFTProducts = packageList.filter { it.productId != ftProduct.productId }
                    // Despite its name, this holds the cycle length of the trial product itself,
                    // and both pairing rules compare against it.
                    val firstNonFTCycleDays = getProductPeriodDayCount(ftProduct.skuDetail)
                    val allHaveSameCycle = nonFTProducts.isEmpty() || nonFTProducts.all { getProductPeriodDayCount(it.skuDetail) == firstNonFTCycleDays }

                    var pairProduct: PackageProduct? = null
                    if (allHaveSameCycle) {
                        // When every other product shares the trial product's cycle, the one with
                        // the same undiscounted price is preferred as its partner.
                        pairProduct = nonFTProducts.firstOrNull { getProductFormatPriceWithoutDiscount(it.skuDetail) == getProductFormatPriceWithoutDiscount(ftProduct.skuDetail) }
                    }
                    if (pairProduct == null) {
                        // Otherwise the partner is the first other product with the same cycle.
                        // For example, trial 30 days with others 365 and 30 gives partner 30 on
                        // the right and 365 on the left.
                        pairProduct = nonFTProducts.firstOrNull { firstNonFTCycleDays == getProductPeriodDayCount(it.skuDetail) }
                    }
                    if (pairProduct != null) {
                        secondProduct = pairProduct
                        val first = nonFTProducts.first { it.productId != secondProduct.productId }
                        firstProduct = first
                    } else {
                        // No product shares the trial cycle, so the remaining two keep their list
                        // order.
                        firstProduct = nonFTProducts[0]
                        secondProduct = nonFTProducts[1]
                    }
                } else {
                    // Without any trial item, the product with the odd cycle goes to the left card
                    // and the last item is treated as ftProduct.
                    TZLog.w(TAG, "packageList.size=3 but no FT items found, assigned in the default order")
                    // 排在后面，计算周期长度后分别赋值
                    // 30 30 365 -> 365 30 30
                    var sortedPackageList = packageList
                    if (packageList.size == 3) {
                        try {
                            val cycleDaysList = packageList.map { getProductPeriodDayCount(it.skuDetail) }
                            val cycleDaysCount = cycleDaysList.groupingBy { it }.eachCount()
                            // eachCount keeps the order in which keys are first met, so the first
                            // cycle that occurs once is picked. For 30, 30, 365 the counts are
                            // {30:2, 365:1}, giving 365. If all three cycles differ, the first
                            // product's cycle is picked and the order does not change; if all are
                            // equal, nothing is picked.
                            val differentPeriodCycleDays = cycleDaysCount.entries.firstOrNull { it.value == 1 }?.key

                            if (differentPeriodCycleDays != null) {
                                val differentPeriodProduct = packageList.firstOrNull { getProductPeriodDayCount(it.skuDetail) == differentPeriodCycleDays }
                                if (differentPeriodProduct != null) {
                                    // 重新排列：不同周期的产品在第一个位置，其他两个产品按原顺序排列
                                    val otherProducts = packageList.filter { getProductPeriodDayCount(it.skuDetail) != differentPeriodCycleDays }
                                    if (otherProducts.size == 2) {
                                        // For 30a, 30b, 365 this gives 365, 30a, 30b, so
                                        // first=365, second=30a and ftProduct=30b.
                                        sortedPackageList = listOf(differentPeriodProduct) + otherProducts
                                    } else {
                                        TZLog.w(TAG, "otherProducts size is ${otherProducts.size}, expected 2, keep original order")
                                    }
                                } else {
                                    TZLog.w(TAG, "Cannot find differentPeriodProduct, keep original order")
                                }
                            }
                        } catch (e: Exception) {
                            TZLog.e(TAG, "Error sorting packageList: ${e.message}$e")
                            // 保持原顺序
                        }
                    }

                    if (sortedPackageList.size == 3) {
                        firstProduct = sortedPackageList[0]
                        secondProduct = sortedPackageList[1]
                        ftProduct = sortedPackageList[2]
                    } else {
                        TZLog.e(TAG, "sortedPackageList size is ${sortedPackageList.size}, expected 3, use original order")
                        firstProduct = packageList[0]
                        secondProduct = packageList[1]
                        ftProduct = packageList[2]
                    }
                }
                // Evaluated for whichever item ended up in the trial slot in both branches; it
                // controls whether the toggle is offered.
                ftChance = hasFreeTrialChance(ftProduct)
            } else {
                isOneFTProduct = false
                // Four-product layout: two cards, each with its own trial variant.
                assignProductsForFourItems(packageList)

            }

            TZLog.i("ALPHA", "FT==$ftChance")

            // setupUIForDisplayFive sets currentInPurchaseProduct, which setupCommonUI then reads
            // with !!, so this order must be kept.
            setupUIForDisplayFive()
            setupCommonUI()
        } else {
            TZLog.e(TAG, "packageList.size= ${packageList.size}, error product size config")
            userProductInfoError()
        }
    }

    /**
     * Binds both cards, the trial toggle and the continue button. The left card starts selected. A
     * click on an unselected card swaps the selection, then picks the product to buy from the
     * toggle state and the layout mode.
     */
    private fun setupUIForDisplayFive() {
        val ui = binding.layoutDisplayFive
        // 左侧产品（不带FT）
        ui.tvFirstPeriod.text = getPlanName(firstProduct)
        ui.tvFirstPrice.text = getPlanPrice(firstProduct)

        ui.clDisplayFiveFirst.setOnClickListener {
            if (!ui.clDisplayFiveFirst.isSelected) {
                ui.clDisplayFiveFirst.isSelected = true
                ui.clDisplayFiveSecond.isSelected = false
                // In the three-product layout the left card has no trial variant, so it always
                // buys firstProduct.
                val product = if (hasFreeTrialProduct()) {
                    if (isOneFTProduct) {
                        firstProduct
                    } else {
                        ftFirstProduct
                    }
                } else {
                    firstProduct
                }
                currentInPurchaseProduct = product
                updateContinueButtonUI()
                setupCommonUI(true)
            }
        }

        // 右侧产品（带FT或不带FT）
        ui.tvSecondPeriod.text = getPlanName(secondProduct)
        ui.tvSecondPrice.text = getPlanPrice(secondProduct)

        // Initial selection; this must be set before the first setupCommonUI call, which
        // dereferences currentInPurchaseProduct.
        ui.clDisplayFiveFirst.isSelected = true
        currentInPurchaseProduct = firstProduct

        ui.clDisplayFiveSecond.setOnClickListener {
            if (!ui.clDisplayFiveSecond.isSelected) {
                ui.clDisplayFiveSecond.isSelected = true
                ui.clDisplayFiveFirst.isSelected = false
                // The right card buys ftProduct or ftSecondProduct only while the toggle is on;
                // otherwise it buys the plain secondProduct.
                val product = if (hasFreeTrialProduct()) {
                    if (isOneFTProduct) {
                        ftProduct
                    } else {
                        ftSecondProduct
                    }
                } else {
                    secondProduct
                }
                currentInPurchaseProduct = product
                updateContinueButtonUI()
                setupCommonUI(true)
            }
        }

        // The toggle is only made visible and wired here, when the assigned products allow a
        // trial.
        if (ftChance) {
            ui.clDisplayFiveEnableFt.visibility = View.VISIBLE
            ui.clDisplayFiveEnableFt.setOnClickListener {
                // Switching the trial off restores the plain labels. currentInPurchaseProduct is
                // changed only for a selected card that had shown a trial variant, so the purchase
                // target matches the label again.
                if (ui.ivEnableFt.isSelected) {
                    //取消FT
                    if (isOneFTProduct) {
                        // 只有一个 FT 产品，变回原来只有两个产品的状态
                        ui.tvSecondPeriod.text = getPlanName(secondProduct)
                        ui.tvSecondPrice.text = getPlanPrice(secondProduct)
                        // 如果右侧商品被选中，更新 currentInPurchaseProduct 为 secondProduct
                        if (ui.clDisplayFiveSecond.isSelected) {
                            currentInPurchaseProduct = secondProduct
                        }
                    } else {
                        // 有多个 FT 产品，分为左侧不带FT和右侧不带FT
                        ui.tvFirstPeriod.text = getPlanName(firstProduct)
                        ui.tvFirstPrice.text = getPlanPrice(firstProduct)
                        ui.tvSecondPeriod.text = getPlanName(secondProduct)
                        ui.tvSecondPrice.text = getPlanPrice(secondProduct)
                        if (ui.clDisplayFiveFirst.isSelected) {
                            currentInPurchaseProduct = firstProduct
                        }
                        if (ui.clDisplayFiveSecond.isSelected) {
                            currentInPurchaseProduct = secondProduct
                        }
                    }

                    ui.ivEnableFt.isSelected = false
                    ui.tvEnableFt.isSelected = false
                    ui.tvNoPayment1.visibility = View.GONE
                    ui.tvNoPayment2.visibility = View.GONE
                } else {
                    //开启FT
                    PhoneNumberBuyTracker.INSTANCE.trackRawEvent("enableFreeTrial")
                    PackageNumberTracker.enableFreeTrial()
                    // In the three-product layout, turning the trial on always moves the selection
                    // to the right card, because only that card has a trial variant.
                    if (isOneFTProduct) {
                        // 只有一个 FT 产品
                        ui.tvSecondPeriod.text = getFTPlanName(ftProduct)
                        ui.tvSecondPrice.text = getFTPlanPrice(ftProduct)
                        // 如果右侧商品被选中，更新 currentInPurchaseProduct 为 ftProduct
                        if (ui.clDisplayFiveSecond.isSelected) {
                            currentInPurchaseProduct = ftProduct
                        } else {
                            // 默认选中右侧
                            ui.clDisplayFiveFirst.isSelected = false
                            ui.clDisplayFiveSecond.isSelected = true
                            currentInPurchaseProduct = ftProduct
                        }
                        ui.tvNoPayment2.visibility = View.VISIBLE
                    } else {
                        // 有多个 FT 产品
                        ui.tvFirstPeriod.text = getFTPlanName(ftFirstProduct)
                        ui.tvFirstPrice.text = getFTPlanPrice(ftFirstProduct)
                        // 如果左侧商品被选中，更新 currentInPurchaseProduct 为 ftFirstProduct
                        if (ui.clDisplayFiveFirst.isSelected) {
                            currentInPurchaseProduct = ftFirstProduct
                        }
                        ui.tvSecondPeriod.text = getFTPlanName(ftSecondProduct)
                        ui.tvSecondPrice.text = getFTPlanPrice(ftSecondProduct)
                        if (ui.clDisplayFiveSecond.isSelected) {
                            currentInPurchaseProduct = ftSecondProduct
                        }

                        ui.tvNoPayment1.visibility = View.VISIBLE
                        ui.tvNoPayment2.visibility = View.VISIBLE
                    }
                    ui.ivEnableFt.isSelected = true
                    ui.tvEnableFt.isSelected = true
                }
                // Both directions refresh the button text or animation and rebuild the banner for
                // the product now targeted.
                updateContinueButtonUI()
                setupCommonUI(true)
            }
        }

        // The button spans the screen width minus 40dp; for example, at 120px per 40dp on a 1080px
        // screen it becomes 960px.
        val width = ScreenUtils.getScreenWidth(activity) - ScreenUtils.convertDip2Px(40F)
        val label = ui.btnContinue
        // 设置按钮在ConstraintLayout中的宽度
        val params = label.layoutParams as ConstraintLayout.LayoutParams
        params.width = width

        ui.btnContinue.setOnClickListener {
            TZLog.i(TAG, "ADBuy, currentInPurchaseProduct=${currentInPurchaseProduct}")
            packagePurchase()
        }
    }

    /**
     * Fallback labels built from the configured price when no Play product details were loaded.
     */
    private fun getCMSPlanPrice(product: PackageProduct): String {
        return product.price + "/" + product.getPricePeriod()
    }

    private fun getCMSPlanName(product: PackageProduct): String {
        // 显示周期
        return product.getPlanPeriod()
    }


    /**
     * Play prices are used whenever any product details exist; the label has the form "then
     * <price>/<period>".
     */
    private fun getFTPlanPrice(product: PackageProduct): String {
        return if (GooglePlayBillingClient.productDetailsList.isNotEmpty()) {
            getStringSafely(R.string.then) + " " + product.GPPrice + "/" + product.getPricePeriod()
        } else {
            getCMSFTPlanPrice(product)
        }
    }

    private fun getFTPlanName(product: PackageProduct): String {
        //FT 30days
        return if (GooglePlayBillingClient.productDetailsList.isNotEmpty()) {
            // free_day_trial is a format string filled with the product's freeTrialPeriod.
            String.format(getStringSafely(R.string.free_day_trial), product.freeTrialPeriod)
        } else {
            getCMSFTPlanName(product)
        }
    }

    private fun getCMSFTPlanPrice(product: PackageProduct): String {
        return getStringSafely(R.string.then) + " " + product.price + "/" + product.getPricePeriod()
    }

    private fun getCMSFTPlanName(product: PackageProduct): String {
        //FT 30days
        return String.format(getStringSafely(R.string.free_day_trial), product.freeTrialPeriod)
    }

    /**
     * Plain card price in the form "<price>/<period>", taken from GPPrice when Play details exist
     * and from the configured price otherwise.
     */
    private fun getPlanPrice(product: PackageProduct): String {
        return if (GooglePlayBillingClient.productDetailsList.isNotEmpty()) {
            product.GPPrice + "/" + product.getPricePeriod()
        } else {
            getCMSPlanPrice(product)
        }
    }

    private fun getPlanName(product: PackageProduct): String {
        return if (GooglePlayBillingClient.productDetailsList.isNotEmpty()) {
            //30days
            product.getPlanPeriod()
        } else {
            getCMSPlanName(product)
        }
    }

    /**
     * Rebuilds the banner pages: one page of feature lines for the selected product, followed by
     * one page per configured review. With reset=true (after a click) it returns early when no
     * configured product has a description, so the first banner stays as it is.
     */
    private fun setupCommonUI(reset: Boolean = false) {
        if (reset) {
            val exitDisplayFive = pmConfig.product.any { it.productDesc.isNotEmpty() }
            if (!exitDisplayFive) {
                return
            }
        }
        val bannerList = mutableListOf<View>()

        // first page
        val desc = LinearLayout(this)
        desc.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        desc.orientation = LinearLayout.VERTICAL

        // The description comes from pmConfig for the product about to be bought, so switching
        // cards or the trial toggle changes this page.
        var descList = pmConfig.getDescByProductId(currentInPurchaseProduct!!.productId)

        // At most three feature lines are shown.
        if (descList.size > 3) {
            descList = descList.subList(0, 3)
        }


        descList.forEachIndexed { index, str ->
            val descBinding = DisplayFiveNoteItemBinding.inflate(layoutInflater, desc, false)

            val descItem = descBinding.root
            descBinding.tvNoteItem.text = str
            // The icon at the same index as the line is used, when there is one; its string value
            // is parsed as a drawable resource id.
            if (pmConfig.descIcon.isNotEmpty() && pmConfig.descIcon.size > index) {
                descBinding.tvNoteItem.setCompoundDrawablesWithIntrinsicBounds(pmConfig.descIcon[index].toInt(), 0, 0, 0)
            }
            val paddingParams = descItem.layoutParams as LinearLayout.LayoutParams
            paddingParams.topMargin = Utils.dp2px(this, if (index == 0) 20F else 8F)
            desc.addView(descItem)
        }
        bannerList.add(desc)

        // 其余页面
        pmConfig.review.forEach {
            val commentBinding = DisplayFiveCommentBinding.inflate(layoutInflater, null, false)
            val comment = commentBinding.root
            commentBinding.tvName.text = it.name
            commentBinding.tvComment.text = it.content
            bannerList.add(comment)
        }


        // The full list replaces the banner's pages on every call.
        binding.bannerPagers.setData(bannerList)

    }

    /**
     * Buys the current selection only while the trial toggle is on; otherwise it does nothing.
     */
    override fun purchaseFreeTrialProduct() {
        if (!hasFreeTrialProduct()) {
            return
        }
        packagePurchase()
    }

    fun packagePurchase() {
        purchase()
    }

    private lateinit var scaleAnimation: Animation

    /**
     * 更新按钮点击UI
     */
    private fun updateContinueButtonUI() {
        val ui = binding.layoutDisplayFive

        if (isOneFTProduct) {
            // logic-1
            if (currentInPurchaseProduct == ftProduct) {
                if (ui.ivEnableFt.visibility == View.VISIBLE) {
                    if (ui.ivEnableFt.isSelected) {
                        ui.btnContinue.text = getStringSafely(R.string.start_free_trial)
                        ui.btnContinue.startAnimation(scaleAnimation)
                        return
                    }
                }
            }
        }
        if (!isOneFTProduct) {
            // logic-2
            if (currentInPurchaseProduct == ftFirstProduct || currentInPurchaseProduct == ftSecondProduct) {
                if (ui.ivEnableFt.visibility == View.VISIBLE) {
                    if (ui.ivEnableFt.isSelected) {
                        ui.btnContinue.text = getStringSafely(R.string.start_free_trial)
                        ui.btnContinue.startAnimation(scaleAnimation)
                        return
                    }
                }
            }
        }
        ui.btnContinue.text = getStringSafely(R.string.btn_continue)
        ui.btnContinue.clearAnimation()
    }


    /**
     * Clears the three stored report contents, opens the default purchase screen with the phone
     * info and the INTENT_KEY_FROM flag, disables the transition animation and closes this screen.
     */
    private fun userProductInfoError() {
        AdBuyPhoneNumberSPUtil.setFBReportContent("")
        AdBuyPhoneNumberSPUtil.setAFReportContent("")
        AdBuyPhoneNumberSPUtil.setAdjustReportContent("")
        val intent = Intent(activity, PackagePurchaseForDisplayTypeDefaultActivity::class.java)
        intent.putExtra("INTENT_KEY_PHONE_NUMBER_INFO", privatePhoneInfo)
        intent.putExtra("INTENT_KEY_FROM", true)
        activity.startActivity(intent)
        overridePendingTransition(0, 0) // Disable pendingTransition
        finish()
    }

    /**
     * Positional fallback: indices 0 and 1 fill the plain cards and indices 2 and 3 their trial
     * variants.
     */
    private fun assignProductsByIndex(packageList: List<PackageProduct>) {
        firstProduct = packageList[0]
        secondProduct = packageList[1]
        ftFirstProduct = packageList[2]
        ftSecondProduct = packageList[3]
    }

    /**
     * Pairing only happens with exactly two trial and two non-trial products. Pairs are sorted by
     * the plain product's cycle, so the shorter cycle goes on the left. Example: plain 365 and 30
     * with trial 30t and 365t gives left 30/30t and right 365/365t.
     */
    private fun assignProductsForFourItems(packageList: List<PackageProduct>) {
        val ftProducts = packageList.filter { hasFreeTrialChance(it) }
        val nonFTProducts = packageList.filter { !hasFreeTrialChance(it) }

        if (ftProducts.size == 2 && nonFTProducts.size == 2) {
            val pairedProducts: List<Pair<PackageProduct, PackageProduct>> = matchProductsByPeriod(nonFTProducts, ftProducts)

            // matchProductsByPeriod returns either no pairs or two pairs, so this check detects
            // whether a cycle match was found.
            if (pairedProducts.size == 2) {
                val sortedPairs = pairedProducts.sortedBy { getProductPeriodDayCount(it.first.skuDetail) }
                firstProduct = sortedPairs[0].first
                ftFirstProduct = sortedPairs[0].second

                secondProduct = sortedPairs[1].first
                ftSecondProduct = sortedPairs[1].second
                TZLog.i(TAG, "Fourth, the product is successfully matched: The first group(${getProductPeriodDayCount(firstProduct.skuDetail)}day): ${firstProduct.productId} <-> ${ftFirstProduct.productId}, The second group(${getProductPeriodDayCount(secondProduct.skuDetail)}day): ${secondProduct.productId} <-> ${ftSecondProduct.productId}")
            } else {
                TZLog.w(TAG, "FT and non-FT items cannot be matched on a cycle basis, the default allocation is used")
                assignProductsByIndex(packageList)
            }
            // ftChance is set only in this branch; after an unbalanced split it is not assigned
            // here and keeps its previous value.
            ftChance =
                hasFreeTrialChance(ftFirstProduct) && hasFreeTrialChance(ftSecondProduct)
        } else {
            TZLog.w(TAG, "Fourth, the product type of the product model does not match: FT products ${ftProducts.size}, non-FT products ${nonFTProducts.size}")
            assignProductsByIndex(packageList)
        }
    }

    //判断FT产品和非FT产品按周期是否能配对成功
    private fun matchProductsByPeriod(nonFTProducts: List<PackageProduct>, ftProducts: List<PackageProduct>): List<Pair<PackageProduct, PackageProduct>> {
        var firstMatchNonFTProduct: PackageProduct? = null
        var firstMatchFTProduct: PackageProduct? = null

        val productPairs = mutableListOf<Pair<PackageProduct, PackageProduct>>()

        run {
            nonFTProducts.forEach { nonFTProduct ->
                val nonFTCycleDays = getProductPeriodDayCount(nonFTProduct.skuDetail)
                val matchedFTProduct = ftProducts.firstOrNull { ftProduct ->
                    getProductPeriodDayCount(ftProduct.skuDetail) == nonFTCycleDays
                }
                if (matchedFTProduct != null) {
                    productPairs.add(Pair(nonFTProduct, matchedFTProduct))
                    firstMatchNonFTProduct = nonFTProduct
                    firstMatchFTProduct = matchedFTProduct
                    // Leaves the run block after the first match, so at most one cycle-matched
                    // pair is added.
                    return@run
                }
            }
        }

        return if (firstMatchNonFTProduct != null && firstMatchFTProduct != null) {
            // The !! is required because the local vars are reassigned inside a lambda, which
            // prevents smart casts; the remaining item is whichever product has a different id.
            val remainingNonFTProduct = nonFTProducts.first { it.productId != firstMatchNonFTProduct!!.productId }
            val remainingFTProduct = ftProducts.first { it.productId != firstMatchFTProduct!!.productId }
            productPairs.add(Pair(remainingNonFTProduct, remainingFTProduct))

            TZLog.i(TAG, "Find the cycle matching product: ${firstMatchNonFTProduct!!.productId} <-> ${firstMatchFTProduct!!.productId}，The remaining items are automatically grouped: ${remainingNonFTProduct.productId} <-> ${remainingFTProduct.productId}")
            productPairs
        } else {
            TZLog.w(TAG, "No period-matching pairs were found, using default assignment")
            productPairs
        }
    }
}
