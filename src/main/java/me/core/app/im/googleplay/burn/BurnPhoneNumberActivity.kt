/*
 * Shows the phone number passed in the intent and lets the user hold a button to burn it. Pressing
 * starts a 500 ms color animation that tints the background and drives the Lottie progress.
 * Releasing before it ends plays a 100 ms reverse back to the start color. When the animation
 * finishes while still held, a confirmation dialog opens, and its yes button hands the number to
 * SubsBurnHelper. The touch listener and the animator callbacks share state through the two
 * boolean flags and currentColor.
 */
package me.core.app.im.googleplay.burn

import android.view.View
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import app.binding.BurnPhoneNumberBinding
import app.phonenumber.util.getStringSafely
import com.airbnb.lottie.LottieAnimationView
import me.core.app.im.activity.DTActivity
import me.core.app.im.util.DtUtil
import me.core.app.im.util.StrUtils
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog

class BurnPhoneNumberActivity : DTActivity() {

    private lateinit var binding: BurnPhoneNumberBinding
    private var phoneNumber: String? = ""
    private var phoneNumberFormatted: String = ""
    /**
     * The last background color applied by the forward animation. It stays 0 until the first
     * update and then becomes the starting point of the reverse animation.
     */
    private var currentColor: Int = 0
    /**
     * True from ACTION_DOWN until ACTION_UP. The update listener checks it on every frame to
     * decide whether to keep driving the UI.
     */
    private var isBurnButtonLongPressed = false
    /**
     * Reset to false when a press starts and set to true in onAnimationEnd. ACTION_UP only
     * reverses the animation while this is still false.
     */
    private var isBurnButtonAnimEnd = false
    private lateinit var viewBurnAnim: LottieAnimationView

    companion object {
        const val KEY_BURN_PHONE_NUMBER = "KEY_BURN_PHONE_NUMBER"
        const val TAG = "BurnPhoneNumberActivity"
        @JvmStatic
        fun start(activity: DTActivity, phoneNumber: String) {
            val intent = Intent(activity, BurnPhoneNumberActivity::class.java)
            intent.putExtra(KEY_BURN_PHONE_NUMBER, phoneNumber)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BurnPhoneNumberBinding.inflate(layoutInflater)
        setContentView(binding.root)

        phoneNumber = intent.getStringExtra(KEY_BURN_PHONE_NUMBER)
        // Without a number there is nothing to show or burn, so the screen closes before any
        // listener is set up.
        if (phoneNumber == null) {
            finish()
            return
        }
        phoneNumberFormatted = DtUtil.getFormatedPrivatePhoneNumber(phoneNumber)
        binding.burnPhone.text = phoneNumberFormatted

        binding.closeIcon.setOnClickListener {
            finish()
        }
        initView()
    }

    private fun initView() {
        viewBurnAnim = binding.burnAnimation
        binding.burnButton.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                isBurnButtonLongPressed = true
                initBurnStart()
            } else if (event.action == MotionEvent.ACTION_UP) {
                TZLog.d(TAG, "SubsBurn, event ACTION_UP")
                if (isBurnButtonLongPressed) {
                    isBurnButtonLongPressed = false
                }
                if (!isBurnButtonAnimEnd) {
                    burnAnimReverse()
                }
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return@setOnTouchListener false
        }
    }

    private fun initBurnStart() {
        val startColor = ContextCompat.getColor(this, R.color.color03AF87)
        val colorEnd = ContextCompat.getColor(this, R.color.color_origin_FF9500)
        val colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), startColor, colorEnd)
        colorAnimator.duration = 500
        colorAnimator.repeatCount = 0
        colorAnimator.addUpdateListener { valueAnimator: ValueAnimator ->
            val values = valueAnimator.animatedValue as Int
            // derive the burn animation progress from the current color value
            val progress = (values - startColor) * 1f / (colorEnd - startColor)
            TZLog.d(TAG, "SubsBurn, addUpdateListener isPressed=$isBurnButtonLongPressed, values=$values, progress=$progress")
            if (isBurnButtonLongPressed) {
                viewBurnAnim.progress = progress * 1f
                currentColor = values
                binding.contentLayout.setBackgroundColor(values)
            } else {
                // This drops the end listener, so onAnimationEnd never fires for this run and a
                // released press cannot open the confirmation dialog. The animator itself keeps
                // running, and its later frames fall into this branch.
                valueAnimator.removeAllListeners()
            }
        }
        colorAnimator.addListener(colorAnimatorListenerAdapter)
        // Cleared before start so that an ACTION_UP during this run triggers burnAnimReverse.
        isBurnButtonAnimEnd = false
        colorAnimator.start()
    }

    /**
     * Reached only if the button was held for the whole 500 ms, since releasing removes this
     * listener.
     */
    private val colorAnimatorListenerAdapter: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            TZLog.d(TAG, "SubsBurn, onAnimationEnd")
            isBurnButtonAnimEnd = true
            burnConfirm()
        }
    }

    private fun burnAnimReverse() {
        // animate the background back to the start color and reset the burn animation
        val startColor = if (currentColor == 0) ContextCompat.getColor(this, R.color.color_origin_FF9500) else currentColor
        val endColor = ContextCompat.getColor(this, R.color.color03AF87)
        val colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor)
        colorAnimator.duration = 100
        colorAnimator.repeatCount = 0
        colorAnimator.removeAllUpdateListeners()
        colorAnimator.addUpdateListener { valueAnimator: ValueAnimator ->
            val values = valueAnimator.animatedValue as Int
            // The burn animation progress is reset on every frame while the background fades back.
            viewBurnAnim.progress = 0f
            binding.contentLayout.setBackgroundColor(values)
        }
        colorAnimator.start()
    }

    private fun burnConfirm() {

        val content = String.format(getStringSafely(R.string.burn_alert_delete_tip), phoneNumberFormatted)
        // The formatted number is highlighted inside the confirmation text.
        val contentSpan = StrUtils.getSpannableString(this, phoneNumberFormatted, content, R.color.color03AF87)
        val firstButtonText = getStringSafely(R.string.not_now)
        val secondButtonText = getStringSafely(R.string.yes)
        val dialog = SubsBurnAlertDialog(this)
        dialog.title = getStringSafely(R.string.burn_alert_delete_title)
        dialog.content = contentSpan!!
        dialog.firstButtonText = firstButtonText
        dialog.secondButtonText = secondButtonText
        // Declining plays the reverse animation. This is needed because ACTION_UP skipped the
        // reverse once isBurnButtonAnimEnd became true.
        dialog.onFirstClickListener = View.OnClickListener {
            burnAnimReverse()
        }
        dialog.onSecondClickListener = View.OnClickListener {
            TZLog.i(TAG, "SubsBurn, burn yes click")
            // phoneNumber cannot be null here, because onCreate finishes the activity when the
            // extra is missing.
            SubsBurnHelper.gotoBurn(this, phoneNumber!!)
        }
        dialog.show()
    }
}
