/*
 * Shows a tip dialog that can't be dismissed by touching outside it. Its title, message, button
 * text and button listener come from nullable properties, and a null property keeps the layout's
 * own value. onCreate, which runs on the first show, applies the properties once through init, so
 * later changes take effect only if init is called again. Each call to show then sets the window
 * width.
 */
package me.core.app.im.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import app.binding.DialogCancelSubscriptionTipBinding
import me.core.app.im.dialog.SuperDialog
import me.core.app.im.util.ScreenUtils
import me.elrania.app.im.core.R

class CancelSubscriptionTipDialog(
    context: Context,
) : SuperDialog(context, R.style.TranslucentFloatDialog) {
    var titleResId: Int? = null
    var messageResId: Int? = null
    var confirmResId: Int? = null
    var buttonClickListener: View.OnClickListener? = null

    lateinit var binding: DialogCancelSubscriptionTipBinding

    fun init() {
        titleResId?.let { binding.tvTitle.setText(it) }
        messageResId?.let { binding.tvContent.setText(it) }
        confirmResId?.let { binding.tvOk.setText(it) }
        buttonClickListener?.let { binding.tvOk.setOnClickListener(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogCancelSubscriptionTipBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
        init()
    }

    fun setDialogWidth() {
        val params = window?.attributes
        // The width is 80% of the screen; for example, a 1080-pixel screen gives 864, and toInt
        // drops any fraction.
        params?.width = (ScreenUtils.getScreenWidth(context) * 0.8).toInt()
        window?.attributes = params
    }

    override fun show() {
        super.show()
        setDialogWidth()
    }
}
