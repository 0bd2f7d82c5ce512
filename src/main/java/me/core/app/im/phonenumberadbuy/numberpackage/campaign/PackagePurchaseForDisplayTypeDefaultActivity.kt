/*
 * Shows a campaign purchase screen that offers two package products side by side and buys the one
 * the user has selected. initUI builds the binding, hides the product area, shows the formatted
 * phone number and wires the back and skip actions. showUI later receives the product list. It
 * needs exactly two products, puts a free-trial-eligible one on the left, then builds the notes
 * and either the free-trial layout or the plain two-price layout. The selection lives in the
 * cards' isActivated flags, which the submit button reads to pick a side. The product fields are
 * lateinit, so any override that reads them throws if it runs before showUI has assigned them.
 */
package me.core.app.im.phonenumberadbuy.numberpackage.campaign

import android.view.View
import app.binding.NoteItemBinding
import app.binding.PackagePurchaseDefaultBinding
import app.phonenumber.util.getStringSafely
import app.plan.NumberPlanConfig
import me.core.app.im.datatype.PackageProduct
import me.core.app.im.datatype.getMonthCount
import me.core.app.im.datatype.getPricePeriod
import me.core.app.im.datatype.isWeekProduct
import me.core.app.im.googleplay.burn.SubsBurnHelper
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper
import me.core.app.im.phonenumberadbuy.util.isFTProduct
import me.core.app.im.util.hasFreeTrialChance
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog

class PackagePurchaseForDisplayTypeDefaultActivity : PackagePurchaseForCampaignBaseActivity() {
    companion object{
        /**
         * Log tag used by the TZLog calls in showUI.
         */
        const val TAG = "PackagePurchaseForDisplayTypeOneActivity"
    }
    /**
     * Assigned only in showUI, and only when exactly two products arrive; every purchase and
     * free-trial override reads these.
     */
    private lateinit var leftProduct: PackageProduct
    private lateinit var rightProduct: PackageProduct


    /**
     * Created in initUI and read by every UI helper and by onDestroy.
     */
    private lateinit var binding: PackagePurchaseDefaultBinding

    override fun getContentLayout(): Int = R.layout.activity_package_purchase_for_display_type_default

    override fun initUI() {
        binding = PackagePurchaseDefaultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Reads the boolean extra "INTENT_KEY_FROM" into the base-class getDefautProduct, falling
        // back to false when the extra is absent.
        getDefautProduct = intent.getBooleanExtra("INTENT_KEY_FROM", false)

        setCommonRulesText()

        // The product area and reserved-time view stay hidden until showUI has products;
        // setupCommonUI makes them visible again.
        binding.layoutContent.visibility = View.GONE
        binding.viewTimeReserved.visibility = View.GONE

        binding.tvPackagePurchasePhoneNumber.text =
            PrivatePhoneHelper.formatPhoneNumber(privatePhoneInfo)

        binding.includeLayoutBack.root.setOnClickListener {
            dispatchBackPressed()
        }

        binding.tvSkip.visibility = View.VISIBLE
        binding.tvSkip.setOnClickListener {
            processSkip()
        }
    }

    override fun showUI(packageList: List<PackageProduct>) {
        // Any size other than two, including an empty list, skips the assignments and shows the
        // failure dialog, leaving both products unset.
        if(packageList.size == 2) {
            // The product with a free-trial chance goes on the left
            if(hasFreeTrialChance(packageList[0])) {
                leftProduct = packageList[0]
                rightProduct = packageList[1]
            } else if(hasFreeTrialChance(packageList[1])) {
                leftProduct = packageList[1]
                rightProduct = packageList[0]
            } else {
                leftProduct = packageList[0]
                rightProduct = packageList[1]
            }

            // Chooses the layout from the left product's SKU, using isFTProduct rather than the
            // hasFreeTrialChance check used for ordering.
            hasFreeTrialProduct = (leftProduct.skuDetail.isFTProduct())

            TZLog.i(TAG, "handlePackageProducts hasFreeTrialProduct=${hasFreeTrialProduct}, leftProduct=${leftProduct}, rightProduct=${rightProduct}")

            // The shared notes and visibility are set first, so both layout variants start from
            // the same state.
            setupCommonUI()
            if(hasFreeTrialProduct) {
                setupWithFreeTrialUI()
            } else {
                setupWithNormalUI()
            }

        } else {
            TZLog.e(TAG, "handlePackageProducts getProductsFailed")

            showGetProductsFailedDialog()
        }
    }

    private fun purchaseLeftProduct() {
        // Sets the base-class currentInPurchaseProduct before calling purchase(); both submit
        // buttons and purchaseFreeTrialProduct go through these two methods.
        currentInPurchaseProduct = leftProduct
        purchase()
    }

    private fun purchaseRightProduct() {
        currentInPurchaseProduct = rightProduct
        purchase()
    }

