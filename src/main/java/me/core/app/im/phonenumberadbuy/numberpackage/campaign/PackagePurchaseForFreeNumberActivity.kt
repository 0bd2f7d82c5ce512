/*
 * Shows a limited-time monthly offer tied to a new free number and starts its purchase.
 * getProducts reads the offer plan from the common config, wraps it as the only server product and
 * asks the store to check its id. The base activity then calls showUI with the checked products,
 * and setupUI fills the price, the countdown and the note list. The page content stays hidden
 * until setupUI finds a promo price, and a failure at any step shows the products-failed message
 * instead.
 */
package me.core.app.im.phonenumberadbuy.numberpackage.campaign

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import app.analytics3.PhoneNumberBuyTracker
import app.binding.PackagePurchaseFreeNumberBinding
import app.binding.WhiteNoteItemBinding
import app.phonenumber.util.getStringSafely

import com.lzy.imagepicker.util.Utils

import me.core.app.im.config.AppConfigClientHelper
import me.core.app.im.config.model.PMProduct
import me.core.app.im.config.model.getPackageProductType
import me.core.app.im.datatype.PackageProduct
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager
import me.core.app.im.phonenumberadbuy.util.hasPromoPrice
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog

class PackagePurchaseForFreeNumberActivity : PackagePurchaseForCampaignBaseActivity() {

    private lateinit var binding: PackagePurchaseFreeNumberBinding
    private lateinit var monthlyProduct: PackageProduct
    /**
     * Stays null when the config has no limited offer, which getProducts treats as a failure.
     */
    private var monthlyLimitedOfferPlan: PMProduct? = null
    private val descList = listOf<String>(
        "Large volumes of calls and texts to US & CA",
        "Lock-in your number",
        "Voicemail & call recording",
        "Ad-free experience",
    )

    override fun initUI() {
        binding = PackagePurchaseFreeNumberBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.layoutContent.visibility = View.GONE

        binding.ivBack.setOnClickListener {
            dispatchBackPressed()
        }

        binding.tvService.setOnClickListener {
            onClickTermsOfService()
        }

        binding.tvPolicy.setOnClickListener {
            onClickPrivacyPolicy()
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_package_purchase_for_free_number
    }

    override fun getSubscribeDisplayType(): String {
        return TAG
    }

    override fun getProducts() {
        monthlyLimitedOfferPlan = AppConfigClientHelper.commonConfig?.monthlyLimitedOfferPlan

        if (monthlyLimitedOfferPlan == null) {
            showGetProductsFailed()
            return
        }

        // A missing new free number item also ends the flow, since the offer is bound to that
        // number.
        val newFreeNumberItem = PrivatePhoneDataManager.getInstance().newFreeNumberItem
        TZLog.i(TAG, "isUsFreeNumber usFreeNumber = $newFreeNumberItem")
        if (newFreeNumberItem == null) {
            showGetProductsFailed()
            return
        }

        buildPrivatePhoneInfo(newFreeNumberItem)

        // Non-null here because the null case returned above.
        val plan = monthlyLimitedOfferPlan!!

        // Both lists are cleared so a repeated load never keeps stale products next to the single
        // monthly one.
        packageProductList.clear()
        packageProductFromServer.clear()

        monthlyProduct = PackageProduct(
            plan.productId,
            0,
            plan.price,
            "",
            if (plan.freeTrialPeriod > 0) 1 else 0,
            plan.getPackageProductType(),
            plan.freeTrialPeriod,
            0.0, 0, "", null, ""
        )

        packageProductFromServer.add(monthlyProduct)

        // The dialog waits up to 30000 ms for the store check started on the next line.
        showWaitingDialog(
            30000,
            R.string.wait,
            null
        )
        checkGpProductByIds(listOf(plan.productId))
    }

    /**
     * This offer has no free-trial path, so the trial hooks report none and do nothing.
     */
    override fun hasFreeTrialProduct(): Boolean {
        return false
    }

    override fun getFreeTrialProduct(): PackageProduct? {
        return null
    }

    override fun purchaseFreeTrialProduct() {
    }

    override fun showUI(packageList: List<PackageProduct>) {
        // Only one product id was queried, so any other count means the store check failed.
        if (packageList.size == 1) {
            monthlyProduct = packageList[0]
            TZLog.i(TAG, "handlePackageProducts monthlyProduct=$monthlyProduct")
            setupUI()
            PhoneNumberBuyTracker.INSTANCE.trackShowOfferPlan()
        } else {
            TZLog.e(TAG, "handlePackageProducts getProductsFailed")
            showGetProductsFailedDialog()
        }
    }

    private fun setupUI() {
        // The promo price is required because the big price shown below is the intro price, with
        // the regular price struck through.
        if (!monthlyProduct.skuDetail.hasPromoPrice()) {
            TZLog.e(TAG, "current month product has no promo price")
            showGetProductsFailedDialog()
            return
        }

        binding.layoutContent.visibility = View.VISIBLE

        // When the countdown runs out, the activity closes.
        binding.viewLimitedTimeCountDown.start {
            finish()
        }

        val priceStr = monthlyProduct.price
        binding.tvOriginPrice.text = priceStr
        binding.tvOriginPrice.paint.flags = binding.tvOriginPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        // A price of "9.99" fills the tip with "$9.99".
        binding.tvPriceTip.text = String.format(
            getStringSafely(R.string.free_number_limited_product_tip),
            "$$priceStr"
        )


        binding.tvPrice.text = monthlyProduct.introPrice

        binding.llNote.removeAllViews()
        // Fallback left margin of 55 dp, used when the first note is too wide to center.
        var noteMargin = Utils.dp2px(this, 55f)
        descList.forEachIndexed { index, s ->
            val noteViewBinding = WhiteNoteItemBinding.inflate(layoutInflater, binding.llNote, false)
            val view = noteViewBinding.root
            noteViewBinding.primaryText.text = s
            // Center the notes horizontally based on the width of the first line, if it fits on screen
            if (index == 0) {
                // On a 1080 px screen, with a 600 px first line and 18 dp equal to 54 px, the
                // margin is (1080 - 654) / 2 = 213 px.
                val expectLeftMargin = (Utils.getScreenPix(this).widthPixels - (noteViewBinding.primaryText.paint.measureText(s) + Utils.dp2px(this, 18f))) / 2
                if (expectLeftMargin > 0f) {
                    noteMargin = expectLeftMargin.toInt()
                }
            }
            binding.llNote.addView(view)
        }

        // If the list is not inside a ConstraintLayout, the cast gives null and the margin is left
        // as it is.
        val lp = binding.llNote.layoutParams as? ConstraintLayout.LayoutParams
        lp?.leftMargin = noteMargin

        binding.btnGoPremium.setOnClickListener {
            // The base purchase flow reads currentInPurchaseProduct, so it must be set before
            // calling purchase.
            currentInPurchaseProduct = monthlyProduct
            purchase()
        }
    }

    companion object {
        const val TAG = "PackagePurchaseForFreeNumberActivity"

        @JvmStatic
        fun startActivityForResult(activity: Activity?, requestCode: Int) {
            // A null activity starts nothing.
            activity?.let {
                it.startActivityForResult(
                    Intent(it, PackagePurchaseForFreeNumberActivity::class.java),
                    requestCode
                )
            }
        }
    }
}
