/*
 * Builds pricing and purchase data for buying one phone number. loadPhoneNumberPriceInfoFromServer
 * stores the server's price lists. Callers also set googlePlayInitResult and the two
 * device-support flags. The list builders combine these into up to four UI rows: a yearly or
 * quarterly subscription, a monthly subscription, a one-time cash payment and a credit payment.
 * Once the UI passes the chosen row to setSelectedPriceInfoData, its productID drives the product,
 * purchase-info and virtual-product objects used by the payment flows. The price fetch must finish
 * first, and the selection must be set before any getter that reads it. Other methods lock and
 * unlock the number on the server, place a credit order and send analytics events.
 */
package me.core.app.im.phonenumber.buy.model

import android.text.TextUtils
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import me.core.app.im.datatype.PrivatePhonePurchaseInfo
import me.core.app.im.googleplay.getBCFirstSubscriptionFirstPricingPhase
import me.core.app.im.phonenumber.buy.model.PriceInfoOfPhoneNumberForUI.PriceItemData
import me.core.app.im.phonenumber.buy.model.PriceInfoOfPhoneNumberFromServer.OncePayPrice
import me.core.app.im.phonenumber.buy.model.PriceInfoOfPhoneNumberFromServer.SubscriptionPrice
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager
import me.core.app.im.phonenumberadbuy.util.getSubscriptionPlanPeriod
import me.core.app.im.util.AppLanguage
import me.core.app.im.util.DtUtil
import me.core.app.im.util.TelephonyUtil
import me.core.app.im.util.ToolsForCountryCode
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.DTGPInAppProduct
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse
import me.syvovik.app.im.datatype.DTVirtualProduct
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.log.TZLog
import me.syvovik.im.core.edgehttp.DtBaseModel
import me.syvovik.im.core.edgehttp.DtHttpUtil
import me.syvovik.im.core.edgehttp.DtRequestCallBack
import me.syvovik.im.core.edgehttp.DtRequestFailedReason
import me.syvovik.im.core.edgehttp.DtRequestParams
import apptype.UrlConstants
import app.phonenumber.util.getStringSafely
import kotlin.coroutines.resume
import kotlin.math.max

/**
 * category is sent to the server as "specialNumber" and copied into every PrivatePhoneInfoCanApply
 * built here.
 */
class PayPhoneNumberModel(private val phoneNumberInfo: PhoneNumberInfo, private val category: Int) {

    private val tag = "OptimizePhoneNumber.PayPhoneNumberModel"
    /**
     * Stays null until the price request succeeds, and a failed request resets it to null. While
     * it is null, the support checks return false and both list builders return null.
     */
    private var priceInfoOfPhoneNumberFromServer : PriceInfoOfPhoneNumberFromServer? = null
    /**
     * Keyed by Google Play productId. getSubscribePriceInfo dereferences both the map and the
     * entry with !!, so any subscription passed to it must have a key here.
     */
    var googlePlayInitResult : Map<String, ProductDetails>? = null
    /**
     * lateinit: reading it before setSelectedPriceInfoData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var  selectedPriceItemDataForUI : PriceItemData

    /**
     * Set by the caller. It only counts as support together with non-empty server subscription
     * data.
     */
    var isDeviceSupportGooglePlay = false
    /**
     * Set by the caller. It only counts as support together with at least one server once-pay
     * price.
     */
    var isDeviceSupportCashPay = false


    /**
     * Requires the device flag and at least one server subscription price. When price data has not
     * loaded, the Elvis yields false.
     */
    fun isAppSupportGooglePlay() : Boolean {
        return isDeviceSupportGooglePlay && priceInfoOfPhoneNumberFromServer?.subscriptionPrice?.isNotEmpty() ?: false
    }
    /**
     * Requires a first once-pay entry from the server and the device cash flag.
     */
    private fun appSupportCashPay() : Boolean = priceInfoOfPhoneNumberFromServer?.oncePayPrice?.firstOrNull() != null && isDeviceSupportCashPay

    fun isAppSupportCashPay() : Boolean = appSupportCashPay()
    /**
     * Elvis binds tighter than ||, so this reads (list empty, or false when not loaded) || !device
     * flag. With no price data and the device flag set, both this and isAppSupportCashPay return
     * false.
     */
    fun appNotSupportCashPay() : Boolean {
        return priceInfoOfPhoneNumberFromServer?.oncePayPrice?.isEmpty() ?: false || !isDeviceSupportCashPay
    }
    /**
     * Decided only by the remote config helper; no server or device data is involved.
     */
    private fun isAppSupportCreditPay() = PhoneNumberOptimizeConfigHelper.INSTANCE.isAppSupportCreditPay()
    fun isAppNotSupportCreditPay() = !isAppSupportCreditPay()
    /**
     * Uses getIsoCountryCode, so a literal "null" ISO code is first resolved from the numeric
     * country code.
     */
    private fun currentByPhoneNumberIsNotUsPhoneNumber() : Boolean {
        return getIsoCountryCode() != "US"
    }

