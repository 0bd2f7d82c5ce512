/*
 * Shows a campaign purchase screen that offers exactly two subscription products, one card on top
 * and one below, built on the shared flow of PackagePurchaseForCampaignBaseActivity. initUI
 * inflates the view binding and hides the content area. Later, showUI receives the product list,
 * picks a free-trial product if there is one, and then calls setupCommonUI for the notes and rules
 * and setupProductUI once for each card. A card tap or the free-trial path stores
 * currentInPurchaseProduct before calling purchase, so the base class knows what to buy. The
 * binding and both product fields are lateinit, so initUI must run before showUI.
 */
package me.core.app.im.phonenumberadbuy.numberpackage.campaign

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import app.binding.NoteItemBinding
import app.binding.PackagePurchaseDisplayThreeBinding

import app.phonenumber.util.getStringSafely

import app.plan.NumberPlanConfig

import com.lzy.imagepicker.util.Utils

import me.core.app.im.datatype.PackageProduct
import me.core.app.im.datatype.getBilledPeriodUpper
import me.core.app.im.datatype.getPricePeriodFullDesc2
import me.core.app.im.googleplay.burn.SubsBurnHelper
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper
import me.core.app.im.util.hasFreeTrialChance
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog

class PackagePurchaseForDisplayTypeThreeActivity : PackagePurchaseForCampaignBaseActivity() {
    override fun getContentLayout(): Int = R.layout.activity_package_purchase_for_display_type_three
    /**
     * This stays null until showUI finds a product with a free-trial chance. If neither product
     * qualifies, it stays null and hasFreeTrialProduct() returns false.
     */
    private var freeTrialProduct: PackageProduct? = null
    override fun getFreeTrialProduct() = freeTrialProduct

    override fun hasFreeTrialProduct(): Boolean {
        return freeTrialProduct != null
    }

    /**
     * These are set only in showUI, from positions 0 and 1 of the list. Reading either one before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var topProduct: PackageProduct
    private lateinit var bottomProduct: PackageProduct

    override fun getSubscribeDisplayType(): String = "DISPLAY_TYPE_THREE"

    private lateinit var binding: PackagePurchaseDisplayThreeBinding

    override fun initUI() {
        binding = PackagePurchaseDisplayThreeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setCommonRulesText()

        // The content stays hidden until setupCommonUI shows it after the products arrive, so
        // empty cards are never visible.
        binding.layoutContent.setVisibility(View.GONE)
        binding.tvPackagePurchasePhoneNumber.text = PrivatePhoneHelper.formatPhoneNumber(privatePhoneInfo)

        binding.ivClose.setOnClickListener {
            dispatchBackPressed()
        }

        binding.tvSkip.setVisibility(View.VISIBLE)
        binding.tvSkip.setOnClickListener {
            processSkip()
        }
    }

    private fun setupCommonUI() {
        binding.layoutContent.setVisibility(View.VISIBLE)
        binding.layoutPackagePurchaseDisplayTypeThree.root.setVisibility(View.VISIBLE)
        // Clearing the container first stops repeated calls from adding the same notes twice.
        binding.llNote.removeAllViews()

        // This 55dp margin is the fallback when the first note cannot be centered.
        var leftMarginPx = Utils.dp2px(this, 55f)
        for ((index, text) in pmConfig.desc.withIndex()) {

            val noteItem = NoteItemBinding.inflate(layoutInflater, binding.llNote, false)
            val root = noteItem.root
            noteItem.primaryText.text = text

            // The first note's width decides the left margin so that it appears centered
            if (index == 0) {
                val widthPixel = Utils.getScreenPix(this).widthPixels
                // The measured text width gets an extra 18dp. For example, a 1080px screen with
                // 754px of total width gives a margin of (1080 - 754) / 2 = 163px.
                val textWidth = noteItem.primaryText.paint.measureText(text) + Utils.dp2px(this, 18f)
                val marginLeftPixel = (widthPixel - textWidth) / 2

                TZLog.d(
                    TAG,
                    "widthPixel=$widthPixel, textWidth=$textWidth, marginLeftPixel=$marginLeftPixel"
                )
                // A result of zero or less means the text is at least as wide as the screen, so
                // the 55dp fallback stays.
                if (marginLeftPixel > 0) {
                    leftMarginPx = marginLeftPixel.toInt()
                }
            }

            binding.llNote.addView(root)
        }

        // The margin applies to the whole container, so every note row lines up with the first
        // one. Layout params of any other type leave the margin unchanged.
        val layoutParams = binding.llNote.layoutParams
        if (layoutParams is LinearLayout.LayoutParams) {
            layoutParams.leftMargin = (leftMarginPx)
        }

        // When number change is supported, an extra note is inserted at index 0 after the margin
        // was worked out. The change-number rule is also shown, which pushes the
        // manage-subscription rule from number 5 to number 6.
        if (SubsBurnHelper.changeNumberSupport()) {
            val noteItem = NoteItemBinding.inflate(layoutInflater, binding.llNote, false)
            val root = noteItem.root
            noteItem.primaryText.text = NumberPlanConfig.getTitle()
            binding.llNote.addView(root, 0)

            binding.includeRules.tvPackageRuleChangeNumber.setVisibility(View.VISIBLE)

            @SuppressLint("SetTextI18n")
            val text = "6. " + getString(
                R.string.subscribe_plan_note_manage_subscription
            )
            binding.includeRules.tvPackageRuleManageSubscription.text = text
        } else {
            @SuppressLint("SetTextI18n")
            val text = "5. " + getString(
                R.string.subscribe_plan_note_manage_subscription
            )
            binding.includeRules.tvPackageRuleManageSubscription.text = text
        }
    }

    /**
     * Fills in one product card. The price text is set the same way in both branches. Only the
     * title differs: either the free-trial text, or the subscribe-period format filled with the
     * billed period.
     */
    private fun setupProductUI(
        product: PackageProduct,
        title: TextView,
        price: TextView,
        container: View
    ) {
        if (hasFreeTrialChance(product)) {
            title.text =
                getStringSafely(R.string.package_purchase_display_three_continue_to_free_trial)
            price.text = product.getPricePeriodFullDesc2()
        } else {
            val titleContent = String.format(
                getStringSafely(R.string.package_purchase_display_three_subscribe_period),
                product.getBilledPeriodUpper()
            )
            title.text = titleContent
            price.text = product.getPricePeriodFullDesc2()
        }

        // The product is stored before purchase() runs, so the base flow buys the product on the
        // tapped card.
        container.setOnClickListener {
            currentInPurchaseProduct = product
            purchase()
        }
    }

