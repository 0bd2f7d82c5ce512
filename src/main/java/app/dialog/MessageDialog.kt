/*
 * Shows a message dialog whose title, message, two button labels, click listeners and left-button
 * background are each optional and stored in nullable fields by the setters. onCreate inflates
 * PackagePurchaseGuideDialogBinding, sets it as the content view and calls updateViews, which
 * copies only the non-null fields onto the views. The setters just store values, so a change made
 * after onCreate appears only once updateViews is called again. show() sets the window width after
 * the base show has run.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import app.binding.PackagePurchaseGuideDialogBinding
import me.core.app.im.util.ScreenUtils
import me.core.app.im.util.StrUtils
import me.elrania.app.im.core.R

class MessageDialog : Dialog {
    /**
     * A null field leaves the layout's own text, listener or background in place, because
     * updateViews skips it.
     */
    private var titleRes: Int? = null
    private var messageRes: Int? = null
    private var leftButtonRes: Int? = null
    private var rightButtonRes: Int? = null
    private var messageText: CharSequence? = null
    private var backgroundRes: Int? = null
    private var leftClickListener: View.OnClickListener? = null
    private var rightClickListener: View.OnClickListener? = null
    /**
     * Assigned in onCreate, so calling updateViews before the dialog is first created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: PackagePurchaseGuideDialogBinding

    /**
     * Uses R.style.TranslucentFloatDialog as the default theme.
     */
    constructor(context: Context) : this(context, R.style.TranslucentFloatDialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    fun updateViews() {
        titleRes?.let { binding.tvTitle.setText(it) }
        messageRes?.let { binding.tvContent.setText(it) }
        // Applied after messageRes, so when both are set the CharSequence text replaces the
        // resource text in tvContent.
        messageText?.let { msg ->
            if (msg is SpannableStringBuilder) {
                StrUtils.setSpannableString(binding.tvContent, msg)
            } else {
                binding.tvContent.setText(msg)
            }
        }
        // The left button settings go to btnHighPriority and the right button settings go to
        // tvLowPriority.
        leftButtonRes?.let { binding.btnHighPriority.setText(it) }
        rightButtonRes?.let { binding.tvLowPriority.setText(it) }
        leftClickListener?.let { binding.btnHighPriority.setOnClickListener(it) }
        rightClickListener?.let { binding.tvLowPriority.setOnClickListener(it) }
        backgroundRes?.let { binding.btnHighPriority.setBackgroundResource(it) }
    }

    fun setRightButtonRes(rightButtonRes: Int?) {
        this.rightButtonRes = rightButtonRes
    }

    fun setMessageText(messageText: CharSequence?) {
        this.messageText = messageText
    }

    fun setMessageRes(messageRes: Int?) {
        this.messageRes = messageRes
    }

    override fun show() {
        super.show()
        // Runs after super.show(), which creates the dialog and its window on first show, so the
        // width is set on attributes that already exist.
        applyWindowWidth()
    }

    /**
     * Sets the window width to 80% of the screen width, truncated: a 1080 px screen gives 864 px;
     * it does nothing when there is no window.
     */
    fun applyWindowWidth() {
        val window = window ?: return
        val layoutParams = window.attributes
        layoutParams?.apply {
            width = (ScreenUtils.getScreenWidth(context) * 0.8).toInt()
        }
        // The changed attributes are assigned back to the window so that the new width takes
        // effect.
        window.attributes = layoutParams
    }

    fun setRightClickListener(rightClickListener: View.OnClickListener?) {
        this.rightClickListener = rightClickListener
    }

    fun setLeftClickListener(leftClickListener: View.OnClickListener?) {
        this.leftClickListener = leftClickListener
    }

    fun setTitleRes(titleRes: Int?) {
        this.titleRes = titleRes
    }

    fun setLeftButtonRes(leftButtonRes: Int?) {
        this.leftButtonRes = leftButtonRes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PackagePurchaseGuideDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // Only touches outside the dialog are blocked from dismissing it; this call does not
        // change whether the dialog is cancelable.
        setCanceledOnTouchOutside(false)
        updateViews()
    }
}
