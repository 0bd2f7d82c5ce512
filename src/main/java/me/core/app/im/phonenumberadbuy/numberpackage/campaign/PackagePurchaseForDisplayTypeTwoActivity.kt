/*
 * Shows a single subscription offer over a looping background video, as one display variant of
 * PackagePurchaseForCampaignBaseActivity. initUI inflates the binding and starts the video with
 * the content hidden. showUI runs once products arrive: it stores the first product in the shared
 * `product` field, then fills the notes, margins, terms links, the pulsing subscribe button, the
 * close handling and the price text. hasFreeTrialProduct, getPriceInfo and purchaseCurrentProduct
 * read the lateinit `product`, so calling them before showUI has set it throws. The close button
 * chooses between processSkip and finish from the time spent on screen and whether subscribe was
 * tapped.
 */
package me.core.app.im.phonenumberadbuy.numberpackage.campaign

import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.PackagePurchaseDisplayTypeTwoBinding
import app.phonenumber.util.getStringSafely
import apptype.UrlConstants
import me.core.app.im.datatype.PackageProduct
import me.core.app.im.datatype.getMonthCount
import me.core.app.im.datatype.isMonthProduct
import me.core.app.im.datatype.isWeekProduct
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper
import me.core.app.im.util.ScreenUtils
import me.core.app.im.util.StrUtils
import me.core.app.im.util.hasFreeTrialChance
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog

class PackagePurchaseForDisplayTypeTwoActivity : PackagePurchaseForCampaignBaseActivity() {
    private val TAG = "PackagePurchaseForDisplayTypeTwoActivity"
    /**
     * Taken when the activity object is constructed; the close button measures the 15-second
     * window from this value.
     */
    private var enterTime: Long = System.currentTimeMillis()

    private lateinit var binding: PackagePurchaseDisplayTypeTwoBinding
    private lateinit var product: PackageProduct

    /**
     * Becomes true after the first subscribe tap and stays true, which sends any later close to
     * processSkip even inside the 15-second window.
     */
    private var clickSubscribeButton = false

    override fun getContentLayout(): Int {
        return R.layout.activity_package_purchase_for_display_type_two
    }

    override fun initUI() {
        binding = PackagePurchaseDisplayTypeTwoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvPhoneNumber.text = PrivatePhoneHelper.formatPhoneNumber(privatePhoneInfo)

        binding.surfaceView.playVideo(R.raw.bg_plan)
        // Stays invisible until showUI receives a non-empty list; an empty list leaves it hidden
        // behind the failure dialog.
        binding.contentContainer.visibility = View.INVISIBLE
    }

