/*
 * Shared base for campaign package purchase screens. It loads products from app config or from
 * built-in plans, asks Google Play about those ids, and hands the result to the subclass's
 * `showUI`. The subclass supplies the free-trial product and how to buy it, which both retention
 * dialogs rely on. The base reacts to a cancelled free-trial payment, routes to the matching
 * success screen after delivery, and runs the skip flow, which either goes to the main page or
 * falls back to a free US number.
 */
package me.core.app.im.phonenumberadbuy.numberpackage.campaign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import apptype.UrlConstants
import app.analytics3.PhoneNumberBuyTracker
import app.plan.NumberPlanConfig
import me.core.app.im.activity.MainElrania
import me.core.app.im.activity.WebViewActivity
import me.core.app.im.config.AppConfigClientHelper
import me.core.app.im.config.model.PMConfig
import me.core.app.im.config.model.getPackageProductType
import me.core.app.im.datatype.PackageProduct
import me.core.app.im.datatype.getPricePeriodFullDesc
import me.core.app.im.datatype.isFreeTrialProduct
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseBaseActivity
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseSuccessActivity
import me.core.app.im.phonenumberadbuy.numberpackage.dialog.CampaignFreeTrialCancelRetainUserDialog
import me.core.app.im.phonenumberadbuy.numberpackage.dialog.CampaignFreeTrialSkipRetainUserDialog
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.PackagePurchaseForNotUSUserSuccessActivity
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil
import me.core.app.im.tpevent.TpClient
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply

abstract class PackagePurchaseForCampaignBaseActivity : PackagePurchaseBaseActivity() {
    lateinit var pmConfig: PMConfig
    /**
     * When true, `getProducts` uses the built-in `NumberPlanConfig` plans instead of remote
     * config, so it must be set before `getProducts` runs.
     */
    var getDefautProduct = false
    override fun onGetPackageProductsSuccess() {
    }

    abstract fun getFreeTrialProduct(): PackageProduct?

    abstract fun hasFreeTrialProduct(): Boolean
    abstract fun purchaseFreeTrialProduct()

    abstract fun showUI(productList: List<PackageProduct>)

    override fun initUI() {
    }

    override fun getDisplayType(): String {
        return ""
    }

    override fun getProducts() {
        // Both lists are cleared first so that a repeated call does not append duplicates.
        packageProductList.clear()
        packageProductFromServer.clear()
        // `pmConfig` is assigned here, so the lateinit field must not be read before the first
        // `getProducts` call.
        pmConfig = if(getDefautProduct){
            PMConfig(NumberPlanConfig.getPlanNotes(), 1, NumberPlanConfig.getPlans())
        }else{
            AppConfigClientHelper.getPMConfig()
        }
        PhoneNumberBuyTracker.INSTANCE.trackShowSelectPhoneNumberPage(pmConfig.displayType)

        pmConfig.product.forEach {
            // `freeTrialDays` acts only as a 0/1 flag, while the real length travels in
            // `freeTrialPeriod`. Example: a period of 7 gives flag 1 and period 7; a period of 0
            // gives 0 and 0.
            val freeTrialDays = if (it.freeTrialPeriod > 0) {
                1
            } else {
                0
            }
            // Only the id, price, type and trial fields come from config; the rest start as zero,
            // empty or null.
            val tmp = PackageProduct(
                it.productId, 0, it.price,
                "", freeTrialDays, it.getPackageProductType(), it.freeTrialPeriod, 0.0, 0, "", null, ""
            )
            packageProductFromServer.add(tmp)
        }

        showWaitingDialog(30000, R.string.wait, null)
        // The waiting dialog is shown before the Play query, which receives the configured ids in
        // config order.
        checkGpProductByIds(pmConfig.product.map { it.productId })
    }


    /**
     * Product results go straight to the subclass, which builds the screen from them.
     */
    override fun handlePackageProducts(packageList: List<PackageProduct>) {
        showUI(packageList)
    }

    /**
     * Closes the page first, then reports the back click with argument 1.
     */
    override fun onBackNavigation() {
        finish()
        FBEventForAdBuy.getInstance()
            .sendClickBackInPayPageEvent(1)
    }

    /**
     * Opens `WebViewActivity` with a title resource under "Title" and a link under "URL";
     * `onClickTermsOfService` follows the same pattern.
     */
    fun onClickPrivacyPolicy() {
        val bundle1 = Bundle()
        bundle1.putInt(
            "Title",
            R.string.welcome_first_policy
        )
        bundle1.putString(
            "URL",
            UrlConstants.PRIVACY_POLICY_URL
        )
        val intent1: Intent = Intent(
            this,
            WebViewActivity::class.java
        )
        intent1.putExtras(bundle1)
        this.startActivity(intent1)
    }