    /**
     * Under a CN app language it shows the RMB price with ¥, otherwise the dollar price with $,
     * then "/" and the period label. Example: dollarPrice 29.99 with type 1 gives "$29.99/" plus
     * the year string. A type outside 1..3 throws through timeStringOfType.
     */
    private fun makeCashPayPriceInfoData(_price: OncePayPrice): PriceItemData {
        val priceInfo =
            (if (AppLanguage.isoCC.equals("CN")) {
                "¥" + _price.rmbPrice.toString()
            } else {
                "$" + _price.dollarPrice.toString()
            }) + "/" + timeStringOfType(_price.type)

        return PriceItemData(
            priceInfo, null, null, _price.productId
        )

    }

    /**
     * creditPrice is truncated to Int, so 1500.7 shows as 1500. isSelectCreditProduct relies on
     * this label containing the credits string.
     */
    private fun makeCreditPayPriceInfoData(_price: OncePayPrice): PriceItemData {
        val priceInfo = _price.creditPrice.toInt().toString() + " " + getStringSafely(R.string.credits) + " /" + timeStringOfType(_price.type)
        return PriceItemData(
            priceInfo, null, null, _price.productId
        )
    }

    /**
     * Reads the first pricing phase of the product's first subscription. A yearly plan (type 1) on
     * a US number shows only the formatted price. Every other case appends "/" and the
     * billing-period text. Without a pricing phase it returns an empty string.
     */
    private fun getSubscribePriceInfo(_price: SubscriptionPrice): String {
        val googlePlayData = googlePlayInitResult!![_price.productId]

        val productDetailOfFirstSubscription = googlePlayData!!.getBCFirstSubscriptionFirstPricingPhase()
        if (_price.type == 1 && phoneNumberInfo.isoCountryCode == "US") {
            return productDetailOfFirstSubscription?.formattedPrice ?: ""
        }

        return productDetailOfFirstSubscription?.formattedPrice?.let { priceValue ->
            "$priceValue/${getSubscriptionPlanPeriod(productDetailOfFirstSubscription.billingPeriod)}"
        } ?: ""
    }

    /**
     * A US yearly plan gets its own text. Elsewhere type 1 is yearly and 2 is quarterly, and every
     * other type, including 3, falls through to the monthly text.
     */
    private fun getSubscribePriceDescription(_price: SubscriptionPrice): String? {
        if (phoneNumberInfo.isoCountryCode == "US") {
            if (_price.type == 1) {
                return getStringSafely(R.string.subscribe_year_us)
            }
        }
        if (_price.type == 1) {
            return getStringSafely(R.string.subscribe_year)
        } else if (_price.type == 2) {
            return getStringSafely(R.string.subscribe_quarter)
        }
        return getStringSafely(R.string.subscribe_month)
    }

    /**
     * Compares the per-month price of the first yearly or quarterly subscription with the higher
     * per-month price of the first cash plan and the monthly subscription. Example: a $59.88 year
     * is 4.99 a month. Against a 9.99 monthly plan and 60/year cash (5.0), the max is 9.99. (100 -
     * 499/9.99).toInt() = 50, so the tip is filled with 50.
     */
    private fun getSaveTip(_price:PriceInfoOfPhoneNumberFromServer): String? {
        // No yearly or quarterly subscription means there is nothing to compare, so the Elvis
        // returns null from the method.
        val yearOrSeasonData = _price.subscriptionPrice.find { it.type == 1 || it.type == 2 }
        val monthPriceOfYearOrSeason: Double = yearOrSeasonData?.let {
            yearOrSeasonData.dollarPrice / monthsOfType(yearOrSeasonData.type)
        } ?: return null

        // While cash is hidden, cash contributes 0 and only the monthly subscription sets the
        // baseline. monthsOfType throws for an unexpected cash type.
        val monthPriceOfOncePay: Double? = if (needHideCashPay()) {
            0.0
        } else {
            _price.oncePayPrice.firstOrNull()?.let {
                it.dollarPrice / monthsOfType(it.type)
            }
        }

        val monthOfData = _price.subscriptionPrice.find { it.type == 3 }
        val monthPriceOfMonth: Double? = monthOfData?.dollarPrice
        // A missing cash or monthly price counts as 0. If both are missing the max is 0, which
        // leads to no tip.
        val monthMaxPrice = max(monthPriceOfOncePay ?: 0.0, monthPriceOfMonth ?: 0.0)


        TZLog.i(tag, "getSave tip  once cash pay Price per month  is $monthPriceOfOncePay monthPriceOfMonthSubscribe is $monthPriceOfMonth, needHideCashPay is ${needHideCashPay()}")
        TZLog.i(tag, "getSave tip  get maxPrice is $monthMaxPrice monthPriceOfSeasonOrYearSubscribe is $monthPriceOfYearOrSeason")
        // Guards the division by zero. Only a result of exactly 0 suppresses the tip; any other
        // value, including a negative one, is formatted.
        val saveTip = if (monthMaxPrice == 0.0) {
            0
        } else {
            (100 - monthPriceOfYearOrSeason * 100 / monthMaxPrice).toInt()
        }


        if (saveTip != 0) {
            var subscribeYearSaved = getStringSafely(R.string.subscribe_year_save)
            subscribeYearSaved = String.format(subscribeYearSaved, saveTip)
            return subscribeYearSaved
        }

        return null
    }