    /**
     * Empty override, so this callback performs no navigation.
     */
    override fun onBackNavigation() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the video started in initUI.
        binding.surfaceView.destroyVideo()
    }

    override fun showUI(packageList: List<PackageProduct>) {
        // Returning here leaves `product` unset, so no helper that reads it runs.
        if (packageList.isEmpty()) {
            showGetProductsFailedDialog()
            return
        }

        binding.contentContainer.visibility = View.VISIBLE

        // Only the first product is offered; any further entries are ignored.
        product = packageList[0]

        TZLog.i(TAG, "handleProducts, product=$product")
        updateViewsBottomMargin()
        updateNotes()
        updateServiceAndPolicy()
        updateSubscribeButton()
        updateCloseButton()

        binding.tvPriceInfo.text = getPriceInfo()
    }

    /**
     * Reported to the base class to identify this layout variant.
     */
    override fun getSubscribeDisplayType(): String {
        return "DISPLAY_TYPE_TWO"
    }

    override fun purchaseFreeTrialProduct() {
        // Without a free-trial chance this does nothing and no purchase starts.
        if (hasFreeTrialProduct()) {
            purchaseCurrentProduct()
        }
    }

    override fun getFreeTrialProduct(): PackageProduct? {
        return if (hasFreeTrialProduct()) product else null
    }

    /**
     * Week and month products share one format string, with the trial period and "price/period" as
     * its two arguments; any other product uses a second string that gets the trial period, the
     * raw price and the month count as separate arguments.
     */
    private fun getPriceInfo(): String {
        return if (hasFreeTrialProduct()) {
            when {
                product.isWeekProduct() -> {
                    String.format(
                        getStringSafely(R.string.package_purchase_display_type_two_price_info_week_or_month),
                        product.freeTrialPeriod.toString(),
                        "${product.price}/" + getStringSafely(R.string.per_week)
                    )
                }
                product.isMonthProduct() -> {
                    String.format(
                        getStringSafely(R.string.package_purchase_display_type_two_price_info_week_or_month),
                        product.freeTrialPeriod.toString(),
                        "${product.price}/" + getStringSafely(R.string.month_simple)
                    )
                }
                else -> {
                    String.format(
                        getStringSafely(R.string.package_purchase_display_type_two_price_info_months),
                        product.freeTrialPeriod.toString(),
                        product.price,
                        product.getMonthCount().toString()
                    )
                }
            }
        } else {
            // Without a trial chance no price is shown, only the cancel-anytime tip.
            getStringSafely(R.string.cancelanytime_tip)
        }
    }

    override fun hasFreeTrialProduct(): Boolean {
        return hasFreeTrialChance(product)
    }

    private fun updateServiceAndPolicy() {
        val termsText = getString(R.string.feedback_termofservice)
        val policyText = getString(R.string.welcome_first_policy)

        // Both labels are joined with " | ", and the array below lists them in the same order as
        // click1 and click2, pairing terms with click1 and policy with click2.
        val showText = "$termsText | $policyText"

        val click1 = View.OnClickListener {
            DTEventWebViewActivity.start(
                this,
                UrlConstants.TERMS_OF_SERVICE_URL
            )
        }
        val click2 = View.OnClickListener {
            DTEventWebViewActivity.start(
                this,
                UrlConstants.PRIVACY_POLICY_URL
            )
        }

        StrUtils.setSpanText(
            binding.tvTermsWithPrivacy,
            showText,
            arrayOf(termsText, policyText),
            R.color.app_theme_base_blue,
            false,
            click1,
            click2
        )
    }

    private fun updateNotes() {
        var lastNote: View? = null
        // Only indices 0 to 3 have views, so a fifth or later note is dropped; an empty list
        // leaves lastNote null and no margin is changed.
        pmConfig.desc.forEachIndexed { index, note ->
            when (index) {
                0 -> {
                    binding.tvNote1.text = note
                    binding.tvNote1.visibility = View.VISIBLE
                    lastNote = binding.tvNote1
                }
                1 -> {
                    binding.tvNote2.text = note
                    binding.tvNote2.visibility = View.VISIBLE
                    lastNote = binding.tvNote2
                }
                2 -> {
                    binding.tvNote3.text = note
                    binding.tvNote3.visibility = View.VISIBLE
                    lastNote = binding.tvNote3
                }
                3 -> {
                    binding.tvNote4.text = note
                    binding.tvNote4.visibility = View.VISIBLE
                    lastNote = binding.tvNote4
                }
            }
        }

        lastNote?.apply {
            val layoutParam = layoutParams as ConstraintLayout.LayoutParams
            // Gives the last visible note a gap of 4% of screen height, e.g. 80 px on a 2000 px
            // screen.
            layoutParam.bottomMargin = (ScreenUtils.getScreenHeight(applicationContext) * 0.04).toInt()
        }
    }

    private fun updateSubscribeButton() {
        val scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_breathe_text)

        // The label depends on the trial chance; the label and the button each run their own
        // breathing animation.
        if (hasFreeTrialProduct()) {
            binding.tvContinue.text = getStringSafely(R.string.clickskip_tip_option1)
        } else {
            binding.tvContinue.text = getStringSafely(R.string.package_purchase_subscribe)
        }
        binding.tvContinue.startAnimation(scaleAnim)

        val scaleAnimButton = AnimationUtils.loadAnimation(this, R.anim.scale_breathe)
        binding.btnContinue.startAnimation(scaleAnimButton)
        // The purchase starts before the flag is set, so the flag marks a tap rather than a
        // finished purchase.
        binding.btnContinue.setOnClickListener {
            purchaseCurrentProduct()
            clickSubscribeButton = true
        }
    }

    private fun updateViewsBottomMargin() {
        // On a 2000 px screen the phone number gets 80 px, the price info 40 px, the button 40 px
        // and the terms 80 px.
        val screenHeight = ScreenUtils.getScreenHeight(applicationContext)

        val llPrivateNumber = binding.tvPhoneNumber.layoutParams as ConstraintLayout.LayoutParams
        llPrivateNumber.bottomMargin = (0.04 * screenHeight).toInt()

        val tvPriceInfo = binding.tvPriceInfo.layoutParams as ConstraintLayout.LayoutParams
        tvPriceInfo.bottomMargin = (0.02 * screenHeight).toInt()

        val purchaseBtnPark = binding.btnContinue.layoutParams as ConstraintLayout.LayoutParams
        // Copies the price-info margin so the button and price text stay equally spaced.
        purchaseBtnPark.bottomMargin = tvPriceInfo.bottomMargin

        val llTerms = binding.tvTermsWithPrivacy.layoutParams as ConstraintLayout.LayoutParams
        llTerms.bottomMargin = (0.04 * screenHeight).toInt()
    }

    private fun updateCloseButton() {
        binding.tvClose.setOnClickListener {
            // Within the first 15 seconds and before any subscribe click, closing just leaves the page
            if (System.currentTimeMillis() - enterTime > 15000 || clickSubscribeButton) {
                // The comparison is strict, so at exactly 15000 ms with no subscribe tap the page
                // still just finishes.
                processSkip()
            } else {
                finish()
            }
        }
    }

    fun purchaseCurrentProduct() {
        // Set before purchase() so the base class knows which product is being bought.
        currentInPurchaseProduct = product
        purchase()
    }
}
