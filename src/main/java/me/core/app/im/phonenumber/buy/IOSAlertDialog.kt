package me.core.app.im.phonenumber.buy

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.binding.IosAlertDialogBinding
import me.elrania.app.im.core.R

/**
 * A title, a message and a column of options under them. Tapping an option closes the dialog and
 * then runs its action; a plain option only closes it.
 */
class IOSAlertDialog(context: Context) : Dialog(context, R.style.TranslucentFloatDialog) {
    private val binding = IosAlertDialogBinding.inflate(LayoutInflater.from(context))

    override fun setTitle(title: CharSequence?) {
        binding.tvTitle.text = title
    }

    fun setContent(content: CharSequence) {
        binding.tvContent.text = content
    }

    fun addItem(text: String, onClick: () -> Unit) = addOption(text, R.color.app_theme_base_blue, onClick)

    fun addPlainItem(text: String) = addOption(text, R.color.color_gray_BBBBBB) {}

    private fun addOption(text: String, colorRes: Int, onClick: () -> Unit) {
        binding.layoutContent.addView(TextView(context).apply {
            this.text = text
            setTextColor(ContextCompat.getColor(context, colorRes))
            setOnClickListener {
                dismiss()
                onClick()
            }
        })
    }

    fun show(build: IOSAlertDialog.() -> Unit) {
        build()
        setContentView(binding.root)
        show()
    }
}
