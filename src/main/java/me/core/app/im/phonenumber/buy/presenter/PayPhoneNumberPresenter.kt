/*
 * Drives the phone-number purchase screen: it loads prices through PayPhoneNumberModel, works out
 * which payment routes the device supports, and tells the PhoneNumberPurchaseView what to show.
 * Every coroutine launched here runs in the context of the scope passed to the constructor,
 * because coroutineContext delegates to it. Paying begins with startPay, which locks the number on
 * the server and then routes to Google Play, credit or cash payment based on the selected product.
 * A credit payment with too little balance sends the user to the low balance page and sets
 * needsCreditPayContinue and creditBalanceSnapshot. continueCreditPay reads those two fields when
 * the user returns, to decide whether to retry.
 */
package me.core.app.im.phonenumber.buy.presenter

import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import me.core.app.im.event.OrderPrivatePhoneForUsEvent
import me.core.app.im.manager.AccountManager2
import me.core.app.im.phonenumber.PhoneNumberPayBaseActivity
import me.core.app.im.phonenumber.buy.model.PayPhoneNumberModel
import me.core.app.im.phonenumber.buy.model.PriceInfoOfPhoneNumberForUI
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager
import me.core.app.im.phonenumberadbuy.event.AFEventForAdBuy
import me.core.app.im.phonenumberadbuy.event.EventProductType
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil
import me.core.app.im.util.ToolsForCallRate
import me.core.app.im.util.ToolsForCallerIdSetting
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog
import app.phonenumber.util.getStringSafely
import app.phonenumber.ui.PhoneNumberPurchaseView

/**
 * Acts as its own CoroutineScope, so each bare launch below runs in the injected scope's context
 * and is cancelled along with that scope.
 */
class PayPhoneNumberPresenter(private val coroutineScope: CoroutineScope, private val view: PhoneNumberPurchaseView) : CoroutineScope {
    private val LOG_TAG = "OptimizePhoneNumber.PayPhoneNumberPresenter"

    private val model = PayPhoneNumberModel(view.phoneNumberInfo, view.phoneNumberCategory)

    // Set when the user is sent to the low balance page, so that credit pay can resume on return
    var needsCreditPayContinue = false
    /**
     * Balance read at the moment the user was sent to top up. It is reset to 0 when credit pay
     * proceeds directly.
     */
    var creditBalanceSnapshot = 0f

    fun getFilledIsoCountryCodeText(tobeFilledIsoCountryCode: String): String {
        return model.getFilledIsoCountryCodeText(tobeFilledIsoCountryCode)
    }

    /**
     * True when the balance has not risen above the snapshot. For example, a snapshot of 3.0 and a
     * current balance of 3.0 gives true, meaning no top-up happened.
     */
    fun isCreditNotIncreased(): Boolean {
        val credit = ToolsForCallRate.GetCreditForFloat(AccountManager2.getInstance().fontScale)
        return credit <= creditBalanceSnapshot
    }

    /**
     * Compares the current balance with the selected credit product's price. A balance of 2.5
     * against a price of 5 gives true.
     */
    fun isCreditInsufficient(): Boolean {
        val credit = ToolsForCallRate.GetCreditForFloat(AccountManager2.getInstance().fontScale)
        return credit < model.getCreditProductPrice()
    }

    fun showCashPayGuideIfNeeded() {
        if (model.needGuideUserToCashPaymentWhenGooglePayUnSuccess()) {
            view.showSuggestionDialogAfterGooglePayFailed()
        }
    }

    fun sendGooglePlayPaySuccessEvent() {
        model.sendGAForGooglePlayPaySuccessfully()
    }

    fun setSelectedPriceItem(priceItemDataForUI: PriceInfoOfPhoneNumberForUI.PriceItemData) {
        model.setSelectedPriceInfoData(priceItemDataForUI)
    }

    fun showAutoRenewDialog() {
        view.showDoNotWantAutoRenewDialog()
    }

    /**
     * The not-working and not-enough dialogs each get their own price info from separate model
     * methods.
     */
    fun showGooglePaymentNotWorkDialog() {
        val priceInfo = model.getMonthlyShowOncePayPriceInfoForShowingGooglePaymentDoesNotWorkDialog()
        view.showGooglePaymentDoseNotWorkDialog(priceInfo)
    }

    fun showNotEnoughDialog() {
        val priceInfo = model.getMonthlyShowOncePayPriceInfoForShowingNotEnoughDialog()
        view.showNotEnoughDialog(priceInfo)
    }

