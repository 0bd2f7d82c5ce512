/*
 * Shows a full-screen offer that lets the user keep ("lock") a phone number by calling the
 * helper's downgradeSubscription for the offer held in the arguments. onViewCreated fills the
 * texts, then sets up the billing helper. The helper reports product details, which show the old
 * price struck through, and the final outcome of the purchase. Every outcome dismisses the dialog
 * before it tells the listener. The lock button first reports the click, then starts the downgrade
 * through the same helper instance.
 */
package me.core.app.im.phonenumberadbuy.numberpackage.dialog

import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.phonenumber.util.getStringSafely
import com.android.billingclient.api.ProductDetails
import me.core.app.im.activity.DTActivity
import me.core.app.im.datatype.RetainCancelPackageSubscriptionResponse
import me.core.app.im.googleplay.SubscriptionDowngradeHelper
import me.core.app.im.googleplay.getBCSubscriptionPricingPhaseWithoutPreferential
import me.core.app.im.manager.AppConfig
import me.core.app.im.phonenumberadbuy.util.getSubscriptionPeriodDesc
import me.core.app.im.util.DtUtil
import me.core.app.im.util.StrUtils
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog

class LockNumberFullScreenDialog() : DialogFragment() {
    /**
     * Serves as the log tag, the key for the offer in the arguments, and the fragment tag used by
     * show.
     */
    private val TAG = "LockNumberFullScreenDialog"

    /**
     * The offer is kept in the arguments, so the dialog the fragment manager recreates through the
     * no-argument constructor, after a rotation or process restore, shows the same offer. The
     * listener is not kept: a recreated dialog reports to no one.
     */
    val data: RetainCancelPackageSubscriptionResponse
        get() = requireArguments().getSerializable(TAG) as RetainCancelPackageSubscriptionResponse
    /**
     * Every callback reaches it through a safe call, so with no listener the dialog still
     * dismisses itself.
     */
    var listener: OnLockNumberDialogListener? = null

    constructor(data: RetainCancelPackageSubscriptionResponse, listener: OnLockNumberDialogListener) : this() {
        arguments = Bundle().apply { putSerializable(TAG, data) }
        this.listener = listener
    }

    interface OnLockNumberDialogListener {
        fun onDeliverSuccess()
        fun onLockClick()
        fun onFail()
    }

    /**
     * Returns null once the fragment is detached or its activity is finishing, so billing work
     * never starts on a dying host. The host must be a DTActivity, or the cast throws.
     */
    private fun getCurrentActivity(): DTActivity? {
        if (activity != null && !this.requireActivity().isFinishing) {
            return activity as DTActivity
        }
        return null
    }

    /**
     * Created with the fragment. The instance set up in initBillingManager is the one later passed
     * to downgradeSubscription.
     */
    private var subsDowngradeHelper = SubscriptionDowngradeHelper()

    private fun initBillingManager() {
        getCurrentActivity() ?: return
        subsDowngradeHelper.initBillingManager(getCurrentActivity()!!, data, object : SubscriptionDowngradeHelper.OnPurchaseCallback{
            // Looks up the price of data.oldProductId. A null map, a missing product or no pricing
            // phase leaves the original-price view as inflated. For example, formattedPrice
            // "$9.99" with a period description "month" shows "$9.99 / month".
            override fun onGetProductDetails(map: Map<String, ProductDetails>?) {
                map?.let {
                    val productDetails = it[data.oldProductId]
                    productDetails?.let {
                        val pricingPhase = productDetails.getBCSubscriptionPricingPhaseWithoutPreferential()
                        pricingPhase?.let {
                            var price = it.formattedPrice
                            val billingPeriod = getSubscriptionPeriodDesc(it.billingPeriod)
                            price = "$price / $billingPeriod"
                            TZLog.d(TAG, "queryOriginSkuDetails price=$price")
                            requireView().findViewById<TextView>(R.id.tv_price_origin)!!.text = price
                            // Assigning flags replaces every paint flag, including anti-aliasing,
                            // so the next line turns it back on.
                            requireView().findViewById<TextView>(R.id.tv_price_origin)!!.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                            requireView().findViewById<TextView>(R.id.tv_price_origin)!!.paint.isAntiAlias = true
                        }
                    }
                }
            }

            // This path and onDeliverFailed both report onFail, so the listener cannot tell a
            // missing product from a failed delivery.
            override fun onPurchaseSkuNotFound() {
                TZLog.i(TAG, "SubGrade, downgradeSubscription onPurchaseSkuNotFound")
                dismiss()
                listener?.onFail()
            }

            override fun onDeliverSuccess() {
                TZLog.i(TAG, "SubGrade, downgradeSubscription onDeliverSuccess")
                dismiss()
                listener?.onDeliverSuccess()
            }

            override fun onDeliverFailed() {
                TZLog.i(TAG, "SubGrade, downgradeSubscription onDeliverFailed")
                dismiss()
                listener?.onFail()
            }
        })
    }

