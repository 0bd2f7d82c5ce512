/*
 * Shows a non-cancelable dialog that offers higher-tier subscriptions to replace a lower-tier FT
 * number plan when a scene such as an SMS limit or low call balance blocks the user. The factory
 * fills the lateinit fields, then onCreate inflates the binding and requires the context to be a
 * DTActivity. initView picks the artwork and tip for the scene and starts the SubUpgrade billing
 * query. onGetProductDetails writes prices into each high product and rebuilds the list, and a
 * tapped row starts the upgrade from lowProduct. Delivery success, failure or a missing SKU
 * dismisses the dialog and notifies the listener, and each dismissal releases SubUpgrade.
 */
package me.core.app.im.googleplay.upgrade.ftplan

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.DialogFtPlanSubUpgradeBinding
import app.binding.ItemSubUpgradeBinding
import app.phonenumber.util.getStringSafely
import com.android.billingclient.api.ProductDetails
import com.lzy.imagepicker.util.Utils
import me.core.app.im.activity.DTActivity
import me.core.app.im.dialog.SuperDialog
import me.core.app.im.googleplay.getBCSubscriptionPricingPhaseWithoutPreferential
import me.core.app.im.googleplay.upgrade.SubUpgrade
import me.core.app.im.googleplay.upgrade.SubUpgradeProductForUI
import me.core.app.im.phonenumberadbuy.util.getSubscriptionPlanPeriod
import me.core.app.im.phonenumberadbuy.util.getSubscriptionPricePeriod
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog

/**
 * FT终端号码的会员付费
 * 因为余额不足/短信或呼叫数量不足需要同类低等级升级高等级
 */