    /**
     * The progress indicator is shown and the content hidden before any server call, and both are
     * reversed only after every view section is set up.
     */
    fun start() {
        launch {
            model.sendGAForStartActivity()
            view.showWaitProgress()
            view.hiddenContentView()
            view.initPhoneNumberView()
            view.initTipsView()

            // Server price info is loaded before the in-app product list is requested from the
            // model.
            model.loadPhoneNumberPriceInfoFromServer()

            val dtgpProductList = model.getDTGPInAppProductList()

            // Google Play is initialised only when the model returns a product list. The cast
            // requires the view to be a PhoneNumberPayBaseActivity. A null list and a null init
            // result both count as no Google Play support.
            val googlePlayInitResult = dtgpProductList?.let {
                (view as PhoneNumberPayBaseActivity).initCashPayAndGooglePlayPay(it)
            }
            model.googlePlayInitResult = googlePlayInitResult

            val isGooglePlayInitSuccess = googlePlayInitResult != null
            val isCashPayTypeEmpty = view.isCashPayTypeEmpty
            val isSupportCashPay = isCashPayTypeEmpty.not()

            TZLog.i(LOG_TAG, "${if (isGooglePlayInitSuccess) "" else "Not "}Support google play subscription")
            // Both support flags are stored on the model before the UI price list is built.
            model.isDeviceSupportCashPay = isSupportCashPay
            TZLog.i(LOG_TAG, (if (isCashPayTypeEmpty) "Not " else "") + "Device Support Cash Pay")
            model.isDeviceSupportGooglePlay = isGooglePlayInitSuccess

            val priceInfoList = model.loadPhoneNumberPriceInfoListForUI()

            TZLog.i(LOG_TAG, priceInfoList.toString())

            // A non-null, non-empty list shows the price items and pay button. Otherwise both are
            // hidden, and the no-payment tip appears only for an empty list, not for a null one.
            if (priceInfoList != null && !priceInfoList.isEmpty()) {
                view.initPriceItemsView(priceInfoList)

                if (AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
                    // Builds a comma-separated list of the present product IDs. A comma is added
                    // only when an ID already precedes it: with first "A", no second and third
                    // "C", the result is "A,C".
                    var productIds = ""

                    if (priceInfoList.firstItemData != null) {
                        productIds = productIds + priceInfoList.firstItemData?.productID
                    }
                    if (priceInfoList.secondItemData != null) {
                        if (productIds.isNotEmpty()) {
                            productIds = "$productIds,"
                        }
                        productIds = productIds + priceInfoList.secondItemData?.productID
                    }
                    if (priceInfoList.thirdItemData != null) {
                        if (productIds.isNotEmpty()) {
                            productIds = "$productIds,"
                        }
                        productIds = productIds + priceInfoList.thirdItemData?.productID
                    }

                    AFEventForAdBuy.getInstance().sendBuyViewEvent(EventProductType.PHONE_NUMBER, productIds)
                    FBEventForAdBuy.getInstance().sendBuyViewEvent(EventProductType.PHONE_NUMBER, productIds)
                }

                view.initPayButton()
                view.hiddenTipUIForNonePaySupport()
            } else {
                view.hiddenPriceItemsView()
                view.hiddenPayButton()

                if (priceInfoList != null && priceInfoList.isEmpty()) {
                    view.showTipUIForNonePaySupport()
                }
            }
            // Passes 500 as the credit amount shown alongside the model's JSON action.
            if (model.isBuyFirstUSNumberByNotUSUser()) {
                view.initPurchase500CreditForFreeNumberLayout(model.getPurchase500CreditForFreeNumberJsonAction(), 500)
            } else {
                view.hiddenPurchase500CreditForFreeNumberLayout()
            }
            view.showContentView()
            view.dismissWaitProgress()

            // When there is no Google subscription data and neither cash nor credit payment is
            // available, the screen is destroyed and a failure toast shown.
            if (model.googleSubscribtionDataOfServerIsEmpty() && model.appNotSupportCashPay() && model.isAppNotSupportCreditPay()) {
                view.destroy()
                view.toast(getStringSafely(R.string.fail_to_obtain_subscription_product))
            }
        }
    }

    /**
     * Uses the currently selected product. startTempOnceCashPay below passes the model's temporary
     * once-pay product instead.
     */
    fun startCashPay() {
        view.startCashPay(
                model.getDtVirtualProduct(),
                model.getSelectedPhoneNumberPurchaseInfo(),
                model.getSelectedPhoneNumberPrivatePhoneInfoCanApply()
        )
    }

