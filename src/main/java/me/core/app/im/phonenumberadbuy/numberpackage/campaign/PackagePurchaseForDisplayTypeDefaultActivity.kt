package me.core.app.im.phonenumberadbuy.numberpackage.campaign

import android.view.View
import app.binding.NoteItemBinding
import app.binding.PackagePurchaseDefaultBinding
import res.getStringSafely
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
        const val TAG = "PackagePurchaseForDisplayTypeOneActivity"
    }
    private lateinit var leftProduct: PackageProduct
    private lateinit var rightProduct: PackageProduct


    private lateinit var binding: PackagePurchaseDefaultBinding

    override val contentLayout: Int
        get() = R.layout.activity_package_purchase_for_display_type_default

    override fun initUI() {
        binding = PackagePurchaseDefaultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setGetDefautProduct(intent.getBooleanExtra("INTENT_KEY_FROM", false))

        setCommonRulesText()

        // These stay hidden until setupCommonUI shows them, which happens only after a valid
        // two-product list arrives.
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
        // Any count other than exactly two shows the failure dialog, and leftProduct and
        // rightProduct stay unset. If neither product has a free-trial chance, the incoming order
        // is kept.
        if(packageList.size == 2) {
            // The product with a free-trial chance goes on the left
            if(packageList[0].hasFreeTrialChance()) {
                leftProduct = packageList[0]
                rightProduct = packageList[1]
            } else if(packageList[1].hasFreeTrialChance()) {
                leftProduct = packageList[1]
                rightProduct = packageList[0]
            } else {
                leftProduct = packageList[0]
                rightProduct = packageList[1]
            }

            // The layout choice uses the left product's skuDetail.isFTProduct, not
            // hasFreeTrialChance(), so these two checks can pick different paths.
            hasFreeTrialProduct = (leftProduct.skuDetail.isFTProduct)

            TZLog.i(TAG, "handlePackageProducts hasFreeTrialProduct=${hasFreeTrialProduct}, leftProduct=${leftProduct}, rightProduct=${rightProduct}")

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


        // Existing notes are cleared first so a second showUI call does not add the config notes
        // twice.
        binding.llNote.removeAllViews()
        pmConfig.desc.forEach {
            val note = NoteItemBinding.inflate(layoutInflater, binding.llNote, false)
            val root = note.root
            note.secondaryText.text = it
            binding.llNote.addView(root)
        }


        if(SubsBurnHelper.changeNumberSupport()) {
            val note = NoteItemBinding.inflate(layoutInflater, binding.llNote, false)
            val root = note.root
            note.secondaryText.text = NumberPlanConfig.getTitle()
            // Index 0 puts the plan title above the config notes added before it.
            binding.llNote.addView(root, 0)

            // The rules container is made visible only in this branch; the else branch sets the
            // text without touching visibility.
            binding.includePackageRules.rulesContainer.visibility = View.VISIBLE
            binding.includePackageRules.rulesText.text = """
                6. ${getString(R.string.subscribe_plan_note_manage_subscription)}
            """.trimIndent()
        } else {
            binding.includePackageRules.rulesText.text = """
                5. ${getString(R.string.subscribe_plan_note_manage_subscription)}
            """.trimIndent()

        }
    }

    private fun setupWithFreeTrialUI() {
        // In this layout the free-trial card takes the left option's place. Only the right price
        // is auto-scaled, because the free-trial side shows text, not a price.
        binding.layoutProductCampaign.freeTrialOption.visibility = View.VISIBLE
        binding.layoutProductCampaign.leftOption.visibility = View.GONE

        autoScalingTextSize(listOf(rightProduct.skuDetail),
            listOf(binding.layoutProductCampaign.tvRightPrice),
            listOf(binding.layoutProductCampaign.tvRightTitle, binding.layoutProductCampaign.tvRightPricePeriod))

        binding.layoutProductCampaign.tvRightPrice.text = rightProduct.price
        binding.layoutProductCampaign.tvRightPricePeriod.text = rightProduct.getPricePeriod()
        binding.layoutProductCampaign.tvFreeTrialTitle.text = freeTrialTitle
        binding.layoutProductCampaign.tvFreeTrialDesc.text = freeTrialDesc

        // The free-trial card starts selected, so confirming without a tap buys the left product.
        binding.layoutProductCampaign.freeTrialOption.isActivated = true
        binding.layoutProductCampaign.btnConfirm.setText(R.string.start_freetrial_button)

        updateLeftFTUI(true)

        binding.layoutProductCampaign.freeTrialOption.setOnClickListener {
            binding.layoutProductCampaign.freeTrialOption.isActivated = true
            binding.layoutProductCampaign.rightOption.isActivated = false
            binding.layoutProductCampaign.btnConfirm.setText(R.string.start_freetrial_button)

            updateLeftFTUI(true)
            updateRightNormalUI(false)

        }

        binding.layoutProductCampaign.rightOption.setOnClickListener {
            binding.layoutProductCampaign.freeTrialOption.isActivated = false
            binding.layoutProductCampaign.rightOption.isActivated = true
            binding.layoutProductCampaign.btnConfirm.setText(R.string.confirm)

            updateLeftFTUI(false)
            updateRightNormalUI(true)
        }

        // The product to buy is read from the option's activated state at click time. The option
        // listeners must keep exactly one option activated, or the wrong product is bought.
        binding.layoutProductCampaign.btnConfirm.setOnClickListener {
            if(binding.layoutProductCampaign.freeTrialOption.isActivated) {
                purchaseLeftProduct()
            } else {
                purchaseRightProduct()
            }
        }
    }

    private fun setupWithNormalUI() {
        binding.layoutProductCampaign.freeTrialOption.visibility = View.GONE
        binding.layoutProductCampaign.leftOption.visibility = View.VISIBLE

        autoScalingTextSize(listOf(leftProduct.skuDetail, rightProduct.skuDetail),
            listOf(binding.layoutProductCampaign.tvLeftPrice, binding.layoutProductCampaign.tvRightPrice),
            listOf(binding.layoutProductCampaign.tvLeftLabel,
                binding.layoutProductCampaign.tvRightTitle,
                binding.layoutProductCampaign.tvLeftPricePeriod,
                binding.layoutProductCampaign.tvRightPricePeriod))

        binding.layoutProductCampaign.tvRightPrice.text = rightProduct.price
        binding.layoutProductCampaign.tvRightPricePeriod.text = rightProduct.getPricePeriod()
        binding.layoutProductCampaign.tvLeftPrice.text = leftProduct.price
        binding.layoutProductCampaign.tvLeftPricePeriod.text = leftProduct.getPricePeriod()

        // The left option starts selected, so confirming without a tap buys the left product.
        binding.layoutProductCampaign.leftOption.isActivated = true
        binding.layoutProductCampaign.btnConfirm.setText(R.string.confirm)

        updateLeftNormalUI(true)

        binding.layoutProductCampaign.leftOption.setOnClickListener {
            binding.layoutProductCampaign.leftOption.isActivated = true
            binding.layoutProductCampaign.rightOption.isActivated = false

            updateLeftNormalUI(true)
            updateRightNormalUI(false)

        }

        binding.layoutProductCampaign.rightOption.setOnClickListener {
            binding.layoutProductCampaign.leftOption.isActivated = false
            binding.layoutProductCampaign.rightOption.isActivated = true

            updateLeftNormalUI(false)
            updateRightNormalUI(true)
        }

        // As in the free-trial layout, leftOption's activated state alone decides the purchase, so
        // a click that activates neither option falls through to the right product.
        binding.layoutProductCampaign.btnConfirm.setOnClickListener {
            if(binding.layoutProductCampaign.leftOption.isActivated) {
                purchaseLeftProduct()
            } else {
                purchaseRightProduct()
            }
        }
    }

    /**
     * The left badge is shared with updateLeftNormalUI; each layout toggles it for whichever left
     * card is shown.
     */
    private fun updateLeftFTUI(selected: Boolean) {
        if(selected) {
            binding.layoutProductCampaign.leftBadge.visibility = View.VISIBLE
        } else {
            binding.layoutProductCampaign.leftBadge.visibility = View.GONE
        }
        binding.layoutProductCampaign.tvFreeTrialTitle.isSelected = selected
        binding.layoutProductCampaign.tvFreeTrialDesc.isSelected = selected
    }

    private fun updateLeftNormalUI(selected: Boolean) {
        if(selected) {
            binding.layoutProductCampaign.leftBadge.visibility = View.VISIBLE
        } else {
            binding.layoutProductCampaign.leftBadge.visibility = View.GONE
        }
        binding.layoutProductCampaign.tvLeftPrice.isSelected = selected
        binding.layoutProductCampaign.tvLeftLabel.isSelected = selected
        binding.layoutProductCampaign.tvLeftPricePeriod.isSelected = selected
    }

    private fun updateRightNormalUI(selected: Boolean) {
        if(selected) {
            binding.layoutProductCampaign.rightBadge.visibility = View.VISIBLE
        } else {
            binding.layoutProductCampaign.rightBadge.visibility = View.GONE
        }
        binding.layoutProductCampaign.tvRightPrice.isSelected = selected
        binding.layoutProductCampaign.tvRightTitle.isSelected = selected
        binding.layoutProductCampaign.tvRightPricePeriod.isSelected = selected
    }

    /**
     * leftProduct is lateinit, so this, hasFreeTrialProduct() and purchaseFreeTrialProduct() throw
     * if called before showUI has received two products.
     */
    override fun getFreeTrialProduct(): PackageProduct {
        return leftProduct
    }

    private val freeTrialTitle: String
        get() {
            // The trial length is passed as a string, so the resource's placeholder must take a
            // string.
            return String.format(getStringSafely(R.string.not_us_user_free_day_trial), leftProduct.freeTrialPeriod.toString())
        }

    private val freeTrialDesc: String
        get() {
            // Weekly products get a one-argument "then price" text. Others also get monthCount, so
            // for a 3-month product the text shows the price followed by "3".
            return if(leftProduct.isWeekProduct) {
                String.format(getStringSafely(R.string.not_us_user_free_trial_then_week), leftProduct.price)
            } else {
                String.format(getStringSafely(R.string.not_us_user_free_trial_then), leftProduct.price, leftProduct.getMonthCount().toString())
            }
        }

    override fun getSubscribeDisplayType(): String {
        return "DISPLAY_TYPE_DEFAULT"
    }

    override fun hasFreeTrialProduct(): Boolean {
        return leftProduct.hasFreeTrialChance()
    }


    override fun purchaseFreeTrialProduct() {
        purchaseLeftProduct()
    }

    override fun onDestroy() {
        super.onDestroy()
        // binding is set in initUI, so the activity must not be destroyed before initUI has run.
        // Cancelling here stops the reserved-time view once the screen is gone.
        binding.viewTimeReserved.cancel()
    }

}
