/*
 * Shows a plan-upgrade screen for one phone number and lets the user switch its subscription to
 * another product. The screen loads in a chain of steps. onCreate calls getData, which asks the
 * server for upgrade products. initBillingManager then passes their ids to SubUpgrade for Play
 * billing ProductDetails. onGetProductDetails builds the displayed PackageProduct list, and
 * updateView draws one selectable row per product. The upgrade button sends the current and
 * selected product ids to SubUpgrade. When SubUpgrade reports delivery, the activity refreshes the
 * number list, returns RESULT_OK to the caller and opens the success screen.
 */
package me.core.app.im.googleplay.burnplanupgrade

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.binding.ActivityBurnPlanUpgradeBinding
import app.binding.ItemBurnPlanUpgradeBinding

import com.android.billingclient.api.ProductDetails
import com.lzy.imagepicker.util.Utils

import app.subscription.api.ApiRequestHub
import app.analytics3.PhoneNumberBuyTracker
import apptype.UrlConstants

import me.core.app.im.activity.DTActivity
import me.core.app.im.datatype.DTGetPrivateNumberListCmd
import me.core.app.im.datatype.PackageProduct
import me.core.app.im.datatype.getBilledPeriodNormal
import me.core.app.im.datatype.getPricePeriod2
import me.core.app.im.googleplay.isUserHasFreeTrialChance
import me.core.app.im.googleplay.upgrade.SubUpgrade
import me.core.app.im.manager.AccountManager2
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity
import me.core.app.im.okhttpforpost.response.OkHttpBaseResponse
import me.core.app.im.okhttpforpost.response.isSuccess
import me.core.app.im.phonenumberadbuy.util.getFreeTrialDayCount
import me.core.app.im.phonenumberadbuy.util.getProductPeriodDayCount
import me.core.app.im.phonenumberadbuy.util.getProductPromoPrice
import me.core.app.im.phonenumberadbuy.util.hasPromoPrice
import me.core.app.im.phonenumberadbuy.util.parseIso8601Period
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.StrUtils
import me.elrania.app.im.core.R
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.syvovik.app.im.log.TZLog

class BurnPlanUpgradeActivity : DTActivity() {
    private lateinit var binding: ActivityBurnPlanUpgradeBinding

    /**
     * 当前选中的要升级的套餐
     */
    private lateinit var selectedProduct: PackageProduct
    /**
     * Owns the billing connection used both to query product details and to run the upgrade. It is
     * released in onDestroy.
     */
    private val subUpgrade = SubUpgrade()

    /**
     * 当前号码
     */
    private var currentPhoneNumber = ""

    /**
     * 当前套餐id
     */
    private var currentProductId = ""
    /**
     * Rows shown on screen, in the iteration order of the ProductDetails map. onGetProductDetails
     * fills it and updateView reads it.
     */
    private val updateProductList = ArrayList<PackageProduct>()
    /**
     * Deselects every row in the container, so that a tapped row ends up as the only selected one.
     */
    private fun clearAllItemsSelectedState() {
        for (index in 0 until binding.llPlanContainer.childCount) {
            val itemsView = binding.llPlanContainer.getChildAt(index)
            setItemsSelectedState(itemsView, false)
        }
    }