    fun onClickTermsOfService() {
        val bundle = Bundle()
        bundle.putInt(
            "Title",
            R.string.welcome_first_service
        )
        bundle.putString(
            "URL",
            UrlConstants.TERMS_OF_SERVICE_URL
        )
        val intent: Intent = Intent(
            this,
            WebViewActivity::class.java
        )
        intent.putExtras(bundle)
        this.startActivity(intent)
    }

    override fun onGooglePlayPayFailed(responseCode: Int, msg: String?, isCancel: Boolean) {
        // The base handling runs first. The retention dialog appears only for a user cancel while
        // a free-trial product exists; other failures add nothing here.
        super.onGooglePlayPayFailed(responseCode, msg, isCancel)
        if(hasFreeTrialProduct() && isCancel){
            showFreeTrialProductCanceledDialog()
        }
    }

    private fun showFreeTrialProductCanceledDialog(){
        PackageNumberTracker.trackFreeTrialProductCancelPayDialogShow()
        val dialog = CampaignFreeTrialCancelRetainUserDialog(this)
        // Falls back to an empty price text when the subclass returns no free-trial product.
        dialog.setPriceDesc(getFreeTrialProduct()?.getPricePeriodFullDesc() ?: "")
        dialog.setOnContinueClickListener{
            purchaseFreeTrialProduct()
            PackageNumberTracker.trackFreeTrialProductCancelPayDialogClick(true)
        }
        dialog.setOnCancelClickListener{
            PackageNumberTracker.trackFreeTrialProductCancelPayDialogClick(false)
        }
        dialog.show()
    }

    override fun onPackageDeliverSuccess() {
        super.onPackageDeliverSuccess()
        // Normal products go to the non-US success page. Otherwise a free-trial product passes
        // fromFt=true, so that success page may offer a review before the main page.
        if(isNormalProductSelected()){
            PackagePurchaseForNotUSUserSuccessActivity.start(
                this, privatePhoneInfo, true
            )
        }else{
            // Copied into a local so the null-safe free-trial check works on a stable value.
            val currentProduct = currentInPurchaseProduct
            if(currentProduct?.isFreeTrialProduct() == true){
                PackagePurchaseSuccessActivity.start(this, privatePhoneInfo, true, true)
            }else{
                PackagePurchaseSuccessActivity.start(this, privatePhoneInfo, true)
            }

        }
        // After routing, the balance is refreshed, the free chance is marked used, and this page
        // closes.
        TpClient.getInstance().getMyBalance()
        AdBuyPhoneNumberSPUtil.setFreeChanceForUSUsed()
        finish()
    }

    fun processSkip(){
        if (hasFreeTrialProduct()) {
            skipWhenHasFreeTrialProduct()
        } else {
            skipWhenNotHasFreeTrialProduct()
        }
        // The skip is tracked after either branch, including when it went straight to the main
        // page.
        PhoneNumberBuyTracker.INSTANCE.trackClickSkip()
    }

    private fun skipWhenHasFreeTrialProduct() {
        // A user who already holds a new free US number skips the dialog: ad-buy is marked
        // finished and the main page opens.
        if (AdBuyPhoneNumberManager.getInstance().hasUSNewFreeNumber()) {
            AdBuyPhoneNumberSPUtil.setAdBuyFinished(true)
            MainElrania.launch(this)
            return
        }
        PackageNumberTracker.trackFreeTrialSkipDialogShow()
        val dialog = CampaignFreeTrialSkipRetainUserDialog(this)
        val product = getFreeTrialProduct()
        dialog.setPriceDesc(product?.getPricePeriodFullDesc() ?: "")
        // Confirm buys the free trial, while skip falls back to getting a free US number.
        dialog.setOnConfirmClickListener{
            purchaseFreeTrialProduct()
            PackageNumberTracker.trackFreeTrialSkipDialogClick(true)
        }
        dialog.setOnSkipClickListener{
            getFreeUsNumber()
            PackageNumberTracker.trackFreeTrialSkipDialogClick(false)
        }
        dialog.show()
    }

    private fun skipWhenNotHasFreeTrialProduct(){
        if (AdBuyPhoneNumberManager.getInstance().hasUSNewFreeNumber()) {
            AdBuyPhoneNumberSPUtil.setAdBuyFinished(true)
            MainElrania.launch(this)
            return
        }
        // With no free trial to offer, skipping requests the free US number directly, with no
        // dialog.
        FBEventForAdBuy.getInstance().sendClickSkipAlertEvent("2")
        getFreeUsNumber()
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, phoneInfo: PrivatePhoneInfoCanApply, c: Class<*>) {
            val intent = Intent(activity, c)
            intent.putExtra(
                "INTENT_KEY_PHONE_NUMBER_INFO",
                phoneInfo
            )
            activity.startActivity(intent)
        }
    }
}
