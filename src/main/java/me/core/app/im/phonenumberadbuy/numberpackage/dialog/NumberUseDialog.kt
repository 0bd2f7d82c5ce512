/*
 * A fixed, non-cancelable prompt with an icon, a title, a body and two buttons, all set through
 * public properties before the dialog is shown. onCreate inflates the binding and copies those
 * properties into the views once. Values changed after the first show are not applied. show widens
 * the window to 80 percent of the screen after the window is attached.
 */
package me.core.app.im.phonenumberadbuy.numberpackage.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import app.binding.NumberUseDialogBinding
import me.core.app.im.util.ScreenUtils
import me.elrania.app.im.core.R

class NumberUseDialog : Dialog {

    private lateinit var binding: NumberUseDialogBinding

    /**
     * A null value keeps the layout's own image or text.
     */
    var iconResId: Int? = null
    var titleResId: Int? = null
    var contentResId: Int? = null
    var topBtnResId: Int? = null
    var bottomBtnResId: Int? = null

    /**
     * With no listener set, that button does nothing, and back press and outside touch cannot
     * close the dialog either.
     */
    var onTopBtnClickListener: View.OnClickListener? = null
    var onBottomBtnClickListener: View.OnClickListener? = null

    constructor(context: Context) : this(context, R.style.TranslucentFloatDialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * Runs once, from onCreate, and needs the binding already inflated.
     */
    private fun init() {
        iconResId?.let { binding.ivIcon.setImageResource(it) }
        titleResId?.let { binding.tvTitle.setText(it) }
        contentResId?.let { binding.tvContent.setText(it) }
        topBtnResId?.let { binding.btnTop.setText(it) }
        bottomBtnResId?.let { binding.btnBottom.setText(it) }

        onTopBtnClickListener?.let { binding.btnTop.setOnClickListener(it) }
        onBottomBtnClickListener?.let { binding.btnBottom.setOnClickListener(it) }
    }

    private fun setDialogWidth() {
        val layoutParams = window?.attributes
        // For example, a 1080 px wide screen gives 864 px. The result is cut down by toInt.
        layoutParams?.width = (ScreenUtils.getScreenWidth(context) * 0.8).toInt()
        window?.attributes = layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NumberUseDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(false)
        init()
    }

    override fun show() {
        // The window is laid out during super.show, so the width is set afterwards to keep it from
        // being reset.
        super.show()
        setDialogWidth()
    }

}
