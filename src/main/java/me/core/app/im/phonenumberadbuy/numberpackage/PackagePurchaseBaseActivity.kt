/*
 * Runs a subscription purchase screen for one phone number, with subclasses supplying the layout,
 * display types and the success hook. onCreate turns the intent extras into privatePhoneInfo and
 * then calls initUI and initData. initData fetches the server's product list, and checkGpProduct
 * keeps only products that Google Play offers and builds packageProductList. handlePackageProducts
 * then fills the month, quarter, year, week and month-anchor slots before calling
 * onGetPackageProductsSuccess. A purchase first asks the server to lock the number and then
 * creates the Play subscription order, whose results come back through the callback registered in
 * checkGpProductByIds; onDestroy unlocks the number, may release billing and unregisters UI
 * listeners.
 */
package me.core.app.im.phonenumberadbuy.numberpackage

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.annotation.CallSuper

import com.android.billingclient.api.ProductDetails

import app.dialog.CustomDialog
import app.stats.TrackingEvents
import app.analytics3.PhoneNumberBuyTracker
import app.billing.BillingMgr
import apptype.UrlConstants
import org.greenrobot.eventbus.EventBus

import me.core.app.im.activity.DTActivity
import me.core.app.im.activity.MainElrania
import me.core.app.im.activity.PrivatePhoneBuyActivity
import me.core.app.im.datatype.DTGetPrivateNumberListCmd
import me.core.app.im.datatype.PackageProduct
import me.core.app.im.datatype.isFreeTrialProduct
import me.core.app.im.datatype.isMonthAnchorProduct
import me.core.app.im.datatype.isMonthProduct
import me.core.app.im.datatype.isQuarterProduct
import me.core.app.im.datatype.isWeekProduct
import me.core.app.im.datatype.isYearProduct
import me.core.app.im.event.ObtainNoAdServiceEvent
import me.core.app.im.googleplay.GooglePlayBillingCallBack
import me.core.app.im.googleplay.GooglePlayBillingClient
import me.core.app.im.googleplay.isUserHasFreeTrialChance
import me.core.app.im.googleplay.api.CreateSubscriptionOrderParams
import me.core.app.im.manager.AppConfig
import me.core.app.im.manager.UiEventDispatcher
import me.core.app.im.manager.UiEventListener
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager
import me.core.app.im.phonenumberadbuy.event.AFEventForAdBuy
import me.core.app.im.phonenumberadbuy.event.EventPaymentType
import me.core.app.im.phonenumberadbuy.event.EventProductType
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker
import me.core.app.im.phonenumberadbuy.event.PaymentTracker
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.model.PackagePurchaseForNotUSHelper
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil
import me.core.app.im.phonenumberadbuy.util.getFreeTrialDayCount
import me.core.app.im.phonenumberadbuy.util.getProductNormalPricePhase
import me.core.app.im.phonenumberadbuy.util.getProductPeriodDayCount
import me.core.app.im.phonenumberadbuy.util.getProductPromoPrice
import me.core.app.im.phonenumberadbuy.util.hasPromoPrice
import me.core.app.im.phonenumberadbuy.util.parseIso8601Period
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.DialogUtil
import me.core.app.im.util.DtUtil
import me.core.app.im.util.SPUtils
import me.core.app.im.util.SharedPreferenceUtilVariousStatus
import me.core.app.im.util.StrUtils
import me.core.app.im.util.ToastUtil
import me.core.app.im.util.ToolsForConnect
import me.core.app.im.util.extension.isRequestSuccess
import me.core.app.im.util.extension.setTextSizeSp
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse
import me.syvovik.app.im.datatype.DTVirtualProduct
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine
import me.syvovik.app.im.log.TZLog
import me.syvovik.im.core.edgehttp.DtBaseModel
import me.syvovik.im.core.edgehttp.DtHttpUtil
import me.syvovik.im.core.edgehttp.DtRequestCallBack
import me.syvovik.im.core.edgehttp.DtRequestFailedReason
import me.syvovik.im.core.edgehttp.DtRequestParams

/**
 * Subclasses must implement getContentLayout, getDisplayType, getSubscribeDisplayType and
 * onGetPackageProductsSuccess. The current*Product fields are assigned only in
 * handlePackageProducts and are read by the purchase* methods and sendBuyViewEvent.
 */
abstract class PackagePurchaseBaseActivity : DTActivity(), UiEventListener {
    /**
     * Read only in onDestroy: when true, gpBillingManager is not released there.
     */
    var isFromPurchasePage = false
    /**
     * Sent as the isoCC query parameter in getProducts; since onCreate calls initData right after
     * initUI, a subclass must change it by then for the query to use it.
     */
    var isocc = "US"
    /**
     * Set in onCreate from the intent; it stays null when the KEY_NUMBER_INFO extra is absent or
     * of another type, because that branch uses a safe cast.
     */
    var privatePhoneInfo: PrivatePhoneInfoCanApply? = null
    /**
     * Set by purchaseMonthlyProduct, purchaseQuarterlyProduct or purchaseYearlyProduct just before
     * purchase(); onPackageDeliverSuccess reads it to tell a trial purchase from a plain package.
     */
    var currentInPurchaseProduct: PackageProduct? = null
    /**
     * Filled in onGetProductDetails with one entry per Play product kept, appended after any
     * entries already present.
     */
    var packageProductList: ArrayList<PackageProduct> = ArrayList()
    /**
     * This and the next four slots hold the first product of each kind; handlePackageProducts
     * assigns a slot only while it is null.
     */
    var currentMonthProduct: PackageProduct? = null
    var currentQuarterProduct: PackageProduct? = null
    var currentYearProduct: PackageProduct? = null
    var currentMonthAnchorProduct: PackageProduct? = null
    var currentWeekProduct: PackageProduct? = null
    /**
     * Raw server list, replaced on each successful product response and then trimmed to the ids
     * that Play returned details for.
     */
    val packageProductFromServer: MutableList<PackageProduct> = ArrayList()