    private fun setupCommonUI() {
        binding.layoutContent.visibility = View.VISIBLE
        binding.viewTimeReserved.visibility = View.VISIBLE
        binding.viewSpaceForTimeReserved.visibility = View.VISIBLE
        binding.tvLabelCancelAnytime.visibility = View.VISIBLE


        // Clears earlier note rows so that a repeated showUI call does not duplicate them.
        binding.llNote.removeAllViews()
        // Adds one note row per string in pmConfig.desc, in list order.
        pmConfig.desc.forEach {
            val note = NoteItemBinding.inflate(layoutInflater, binding.llNote, false)
            val root = note.root
            note.primaryText.text = it
            binding.llNote.addView(root)
        }


        // With change-number support, the plan-title note is inserted at index 0, ahead of the
        // desc notes. The change-number rule is also shown, so the manage-subscription rule
        // becomes item 6 instead of 5.
        if(SubsBurnHelper.changeNumberSupport()) {
            val note = NoteItemBinding.inflate(layoutInflater, binding.llNote, false)
            val root = note.root
            note.primaryText.text = NumberPlanConfig.getTitle()
            binding.llNote.addView(root, 0)

            binding.includePackageRules.tvPackageRuleChangeNumber.visibility = View.VISIBLE
            // trimIndent strips the raw string's indentation and its blank first and last lines,
            // leaving text such as "6. " followed by the resource string.
            binding.includePackageRules.tvPackageRuleManageSubscription.text = """
                6. ${getString(R.string.subscribe_plan_note_manage_subscription)}
            """.trimIndent()
        } else {
            binding.includePackageRules.tvPackageRuleManageSubscription.text = """
                5. ${getString(R.string.subscribe_plan_note_manage_subscription)}
            """.trimIndent()

        }
    }

    /**
     * The left card shows the trial title and description instead of a price, so only the right
     * product's price is passed to autoScalingTextSize.
     */
    private fun setupWithFreeTrialUI() {
        binding.layoutProductCampaign.llLeftFt.visibility = View.VISIBLE
        binding.layoutProductCampaign.llLeftNormal.visibility = View.GONE

        autoScalingTextSize(listOf(rightProduct.skuDetail),
            listOf(binding.layoutProductCampaign.tvRightNormalPrice),
            listOf(binding.layoutProductCampaign.tvRightNormalPeriod, binding.layoutProductCampaign.tvRightNormalSep))

        binding.layoutProductCampaign.tvRightNormalPrice.text = rightProduct.price
        binding.layoutProductCampaign.tvRightNormalSep.text = rightProduct.getPricePeriod()
        binding.layoutProductCampaign.tvLeftFtTitle.text = freeTrialTitle
        binding.layoutProductCampaign.tvLeftFtDesc.text = freeTrialDesc

        // The left card starts selected, with the free-trial label on the submit button.
        binding.layoutProductCampaign.llLeftFt.isActivated = true
        binding.layoutProductCampaign.btnSubmit.setText(R.string.start_freetrial_button)

        updateLeftFTUI(true)

        // Each card click sets the activated flags, the button label and the selection highlight
        // for both cards together, so exactly one card reads as chosen.
        binding.layoutProductCampaign.llLeftFt.setOnClickListener {
            binding.layoutProductCampaign.llLeftFt.isActivated = true
            binding.layoutProductCampaign.llRightNormal.isActivated = false
            binding.layoutProductCampaign.btnSubmit.setText(R.string.start_freetrial_button)

            updateLeftFTUI(true)
            updateRightNormalUI(false)

        }

        binding.layoutProductCampaign.llRightNormal.setOnClickListener {
            binding.layoutProductCampaign.llLeftFt.isActivated = false
            binding.layoutProductCampaign.llRightNormal.isActivated = true
            binding.layoutProductCampaign.btnSubmit.setText(R.string.confirm)

            updateLeftFTUI(false)
            updateRightNormalUI(true)
        }

        // Buys the left product while its card is activated; in any other state it buys the right
        // one.
        binding.layoutProductCampaign.btnSubmit.setOnClickListener {
            if(binding.layoutProductCampaign.llLeftFt.isActivated) {
                purchaseLeftProduct()
            } else {
                purchaseRightProduct()
            }
        }
    }

