/*
 * Shows a dialog that cannot be cancelled by back or outside taps and offers higher subscription
 * products to move to from the current lower one. onCreate needs a DTActivity context, starts the
 * billing helper with the ids of the higher products, and releases the helper when the dialog is
 * dismissed. When product details arrive, prices are written into the shared product objects and
 * the rows are rebuilt. Tapping a row records it in upgradeProduct and starts the upgrade
 * purchase, and each delivery or failure callback dismisses the dialog and tells the listener.
 */
package me.core.app.im.googleplay.upgrade

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isVisible
import app.binding.ItemSubUpgradeBinding
import app.binding.SubUpgradeDialogBinding
import app.phonenumber.util.getStringSafely
import com.android.billingclient.api.ProductDetails
import com.lzy.imagepicker.util.Utils
import me.core.app.im.activity.DTActivity
import me.core.app.im.dialog.SuperDialog
import me.core.app.im.googleplay.getBCSubscriptionPricingPhaseWithoutPreferential
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy
import me.core.app.im.phonenumberadbuy.util.getSubscriptionPricePeriod
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog

class SubUpgradeDialog(val mContext: Context) : SuperDialog(mContext, R.style.TranslucentFloatDialog) {
    companion object {
        const val TAG = "SubUpgradeDialog"

        /**
         * Fills the lateinit fields that onCreate, the billing callbacks and the row clicks read,
         * so the dialog should be built here before it is shown.
         */
        fun newInstance(context: Context, phoneNumber: String, productGroup: SubUpgradeProductForUI, listener: OnSubUpgradeListener): SubUpgradeDialog {
            val dialog = SubUpgradeDialog(context)
            dialog.phoneNumber = phoneNumber
            dialog.productGroup = productGroup
            dialog.subUpgradeListener = listener
            return dialog
        }
    }

    private lateinit var binding: SubUpgradeDialogBinding
    private lateinit var phoneNumber: String
    private lateinit var productGroup: SubUpgradeProductForUI
    /**
     * Assigned only when a row is tapped, and the success callback reads it, so delivery relies on
     * a tap having come first.
     */
    private lateinit var upgradeProduct: SubUpgradeProductForUI.SubProduct
    private lateinit var subUpgradeListener: OnSubUpgradeListener
    private val subUpgrade = SubUpgrade()
    /**
     * Stays null until onCreate casts the context, and the later uses with !! rely on onCreate
     * having returned early when that cast failed.
     */
    private var activity: DTActivity? = null

    private fun initBillingManager() {
        val skuList = productGroup.highProductList.map {
            it.productId
        }
        subUpgrade.initBillingManager(activity!!, skuList, object : SubUpgrade.OnUpgradePurchaseCallback {
            override fun onDeliverSuccess() {
                TZLog.i(TAG, "SubUpgrade, onDeliverSuccess")
                dismiss()
                subUpgradeListener.onUpgradeDeliverSuccess()
                TZEventForAdBuy.upgradeProductSuccess(upgradeProduct.productId)
            }

            override fun onDeliverFailed() {
                TZLog.e(TAG, "SubUpgrade, onDeliverFailed")
                dismiss()
                subUpgradeListener.onUpgradeFail()
            }

            override fun onPurchaseSkuNotFound() {
                TZLog.e(TAG, "SubUpgrade, onPurchaseSkuNotFound")
                dismiss()
                subUpgradeListener.onUpgradeFail()
            }

            // For each higher product with details, micros become units, so 4990000 gives 4.99.
            // Letters are stripped from the formatted price, so "US$4.99" becomes "$4.99", and
            // that text is combined with the billing period. Products without an entry keep their
            // old price fields.
            override fun onGetProductDetails(skuDetailsMap: MutableMap<String, ProductDetails>?) {
                // Rows are only built after this point, so a null map leaves the container with no
                // product rows.
                skuDetailsMap ?: return
                productGroup.highProductList.forEach {
                    val productDetails = skuDetailsMap[it.productId] ?: return@forEach
                    // Skips just this product when its details have no base pricing phase.
                    val pricingPhase = productDetails.getBCSubscriptionPricingPhaseWithoutPreferential() ?: return@forEach
                    val price = pricingPhase.priceAmountMicros * 1.0F / 1000000
                    val originPrice = pricingPhase.formattedPrice
                    val currency = originPrice.replace("[A-Za-z]".toRegex(), "")
                    val priceDesc = getSubscriptionPricePeriod(currency, pricingPhase.billingPeriod)
                    it.price = price.toString()
                    it.priceDesc = priceDesc
                    TZLog.i(TAG, "SubUpgrade, queryOriginSkuDetails productItem=$it")
                }
                updateView()
            }
        })
    }

    private fun updateView() {
        binding.apply {
            // Clearing first keeps rows from being duplicated if details are delivered more than
            // once.
            llProductContainer.removeAllViews()
            productGroup.highProductList.forEachIndexed { index, product ->
                val itemBinding =
                    ItemSubUpgradeBinding.inflate(LayoutInflater.from(mContext), llProductContainer, false)
                itemBinding.root.apply {
                    itemBinding.apply {
                        tvPrice.text = product.priceDesc
                        // A case-insensitive match on "plan" hides the description, and every
                        // other product shows the number_only text.
                        if (product.productId.equals("plan", true)) {
                            tvDesc.isVisible = false
                        } else {
                            tvDesc.text = getStringSafely(R.string.number_only)
                            tvDesc.isVisible = true
                        }
                        // Inflating with the container as parent gives the row
                        // LinearLayout.LayoutParams, which this cast relies on. Only the rows
                        // after the first get the 16dp top gap.
                        if (index > 0) {
                            val layoutParams = layoutParams as LinearLayout.LayoutParams
                            layoutParams.topMargin = Utils.dp2px(mContext, 16f)
                        }

                        setOnClickListener {
                            TZLog.d(TAG, "SubUpgrade, current product=$product")
                            upgradeProduct = product
                            // Sends the current lower product, the chosen id and the price string
                            // filled in from the product details.
                            subUpgrade.subUpgrade(
                                activity!!,
                                productGroup.lowProduct,
                                upgradeProduct.productId,
                                upgradeProduct.price,
                                phoneNumber
                            )
                            TZEventForAdBuy.clickUpgradeProduct(upgradeProduct.productId)
                        }
                        llProductContainer.addView(root)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SubUpgradeDialogBinding.inflate(LayoutInflater.from(this.context))
        setContentView(binding.root)
        // The close button and the billing outcomes are the only paths that dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        activity = mContext as? DTActivity
        // Without a DTActivity the billing helper cannot start, so the dialog closes at once.
        if (activity == null) {
            dismiss()
            return
        }

        initBillingManager()

        // This is registered after the early return, so release runs only when the billing helper
        // was started.
        setOnDismissListener {
            subUpgrade.release()
        }

        binding.apply {
            flClose.setOnClickListener {
                dismiss()
            }
        }

        TZEventForAdBuy.showUpgradeDialog()
    }

    interface OnSubUpgradeListener {
        fun onUpgradeDeliverSuccess()
        fun onUpgradeFail()
    }
}
