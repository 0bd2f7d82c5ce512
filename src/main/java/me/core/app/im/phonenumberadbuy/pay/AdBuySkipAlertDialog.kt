package me.core.app.im.phonenumberadbuy.pay

import android.app.Activity
import android.app.Dialog
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.binding.AdBuySkipAlertBinding
import me.elrania.app.im.core.R

/**
 * The skip alert of the ad-buy flow: a title, a message and a column of buttons. A button closes
 * the dialog and then runs its action.
 */
class AdBuySkipAlertDialog(val activity: Activity) : Dialog(activity, R.style.TranslucentFloatDialog) {
    private val binding = AdBuySkipAlertBinding.inflate(activity.layoutInflater)

    override fun setTitle(title: CharSequence?) {
        binding.title.text = title
    }

    fun setContent(content: CharSequence) {
        binding.content.text = content
    }

    fun addButton(text: String, colorRes: Int = R.color.app_theme_base_blue, textSizeSp: Float = 16f, onClick: () -> Unit) {
        (binding.contentLayout ?: binding.root).addView(TextView(activity).apply {
            this.text = text
            setTextColor(ContextCompat.getColor(activity, colorRes))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
            setOnClickListener {
                dismiss()
                onClick()
            }
        })
    }

    fun show(build: AdBuySkipAlertDialog.() -> Unit) {
        build()
        setContentView(binding.root)
        show()
    }
}