    /**
     * Virtual product of the order in flight, set in purchaseContinue; the delivery callbacks read
     * its productId for tracking.
     */
    var lastProductItem: DTVirtualProduct? = null

    /**
     * True when handlePackageProducts found a quarter product flagged as free trial; that product
     * then takes the quarter slot.
     */
    var hasFreeTrialProduct = false
    abstract fun getContentLayout(): Int
    /**
     * Sent as the displayType request parameter when loading products.
     */
    abstract fun getDisplayType(): String
    /**
     * Reported as fb_subscribe_display_type in the show event sent after the Play lookup.
     */
    abstract fun getSubscribeDisplayType(): String
    /**
     * Passed to the show-buy-number event; empty unless overridden.
     */
    open fun getPackageType(): String {
        return ""
    }

    /**
     * One client per activity. Its init call in checkGpProductByIds installs the only callback, so
     * orders from createPackageSubsOrder report back through that same callback.
     */
    val gpBillingManager: GooglePlayBillingClient = GooglePlayBillingClient()
    var isFromAdGuide = false

    /**
     * buildPrivatePhoneInfo uses this ISO code whatever the number's own country code is.
     */
    val DEFAULT_ISO_CC = "US"

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var activity: DTActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentLayout())
        // Back presses go through onBackNavigation so subclasses can replace the default finish.
        registerBackPressedCallback(true) { onBackNavigation() }
        activity = this

        // The branches are checked in order: the free-number flag wins. KEY_IS_FROM_CHOOSE
        // defaults to true, so the multi-country and owned-number branches run only when the
        // caller explicitly puts false for it.
        if (intent.getBooleanExtra(KEY_IS_FREE_NUMBER, false)) {
            val usFreeNumber = PrivatePhoneDataManager.getInstance().getNewFreeNumberItem()
            TZLog.i(TAG, "isUsFreeNumber usFreeNumber = " + usFreeNumber)
            // Without a free number item the screen finishes before initUI and initData. No
            // products are requested, and onDestroy skips the unlock because privatePhoneInfo is
            // still null.
            if (usFreeNumber == null) {
                finish()
                return
            }
            buildPrivatePhoneInfo(usFreeNumber)
        } else if (intent.getBooleanExtra(KEY_IS_FROM_CHOOSE, true)) {
            privatePhoneInfo = intent.getSerializableExtra(KEY_NUMBER_INFO) as? PrivatePhoneInfoCanApply
        } else if (intent.getBooleanExtra(KEY_IS_MULTI_COUNTRY, false)) {
            // Callers must put a PrivatePhoneItemOfMine under KEY_ITEM_OF_MINE; this plain cast
            // throws when the extra is missing or of another type.
            val mine = intent.getSerializableExtra(KEY_ITEM_OF_MINE) as PrivatePhoneItemOfMine
            buildPrivatePhoneInfoForMultiCountry(mine)
        } else {
            val mine = intent.getSerializableExtra(KEY_ITEM_OF_MINE) as PrivatePhoneItemOfMine
            buildPrivatePhoneInfo(mine)
        }

        // Read once here; the show event later reports it as 1 or 0.
        isFromAdGuide = AdBuyPhoneNumberManager.getInstance().isFromAdGuide
        TZLog.i(TAG, "privatePhoneInfo = $privatePhoneInfo")

        // privatePhoneInfo is already resolved here, so the subclass UI and the product query can
        // use it.
        initUI()
        initData()
    }

    /**
     * Builds PrivatePhoneInfoCanApply from a multi-country owned number (PrivatePhoneItemOfMine).
     * The ISO code is looked up by the package service ID.
     */
    private fun buildPrivatePhoneInfoForMultiCountry(mine: PrivatePhoneItemOfMine) {
        val privatePhoneInfo = PrivatePhoneInfoCanApply()
        privatePhoneInfo.countryCode = mine.countryCode
        privatePhoneInfo.isoCountryCode = PrivatePhoneNumberManager.getInstance().getIsoByServiceId(mine.packageServiceId)
        privatePhoneInfo.areaCode = mine.areaCode
        privatePhoneInfo.phoneNumber = mine.phoneNumber
        privatePhoneInfo.packageServiceId = mine.packageServiceId
        privatePhoneInfo.providerId = mine.providerId
        // Any field not copied keeps the default of a fresh PrivatePhoneInfoCanApply.
        this.privatePhoneInfo = privatePhoneInfo
    }

    /**
     * Only this default sets the rule texts; an override that skips super leaves them unset.
     */
    open fun initUI() {
        setCommonRulesText()
    }

    /**
     * Overrides must call super: this is what starts product loading and registers for four UI
     * event ids, of which only 2050 is acted on in handleEvent here.
     */
    @CallSuper
    open fun initData() {
        getProducts()
        UiEventDispatcher.getInstance().registerListener(1299, this)
        UiEventDispatcher.getInstance().registerListener(1300, this)
        UiEventDispatcher.getInstance().registerListener(1301, this)
        UiEventDispatcher.getInstance().registerListener(2050, this)
    }

    /**
     * Used for both the free-number branch and the plain owned-number branch; the ISO code is
     * always DEFAULT_ISO_CC rather than derived from the number.
     */
    fun buildPrivatePhoneInfo(usFreeNumber: PrivatePhoneItemOfMine) {
        val privatePhoneInfo = PrivatePhoneInfoCanApply()
        privatePhoneInfo.countryCode = usFreeNumber.countryCode
        privatePhoneInfo.isoCountryCode = DEFAULT_ISO_CC
        privatePhoneInfo.areaCode = usFreeNumber.areaCode
        privatePhoneInfo.phoneNumber = usFreeNumber.phoneNumber
        privatePhoneInfo.packageServiceId = usFreeNumber.packageServiceId
        privatePhoneInfo.providerId = usFreeNumber.providerId
        this.privatePhoneInfo = privatePhoneInfo
    }

    open fun onBackNavigation() {
        finish()
    }

    private fun navigateToFairUsePage() {
        DTEventWebViewActivity.start(this, UrlConstants.FAIR_USE_URL)
    }

    /**
     * Shows a waiting dialog with a 30000 ms timeout. A failure or an empty response dismisses it
     * here; on success it stays up until onGetProductDetails dismisses it after the Play lookup.
     */
    open fun getProducts() {
        showWaitingDialog(30000, R.string.wait, null)

        val params = DtRequestParams()
        params.add("version", "1")
        params.add("displayType", getDisplayType())
        params.add("review", "0")
        params.add("appVersion", DtUtil.getAppVersionName())
        params.add("isoCC", isocc)
        // Empty unless a subclass overrides getCampaignId.
        params.add("campaignId", getCampaignId())

        DtHttpUtil.edgeRequest(REQUEST_PACKAGE_PRODUCT_PATH, params, object : DtRequestCallBack<DtBaseModel<List<PackageProduct>>>() {

            override fun onRequestSuccessful(responseModel: DtBaseModel<List<PackageProduct>>) {
                TZLog.i(TAG, "onRequestSuccessful response = $responseModel")
                val packageProductList = responseModel.data
                // The response counts as usable only if the request succeeded and the list is
                // non-null and non-empty; anything else toasts and finishes through
                // showGetProductsFailed.
                if (responseModel.isRequestSuccess() && packageProductList != null && !packageProductList.isEmpty()) {
                    packageProductFromServer.clear()
                    packageProductFromServer.addAll(packageProductList)
                    // Continues to the Play lookup with the waiting dialog still showing.
                    checkGpProduct(packageProductFromServer)
                } else {
                    dismissWaitingDialog()
                    showGetProductsFailed()
                }
            }

            override fun onRequestFailed(reason: DtRequestFailedReason) {
                super.onRequestFailed(reason)
                TZLog.i(TAG, "onRequestFailed requestFailedReason = $reason")
                // The failure branch moves to the UI thread before dismissing the dialog and
                // finishing.
                runOnUiThread {
                    dismissWaitingDialog()
                    showGetProductsFailed()
                }
            }
        })
        TZLog.i(TAG, params.toString())
    }

    /**
     * Collects ids in server order; duplicate ids are passed on as they are.
     */
    fun checkGpProduct(packageList: List<PackageProduct>) {
        val productList = ArrayList<String>()
        for (packageProduct in packageList) {
            productList.add(packageProduct.productId)
        }
        checkGpProductByIds(productList)
    }

    /**
     * Queries Play for "subs" details. The callback object below also receives purchase and
     * delivery results for every later order made through gpBillingManager.
     */
    fun checkGpProductByIds(productIds: List<String>) {
        TZLog.i(TAG, "ADBuy, checkGpProduct productList = $productIds")

        gpBillingManager.init(this, "subs", productIds, object : GooglePlayBillingCallBack() {

            override fun onGetProductDetails(skuDetailsMap: MutableMap<String, ProductDetails>?, availablePurchaseSkuList: List<String>?) {
                dismissWaitingDialog()

                // A null availability list is treated as Play being unsupported: toast and finish.
                if (availablePurchaseSkuList == null) {
                    showGooglePlayNotSupport()
                    return
                }

                TZLog.i(TAG, "sub filter checkGpProduct availablePurchaseSkuList= $availablePurchaseSkuList")

                if (skuDetailsMap != null) {
                    // Mutates the map in place, keeping only ids Play reports as purchasable; for
                    // example, details for a, b and c with available [a, c] leave {a, c}.
                    skuDetailsMap.entries.removeAll { !availablePurchaseSkuList.contains(it.key) }
                    TZLog.i(TAG, "the_size_of_the_filtered_skudetails_map: ${skuDetailsMap.size}")
                }

                if (skuDetailsMap == null || skuDetailsMap.isEmpty()) {
                    showGooglePlayNotSupport()
                    return
                }

                TZLog.i(TAG, "sub filter checkGpProduct result")
                // update product list
                packageProductFromServer.removeAll { !skuDetailsMap.containsKey(it.productId) }
                for ((productId, productDetail) in skuDetailsMap) {
                    val pp = packageProductFromServer.first { it.productId == productId }
                    // Stays 0 when there is no promo phase or when the promo period cannot be
                    // parsed; otherwise it is the value parseIso8601Period returns for the promo
                    // phase.
                    var billingPeriod = 0
                    if (productDetail.hasPromoPrice()) {
                        billingPeriod = parseIso8601Period(getProductPromoPrice(productDetail)?.billingPeriod) ?: 0
                    }
                    // Both price arguments are 0.0. The free-trial flag is 1 only when
                    // isUserHasFreeTrialChance says so, and the period and trial day counts come
                    // from the Play details.
                    packageProductList.add(
                        PackageProduct(
                            productId,
                            getProductPeriodDayCount(productDetail),
                            0.0,
                            pp.desc ?: "",
                            if (isUserHasFreeTrialChance(productId)) 1 else 0,
                            pp.type,
                            getFreeTrialDayCount(productDetail),
                            0.0,
                            billingPeriod,
                            "",
                            productDetail
                        )
                    )
                }

                // Every product was filtered out, which is handled the same way as Play not
                // supporting the products.
                if (packageProductList.size == 0) {
                    showGooglePlayNotSupport()
                    return
                }

                for (packageProduct in packageProductList) {
                    TZLog.i(TAG, "checkGpProduct result productId = ${packageProduct.productId}")
                }

                val subscribeProductIdList = ArrayList<String>()
                val subscribeProductPriceMap = LinkedHashMap<String, String>()
                var hasFreeTrial = false
                // When campaignNewOpen is 0, products listed in fromADUserPurchaseCampaignConfig
                // are left out of the event data and the slotting. For example, [m1, q1, c1] with
                // config [c1] gives [m1, q1]; any other value keeps all products.
                if (AppConfig.getInstance().appCommonConfig.campaignNewOpen == 0) {
                    // leave out the products listed in the campaign config
                    val productIdList = AppConfig.getInstance().appCommonConfig.fromADUserPurchaseCampaignConfig.products
                    val filterPackageProductList = packageProductList.filter { !productIdList.contains(it.productId) }
                    subscribeProductIdList.addAll(filterPackageProductList.map { it.productId })
                    // associate keeps the last price for a duplicate id, and the LinkedHashMap
                    // keeps list order.
                    subscribeProductPriceMap.putAll(filterPackageProductList.associate { it.productId to it.price })
                    hasFreeTrial = filterPackageProductList.any { it.isFreeTrialProduct() }
                    for (packageProduct in filterPackageProductList) {
                        TZLog.d(TAG, "checkGpProduct result prepare productId = ${packageProduct.productId}")
                    }
                    handlePackageProducts(filterPackageProductList)
                } else {
                    subscribeProductIdList.addAll(packageProductList.map { it.productId })
                    subscribeProductPriceMap.putAll(packageProductList.associate { it.productId to it.price })
                    hasFreeTrial = packageProductList.any { it.isFreeTrialProduct() }
                    handlePackageProducts(packageProductList)
                }

                // fb ad buy event
                val extraMap = LinkedHashMap<String, Any>()
                extraMap["fb_subscribe_product_id"] = subscribeProductIdList
                extraMap["fb_subscribe_product_price"] = subscribeProductPriceMap
                extraMap["fb_subscribe_display_type"] = getSubscribeDisplayType()
                extraMap["fb_subscribe_has_ft"] = hasFreeTrial
                // The first argument is the constant 1 and the second is 1 or 0 from
                // isFromAdGuide.
                FBEventForAdBuy.getInstance().sendShowBuyPhoneNumberEvent(
                    1,
                    if (isFromAdGuide) 1 else 0,
                    getPackageType(),
                    extraMap)

                // Runs after handlePackageProducts, so it reads slots already assigned, even when
                // that call finished the activity.
                sendBuyViewEvent()
                TZLog.i(TAG, "currentMonthProduct=$currentMonthProduct," +
                        " currentQuarterProduct=$currentQuarterProduct," +
                        " currentMonthAnchorProduct=$currentMonthAnchorProduct," +
                        " currentWeekProduct=$currentWeekProduct," +
                        " currentYearProduct=$currentYearProduct")
            }

            override fun onPurchaseSuccess() {
                // Only marks the ad-buy flow finished; the delivery work happens in
                // onDeliverSuccess.
                googlePlayPaySuccess()
            }

            override fun onPurchaseFailed(errorCode: Int, errorMsg: String?, productListMatchDetailListCount: Boolean) {
                onGooglePlayPayFailed(errorCode, errorMsg, productListMatchDetailListCount)
            }

            override fun onDeliverSuccess() {
                onPackageDeliverSuccess()
            }

            override fun onDeliverFailed(dtErrCode: Int, productErrCode: Int, msg: String?) {
                //send deliver failed event
                val productId = lastProductItem?.productId ?: ""
                PaymentTracker.trackDeliverFailedEvent(productId, dtErrCode, productErrCode, msg, "purchase_package_product")
            }
        })
    }

    /**
     * If any product's normal-phase price, in micros divided by 1,000,000, exceeds 1000, the
     * method sets big texts to 14sp and small texts to 11sp and stops. For example, 1,299,000,000
     * micros gives 1299, which shrinks the texts; otherwise the sizes stay unchanged.
     */
    fun autoScalingTextSize(skuList: List<ProductDetails?>?, bigTextViews: List<TextView>, smallTextViews: List<TextView>) {
        if (skuList.isNullOrEmpty()) return
        for (skuDetails in skuList) {
            // Null details are skipped, and a missing normal phase counts as price 0.
            if (skuDetails == null) continue
            val price = getProductNormalPricePhase(skuDetails)?.priceAmountMicros?.div(1_000_000f) ?: 0f
            if (price > 1000) {
                for (priceText in bigTextViews) {
                    priceText.setTextSizeSp(14)
                }
                for (promoText in smallTextViews) {
                    promoText.setTextSizeSp(11)
                }
                return
            }
        }
    }

    /**
     * Called only when both the month and quarter slots are filled.
     */
    abstract fun onGetPackageProductsSuccess()

    /**
     * The checks run in order quarter, month-anchor, month, week, year, so a product matching
     * several checks lands in the first slot. For example, [trial quarter, quarter, month] puts
     * the trial product in the quarter slot and sets hasFreeTrialProduct.
     */
    open fun handlePackageProducts(packageList: List<PackageProduct>) {
        var currentFreeTrialProduct: PackageProduct? = null
        for (packageProduct in packageList) {
            if (packageProduct.isQuarterProduct()) {
                if (packageProduct.isFreeTrialProduct()) {
                    // Only the first free-trial quarter product is kept.
                    if (currentFreeTrialProduct == null) {
                        currentFreeTrialProduct = packageProduct
                    }
                } else {
                    if (currentQuarterProduct == null) {
                        currentQuarterProduct = packageProduct
                    }
                }
            } else if (packageProduct.isMonthAnchorProduct()) {
                if (currentMonthAnchorProduct == null) {
                    currentMonthAnchorProduct = packageProduct
                }
            } else if (packageProduct.isMonthProduct()) {
                if (currentMonthProduct == null) {
                    currentMonthProduct = packageProduct
                }
            } else if (packageProduct.isWeekProduct()) {
                if (currentWeekProduct == null) {
                    currentWeekProduct = packageProduct
                }
            } else if (packageProduct.isYearProduct()) {
                if (currentYearProduct == null) {
                    currentYearProduct = packageProduct
                }
            }
        }

        if (currentFreeTrialProduct != null) {
            hasFreeTrialProduct = true
            // The trial product replaces a normal quarter product even if one was already chosen.
            currentQuarterProduct = currentFreeTrialProduct
        } else {
            hasFreeTrialProduct = false
        }


        // Month and quarter products are both required; without either one, showPayMaxNumber
        // toasts and finishes by default.
        if (currentMonthProduct == null || currentQuarterProduct == null) {
            TZLog.e(TAG, "handlePackageProducts empty!")
            showPayMaxNumber()
        } else {
            onGetPackageProductsSuccess()
        }
    }

    open fun showPayMaxNumber() {
        ToastUtil.showMessage(this, getString(R.string.number_pay_page_max_number))
        finish()
    }

    open fun showGetProductsFailed() {
        ToastUtil.showMessage(this, getString(R.string.network_error_title))
        finish()
    }

    /**
     * The single OK button marks the flow finished, finishes this screen and opens the main
     * screen.
     */
    open fun showGetProductsFailedDialog() {
        CustomDialog.createOneButtonDialog(this, getString(R.string.info),
            getString(R.string.something_went_wrong),
            null,
            getString(R.string.ok),
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                finishAdBuyAndGotoMain()
            })
    }

    fun hasPurchasePackageProductBefore(): Boolean {
        // Defaults to false until setHasPurchasePackageProduct runs on a successful delivery.
        return SPUtils.get(KEY_HAS_PURCHASE_PACKAGE_PRODUCT, false) as Boolean
    }

    private fun googlePlayPaySuccess() {
        TZLog.i(TAG, "googlePlayPaySuccess")

        AdBuyPhoneNumberSPUtil.setAdBuyFinished(true)
    }

    /**
     * Only logs by default; subclasses override it to react in the UI.
     */
    open fun onGooglePlayPayFailed(errorCode: Int, errorMsg: String?, productListMatchDetailListCount: Boolean) {
        TZLog.i(TAG, "onGooglePlayPayFailed errorCode = $errorCode, errorMsg = $errorMsg")
    }

    /**
     * Runs after Play delivery succeeds. It records the purchase flags, schedules a number-list
     * refresh, requests a free try, turns ads off and sends tracking events.
     */
    open fun onPackageDeliverSuccess() {
        TZLog.i(TAG, "onDeliverSuccess")

        setHasPurchasePackageProduct()

        // Pending flag kept for error retry.
        SPUtils.put(KEY_PACKAGE_DELIVER_SUCCESS_PENDING, true)
        TZLog.i(TAG, "onPackageDeliverSuccess: saved pending flag for error retry")

        // Also request GetPrivateNumberList after a short delay.
        Handler(Looper.getMainLooper()).postDelayed({
            // The network check runs when the task fires 1500 ms after delivery, not at delivery
            // time.
            if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
                TZLog.i(TAG, "onPackageDeliverSuccess: calling GetPrivateNumberList after delay")
                TpClient.getInstance().GetPrivateNumberList(DTGetPrivateNumberListCmd())
            } else {
                TZLog.w(TAG, "onPackageDeliverSuccess: network not available, skip GetPrivateNumberList")
            }
        }, 1500)

        PackagePurchaseForNotUSHelper.requestFreeTryFromServer()

        // no ad
        EventBus.getDefault().post(ObtainNoAdServiceEvent(0))
        // This flag is set right after the ObtainNoAdServiceEvent is posted.
        SharedPreferenceUtilVariousStatus.isAdFree = true

        // Skipped when lastProductItem is null, meaning purchaseContinue never ran in this
        // activity.
        lastProductItem?.let { productItem ->
            //send delivery success event
            PaymentTracker.trackDeliverSuccessEvent(
                TrackingEvents.googlePay,
                productItem.productId,
                "purchase_package_product"
            )
            PackageNumberTracker.trackPackageBuySuccess(productItem.productId)

            //af event
            val productType = EventProductType.PACKAGE
            // The event type becomes TRIAL when the product being bought is a free-trial product;
            // otherwise it stays PACKAGE.
            val finalProductType = if(currentInPurchaseProduct?.isFreeTrialProduct() == true) {EventProductType.TRIAL} else {productType}
            val price = productItem.price.toDouble()
            val paymentType = EventPaymentType.GOOGLE_PLAY
            AFEventForAdBuy.getInstance().sendBuySuccessEvent(finalProductType, paymentType, price, productItem.productId)
            FBEventForAdBuy.getInstance().sendBuySuccessEvent(finalProductType, paymentType, price, productItem.productId)
        }

        currentInPurchaseProduct?.let { product ->
            PhoneNumberBuyTracker.INSTANCE.trackAdGuideSubscribeSuccess(
                product.productId,
                product.isFreeTrialProduct()
            )
        }
    }

    /**
     * Releases the server-side lock taken before purchase; countryCode and providerId are sent as
     * strings.
     */
    private fun unlockCurrentPhoneNumberInServer() {
        if (privatePhoneInfo != null) {
            PrivatePhoneNumberManager.getInstance().unlockNumber(privatePhoneInfo?.phoneNumber, privatePhoneInfo?.countryCode.toString(), privatePhoneInfo?.providerId.toString())
        }
    }

    private fun showGooglePlayNotSupport() {
        ToastUtil.showMessage(this, getString(R.string.google_play_not_support))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The unlock runs on every destroy once privatePhoneInfo is set, whether or not a purchase
        // happened.
        unlockCurrentPhoneNumberInServer()
        if (!isFromPurchasePage) {
            gpBillingManager.release()
        }
        UiEventDispatcher.getInstance().unregisterListener(this)
    }

    /**
     * Only event 2050 is handled here, and its data is expected to be a
     * DTOrderPrivateNumberResponse. A null data, another type or a non-zero errCode reports result
     * 0 and opens the main screen.
     */
    override fun handleEvent(eventType: Int, data: Any?) {
        if (eventType == 2050) {
            TZLog.i(TAG, "ADBuy, ORDER_PRIVATE_NUMBER...")
            dismissWaitingDialog()
            val response = data as? DTOrderPrivateNumberResponse
            if (response == null || response.errCode != 0) {
                FBEventForAdBuy.getInstance().sendShowAdUserGetFreeNumberResultEvent(0)
                MainElrania.launch(this)
            } else {
                // On success the number list is refreshed when connected, the US free chance is
                // marked used, and PrivatePhoneBuyActivity opens with this number and the
                // response's payType.
                if (ToolsForConnect.CheckNetworkStatusForLoginedNoDialog()) {
                    TpClient.getInstance().GetPrivateNumberList(DTGetPrivateNumberListCmd())
                }
                TZLog.i(TAG, "ADBuy, ORDER_PRIVATE_NUMBER...phoneNum=" + response.phoneNumber + "; PayType=" + response.payType)
                FBEventForAdBuy.getInstance().sendShowAdUserGetFreeNumberResultEvent(1)
                AdBuyPhoneNumberSPUtil.setFreeChanceForUSUsed()
                PhoneNumberBuyTracker.INSTANCE.trackShowFreeNumPage()
                val intent = Intent(this, PrivatePhoneBuyActivity::class.java)
                intent.putExtra("PrivatePhoneInfoCanApply", privatePhoneInfo)
                intent.putExtra("TypeUI", 1)
                intent.putExtra("PayType", response.payType)
                intent.putExtra("from_ad_buy_us_package", true)
                startActivity(intent)
            }
        }
    }

    /**
     * Sent only for ad-buy users. The quarter, month and year ids are joined with commas: q1, m1
     * and y1 give "q1,m1,y1", no year gives "q1,m1," and no month gives "q1,y1".
     */
    private fun sendBuyViewEvent() {
        if (AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
            val skuArrayString = (currentQuarterProduct?.productId?.let { "$it," } ?: "") +
                    (currentMonthProduct?.productId?.let { "$it," } ?: "") +
                    (currentYearProduct?.productId ?: "")
            AFEventForAdBuy.getInstance().sendBuyViewEvent(EventProductType.PACKAGE, skuArrayString)
            FBEventForAdBuy.getInstance().sendBuyViewEvent(EventProductType.PACKAGE, skuArrayString)
        }
    }

    fun setHasPurchasePackageProduct() {
        SPUtils.put(KEY_HAS_PURCHASE_PACKAGE_PRODUCT, true)
    }

    /**
     * Marks the ad-buy flow finished before anything else, so even the paths that only open the
     * main screen leave it finished.
     */
    fun getFreeUsNumber() {
        AdBuyPhoneNumberSPUtil.setAdBuyFinished(true)

        val usfreeNumberInfo = privatePhoneInfo
        if (AdBuyPhoneNumberManager.getInstance().hasUSFreeNumberChance() && usfreeNumberInfo != null) {
            TZLog.i(TAG, "ADBuy, skip alert No, thanks, and has US free chance")

            // The 20 s timeout callback reports result 0 and opens the main screen; handleEvent's
            // 2050 branch dismisses this dialog once the order response arrives.
            showWaitingDialog(20 * 1000, R.string.wait) {
                FBEventForAdBuy.getInstance().sendShowAdUserGetFreeNumberResultEvent(0)
                MainElrania.launch(this@PackagePurchaseBaseActivity)
            }

            PrivatePhoneNumberManager.getInstance()
                .lockNumber(
                    usfreeNumberInfo.phoneNumber,
                    usfreeNumberInfo.countryCode.toString() + "",
                    usfreeNumberInfo.providerId.toString() + "",
                    object : PrivatePhoneNumberManager.LockListener {
                        override fun onLockFail() {
                            dismissWaitingDialog()
                            FBEventForAdBuy.getInstance().sendShowAdUserGetFreeNumberResultEvent(0)
                            TZLog.i(TAG, "ADBuy, skip alert No, thanks, and lock fail")
                            MainElrania.launch(this@PackagePurchaseBaseActivity)
                        }

                        override fun onLockSuccess() {
                            // Only a successful lock leads to ordering the free number; its result
                            // is not handled in this method.
                            PrivatePhoneNumberManager.getInstance().orderFreeNumber(usfreeNumberInfo)
                        }
                    },
                )
        } else {
            TZLog.i(TAG, "ADBuy, skip alert No, thanks, and no US free chance")
            MainElrania.launch(this)
        }
    }

    /**
     * The layout must contain all three rule TextViews; the manage-subscription one uses !!, so a
     * missing view throws NullPointerException.
     */
    fun setCommonRulesText() {
        StrUtils.setSpanText(findViewById<TextView>(R.id.tv_package_rule_fair_use),
            getString(R.string.subscribe_plan_note_2),
            getString(R.string.subscribe_plan_fairuse),
            R.color.app_theme_base_blue, true) {
            navigateToFairUsePage()
        }

        // Matched by index with the listeners array below: the first span opens the terms of
        // service and the second opens the privacy policy.
        val array = arrayOf<String>(getString(R.string.feedback_termofservice), getString(R.string.welcome_first_policy))
        val policyTextFormat = getString(R.string.private_phone_number_get_note_2, getString(R.string.app_name_format))
        val text4 = "4. $policyTextFormat"
        val clickTermOfService = View.OnClickListener {
            DTEventWebViewActivity.start(this@PackagePurchaseBaseActivity, UrlConstants.TERMS_OF_SERVICE_URL)
        }
        val clickPrivacyPolicy = View.OnClickListener {
            DTEventWebViewActivity.start(this@PackagePurchaseBaseActivity, UrlConstants.PRIVACY_POLICY_URL)
        }
        StrUtils.setSpanText(findViewById<TextView>(R.id.tv_package_rule_service),
            text4,
            array,
            R.color.app_theme_base_blue, true,
            arrayOf(clickTermOfService, clickPrivacyPolicy))
        val text5 = "5. " + getString(R.string.subscribe_plan_note_manage_subscription)
        findViewById<TextView>(R.id.tv_package_rule_manage_subscription)!!.text = text5
    }

    /**
     * If the slot is null, purchase() goes ahead with an empty productId.
     */
    fun purchaseMonthlyProduct() {
        currentInPurchaseProduct = currentMonthProduct
        purchase()
    }

    fun purchaseQuarterlyProduct() {
        currentInPurchaseProduct = currentQuarterProduct
        purchase()
    }

    fun purchaseYearlyProduct() {
        currentInPurchaseProduct = currentYearProduct
        purchase()
    }

    fun isNormalProductSelected(): Boolean {
        // True when the selected id contains "product"; false when nothing is selected.
        return currentInPurchaseProduct?.productId?.contains("product") ?: false
    }

    /**
     * Unlike finishAdBuyAndGotoMain, this leaves the current activity open.
     */
    fun finishAdBuy() {
        AdBuyPhoneNumberSPUtil.setAdBuyFinished(true)
        MainElrania.launch(this)
    }

    /**
     * Marks the flow finished first, so MainElrania sees it done when it starts.
     */
    fun finishAdBuyAndGotoMain() {
        AdBuyPhoneNumberSPUtil.setAdBuyFinished(true)
        finish()
        MainElrania.launch(this)
    }

    /**
     * Copied into the subscription order parameters in purchaseContinue.
     */
    open fun isAdGuidePurchase(): Boolean {
        return false
    }

    open fun getCampaignId(): String {
        return ""
    }

    /**
     * The server lock check must return true before any Play order is made. A request failure only
     * hides the loading indicator, and false shows the unavailable-number dialog.
     */
    fun purchase() {
        val productId: String = currentInPurchaseProduct?.productId ?: ""
        PhoneNumberBuyTracker.INSTANCE.trackPurchaseClick(productId)
        showLoading()
        PackageNumberTracker.trackPackageOrderSubmit(productId)

        // 调用接口，查看号码是否可以购买
        val params = DtRequestParams()
        params.add("phoneNumber", privatePhoneInfo?.phoneNumber ?: "")
        params.add("countryCode", privatePhoneInfo?.countryCode.toString())
        params.add("providerId", privatePhoneInfo?.providerId.toString())
        val url = "/number/lock"
        DtHttpUtil.edgeRequest(url, params, object : DtRequestCallBack<DtBaseModel<Boolean>>() {
            override fun onRequestFailed(reason: DtRequestFailedReason) {
                dismissLoading()
            }

            override fun onRequestSuccessful(response: DtBaseModel<Boolean>) {
                if (response.data == true) {
                    purchaseContinue(productId)
                } else {
                    dismissLoading()
                    val dialogActivity = this@PackagePurchaseBaseActivity
                    // 展示弹窗，提示不能购买该号码
                    DialogUtil.showUnavailablePhoneNumberDialog(dialogActivity, privatePhoneInfo?.phoneNumber)
                }
            }
        })
    }

    /**
     * Records the product with its ISO code in BillingMgr and lastProductItem before ordering, so
     * the delivery callbacks can identify it. The order's result arrives through the callback set
     * up in checkGpProductByIds, so that lookup must already have run.
     */
    fun purchaseContinue(productId: String) {
        val mDtProduct = DTVirtualProduct()
        mDtProduct.productId = productId
        mDtProduct.isoCountryCode = privatePhoneInfo?.isoCountryCode ?: ""
        BillingMgr.getInstance().setLastPayedProduct(mDtProduct)
        lastProductItem = mDtProduct
        val orderParams = CreateSubscriptionOrderParams(
            201,
            productId,
            productId,
            "",
            privatePhoneInfo,
        ).apply {
            isAdGuidePurchase = this@PackagePurchaseBaseActivity.isAdGuidePurchase()
        }
        gpBillingManager.createPackageSubsOrder(orderParams)
    }

    override fun handleRefreshUI(eventId: Int, data: Any?) {
    }

    companion object {
        const val TAG = "PackagePurchaseBaseActivity"

        /**
         * Intent extra keys that callers set when launching a subclass; onCreate reads those for
         * the number source.
         */
        const val KEY_FROM = "INTENT_KEY_FROM"
        const val KEY_NUMBER_INFO = "INTENT_KEY_PHONE_NUMBER_INFO"
        const val KEY_IS_FREE_NUMBER = "INTENT_KEY_FREE_NUMBER"
        const val KEY_IS_FROM_CHOOSE = "INTENT_KEY_IS_FROM_CHOOSE"
        const val KEY_IS_MULTI_COUNTRY = "INTENT_KEY_IS_MULTI_COUNTRY"
        const val KEY_ITEM_OF_MINE = "INTENT_KEY_ITEM_OF_MINE"

        /**
         * SharedPreferences keys written through SPUtils when delivery succeeds.
         */
        const val KEY_HAS_PURCHASE_PACKAGE_PRODUCT = "has_purchase_package_product_before"
        const val KEY_PACKAGE_DELIVER_SUCCESS_PENDING = "package_deliver_success_pending"

        const val FREE_TRIAL_3_DAYS = 3
        const val FREE_TRIAL_7_DAYS = 7

        const val QUARTER_PRODUCT_MONTHS = 3
        const val ANNUAL_PRODUCT_MONTHS = 12

        const val CAMPAIGN_FREE_TRIAL = "FreeTrial"

        const val OLD_PRICE_PER_MONTH = "14.99"
        const val DISPLAYTYPE_QUARTER_FREE_TRIAL = "4"

        /**
         * Edge path queried by getProducts.
         */
        const val REQUEST_PACKAGE_PRODUCT_PATH = "/plan/query/productinfos"
    }
}