    private fun setupWithNormalUI() {
        binding.layoutProductCampaign.llLeftFt.visibility = View.GONE
        binding.layoutProductCampaign.llLeftNormal.visibility = View.VISIBLE

        // Both cards show prices here, so both SKUs are scaled together with their price, period
        // and separator views.
        autoScalingTextSize(listOf(leftProduct.skuDetail, rightProduct.skuDetail),
            listOf(binding.layoutProductCampaign.tvLeftNormalPrice, binding.layoutProductCampaign.tvRightNormalPrice),
            listOf(binding.layoutProductCampaign.tvLeftNormalPeriod,
                binding.layoutProductCampaign.tvRightNormalPeriod,
                binding.layoutProductCampaign.tvLeftNormalSep,
                binding.layoutProductCampaign.tvRightNormalSep))

        binding.layoutProductCampaign.tvRightNormalPrice.text = rightProduct.price
        binding.layoutProductCampaign.tvRightNormalSep.text = rightProduct.getPricePeriod()
        binding.layoutProductCampaign.tvLeftNormalPrice.text = leftProduct.price
        binding.layoutProductCampaign.tvLeftNormalSep.text = leftProduct.getPricePeriod()

        // The left card starts selected; the button keeps the confirm label for both cards in this
        // layout.
        binding.layoutProductCampaign.llLeftNormal.isActivated = true
        binding.layoutProductCampaign.btnSubmit.setText(R.string.confirm)

        updateLeftNormalUI(true)

        binding.layoutProductCampaign.llLeftNormal.setOnClickListener {
            binding.layoutProductCampaign.llLeftNormal.isActivated = true
            binding.layoutProductCampaign.llRightNormal.isActivated = false

            updateLeftNormalUI(true)
            updateRightNormalUI(false)

        }

        binding.layoutProductCampaign.llRightNormal.setOnClickListener {
            binding.layoutProductCampaign.llLeftNormal.isActivated = false
            binding.layoutProductCampaign.llRightNormal.isActivated = true

            updateLeftNormalUI(false)
            updateRightNormalUI(true)
        }

        // Same selection rule as the free-trial layout, but keyed on the left normal card.
        binding.layoutProductCampaign.btnSubmit.setOnClickListener {
            if(binding.layoutProductCampaign.llLeftNormal.isActivated) {
                purchaseLeftProduct()
            } else {
                purchaseRightProduct()
            }
        }
    }

    /**
     * Shares tvLeftTriangleDown with updateLeftNormalUI; the triangle marks the chosen card, and
     * isSelected lets the text styles follow the selection.
     */
    private fun updateLeftFTUI(selected: Boolean) {
        if(selected) {
            binding.layoutProductCampaign.tvLeftTriangleDown.visibility = View.VISIBLE
        } else {
            binding.layoutProductCampaign.tvLeftTriangleDown.visibility = View.GONE
        }
        binding.layoutProductCampaign.tvLeftFtTitle.isSelected = selected
        binding.layoutProductCampaign.tvLeftFtDesc.isSelected = selected
    }

    private fun updateLeftNormalUI(selected: Boolean) {
        if(selected) {
            binding.layoutProductCampaign.tvLeftTriangleDown.visibility = View.VISIBLE
        } else {
            binding.layoutProductCampaign.tvLeftTriangleDown.visibility = View.GONE
        }
        binding.layoutProductCampaign.tvLeftNormalPrice.isSelected = selected
        binding.layoutProductCampaign.tvLeftNormalPeriod.isSelected = selected
        binding.layoutProductCampaign.tvLeftNormalSep.isSelected = selected
    }

    /**
     * The right card is the same view in both layouts, so one helper serves both.
     */
    private fun updateRightNormalUI(selected: Boolean) {
        if(selected) {
            binding.layoutProductCampaign.tvRightTriangleDown.visibility = View.VISIBLE
        } else {
            binding.layoutProductCampaign.tvRightTriangleDown.visibility = View.GONE
        }
        binding.layoutProductCampaign.tvRightNormalPrice.isSelected = selected
        binding.layoutProductCampaign.tvRightNormalPeriod.isSelected = selected
        binding.layoutProductCampaign.tvRightNormalSep.isSelected = selected
    }

    /**
     * Returns the left product, because showUI places a trial-eligible product there when one
     * exists.
     */
    override fun getFreeTrialProduct(): PackageProduct {
        return leftProduct
    }

    private val freeTrialTitle: String
        get() {
            // Fills the resource format with freeTrialPeriod as text; a period of 7 is passed as
            // "7".
            return String.format(getStringSafely(R.string.not_us_user_free_day_trial), leftProduct.freeTrialPeriod.toString())
        }

    private val freeTrialDesc: String
        get() {
            // Week products pass only the price. Other products also pass the month count, so a
            // 3-month product passes its price and "3".
            return if(leftProduct.isWeekProduct()) {
                String.format(getStringSafely(R.string.not_us_user_free_trial_then_week), leftProduct.price)
            } else {
                String.format(getStringSafely(R.string.not_us_user_free_trial_then), leftProduct.price, leftProduct.getMonthCount().toString())
            }
        }

    override fun getSubscribeDisplayType(): String {
        return "DISPLAY_TYPE_DEFAULT"
    }

    /**
     * Checks the trial chance on the left product at call time instead of returning the field set
     * in showUI.
     */
    override fun hasFreeTrialProduct(): Boolean {
        return hasFreeTrialChance(leftProduct)
    }


    override fun purchaseFreeTrialProduct() {
        purchaseLeftProduct()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the reserved-time view; the binding was created in initUI, so it is set by this
        // point.
        binding.viewTimeReserved.cancel()
    }

}