    override fun showUI(packageList: List<PackageProduct>) {
        // Any list size other than two counts as a failed load. The failure dialog is shown and no
        // product views are filled in.
        if (packageList.size != 2) {
            TZLog.e(TAG, "handlePackageProducts getProductsFailed")
            showGetProductsFailedDialog()
            return
        }

        topProduct = packageList[0]
        bottomProduct = packageList[1]

        // The top product is checked first, so it wins when both products have a free-trial
        // chance.
        if (hasFreeTrialChance(topProduct)) {
            freeTrialProduct = topProduct
        } else if (hasFreeTrialChance(bottomProduct)) {
            freeTrialProduct = bottomProduct
        }

        // This only ever sets the inherited flag to true. It is never cleared here.
        if (freeTrialProduct != null) {
            hasFreeTrialProduct = true
        }

        TZLog.i(
            TAG, "handlePackageProducts hasFreeTrialProduct=$hasFreeTrialProduct" +
                    ", topProduct=$topProduct" +
                    ", bottomProduct=$bottomProduct"
        )

        setupCommonUI()

        setupProductUI(
            topProduct,
            binding.layoutPackagePurchaseDisplayTypeThree.tvProductTopTitle,
            binding.layoutPackagePurchaseDisplayTypeThree.tvProductTopPrice,
            binding.layoutPackagePurchaseDisplayTypeThree.displayThreeClProductTop,
        )
        setupProductUI(
            bottomProduct,
            binding.layoutPackagePurchaseDisplayTypeThree.tvProductBottomTitle,
            binding.layoutPackagePurchaseDisplayTypeThree.tvProductBottomPrice,
            binding.layoutPackagePurchaseDisplayTypeThree.displayThreeClProductBottom,
        )
    }

    override fun purchaseFreeTrialProduct() {
        // Buys whichever product showUI chose as the free-trial product.
        currentInPurchaseProduct = freeTrialProduct
        purchase()
    }

    companion object {
        const val TAG = "PackagePurchaseForDisplayTypeThreeActivity"
    }
}
