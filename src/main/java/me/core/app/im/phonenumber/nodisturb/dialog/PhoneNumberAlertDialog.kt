/*
 * Shows a centered alert whose title, message, two button labels and two click listeners come from
 * string resource ids and listeners passed through the setters. The setters only store values.
 * onCreate inflates the layout, blocks dismissal by outside touch, and then init copies every
 * non-null value onto the views, so values must be set before the first show. show() then resizes
 * the window to 80% of the screen width.
 */
package me.core.app.im.phonenumber.nodisturb.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import app.binding.PhoneCustomAlertBinding
import me.core.app.im.dialog.SuperDialog
import me.core.app.im.util.ScreenUtils
import me.elrania.app.im.core.R

class PhoneNumberAlertDialog(context: Context) : SuperDialog(context, R.style.TranslucentFloatDialog) {

    lateinit var binding: PhoneCustomAlertBinding

    private var titleResId: Int? = null // 标题
    private var messageResId: Int? = null
    private var positiveButtonResId: Int? = null
    private var negativeButtonResId: Int? = null

    private var positiveListener: View.OnClickListener? = null
    private var negativeListener: View.OnClickListener? = null


    private fun setDialogWidth() {
        val layoutParams = window?.attributes
        // Example: a 1080 px wide screen gives 864 px, and toInt drops any fraction.
        layoutParams?.width = (ScreenUtils.getScreenWidth(context) * 0.8).toInt()
        window?.attributes = layoutParams
    }

    fun setMessageResId(messageResId: Int?) {
        this.messageResId = messageResId
    }

    fun setPositiveButtonResId(positiveButtonResId: Int?) {
        this.positiveButtonResId = positiveButtonResId
    }

    fun setPositiveListener(positiveListener: View.OnClickListener?) {
        this.positiveListener = positiveListener
    }

    fun setNegativeListener(negativeListener: View.OnClickListener?) {
        this.negativeListener = negativeListener
    }

    fun setNegativeButtonResId(negativeButtonResId: Int?) {
        this.negativeButtonResId = negativeButtonResId
    }

    fun setTitleResId(titleResId: Int?) {
        this.titleResId = titleResId
    }


    /**
     * A null field leaves the layout's own text or click behavior in place. This reads binding, so
     * it only works after onCreate has inflated it.
     */
    fun init() {
        titleResId?.let { binding.tvTitle.setText(it) }
        messageResId?.let { binding.tvContent.setText(it) }
        positiveButtonResId?.let { binding.tvCancel.setText(it) }
        negativeButtonResId?.let { binding.tvOk.setText(it) }
        positiveListener?.let { binding.tvCancel.setOnClickListener(it) }
        negativeListener?.let { binding.tvOk.setOnClickListener(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PhoneCustomAlertBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
        init()
    }

    override fun show() {
        super.show()
        // Runs after super.show(), which calls onCreate on the first show, so the window exists
        // when its width is changed.
        setDialogWidth()
    }
}