class FTPlanSubUpgradeDialog(val mContext: Context) :
    SuperDialog(mContext, R.style.TranslucentFloatDialog) {

    /**
     * Each value picks one background drawable and tip string in initView; CALL_LIMIT and
     * CALL_LOW_BALANCE share the call artwork, and the two low-SMS scenes share the SMS artwork.
     */
    enum class SceneType { // 业务场景
        SMS_LIMIT, // 因短信数量有限制
        CALL_LIMIT, // 因呼叫有限制
        CALL_LOW_BALANCE, // 因呼叫余额不足
        SMS_LOW_BALANCE, // 因短信余额不足
        SMS_BROADCAST, // 因群发短信有限制
    }

    interface OnFTPLanSubUpgradeListener {
        fun onUpgradeDeliverSuccess() // 升级成功

        fun onUpgradeFail() // 升级失败
    }

    companion object {
        const val TAG = "FTPlanSubUpgradeDialog"

        /**
         * @param context
         * @param phoneNumber 升级的FT号码
         * @param productGroup 包含的升级的SubId组
         * @param sceneType 发起的业务场景
         * @param listener 升级失败成功回调
         */
        fun newFTPlanInstance(
            context: Context,
            phoneNumber: String,
            productGroup: SubUpgradeProductForUI,
            sceneType: SceneType,
            listener: OnFTPLanSubUpgradeListener
        ) = FTPlanSubUpgradeDialog(context).apply {
            // These fields are set at construction, before show(); onCreate reads sceneType and
            // productGroup and would throw UninitializedPropertyAccessException if a dialog were
            // built without this factory.
            this.phoneNumber = phoneNumber
            this.productGroup = productGroup
            this.sceneType = sceneType
            subUpgradeListener = listener
        }
    }

    /**
     * Null until onCreate inflates it; reading binding earlier throws NullPointerException through
     * the !! getter.
     */
    private var _binding: DialogFtPlanSubUpgradeBinding? = null
    private val binding
        get() = _binding!!

    /**
     * Stays null unless mContext is a DTActivity; the !! uses in initBillingManager and
     * onProductClicked rely on onCreate returning early in that case.
     */
    private var activity: DTActivity? = null
    private lateinit var subUpgradeListener: OnFTPLanSubUpgradeListener
    private val subUpgrade = SubUpgrade()

    private lateinit var phoneNumber: String
    private lateinit var productGroup: SubUpgradeProductForUI // 升级的SubId组
    /**
     * Assigned only when a row is tapped, so it is unset until the first click.
     */
    private lateinit var upgradeProduct: SubUpgradeProductForUI.SubProduct // 当前选中的升级产品
    private lateinit var sceneType: SceneType // 升级发起的业务场景

    // 初始化谷歌内购并查询升级SubId价格
    private fun initBillingManager() {
        // Only the high products are queried for details; lowProduct is passed to the upgrade call
        // unpriced.
        val highProductIds = productGroup.highProductList.map {
            it.productId
        }

        subUpgrade.apply {
            initBillingManager(
                activity = activity!!,
                highProductIds,
                callback = object : SubUpgrade.OnUpgradePurchaseCallback {
                    // Each callback runs on the dialog so it can dismiss, which also fires the
                    // dismiss listener that releases SubUpgrade, before telling the caller.
                    override fun onDeliverFailed() = this@FTPlanSubUpgradeDialog.run {
                        TZLog.e(TAG, "SubUpgrade, onDeliverFailed")
                        dismiss()
                        subUpgradeListener.onUpgradeFail()
                    }

                    override fun onDeliverSuccess() = this@FTPlanSubUpgradeDialog.run {
                        TZLog.i(TAG, "SubUpgrade, onDeliverSuccess")
                        dismiss()
                        subUpgradeListener.onUpgradeDeliverSuccess()
                    }

                    override fun onGetProductDetails(productDetails: MutableMap<String, ProductDetails>?) =
                        this@FTPlanSubUpgradeDialog.run {
                            // A null map returns before updateView, so the product container gets
                            // no rows.
                            productDetails ?: return
                            // A product missing from the map or lacking a pricing phase keeps its
                            // earlier price and description, but updateView still draws it.
                            productGroup.highProductList.forEach { productItem ->
                                // 查询升级
                                productDetails[productItem.productId]?.let { productDetails ->
                                    val detailOri = productDetails.getBCSubscriptionPricingPhaseWithoutPreferential() ?: return@let
                                    // Micros are millionths of the currency unit, e.g. 4_990_000
                                    // becomes 4.99f and is stored as the string "4.99".
                                    val price = detailOri.priceAmountMicros * 1.0f / 1_000_000
                                    // Strips ASCII letters only, e.g. "US$4.99" becomes "$4.99";
                                    // other symbols and digits remain.
                                    val priceStr = detailOri.formattedPrice.replace("[A-Za-z]".toRegex(), "")
                                    val pricePeriod =
                                        getSubscriptionPricePeriod(
                                            priceStr,
                                            detailOri.billingPeriod
                                        )
                                    val planPeriod =
                                        getSubscriptionPlanPeriod(detailOri.billingPeriod)
                                    productItem.price = price.toString()
                                    productItem.priceDesc = pricePeriod
                                    productItem.periodDesc = planPeriod
                                    TZLog.i(
                                        TAG,
                                        "SubUpgrade, queryOriginSkuDetails productItem=$productItem"
                                    )
                                }
                            }
                            // Rebuilds the list once, after every product has been updated.
                            updateView()
                        }

                    override fun onPurchaseSkuNotFound() = this@FTPlanSubUpgradeDialog.run {
                        TZLog.e(TAG, "SubUpgrade, onPurchaseSkuNotFound")
                        dismiss()
                        subUpgradeListener.onUpgradeFail()
                    }
                })
        }
    }

    private fun initView() {
        binding.apply {
            when (sceneType) { // 场景信息
                SceneType.SMS_LIMIT -> {
                    ivBg.setBackgroundResource(R.drawable.sub_upgrade_lock_number)
                    tvTip.text =
                        getStringSafely(R.string.ft_plan_sub_upgrade_for_dialog_sms_limit)
                }
                SceneType.CALL_LIMIT -> {
                    ivBg.setBackgroundResource(R.drawable.sub_upgrade_popup_call)
                    tvTip.text =
                        getStringSafely(R.string.ft_plan_sub_upgrade_for_dialog_call_limit)
                }
                SceneType.CALL_LOW_BALANCE -> {
                    ivBg.setBackgroundResource(R.drawable.sub_upgrade_popup_call)
                    tvTip.text =
                        getStringSafely(R.string.ft_plan_sub_upgrade_for_dialog_call_low_balance)
                }
                SceneType.SMS_LOW_BALANCE -> {
                    ivBg.setBackgroundResource(R.drawable.sub_upgrade_popup_sms)
                    tvTip.text =
                        getStringSafely(R.string.ft_plan_sub_upgrade_for_dialog_sms_low_balance)
                }
                SceneType.SMS_BROADCAST -> {
                    ivBg.setBackgroundResource(R.drawable.sub_upgrade_popup_sms)
                    tvTip.text =
                        getStringSafely(R.string.ft_plan_sub_upgrade_for_dialog_sms_broadcast_limit)
                }
            }

            // With cancel and outside touch disabled, this button and the billing callbacks are
            // the only ways the dialog closes.
            flClose.setOnClickListener { dismiss() }
            initBillingManager()
            // Registered after billing starts; every later dismissal, whether from the button or a
            // callback, releases SubUpgrade.
            setOnDismissListener {
                subUpgrade.release()
            }
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * 更新升级产品列表
     */
    private fun updateView() = binding.run {
        // Clearing first keeps a repeated product-details callback from adding duplicate rows.
        llProductContainer.removeAllViews()
        productGroup.highProductList.forEachIndexed { index, productItem ->
            val item = ItemSubUpgradeBinding.inflate(LayoutInflater.from(mContext), llProductContainer, false)
            val itemRoot = item.root
            // Ids containing "plan" in any letter case show the billing-period text; other ids
            // show a fixed string.
            if (productItem.productId.contains("plan", true)) {
                item.tvPrice.text = productItem.periodDesc
            } else {
                item.tvPrice.text = getStringSafely(R.string.number_only_upper)
            }
            item.tvDesc.text = productItem.priceDesc
            // Inflating with the container as parent, without attaching, gives the root
            // LinearLayout.LayoutParams, so rows after the first get a 16dp gap.
            if (index > 0) {
                (itemRoot.layoutParams as LinearLayout.LayoutParams).apply {
                    topMargin = Utils.dp2px(mContext, 16f)
                }
            }

            itemRoot.setOnClickListener {
                onProductClicked(productItem)
            }

            llProductContainer.addView(itemRoot)
        }
    }

    /**
     * 选择升级的产品
     */
    private fun onProductClicked(productItem: SubUpgradeProductForUI.SubProduct) {
        TZLog.d(TAG, "SubUpgrade, current product=$productItem")
        upgradeProduct = productItem
        // Passes the price string filled in by onGetProductDetails; if details never arrived,
        // whatever price the product already held is sent.
        subUpgrade.subUpgrade(activity!!, productGroup.lowProduct, upgradeProduct.productId, upgradeProduct.price, phoneNumber)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates with the dialog's own context, which carries the TranslucentFloatDialog theme.
        _binding = DialogFtPlanSubUpgradeBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        activity = mContext as? DTActivity
        // Dismissing here happens before initView, so no billing starts and no dismiss listener
        // has been set yet.
        if (null == activity) {
            dismiss()
            return
        }
        initView()
    }
}