    /**
     * Sends the unlock through PrivatePhoneNumberManager without waiting for a result, passing
     * country code and provider id as strings.
     */
    fun unlockCurrentPhoneNumberInServer() {
        PrivatePhoneNumberManager.getInstance().unlockNumber(phoneNumberInfo.phoneNumber, phoneNumberInfo.countryCode.toString(), phoneNumberInfo.providerId.toString())
    }

    /**
     * Suspends until the /number/lock callback fires. The request comes from
     * getSelectedPhoneNumberPrivatePhoneInfoCanApply, which reads only phoneNumberInfo, so no
     * price selection is needed. It returns null on request failure or missing data, otherwise the
     * server's Boolean.
     */
    suspend fun lockCurrentPhoneNumberInServer() : Boolean? {
        return suspendCancellableCoroutine<Any?> { continuation ->
            val privatePhoneNumberCanApply = getSelectedPhoneNumberPrivatePhoneInfoCanApply()
            val request: DtRequestParams = DtRequestParams()
            request.add("phoneNumber", privatePhoneNumberCanApply.phoneNumber);
            request.add("countryCode", privatePhoneNumberCanApply.countryCode.toString());
            request.add("providerId", privatePhoneNumberCanApply.providerId.toString());

            DtHttpUtil.edgeRequest("/number/lock", request, object : DtRequestCallBack<DtBaseModel<Boolean>>() {
                override fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
                    TZLog.i("EdgeHttp.DtHttpUtil", "DtHttp Request Failed " + requestFailedReason.reason)
                    continuation.resume(null)
                }

                override fun onRequestSuccessful(body: DtBaseModel<Boolean>) {
                    continuation.resume(body)
                }
            })
        }.let {
            // The coroutine is typed Any?, so the body is cast back to read its data field.
            val model = it as DtBaseModel<*>?
            model?.data as Boolean?
        }
    }

    /**
     * Must run before the support checks, list builders or purchase getters. On failure it stores
     * null, replacing any price data loaded earlier.
     */
    suspend fun loadPhoneNumberPriceInfoFromServer() {
        val request = DtRequestParams()
        request.add("phoneNumber", phoneNumberInfo.phoneNumber)
        request.add("countryCode", phoneNumberInfo.countryCode.toString())
        request.add("areaCode", phoneNumberInfo.areaCode)
        request.add("specialNumber", category.toString())
        request.add("bid", UrlConstants.BID)

        // The callback is turned into a suspending call. Both outcomes resume exactly once, with
        // the failure path resuming null.
        val model = suspendCancellableCoroutine<Any?> { continuation ->
            DtHttpUtil.edgeRequest("/pstn/v2/getNumberPrice", request, object : DtRequestCallBack<DtBaseModel<PriceInfoOfPhoneNumberFromServer>>() {
                override fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
                    TZLog.i("EdgeHttp.DtHttpUtil", "DtHttp Request Failed " + requestFailedReason.reason)
                    continuation.resume(null)
                }

                override fun onRequestSuccessful(body: DtBaseModel<PriceInfoOfPhoneNumberFromServer>) {
                    continuation.resume(body)
                }
            })
        } as DtBaseModel<*>?
        priceInfoOfPhoneNumberFromServer = model?.data as PriceInfoOfPhoneNumberFromServer?
        TZLog.i(tag, priceInfoOfPhoneNumberFromServer.toString())
    }

    /**
     * Records the current number with a true flag in the shared buy-method data.
     */
    fun addCurrentPhoneNumberBuyMethodIntoPrivatePhoneNumberBuyMethodData() {
        PrivatePhoneNumberBuyMethodModel.updatePhoneNumberBuyMethodData(getCurrentPhoneNumber(), true)
    }

    fun setSelectedPriceInfoData(priceItemDataForUI: PriceItemData) {
        selectedPriceItemDataForUI = priceItemDataForUI
    }
    private fun getSelectedPhoneNumberProductID() : String {
        return selectedPriceItemDataForUI.productID
    }

    /**
     * A selection counts as a subscription when its productID equals any server subscription
     * productId. It returns false when price data is not loaded.
     */
    fun isSelectSubscribeProduct() : Boolean {
        val productID = selectedPriceItemDataForUI.productID
        return priceInfoOfPhoneNumberFromServer?.subscriptionPrice?.any { return@any it.productId == productID } ?: false
    }

    /**
     * Detects credit rows by label text, which works because makeCreditPayPriceInfoData puts the
     * credits string into priceInfo.
     */
    fun isSelectCreditProduct() = selectedPriceItemDataForUI.priceInfo.contains(getStringSafely(R.string.credits))

    /**
     * A literal "null" ISO string is replaced by a lookup from the numeric country code. The !!
     * throws if that lookup finds nothing.
     */
    fun getIsoCountryCode() : String {
        if (phoneNumberInfo.isoCountryCode == "null") {
            return ToolsForCountryCode.GetIsoCodeForCountryCode(phoneNumberInfo.countryCode.toString())!!
        }
        return phoneNumberInfo.isoCountryCode
    }

    /**
     * The argument is a format string whose single placeholder receives the resolved ISO code.
     */
    fun getFilledIsoCountryCodeText(tobeFilledIsoCountryCode: String) : String {
        return String.format(tobeFilledIsoCountryCode, getIsoCountryCode())
    }

    /**
     * Built only from phoneNumberInfo and category. areaCode.toInt() throws NumberFormatException
     * for a non-numeric area code. isoCountryCode is copied raw, so it may be the "null" string
     * that getIsoCountryCode would resolve.
     */
    fun getSelectedPhoneNumberPrivatePhoneInfoCanApply() : PrivatePhoneInfoCanApply {
        val privatePhoneInfo = PrivatePhoneInfoCanApply().apply {
            phoneNumber = phoneNumberInfo.phoneNumber
            areaCode = phoneNumberInfo.areaCode.toInt()
            category = this@PayPhoneNumberModel.category
            countryCode = phoneNumberInfo.countryCode
            isoCountryCode = phoneNumberInfo.isoCountryCode
            packageServiceId = phoneNumberInfo.packageServiceId
            phoneType = phoneNumberInfo.type
            providerId = phoneNumberInfo.providerId
        }

        return privatePhoneInfo
    }

    /**
     * Constant type applied by getSelectedDTGPInAppProduct to every selected product.
     */
    private fun getSelectedPhoneNumberProductType() : Int {
        return 201
    }

    fun getCurrentPhoneNumber() : String = phoneNumberInfo.phoneNumber

    /**
     * 判断谷歌商品数据是否为空
     */
    fun googleSubscribtionDataOfServerIsEmpty() : Boolean {
        // Returns false when price data is not loaded, so it is true only for loaded data with an
        // empty subscription list.
        return priceInfoOfPhoneNumberFromServer?.subscriptionPrice?.isEmpty() ?: false
    }

    /**
     * Runs on Dispatchers.Default and returns null until price data is loaded. The rows fill slots
     * in this order: first yearly or quarterly, second monthly, third cash, fourth credit. Only
     * the first matching entry of each kind is kept, and subscriptions without ProductDetails are
     * dropped before formatting.
     */
    suspend fun loadPhoneNumberPriceInfoListForUI() : PriceInfoOfPhoneNumberForUI? {
        return withContext(Dispatchers.Default) {
            priceInfoOfPhoneNumberFromServer?.let { _phoneNumberInfo ->
                val useCreditPayData = _phoneNumberInfo.oncePayPrice.map {
                    makeCreditPayPriceInfoData(
                        it
                    )
                }.firstOrNull()

                val useCashPayData = _phoneNumberInfo.oncePayPrice.map {
                    makeCashPayPriceInfoData(
                        it
                    )
                }.firstOrNull()

                // Type 3 is the monthly subscription. The containsKey filter keeps
                // getSubscribePriceInfo's !! lookups from failing.
                val monthSubscribePriceInfo = _phoneNumberInfo.subscriptionPrice.filter {
                    it.type ==  3
                }.filter {
                    return@filter googlePlayInitResult?.containsKey(it.productId) ?: false
                }.map {
                    val subscribePriceInfo = getSubscribePriceInfo(it)
                    val description = getSubscribePriceDescription(it)
                    PriceItemData(
                        subscribePriceInfo,
                        description,
                        null,
                        it.productId
                    )
                }.firstOrNull()

                // The save tip is computed from the whole price info, so every yearly or quarterly
                // candidate gets the same value.
                val yearOrSeasonSubscriptionPrice = _phoneNumberInfo.subscriptionPrice.filter { it.type == 1 || it.type == 2 }.filter {
                    return@filter googlePlayInitResult?.containsKey(it.productId) ?: false
                }.map {
                    val subscribePriceInfo = getSubscribePriceInfo(it)
                    val description = getSubscribePriceDescription(it)
                    val saveTip = getSaveTip(_phoneNumberInfo)
                    TZLog.i(tag, "get save tip is $saveTip")
                    PriceItemData(
                        subscribePriceInfo,
                        description,
                        saveTip,
                        it.productId
                    )
                }.firstOrNull()


                PriceInfoOfPhoneNumberForUI(
                    yearOrSeasonSubscriptionPrice,
                    monthSubscribePriceInfo,
                    useCashPayData,
                    useCreditPayData
                ).let {
                    // The cash row from the constructor is always replaced. Non-US numbers show
                    // the per-month cash price, and US numbers show the yearly amount.
                    var temp = if (currentByPhoneNumberIsNotUsPhoneNumber()) {
                        it.copy(thirdItemData = getMonthlyShowOncePayPriceInfoForUI(priceInfoOfPhoneNumberFromServer?.oncePayPrice?.firstOrNull()))
                    } else {
                        it.copy(thirdItemData = getUSShowOncePayPriceInfoForUI(priceInfoOfPhoneNumberFromServer?.oncePayPrice?.firstOrNull()))
                    }

                    // Without Google Play support both subscription rows are removed, even if
                    // ProductDetails were loaded.
                    if (!isAppSupportGooglePlay()) {
                        temp = temp.copy(firstItemData = null,secondItemData = null)
                    }

                    // The cash row goes when cash is unsupported or needHideCashPay applies,
                    // including the config rule that hides cash next to Google Play.
                    if (!isAppSupportCashPay() || needHideCashPay()) {
                        temp = temp.copy(thirdItemData = null)
                    }

                    // Credit is a fallback. Example: with credit enabled and cash supported,
                    // needHideCreditPay is true and the fourth slot becomes null.
                    if (!this@PayPhoneNumberModel.isAppSupportCreditPay() || needHideCreditPay()) {
                        temp = temp.copy(fourthItemData = null)
                    }
                    temp
                }
            }
        }
    }

    /**
     * True when the server's once-pay list is empty, when the device lacks cash support, or when
     * subscriptions and device Google Play support are both present and the config asks to hide
     * cash. Missing price data skips only the first check.
     */
    private fun needHideCashPay() : Boolean {
        priceInfoOfPhoneNumberFromServer?.let {
            if (it.oncePayPrice?.isEmpty() ?: false) {
                return true
            }
        }

        if (!isDeviceSupportCashPay) {
            return true
        }

        if ((priceInfoOfPhoneNumberFromServer?.subscriptionPrice?.isNotEmpty() ?: false) && isDeviceSupportGooglePlay) {
            if (needHiddenCashPayWhenSupportingGooglePlay()) {
                return true
            }
        }
        return false
    }

    fun needHiddenCashPayWhenSupportingGooglePlay() : Boolean {
        return PhoneNumberOptimizeConfigHelper.INSTANCE.hiddenCashPayWhenSupportGooglePlay()
    }

    /**
     * True only when credit is enabled and another payment method is available.
     */
    fun needHideCreditPay() : Boolean {
        return isAppSupportCreditPay() && (isAppSupportCashPay() || isAppSupportGooglePlay())
    }

    /**
     * Months per price type: 1 is a year (12), 2 a quarter (3) and 3 a month (1). Any other value
     * throws IllegalArgumentException, which propagates out of every formatter here.
     */
    private fun monthsOfType(type: Int): Int {
        return when (type) {
            1 -> 12
            2 -> 3
            3 -> 1
            else -> throw java.lang.IllegalArgumentException("不支持的价格类型 $type")
        }
    }

    /**
     * Maps the same three types to localized period labels and throws for any other type.
     */
    private fun timeStringOfType(type: Int): String {
        return when(type) {
            1 -> getStringSafely(R.string.year_y)
            2 -> getStringSafely(R.string.number_pay_quarter)
            3 -> getStringSafely(R.string.month_m)
            else -> throw java.lang.IllegalArgumentException("不支持的价格类型: $type")
        }
    }

    /**
     * Per-month amounts are truncated to two decimals, not rounded. Example: 59.99 / 12 = 4.99916,
     * times 100 is 499.9, truncated to 499, giving 4.99.
     */
    private fun getMonthlyShowOncePayPriceInfo(_price:OncePayPrice) : String {
        val pricePerMonthDollar : Double = (_price.dollarPrice/monthsOfType(_price.type)*100).toInt()/100.0
        val pricePerMonthRMB : Double = (_price.rmbPrice/monthsOfType(_price.type)*100).toInt()/100.0

        val price = if (AppLanguage.isoCC.equals("CN")) {
            "¥${pricePerMonthRMB}"
        } else {
            "$${pricePerMonthDollar}"
        }

        return "$price/${timeStringOfType(3)}"
    }

    /**
     * A yearly price is shown as-is. Other types are scaled by 12 / months, so a 15.0 quarterly
     * price gives 4 × 15.0 = 60.0 and "$60.0/" plus the year label.
     */
    private fun getYearlyShowOncePayPriceInfo(_price: OncePayPrice): String {
        val pricePerYear = if (AppLanguage.isoCC.equals("CN")) {
            if (_price.type == 1) {
                "¥${_price.rmbPrice}"
            } else {
                val yearHave = 12 / monthsOfType(_price.type)
                "¥${_price.rmbPrice * yearHave}"
            }
        } else {
            if (_price.type == 1) {
                "$${_price.dollarPrice}"
            } else {
                val yearHave = 12 / monthsOfType(_price.type)
                "$${_price.dollarPrice * yearHave}"
            }
        }
        return "$pricePerYear/${timeStringOfType(1)}"
    }

    /**
     * Returns null when there is no once-pay entry. Only quarterly and yearly plans get a tip
     * line; a monthly cash plan gets none.
     */
    private fun getMonthlyShowOncePayPriceInfoForUI(_price: OncePayPrice?) : PriceItemData? {
        if (_price == null) {
            return null
        }
        val priceInfo = getMonthlyShowOncePayPriceInfo(_price)

        val tipInfo = when(_price.type) {
            2 -> getStringSafely(R.string.cash_payment_quarter)
            1 -> getStringSafely(R.string.cash_payment_year)
            else -> null
        }

        return PriceItemData(
            priceInfo, tipInfo, null, _price.productId
        )
    }

    /**
     * Returns null when there is no once-pay entry. Otherwise it always shows the yearly amount
     * with the US cash tip.
     */
    private fun getUSShowOncePayPriceInfoForUI(_price:OncePayPrice?) : PriceItemData? {
        if (_price == null) {
            return null
        }
        val priceInfo = getYearlyShowOncePayPriceInfo(_price)
        val tipInfo = getStringSafely(R.string.cash_payment_us)
        return PriceItemData(priceInfo, tipInfo, null, _price.productId)
    }

    /**
     * Same slot layout as loadPhoneNumberPriceInfoListForUI, with two differences. Subscriptions
     * are not filtered by googlePlayInitResult, so a null map or a missing productId throws in
     * getSubscribePriceInfo. Cash and credit rows are removed only by their support checks, not by
     * needHideCashPay or needHideCreditPay.
     */
    suspend fun loadAllPhoneNumberPriceInfoListForUI() : PriceInfoOfPhoneNumberForUI? {
        return withContext(Dispatchers.Default) {
            priceInfoOfPhoneNumberFromServer?.let { _phoneNumberInfo ->
                val useCreditPayData = _phoneNumberInfo.oncePayPrice.map {
                    makeCreditPayPriceInfoData(
                        it
                    )
                }.firstOrNull()

                val useCashPayData = _phoneNumberInfo.oncePayPrice.map {
                    makeCashPayPriceInfoData(
                        it
                    )
                }.firstOrNull()

                val monthSubscribePriceInfo = _phoneNumberInfo.subscriptionPrice.filter {
                    it.type ==  3
                }.map {
                    val subscribePriceInfo = getSubscribePriceInfo(it)
                    val description = getSubscribePriceDescription(it)
                    PriceItemData(
                        subscribePriceInfo,
                        description,
                        null,
                        it.productId
                    )
                }.firstOrNull()

                val yearOrSeasonSubscriptionPrice = _phoneNumberInfo.subscriptionPrice.filter { it.type == 1 || it.type == 2 }.map {
                    val subscribePriceInfo = getSubscribePriceInfo(it)
                    val description = getSubscribePriceDescription(it)
                    val saveTip = getSaveTip(_phoneNumberInfo)
                    TZLog.i(tag, "get save tip is $saveTip")
                    PriceItemData(
                        subscribePriceInfo,
                        description,
                        saveTip,
                        it.productId
                    )
                }.firstOrNull()


                PriceInfoOfPhoneNumberForUI(
                    yearOrSeasonSubscriptionPrice,
                    monthSubscribePriceInfo,
                    useCashPayData,
                    useCreditPayData
                ).let {

                    var temp = if (currentByPhoneNumberIsNotUsPhoneNumber()) {
                        it.copy(thirdItemData = getMonthlyShowOncePayPriceInfoForUI(priceInfoOfPhoneNumberFromServer?.oncePayPrice?.firstOrNull()))
                    } else {
                        it.copy(thirdItemData = getUSShowOncePayPriceInfoForUI(priceInfoOfPhoneNumberFromServer?.oncePayPrice?.firstOrNull()))
                    }

                    if (!isAppSupportGooglePlay()) {
                        temp = temp.copy(firstItemData = null,secondItemData = null)
                    }

                    if (!isAppSupportCashPay()) {
                        temp = temp.copy(thirdItemData = null)
                    }

                    // Checks only the config flag, so the credit row stays even when cash or
                    // Google Play is available.
                    if (!isAppSupportCreditPay()) {
                        temp = temp.copy(fourthItemData = null)
                    }
                    temp
                }
            }
        }
    }

    /**
     * requireNotNull throws IllegalArgumentException when no once-pay price is loaded. The order
     * request is built from phoneNumberInfo and the first once-pay productId. The method returns
     * the converted response, or null when the request fails or the body is null.
     */
    suspend fun buyPhoneNumberByCredit(): DTOrderPrivateNumberResponse? {
        val phoneInfo = requireNotNull(priceInfoOfPhoneNumberFromServer?.oncePayPrice?.firstOrNull())
        val privatePhoneNumberCanApply = getSelectedPhoneNumberPrivatePhoneInfoCanApply()
        val request = DtRequestParams()
        request.add("countryCode", privatePhoneNumberCanApply.countryCode.toString())
        request.add("areaCode", privatePhoneNumberCanApply.areaCode.toString())
        request.add("phoneNumber", privatePhoneNumberCanApply.phoneNumber.toString())
        request.add("type", privatePhoneNumberCanApply.phoneType.toString())
        request.add("payFlag", "2")
        request.add("payYears", "1")
        request.add("specialNumber", privatePhoneNumberCanApply.category.toString())
        request.add("packageServiceId", privatePhoneNumberCanApply.packageServiceId)
        request.add("providerId", privatePhoneNumberCanApply.providerId.toString())
        // simCC is added only when the SIM country ISO is non-empty.
        val simCC = TelephonyUtil.getSimCountryIso()
        if (!TextUtils.isEmpty(simCC)) {
            request.add("simCC", simCC);
        }
        // The emulator check is sent as "1" or "0".
        request.add("simu", if (DtUtil.isRunningOnEmulator()) "1" else "0")
        request.add("apiVersion", "3")
        request.add("buyCredit", "1")
        request.add("productId", phoneInfo.productId)
        // Called before the order request is sent, so it runs whether or not the order succeeds.
        // The credit price is truncated to Int.
        PrivatePhoneNumberManager.getInstance().sendCreditSecretary(privatePhoneNumberCanApply.packageServiceId, phoneInfo.creditPrice.toInt(), privatePhoneNumberCanApply.phoneNumber)

        return suspendCancellableCoroutine<Any?> { continuation ->
            DtHttpUtil.edgeRequest("pstn/share/orderPrivateNumber", request, object : DtRequestCallBack<OrderPrivateNumberResponse>() {
                override fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
                    TZLog.i("EdgeHttp.DtHttpUtil", "DtHttp Request Failed " + requestFailedReason.reason)
                    continuation.resume(null)
                }

                override fun onRequestSuccessful(body: OrderPrivateNumberResponse) {
                    continuation.resume(body)
                }
            })
        }.let {
            // The converted response is the return value of the whole method.
            val response = it as OrderPrivateNumberResponse?
            TZLog.i(tag, response.toString())
            return@let response?.convertToDTOrderPrivateNumberResponse()
        }
    }

    /**
     * Returns 0.0 when no once-pay price is loaded.
     */
    fun getCreditProductPrice(): Double {
        return priceInfoOfPhoneNumberFromServer?.oncePayPrice?.firstOrNull()?.creditPrice ?: 0.0
    }

    /**
     * areaCode.toInt() throws for a non-numeric area code.
     */
    fun getPurchase500CreditForFreeNumberJsonAction() : String {
        return PrivatePhoneNumberManager.getInstance().buildBuy500JsonNoUs(
            phoneNumberInfo.countryCode,
            phoneNumberInfo.areaCode.toInt(),
            phoneNumberInfo.phoneNumber,
            phoneNumberInfo.type
        )
    }

    /**
     * Needs a selection set first. price and priceUSD both take the dollar amount: the month price
     * when the selected product is type 3, the year price for every other type. currency is fixed
     * to "USD".
     */
    fun getDtVirtualProduct(): DTVirtualProduct {
        return DTVirtualProduct().apply {
            getSelectedPhoneNumberPrivatePhoneInfoCanApply().let {
                val selectedPurchaseInfo = getSelectedPhoneNumberPurchaseInfo()
                val isMonth = selectedPurchaseInfo.isMonth
                price = (if (isMonth) selectedPurchaseInfo.monthDollarPrice else selectedPurchaseInfo.yearDollarPrice).toFloat()
                currency = "USD"
                isoCountryCode = it.isoCountryCode
                priceUSD = (if (isMonth) selectedPurchaseInfo.monthDollarPrice else selectedPurchaseInfo.yearDollarPrice).toFloat()
                subject = it.phoneNumber
                setProductId(getSelectedPhoneNumberProductID())
            }
        }
    }

    /**
     * Needs a selection set first. The Google Play id and the product id are both the selected
     * productID, and the type is the constant from getSelectedPhoneNumberProductType.
     */
    fun getSelectedDTGPInAppProduct() : DTGPInAppProduct {
        return getSelectedPhoneNumberProductID().let { productId ->
            getSelectedPhoneNumberProductType().let { tpe ->
                DTGPInAppProduct().apply {
                    setProductId(productId)
                    gpProductId = productId
                    setType(tpe)
                }
            }
        }
    }

    /**
     * Builds one product per server subscription, each with amount 1 and the subscription's own
     * subscribeType. Returns null when price data is not loaded.
     */
    fun getDTGPInAppProductList(): List<DTGPInAppProduct>? {
        return priceInfoOfPhoneNumberFromServer?.subscriptionPrice?.map {
            return@map DTGPInAppProduct().apply {
                amount = 1L
                gpProductId = it.productId
                setProductId(it.productId)
                setType(it.subscribeType)
            }
        }
    }

    fun sendGAOfGettingAccessToThisNumber(paymentMethod: String) {
        GAForOptimizingPhoneNumber.sendEvent("Click", "Get Access To This Number with $paymentMethod")
    }

    /**
     * Points the user to cash after a failed Google Play payment only when the config hides cash
     * alongside Google Play and cash is otherwise available.
     */
    fun needGuideUserToCashPaymentWhenGooglePayUnSuccess() : Boolean {
        return needHiddenCashPayWhenSupportingGooglePlay() && appSupportCashPay()
    }

    fun sendGAForStartActivity() {
        GAForOptimizingPhoneNumber.sendEvent("Start Activity", "PayPhoneNumberActivityFor${getIsoCountryCode()}")
    }

    fun sendGAForGooglePlayPaySuccessfully() {
        GAForOptimizingPhoneNumber.sendEvent("Status", "Google Play Pay successfully For " + getIsoCountryCode())
    }

    fun sendGAForCreditPayFail(errorCode: String) {
        GAForOptimizingPhoneNumber.sendEvent("Status", "Credit Pay Fail with $errorCode")
    }

    fun sendGAForCreditPaySuccessfully() {
        GAForOptimizingPhoneNumber.sendEvent("Status", "Credit Pay Successfully")
    }

    fun sendGAForCashPaySuccessfully() {
        GAForOptimizingPhoneNumber.sendEvent("Status", "Cash Pay successfully For " + getIsoCountryCode())
    }

    fun getMonthlyShowOncePayPriceInfoForShowingNotEnoughDialog(): String {
        return getMonthlyShowOncePayPriceInfoForShowingGooglePaymentDoesNotWorkDialog()
    }

    /**
     * requireNotNull throws when no once-pay price is loaded. The per-month value is truncated to
     * two decimals as in getMonthlyShowOncePayPriceInfo, but the label passed to the format is the
     * cash plan's own period. Example: 59.99 yearly gives 4.99 with the year label.
     */
    fun getMonthlyShowOncePayPriceInfoForShowingGooglePaymentDoesNotWorkDialog() : String {
        val cashPriceInfo = requireNotNull(priceInfoOfPhoneNumberFromServer?.oncePayPrice?.firstOrNull())
        val price : Double = (cashPriceInfo.dollarPrice/monthsOfType(cashPriceInfo.type)*100).toInt()/100.0
        val temp = getStringSafely(R.string.quit_subscription_tip_2_op1)
        return String.format(temp, price, timeStringOfType(cashPriceInfo.type))
    }

    /**
     * Searches cash prices first, then subscriptions. A subscription match runs second, so it
     * overwrites a cash match that shares the same productId. Only type 3 counts as monthly, so
     * quarterly prices go into yearDollarPrice.
     */
    fun getSelectedPhoneNumberPurchaseInfo() : PrivatePhonePurchaseInfo {
        val productId = getSelectedPhoneNumberProductID()
        val findValueCashPriceInfo = priceInfoOfPhoneNumberFromServer?.oncePayPrice?.firstOrNull { it.productId == productId }
        val findValueGooglePriceInfo = priceInfoOfPhoneNumberFromServer?.subscriptionPrice?.firstOrNull { it.productId == productId }

        return PrivatePhonePurchaseInfo().apply {
            findValueCashPriceInfo?.let { priceInfo ->
                this.productId = productId
                isMonth = priceInfo.type == 3
                if (!isMonth) {
                    yearDollarPrice = priceInfo.dollarPrice
                } else {
                    monthDollarPrice = priceInfo.dollarPrice
                }
            }

            findValueGooglePriceInfo?.let { priceInfo ->
                this.productId = productId
                isMonth = priceInfo.type == 3
                if (!isMonth) {
                    yearDollarPrice = priceInfo.dollarPrice
                } else {
                    monthDollarPrice = priceInfo.dollarPrice
                }
            }
        }
    }

    /**
     * Fills the same fields as getSelectedPhoneNumberPrivatePhoneInfoCanApply; with returns the
     * receiver through the final this.
     */
    fun getTempOnceCashPayPhoneNumberPrivatePhoneInfoCanApply(): PrivatePhoneInfoCanApply {
        return with(PrivatePhoneInfoCanApply()) {
            phoneNumber = phoneNumberInfo.phoneNumber
            areaCode = phoneNumberInfo.areaCode.toInt()
            category = this@PayPhoneNumberModel.category
            countryCode = phoneNumberInfo.countryCode
            isoCountryCode = phoneNumberInfo.isoCountryCode
            packageServiceId = phoneNumberInfo.packageServiceId
            phoneType = phoneNumberInfo.type
            providerId = phoneNumberInfo.providerId
            this
        }
    }

    /**
     * Ignores the current selection and always describes the first once-pay price. It throws when
     * none is loaded.
     */
    fun getTempOnceCashPayPhoneNumberPurchaseInfo() : PrivatePhonePurchaseInfo {
        val phoneInfo = requireNotNull(priceInfoOfPhoneNumberFromServer?.oncePayPrice?.firstOrNull())
        val productId = phoneInfo.productId

        return PrivatePhonePurchaseInfo().apply {
            this.productId = productId
            val priceInfo = phoneInfo
            isMonth = priceInfo.type == 3
            if (!isMonth) {
                yearDollarPrice = priceInfo.dollarPrice
            } else {
                monthDollarPrice = priceInfo.dollarPrice
            }
        }
    }

    /**
     * Cash counterpart of getDtVirtualProduct that needs no selection. The product id and price
     * both come from the first once-pay entry.
     */
    fun getTempOnceCashPayDtVirtualProduct() : DTVirtualProduct {
        val phoneInfo = requireNotNull(priceInfoOfPhoneNumberFromServer?.oncePayPrice?.firstOrNull())

        return DTVirtualProduct().apply {
            getTempOnceCashPayPhoneNumberPrivatePhoneInfoCanApply().let {
                val selectedPurchaseInfo = getTempOnceCashPayPhoneNumberPurchaseInfo()
                val isMonth = selectedPurchaseInfo.isMonth
                price = (if (isMonth) selectedPurchaseInfo.monthDollarPrice else selectedPurchaseInfo.yearDollarPrice).toFloat()
                currency = "USD"
                isoCountryCode = it.isoCountryCode
                priceUSD = (if (isMonth) selectedPurchaseInfo.monthDollarPrice else selectedPurchaseInfo.yearDollarPrice).toFloat()
                subject = it.phoneNumber
                setProductId(phoneInfo.productId)
            }
        }
    }

    /**
     * True only for a US number when the manager's buyType is 2, the user is not a US user and
     * category is 0.
     */
    fun isBuyFirstUSNumberByNotUSUser() : Boolean {
        val isBuyFirstUSNumber = getIsoCountryCode() == "US" && PrivatePhoneNumberManager.getInstance().buyType == 2
        val isUSUser = DtUtil.isUSUser()
        return isBuyFirstUSNumber && !isUSUser && category == 0
    }
}
