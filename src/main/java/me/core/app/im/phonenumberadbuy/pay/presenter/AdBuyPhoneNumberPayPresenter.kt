package me.core.app.im.phonenumberadbuy.pay.presenter

import app.phonenumber.util.getStringSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.core.app.im.phonenumber.PhoneNumberPayBaseActivity
import me.core.app.im.phonenumber.buy.model.PayPhoneNumberModel
import me.core.app.im.phonenumber.buy.model.PriceInfoOfPhoneNumberForUI.PriceItemData
import me.core.app.im.phonenumberadbuy.pay.view.AdBuyPhoneNumberPayView
import me.elrania.app.im.core.R

/**
 * Drives the ad-buy payment screen: loads the number's Google Play prices, keeps the one the user
 * picks, and locks the number on the server before the purchase starts.
 */
class AdBuyPhoneNumberPayPresenter(
    private val activity: PhoneNumberPayBaseActivity,
    private val view: AdBuyPhoneNumberPayView
) : CoroutineScope by activity {
    private val model = PayPhoneNumberModel(view.phoneNumberInfo, view.phoneNumberCategory)

    fun start() {
        launch {
            view.showWaitProgress()
            view.hiddenContentView()
            view.initPhoneNumberView()
            view.initTipsView()
            view.initSkipButton()
            model.loadPhoneNumberPriceInfoFromServer()
            model.googlePlayInitResult = model.getDTGPInAppProductList()?.let { activity.initCashPayAndGooglePlayPay(it) }
            model.isDeviceSupportGooglePlay = model.googlePlayInitResult != null
            val priceInfo = model.loadPhoneNumberPriceInfoListForUI()
            view.dismissWaitProgress()
            if (priceInfo == null || priceInfo.isEmpty()) {
                view.toast(getStringSafely(R.string.fail_to_obtain_subscription_product))
                view.destroy()
                return@launch
            }
            view.initPriceItemsView(priceInfo)
            view.showContentView()
        }
    }

    fun setSelectedPrice(price: PriceItemData) {
        model.setSelectedPriceInfoData(price)
    }

    fun startGooglePlayPay() {
        launch {
            view.showWaitProgress()
            val locked = model.lockCurrentPhoneNumberInServer()
            view.dismissWaitProgress()
            if (locked == true) {
                view.startGooglePlayPay(model.getSelectedDTGPInAppProduct(), model.getSelectedPhoneNumberPurchaseInfo(), model.getSelectedPhoneNumberPrivatePhoneInfoCanApply())
            } else {
                view.showUnavailablePhoneNumberDialog()
            }
        }
    }

    /** Records how the number was bought, then refreshes the number list and opens its guide. */
    fun recordAndRefreshPhoneNumberList() {
        model.addCurrentPhoneNumberBuyMethodIntoPrivatePhoneNumberBuyMethodData()
        val apply = model.getSelectedPhoneNumberPrivatePhoneInfoCanApply()
        activity.gotoPrivatePhoneMgrGetView(null, apply, apply.phoneNumber)
    }

    fun unlockCurrentPhoneNumberInServer() {
        model.unlockCurrentPhoneNumberInServer()
    }
}
