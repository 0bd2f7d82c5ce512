/*
 * Drives a subscription purchase screen for a phone-number package. start() loads products from
 * the server inside the supplied coroutine scope. checkGpProduct() then starts the Google Play
 * billing client for subscriptions and keeps only the server products that Play reports as
 * available. initUI() then shows either an error or the purchase UI. purchase() locks the phone
 * number through the model, records the last paid product, and asks the billing client for a
 * subscription order; the callback built in checkGpProduct handles the results. The model holds
 * the shared state (product list, selection, Play support flag, product details), and detach()
 * unlocks the number and releases the billing client.
 */
package me.core.app.im.phonenumberadbuy.numberpackagefornotus.presenter

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

import org.greenrobot.eventbus.EventBus

import app.billing.BillingMgr

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import me.core.app.im.datatype.DTGetPrivateNumberListCmd
import me.core.app.im.datatype.PackageProduct
import me.core.app.im.event.ObtainNoAdServiceEvent
import me.core.app.im.googleplay.GooglePlayBillingCallBack
import me.core.app.im.googleplay.GooglePlayBillingClient
import me.core.app.im.googleplay.api.CreateSubscriptionOrderParams
import me.core.app.im.phonenumberadbuy.event.PackageNumberForNotUSTracker
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.model.PackagePurchaseForNotUSBuyDataForUI
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.model.PackagePurchaseForNotUSBuyModel
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.model.PackagePurchaseForNotUSHelper
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.view.PackagePurchaseForNotUSUserView
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.SharedPreferenceUtilVariousStatus
import me.syvovik.app.im.datatype.DTVirtualProduct
import me.syvovik.app.im.log.TZLog