    private fun getData() {
        // A missing extra becomes an empty string rather than null, so the request params and the
        // later upgrade call never receive null.
        currentPhoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER).orEmpty()
        currentProductId = intent.getStringExtra(KEY_PRODUCT_ID).orEmpty()
        val params: MutableMap<String, Any> = HashMap()
        params["userId"] = AccountManager2.getInstance().userIdValue
        params["deviceId"] = TpClient.getInstance().deviceId
        params["productId"] = currentProductId
        // Both onSuccess and onFailure dismiss this dialog.
        showWaitingDialog(R.string.wait)
        ApiRequestHub.getInstance().getUpdateProductList(params, object : GsonResponseHandler<OkHttpBaseResponse<List<PackageProduct>>?>() {
            override fun onSuccess(
                statusCode: Int,
                response: OkHttpBaseResponse<List<PackageProduct>>?
            ) {
                TZLog.i(TAG, "getUpdateProductList onSuccess response=$response")
                dismissWaitingDialog()
                // Only a non-null response that passes isSuccess and has errCode 0 continues. Any
                // other response returns silently and leaves the screen without rows.
                if (response == null || !response.isSuccess() || response.errCode != 0) {
                    return
                }
                if (response.data != null) {
                    // Replaces the contents instead of appending, so a repeated response does not
                    // duplicate server products.
                    packageProductFromServer.clear()
                    packageProductFromServer.addAll(response.data)
                    initBillingManager()
                }
            }

            override fun onFailure(errorCode: Int, errorMsg: String) {
                super.onFailure(errorCode, errorMsg)
                TZLog.e(TAG, "getUpdateProductList onFailure errorCode=$errorCode, errorMsg=$errorMsg")
                dismissWaitingDialog()
            }
        })
    }

    /**
     * Products as returned by the server. The list is later pruned to ids that Play billing knows,
     * and it supplies desc and type for the displayed items.
     */
    val packageProductFromServer: MutableList<PackageProduct> = ArrayList()
    private fun initBillingManager() {
        val ids = packageProductFromServer.map { it.productId }
        subUpgrade.initBillingManager(this, ids, object : SubUpgrade.OnUpgradePurchaseCallback {
            override fun onPurchaseSkuNotFound() {
                TZLog.e(TAG, "onPurchaseSkuNotFound")
            }

            override fun onGetProductDetails(productDetailsMap: MutableMap<String, ProductDetails>?) {
                if (productDetailsMap != null) {
                    //移除不存在的product
                    packageProductFromServer.removeAll { !productDetailsMap.containsKey(it.productId) }
                    for (entry in productDetailsMap.entries) {
                        val productId = entry.key
                        // Finds the server entry for this billing id, to reuse its desc and type.
                        val product = packageProductFromServer.first {
                            it.productId == productId
                        }
                        val productDetails = entry.value
                        val hasPromoPrice = productDetails.hasPromoPrice()
                        // Stays 0 unless the details have a promo price and its billingPeriod
                        // parses to a non-null value.
                        var promoPeriod = 0
                        if (hasPromoPrice) {
                            val promoPrice = getProductPromoPrice(productDetails)
                            if (promoPrice != null) {
                                val parseIso8601Period =
                                    parseIso8601Period(promoPrice.billingPeriod)
                                if (parseIso8601Period != null) {
                                    promoPeriod = parseIso8601Period
                                }
                            }
                        }
                        val desc = product.desc ?: ""
                        // Both prices are passed as 0.0 and the raw ProductDetails is attached.
                        // The trial flag is 1 when the user still has a free-trial chance for this
                        // id, else 0.
                        val item = PackageProduct(productId,
                            getProductPeriodDayCount(productDetails),
                            0.0,
                            desc,
                            if (isUserHasFreeTrialChance(productId)) 1 else 0,
                            product.type,
                            getFreeTrialDayCount(productDetails),
                            0.0,
                            promoPeriod,
                            "",
                            productDetails)
                        updateProductList.add(item)
                    }
                    // Runs once, after every entry has been converted. If the map is null, nothing
                    // is drawn.
                    updateView()
                }
            }

            override fun onDeliverSuccess() {
                TZLog.i(TAG, "onDeliverSuccess")
                // After delivery, requests the private number list again and records the purchase
                // of the selected product.
                TpClient.getInstance().GetPrivateNumberList(DTGetPrivateNumberListCmd())
                PhoneNumberBuyTracker.INSTANCE.trackSubscribeSuccess(selectedProduct.productId)
                // RESULT_OK reaches the activity that launched this screen through startForResult.
                setResult(RESULT_OK)
                finish()
                // finish() only schedules closing, so this activity can still launch the success
                // screen here.
                BurnPlanUpgradeSuccessActivity.start(this@BurnPlanUpgradeActivity)
            }

            override fun onDeliverFailed() {
                TZLog.e(TAG, "onDeliverFailed")
            }
        })
    }

    private fun initView() {
        binding.layoutBack.root.setOnClickListener {
            finish()
        }
        setCommonRulesText()
    }

    private fun setItemsSelectedState(itemsView: View, selected: Boolean) {
        // Each lookup uses !!, so an item layout missing any of these ids throws.
        itemsView.findViewById<ConstraintLayout>(R.id.cl_item_container)!!.isSelected = selected
        itemsView.findViewById<ImageView>(R.id.iv_radio)!!.isSelected = selected
        itemsView.findViewById<TextView>(R.id.tv_title)!!.isSelected = selected
        itemsView.findViewById<TextView>(R.id.tv_dollar)!!.isSelected = selected
        itemsView.findViewById<TextView>(R.id.tv_price)!!.isSelected = selected
        itemsView.findViewById<TextView>(R.id.tv_period)!!.isSelected = selected
    }

    private fun updateView() {
        // Clears old rows first so that a rebuild does not stack rows.
        binding.llPlanContainer.removeAllViews()
        updateProductList.forEachIndexed { index, product ->
            val itemBinding = ItemBurnPlanUpgradeBinding.inflate(
                layoutInflater,
                binding.llPlanContainer,
                false
            )
            val itemsRootView = itemBinding.root
            itemBinding.tvTitle.text = product.getBilledPeriodNormal()

            itemBinding.tvDollar.text = ""
            // The price text comes from product.price, and the dollar label is left empty.
            itemBinding.tvPrice.text = product.price
            itemBinding.tvPeriod.text = "/ " + product.getPricePeriod2()
            // Rows after the first get a 20dp top margin. The cast holds because inflating with
            // the LinearLayout as parent (without attaching) produces LinearLayout.LayoutParams.
            if (index > 0) {
                val layoutParams = itemsRootView.layoutParams as LinearLayout.LayoutParams
                layoutParams.topMargin = Utils.dp2px(this, 20f)
            } else {
                //默认选中第一个
                setItemsSelectedState(itemsRootView, true)
                selectedProduct = product
            }
            // A tap deselects all rows, marks this row and records its product as the upgrade
            // target.
            itemsRootView.setOnClickListener {
                TZLog.d(TAG, "plan item index=$index")
                clearAllItemsSelectedState()
                setItemsSelectedState(itemsRootView, true)
                selectedProduct = product
            }
            binding.llPlanContainer.addView(itemsRootView)
        }
        binding.btnUpgrade.setOnClickListener {
            // With an empty list, selectedProduct is never set, so the tap does nothing.
            if (!::selectedProduct.isInitialized) return@setOnClickListener
            // The !! throws if the selected product has a null productId.
            subUpgrade.subUpgrade(this, currentProductId, selectedProduct.productId!!, "", currentPhoneNumber)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before initView and getData, because both touch its views.
        binding = ActivityBurnPlanUpgradeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        // Starts the server, then billing, then view chain; the rows appear only after both
        // callbacks arrive.
        getData()
        PhoneNumberBuyTracker.INSTANCE.showBurnUpgradeView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases what SubUpgrade holds.
        subUpgrade.release()
    }

    /**
     * Fills the purchase-rules block. The fair-use sentence gets one clickable span that opens the
     * fair-use page. Item 4 gets two spans, for terms of service and privacy policy, each opening
     * its own page. Item 5 is set as plain text with no link.
     */
    fun setCommonRulesText() {
        val ownString = getString(R.string.private_phone_number_get_note_2, getString(R.string.app_name_format))
        val str1Off4 = getString(R.string.subscribe_plan_note_2)
        val clauseFairString = getString(R.string.subscribe_plan_fairuse)
        StrUtils.setSpanText(
            binding.includePackagePurchaseRules.tvPackageRuleFairUse,
            str1Off4,
            clauseFairString,
            R.color.app_theme_base_blue,
            true
        ) {
            DTEventWebViewActivity.start(this, UrlConstants.FAIR_USE_POLICY_URL)
        }
        val strTemp1Off5 = getString(R.string.subscribe_plan_note_manage_subscription)
        val clauseString1 = getString(R.string.feedback_termofservice)
        val clauseString2 = getString(R.string.welcome_first_policy)
        // The "4. " and "5. " prefixes are added here rather than coming from the string
        // resources.
        val strAppNameOff4 = "4. $ownString"

        StrUtils.setSpanText(
            binding.includePackagePurchaseRules.tvPackageRuleService,
            strAppNameOff4,
            arrayOf(clauseString1, clauseString2),
            R.color.app_theme_base_blue,
            true,
            arrayOf<View.OnClickListener?>(
                View.OnClickListener {
                    //Term
                    DTEventWebViewActivity.start(this, UrlConstants.TERMS_OF_SERVICE_URL)
                },
                View.OnClickListener {
                    //Policy
                    DTEventWebViewActivity.start(this, UrlConstants.PRIVACY_POLICY_URL)
                },
            )
        )
        val strPlanFairUsePolicyOff6 = "5. $strTemp1Off5"
        binding.includePackagePurchaseRules.tvPackageRuleManageSubscription.text = strPlanFairUsePolicyOff6
    }

    companion object {
        const val TAG = "BurnPlanUpgradeActivity"
        const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
        const val KEY_PRODUCT_ID = "KEY_PRODUCT_ID"

        @JvmStatic
        fun startForResult(activity: Activity, phoneNumber: String, productId: String, reqCode: Int) {
            // Both extras are read back in getData under the same keys.
            val intent = Intent(activity, BurnPlanUpgradeActivity::class.java)
            intent.putExtra(KEY_PHONE_NUMBER, phoneNumber)
            intent.putExtra(KEY_PRODUCT_ID, productId)
            activity.startActivityForResult(intent, reqCode)
        }
    }
}