    /**
     * Wires both buttons and fills all texts from one of two string sets, picked by a config flag.
     */
    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener { dismiss() }

        requireView().findViewById<Button>(R.id.btn_lock)!!.setOnClickListener {
            lockNumber()
        }

        val tip1: String
        val tip2: String
        val tip3: String
        val expire: String
        val tips: String
        val lock: String

        // Only the value 1 picks style two. Any other value, including 0, falls back to style one.
        if (AppConfig.getInstance().appCommonConfig.isFreeTrialCancelDialogStyleTwo == 1) {
            tip1 = getStringSafely(R.string.lock_number_style_two_tip1)
            tip2 = getStringSafely(R.string.lock_number_style_two_tip2)
            tip3 = getStringSafely(R.string.lock_number_style_two_tip3)
            // Formats remainDay into the template with the default locale.
            expire = java.lang.String.format(getStringSafely(R.string.lock_number_style_two_expire), data.remainDay)
            tips = getStringSafely(R.string.lock_number_style_two_tips)
            lock = getStringSafely(R.string.lock_number_style_two_lock)
        } else {
            tip1 = getStringSafely(R.string.lock_number_style_one_tip1)
            tip2 = getStringSafely(R.string.lock_number_style_one_tip2)
            tip3 = getStringSafely(R.string.lock_number_style_one_tip3)
            expire = java.lang.String.format(getStringSafely(R.string.lock_number_style_one_expire), data.remainDay)
            tips = getStringSafely(R.string.lock_number_style_one_tips)
            lock = getStringSafely(R.string.lock_number_style_one_lock)
        }

        // The spannable built from remainDay and the formatted expire line replaces the plain
        // expire text.
        val spannableString = StrUtils.getSpannableString(context, data.remainDay,
                expire,
                R.color.color_origin_FF6404)

        requireView().findViewById<TextView>(R.id.tv_tip1)!!.text = tip1
        requireView().findViewById<TextView>(R.id.tv_tip2)!!.text = tip2
        requireView().findViewById<TextView>(R.id.tv_tip3)!!.text = tip3
        requireView().findViewById<TextView>(R.id.tv_expire)!!.text = spannableString
        requireView().findViewById<TextView>(R.id.tv_tips)!!.text = tips
        requireView().findViewById<Button>(R.id.btn_lock)!!.text = lock
        requireView().findViewById<TextView>(R.id.tv_phone_number)!!.text = DtUtil.getFormatedPrivatePhoneNumber(data.phoneNum)
    }

    /**
     * The click reaches the listener even when no live activity exists and no downgrade starts.
     */
    private fun lockNumber() {
        listener?.onLockClick()
        getCurrentActivity() ?: return
        subsDowngradeHelper.downgradeSubscription(getCurrentActivity()!!, data)
    }

    /**
     * The dialog window exists by now. The zero-colour drawable makes the background transparent,
     * and the match-parent layout makes the dialog fill the screen.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.attributes?.windowAnimations = R.style.MyFullScreenDialogAnim
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A window feature must be requested before content is set, which DialogFragment does
        // once this view is made. Requesting it later throws.
        dialog?.window?.requestFeature(android.view.Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_lock_number_full_screen, container, false)
    }

    /**
     * Views must be bound before billing starts, because the price callback writes into
     * tv_price_origin. Turning off cancel leaves the close icon and the purchase outcomes as the
     * only ways to dismiss.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initBillingManager()
        isCancelable = false
    }

    /**
     * Uses TAG as the fragment tag, so callers can find the dialog by it.
     */
    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

}