class PackagePurchaseForNotUSUserPresenter(
    scope: CoroutineScope,
    private val view: PackagePurchaseForNotUSUserView
) : CoroutineScope by scope {
    private val tag = "NotUSUser.PackagePurchaseForNotUSUserPresenter"
    /**
     * The model must be built before gpBillingManager, because that property's initializer reads
     * it from the model.
     */
    private val model: PackagePurchaseForNotUSBuyModel =
        PackagePurchaseForNotUSBuyModel(view.phoneInfoCanApplyIntentData)

    private val gpBillingManager: GooglePlayBillingClient = model.gpBillingManager

    /**
     * An empty list goes to the network-error path without starting the billing client, so no
     * callback fires and initUI never runs.
     */
    private fun checkGpProduct(productList: List<PackageProduct>) {
        if (productList.isEmpty()) {
            view.dismissWaitDialog()
            view.showNetWorkError()
            return
        }
        gpBillingManager.init(
            view.context,
            BillingClient.ProductType.SUBS,
            productList.map { it.productId },
            object : GooglePlayBillingCallBack() {
                override fun onGetProductDetails(
                    googleProductDetails: Map<String, ProductDetails>?,
                    availableGooglePlaySubList: List<String>?
                ) {
                    TZLog.i(tag, "sub filter checkGpProduct availablePurchaseSkuList=${availableGooglePlaySubList}")
                    // A null availability list means Play is unsupported. A non-null empty list
                    // counts as supported, but the filter below then removes every product.
                    if (availableGooglePlaySubList == null) {
                        model.setIsDeviceSupportGooglePlay(false)
                    } else {
                        model.googleProductDetails.putAll(googleProductDetails ?: mapOf())
                        model.setIsDeviceSupportGooglePlay(true)
                        // Keeps only the server products whose id Play returned; for example,
                        // server [a, b, c] and Play [b, c, d] leave [b, c].
                        val mProductList = model.getProductListFromServer()!!.filter {
                            availableGooglePlaySubList.contains(it.productId)
                        }
                        for (product in mProductList) {
                            TZLog.i(tag, "checkGpProduct result productId = ${product.productId}")
                        }
                        model.setProductListFromServer(mProductList)
                    }

                    // Runs on both branches, so the wait dialog shown by start() is dismissed here
                    // in either case.
                    initUI()
                }

                // Only marks the guide flow as finished; the post-purchase work happens in
                // onDeliverSuccess.
                override fun onPurchaseSuccess() {
                    setAdBuyFinished()
                }

                override fun onPurchaseFailed(responseCode: Int, message: String?, debug: Boolean) {

                }

                // After delivery, this refreshes the private number list and the free-try status,
                // posts the no-ad event, sets the ad-free flag, tracks the sale and opens the
                // success page.
                override fun onDeliverSuccess() {
                    val cmd = DTGetPrivateNumberListCmd()

                    TpClient.getInstance().GetPrivateNumberList(cmd)

                    PackagePurchaseForNotUSHelper.requestFreeTryFromServer()

                    EventBus.getDefault()
                        .post(ObtainNoAdServiceEvent(1))//购买成功后，标记是否已购买无广告服务
                    SharedPreferenceUtilVariousStatus.isAdFree = true//广告免费

                    // Tracks whatever product is selected at delivery time, not necessarily the
                    // one passed to purchase().
                    PackageNumberForNotUSTracker.trackBuySuccess(model.isFromGuide(), model.getSelectedProduct().productId)

                    view.gotoPurchaseSuccessPage()
                }
            })
    }


    /**
     * Play support is checked before UI data, so an unsupported device never requests the UI data;
     * both failure paths leave the UI hidden.
     */
    private fun initUI() {
        view.dismissWaitDialog()
        if (!model.isDeviceSupportGooglePlay()) {
            view.showGooglePlayNotSupportError()
            TZLog.e(tag, "initUI isDeviceSupportGooglePlay false")
            return
        }
        val dataForUI = model.obtainProductBuyDataForUI()
        if (dataForUI == null) {
            view.showNetWorkError()
            TZLog.e(tag, "initUI dataForUI is null")
            return
        }
        TZLog.i(tag, "initUI dataForUI")
        PackageNumberForNotUSTracker.trackShowBuyPhoneNumber(model.isFromGuide())
        view.initUI(dataForUI)
        view.showUI()
    }

    fun detach() {
       model.unlockPhoneNumber()
        gpBillingManager.release()
    }

    /**
     * If the number cannot be locked, no order is created and the user sees the unavailable-number
     * dialog instead.
     */
    fun purchase() {
        launch {
            view.showWaitDialog()
            if (!model.lockPhoneNumber()) {
                view.dismissWaitDialog()
                view.showUnavailablePhoneNumberDialog()
                return@launch
            }
            val productId = model.getSelectedProduct().productId
            val phoneInfoCanApplyData = model.getPhoneInfoCanApplyData()
            //set last pay product
            var zpProduct = DTVirtualProduct()
            zpProduct.productId = productId
            zpProduct.isoCountryCode = phoneInfoCanApplyData.isoCountryCode ?: ""
            zpProduct.price = 1f
            BillingMgr.getInstance().setLastPayedProduct(zpProduct)

            PackageNumberForNotUSTracker.trackClickBuyPhoneNumber(model.isFromGuide(), productId)
            val params = CreateSubscriptionOrderParams(
                201,
                productId,
                productId,
                "1",
                phoneInfoCanApplyData
            )

            // The wait dialog stays up here; this class reacts to the order's outcome only through
            // the callback passed to init in checkGpProduct.
            gpBillingManager.createPackageSubsOrder(params)
        }

    }

    /**
     * Outside the guide flow, a purchase leaves the stored flag untouched.
     */
    fun setAdBuyFinished() {
        if (model.isFromGuide()) {
            TZLog.i(tag, "setAdBuyFinished")
            AdBuyPhoneNumberSPUtil.setAdBuyFinished(true)
        }
    }

    /**
     * Stores the item that purchase() and delivery tracking later read back through
     * getSelectedProduct.
     */
    fun setSelectedProduct(selectedProduct: PackagePurchaseForNotUSBuyDataForUI.ProductItemForUI) {
        TZLog.i(tag, "setSelectedProduct productId=${selectedProduct.productId}")
        model.setSelectedProduct(selectedProduct)
    }

    /**
     * Does nothing when the screen was not opened from the guide.
     */
    fun skip() {
        if (model.isFromGuide()) {
            view.showSkippedDialog()
        }
    }

    /**
     * The UI is hidden and the wait dialog shown before the server fetch. A null product list
     * skips checkGpProduct, while an empty list reaches its network-error path.
     */
    fun start() {
        launch {
            view.hideUI()
            view.showWaitDialog()
            val isFromGuide = model.isFromGuide()
            TZLog.i(tag, "start status isFromGuide=$isFromGuide")
            view.initGuideUI(isFromGuide)
            model.obtainProductBuyDataFromServer()

            model.getProductListFromServer()?.let {
                checkGpProduct(it)
            }

        }
    }

}
