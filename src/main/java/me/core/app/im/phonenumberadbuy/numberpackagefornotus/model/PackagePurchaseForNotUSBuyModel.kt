/*
 * Backs a number-plus-package purchase screen for one offered phone number. It fetches the plan
 * product list from the server and matches its week and month entries against Google Play
 * `ProductDetails` kept in `googleProductDetails`. From those it builds the UI model with regular
 * and introductory prices. Nothing here fills `googleProductDetails`, so it must be populated
 * before `obtainProductBuyDataForUI` runs, as must `productListFromServer` (through
 * `obtainProductBuyDataFromServer` or `setProductListFromServer`); otherwise that method returns
 * null or items set to null. The class also locks the offered number on the server through a
 * suspended callback request and releases it through the private phone number manager.
 */
package me.core.app.im.phonenumberadbuy.numberpackagefornotus.model

import com.android.billingclient.api.ProductDetails
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import me.core.app.im.datatype.PackageProduct
import me.core.app.im.datatype.getBilledPeriod
import me.core.app.im.datatype.isFreeTrialProduct
import me.core.app.im.datatype.isMonthProduct
import me.core.app.im.datatype.isWeekProduct
import me.core.app.im.googleplay.GooglePlayBillingClient
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager
import me.core.app.im.phonenumberadbuy.util.getIntroductoryPeriodDesc
import me.core.app.im.phonenumberadbuy.util.getProductNormalPricePhase
import me.core.app.im.phonenumberadbuy.util.getProductPromoPrice
import me.core.app.im.phonenumberadbuy.util.hasPromoPrice
import me.core.app.im.phonenumberadbuy.util.sanitizePriceString
import me.core.app.im.util.DTSystemContext
import me.core.app.im.util.DtUtil
import me.core.app.im.util.ToolsForCountryCode
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.log.TZLog
import me.syvovik.im.core.edgehttp.DtBaseModel
import me.syvovik.im.core.edgehttp.DtHttpUtil
import me.syvovik.im.core.edgehttp.DtRequestCallBack
import me.syvovik.im.core.edgehttp.DtRequestFailedReason
import me.syvovik.im.core.edgehttp.DtRequestParams