    fun startCreditPay() {
        // On low balance the flag and snapshot are set right after requesting the low balance
        // page, so a later continueCreditPay can detect a top-up.
        if (isCreditInsufficient()) {
            view.gotoLowBalancePage(model.getCreditProductPrice().toInt())
            needsCreditPayContinue = true
            creditBalanceSnapshot = ToolsForCallRate.GetCreditForFloat(AccountManager2.getInstance().fontScale)
        } else {
            // Clearing the flag stops a later return to this screen from starting a second
            // purchase.
            needsCreditPayContinue = false
            creditBalanceSnapshot = 0f
            launch {
                view.showWaitProgress()
                val response = model.buyPhoneNumberByCredit()
                // Any of a null response, a result of 0 or a non-zero errCode counts as failure.
                // The errCode goes to analytics as text, empty when the response is null.
                if (response == null || response.result == 0 || response.errCode != 0) {
                    view.dismissWaitProgress()
                    model.sendGAForCreditPayFail("${response?.errCode ?: ""}")
                    view.toast(getStringSafely(R.string.order_private_phone_failed))
                } else {
                    TZLog.i(LOG_TAG, "onOrderPrivateNumberResponse errorCode = " + response.errCode + " result = " + response.result)
                    // On success the manager is updated first, then an OrderPrivatePhoneForUsEvent
                    // carrying the response is posted on the default EventBus.
                    PrivatePhoneNumberManager.getInstance().onOrderPrivateNumberResponse(response)

                    val event = OrderPrivatePhoneForUsEvent()
                    event.responseOrder = response
                    EventBus.getDefault().post(event)

                    val idList = ToolsForCallerIdSetting.getCallerIdList()
                    // When no caller IDs exist, saves false for the all-anonymous setting.
                    if (idList.size == 0) {
                        AccountManager2.getInstance().saveIsAllAnonymous(false)
                    }
                    view.dismissWaitProgress()
                    model.sendGAForCreditPaySuccessfully()
                    view.creditPaySuccess(model.getSelectedPhoneNumberPrivatePhoneInfoCanApply())
                }
            }
        }
    }

    /**
     * Proceeds only if the flag is set, a credit product is still selected, and the balance is
     * either sufficient or has risen since the snapshot. With price 5, snapshot 2 and balance now
     * 3, it proceeds. startCreditPay then sends the user to top up again and takes 3 as the new
     * snapshot.
     */
    fun continueCreditPay() {
        if (!needsCreditPayContinue) {
            return
        }
        if (!model.isSelectCreditProduct()) {
            TZLog.i(LOG_TAG, "startCreditPayContinue not credit pay")
            return
        }
        if (isCreditInsufficient() && isCreditNotIncreased()) {
            TZLog.i(LOG_TAG, "startCreditPayContinue balance low")
            return
        }
        TZLog.i(LOG_TAG, "startCreditPayContinue continue")
        startCreditPay()
    }

    /**
     * The number must be locked on the server first. A null or false result shows the unavailable
     * dialog. Otherwise subscription products go to Google Play, credit products to credit pay,
     * and all others to cash.
     */
    fun startPay() {
        launch {
            view.showWaitProgress()
            val locked = model.lockCurrentPhoneNumberInServer()
            view.dismissWaitProgress()
            if (locked != null && locked) {
                if (model.isSelectSubscribeProduct()) {
                    model.sendGAOfGettingAccessToThisNumber("GooglePlay")
                    startGooglePlayPay()
                } else if (model.isSelectCreditProduct()) {
                    model.sendGAOfGettingAccessToThisNumber("Credit")
                    startCreditPay()
                } else {
                    model.sendGAOfGettingAccessToThisNumber("Cash")
                    startCashPay()
                }
            } else {
                view.showUnavailablePhoneNumberDialog()
            }
        }
    }

    fun startTempOnceCashPay() {
        view.startCashPay(
                model.getTempOnceCashPayDtVirtualProduct(),
                model.getTempOnceCashPayPhoneNumberPurchaseInfo(),
                model.getTempOnceCashPayPhoneNumberPrivatePhoneInfoCanApply()
        )
    }

    /**
     * Releases the server lock taken in startPay.
     */
    fun unlockPhoneNumber() {
        model.unlockCurrentPhoneNumberInServer()
    }

    /**
     * Loads the full price list. The view changes only when the list is non-empty, and nothing is
     * hidden otherwise.
     */
    fun showAllPriceItemView() {
        launch {
            val priceInfoList = model.loadAllPhoneNumberPriceInfoListForUI()

            println("loadAllPhoneNumberPriceInfoListForUI: $priceInfoList")

            if (priceInfoList != null && !priceInfoList.isEmpty()) {
                view.initPriceItemsView(priceInfoList);
                view.initPayButton();
                view.hiddenTipUIForNonePaySupport();
            }
        }
    }

    /**
     * Reached only from startPay after a successful lock. It sends the selected Google Play
     * product with its purchase and private-phone info.
     */
    private fun startGooglePlayPay() {
        val purchaseInfo = model.getSelectedPhoneNumberPurchaseInfo()
        val privatePhoneInfoCanApply = model.getSelectedPhoneNumberPrivatePhoneInfoCanApply()
        val dtgpInAppProduct = model.getSelectedDTGPInAppProduct()
        view.startGooglePlayPay(dtgpInAppProduct, purchaseInfo, privatePhoneInfoCanApply)
    }

    /**
     * Delegating here is what gives every launch in this class the injected scope's dispatcher and
     * Job.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
}