class PackagePurchaseForNotUSBuyModel(
    private val phoneInfoCanApply: PrivatePhoneInfoCanApply,
) {
    private val tag = "NotUSUser.PackagePurchaseForNotUSBuyModel"
    private val REQUEST_PACKAGE_PRODUCT_PATH = "/plan/query/productinfos"
    private val REQUEST_NUMBER_LOCK_PATH = "/number/lock"
    private val DISPLAY_TYPE_MONTH_FREE_TRIAL = "3"
    /**
     * Computed once when the model is built, from the system country code; it may be null, in
     * which case an empty `isoCC` is sent.
     */
    private val activateISOCC = ToolsForCountryCode.GetIsoCodeForCountryCode(DTSystemContext.getCountryCode().toString())

    private var isDeviceSupportGooglePlay = false
    val gpBillingManager = GooglePlayBillingClient()
    // key is productId, value is ProductDetails
    val googleProductDetails: MutableMap<String, ProductDetails> = mutableMapOf()
    /**
     * Null until fetched or set; `obtainProductBuyDataForUI` treats null as having no products.
     */
    private var productListFromServer: List<PackageProduct>? = null
    private var productBuyDataForUI: PackagePurchaseForNotUSBuyDataForUI? = null
    /**
     * `lateinit`, so `getSelectedProduct` throws `UninitializedPropertyAccessException` if it is
     * called before `setSelectedProduct`.
     */
    private lateinit var currentSelectedProduct: PackagePurchaseForNotUSBuyDataForUI.ProductItemForUI

    /**
     * Reads details from `gpBillingManager`, not from the `googleProductDetails` map. Returns an
     * empty string when there are no details, no promo phase, or no period description.
     */
    private fun getIntroPriceInfo(product: PackageProduct): String {
        // get the intro price from google play
        val productDetails = gpBillingManager.getSkuDetails(product.productId)
        if (productDetails != null && productDetails.hasPromoPrice()) {
            val introPrice = getProductPromoPrice(productDetails)
            if (introPrice != null) {
                val formatPrice = sanitizePriceString(introPrice.formattedPrice)
                val introPriceInfo = getIntroductoryPeriodDesc(
                    priceStr = formatPrice,
                    introductoryPeriod = introPrice.billingPeriod
                )
                return introPriceInfo ?: ""
            }
        }
        return ""
    }

    fun getPhoneInfoCanApplyData(): PrivatePhoneInfoCanApply {
        return phoneInfoCanApply
    }

    fun getProductListFromServer(): List<PackageProduct>? {
        return productListFromServer
    }

    fun getSelectedProduct(): PackagePurchaseForNotUSBuyDataForUI.ProductItemForUI {
        return currentSelectedProduct
    }

    fun isDeviceSupportGooglePlay(): Boolean {
        return isDeviceSupportGooglePlay
    }

    fun isFromGuide(): Boolean {
        return AdBuyPhoneNumberManager.getInstance().isFromAdGuide()
    }

    /**
     * Suspends until the edge callback fires. A failed request resumes with null, so the result is
     * true only when the response's `data` is the Boolean `true`; null data or a failure gives
     * false. A null phone number is sent as an empty string.
     */
    suspend fun lockPhoneNumber(): Boolean {
        val requestParams = DtRequestParams()
        requestParams.add("phoneNumber", phoneInfoCanApply.phoneNumber ?: "")
        requestParams.add("countryCode", phoneInfoCanApply.countryCode.toString())
        requestParams.add("providerId", phoneInfoCanApply.providerId.toString())
        return suspendCancellableCoroutine<DtBaseModel<*>?> { cont ->
            DtHttpUtil.edgeRequest(REQUEST_NUMBER_LOCK_PATH, requestParams, object: DtRequestCallBack<DtBaseModel<*>?>() {
                override fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
                    TZLog.i("EdgeHttp.DtHttpUtil", "DtHttp Request Failed ${requestFailedReason.reason}")
                    cont.resume(null)
                }

                override fun onRequestSuccessful(response: DtBaseModel<*>?) {
                    cont.resume(response)
                }
            })
        }?.data as Boolean? ?: false
    }

    /**
     * Keeps the first week product and the first month product, skipping ids that start with
     * "plan" and free-trial products. For example, [planX, weekFree, week1, week2, month1] yields
     * week1 and month1.
     */
    fun obtainProductBuyDataForUI(): PackagePurchaseForNotUSBuyDataForUI? {
        if (productListFromServer == null) {
            TZLog.e(tag, "obtainProductBuyDataForUI productListFromServer null")
            return null
        }
        var productWeek: PackageProduct? = null
        var productMonth: PackageProduct? = null
        productListFromServer?.forEach { product ->
            if (product.productId.startsWith("plan")) {
                return@forEach
            }
            if (product.isFreeTrialProduct()) {
                return@forEach
            }
            // The null check lets the first match win; a later week product falls through to the
            // month check instead.
            if (product.isWeekProduct() && productWeek == null) {
                productWeek = product
                // Skips the month check so a product already taken as the week item cannot also
                // become the month item.
                return@forEach
            }
            if (product.isMonthProduct() && productMonth == null) {
                productMonth = product
            }
        }
        // Null is returned only when neither period was found. If a product was found but has no
        // Google Play details, its item is null but the container is still built.
        if (productWeek == null && productMonth == null) {
            TZLog.e(tag, "obtainProductBuyDataForUI product null")
            return null
        }
        val productWeekForUI = productWeek?.let { week ->
            val weekGpDetails = googleProductDetails[week.productId]
            val itemForUI = if (weekGpDetails == null) {
                null
            } else {
                // Only the week item carries a promo price and intro text; the month item always
                // gets empty strings for both.
                var promoPrice = ""
                if (weekGpDetails.hasPromoPrice()) {
                    promoPrice = sanitizePriceString(getProductPromoPrice(weekGpDetails)?.formattedPrice) ?: ""
                }
                val normalPricePhase = getProductNormalPricePhase(weekGpDetails)
                PackagePurchaseForNotUSBuyDataForUI.ProductItemForUI(
                    week.productId,
                    priceText = sanitizePriceString(normalPricePhase?.formattedPrice) ?: "",
                    billedPeriod = week.getBilledPeriod(),
                    priceIntroductory = promoPrice,
                    priceIntroductoryText = getIntroPriceInfo(week),
                    skuDetails = weekGpDetails
                )
            }
            TZLog.i(tag, "obtainProductBuyDataForUI found productWeekForUI=$itemForUI")
            itemForUI
        }
        val productMonthForUI = productMonth?.let { month ->
            val monthGpDetails = googleProductDetails[month.productId]
            val itemForUI = if (monthGpDetails == null) {
                null
            } else {
                val normalPricePhase = getProductNormalPricePhase(monthGpDetails)
                PackagePurchaseForNotUSBuyDataForUI.ProductItemForUI(
                    month.productId,
                    sanitizePriceString(normalPricePhase?.formattedPrice) ?: "",
                    month.getBilledPeriod(),
                    priceIntroductory = "",
                    priceIntroductoryText = "",
                    skuDetails = monthGpDetails
                )
            }
            TZLog.i(tag, "obtainProductBuyDataForUI found productMonthForUI=$itemForUI")
            itemForUI
        }

        productBuyDataForUI = PackagePurchaseForNotUSBuyDataForUI(productWeekForUI, productMonthForUI)
        return productBuyDataForUI
    }

    /**
     * Sends fixed query parameters plus the app version and country ISO. A failed request or a
     * missing `data` field sets `productListFromServer` to null, replacing any earlier list.
     */
    suspend fun obtainProductBuyDataFromServer() {
        val requestParams = DtRequestParams()
        requestParams.add("version", "0")
        requestParams.add("displayType", this.DISPLAY_TYPE_MONTH_FREE_TRIAL)
        requestParams.add("review", "0")
        requestParams.add("appVersion", DtUtil.getAppVersionName())
        requestParams.add("isoCC", activateISOCC ?: "")
        val response: DtBaseModel<*>? =
            suspendCancellableCoroutine { cont ->
                DtHttpUtil.edgeRequest(
                    REQUEST_PACKAGE_PRODUCT_PATH,
                    requestParams,
                    object : DtRequestCallBack<DtBaseModel<*>?>() {
                        override fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
                            TZLog.i(
                                "EdgeHttp.DtHttpUtil",
                                "DtHttp Request Failed ${requestFailedReason.reason}"
                            )
                            cont.resume(null)
                        }

                        override fun onRequestSuccessful(response: DtBaseModel<*>?) {
                            cont.resume(response)
                        }
                    })
            }
        // The cast is unchecked, so the element types are not verified here; a mismatch only
        // surfaces when an element is later read as `PackageProduct`.
        @Suppress("UNCHECKED_CAST")
        productListFromServer = response?.data as List<PackageProduct>?
        TZLog.i(tag, "obtainProductBuyDataFromServer data=$productListFromServer")
    }

    fun setIsDeviceSupportGooglePlay(isDeviceSupportGooglePlay: Boolean) {
        this.isDeviceSupportGooglePlay = isDeviceSupportGooglePlay
    }

    fun setProductListFromServer(listData: List<PackageProduct>) {
        productListFromServer = listData
    }

    fun setSelectedProduct(selectedProduct: PackagePurchaseForNotUSBuyDataForUI.ProductItemForUI) {
        currentSelectedProduct = selectedProduct
    }

    /**
     * Fire-and-forget: hands the same number, country code and provider id used for locking to the
     * manager and gets no result back.
     */
    fun unlockPhoneNumber() {
        PrivatePhoneNumberManager.getInstance().unlockNumber(
            phoneInfoCanApply.phoneNumber,
            phoneInfoCanApply.countryCode.toString(),
            phoneInfoCanApply.providerId.toString()
        )
    }
}
